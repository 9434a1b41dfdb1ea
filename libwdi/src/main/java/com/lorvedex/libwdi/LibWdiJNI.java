package com.lorvedex.libwdi;

/**
 * Native entry points of the libwdi binding. The library behind them (jnilib, with libwdi) is
 * loaded by the caller with System.load before any of these is used.
 */
public class LibWdiJNI {
  public final static native long new_wdi_options_create_list();
  public final static native void delete_wdi_options_create_list(long jarg1);
  public final static native void wdi_options_create_list_list_all_set(long jarg1, WdiOptionsCreateList jarg1_, boolean jarg2);
  public final static native boolean wdi_options_create_list_list_all_get(long jarg1, WdiOptionsCreateList jarg1_);
  public final static native void wdi_options_create_list_list_hubs_set(long jarg1, WdiOptionsCreateList jarg1_, boolean jarg2);
  public final static native boolean wdi_options_create_list_list_hubs_get(long jarg1, WdiOptionsCreateList jarg1_);
  public final static native void wdi_options_create_list_trim_whitespaces_set(long jarg1, WdiOptionsCreateList jarg1_, boolean jarg2);
  public final static native boolean wdi_options_create_list_trim_whitespaces_get(long jarg1, WdiOptionsCreateList jarg1_);

  public final static native long new_wdi_options_install_cert();
  public final static native void delete_wdi_options_install_cert(long jarg1);
  public final static native void wdi_options_install_cert_hWnd_set(long jarg1, WdiOptionsInstallCert jarg1_, long jarg2);
  public final static native long wdi_options_install_cert_hWnd_get(long jarg1, WdiOptionsInstallCert jarg1_);
  public final static native void wdi_options_install_cert_disable_warning_set(long jarg1, WdiOptionsInstallCert jarg1_, boolean jarg2);
  public final static native boolean wdi_options_install_cert_disable_warning_get(long jarg1, WdiOptionsInstallCert jarg1_);

  public final static native long new_wdi_options_install_driver();
  public final static native void delete_wdi_options_install_driver(long jarg1);
  public final static native void wdi_options_install_driver_hWnd_set(long jarg1, WdiOptionsInstallDriver jarg1_, long jarg2);
  public final static native long wdi_options_install_driver_hWnd_get(long jarg1, WdiOptionsInstallDriver jarg1_);
  public final static native void wdi_options_install_driver_install_filter_driver_set(long jarg1, WdiOptionsInstallDriver jarg1_, boolean jarg2);
  public final static native boolean wdi_options_install_driver_install_filter_driver_get(long jarg1, WdiOptionsInstallDriver jarg1_);
  public final static native void wdi_options_install_driver_pending_install_timeout_set(long jarg1, WdiOptionsInstallDriver jarg1_, long jarg2);
  public final static native long wdi_options_install_driver_pending_install_timeout_get(long jarg1, WdiOptionsInstallDriver jarg1_);

  public final static native long new_wdi_options_prepare_driver();
  public final static native void delete_wdi_options_prepare_driver(long jarg1);
  public final static native void wdi_options_prepare_driver_driver_type_set(long jarg1, WdiOptionsPrepareDriver jarg1_, int jarg2);
  public final static native int wdi_options_prepare_driver_driver_type_get(long jarg1, WdiOptionsPrepareDriver jarg1_);
  public final static native void wdi_options_prepare_driver_vendor_name_set(long jarg1, WdiOptionsPrepareDriver jarg1_, String jarg2);
  public final static native String wdi_options_prepare_driver_vendor_name_get(long jarg1, WdiOptionsPrepareDriver jarg1_);
  public final static native void wdi_options_prepare_driver_device_guid_set(long jarg1, WdiOptionsPrepareDriver jarg1_, String jarg2);
  public final static native String wdi_options_prepare_driver_device_guid_get(long jarg1, WdiOptionsPrepareDriver jarg1_);
  public final static native void wdi_options_prepare_driver_disable_cat_set(long jarg1, WdiOptionsPrepareDriver jarg1_, boolean jarg2);
  public final static native boolean wdi_options_prepare_driver_disable_cat_get(long jarg1, WdiOptionsPrepareDriver jarg1_);
  public final static native void wdi_options_prepare_driver_disable_signing_set(long jarg1, WdiOptionsPrepareDriver jarg1_, boolean jarg2);
  public final static native boolean wdi_options_prepare_driver_disable_signing_get(long jarg1, WdiOptionsPrepareDriver jarg1_);
  public final static native void wdi_options_prepare_driver_cert_subject_set(long jarg1, WdiOptionsPrepareDriver jarg1_, String jarg2);
  public final static native String wdi_options_prepare_driver_cert_subject_get(long jarg1, WdiOptionsPrepareDriver jarg1_);
  public final static native void wdi_options_prepare_driver_use_wcid_driver_set(long jarg1, WdiOptionsPrepareDriver jarg1_, boolean jarg2);
  public final static native boolean wdi_options_prepare_driver_use_wcid_driver_get(long jarg1, WdiOptionsPrepareDriver jarg1_);

  public final static native long wdi_device_info_next_get(long jarg1, WdiDeviceInfo jarg1_);
  public final static native int wdi_device_info_pid_get(long jarg1, WdiDeviceInfo jarg1_);
  public final static native String wdi_device_info_desc_get(long jarg1, WdiDeviceInfo jarg1_);

  public final static native int wdi_create_list(LongOut jarg1, long jarg2, WdiOptionsCreateList jarg2_);
  public final static native int wdi_prepare_driver(long jarg1, WdiDeviceInfo jarg1_, String jarg2, String jarg3, long jarg4, WdiOptionsPrepareDriver jarg4_);
  public final static native int wdi_install_driver(long jarg1, WdiDeviceInfo jarg1_, String jarg2, String jarg3, long jarg4, WdiOptionsInstallDriver jarg4_);
  public final static native int wdi_read_logger(byte[] jarg1, int jarg2, LongOut jarg3);
}
