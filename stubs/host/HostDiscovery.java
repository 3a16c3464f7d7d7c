/*
 * Part of the STAND-IN host program (see HostStandIn.java): LAN discovery over UDP.
 * Datagrams: big-endian ints, strings UTF-16BE with a 2-byte NUL; head = id1, id2, flag.
 *  - flag 1 (RA request, V1)         -> flag 3: "ip:port", machine name, machine id
 *  - flag 105 (share code, V2: tag, app type, md5 hex, salt) -> flag 106 (id1 2018, id2 2): tag,
 *    "ip:port", machine name; only when md5(salt + share code) of this host matches.
 * Answers go back to the sender's address and port.
 */
package stubs.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class HostDiscovery implements Runnable {
    private final HostStandIn host;
    private final DatagramSocket socket;
    private final String ipPort;
    private volatile boolean running = true;

    HostDiscovery(HostStandIn host, int port, String ipPort) throws IOException {
        this.host = host;
        this.ipPort = ipPort;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
    }

    int port() { return socket.getLocalPort(); }

    void start() {
        Thread t = new Thread(this, "stand-in host discovery UDP " + port());
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                byte[] reply = answer(buf, in.getLength());
                if (reply != null) socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (running) host.event("discovery: " + e);
            }
        }
    }

    private byte[] answer(byte[] b, int len) {
        if (len < 12) return null;
        int flag = i32(b, 8);
        if (flag == 1) {
            String asker = str(b, 12, len);
            host.event("discovery request (RA) for '" + asker + "'");
            Out o = new Out().i(0).i(0).i(3).s(ipPort).s(host.machineName).s(host.machineId);
            return o.bytes();
        }
        if (flag == 105 && len >= 20) {
            int tag = i32(b, 12);
            String hash = str(b, 20, len);
            if (hash == null) return null;
            String salt = str(b, 20 + (hash.length() + 1) * 2, len);
            String code = host.shareCode;
            boolean match = code != null && salt != null && hash.equalsIgnoreCase(md5Hex(salt + code));
            host.event("discovery request (share code) " + (match ? "matches" : "does not match"));
            if (!match) return null;
            return new Out().i(2018).i(2).i(106).i(tag).s(ipPort).s(host.machineName).bytes();
        }
        return null;
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", x & 0xFF));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int i32(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    /** A UTF-16BE string ending with a 2-byte NUL, or null when it does not end in the datagram. */
    private static String str(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i + 1 < len; i += 2) {
            char c = (char) (((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF));
            if (c == 0) return sb.toString();
            sb.append(c);
        }
        return null;
    }

    private static final class Out {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Out i(int v) {
            out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
            return this;
        }
        Out s(String v) {
            byte[] u = v.getBytes(StandardCharsets.UTF_16BE);
            out.write(u, 0, u.length);
            out.write(0); out.write(0);
            return this;
        }
        byte[] bytes() { return out.toByteArray(); }
    }
}
