package com.lorvedex.libwdi;

/**
 * Wrapper for the native wdi_options_install_driver structure.
 */
public class WdiOptionsInstallDriver {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * When cMemoryOwn is true, this object must free the native struct at cPtr. When false, it never
   * frees it.
   */
  protected WdiOptionsInstallDriver(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WdiOptionsInstallDriver obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees at most once; finalize calls this too. After it runs, swigCPtr is 0 and the accessors
   * pass a zero pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LibWdiJNI.delete_wdi_options_install_driver(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setHWnd(HWNDRef value) {
    LibWdiJNI.wdi_options_install_driver_hWnd_set(swigCPtr, this, HWNDRef.getCPtr(value));
  }

  public HWNDRef getHWnd() {
    return new HWNDRef(LibWdiJNI.wdi_options_install_driver_hWnd_get(swigCPtr, this), true);
  }

  public void setInstall_filter_driver(boolean value) {
    LibWdiJNI.wdi_options_install_driver_install_filter_driver_set(swigCPtr, this, value);
  }

  public boolean getInstall_filter_driver() {
    return LibWdiJNI.wdi_options_install_driver_install_filter_driver_get(swigCPtr, this);
  }

  public void setPending_install_timeout(SWIGTYPE_p_UINT32 value) {
    // Passes the wrapped pointer, not a number, so a plain Java int cannot be set here.
    LibWdiJNI.wdi_options_install_driver_pending_install_timeout_set(swigCPtr, this, SWIGTYPE_p_UINT32.getCPtr(value));
  }

  public SWIGTYPE_p_UINT32 getPending_install_timeout() {
    // Every call returns a fresh wrapper flagged as owning, the same as getHWnd.
    return new SWIGTYPE_p_UINT32(LibWdiJNI.wdi_options_install_driver_pending_install_timeout_get(swigCPtr, this), true);
  }

  public WdiOptionsInstallDriver() {
    this(LibWdiJNI.new_wdi_options_install_driver(), true);
  }

}
