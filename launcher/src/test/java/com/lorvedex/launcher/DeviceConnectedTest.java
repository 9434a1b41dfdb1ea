/*
 * Starts one online StandInPhone whose package list holds only app2. It then opens the frame with
 * its labels recorded and waits up to a minute for "Completed". Try-with-resources closes the
 * phone after the checks, and tearDown disposes the frame.
 */
package com.lorvedex.launcher;

import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * One usable phone: the frame reports it with its model, picks the launcher_daemon route (only
 * net.lorvedex.android.app2 installed), pushes the daemon and starts it on the phone.
 */
public class DeviceConnectedTest {

    private DaemonLauncherUI frame;

    @After
    public void tearDown() throws Exception {
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    public void usablePhoneGetsLauncherDaemonStarted() throws Exception {
        try (StandInPhone phone = new StandInPhone(StandInPhone.folder("net.lorvedex.android.app2 2.0"), "usable")) {
            // An array, so that the lambda run on the event thread can hand the list back to the
            // test thread.
            List<String>[] texts = new List[1];
            EventQueue.invokeAndWait(() -> {
                frame = new DaemonLauncherUI();
                texts[0] = StandInPhone.recordTexts(frame.getContentPane());
                frame.setVisible(true);
            });
            StandInPhone.waitFor(() -> texts[0].contains("Completed"), 60000);
            assertTrue(texts[0].toString(), texts[0].contains("<html><font color='green'>Device Connected</font> - Example Phone 8</html>"));
            StandInPhone.waitFor(() -> texts[0].contains("Service Started successfully.."), 5000);
            // The push is checked in the phone's folder, which mirrors the device's file system.
            assertTrue(new File(phone.dir, "data/local/tmp/launcher_daemon").isFile());
            assertTrue(phone.running("launcher_daemon"));
        }
    }
}
