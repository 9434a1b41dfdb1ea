package com.lorvedex.libwdi;

/**
 * Wrapper for the native wdi_options_prepare_driver structure.
 */
public class WdiOptionsPrepareDriver {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * When cMemoryOwn is true, delete frees the native struct. Otherwise the struct is never freed
   * from here.
   */
  protected WdiOptionsPrepareDriver(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WdiOptionsPrepareDriver obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees at most once, and only when owned. Later calls, including the one from finalize, see
   * swigCPtr as 0 and do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LibWdiJNI.delete_wdi_options_prepare_driver(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The driver type is passed as a raw integer, and nothing on the Java side checks its range.
   */
  public void setDriver_type(int value) {
    LibWdiJNI.wdi_options_prepare_driver_driver_type_set(swigCPtr, this, value);
  }

  public int getDriver_type() {
    return LibWdiJNI.wdi_options_prepare_driver_driver_type_get(swigCPtr, this);
  }

  /**
   * The string goes straight to the native struct. The getter reads it back from there on every
   * call rather than from a Java field.
   */
  public void setVendor_name(String value) {
    LibWdiJNI.wdi_options_prepare_driver_vendor_name_set(swigCPtr, this, value);
  }

  public String getVendor_name() {
    return LibWdiJNI.wdi_options_prepare_driver_vendor_name_get(swigCPtr, this);
  }

  public void setDevice_guid(String value) {
    LibWdiJNI.wdi_options_prepare_driver_device_guid_set(swigCPtr, this, value);
  }

  public String getDevice_guid() {
    return LibWdiJNI.wdi_options_prepare_driver_device_guid_get(swigCPtr, this);
  }

  public void setDisable_cat(boolean value) {
    LibWdiJNI.wdi_options_prepare_driver_disable_cat_set(swigCPtr, this, value);
  }

  public boolean getDisable_cat() {
    return LibWdiJNI.wdi_options_prepare_driver_disable_cat_get(swigCPtr, this);
  }

  public void setDisable_signing(boolean value) {
    LibWdiJNI.wdi_options_prepare_driver_disable_signing_set(swigCPtr, this, value);
  }

  public boolean getDisable_signing() {
    return LibWdiJNI.wdi_options_prepare_driver_disable_signing_get(swigCPtr, this);
  }

  public void setCert_subject(String value) {
    LibWdiJNI.wdi_options_prepare_driver_cert_subject_set(swigCPtr, this, value);
  }

  public String getCert_subject() {
    return LibWdiJNI.wdi_options_prepare_driver_cert_subject_get(swigCPtr, this);
  }

  public void setUse_wcid_driver(boolean value) {
    LibWdiJNI.wdi_options_prepare_driver_use_wcid_driver_set(swigCPtr, this, value);
  }

  public boolean getUse_wcid_driver() {
    return LibWdiJNI.wdi_options_prepare_driver_use_wcid_driver_get(swigCPtr, this);
  }

  /**
   * Allocates a new native struct and takes ownership of it. Call delete to release it promptly
   * rather than waiting for finalization.
   */
  public WdiOptionsPrepareDriver() {
    this(LibWdiJNI.new_wdi_options_prepare_driver(), true);
  }

}
