package com.lorvedex.libwdi;

/**
 * An out-value that native code fills: the logger's message size, or the address of a device
 * list.
 */
public class LongOut {
  private long value;

  public long getValue() {
    return value;
  }
}
