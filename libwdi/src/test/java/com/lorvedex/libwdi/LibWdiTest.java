package com.lorvedex.libwdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The README's example on the libwdi stand-in: list the devices with no driver, install WinUSB
 * for one, read the log; and the WdiError codes.
 */
public class LibWdiTest {

    @Test
    public void listPrepareInstallAndReadLog() throws Exception {
        System.load(new File("../stubs/libwdi/build/libjnilib.so").getAbsolutePath());
        File bus = new File(System.getenv("LIBWDI_STUB_BUS"));
        Files.write(bus.toPath(), "18d1 4ee7 no Pixel ADB Interface\n046d c52b yes USB Receiver\n".getBytes());
        File folder = Files.createTempDirectory("driver").toFile();

        List<WdiDeviceInfo> devices = LibWdiUtils.getDevices(false);
        assertEquals(1, devices.size());
        WdiDeviceInfo device = devices.get(0);
        assertEquals("Pixel ADB Interface", device.getDesc());
        assertEquals(0x4ee7, device.getPid());
        // Installing before the driver is prepared finds no .inf.
        assertEquals(WdiError.WDI_ERROR_NOT_FOUND.swigValue(), LibWdi.wdi_install_driver(device, folder.getPath(), "device.inf", null));

        WdiOptionsPrepareDriver options = new WdiOptionsPrepareDriver();
        options.setDriver_type(WdiDriverType.WDI_WINUSB.swigValue());
        assertEquals(0, LibWdi.wdi_prepare_driver(device, folder.getPath(), "device.inf", options));
        assertEquals(0, LibWdi.wdi_install_driver(device, folder.getPath(), "device.inf", null));

        assertTrue(LibWdiUtils.getDevices(false).isEmpty());
        assertEquals(2, LibWdiUtils.getDevices(true).size());
        byte[] buffer = new byte[2048];
        LongOut size = new LongOut();
        LibWdi.wdi_read_logger(buffer, buffer.length, size);
        assertTrue(new String(buffer, 0, (int) size.getValue()).contains("installed WinUSB for Pixel ADB Interface"));
    }

    @Test
    public void negativeCodesMapToTheirErrors() {
        assertEquals(WdiError.WDI_ERROR_NEEDS_ADMIN, WdiError.swigToEnum(-15));
        assertEquals(WdiError.WDI_ERROR_OTHER, WdiError.swigToEnum(-99));
        try {
            WdiError.swigToEnum(-50);
            throw new AssertionError("no IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
        }
    }
}
