package com.lorvedex.libwdi;

/**
 * Opaque native pointer wrapper.
 */
public class HWNDRef {
  private long swigCPtr;

  protected HWNDRef(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(HWNDRef obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
