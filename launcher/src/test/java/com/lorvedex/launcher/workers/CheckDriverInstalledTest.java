package com.lorvedex.launcher.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvedex.launcher.StandInPhone;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The driver install on the libwdi stand-in: one phone's two interfaces, grouped by PID, both get
 * WinUSB and the pane asks for authorization.
 */
public class CheckDriverInstalledTest {

    @Test
    public void onePhoneGetsItsInterfacesInstalled() throws Exception {
        System.load(new File("../stubs/libwdi/build/libjnilib.so").getAbsolutePath());
        File bus = new File(System.getenv("LIBWDI_STUB_BUS"));
        Files.write(bus.toPath(), "18d1 4ee7 no Pixel ADB Interface\n18d1 4ee7 no Pixel MTP\n046d c52b yes USB Receiver\n".getBytes());
        InitPaneAdbPresent pane = new InitPaneAdbPresent();
        List<String> texts = StandInPhone.recordTexts(pane);
        WaitForAdbConnection worker = new WaitForAdbConnection();
        worker.setPane(pane);

        worker.checkDriverInstalled();

        assertTrue(pane.isDriverInstalled());
        assertEquals("18d1 4ee7 yes Pixel ADB Interface\n18d1 4ee7 yes Pixel MTP\n046d c52b yes USB Receiver\n",
                new String(Files.readAllBytes(bus.toPath())));
        EventQueue.invokeAndWait(() -> { });
        assertTrue(texts.toString(), texts.contains("Device installed, authorization needed"));
    }
}
