package com.lorvedex.libwdi;

/**
Wrapper for the native wdi_options_create_list structure.
*/
public class WdiOptionsCreateList {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * When cMemoryOwn is true, this object frees the native struct at cPtr. When false, freeing is
   * left to whoever supplied cPtr.
   */
  protected WdiOptionsCreateList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WdiOptionsCreateList obj) {
    // A null wrapper becomes 0, the native null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native struct at most once, and only if owned. Clearing the flag and zeroing the
   * pointer make later calls, including the one from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LibWdiJNI.delete_wdi_options_create_list(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setList_all(boolean value) {
    // No Java copy is kept; each setter and getter goes straight to the native struct.
    LibWdiJNI.wdi_options_create_list_list_all_set(swigCPtr, this, value);
  }

  public boolean getList_all() {
    return LibWdiJNI.wdi_options_create_list_list_all_get(swigCPtr, this);
  }

  public void setList_hubs(boolean value) {
    LibWdiJNI.wdi_options_create_list_list_hubs_set(swigCPtr, this, value);
  }

  public boolean getList_hubs() {
    return LibWdiJNI.wdi_options_create_list_list_hubs_get(swigCPtr, this);
  }

  public void setTrim_whitespaces(boolean value) {
    LibWdiJNI.wdi_options_create_list_trim_whitespaces_set(swigCPtr, this, value);
  }

  public boolean getTrim_whitespaces() {
    return LibWdiJNI.wdi_options_create_list_trim_whitespaces_get(swigCPtr, this);
  }

  public WdiOptionsCreateList() {
    this(LibWdiJNI.new_wdi_options_create_list(), true);
  }

}
