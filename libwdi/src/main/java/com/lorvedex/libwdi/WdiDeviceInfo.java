package com.lorvedex.libwdi;

/**
 * Wrapper for one native wdi_device_info of a device list; the list owns the struct.
 */
public class WdiDeviceInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected WdiDeviceInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WdiDeviceInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The next device of the list, or null after the last one.
   */
  public WdiDeviceInfo getNext() {
    long cPtr = LibWdiJNI.wdi_device_info_next_get(swigCPtr, this);
    return (cPtr == 0) ? null : new WdiDeviceInfo(cPtr, false);
  }

  public int getPid() {
    return LibWdiJNI.wdi_device_info_pid_get(swigCPtr, this);
  }

  public String getDesc() {
    return LibWdiJNI.wdi_device_info_desc_get(swigCPtr, this);
  }
}
