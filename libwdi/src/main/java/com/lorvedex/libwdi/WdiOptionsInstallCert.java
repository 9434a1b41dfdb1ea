package com.lorvedex.libwdi;

/**
 * Wrapper for the native wdi_options_install_cert structure.
 */
public class WdiOptionsInstallCert {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected WdiOptionsInstallCert(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper becomes 0, the native null pointer.
   */
  protected static long getCPtr(WdiOptionsInstallCert obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Idempotent, so an explicit call followed by finalize frees only once. Accessors called
   * afterwards pass a zero pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LibWdiJNI.delete_wdi_options_install_cert(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setHWnd(HWNDRef value) {
    LibWdiJNI.wdi_options_install_cert_hWnd_set(swigCPtr, this, HWNDRef.getCPtr(value));
  }

  public HWNDRef getHWnd() {
    // Every call builds a new wrapper with the ownership flag set to true.
    return new HWNDRef(LibWdiJNI.wdi_options_install_cert_hWnd_get(swigCPtr, this), true);
  }

  public void setDisable_warning(boolean value) {
    LibWdiJNI.wdi_options_install_cert_disable_warning_set(swigCPtr, this, value);
  }

  public boolean getDisable_warning() {
    return LibWdiJNI.wdi_options_install_cert_disable_warning_get(swigCPtr, this);
  }

  public WdiOptionsInstallCert() {
    this(LibWdiJNI.new_wdi_options_install_cert(), true);
  }

}
