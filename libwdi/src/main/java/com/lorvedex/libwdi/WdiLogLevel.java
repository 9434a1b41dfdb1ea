package com.lorvedex.libwdi;

/**
 * Every constant takes its value from the no-argument constructor in declaration order, DEBUG 0
 * through NONE 4. Reordering the constants changes the numbers passed to native code.
 */
public enum WdiLogLevel {
  WDI_LOG_LEVEL_DEBUG,
  WDI_LOG_LEVEL_INFO,
  WDI_LOG_LEVEL_WARNING,
  WDI_LOG_LEVEL_ERROR,
  WDI_LOG_LEVEL_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static WdiLogLevel swigToEnum(int swigValue) {
    WdiLogLevel[] swigValues = WdiLogLevel.class.getEnumConstants();
    // Each value equals its ordinal, so this lookup always succeeds for 0 to 4. Any other value
    // throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (WdiLogLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + WdiLogLevel.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private WdiLogLevel() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private WdiLogLevel(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private WdiLogLevel(WdiLogLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
