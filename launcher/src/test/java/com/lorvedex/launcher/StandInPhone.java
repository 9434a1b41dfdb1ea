package com.lorvedex.launcher;

import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;

/**
 * Test helper: runs the stand-in phone of stubs/phone on a free loopback port, attaches it to
 * Debian's adb server, and detaches and stops it (with what it started) on close. Also the
 * waits, dialog handling and exit trap that the launcher's tests share.
 */
public class StandInPhone implements AutoCloseable {

    public static final File STUBS = new File("../stubs/phone");

    public final File dir;
    public final String serial;
    private final Process process;

    /** A copy of the example phone whose packages file holds these lines. */
    public static File folder(String... packages) throws IOException {
        File dir = Files.createTempDirectory("phone").toFile();
        FileUtils.copyDirectory(new File(STUBS, "example"), dir);
        FileUtils.writeLines(new File(dir, "packages"), Arrays.asList(packages));
        return dir;
    }

    /** Zips stubs/phone/daemon into the phone's /sdcard/lorvedex/daemons.zip. */
    public static void addDaemonsZip(File dir) throws IOException {
        File zip = new File(dir, "sdcard/lorvedex/daemons.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : FileUtils.listFiles(new File(STUBS, "daemon"), null, true)) {
                out.putNextEntry(new ZipEntry(STUBS.toPath().relativize(f.toPath()).toString()));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
    }

    public StandInPhone(File dir, String mode) throws Exception {
        this.dir = dir;
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        serial = "127.0.0.1:" + port;
        adb("start-server");
        process = new ProcessBuilder("java", new File(STUBS, "Phone.java").getPath(), "" + port, dir.getPath(), mode)
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) {
        }
        // An offline phone never answers, so adb connect waits; the device is listed meanwhile.
        new ProcessBuilder("adb", "connect", serial).start();
        String state = mode.equals("usable") ? "device" : mode;
        waitFor(() -> adb("devices").contains(serial + "\t" + state), 20000);
    }

    /** The phone as ddmlib's bridge sees it, once it is online. */
    public IDevice device(AndroidDebugBridge bridge) throws Exception {
        IDevice[] found = new IDevice[1];
        waitFor(() -> {
            for (IDevice d : bridge.getDevices()) {
                if (d.getSerialNumber().equals(serial) && d.isOnline()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    /** The connected bridge that the workers under test use. */
    public static AndroidDebugBridge bridge() throws Exception {
        adb("start-server");
        AndroidDebugBridge.initIfNeeded(false);
        AndroidDebugBridge bridge = AndroidDebugBridge.createBridge();
        waitFor(() -> bridge.isConnected() && bridge.hasInitialDeviceList(), 20000);
        return bridge;
    }

    public static String adb(String... args) {
        List<String> cmd = new ArrayList<>(Collections.singletonList("adb"));
        cmd.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the phone's pidof finds the program running. */
    public boolean running(String name) {
        return !adb("-s", serial, "shell", "pidof", name).trim().isEmpty();
    }

    @Override
    public void close() throws Exception {
        adb("disconnect", serial);
        process.destroy();
        process.waitFor();
        new ProcessBuilder("pkill", "-f", dir.getPath()).start().waitFor();
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /** Every text the labels under root show from now on, in order. */
    public static List<String> recordTexts(Container root) {
        List<String> texts = Collections.synchronizedList(new ArrayList<>());
        record(root, texts);
        return texts;
    }

    private static void record(Container root, List<String> texts) {
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel) {
                c.addPropertyChangeListener("text", e -> texts.add(String.valueOf(e.getNewValue())));
            } else if (c instanceof Container) {
                record((Container) c, texts);
            }
        }
    }

    /** Waits for the shown dialog with this title and closes it. */
    public static void closeDialog(String title, long millis) throws Exception {
        JDialog[] dialog = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    dialog[0] = (JDialog) w;
                }
            }
            return dialog[0] != null;
        }, millis);
        javax.swing.SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }

    /** Turns System.exit into a SecurityException and keeps the status, until uninstalled. */
    public static class ExitTrap extends SecurityManager {
        volatile Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            if (StackWalker.getInstance().walk(s -> s.noneMatch(f -> f.getMethodName().equals("exit")))) {
                return; // a permission check, such as JFrame's for EXIT_ON_CLOSE
            }
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }
}
