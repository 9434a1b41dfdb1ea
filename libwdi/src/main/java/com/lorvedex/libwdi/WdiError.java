package com.lorvedex.libwdi;

public enum WdiError {
  WDI_SUCCESS(0),
  WDI_ERROR_IO(-1),
  WDI_ERROR_INVALID_PARAM(-2),
  WDI_ERROR_ACCESS(-3),
  WDI_ERROR_NO_DEVICE(-4),
  WDI_ERROR_NOT_FOUND(-5),
  WDI_ERROR_BUSY(-6),
  WDI_ERROR_TIMEOUT(-7),
  WDI_ERROR_OVERFLOW(-8),
  WDI_ERROR_PENDING_INSTALLATION(-9),
  WDI_ERROR_INTERRUPTED(-10),
  WDI_ERROR_RESOURCE(-11),
  WDI_ERROR_NOT_SUPPORTED(-12),
  WDI_ERROR_EXISTS(-13),
  WDI_ERROR_USER_CANCEL(-14),
  WDI_ERROR_NEEDS_ADMIN(-15),
  WDI_ERROR_WOW64(-16),
  WDI_ERROR_INF_SYNTAX(-17),
  WDI_ERROR_CAT_MISSING(-18),
  WDI_ERROR_UNSIGNED(-19),
  WDI_ERROR_OTHER(-99);

  public final int swigValue() {
    return swigValue;
  }

  public static WdiError swigToEnum(int swigValue) {
    WdiError[] swigValues = WdiError.class.getEnumConstants();
    // The index shortcut only works where the value equals its position. That holds just for
    // WDI_SUCCESS (0), so every negative code falls through to the linear scan below.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (WdiError swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // A code not listed here throws rather than mapping to WDI_ERROR_OTHER.
    throw new IllegalArgumentException("No enum " + WdiError.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private WdiError() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private WdiError(int swigValue) {
    this.swigValue = swigValue;
    // A constant declared after this one without a value would get this value plus one, e.g. -98
    // after WDI_ERROR_OTHER.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private WdiError(WdiError swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
