/*
 * Part of the STAND-IN host program (see HostStandIn.java): the host's disk as the drop-off and
 * the media viewer use it. A folder of this machine stands for the PC's drives ("C:\Users\alice"
 * is <root>/C/Users/alice); on it the host does, from the app's packets:
 *  - FileListQuery: list a folder ("##loggedon##" = the authenticated Windows user's profile
 *    folder; an empty folder's list is "Empty"; a folder that does not exist is answered with an
 *    empty listing with no path and no parent, which is how the app's drop-off learns that it
 *    must create it), create a folder,
 *    delete a file, free space of the disk ("free/total" in bytes, from the real disk unless a
 *    test sets other figures);
 *  - FileTransferX from the app: an upload (the drop-off), written under its name into the
 *    folder the packet names, each chunk acknowledged; FileTransferResponse 1 ends it, a negative
 *    status cancels it;
 *  - FileTransferStart: a download of one file to the app (the media viewer's album files), in
 *    FileTransferX chunks and a closing FileTransferResponse 1;
 *  - GenericPacket type 5 (URL info): the "open this on the PC" request; the host records it.
 */
package stubs.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostDropoff {
    static final int CHUNK = 65536;

    private final HostStandIn host;
    private volatile File root;
    private volatile long freeBytes = -1, totalBytes = -1;
    private final List<String> opened = new CopyOnWriteArrayList<>();
    private final Map<String, OutputStream> uploads = new ConcurrentHashMap<>();
    private int nextKey = 1;

    HostDropoff(HostStandIn host) { this.host = host; }

    void register() {
        Packets.defineLayout(Packets.FILE_TRANSFER_X, "FileTransferX", "oooiiix");
        host.handle(Packets.FILE_LIST_QUERY, (client, ch, p) -> fileListQuery(client, ch, p));
        host.handle(Packets.FILE_TRANSFER_X, (client, ch, p) -> upload(ch, p));
        host.handle(Packets.FILE_TRANSFER_RESPONSE, (client, ch, p) -> transferResponse(p));
        host.handle(Packets.FILE_TRANSFER_START, (client, ch, p) -> download(ch, p));
        host.handle(Packets.GENERIC, (client, ch, p) -> generic(p));
    }

    // ----- configuration and what tests can look at ------------------------------------------------

    /** The folder standing for the host's drives (a new temporary folder unless set). */
    public synchronized File root() {
        if (root == null) {
            try {
                root = Files.createTempDirectory("standin-host-disk").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return root;
    }

    public HostDropoff root(File folder) { root = folder; return this; }

    /** Free and total bytes the host reports for its disk (default: the real disk's figures). */
    public HostDropoff freeSpace(long free, long total) { freeBytes = free; totalBytes = total; return this; }

    /** The Windows path of a user's profile folder. */
    public static String profilePath(String login) { return "C:\\Users\\" + login; }

    /** The file that stands for a Windows path such as "C:\Users\alice\a.jpg". */
    public File file(String windowsPath) {
        String p = windowsPath.replace('/', '\\');
        while (p.endsWith("\\") && p.length() > 3) p = p.substring(0, p.length() - 1);
        String[] parts = p.split("\\\\");
        File f = new File(root(), parts[0].replace(":", ""));
        for (int i = 1; i < parts.length; i++)
            if (!parts[i].isEmpty()) f = new File(f, parts[i]);
        return f;
    }

    /** The "open this on the PC" requests, in order (the path or URL the app asked to open). */
    public List<String> opened() { return new ArrayList<>(opened); }

    // ----- file list queries ------------------------------------------------------------------------

    private static Wire.PacketOut flq(HostConnection ch, String path, String list, String parent, String fileName,
            String newName, int error, int action) {
        return ch.packet(Packets.FILE_LIST_QUERY).s(path).s(list).s("").s(parent).s(fileName).s(newName)
                .i(error).i(action).s("").s("").s("");
    }

    private void fileListQuery(HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        String path = p.s(0), name = p.s(4);
        int action = p.i(7);
        switch (action) {
            case 0: list(client, ch, path); break;
            case 1: {
                File f = new File(file(path), name == null ? "" : name);
                boolean ok = name != null && !name.isEmpty() && (f.isDirectory() || f.mkdirs());
                host.event((ok ? "created folder " : "could not create folder ") + path + "\\" + name);
                ch.send(flq(ch, path, "", "", name, "", ok ? 0 : 11, 1));
                break;
            }
            case 3: {
                File f = new File(file(path), name == null ? "" : name);
                boolean ok = name != null && !name.isEmpty() && f.exists() && f.delete();
                host.event((ok ? "deleted " : "could not delete ") + path + "\\" + name);
                ch.send(flq(ch, path, "", "", name, "", ok ? 0 : 13, 3));
                break;
            }
            case 9: {
                File disk = root();
                long free = freeBytes >= 0 ? freeBytes : disk.getUsableSpace();
                long total = totalBytes >= 0 ? totalBytes : disk.getTotalSpace();
                ch.send(flq(ch, path, "", free + "/" + total, "", "", 0, 9));
                break;
            }
            default:
                host.event("file list query action " + action + " not handled");
        }
    }

    private void list(HostStandIn.Client client, HostConnection ch, String path) throws IOException {
        if ("##loggedon##".equals(path)) {
            String login = client != null && client.user != null ? client.user : host.authenticatedUser();
            path = profilePath(login == null ? "Public" : login);
            file(path).mkdirs();
        }
        File dir = file(path);
        if (!dir.isDirectory()) {
            host.event("listing of " + path + ": no such folder");
            ch.send(flq(ch, "", "Empty", "", "", "", 0, 0));
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) children = new File[0];
        Arrays.sort(children, Comparator.comparing(File::getName));
        StringBuilder records = new StringBuilder();
        for (File c : children) {
            if (records.length() > 0) records.append('\n');
            records.append(c.getName()).append('\t').append(c.lastModified()).append('\t')
                    .append(c.isDirectory() ? 0 : c.length()).append('\t')
                    .append(c.isDirectory() ? "folder" : "file").append('\t').append(c.canWrite() ? 1 : 0);
        }
        int cut = path.lastIndexOf('\\');
        String parent = cut > 2 ? path.substring(0, cut) : path.substring(0, Math.min(path.length(), 3));
        host.event("listed " + path + " (" + children.length + " items)");
        ch.send(flq(ch, path, records.length() == 0 ? "Empty" : records.toString(), parent, "", "", 0, 0));
    }

    // ----- transfers --------------------------------------------------------------------------------

    private void upload(HostConnection ch, Wire.Packet p) throws IOException {
        String name = p.s(0), folder = p.s(1), key = p.s(2);
        int pktId = p.i(3), size = p.i(4), compressed = p.i(5);
        byte[] data = (byte[]) p.fields.get(6);
        OutputStream out = uploads.get(key);
        if (out == null) {
            File f = new File(file(folder), name);
            f.getParentFile().mkdirs();
            out = new FileOutputStream(f);
            uploads.put(key, out);
            host.event("upload " + key + " started: " + folder + "\\" + name);
        }
        if (compressed != 0) {
            java.util.zip.Inflater inf = new java.util.zip.Inflater();
            inf.setInput(data);
            byte[] plain = new byte[size];
            try {
                int n = inf.inflate(plain);
                out.write(plain, 0, n);
            } catch (java.util.zip.DataFormatException e) {
                throw new IOException(e);
            }
        } else {
            out.write(data, 0, size);
        }
        ch.send(ch.packet(Packets.FILE_TRANSFER_RESPONSE).s(key).i(pktId).i(0));
    }

    private void transferResponse(Wire.Packet p) throws IOException {
        String key = p.s(0);
        int status = p.i(2);
        if (key == null || (status != 1 && status >= 0)) return; // acknowledgements of a download
        OutputStream out = uploads.remove(key);
        if (out == null) return;
        out.close();
        host.event("upload " + key + (status == 1 ? " complete" : " cancelled (" + status + ")"));
    }

    private void download(HostConnection ch, Wire.Packet p) throws IOException {
        String folder = p.s(0), name = p.s(2);
        String key;
        synchronized (this) {
            key = "HOST_" + nextKey++;
        }
        File f = new File(file(folder), name == null ? "" : name);
        if (!f.isFile()) {
            host.event("download of " + folder + "\\" + name + ": no such file");
            ch.send(ch.packet(Packets.FILE_TRANSFER_RESPONSE).s(key).i(0).i(-1));
            return;
        }
        host.event("download " + key + ": " + folder + "\\" + name + " (" + f.length() + " bytes)");
        int pktId = 0;
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] buf = new byte[CHUNK];
            int n;
            while ((n = in.readNBytes(buf, 0, CHUNK)) > 0) {
                ch.send(ch.packet(Packets.FILE_TRANSFER_X).s(name).s(folder).s(key).i(pktId++).i(n).i(0)
                        .raw(Arrays.copyOf(buf, n)));
            }
        }
        ch.send(ch.packet(Packets.FILE_TRANSFER_RESPONSE).s(key).i(pktId).i(1));
    }

    // ----- generic packets --------------------------------------------------------------------------

    private void generic(Wire.Packet p) {
        int type = p.i(0);
        byte[] data = (byte[]) p.fields.get(1);
        if (type != 5 || data.length < 12) return;
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int source = b.getInt(), action = b.getInt();
        byte[] url = new byte[Math.max(0, Math.min(b.getInt(), b.remaining()))];
        b.get(url);
        String u = new String(url, StandardCharsets.UTF_8);
        opened.add(u);
        host.event("open on the PC (source " + source + ", action " + action + "): " + u);
    }
}
