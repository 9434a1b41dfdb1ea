package com.lorvedex.launcher.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.ddmlib.AndroidDebugBridge;
import com.lorvedex.launcher.StandInPhone;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The flags IsDeviceConnectedWorker reports for two phones, an unauthorized one, an offline one
 * and a usable one.
 */
public class IsDeviceConnectedWorkerTest {

    /** What devicePresent received: the device, then present, multiple, unauthorized, offline, model. */
    private static Object[] check(AndroidDebugBridge bridge, int devices) throws Exception {
        StandInPhone.waitFor(() -> bridge.getDevices().length == devices, 20000);
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        IsDeviceConnectedWorker worker = new IsDeviceConnectedWorker();
        worker.setAdb(bridge);
        worker.setPane(new InitPaneAdbPresent());
        worker.setListener((device, present, multiple, unauthorized, offline, model) ->
                result.complete(new Object[]{device, present, multiple, unauthorized, offline, model}));
        worker.execute();
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void flagsForMultipleUnauthorizedOfflineAndUsable() throws Exception {
        AndroidDebugBridge bridge = StandInPhone.bridge();
        try (StandInPhone one = new StandInPhone(StandInPhone.folder(), "usable");
             StandInPhone two = new StandInPhone(StandInPhone.folder(), "usable")) {
            Object[] r = check(bridge, 2);
            assertNull(r[0]);
            assertEquals(true, r[1]);
            assertEquals(true, r[2]);
        }
        // Debian's adb tells a tracking bridge of this phone as offline, so only the unauthorized
        // flag, which decides the dialog, is asserted.
        try (StandInPhone phone = new StandInPhone(StandInPhone.folder(), "unauthorized")) {
            Object[] r = check(bridge, 1);
            assertEquals(false, r[2]);
            assertEquals(true, r[3]);
            assertNull(r[5]);
        }
        try (StandInPhone phone = new StandInPhone(StandInPhone.folder(), "offline")) {
            Object[] r = check(bridge, 1);
            assertEquals(false, r[3]);
            assertEquals(true, r[4]);
        }
        try (StandInPhone phone = new StandInPhone(StandInPhone.folder(), "usable")) {
            phone.device(bridge);
            Object[] r = check(bridge, 1);
            assertNotNull(r[0]);
            assertEquals(false, r[2]);
            assertEquals(false, r[3]);
            assertEquals(false, r[4]);
            assertEquals("Example Phone 8", r[5]);
        }
    }
}
