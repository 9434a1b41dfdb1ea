/*
 * Runs a fixed-size Swing window that finds the ADB server, checks that exactly one usable Android
 * device is attached, and then installs and starts a helper daemon on it, switching CardLayout
 * panes as each step finishes. Each slow step runs in a background worker that reports back
 * through one of the listener interfaces this frame implements. The main path is: FindAdbWorker
 * calls adbFound, which runs IsDeviceConnectedWorker, which calls devicePresent. That method
 * either picks a daemon installer after a one-second timer or waits for a connection and then
 * checks the device again. On Windows, main first copies native libraries out of the jar and loads
 * them before the frame is built on the event thread.
 */
package com.lorvedex.launcher;

import com.android.ddmlib.AdbCommandRejectedException;
import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;
import com.android.ddmlib.ShellCommandUnresponsiveException;
import com.android.ddmlib.TimeoutException;
import com.lorvedex.launcher.interfaces.IAdbCommandsCompletedListener;
import com.lorvedex.launcher.interfaces.IAdbConnectedListener;
import com.lorvedex.launcher.interfaces.IAdbKilledListener;
import com.lorvedex.launcher.interfaces.IDevicePresentListener;
import com.lorvedex.launcher.interfaces.IFindAdbExeListener;
import com.lorvedex.launcher.interfaces.IInstallFinishedListener;
import com.lorvedex.launcher.panes.ConnectPane;
import com.lorvedex.launcher.panes.ConnectionWaitPane;
import com.lorvedex.launcher.panes.DisconnectPane;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;
import com.lorvedex.launcher.panes.InitialPaneWindows;
import com.lorvedex.launcher.panes.InstallingDriverPane;
import com.lorvedex.launcher.panes.LaunchDaemonPane;
import com.lorvedex.launcher.utils.AdbPackageVersionChecker;
import com.lorvedex.launcher.utils.CommandUtils;
import com.lorvedex.launcher.workers.FindAdbWorker;
import com.lorvedex.launcher.workers.InstallDriverWorker;
import com.lorvedex.launcher.workers.InstallGbhelperdaemonWorker;
import com.lorvedex.launcher.workers.InstallNewDaemonLauncherWorker;
import com.lorvedex.launcher.workers.IsDeviceConnectedWorker;
import com.lorvedex.launcher.workers.WaitForAdbConnection;
import com.lorvedex.libwdi.LibWdi;
import com.lorvedex.libwdi.LongOut;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.io.FileUtils;

public class DaemonLauncherUI extends javax.swing.JFrame implements IInstallFinishedListener, IFindAdbExeListener, IAdbConnectedListener,
                                                                    IDevicePresentListener, IAdbCommandsCompletedListener, IAdbKilledListener {

    /**
     * Set as the frame's layout and used by every pane switch; cards are found by the string names
     * registered with add.
     */
    private final CardLayout mLayout = new CardLayout();
    private final InitialPaneWindows mInitPane;
    private final DisconnectPane mDisconnPane;
    private final ConnectionWaitPane mConnectPane;
    private final LaunchDaemonPane mLaunchPane;
    private final CommandUtils mCmdUtil;
    /**
     * Lets anonymous listeners pass the frame itself as a worker listener, since inside them
     * "this" is the listener object.
     */
    private final DaemonLauncherUI mMainUI = this;
    private final ConnectPane mConnDevPane;
    private final InitPaneAdbPresent mInitPaneAdbPresent;
    /**
     * Null until adbFound stores the bridge found by FindAdbWorker; the device-check and
     * connection-wait workers both get this value.
     */
    private AndroidDebugBridge mAdb;
    /**
     * Stored in devicePresent before the timer starts, so the daemon install workers get the
     * device that passed checkErrors.
     */
    private IDevice mDevice;
    private javax.swing.JLabel jLabel3;


    /**
     * Card names passed both to add and to CardLayout.show; a name that was never registered with
     * add shows nothing new.
     */
    public static final String LAUNCHDAEMON_PANE = "CopyAndLaunchDaemon";
    public static final String CONNECTIONWAIT__PANE = "connectionWait_Pane";
    public static final String INSTALLING__PANE = "installing_Pane";
    public static final String DISCONNECT_PANE = "disconnectPane";
    public static final String CONNECTDEVICE__PANE = "connectDevicePane";
    public static final String INIT_PANE_WINDOWS = "initPane";
    public static final String INIT_PANE_ADB_PRESENT = "initPaneAdbPresent";
    /**
     * Path suffixes of the adb binary under a platform-tools folder, with Linux and Windows
     * separators.
     */
    public static final String ADBLIN = "/platform-tools/adb";
    public static final String ADBEXEWIN = "\\platform-tools\\adb.exe";
    
    public DaemonLauncherUI() 
    {
        mMainUI.setSize(360, 576);
        mMainUI.setResizable(false); //Can't resize window
        setTitle("Device Service Launcher"); //Set title
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        
        // JFrame forwards setLayout to its content pane, which is why every show call passes
        // getContentPane() rather than the frame.
        setLayout(mLayout);
        mInitPane = new InitialPaneWindows();
        mDisconnPane = new DisconnectPane(); 
        mConnectPane = new ConnectionWaitPane();
        mLaunchPane = new LaunchDaemonPane();
        mConnDevPane = new ConnectPane();
        mInitPaneAdbPresent = new InitPaneAdbPresent();
        mCmdUtil = new CommandUtils();

        
        add(mInitPane,INIT_PANE_WINDOWS);
        add(mInitPaneAdbPresent,INIT_PANE_ADB_PRESENT);
        add(mDisconnPane, DISCONNECT_PANE);        
        // This pane is kept only under its card name, with no field, because it is only ever shown
        // and never called.
        add(new InstallingDriverPane(),INSTALLING__PANE);
        add(mConnDevPane, CONNECTDEVICE__PANE);
        add(mConnectPane,CONNECTIONWAIT__PANE);
        add(mLaunchPane,LAUNCHDAEMON_PANE);
        
        
        //Button Action Listeners
        mInitPane.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                String command = e.getActionCommand();
                // Branches on the prefix of the clicked button's action command, so the button
                // text must keep these exact openings.
                if (command.startsWith("I have ADB"))
                {
                    mLayout.show(getContentPane(),"newLogin");
                }
                else if (command.startsWith("I have no"))
                {
                    mLayout.show(getContentPane(),DISCONNECT_PANE);
                }
            }
        });
        
        // Driver route: show the installing card, then run InstallDriverWorker. When it finishes
        // it calls installFinished, which shows the connect-device card.
        mDisconnPane.addActionListener(new ActionListener() 
        {

            @Override
            public void actionPerformed(ActionEvent e) 
            {
                //show next pane
                mLayout.show(getContentPane(),INSTALLING__PANE);
                
                //run installer:
                InstallDriverWorker insWorker = new InstallDriverWorker();
                insWorker.setListener(mMainUI);
                insWorker.execute();
            }
        });
        
        
        
        // After the driver install the user confirms the device is plugged in; the wait pane is
        // shown and a connection worker is started.
        mConnDevPane.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mLayout.show(getContentPane(),CONNECTIONWAIT__PANE);
                waitForConnection();
            }
        });

        
        
        
        // The first card added would be shown by default; this picks the ADB-present status pane
        // instead, and then starts the search whose result arrives in adbFound.
        mLayout.show(getContentPane(),INIT_PANE_ADB_PRESENT);
        FindAdbWorker adbFindWorker = new FindAdbWorker();
        adbFindWorker.setListener(this);
        adbFindWorker.execute();
        
        
        //open centered
        setLocationRelativeTo (null);
        
        
    }

    /**
     * Called by IsDeviceConnectedWorker. A present device is checked for errors, labelled with its
     * model and then passed to a daemon installer. A missing device leads to a new wait for a
     * connection.
     */
    @Override
    public void devicePresent(IDevice device,boolean devicePresent, boolean multipleDevicesConnected,
                              boolean unauthorized, boolean offline, String model) throws TimeoutException, AdbCommandRejectedException,
            ShellCommandUnresponsiveException, IOException {

        if(devicePresent)
        {
            // Exits the process if the device is shared, unauthorized or offline, so the code
            // below only runs for a single usable device.
            checkErrors(multipleDevicesConnected,unauthorized,offline);

            if (model==null)
                model = device.getPropertySync("ro.product.model");

            mInitPaneAdbPresent.setStatus("<html><font color='green'>Device Connected</font> - " + model + "</html>");
            repaint();

            mDevice = device;
            // A one-shot Swing timer delays the daemon choice by 1000 ms and runs it on the event
            // thread, after the green status has been painted.
            Timer timer = new Timer(1000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {

                        AdbPackageVersionChecker.DaemonMajorVersion majorVersion =  AdbPackageVersionChecker.selectMajorDaemonVersion();

                        // The helper version picks the installer: GBHELPERDAEMON pushes the helper
                        // daemon's adb commands, ANDROID_DAEMON installs the new launcher, and any
                        // other value does nothing.
                        switch (majorVersion) {

                            case GBHELPERDAEMON:
                                writeAdbCommandsForGbhelperdaemon();
                                break;

                            case ANDROID_DAEMON:
                                installNewDaemonLauncher();
                                break;
                            default:
                                break;

                        }

                    } catch (AdbPackageVersionChecker.DaemonMajorVersionException ex) {
                        // The checked version exception cannot leave an ActionListener, so it is
                        // rethrown unchecked on the event thread.
                        throw new RuntimeException(ex);
                    }
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
        else
        {
            mInitPaneAdbPresent.setStatus("Please connect the Android Device...");
            mInitPaneAdbPresent.setStatusText("Waiting for a ADB connection");
            repaint();
            waitForConnection();
        }
    }

    /**
     * Each flag sets the status text in red and shows a modal error dialog. Then, if any flag was
     * set, the process exits once all dialogs have been dismissed.
     */
    private void checkErrors(boolean multipleDevicesConnected, boolean unauthorized, boolean offline) throws HeadlessException {
        if (multipleDevicesConnected)
        {
            mInitPaneAdbPresent.setStatusText("Multiple Android Devices Connected");
            mInitPaneAdbPresent.setStatusTextColor(Color.RED);
            JOptionPane.showMessageDialog(null, "Multiple Android devices connected - Please connect only one to the host","Multiple Android Devices", JOptionPane.ERROR_MESSAGE);
        }

        if (unauthorized)
        {
            mInitPaneAdbPresent.setStatusText("Unauthorized Device");
            mInitPaneAdbPresent.setStatusTextColor(Color.RED);
            repaint();
            JOptionPane.showMessageDialog(null, "Device not authorized for USB Debugging - Please look at your device,  \n" +
                    "accept \"Allow USB Debugging\" and relaunch again","Unauthorized Device", JOptionPane.ERROR_MESSAGE);
        }

        // An unauthorized device may also report offline; skipping it here keeps the user from
        // seeing a second dialog for the same device.
        if (offline & !unauthorized)
        {
            mInitPaneAdbPresent.setStatusText("Device Offline");
            mInitPaneAdbPresent.setStatusTextColor(Color.RED);
            JOptionPane.showMessageDialog(null, "Android Device Offline - Try removing and connecting again","Device Offline", JOptionPane.ERROR_MESSAGE);
        }

        if (multipleDevicesConnected | unauthorized | offline)
        {
            // Exit status 0 is used even for these error cases.
            System.exit(0);
        }
    }

    @Override
    public void adbFound(AndroidDebugBridge adb) {
        mAdb = adb;
        mInitPaneAdbPresent.setStatus("<html><font color='green'>Connected to ADB Server </font></html>");
        checkDeviceWorking();
    }

    @Override
    public void adbKilled() {
        //adb server killed - check the device again
        checkDeviceWorking();
    }

    /**
     * A new worker is built for every check because a SwingWorker runs only once. It is called
     * after ADB is found, after the server is killed and after a connection is made.
     */
    private void checkDeviceWorking() {
        IsDeviceConnectedWorker devicePresentWorker = new IsDeviceConnectedWorker();
        devicePresentWorker.setAdb(mAdb);
        devicePresentWorker.setPane(mInitPaneAdbPresent);
        devicePresentWorker.setListener(this);
        devicePresentWorker.execute();
    }

    @Override
    public void installFinished() 
    {
        mLayout.show(getContentPane(), CONNECTDEVICE__PANE);
    }

    /**
     * Uses the bridge in mAdb, so it must come after adbFound. Its result comes back through
     * adbConnected, which checks the device again.
     */
    private void waitForConnection() 
    {
        WaitForAdbConnection worker = new WaitForAdbConnection();
        worker.setAdb(mAdb);
        worker.setListener(this);
        worker.setPane(mInitPaneAdbPresent);
        worker.execute();
    }

    @Override
    public void adbConnected() 
    {
        System.out.println("Connected to ADB or Driver Installed.");
        checkDeviceWorking();
    }

    /**
     * Each install worker is built with the status pane for progress text and reports to
     * adbCommandsCompleted. It needs mDevice already set by devicePresent.
     */
    private void writeAdbCommandsForGbhelperdaemon()
    {
        InstallGbhelperdaemonWorker adbWorker = new InstallGbhelperdaemonWorker(mInitPaneAdbPresent);
        adbWorker.setDevice(mDevice);
        adbWorker.setListener(this);
        adbWorker.execute();
    }

    private void installNewDaemonLauncher() {
        InstallNewDaemonLauncherWorker adbWorker = new InstallNewDaemonLauncherWorker(mInitPaneAdbPresent);
        adbWorker.setDevice(mDevice);
        adbWorker.setListener(this);
        adbWorker.execute();
    }

    /**
     * Sets up a close-exits frame with an empty GroupLayout on the content pane. It sizes the
     * frame to 400x400 and centers it.
     */
    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setMaximumSize(null);
        setMinimumSize(null);
        setSize(new java.awt.Dimension(0, 0));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 384, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 361, Short.MAX_VALUE)
        );

        setSize(new java.awt.Dimension(400, 400));
        setLocationRelativeTo(null);
    }
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) 
    {

        
    }

    /**
     * Copies a classpath resource to the system temp directory as prefix plus ext and returns the
     * absolute path. Any file of that name already there is overwritten. For
     * "driver/x86/jnilib.dll" with prefix "jnilib" and ext ".dll", it writes "jnilib.dll" in the
     * temp directory.
     */
    public static String copyJarDll(String name, 
            String prefix, String ext, File tempFolder) throws IOException {
        InputStream in = DaemonLauncherUI.class.getClassLoader()
            .getResourceAsStream(name);
        File temp = new File(
                new File(System.getProperty("java.io.tmpdir")),
                 prefix + ext);
        System.out.println(temp.getAbsolutePath());
        
        FileUtils.copyInputStreamToFile(in, temp);
        in.close();
        return temp.getAbsolutePath();
    }
    
    /**
     * System.load needs an absolute path, so the library is first copied out of the jar and then
     * loaded from the returned temp path.
     */
    public static void loadJarDll(String name, 
            String prefix, String ext, File tempFolder) throws IOException {

        String absPath = copyJarDll(name, prefix, ext, tempFolder);
        System.load(absPath);
    }
    
    /**
     * Returns the file's last line by reading single bytes backward from the end until a line
     * break is met. It returns null if the file can't be opened or read, and an empty string for
     * an empty file, because the loop never runs then.
     */
    public static String tail(File file) {
        RandomAccessFile fileHandler = null;
        try {
            fileHandler = 
                new RandomAccessFile(file,"r");
            long fileLength = fileHandler.length() - 1;
            StringBuilder sb = new StringBuilder();

            // For "x\ny\n" the length is 4, so this starts at index 3. The '\n' at index 3 is
            // skipped, 'y' is kept, and the '\n' at index 1 stops the loop, which yields "y".
            for(long filePointer = fileLength; filePointer != -1; filePointer--){
                fileHandler.seek(filePointer);
                int readByte = fileHandler.readByte();

                if(readByte == 0xA) 
                {
                    // Only a line feed in the very last byte counts as the file's final newline;
                    // any other line feed marks the start of the last line.
                    if (filePointer == fileLength) 
                    {
                        continue;
                    } 
                    else 
                    {
                        break;
                    }
                }
                else if(readByte == 0xD) 
                {
                    // A carriage return just before that final byte is part of a "\r\n" ending and
                    // is skipped. For "abc\r\n" the loop skips index 4 and then index 3, and
                    // returns "abc".
                    if (filePointer == fileLength - 1) 
                    {
                        continue;
                    } 
                    else 
                    {
                        break;
                    }
                }
                else
                {
                    // Each byte is cast straight to a char, so the text is read one byte per
                    // character.
                    sb.append((char) readByte);
                }
            }

            // Bytes were collected from last to first, so reversing puts the line back in file
            // order.
            return sb.reverse().toString();
        } 
        catch(FileNotFoundException e) 
        {
            e.printStackTrace();
            return null;
        } 
        catch(IOException e) 
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (fileHandler != null )
                try 
                {
                    fileHandler.close();
                } 
                catch (IOException e) {}
        }
    }

    /**
     * Prints the resolved absolute path, then reads all bytes and decodes them with the given
     * charset.
     */
    static String readFile(String path, Charset encoding) 
        throws IOException 
    {
        System.out.println(
            FileUtils.getFile(path).getAbsolutePath() );
        byte[] encoded = Files.readAllBytes(FileUtils.getFile(path).toPath());
        return new String(encoded, encoding);
    }

    public static void main(String args[]) throws IOException 
    {
        
        try {
            // Uses Nimbus when it is installed; if it isn't, the default look and feel stays and
            // any failure to set it is only logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(DaemonLauncherUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(DaemonLauncherUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(DaemonLauncherUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(DaemonLauncherUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        boolean is64bit = false;

        boolean isWindows = false;
        if (System.getProperty("os.name").contains("Windows")) {
            isWindows = true;
            // Any os.arch containing "64" counts as 64-bit, such as "amd64"; "x86" does not.
            is64bit = (System.getProperty("os.arch").indexOf( "64" ) != -1);
        } else {
            is64bit = (System.getProperty("os.arch").indexOf( "64" ) != -1);
        }

        System.out.println("Windows: " + isWindows + " x64: " + is64bit);

        if (isWindows) {
            // Native libraries loaded before jnilib.dll, in list order. The 32-bit set adds two
            // runtime libraries that the 64-bit set leaves out.
            ArrayList depsList = new ArrayList();
            depsList.add("libwdi.dll");
            depsList.add("libeay32.dll");

            String arch;

            if (is64bit) {
                arch = "x86_64";
            } else {
                arch = "x86";
                depsList.add("libwinpthread-1.dll");
                depsList.add("libgcc_s_sjlj-1.dll");
            }

            depsList.add("libiconv.dll");
            depsList.add("liblzma-5.dll");
            depsList.add("libz-1.dll");
            depsList.add("ssleay32.dll");

            String libToLoad = "jnilib.dll";
            String resPath = "driver/"+ arch + "/" + libToLoad;
            // For "jnilib.dll" this gives the prefix "jnilib" and the extension ".dll", which
            // copyJarDll joins again into the temp file name.
            String prefix = libToLoad.substring(0,libToLoad.lastIndexOf('.'));
            String ext = libToLoad.substring(libToLoad.lastIndexOf('.'));

            File tempFolder = FileUtils.getTempDirectory();

            for (int i = 0; i < depsList.size(); i++) {
                String libToLoadDeps = depsList.get(i).toString();
                String resPathDeps = "driver/"+ arch + "/" + libToLoadDeps;
                String prefixDeps = libToLoadDeps.substring(0, libToLoadDeps.lastIndexOf('.'));
                String extDeps = libToLoadDeps.substring(libToLoadDeps.lastIndexOf('.'));
                System.out.println(resPathDeps + " - " + prefixDeps + " - " + extDeps + " - " + tempFolder);

                try {
                    // A dependency that fails to copy is printed and skipped, so the loop still
                    // tries the rest and the main library is loaded anyway.
                    DaemonLauncherUI.loadJarDll(resPathDeps, prefixDeps, extDeps, tempFolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            try 
            {
                DaemonLauncherUI.loadJarDll(resPath, prefix, ext, tempFolder);
            } catch (IOException e) 
            {
                System.out.println(e.getMessage());
            }

            // After loading, the libwdi logger is read into a 2048-byte buffer. The bytes are
            // decoded with the platform default charset and printed to stderr.
            byte[] buffer = new byte[2048];
            LibWdi.wdi_read_logger(buffer, buffer.length, new LongOut());
            String log = new String(buffer);
            System.err.println(log);
        }
    
        // The frame is built on the event dispatch thread. Its constructor shows the first pane
        // and starts the ADB search.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {

                new DaemonLauncherUI().setVisible(true);
            }
        });
    }


    /**
     * Only two flags trigger an action here. A missing zip or jar exits before the version check,
     * and with neither set the method returns with the UI unchanged.
     */
    @Override
    public void adbCommandsCompleted(boolean zipJarNotFound, boolean versionNotSupported, boolean tracePresent,
                                     boolean tracePermDenied, String version, String cpuAbi, boolean success) {
        if (zipJarNotFound)
        {
            JOptionPane.showMessageDialog(null, "Please, launch the App on the device before using the Jar.",
                    "Daemon not launched", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        if (versionNotSupported)
        {
            // The label is created only so its default background color can be given to the editor
            // pane, which then blends into the dialog.
            JLabel label = new JLabel();
            label.getFont();

            String msg = "<html>Your Android Version (" + version + ") for " + cpuAbi + " architecture is not supported. " +
                    "<br><br>" +
                    "Please try downloading the latest installer from <a href=\"http://downloads.example\">here</a></html>";

            // A non-editable HTML editor pane is used in place of a plain message so that the
            // download link in it can be clicked.
            JEditorPane ep = new JEditorPane("text/html", msg);

            // handle link events
            ep.addHyperlinkListener(new HyperlinkListener()
            {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent e)
                {
                    // Reacts only to clicks, not to hover events, and only where java.awt.Desktop
                    // can open a browser; open failures are logged.
                    if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && Desktop.isDesktopSupported())
                    {
                        try {
                            Desktop.getDesktop().browse(e.getURL().toURI());
                        } catch (IOException ex) {
                            java.util.logging.Logger.getLogger(DaemonLauncherUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
                        } catch (URISyntaxException ex) {
                            java.util.logging.Logger.getLogger(DaemonLauncherUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
                        }
                    }
                }
            });

            ep.setEditable(false);
            ep.setBackground(label.getBackground());


            // The dialog is modal, so the process exits only after the user closes it.
            JOptionPane.showMessageDialog(null, ep,"Device /Android version not supported", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

    }
    
}
