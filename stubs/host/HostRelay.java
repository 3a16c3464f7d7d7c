/*
 * Part of the STAND-IN host program (see HostStandIn.java): the cloud relay ("ENS") that the app
 * reaches a host through over the internet when it has no direct route. Hosts sign in to it with
 * their generated id (the account's "cid"); the app opens TCP to the relay server that the
 * account's host data names (enshostname, port 443 in the app's code) and sends its message 93 as
 * on the LAN, with the host's cid as connection id and the client index the account service gave
 * it (get_client_index.php). The relay reads that message, finds the host signed in under the cid
 * and hands it the connection, message 93 included; the host then does the whole handshake and
 * session itself. A connection for a cid no host signed in with, or without a client index, is
 * closed.
 *
 * In tests: new HostRelay().register(cid, host).start("127.0.0.2", 443) — a loopback address of
 * its own, so its port 443 leaves the account service's address free.
 */
package stubs.host;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostRelay {
    private final Map<String, HostStandIn> hosts = new ConcurrentHashMap<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /** The host signs in to the relay with its generated id. */
    public HostRelay register(String cid, HostStandIn host) {
        hosts.put(cid, host);
        return this;
    }

    public synchronized HostRelay start(String bindAddress, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), port));
        Thread accept = new Thread(this::acceptLoop, "stand-in relay accept " + server.getLocalSocketAddress());
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    /** What the relay did, one line a connection: "cid C channel N client index I" or why it closed one. */
    public List<String> events() { return new ArrayList<>(events); }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> pass(s), "stand-in relay " + s.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) events.add("accept failed: " + e);
            }
        }
    }

    /** Reads the app's message 93 and hands the connection, with that message, to the host of its cid. */
    private void pass(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[12];
            in.readFully(header);
            int type = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            int len = ((header[4] & 0xFF) << 24) | ((header[5] & 0xFF) << 16) | ((header[6] & 0xFF) << 8) | (header[7] & 0xFF);
            if (type != 93 || len < 280 || len > 65536) throw new IOException("expected message 93, got " + type + " of " + len + " bytes");
            byte[] message = new byte[12 + len];
            System.arraycopy(header, 0, message, 0, 12);
            in.readFully(message, 12, len);
            Wire.Applet hello = new Wire.Applet(type, 0, java.util.Arrays.copyOfRange(message, 12, message.length));
            String cid = hello.cstr(0, 256);
            int clientIndex = hello.i32(256), channel = hello.u16(266);
            HostStandIn host = hosts.get(cid);
            if (host == null || clientIndex <= 0)
                throw new IOException("no host for cid '" + cid + "' or no client index (" + clientIndex + ")");
            events.add("cid " + cid + " channel " + channel + " client index " + clientIndex);
            host.takeRelayed(s, new SequenceInputStream(new ByteArrayInputStream(message), s.getInputStream()));
        } catch (IOException e) {
            events.add("closed: " + e.getMessage());
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
