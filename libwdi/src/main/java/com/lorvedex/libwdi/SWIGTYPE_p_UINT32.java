package com.lorvedex.libwdi;

/**
 * Opaque native pointer wrapper.
 */
public class SWIGTYPE_p_UINT32 {
  private long swigCPtr;

  protected SWIGTYPE_p_UINT32(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_UINT32 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
