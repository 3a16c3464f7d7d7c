/*
 * STAND-IN for the host program on the user's Windows PC, which the app connects to and which
 * can't be had here. It does the host's part of the app's protocol from
 * its own configuration, with no canned answers:
 *  - TCP on an address and port from its constructor or command line: the applet handshake (ECDH
 *    P-256 key exchange, version info with the host's status, share code or host password check,
 *    session key), the AES session stream with its 5-byte preamble, Connect replies with a client
 *    id, Version/Version1, the Windows users it is configured with (the logged-on one marked) and
 *    their passwords, SessionStart with the desktop's UserSettings and SystemInfo, start of the
 *    file manager, keep-alives on both channels, disconnect (packet or closed socket);
 *  - UDP LAN discovery (HostDiscovery): RA requests (flag 1) get "ip:port", machine name and id
 *    (flag 3); share-code requests (flag 105) get an answer (flag 106) only when the MD5 of
 *    salt + its share code matches.
 * Every packet of the session goes through one dispatcher (handle(type, handler)), so the later
 * parts of the host plug in as handlers: the files of a folder standing for its disks, for the
 * file manager, backup and drop-off (HostFiles); a drawn desktop sent as ZLIB tiles (HostScreen),
 * keyboard/mouse (HostInput); other packets are only recorded. GenericPacket carries several
 * kinds of its own; each registers with handleGeneric(genericType, handler).
 *
 * Run alone (JDK 11+):
 *   javac -d target/stubs/host stubs/host/*.java
 *   java -cp target/stubs/host stubs.host.HostStandIn --bind 127.0.0.1 --port 5901 --udp 50620 \
 *        --name STANDIN-PC --id STANDIN-0001 --users stubs/host/users.txt [--host-password P] \
 *        [--share-code CODE[:PASSWORD]] [--status ready|disabled|not-activated|expired] [--domain D]
 *        [--disks DIR]   (the host's disks: C:\ is DIR/C, see HostFiles) [--map-drive LETTER:USER:PASSWORD]
 * Users file: one user a line, "login:password:Display Name[:loggedon]" ('#' starts a comment).
 * Tests use it in-process: new HostStandIn(name, id).user(...).start("127.0.0.1", 0, -1).
 */
package stubs.host;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class HostStandIn {
    /** Host status in message 73, the values the app's code handles. */
    public static final int STATUS_READY = 0, STATUS_EXTERNAL_DISABLED = 2, STATUS_NOT_ACTIVATED = 3;
    /** RenleZa.CEZErrorFlag.HOST_EXPIRED; the app has no branch of its own for it in message 73. */
    public static final int STATUS_EXPIRED = 0x47;
    /** ErrorInfo numbers the host sends. */
    public static final int ERROR_WRONG_WINDOWS_PASSWORD = 34, ERROR_DISCONNECTED_BY_SERVER = 40;

    /** A Windows account of the host. */
    public static final class WindowsUser {
        public final String login, displayName, password;
        public volatile boolean loggedOn;
        WindowsUser(String login, String displayName, String password, boolean loggedOn) {
            this.login = login; this.displayName = displayName; this.password = password; this.loggedOn = loggedOn;
        }
    }

    /** One packet as the host received it. */
    public static final class Received {
        public final int channel, type, cmdNo;
        public final String name;
        public final List<Object> fields;
        Received(int channel, Wire.Packet p) {
            this.channel = channel; this.type = p.type; this.cmdNo = p.cmdNo; this.name = Packets.name(p.type);
            List<Object> f = new ArrayList<>();
            for (Object o : p.fields) f.add(o instanceof Wire.Packet ? Packets.name(((Wire.Packet) o).type) : o);
            this.fields = Collections.unmodifiableList(f);
        }
        @Override public String toString() { return "ch" + channel + " " + name + " #" + cmdNo + " " + fields; }
    }

    /** Handles one packet type of the session. */
    interface Handler {
        void handle(Client client, HostConnection channel, Wire.Packet packet) throws IOException;
    }

    /** The app as one client: its data and command channels. */
    final class Client {
        final int id;
        volatile HostConnection data, command;
        volatile int guestType;
        volatile String user;
        volatile boolean disconnected;
        Client(int id) { this.id = id; }

        void channelClosed(HostConnection ch) {
            synchronized (this) {
                if (disconnected) return;
                disconnected = true;
            }
            event("client " + id + " disconnected (channel " + ch.channelType + " closed)");
            if (data != null) data.close();
            if (command != null) command.close();
            clients.remove(id);
        }
    }

    // ----- configuration ---------------------------------------------------------------------

    final String machineName, machineId;
    final List<WindowsUser> users = new CopyOnWriteArrayList<>();
    volatile String domain;
    volatile String hostPassword;
    volatile String shareCode, sharePassword;
    volatile int hostStatus = STATUS_READY;
    volatile boolean littleEndian = true;
    volatile int screenWidth = 1024, screenHeight = 768;
    volatile int frontLine = 3, hostBuild = 1000;
    volatile String hostVersion = "1.0.0-standin";
    volatile long keepAliveMillis = 10_000;
    /** The folder of this machine that holds the host's disks (C:\ is its folder "C"), and its network drives (HostFiles). */
    volatile File disks;
    /** Size of each of the host's disks in bytes; 0 = the size and free space of the folder's file system. */
    volatile long diskCapacity;
    /** A slow link: the pause before each file chunk the host sends after the first, in milliseconds (HostFiles). */
    volatile long chunkPauseMillis;
    final Map<String, HostFiles.MapDrive> mapDrives = new ConcurrentHashMap<>();

    public HostStandIn(String machineName, String machineId) {
        this.machineName = machineName;
        this.machineId = machineId;
    }

    public HostStandIn user(String login, String displayName, String password, boolean loggedOn) {
        users.add(new WindowsUser(login, displayName, password, loggedOn));
        return this;
    }
    public HostStandIn hostPassword(String password) { hostPassword = password; return this; }
    public HostStandIn shareCode(String code, String password) { shareCode = code; sharePassword = password; return this; }
    public HostStandIn status(int status) { hostStatus = status; return this; }
    public HostStandIn domain(String name) { domain = name; return this; }
    public HostStandIn screen(int width, int height) { screenWidth = width; screenHeight = height; return this; }
    public HostStandIn keepAlive(long millis) { keepAliveMillis = millis; return this; }
    public HostStandIn disks(File folder) { disks = folder; return this; }
    public HostStandIn diskCapacity(long bytes) { diskCapacity = bytes; return this; }
    public HostStandIn chunkPause(long millis) { chunkPauseMillis = millis; return this; }
    public HostStandIn mapDrive(String letter, String user, String password) {
        mapDrives.put(letter.toUpperCase(), new HostFiles.MapDrive(user, password));
        return this;
    }

    public List<WindowsUser> users() { return Collections.unmodifiableList(users); }

    /** The desktop the display shows (HostScreen) and the keyboard/mouse it takes (HostInput). */
    public final HostScreen screen = new HostScreen(this);
    public final HostInput input = new HostInput(this);

    // ----- running -----------------------------------------------------------------------------

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    final Map<Integer, Client> clients = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<HostConnection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private HostDiscovery discovery;
    private ScheduledExecutorService timer;
    private int nextClientId = 100;
    private volatile String authenticatedUser;
    public volatile PrintStream log;
    /** What the app asked the host to open on the PC, in order (HostFiles). */
    final List<String> opened = new CopyOnWriteArrayList<>();
    public List<String> opened() { return new ArrayList<>(opened); }

    /**
     * Listens for the app on bindAddress:tcpPort (0 = any free port) and, when udpPort >= 0,
     * answers discovery on UDP udpPort (bound to all addresses, so broadcasts arrive).
     */
    public synchronized HostStandIn start(String bindAddress, int tcpPort, int udpPort) throws IOException {
        HostSession.register(this);
        HostScreen.register(this);
        HostInput.register(this);
        HostFiles.register(this);
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in host keep-alive");
            t.setDaemon(true);
            return t;
        });
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), tcpPort));
        Thread accept = new Thread(this::acceptLoop, "stand-in host accept " + server.getLocalSocketAddress());
        accept.setDaemon(true);
        accept.start();
        if (udpPort >= 0) {
            discovery = new HostDiscovery(this, udpPort, bindAddress + ":" + server.getLocalPort());
            discovery.start();
        }
        event("listening on " + server.getLocalSocketAddress() + (udpPort >= 0 ? ", discovery on UDP " + discovery.port() : ""));
        return this;
    }

    public synchronized int tcpPort() { return server.getLocalPort(); }
    public synchronized int udpPort() { return discovery == null ? -1 : discovery.port(); }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (discovery != null) discovery.stop();
        for (HostConnection c : connections) c.close();
        if (timer != null) timer.shutdownNow();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                HostConnection c = new HostConnection(this, s);
                connections.add(c);
                Thread t = new Thread(c);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) event("accept failed: " + e);
            }
        }
    }

    /** Takes a connection the cloud relay (HostRelay) passes on: in gives the app's bytes from its message 93 on. */
    void takeRelayed(Socket s, java.io.InputStream in) {
        HostConnection c = new HostConnection(this, s, in);
        connections.add(c);
        Thread t = new Thread(c);
        t.setDaemon(true);
        t.start();
    }

    /** Adds or replaces the handler of a packet type (the place later features plug in). */
    void handle(int type, Handler handler) { handlers.put(type, handler); }

    private final Map<Integer, Handler> genericHandlers = new ConcurrentHashMap<>();

    /** Adds or replaces the handler of one kind of GenericPacket (its first int). */
    void handleGeneric(int genericType, Handler handler) {
        genericHandlers.put(genericType, handler);
        handle(Packets.GENERIC, (client, ch, p) -> {
            Handler h = genericHandlers.get(p.i(0));
            if (h != null) h.handle(client, ch, p);
        });
    }

    void dispatch(HostConnection ch, Wire.Packet p) throws IOException {
        Received r = new Received(ch.channelType, p);
        received.add(r);
        if (p.type != Packets.KEEP_ALIVE) log("<- " + r);
        Handler h = handlers.get(p.type);
        if (h != null) h.handle(ch.client, ch, p);
    }

    synchronized int newClientId() { return nextClientId++; }

    void startKeepAlive(HostConnection ch) {
        long period = keepAliveMillis;
        if (period <= 0) return;
        final ScheduledFuture<?>[] f = new ScheduledFuture<?>[1];
        f[0] = timer.scheduleAtFixedRate(() -> {
            try {
                ch.send(ch.packet(Packets.KEEP_ALIVE));
            } catch (IOException e) {
                f[0].cancel(false);
            }
        }, period, period, TimeUnit.MILLISECONDS);
    }

    void authenticated(String user) { authenticatedUser = user; }

    void event(String text) {
        events.add(text);
        log("** " + text);
    }

    private void log(String text) {
        PrintStream l = log;
        if (l != null) l.println("[host] " + text);
    }

    // ----- what tests can look at -----------------------------------------------------------------

    public List<Received> received() { return new ArrayList<>(received); }

    public List<Received> received(int type) {
        List<Received> out = new ArrayList<>();
        for (Received r : received) if (r.type == type) out.add(r);
        return out;
    }

    public List<String> events() { return new ArrayList<>(events); }

    /** The Windows user of the last successful authentication, or null. */
    public String authenticatedUser() { return authenticatedUser; }

    public int connectedClients() { return clients.size(); }

    /** Ends every client's session from the host side (ErrorInfo "disconnected by server"). */
    public void disconnectAll() {
        for (Client c : clients.values()) {
            HostConnection ch = c.command != null ? c.command : c.data;
            try {
                HostSession.sendError(ch, 0, ERROR_DISCONNECTED_BY_SERVER, machineName);
            } catch (IOException ignored) {
            }
            c.channelClosed(ch);
        }
    }

    // ----- standalone --------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        String bind = "127.0.0.1", name = "STANDIN-PC", id = "STANDIN-0001", usersFile = null;
        int port = 5901, udp = 50620;
        HostStandIn host = null;
        List<String[]> pending = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i], v = i + 1 < args.length ? args[i + 1] : null;
            switch (a) {
                case "--bind": bind = v; i++; break;
                case "--port": port = Integer.parseInt(v); i++; break;
                case "--udp": udp = Integer.parseInt(v); i++; break;
                case "--name": name = v; i++; break;
                case "--id": id = v; i++; break;
                case "--users": usersFile = v; i++; break;
                case "--host-password": case "--share-code": case "--status": case "--domain": case "--keep-alive":
                case "--disks": case "--map-drive":
                    pending.add(new String[] { a, v }); i++; break;
                default:
                    System.err.println("unknown argument " + a);
                    System.exit(2);
            }
        }
        host = new HostStandIn(name, id);
        for (String[] p : pending) {
            switch (p[0]) {
                case "--host-password": host.hostPassword(p[1]); break;
                case "--share-code": {
                    int c = p[1].indexOf(':');
                    host.shareCode(c < 0 ? p[1] : p[1].substring(0, c), c < 0 ? null : p[1].substring(c + 1));
                    break;
                }
                case "--status": host.status(parseStatus(p[1])); break;
                case "--domain": host.domain(p[1]); break;
                case "--keep-alive": host.keepAlive(Long.parseLong(p[1])); break;
                case "--disks": host.disks(new File(p[1])); break;
                case "--map-drive": {
                    String[] m = p[1].split(":", 3);
                    host.mapDrive(m[0], m[1], m.length > 2 ? m[2] : "");
                    break;
                }
                default: break;
            }
        }
        if (usersFile != null) {
            for (String line : Files.readAllLines(new File(usersFile).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(":", -1);
                host.user(f[0], f.length > 2 ? f[2] : f[0], f.length > 1 ? f[1] : "", f.length > 3 && f[3].equalsIgnoreCase("loggedon"));
            }
        }
        host.log = System.out;
        host.start(bind, port, udp);
        System.out.println("stand-in host ready tcp " + host.tcpPort() + " udp " + host.udpPort());
        System.out.flush();
        Thread.currentThread().join();
    }

    static int parseStatus(String s) {
        switch (s) {
            case "ready": return STATUS_READY;
            case "disabled": return STATUS_EXTERNAL_DISABLED;
            case "not-activated": return STATUS_NOT_ACTIVATED;
            case "expired": return STATUS_EXPIRED;
            default: return Integer.parseInt(s);
        }
    }
}
