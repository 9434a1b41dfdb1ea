package com.lorvedex.libwdi;

/**
 * The driver to install; values count from 0 in declaration order, as in libwdi.
 */
public enum WdiDriverType {
  WDI_WINUSB;

  public final int swigValue() {
    return swigValue;
  }

  @SuppressWarnings("unused")
  private WdiDriverType() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
