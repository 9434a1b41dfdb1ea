package com.lorvedex.launcher.workers;

import com.android.ddmlib.AndroidDebugBridge;
import com.lorvedex.launcher.StandInPhone;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

/**
 * Waiting for a device: a phone attached within the wait is reported as connected.
 */
public class WaitForAdbConnectionTest {

    @Test
    public void phoneAttachedInTimeIsReported() throws Exception {
        AndroidDebugBridge bridge = StandInPhone.bridge();
        try (StandInPhone phone = new StandInPhone(StandInPhone.folder(), "usable")) {
            StandInPhone.adb("disconnect", phone.serial);
            StandInPhone.waitFor(() -> bridge.getDevices().length == 0, 10000);
            CountDownLatch connected = new CountDownLatch(1);
            WaitForAdbConnection worker = new WaitForAdbConnection();
            worker.setAdb(bridge);
            worker.setListener(connected::countDown);
            worker.setPane(new InitPaneAdbPresent());
            int listeners = AndroidDebugBridge.getDeviceChangeListenerCount();
            worker.execute();
            // The phone is attached once the worker listens, as a user attaches it after the wait began.
            StandInPhone.waitFor(() -> AndroidDebugBridge.getDeviceChangeListenerCount() > listeners, 10000);
            StandInPhone.adb("connect", phone.serial);
            Assert.assertTrue(connected.await(10, TimeUnit.SECONDS));
        }
    }
}
