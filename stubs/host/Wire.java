/*
 * Part of the STAND-IN host program (see HostStandIn.java): the byte formats of the wire.
 *  - the phase-1 "applet" messages (12-byte big-endian header, magic 0xBA0B) and their AES
 *    (AES/CBC/NoPadding, key = IV, every message body on its own);
 *  - the session record layer both ways (AES-128/CBC/NoPadding, IV = key; a record of L bytes is
 *    one 16-byte block [L big-endian][first min(L,12) bytes][filler] and, when L > 12, the other
 *    L-12 bytes padded to whole blocks, each part encrypted on its own);
 *  - the CEZ packets inside the session stream: [int type][int size][int cmdNo][body], ints in
 *    the byte order the host chose in the 5-byte preamble, strings as 132088 + length + bytes,
 *    null as -1, nested packets in full.
 * JDK only.
 */
package stubs.host;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    private Wire() {}

    static final short MAGIC = (short) 0xBA0B;
    static final int TYPE_STRING = 132088;
    static final int TYPE_NULL = -1;
    static final int TYPE_NOTHING = -5;

    // ----- AES ----------------------------------------------------------------------------------

    /** AES/CBC/NoPadding with IV = key; every call is a chain of its own. */
    static byte[] aes(int mode, byte[] key, byte[] data, int off, int len) throws IOException {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(key, 0, 16));
            return c.doFinal(data, off, len);
        } catch (GeneralSecurityException e) {
            throw new IOException("AES: " + e, e);
        }
    }

    static int roundUp16(int n) { return (n + 15) / 16 * 16; }

    // ----- phase 1: applet messages ---------------------------------------------------------------

    /** One applet message as it came in (body already decrypted when it was encrypted). */
    static final class Applet {
        final int type, encrypted;
        final byte[] body;
        Applet(int type, int encrypted, byte[] body) { this.type = type; this.encrypted = encrypted; this.body = body; }
        int u16(int off) { return ((body[off] & 0xFF) << 8) | (body[off + 1] & 0xFF); }
        int i32(int off) {
            return ((body[off] & 0xFF) << 24) | ((body[off + 1] & 0xFF) << 16) | ((body[off + 2] & 0xFF) << 8) | (body[off + 3] & 0xFF);
        }
        /** A zero-terminated byte string at off, at most len bytes. */
        String cstr(int off, int len) {
            int end = off;
            while (end < off + len && end < body.length && body[end] != 0) end++;
            return new String(body, off, end - off, StandardCharsets.UTF_8);
        }
    }

    static Applet readApplet(InputStream in, byte[] key) throws IOException {
        byte[] h = readFully(in, 12);
        int magic = (short) (((h[0] & 0xFF) << 8) | (h[1] & 0xFF));
        if (magic != MAGIC) throw new IOException("bad applet magic " + Integer.toHexString(magic & 0xFFFF));
        int type = ((h[2] & 0xFF) << 8) | (h[3] & 0xFF);
        int len = ((h[4] & 0xFF) << 24) | ((h[5] & 0xFF) << 16) | ((h[6] & 0xFF) << 8) | (h[7] & 0xFF);
        int enc = ((h[8] & 0xFF) << 8) | (h[9] & 0xFF);
        if (len < 0 || len > 65536) throw new IOException("bad applet length " + len);
        byte[] body = readFully(in, len);
        if (enc == 1 && len > 0) {
            if (key == null || len % 16 != 0) throw new IOException("encrypted applet message " + type + " of " + len + " bytes");
            body = aes(Cipher.DECRYPT_MODE, key, body, 0, len);
        }
        return new Applet(type, enc, body);
    }

    /**
     * Writes one applet message in a single write (the app's parser expects a whole message per
     * read). With a key the body is padded to whole blocks and encrypted.
     */
    static void writeApplet(OutputStream out, int type, byte[] body, byte[] key) throws IOException {
        byte[] b = body;
        int enc = 0;
        if (key != null) {
            b = Arrays.copyOf(body, roundUp16(Math.max(body.length, 1)));
            b = aes(Cipher.ENCRYPT_MODE, key, b, 0, b.length);
            enc = 1;
        }
        if (b.length > 127) throw new IOException("applet body too long for the app's parser: " + b.length);
        byte[] m = new byte[12 + b.length];
        m[0] = (byte) (MAGIC >> 8); m[1] = (byte) MAGIC;
        m[2] = (byte) (type >> 8); m[3] = (byte) type;
        m[4] = (byte) (b.length >>> 24); m[5] = (byte) (b.length >>> 16); m[6] = (byte) (b.length >>> 8); m[7] = (byte) b.length;
        m[8] = 0; m[9] = (byte) enc;
        System.arraycopy(b, 0, m, 12, b.length);
        out.write(m);
        out.flush();
    }

    static byte[] readFully(InputStream in, int len) throws IOException {
        byte[] b = new byte[len];
        int got = 0;
        while (got < len) {
            int n;
            try {
                n = in.read(b, got, len - got);
            } catch (SocketTimeoutException e) {
                throw e;
            }
            if (n < 0) throw new EOFException("peer closed after " + got + " of " + len + " bytes");
            got += n;
        }
        return b;
    }

    // ----- phase 2: the AES record stream --------------------------------------------------------

    /** Plain bytes out of the app's record stream (the reading side of its CEZAESEncrypt). */
    static final class RecordIn extends InputStream {
        private final InputStream in;
        private final byte[] key;
        private byte[] plain = new byte[0];
        private int pos;

        RecordIn(InputStream in, byte[] key) { this.in = in; this.key = key.clone(); }

        private boolean fill() throws IOException {
            while (pos >= plain.length) {
                byte[] first;
                try {
                    first = readFully(in, 16);
                } catch (EOFException e) {
                    return false;
                }
                byte[] head = aes(Cipher.DECRYPT_MODE, key, first, 0, 16);
                int len = ((head[0] & 0xFF) << 24) | ((head[1] & 0xFF) << 16) | ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                if (len < 0 || len > (1 << 24)) throw new IOException("bad record length " + len);
                int part1 = Math.min(len, 12);
                byte[] p = new byte[len];
                System.arraycopy(head, 4, p, 0, part1);
                if (len > 12) {
                    int clen = roundUp16(len - 12);
                    byte[] rest = aes(Cipher.DECRYPT_MODE, key, readFully(in, clen), 0, clen);
                    System.arraycopy(rest, 0, p, 12, len - 12);
                }
                plain = p;
                pos = 0;
            }
            return true;
        }

        @Override public int read() throws IOException {
            if (!fill()) return -1;
            return plain[pos++] & 0xFF;
        }

        @Override public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            if (!fill()) return -1;
            int n = Math.min(len, plain.length - pos);
            System.arraycopy(plain, pos, b, off, n);
            pos += n;
            return n;
        }
    }

    /** Writes records the way the app's CEZAESDecrypt reads them: one record per call. */
    static final class RecordOut {
        private final OutputStream out;
        private final byte[] key;
        RecordOut(OutputStream out, byte[] key) { this.out = out; this.key = key.clone(); }

        synchronized void write(byte[] data) throws IOException {
            int off = 0;
            do {
                int len = Math.min(data.length - off, 131067);
                byte[] head = new byte[16];
                head[0] = (byte) (len >>> 24); head[1] = (byte) (len >>> 16); head[2] = (byte) (len >>> 8); head[3] = (byte) len;
                int part1 = Math.min(len, 12);
                System.arraycopy(data, off, head, 4, part1);
                ByteArrayOutputStream rec = new ByteArrayOutputStream(16 + roundUp16(Math.max(len - 12, 0)));
                rec.write(aes(Cipher.ENCRYPT_MODE, key, head, 0, 16));
                if (len > 12) {
                    byte[] rest = Arrays.copyOf(Arrays.copyOfRange(data, off + 12, off + len), roundUp16(len - 12));
                    rec.write(aes(Cipher.ENCRYPT_MODE, key, rest, 0, rest.length));
                }
                out.write(rec.toByteArray());
                out.flush();
                off += len;
            } while (off < data.length);
        }
    }

    // ----- CEZ packets ---------------------------------------------------------------------------

    /** Reads ints, strings and objects from the session stream in the negotiated byte order. */
    static final class PacketIn {
        final InputStream in;
        final boolean littleEndian;
        PacketIn(InputStream in, boolean littleEndian) { this.in = in; this.littleEndian = littleEndian; }

        int readInt() throws IOException {
            byte[] b = readFully(in, 4);
            if (littleEndian)
                return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
            return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
        }

        byte[] readBytes(int n) throws IOException {
            if (n < 0 || n > (64 << 20)) throw new IOException("bad byte count " + n);
            return readFully(in, n);
        }

        /** An embedded object: a String, null, or a nested packet parsed by its layout. */
        Object readObject() throws IOException {
            int tag = readInt();
            if (tag == TYPE_NULL || tag == TYPE_NOTHING) return null;
            if (tag == TYPE_STRING) return new String(readBytes(readInt()), StandardCharsets.UTF_8);
            return readPacketBody(tag);
        }

        /** The rest of a packet whose type was just read. */
        Packet readPacketBody(int type) throws IOException {
            int size = readInt();
            int cmdNo = readInt();
            Packet p = new Packet(type, size, cmdNo);
            String layout = Packets.layout(type);
            if (layout == null) {
                // The app's own size fields are not reliable, so an unknown
                // packet is skipped by its size as the best that can be done.
                p.unknown = true;
                if (size >= 4) p.fields.add(readBytes(size - 4));
                return p;
            }
            for (char c : layout.toCharArray()) {
                switch (c) {
                    case 'i': p.fields.add(readInt()); break;
                    case 'o': p.fields.add(readObject()); break;
                    case 'b': p.fields.add(readBytes(readInt())); break;
                    case 'M': { // 16 ints
                        int[] a = new int[16];
                        for (int k = 0; k < 16; k++) a[k] = readInt();
                        p.fields.add(a);
                        break;
                    }
                    case 'x': { // data of the two ints before: compressSize bytes when > 0, else size
                        int n = p.fields.size(), compressed = (Integer) p.fields.get(n - 1);
                        p.fields.add(readBytes(compressed > 0 ? compressed : (Integer) p.fields.get(n - 2)));
                        break;
                    }
                    default: throw new IllegalStateException("layout " + layout);
                }
            }
            return p;
        }

        Packet readPacket() throws IOException {
            return readPacketBody(readInt());
        }
    }

    /** Builds one packet: its size field is counted from the body (cmdNo included). */
    static final class PacketOut {
        private final int type, cmdNo;
        private final boolean littleEndian;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        PacketOut(int type, int cmdNo, boolean littleEndian) { this.type = type; this.cmdNo = cmdNo; this.littleEndian = littleEndian; }

        PacketOut i(int v) {
            byte[] b = littleEndian
                    ? new byte[] { (byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24) }
                    : new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
            body.write(b, 0, 4);
            return this;
        }
        PacketOut s(String v) {
            if (v == null) return i(TYPE_NULL);
            byte[] b = v.getBytes(StandardCharsets.UTF_8);
            i(TYPE_STRING).i(b.length);
            body.write(b, 0, b.length);
            return this;
        }
        PacketOut raw(byte[] b) { body.write(b, 0, b.length); return this; }
        PacketOut nested(PacketOut p) { return raw(p.toBytes()); }

        byte[] toBytes() {
            byte[] b = body.toByteArray();
            PacketOut head = new PacketOut(0, 0, littleEndian);
            head.i(type).i(4 + b.length).i(cmdNo);
            head.raw(b);
            return head.body.toByteArray();
        }
    }

    /** A packet the app sent, with its fields in wire order. */
    static final class Packet {
        final int type, size, cmdNo;
        final List<Object> fields = new ArrayList<>();
        boolean unknown;
        Packet(int type, int size, int cmdNo) { this.type = type; this.size = size; this.cmdNo = cmdNo; }
        int i(int k) { return (Integer) fields.get(k); }
        String s(int k) { Object o = fields.get(k); return o instanceof String ? (String) o : null; }
        Packet p(int k) { Object o = fields.get(k); return o instanceof Packet ? (Packet) o : null; }
    }
}
