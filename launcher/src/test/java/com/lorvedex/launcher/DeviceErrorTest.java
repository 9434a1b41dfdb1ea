/*
 * Attaches two StandInPhones, each with its own port and folder, and shows the frame with its
 * labels recorded. It then waits up to 30 s for the dialog, closes it and checks the trapped exit
 * status.
 */
package com.lorvedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two phones attached: the frame shows the error in red, the "Multiple Android Devices" dialog,
 * and exits once it is closed.
 */
public class DeviceErrorTest {

    private final StandInPhone.ExitTrap exitTrap = new StandInPhone.ExitTrap();
    private DaemonLauncherUI frame;

    @Before
    public void setUp() {
        // The trap is installed before the frame starts, so the System.exit that follows the
        // dialog is caught instead of ending the test JVM.
        System.setSecurityManager(exitTrap);
    }

    @After
    public void tearDown() throws Exception {
        // The trap comes off before dispose, restoring normal exits for the tests that follow.
        System.setSecurityManager(null);
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    public void twoPhonesEndInMultipleDevicesDialog() throws Exception {
        // Both phones use "usable" mode and an empty package list, so both report the state device
        // and only their number differs from the single-phone case.
        try (StandInPhone one = new StandInPhone(StandInPhone.folder(), "usable");
             StandInPhone two = new StandInPhone(StandInPhone.folder(), "usable")) {
            List<String>[] texts = new List[1];
            EventQueue.invokeAndWait(() -> {
                frame = new DaemonLauncherUI();
                texts[0] = StandInPhone.recordTexts(frame.getContentPane());
                frame.setVisible(true);
            });
            StandInPhone.closeDialog("Multiple Android Devices", 30000);
            assertTrue(texts[0].contains("Multiple Android Devices Connected"));
            StandInPhone.waitFor(() -> exitTrap.status != null, 5000);
            assertEquals(0, (int) exitTrap.status);
        }
    }
}
