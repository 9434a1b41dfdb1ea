/*
 * Drives the launcher frame through its start on the event queue. setUp stops any adb server and
 * installs the exit trap. The test builds and shows the frame while recording every label text,
 * then waits on those texts, on the dialog and on the trapped exit status. tearDown removes the
 * trap before disposing the frame, so System.exit behaves normally again for later tests.
 */
package com.lorvedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvedex.launcher.panes.DisconnectPane;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;
import com.lorvedex.launcher.panes.InitialPaneWindows;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.net.Socket;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.WindowConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start: with no ADB server running the frame extracts the bundled adb, starts the server
 * through ddmlib, and with no phone attached waits, then reports "No Device Detected" and exits.
 * The driver route's cards are joined to their buttons.
 */
public class DaemonLauncherUITest {

    private final StandInPhone.ExitTrap exitTrap = new StandInPhone.ExitTrap();
    private DaemonLauncherUI frame;
    private List<String> texts;

    @Before
    public void setUp() {
        // With the server stopped first, the frame finds none running and has to extract and start
        // the bundled adb itself.
        StandInPhone.adb("kill-server");
        // From here System.exit throws instead of ending the JVM, and its status is kept in
        // exitTrap.status.
        System.setSecurityManager(exitTrap);
    }

    @After
    public void tearDown() throws Exception {
        System.setSecurityManager(null);
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    public void startFindsAdbThenReportsNoDevice() throws Exception {
        EventQueue.invokeAndWait(() -> {
            frame = new DaemonLauncherUI();
            // Listeners are attached before setVisible, so texts set during startup are captured
            // too; index 0 is the first text change recorded.
            texts = StandInPhone.recordTexts(frame.getContentPane());
            frame.setVisible(true);
        });
        assertEquals("Device Service Launcher", frame.getTitle());
        assertEquals(new Dimension(360, 576), frame.getSize());
        assertEquals(WindowConstants.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
        assertTrue(visibleCard() instanceof InitPaneAdbPresent);

        // Waits up to 30 s for the connect prompt; by then the first recorded text must already
        // report the server connection.
        StandInPhone.waitFor(() -> texts.contains("Please connect the Android Device..."), 30000);
        assertTrue(texts.get(0).contains("Connected to ADB Server"));
        new Socket("127.0.0.1", 5037).close(); // the server that the bundled adb started
        StandInPhone.closeDialog("No Device Detected", 10000);
        // The frame exits once the dialog is gone, and the trap records status 0 instead of ending
        // the test JVM.
        StandInPhone.waitFor(() -> exitTrap.status != null, 5000);
        assertEquals(0, (int) exitTrap.status);

        // The driver route's first button leads to the disconnect card.
        EventQueue.invokeAndWait(() -> {
            for (Component c : frame.getContentPane().getComponents()) {
                if (c instanceof InitialPaneWindows) {
                    for (Component b : ((InitialPaneWindows) c).getComponents()) {
                        // The frame stays usable after the trapped exit, so the no-driver button
                        // is found by its text prefix and clicked on the event thread.
                        if (b instanceof AbstractButton && ((AbstractButton) b).getText().startsWith("I have no")) {
                            ((AbstractButton) b).doClick();
                        }
                    }
                }
            }
        });
        assertTrue(visibleCard() instanceof DisconnectPane);
    }

    /**
     * Returns the first visible child of the content pane, which is the card shown, or null if no
     * child is visible.
     */
    private Component visibleCard() {
        for (Component c : frame.getContentPane().getComponents()) {
            if (c.isVisible()) {
                return c;
            }
        }
        return null;
    }
}
