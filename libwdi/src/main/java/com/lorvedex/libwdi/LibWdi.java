package com.lorvedex.libwdi;

/**
 * The libwdi calls: list the USB devices, prepare and install a driver, read the log.
 * Each returns a WdiError code.
 */
public class LibWdi {

  /**
   * On success list holds the native address of the first device, 0 when there is none.
   */
  public static int wdi_create_list(LongOut list, WdiOptionsCreateList options) {
    return LibWdiJNI.wdi_create_list(list, WdiOptionsCreateList.getCPtr(options), options);
  }

  /**
   * Writes the driver files for the device, with the .inf named inf_name, into path.
   */
  public static int wdi_prepare_driver(WdiDeviceInfo device_info, String path, String inf_name, WdiOptionsPrepareDriver options) {
    return LibWdiJNI.wdi_prepare_driver(WdiDeviceInfo.getCPtr(device_info), device_info, path, inf_name, WdiOptionsPrepareDriver.getCPtr(options), options);
  }

  /**
   * Installs the driver that wdi_prepare_driver wrote into path.
   */
  public static int wdi_install_driver(WdiDeviceInfo device_info, String path, String inf_name, WdiOptionsInstallDriver options) {
    return LibWdiJNI.wdi_install_driver(WdiDeviceInfo.getCPtr(device_info), device_info, path, inf_name, WdiOptionsInstallDriver.getCPtr(options), options);
  }

  /**
   * Copies the pending log messages into buffer; message_size gets their length.
   */
  public static int wdi_read_logger(byte[] buffer, int buffer_size, LongOut message_size) {
    return LibWdiJNI.wdi_read_logger(buffer, buffer_size, message_size);
  }
}
