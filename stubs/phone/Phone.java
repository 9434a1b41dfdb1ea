/*
 * STAND-IN for an Android phone (stubs/, see README): there is no phone here, so this program
 * plays one for Debian's adb server. It listens on a loopback TCP port and speaks the device side
 * of the ADB transport protocol, so that `adb connect 127.0.0.1:PORT` attaches it as a device.
 *
 *   java stubs/phone/Phone.java PORT FOLDER [usable|unauthorized|offline]
 *
 * FOLDER holds the phone's whole state:
 *   build.prop   key=value properties (getprop, and the model named in the handshake banner)
 *   packages     one installed app a line: "name versionName", with "running" after it for an app
 *                that runs
 *   data/, sdcard/  stand for the phone's /data and /sdcard
 *
 * Modes: usable accepts the host at once; unauthorized answers the handshake with AUTH tokens and
 * never accepts; offline never answers the handshake.
 *
 * Services: shell:CMD runs CMD with /bin/sh, /data/... and /sdcard/... standing for FOLDER's, and
 * getprop, dumpsys package, pidof and killall answering from FOLDER; sync: serves STAT, SEND, RECV
 * and QUIT. Any other service is refused.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class Phone {

    static final int A_CNXN = 0x4e584e43, A_AUTH = 0x48545541, A_OPEN = 0x4e45504f,
            A_OKAY = 0x59414b4f, A_CLSE = 0x45534c43, A_WRTE = 0x45545257;
    static final int VERSION = 0x01000001, MAX_DATA = 256 * 1024;
    static final int AUTH_TOKEN = 1;

    /** Shell functions that answer from the phone's folder, put before every shell command. */
    static final String PRELUDE = String.join("\n",
            "getprop() { if [ $# -eq 0 ]; then awk -F= '/^[^#].*=/{k=$1; sub(/^[^=]*=/,\"\"); print \"[\" k \"]: [\" $0 \"]\"}' \"$PHONE_DIR/build.prop\";",
            "  else awk -F= -v k=\"$1\" '$1==k{sub(/^[^=]*=/,\"\"); print}' \"$PHONE_DIR/build.prop\"; fi; }",
            "dumpsys() { [ \"$1\" = package ] && awk -v p=\"$2\" '$1==p{print \"    versionName=\" $2}' \"$PHONE_DIR/packages\"; }",
            "pidof() { b=${1##*/}; out=",
            "  for p in /proc/[0-9]*; do cwd=$(readlink $p/cwd)",
            "    for a in $(tr '\\0' '\\n' < $p/cmdline | head -n 2); do",
            "      [ \"${a##*/}\" = \"$b\" ] || continue",
            "      case \"$a|$cwd/\" in \"$PHONE_DIR\"/*|*\"|$PHONE_DIR\"/*) out=\"$out ${p#/proc/}\"; break;; esac",
            "    done",
            "  done 2>/dev/null; [ -n \"$out\" ] && echo $out; }",
            "killall() { for n; do k=$(pidof \"$n\") && kill $k; done; }",
            "");

    final File dir;
    final String mode;
    final Properties props = new Properties();
    final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    final AtomicInteger nextId = new AtomicInteger(1);
    OutputStream out;
    int hostMaxData = 4096;

    Phone(File dir, String mode) throws IOException {
        this.dir = dir.getAbsoluteFile();
        this.mode = mode;
        try (InputStream in = new FileInputStream(new File(dir, "build.prop"))) {
            props.load(in);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Phone phone = new Phone(new File(args[1]), args.length > 2 ? args[2] : "usable");
        new File(phone.dir, "data/local/tmp").mkdirs();
        new File(phone.dir, "sdcard").mkdirs();
        phone.startApps();
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("Phone " + phone.props.getProperty("ro.product.model") + " (" + phone.mode
                    + ") listening on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> new Phone(phone).serve(socket)).start();
            }
        }
    }

    /** A fresh connection state over the same folder, for each host that connects. */
    Phone(Phone other) {
        dir = other.dir;
        mode = other.mode;
        props.putAll(other.props);
    }

    /** Each app marked running gets a process named after it, found by pidof. */
    void startApps() throws IOException {
        File packages = new File(dir, "packages");
        List<Process> apps = new ArrayList<>();
        if (packages.exists()) {
            for (String line : Files.readAllLines(packages.toPath())) {
                String[] f = line.trim().split("\\s+");
                if (f.length > 2 && f[2].equals("running")) {
                    apps.add(new ProcessBuilder("bash", "-c", "exec -a \"$0\" sleep infinity", f[0]).directory(dir).start());
                }
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> apps.forEach(Process::destroy)));
    }

    void serve(Socket socket) {
        try (socket) {
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Random random = new Random();
            while (true) {
                ByteBuffer h = ByteBuffer.wrap(in.readNBytes(24)).order(ByteOrder.LITTLE_ENDIAN);
                if (h.remaining() < 24) {
                    break;
                }
                int cmd = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), len = h.getInt();
                byte[] data = in.readNBytes(len);
                if (cmd == A_CNXN || cmd == A_AUTH) {
                    if (cmd == A_CNXN) {
                        hostMaxData = Math.min(arg1, MAX_DATA);
                    }
                    if (mode.equals("usable")) {
                        // Answers after a moment, as a phone does, so the host lists it offline
                        // before it comes online.
                        sleep(500);
                        send(A_CNXN, VERSION, MAX_DATA, banner());
                    } else if (mode.equals("unauthorized") && (cmd == A_CNXN || arg0 == 2)) {
                        byte[] token = new byte[20];
                        random.nextBytes(token);
                        send(A_AUTH, AUTH_TOKEN, 0, token);
                    }
                } else if (cmd == A_OPEN) {
                    open(arg0, new String(data, 0, Math.max(0, len - 1), StandardCharsets.UTF_8));
                } else if (cmd == A_OKAY) {
                    Stream s = streams.get(arg1);
                    if (s != null) {
                        s.remoteId = arg0;
                        s.okay.release();
                    }
                } else if (cmd == A_WRTE) {
                    Stream s = streams.get(arg1);
                    if (s != null) {
                        s.input.add(data);
                        send(A_OKAY, arg1, arg0, new byte[0]);
                    }
                } else if (cmd == A_CLSE) {
                    Stream s = streams.remove(arg1);
                    if (s != null) {
                        s.close();
                    }
                }
            }
        } catch (IOException e) {
            // the host went away
        } finally {
            streams.values().forEach(Stream::close);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    byte[] banner() {
        String b = "device::ro.product.name=" + props.getProperty("ro.product.name", "")
                + ";ro.product.model=" + props.getProperty("ro.product.model", "")
                + ";ro.product.device=" + props.getProperty("ro.product.device", "") + ";";
        return b.getBytes(StandardCharsets.UTF_8);
    }

    synchronized void send(int cmd, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        h.putInt(cmd).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~cmd);
        out.write(h.array());
        out.write(data);
        out.flush();
    }

    void open(int remoteId, String service) throws IOException {
        Stream s = new Stream(nextId.getAndIncrement(), remoteId);
        if (service.startsWith("shell:")) {
            streams.put(s.localId, s);
            send(A_OKAY, s.localId, remoteId, new byte[0]);
            new Thread(() -> s.run(() -> shell(s, service.substring(6)))).start();
        } else if (service.equals("sync:")) {
            streams.put(s.localId, s);
            send(A_OKAY, s.localId, remoteId, new byte[0]);
            new Thread(() -> s.run(() -> sync(s))).start();
        } else {
            send(A_CLSE, 0, remoteId, new byte[0]);
        }
    }

    /** The phone's paths /data/... and /sdcard/... lie in its folder. */
    String local(String path) {
        return path.replaceAll("(?<![\\w./-])/(data|sdcard)(?=/|\\b)", java.util.regex.Matcher.quoteReplacement(dir.getPath()) + "/$1");
    }

    void shell(Stream s, String command) throws IOException {
        // The pipe into cat keeps the output open while a background process holds it, as on a phone.
        ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", "{ " + PRELUDE + local(command) + "\n} 2>&1 | cat")
                .directory(dir).redirectInput(new File("/dev/null"));
        pb.environment().put("PHONE_DIR", dir.getPath());
        InputStream in = pb.start().getInputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            s.write(java.util.Arrays.copyOf(buffer, n));
        }
    }

    void sync(Stream s) throws IOException {
        DataInputStream in = new DataInputStream(s.inputStream());
        while (true) {
            String id = new String(in.readNBytes(4), StandardCharsets.US_ASCII);
            byte[] arg = in.readNBytes(readInt(in));
            String path = new String(arg, StandardCharsets.UTF_8);
            if (id.equals("STAT")) {
                File f = new File(local(path));
                int m = !f.exists() ? 0 : (f.isDirectory() ? 0040755 : 0100644);
                s.write(concat(bytes("STAT"), le(m), le(f.exists() ? (int) f.length() : 0), le((int) (f.lastModified() / 1000))));
            } else if (id.equals("RECV")) {
                File f = new File(local(path));
                if (!f.isFile()) {
                    s.write(fail("No such file or directory"));
                    continue;
                }
                try (InputStream fin = new FileInputStream(f)) {
                    byte[] chunk;
                    while ((chunk = fin.readNBytes(64 * 1024)).length > 0) {
                        s.write(concat(bytes("DATA"), le(chunk.length), chunk));
                    }
                }
                s.write(concat(bytes("DONE"), le(0)));
            } else if (id.equals("SEND")) {
                int comma = path.lastIndexOf(',');
                File f = new File(local(path.substring(0, comma)));
                int m = Integer.parseInt(path.substring(comma + 1));
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                String part;
                while ((part = new String(in.readNBytes(4), StandardCharsets.US_ASCII)).equals("DATA")) {
                    content.write(in.readNBytes(readInt(in)));
                }
                readInt(in); // DONE's modification time
                if (!part.equals("DONE") || !f.getParentFile().isDirectory()) {
                    s.write(fail("Cannot write " + path));
                    continue;
                }
                Files.write(f.toPath(), content.toByteArray());
                f.setExecutable((m & 0111) != 0, false);
                s.write(concat(bytes("OKAY"), le(0)));
            } else {
                return; // QUIT, or an unknown request
            }
        }
    }

    static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    static byte[] le(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] fail(String msg) {
        return concat(bytes("FAIL"), le(msg.length()), bytes(msg));
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.writeBytes(p);
        }
        return b.toByteArray();
    }

    interface Job {
        void run() throws IOException;
    }

    /** One open service: writes wait for the host's OKAY; what the host writes queues up. */
    class Stream {
        final int localId;
        volatile int remoteId;
        volatile boolean closed;
        final Semaphore okay = new Semaphore(0);
        final LinkedBlockingQueue<byte[]> input = new LinkedBlockingQueue<>();

        Stream(int localId, int remoteId) {
            this.localId = localId;
            this.remoteId = remoteId;
        }

        void run(Job job) {
            try {
                job.run();
            } catch (IOException e) {
                // the stream or the host went away
            } finally {
                if (streams.remove(localId) != null) {
                    try {
                        send(A_CLSE, localId, remoteId, new byte[0]);
                    } catch (IOException ignore) {
                    }
                }
            }
        }

        void write(byte[] data) throws IOException {
            for (int off = 0; off < data.length; off += hostMaxData) {
                if (closed) {
                    throw new EOFException();
                }
                send(A_WRTE, localId, remoteId, java.util.Arrays.copyOfRange(data, off, Math.min(data.length, off + hostMaxData)));
                okay.acquireUninterruptibly();
            }
        }

        void close() {
            closed = true;
            okay.release();
            input.add(new byte[0]);
        }

        /** What the host wrote, as one stream; it ends when the host closes. */
        InputStream inputStream() {
            return new InputStream() {
                byte[] current = new byte[0];
                int pos;

                @Override
                public int read() throws IOException {
                    while (pos >= current.length) {
                        if (closed && input.isEmpty()) {
                            return -1;
                        }
                        try {
                            current = input.take();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        pos = 0;
                    }
                    return current[pos++] & 0xff;
                }
            };
        }
    }
}
