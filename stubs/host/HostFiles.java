/*
 * Part of the STAND-IN host program (see HostStandIn.java): the file side of the host, for the
 * app's file manager and its backup alike. One folder of this machine (HostStandIn.disks(folder),
 * command line --disks DIR) stands for the host's disks: each sub-folder named by one letter is a
 * drive ("C" is C:\), and Windows paths are resolved in it component by component, ignoring case
 * as Windows does. It answers what the app's CFileManager sends on the data channel:
 *  - FileListQuery 131127: 0 listing ("##loggedon##" = C:\Users\<login>, created on first use;
 *    "nullParent" = the drive list; an empty folder is listed as "Empty"), 1 new folder (with any
 *    missing folders above it: the drop-off creates only the last of its path), 2 rename,
 *    3 delete of a file or an empty folder (the app deletes a folder's children first), 7 rename
 *    and touch ("newName:millis"), 9 free space ("free/total" bytes, of the file system or of a
 *    configured capacity, HostStandIn.diskCapacity);
 *  - FileTransferStart 131131: the file goes out in FileTransferX chunks, at most WINDOW of them
 *    unacknowledged (a slow link pauses before each one after the first, HostStandIn.chunkPause),
 *    then FileTransferResponse status 1; the app's -4 stops it;
 *  - FileTransferX 131133 from the app: the first chunk of a key creates the file, each chunk is
 *    written and acknowledged (status 0); the app's status 1 closes it, and so does a negative
 *    one (the app then deletes the partial file with action 3);
 *  - GenericPacket type 7: the MD5 of a host file, with the request's id;
 *  - GenericPacket type 5 (URL info): "open this on the PC" (the drop-off asks for its folder);
 *    the host records the path or URL (HostStandIn.opened()).
 * Errors are the codes the app maps: a missing drive 1, a folder without the owner's read bit 7
 * ("access denied", POSIX bits, so it holds for root too), a path that is a file 8, a missing
 * folder 15 (to a backup session, guest type 0x3000000, a missing folder is an empty listing with
 * empty path and parent: that is how BackupOperation finds the folders it must create); failed
 * new folder / rename / delete / rename and touch 11 / 12 / 13 / 17; transfer statuses -2
 * (access) and -5 (not present). A drive given with mapDrive(letter, user, password) is a network
 * drive: until a listing brings its credentials it answers 151 (none given), 153 (bad user name),
 * 154 (wrong user) or 152 (wrong password); once mapped it stays mapped for that client.
 */
package stubs.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class HostFiles {
    static final String LOGGED_ON = "##loggedon##", DRIVE_LIST = "nullParent", DRIVE_LIST_PARENT = "nomorenullParent";
    static final int CHUNK = 65536, WINDOW = 4, GENERIC_HASH = 7, GENERIC_URL = 5;
    static final String EMPTY = "Empty";

    /** A network drive and the credentials that map it. */
    static final class MapDrive {
        final String user, password;
        MapDrive(String user, String password) { this.user = user; this.password = password; }
    }

    private final HostStandIn host;
    private final Map<String, Download> downloads = new ConcurrentHashMap<>();
    private final Map<String, FileOutputStream> uploads = new ConcurrentHashMap<>();
    private final Set<String> mapped = ConcurrentHashMap.newKeySet();
    private int nextKey;

    private HostFiles(HostStandIn host) { this.host = host; }

    static void register(HostStandIn host) {
        HostFiles files = new HostFiles(host);
        // FileTransferX: name, path, key, pktId, size, compressSize, then the data (see Wire 'x').
        Packets.defineLayout(Packets.FILE_TRANSFER_X, "FileTransferX", "oooiiix");
        host.handle(Packets.FILE_LIST_QUERY, files::query);
        host.handle(Packets.FILE_TRANSFER_START, files::download);
        host.handle(Packets.FILE_TRANSFER_X, files::uploadChunk);
        host.handle(Packets.FILE_TRANSFER_RESPONSE, files::transferResponse);
        host.handleGeneric(GENERIC_HASH, files::hash);
        host.handleGeneric(GENERIC_URL, files::open);
    }

    // ----- paths ---------------------------------------------------------------------------------

    /** A Windows path resolved in the disks folder; error is the listing error when it fails. */
    private static final class Resolved {
        File file;
        String path;
        char drive;
        int error;
    }

    private Resolved resolve(String windowsPath) {
        Resolved r = new Resolved();
        String p = windowsPath == null ? "" : windowsPath.replace('/', '\\').trim();
        File root = host.disks;
        if (root == null || p.length() < 2 || p.charAt(1) != ':' || !Character.isLetter(p.charAt(0))) {
            r.error = 8;
            return r;
        }
        r.drive = Character.toUpperCase(p.charAt(0));
        File f = child(root, String.valueOf(r.drive));
        if (f == null || !f.isDirectory()) {
            r.error = 1;
            return r;
        }
        StringBuilder path = new StringBuilder().append(r.drive).append(":\\");
        for (String part : p.substring(2).split("\\\\")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                r.error = 8;
                return r;
            }
            File c = child(f, part);
            f = c != null ? c : new File(f, part);
            if (path.charAt(path.length() - 1) != '\\') path.append('\\');
            path.append(f.getName());
        }
        r.file = f;
        r.path = path.toString();
        return r;
    }

    /** The entry of folder with this name, matched exactly or else ignoring case; null if none. */
    private static File child(File folder, String name) {
        File exact = new File(folder, name);
        if (exact.exists()) return exact;
        String[] names = folder.list();
        if (names != null)
            for (String n : names) if (n.equalsIgnoreCase(name)) return new File(folder, n);
        return null;
    }

    private static String parentOf(String path) {
        int cut = path.lastIndexOf('\\');
        if (path.length() <= 3) return DRIVE_LIST;
        return cut <= 2 ? path.substring(0, 3) : path.substring(0, cut);
    }

    private static boolean permits(File f, PosixFilePermission bit) {
        try {
            return Files.getPosixFilePermissions(f.toPath()).contains(bit);
        } catch (UnsupportedOperationException | IOException e) {
            return bit == PosixFilePermission.OWNER_READ ? f.canRead() : f.canWrite();
        }
    }

    private static boolean readable(File f) { return permits(f, PosixFilePermission.OWNER_READ); }
    private static boolean writable(File f) { return permits(f, PosixFilePermission.OWNER_WRITE); }

    private static String clientKey(HostStandIn.Client client, HostConnection ch, String key) {
        return (client != null ? "c" + client.id : "ch" + System.identityHashCode(ch)) + ":" + key;
    }

    // ----- FileListQuery -------------------------------------------------------------------------

    private void query(HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        String path = p.s(0), name = p.s(4), newName = p.s(5);
        int action = p.i(7);
        switch (action) {
            case 0: listing(client, ch, path, p.s(8), p.s(9)); break;
            case 1: reply(ch, action, path, "", "", name, newName, newFolder(path, name)); break;
            case 2: reply(ch, action, path, "", "", name, newName, rename(path, name, newName, -1) ? 0 : 12); break;
            case 3: reply(ch, action, path, "", "", name, newName, delete(path, name)); break;
            case 7: {
                boolean ok = newName != null && newName.matches(".+:\\d+") && rename(path, name,
                        newName.substring(0, newName.lastIndexOf(':')), Long.parseLong(newName.substring(newName.lastIndexOf(':') + 1)));
                reply(ch, action, path, "", "", name, newName, ok ? 0 : 17);
                break;
            }
            case 9: {
                Resolved r = resolve(path);
                long capacity = host.diskCapacity;
                String space = r.file == null || !r.file.exists() ? "0" : capacity > 0
                        ? Math.max(0, capacity - used(child(host.disks, String.valueOf(r.drive)))) + "/" + capacity
                        : r.file.getUsableSpace() + "/" + r.file.getTotalSpace();
                reply(ch, action, path, "", space, name, newName, 0);
                break;
            }
            default: host.event("file query action " + action + " not handled"); break;
        }
    }

    private void reply(HostConnection ch, int action, String path, String list, String parent, String name,
            String newName, int error) throws IOException {
        ch.send(ch.packet(Packets.FILE_LIST_QUERY).s(path).s(list).s("").s(parent).s(name == null ? "" : name)
                .s(newName == null ? "" : newName).i(error).i(action).s("").s("").s(""));
    }

    private void listing(HostStandIn.Client client, HostConnection ch, String requested, String mapUser, String mapPassword) throws IOException {
        if (requested == null || requested.isEmpty() || requested.equals(DRIVE_LIST)) {
            StringBuilder list = new StringBuilder();
            File[] drives = host.disks == null ? null : host.disks.listFiles();
            if (drives != null)
                for (File d : drives) {
                    if (!d.isDirectory() || d.getName().length() != 1 || !Character.isLetter(d.getName().charAt(0))) continue;
                    String letter = d.getName().toUpperCase();
                    String type = host.mapDrives.containsKey(letter) ? "networkDrive" : "hardDrive";
                    list.append(letter).append(":\\\t").append(d.lastModified()).append('\t').append(d.getTotalSpace())
                            .append('\t').append(type).append('\n');
                }
            ch.send(ch.packet(Packets.FILE_LIST_QUERY).s(null).s(list.toString()).s("").s(DRIVE_LIST_PARENT).s("").s("")
                    .i(0).i(0).s("").s("").s(""));
            host.event("listed the drives");
            return;
        }
        String windowsPath = requested;
        if (requested.equals(LOGGED_ON)) {
            String login = client != null && client.user != null ? client.user : host.authenticatedUser();
            windowsPath = "C:\\Users\\" + login;
            Resolved profile = resolve(windowsPath);
            if (profile.error == 1 && host.disks != null) new File(host.disks, "C/Users/" + login).mkdirs();
            else if (profile.file != null && !profile.file.exists()) profile.file.mkdirs();
        }
        Resolved r = resolve(windowsPath);
        int error = r.error;
        if (error == 0) {
            MapDrive drive = host.mapDrives.get(String.valueOf(r.drive));
            String mapKey = clientKey(client, ch, String.valueOf(r.drive));
            if (drive != null && !mapped.contains(mapKey)) {
                error = mapError(drive, mapUser, mapPassword);
                if (error == 0) mapped.add(mapKey);
            }
        }
        if (error == 0) {
            if (!r.file.exists()) error = 15;
            else if (!r.file.isDirectory()) error = 8;
            else if (!readable(r.file)) error = 7;
        }
        if (error == 15 && client != null && (client.guestType & 0x7000000) == 0x3000000) {
            reply(ch, 0, "", EMPTY, "", "", "", 0);
            host.event("listing of missing folder '" + requested + "' (backup)");
            return;
        }
        if (error != 0) {
            reply(ch, 0, requested, "", "", "", "", error);
            host.event("listing of '" + requested + "' refused with error " + error);
            return;
        }
        StringBuilder list = new StringBuilder();
        File[] entries = r.file.listFiles();
        if (entries != null)
            for (File e : entries) {
                list.append(e.getName()).append('\t').append(e.lastModified()).append('\t')
                        .append(e.isDirectory() ? 0 : e.length()).append('\t').append(e.isDirectory() ? "folder" : "file")
                        .append('\t').append(writable(e) ? 1 : 0).append('\n');
            }
        reply(ch, 0, r.path, list.length() == 0 ? EMPTY : list.toString(), parentOf(r.path), "", "", 0);
        host.event("listed '" + r.path + "'");
    }

    private static int mapError(MapDrive drive, String user, String password) {
        if (user == null || user.isEmpty()) return 151;
        if (user.matches(".*[\"/\\[\\]:|<>+=;,?*].*")) return 153;
        if (!user.equalsIgnoreCase(drive.user)) return 154;
        return drive.password.equals(password == null ? "" : password) ? 0 : 152;
    }

    private int newFolder(String parent, String name) {
        Resolved r = resolve(parent);
        if (r.file == null || name == null || name.isEmpty() || r.file.exists() && (!r.file.isDirectory() || !writable(r.file))) return 11;
        File f = new File(r.file, name);
        boolean ok = child(r.file, name) == null && f.mkdirs();
        host.event((ok ? "created folder '" : "could not create folder '") + r.path + "\\" + name + "'");
        return ok ? 0 : 11;
    }

    /** Renames name to newName in parent; with millis >= 0 the renamed file's time is set too. */
    private boolean rename(String parent, String name, String newName, long millis) {
        Resolved r = resolve(parent);
        if (r.file == null || name == null || newName == null || newName.isEmpty() || !writable(r.file)) return false;
        File from = child(r.file, name);
        File to = new File(r.file, newName);
        boolean sameName = from != null && from.getName().equalsIgnoreCase(newName);
        boolean ok = from != null && (sameName || child(r.file, newName) == null) && from.renameTo(to)
                && (millis < 0 || to.setLastModified(millis));
        host.event((ok ? "renamed '" : "could not rename '") + r.path + "\\" + name + "' to '" + newName + "'");
        return ok;
    }

    private int delete(String parent, String name) {
        Resolved r = resolve(parent);
        File f = r.file == null || name == null ? null : child(r.file, name);
        boolean ok = f != null && writable(r.file) && f.delete();
        host.event((ok ? "deleted '" : "could not delete '") + r.path + "\\" + name + "'");
        return ok ? 0 : 13;
    }

    // ----- download (host file to the app) -------------------------------------------------------

    /** One file going out: chunks are sent while fewer than WINDOW wait for their ack. */
    private final class Download implements Runnable {
        final HostConnection ch;
        final String key, folder, name;
        final File file;
        int unacked;
        boolean cancelled;

        Download(HostConnection ch, String key, String folder, String name, File file) {
            this.ch = ch; this.key = key; this.folder = folder; this.name = name; this.file = file;
        }

        @Override public void run() {
            int pktId = 0;
            long sent = 0;
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[CHUNK];
                int n;
                while ((n = in.read(buf)) > 0) {
                    synchronized (this) {
                        while (unacked >= WINDOW && !cancelled && !ch.closed) wait(1000);
                        if (cancelled || ch.closed) break;
                        unacked++;
                    }
                    if (pktId > 0 && host.chunkPauseMillis > 0) Thread.sleep(host.chunkPauseMillis);
                    byte[] data = n == CHUNK ? buf.clone() : java.util.Arrays.copyOf(buf, n);
                    ch.send(ch.packet(Packets.FILE_TRANSFER_X).s(name).s(folder).s(key).i(pktId++).i(n).i(0).raw(data));
                    sent += n;
                }
                synchronized (this) {
                    if (cancelled) {
                        host.event("download of '" + name + "' cancelled by the app after " + sent + " bytes");
                        return;
                    }
                }
                ch.send(ch.packet(Packets.FILE_TRANSFER_RESPONSE).s(key).i(pktId).i(1));
                host.event("sent '" + folder + "\\" + name + "' (" + sent + " bytes)");
            } catch (IOException | InterruptedException e) {
                host.event("download of '" + name + "' ended: " + e);
            } finally {
                downloads.remove(key);
            }
        }

        synchronized void answered(int status) {
            if (status == 0) unacked--;
            else cancelled = true;
            notifyAll();
        }
    }

    private void download(HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        String folder = p.s(0), name = p.s(2);
        String key;
        synchronized (this) {
            key = "HOST_" + ++nextKey;
        }
        Resolved r = resolve(folder);
        File f = r.file == null || name == null ? null : child(r.file, name);
        int status = f == null || !f.isFile() ? -5 : !readable(f) ? -2 : 0;
        if (status != 0) {
            ch.send(ch.packet(Packets.FILE_TRANSFER_RESPONSE).s(key).i(0).i(status));
            host.event("download of '" + folder + "\\" + name + "' refused with status " + status);
            return;
        }
        Download d = new Download(ch, key, r.path, f.getName(), f);
        downloads.put(key, d);
        Thread t = new Thread(d, "stand-in host download " + key);
        t.setDaemon(true);
        t.start();
    }

    // ----- upload (app file to the host) and the app's transfer responses ------------------------

    private void uploadChunk(HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        String name = p.s(0), folder = p.s(1), key = p.s(2);
        int pktId = p.i(3);
        byte[] data = (byte[]) p.fields.get(6);
        String k = clientKey(client, ch, key);
        FileOutputStream out = uploads.get(k);
        if (out == null) {
            Resolved r = resolve(folder);
            if (r.file == null || !r.file.isDirectory() || !writable(r.file) || name == null) {
                ch.send(ch.packet(Packets.FILE_TRANSFER_RESPONSE).s(key).i(pktId).i(-2));
                host.event("upload of '" + folder + "\\" + name + "' refused");
                return;
            }
            File existing = child(r.file, name);
            out = new FileOutputStream(existing != null ? existing : new File(r.file, name));
            uploads.put(k, out);
            host.event("upload " + key + " of '" + r.path + "\\" + name + "' started");
        }
        int compressed = p.i(5);
        if (compressed > 0) {
            java.util.zip.Inflater inflater = new java.util.zip.Inflater();
            inflater.setInput(data);
            byte[] plain = new byte[p.i(4)];
            try {
                int got = 0;
                while (got < plain.length && !inflater.finished()) got += inflater.inflate(plain, got, plain.length - got);
                out.write(plain, 0, got);
            } catch (java.util.zip.DataFormatException e) {
                throw new IOException(e);
            } finally {
                inflater.end();
            }
        } else {
            out.write(data);
        }
        ch.send(ch.packet(Packets.FILE_TRANSFER_RESPONSE).s(key).i(pktId).i(0));
    }

    private void transferResponse(HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        String key = p.s(0);
        int status = p.i(2);
        Download d = key == null ? null : downloads.get(key);
        if (d != null) {
            d.answered(status);
            return;
        }
        FileOutputStream out = key == null ? null : uploads.remove(clientKey(client, ch, key));
        if (out != null) {
            out.close();
            host.event(status == 1 ? "upload " + key + " complete" : "upload " + key + " ended with status " + status);
        }
    }

    private static long used(File f) {
        if (f.isFile()) return f.length();
        long n = 0;
        File[] files = f.listFiles();
        if (files != null) for (File c : files) n += used(c);
        return n;
    }

    // ----- GenericPacket type 7: the MD5 of a host file ------------------------------------------

    /** Payload: int id, int length, the path (ints little-endian); the answer: id, length, hex MD5. */
    private void hash(HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        byte[] payload = (byte[]) p.fields.get(1);
        if (payload.length < 8) return;
        int id = le(payload, 0), len = le(payload, 4);
        String path = new String(payload, 8, Math.max(0, Math.min(len, payload.length - 8)), StandardCharsets.UTF_8);
        File f = resolve(path).file;
        String hash = f != null && f.isFile() && readable(f) ? md5(f) : "";
        host.event("hash of " + path + " (" + id + "): " + (hash.isEmpty() ? "no such file" : hash));
        byte[] h = hash.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[8 + h.length];
        putLe(out, 0, id);
        putLe(out, 4, h.length);
        System.arraycopy(h, 0, out, 8, h.length);
        ch.send(ch.packet(Packets.GENERIC).i(GENERIC_HASH).i(out.length).raw(out));
    }

    // ----- GenericPacket type 5: "open this on the PC" ------------------------------------------

    /** Payload: int source, int action, int length, the path or URL, then the title (ints little-endian). */
    private void open(HostStandIn.Client client, HostConnection ch, Wire.Packet p) {
        byte[] payload = (byte[]) p.fields.get(1);
        if (payload.length < 12) return;
        int len = Math.max(0, Math.min(le(payload, 8), payload.length - 12));
        String url = new String(payload, 12, len, StandardCharsets.UTF_8);
        host.opened.add(url);
        host.event("open on the PC (source " + le(payload, 0) + ", action " + le(payload, 4) + "): " + url);
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8) | ((b[o + 2] & 0xFF) << 16) | ((b[o + 3] & 0xFF) << 24);
    }

    private static void putLe(byte[] b, int o, int v) {
        b[o] = (byte) v; b[o + 1] = (byte) (v >>> 8); b[o + 2] = (byte) (v >>> 16); b[o + 3] = (byte) (v >>> 24);
    }

    static String md5(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[CHUNK];
            for (int n; (n = in.read(buf)) > 0;) d.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : d.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
