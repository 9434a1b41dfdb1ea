/*
 * Each test checks one helper against fixed input, with no phone or adb server involved.
 */
package com.lorvedex.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvedex.launcher.DaemonLauncherUI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The utilities' rules: running a command, counting adb's device list, and the last line of a file.
 */
public class CommandUtilsTest {

    @Test(timeout = 30000)
    public void commandPrintingMoreThanAPipeHoldsFinishes() throws Exception {
        // Both streams get 100000 lines, more than a pipe buffer holds, and the 30 s timeout fails
        // the test if the run blocks. The expected ABI is the last stdout line.
        Command cmd = new Command(new String[]{"sh", "-c", "seq 100000 >&2; seq 100000; echo x86_64"}, null);
        assertEquals("x86_64", new CommandUtils().getCPUAbi(cmd));
    }

    @Test
    public void deviceCountNotesUnauthorizedAndOfflineLines() throws Exception {
        CommandUtils utils = new CommandUtils();
        String devices = "List of devices attached\nserial1\tdevice\nserial2\tunauthorized\nserial3\toffline\n\n";
        // The header and the trailing blank lines are not counted, so three serial lines give 3
        // whatever their state.
        assertEquals(3, utils.getDeviceCount(new ByteArrayInputStream(devices.getBytes())));
        assertTrue(utils.getUnauthorized() && utils.getOffline());
    }

    @Test
    public void tailSkipsTheFinalLineBreak() throws Exception {
        File file = File.createTempFile("tail", ".txt");
        Files.write(file.toPath(), "first\r\nlast\r\n".getBytes());
        // With CRLF endings, "first\r\nlast\r\n" yields "last", not an empty string.
        assertEquals("last", DaemonLauncherUI.tail(file));
    }
}
