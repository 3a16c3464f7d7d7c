/*
 * Part of the STAND-IN host program (see HostStandIn.java): what backup and free-up space ask of
 * the host (../shared/PROTOCOL.md 3.1, 3.3, 3.11), on real files. The host's disks are folders of
 * this machine: "C:\Users\alice\Pictures" is <disk>/C/Users/alice/Pictures, names matched without
 * regard to case as Windows does. The disk folder and, optionally, the size of the disk come from
 * the host's settings (HostStandIn.disk, --disk; diskCapacity, --disk-capacity).
 *  - FileListQuery 0 listing ("##loggedon##" = the profile folder C:\Users\<user> of the session's
 *    Windows user), 1 create folder, 3 delete, 7 rename and touch, 9 free space;
 *  - FileTransferX chunks of an upload: the first chunk of a key creates the file, every chunk is
 *    acknowledged, FileTransferResponse 1 closes it, a negative one drops it;
 *  - GenericPacket type 7: the MD5 of a host file, with the request's id.
 */
package stubs.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;

final class HostBackup {
    /** FileListQuery actions and error types (PROTOCOL.md 3.1). */
    static final int LIST = 0, CREATE = 1, DELETE = 3, RENAME_TOUCH = 7, FREE_SPACE = 9;
    static final int ERR_CREATE = 11, ERR_DELETE = 13, ERR_RENAME_TOUCH = 17;
    static final int GENERIC_HASH = 7;

    private final HostStandIn host;
    /** Uploads in progress by the app's cmdKey. */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    private static final class Upload {
        final File file;
        final OutputStream out;
        Upload(File file) throws IOException { this.file = file; this.out = new FileOutputStream(file); }
    }

    private HostBackup(HostStandIn host) { this.host = host; }

    static void register(HostStandIn host) {
        HostBackup b = new HostBackup(host);
        host.handle(Packets.FILE_LIST_QUERY, (client, ch, p) -> b.fileListQuery(client, ch, p));
        host.handle(Packets.FILE_TRANSFER_X, (client, ch, p) -> b.chunk(ch, p));
        host.handle(Packets.FILE_TRANSFER_RESPONSE, (client, ch, p) -> b.transferEnd(p));
        host.handle(Packets.GENERIC, (client, ch, p) -> b.generic(ch, p));
    }

    // ----- paths -----------------------------------------------------------------------------------

    /** The file of this machine that stands for a Windows path, or null when it is no such path. */
    File resolve(String windowsPath) {
        if (windowsPath == null) return null;
        String[] parts = windowsPath.split("\\\\");
        if (parts.length == 0 || !parts[0].matches("[A-Za-z]:")) return null;
        File f = new File(host.disk, parts[0].substring(0, 1).toUpperCase());
        for (int i = 1; i < parts.length; i++) {
            String name = parts[i];
            if (name.isEmpty()) continue;
            if (name.equals(".") || name.equals("..") || name.contains("/")) return null;
            f = child(f, name);
        }
        return f;
    }

    private static File child(File dir, String name) {
        String[] names = dir.list();
        if (names != null)
            for (String n : names) if (n.equalsIgnoreCase(name)) return new File(dir, n);
        return new File(dir, name);
    }

    private static String parentOf(String windowsPath) {
        int k = windowsPath.lastIndexOf('\\');
        if (k <= 2) return windowsPath.substring(0, Math.min(windowsPath.length(), 3));
        return windowsPath.substring(0, k);
    }

    private String profilePath(HostStandIn.Client client) {
        String user = client != null && client.user != null ? client.user : null;
        if (user == null)
            for (HostStandIn.WindowsUser u : host.users) if (u.loggedOn) user = u.login;
        return "C:\\Users\\" + (user == null ? "Public" : user);
    }

    // ----- FileListQuery -------------------------------------------------------------------------------

    private void fileListQuery(HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        String path = p.s(0), name = p.s(4), newName = p.s(5);
        int action = p.i(7);
        switch (action) {
            case LIST: list(client, ch, path); break;
            case CREATE: {
                File dir = resolve(path), made = dir == null || name == null ? null : child(dir, name);
                boolean ok = made != null && dir.isDirectory() && (made.isDirectory() || made.mkdir());
                host.event((ok ? "created folder " : "could not create folder ") + path + "\\" + name);
                reply(ch, action, path, "", "", name, ok ? 0 : ERR_CREATE);
                break;
            }
            case DELETE: {
                File dir = resolve(path), gone = dir == null || name == null ? null : child(dir, name);
                boolean ok = gone != null && gone.exists() && gone.delete();
                host.event((ok ? "deleted " : "could not delete ") + path + "\\" + name);
                reply(ch, action, path, "", "", name, ok ? 0 : ERR_DELETE);
                break;
            }
            case RENAME_TOUCH: {
                int colon = newName == null ? -1 : newName.lastIndexOf(':');
                File dir = resolve(path), from = dir == null || name == null ? null : child(dir, name);
                boolean ok = false;
                if (from != null && from.isFile() && colon > 0) {
                    File to = child(dir, newName.substring(0, colon));
                    long millis = Long.parseLong(newName.substring(colon + 1));
                    ok = !to.exists() && from.renameTo(to) && to.setLastModified(millis);
                }
                host.event((ok ? "renamed " : "could not rename ") + path + "\\" + name + " to " + newName);
                reply(ch, action, path, "", "", name, ok ? 0 : ERR_RENAME_TOUCH);
                break;
            }
            case FREE_SPACE: {
                File dir = resolve(path);
                File disk = host.disk;
                disk.mkdirs();
                long total, free;
                if (host.diskCapacity > 0) {
                    total = host.diskCapacity;
                    free = Math.max(0, total - used(disk));
                } else {
                    total = disk.getTotalSpace();
                    free = disk.getUsableSpace();
                }
                host.event("free space of " + path + (dir != null && dir.exists() ? "" : " (missing)") + ": " + free + "/" + total);
                reply(ch, action, path, "", free + "/" + total, "", 0);
                break;
            }
            default:
                host.event("file list query action " + action + " not handled");
        }
    }

    private void reply(HostConnection ch, int action, String path, String list, String parent, String name, int error) throws IOException {
        ch.send(ch.packet(Packets.FILE_LIST_QUERY).s(path).s(list).s("").s(parent).s(name).s("").i(error).i(action)
                .s("").s("").s(""));
    }

    /**
     * The list of an empty folder. The app's reader has a branch of its own for it; an empty
     * string would also give the app a status message besides the listing (PROTOCOL.md 3.1).
     */
    static final String EMPTY = "Empty";

    /** A folder's listing; a missing folder is an empty listing with empty path and parent. */
    private void list(HostStandIn.Client client, HostConnection ch, String path) throws IOException {
        if ("##loggedon##".equals(path)) {
            path = profilePath(client);
            File profile = resolve(path);
            if (profile != null) profile.mkdirs(); // the user's profile folder exists on a PC
        }
        File dir = resolve(path);
        if (dir == null || !dir.isDirectory()) {
            host.event("listing of missing folder " + path);
            reply(ch, LIST, "", EMPTY, "", "", 0);
            return;
        }
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files)
                sb.append(f.getName()).append('\t').append(f.lastModified()).append('\t').append(f.isFile() ? f.length() : 0)
                        .append('\t').append(f.isDirectory() ? "folder" : "file").append('\t').append(1).append('\n');
        }
        host.event("listed " + path + " (" + (files == null ? 0 : files.length) + " entries)");
        reply(ch, LIST, path, sb.length() == 0 ? EMPTY : sb.toString(), parentOf(path), "", 0);
    }

    private static long used(File f) {
        if (f.isFile()) return f.length();
        long n = 0;
        File[] files = f.listFiles();
        if (files != null) for (File c : files) n += used(c);
        return n;
    }

    // ----- upload ----------------------------------------------------------------------------------------

    /** FileTransferX: fileName, path, cmdKey (strings), pktId, size, compressSize, then the data. */
    private void chunk(HostConnection ch, Wire.Packet p) throws IOException {
        Wire.PacketIn in = new Wire.PacketIn(new java.io.ByteArrayInputStream((byte[]) p.fields.get(0)), ch.littleEndian());
        String name = (String) in.readObject(), path = (String) in.readObject(), key = (String) in.readObject();
        int pktId = in.readInt(), size = in.readInt(), compressed = in.readInt();
        byte[] data = in.readBytes(compressed > 0 ? compressed : size);
        if (compressed > 0) data = inflate(data, size);
        int status = 0;
        try {
            Upload u = uploads.get(key);
            if (u == null) {
                File dir = resolve(path);
                if (dir == null || !dir.isDirectory() || name == null) throw new IOException("no folder " + path);
                u = new Upload(child(dir, name));
                uploads.put(key, u);
                host.event("upload " + key + " of " + path + "\\" + name + " started");
            }
            u.out.write(data);
        } catch (IOException e) {
            host.event("upload " + key + " failed: " + e.getMessage());
            status = -2;
        }
        ch.send(ch.packet(Packets.FILE_TRANSFER_RESPONSE).s(key).i(pktId).i(status));
    }

    private static byte[] inflate(byte[] data, int size) throws IOException {
        Inflater inf = new Inflater();
        inf.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        byte[] buf = new byte[8192];
        try {
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inf.end();
        }
        return out.toByteArray();
    }

    /** FileTransferResponse from the app: 1 = the file is complete, negative = cancelled. */
    private void transferEnd(Wire.Packet p) throws IOException {
        String key = p.s(0);
        int status = p.i(2);
        Upload u = key == null ? null : uploads.remove(key);
        if (u == null) return;
        u.out.close();
        if (status == 1) {
            host.event("upload " + key + " complete: " + u.file.getName() + " (" + u.file.length() + " bytes)");
        } else {
            Files.deleteIfExists(u.file.toPath());
            host.event("upload " + key + " cancelled (" + status + ")");
        }
    }

    // ----- hash ------------------------------------------------------------------------------------------

    /** GenericPacket: type, then its payload (ints little-endian, strings as length + bytes). */
    private void generic(HostConnection ch, Wire.Packet p) throws IOException {
        int type = p.i(0);
        byte[] payload = (byte[]) p.fields.get(1);
        if (type != GENERIC_HASH || payload.length < 8) return;
        int id = le(payload, 0), len = le(payload, 4);
        String path = new String(payload, 8, Math.max(0, Math.min(len, payload.length - 8)), StandardCharsets.UTF_8);
        File f = resolve(path);
        String hash = f != null && f.isFile() ? md5(f) : "";
        host.event("hash of " + path + " (" + id + "): " + (hash.isEmpty() ? "no such file" : hash));
        byte[] h = hash.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[8 + h.length];
        putLe(out, 0, id);
        putLe(out, 4, h.length);
        System.arraycopy(h, 0, out, 8, h.length);
        ch.send(ch.packet(Packets.GENERIC).i(GENERIC_HASH).i(out.length).raw(out));
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8) | ((b[o + 2] & 0xFF) << 16) | ((b[o + 3] & 0xFF) << 24);
    }

    private static void putLe(byte[] b, int o, int v) {
        b[o] = (byte) v; b[o + 1] = (byte) (v >>> 8); b[o + 2] = (byte) (v >>> 16); b[o + 3] = (byte) (v >>> 24);
    }

    static String md5(File f) throws IOException {
        try (InputStream in = Files.newInputStream(f.toPath())) {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0;) d.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : d.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
