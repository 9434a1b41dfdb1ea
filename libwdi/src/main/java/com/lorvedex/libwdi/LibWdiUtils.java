package com.lorvedex.libwdi;

import java.util.ArrayList;
import java.util.List;

/**
 * Java-side helpers over the libwdi calls.
 */
public class LibWdiUtils {

  /**
   * The USB devices that have no driver, or every one when listAll is set; empty when there is
   * none or the list can't be made.
   */
  public static List<WdiDeviceInfo> getDevices(boolean listAll) {
    List<WdiDeviceInfo> devices = new ArrayList<WdiDeviceInfo>();
    WdiOptionsCreateList options = new WdiOptionsCreateList();
    options.setList_all(listAll);
    LongOut list = new LongOut();
    if (LibWdi.wdi_create_list(list, options) == WdiError.WDI_SUCCESS.swigValue()) {
      for (WdiDeviceInfo device = new WdiDeviceInfo(list.getValue(), false); device != null; device = device.getNext()) {
        devices.add(device);
      }
    }
    return devices;
  }
}
