/*
 * Part of the STAND-IN host program (see HostStandIn.java): one TCP connection from the app.
 * First the host side of the applet handshake (phase 1), then the session: the 5-byte preamble
 * and the packet stream, every packet handed to the host's dispatcher.
 *
 * Phase 1, one message at a time, each answer awaited (the app's parser wants one whole message
 * per read):
 *   app 93 (connect: connection id, channel type, mode)
 *   host 97 (ECDH P-256 public key, raw X||Y, size 64)      app 98 (its key) -> both derive Kx
 *   host 73 (version info + host status, AES with Kx)       app 99 (version ack)
 *        status other than 0 (ready): the host stops here and closes
 *   host 74 (share-code request) when the app asked in share-code mode   app 75 -> 76 when wrong
 *   host 69 (host password request) when a host password is set          app 70 -> 71 when wrong
 *   host 72 (16-byte session key, AES with Kx)              app 64 (ack)
 */
package stubs.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

final class HostConnection implements Runnable {
    private final HostStandIn host;
    private final Socket socket;
    private final SecureRandom random = new SecureRandom();

    /** 1 data channel, 0 command channel (from the app's message 93). */
    int channelType = -1;
    String connectionId = "";
    int mode;
    private Wire.RecordOut out;
    private boolean littleEndian;
    private int hostCmdNo = 1_000_000;
    HostStandIn.Client client;
    volatile boolean closed;

    /** The app's bytes from its message 93 on, when the cloud relay (HostRelay) read that message first. */
    private InputStream relayed;

    HostConnection(HostStandIn host, Socket socket) {
        this.host = host;
        this.socket = socket;
    }

    HostConnection(HostStandIn host, Socket socket, InputStream relayed) {
        this(host, socket);
        this.relayed = relayed;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("stand-in host connection " + socket.getRemoteSocketAddress());
        try {
            socket.setTcpNoDelay(true);
            InputStream in = relayed != null ? relayed : socket.getInputStream();
            OutputStream rawOut = socket.getOutputStream();
            byte[] sessionKey = handshake(in, rawOut);
            if (sessionKey == null) return;
            session(in, rawOut, sessionKey);
        } catch (IOException | GeneralSecurityException e) {
            if (!closed) host.event("connection ended: " + e.getMessage());
        } finally {
            close();
            if (client != null) client.channelClosed(this);
        }
    }

    // ----- phase 1 -------------------------------------------------------------------------------

    private byte[] handshake(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        Wire.Applet hello = Wire.readApplet(in, null);
        if (hello.type != 93 || hello.body.length < 280) throw new IOException("expected message 93, got " + hello.type);
        connectionId = hello.cstr(0, 256);
        channelType = hello.u16(266);
        mode = hello.u16(278);
        host.event("channel " + channelType + " connect: id '" + connectionId + "', client id " + hello.i32(260) + ", mode " + mode);

        // Key exchange: ECDH P-256, keys as raw X||Y, Kx = first 16 bytes of SHA-256(secret X).
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = gen.generateKeyPair();
        ECPoint w = ((ECPublicKey) pair.getPublic()).getW();
        byte[] msg97 = new byte[4 + 64];
        msg97[1] = 1; // key type
        msg97[3] = 64; // key size
        coordinate(w.getAffineX(), msg97, 4);
        coordinate(w.getAffineY(), msg97, 36);
        Wire.writeApplet(out, 97, msg97, null);
        Wire.Applet reply98 = Wire.readApplet(in, null);
        if (reply98.type != 98) throw new IOException("expected message 98, got " + reply98.type);
        int size = reply98.u16(2);
        if (size != 64 || reply98.body.length < 68) throw new IOException("app public key of " + size + " bytes");
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(reply98.body, 4, 36));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(reply98.body, 36, 68));
        PublicKey appKey = KeyFactory.getInstance("EC").generatePublic(
                new ECPublicKeySpec(new ECPoint(x, y), ((ECPublicKey) pair.getPublic()).getParams()));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(pair.getPrivate());
        agreement.doPhase(appKey, true);
        byte[] secret = new byte[32];
        coordinate(new BigInteger(1, agreement.generateSecret()), secret, 0);
        byte[] kx = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret), 16);

        // Version info with the host's status.
        int status = host.hostStatus;
        byte[] msg73 = new byte[20];
        msg73[1] = 1; // protocol major
        msg73[15] = 3; // version 4 minor
        putInt(msg73, 16, status);
        Wire.writeApplet(out, 73, msg73, kx);
        if (status != HostStandIn.STATUS_READY) {
            host.event("status " + status + " sent, closing");
            return null;
        }
        Wire.Applet ack99 = Wire.readApplet(in, kx);
        if (ack99.type != 99) throw new IOException("expected message 99, got " + ack99.type);

        if (mode == 1) {
            // Share-code connection: the app sends the code and its password.
            Wire.writeApplet(out, 74, new byte[0], null);
            Wire.Applet m75 = Wire.readApplet(in, kx);
            if (m75.type != 75) throw new IOException("expected message 75, got " + m75.type);
            String code = m75.cstr(0, 100), password = blankToEmpty(m75.cstr(100, 100));
            boolean ok = host.shareCode != null && host.shareCode.equalsIgnoreCase(code)
                    && (host.sharePassword == null || host.sharePassword.equals(password));
            host.event("share code '" + code + "' " + (ok ? "accepted" : "refused"));
            if (!ok) {
                Wire.writeApplet(out, 76, new byte[0], null);
                return null;
            }
        } else if (host.hostPassword != null && !host.hostPassword.isEmpty()) {
            Wire.writeApplet(out, 69, new byte[0], null);
            Wire.Applet m70 = Wire.readApplet(in, kx);
            if (m70.type != 70) throw new IOException("expected message 70, got " + m70.type);
            String given = blankToEmpty(m70.cstr(0, m70.body.length));
            boolean ok = host.hostPassword.equals(given);
            host.event("host password " + (ok ? "accepted" : "refused"));
            if (!ok) {
                Wire.writeApplet(out, 71, new byte[0], null);
                return null;
            }
        }

        byte[] sessionKey = new byte[16];
        random.nextBytes(sessionKey);
        byte[] msg72 = new byte[20];
        System.arraycopy(sessionKey, 0, msg72, 0, 16);
        putInt(msg72, 16, 1); // the key travels encrypted, so the app acknowledges encrypted
        Wire.writeApplet(out, 72, msg72, kx);
        Wire.Applet ack64 = Wire.readApplet(in, kx);
        if (ack64.type != 64) throw new IOException("expected message 64, got " + ack64.type);
        return sessionKey;
    }

    private static String blankToEmpty(String s) { return s.trim().isEmpty() ? "" : s; }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24); b[off + 1] = (byte) (v >>> 16); b[off + 2] = (byte) (v >>> 8); b[off + 3] = (byte) v;
    }

    private static void coordinate(BigInteger v, byte[] dest, int off) {
        byte[] b = v.toByteArray();
        int start = Math.max(0, b.length - 32), len = b.length - start;
        Arrays.fill(dest, off, off + 32 - len, (byte) 0);
        System.arraycopy(b, start, dest, off + 32 - len, len);
    }

    // ----- phase 2 -------------------------------------------------------------------------------

    private void session(InputStream rawIn, OutputStream rawOut, byte[] key) throws IOException {
        socket.setSoTimeout(0);
        out = new Wire.RecordOut(rawOut, key);
        Wire.RecordIn in = new Wire.RecordIn(rawIn, key);
        littleEndian = host.littleEndian;
        // Preamble: byte order, then compression (always off: with it on, the app's stream cannot be parsed).
        byte[] five = new byte[5];
        five[0] = (byte) (littleEndian ? 0 : 1);
        out.write(five);
        byte[] echo = Wire.readFully(in, 5);
        boolean appLittle = echo[0] == 0;
        if (appLittle != littleEndian) throw new IOException("app answered byte order " + echo[0]);
        Wire.PacketIn packets = new Wire.PacketIn(in, littleEndian);
        while (!closed) {
            Wire.Packet p = packets.readPacket();
            host.dispatch(this, p);
        }
    }

    boolean littleEndian() { return littleEndian; }

    /** A new packet of the host, numbered from the host's own counter. */
    synchronized Wire.PacketOut packet(int type) {
        return new Wire.PacketOut(type, ++hostCmdNo, littleEndian);
    }

    void send(Wire.PacketOut p) throws IOException {
        if (closed || out == null) throw new IOException("channel closed");
        out.write(p.toBytes());
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
