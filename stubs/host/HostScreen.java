/*
 * Part of the STAND-IN host program (see HostStandIn.java): the host's desktop for the remote
 * display. The host draws its own picture of each of its monitors (a coloured desktop with the
 * machine and monitor name, a window, a taskbar, and its pointer on top) and sends it to the app
 * as ZLIB-compressed tiles (DrvZLIBCompress 131108, 32 or 16 bits per pixel):
 * the whole screen on Refresh and after SessionResume, the tiles the pointer touched after a
 * mouse event, nothing while the client's session is paused. It reports its monitors
 * (MultiMonInfo 131112) and shows another one when the app selects it, and it sends its pointer
 * (MovePointer 30) with the pointer's image. The pointer itself moves in HostInput.
 */
package stubs.host;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

public final class HostScreen {
    /** Tiles are at most 256×256 pixels: the app inflates into 409 600 bytes (102 400 px at 32 bpp). */
    static final int TILE = 256;
    /** The pointer's picture (an arrow) and its size. */
    static final int POINTER_W = 12, POINTER_H = 19;

    /** One monitor of the host: its number (1, 2, …) and the colour of its desktop. */
    public static final class Monitor {
        public final int number;
        public final Color desktop;
        Monitor(int number, Color desktop) { this.number = number; this.desktop = desktop; }
    }

    private static final Color[] DESKTOPS = { new Color(0x1F, 0x5F, 0x9F), new Color(0x2F, 0x7F, 0x3F),
            new Color(0x7F, 0x3F, 0x6F), new Color(0x8F, 0x6F, 0x1F) };
    static final Color WINDOW = new Color(0xF0, 0xF0, 0xF0), TITLE = new Color(0x30, 0x30, 0x80),
            TASKBAR = new Color(0x20, 0x20, 0x20);

    private final HostStandIn host;
    private final List<Monitor> monitors = new ArrayList<>();
    /** Index of the monitor shown to the app. */
    private volatile int shown;
    volatile int bitsPerPixel = 32;
    /** The pointer, in the shown monitor's pixels. */
    volatile int pointerX, pointerY;
    /** Clients whose session is paused. */
    private final Map<Integer, Boolean> paused = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    HostScreen(HostStandIn host) {
        this.host = host;
        monitors(2);
    }

    /** The host has this many monitors (1…4); the first one is shown. */
    public synchronized HostScreen monitors(int count) {
        monitors.clear();
        for (int i = 0; i < count; i++) monitors.add(new Monitor(i + 1, DESKTOPS[i % DESKTOPS.length]));
        shown = 0;
        pointerX = host.screenWidth / 2;
        pointerY = host.screenHeight / 2;
        return this;
    }

    /** Sends tiles with 16 (RGB565) or 32 (B,G,R,x) bits per pixel. */
    public HostScreen bitsPerPixel(int bpp) { bitsPerPixel = bpp; return this; }

    public List<Monitor> monitorList() { return Collections.unmodifiableList(monitors); }
    public Monitor shownMonitor() { return monitors.get(shown); }
    public int pointerX() { return pointerX; }
    public int pointerY() { return pointerY; }
    /** What the screen side did: "full screen to client N", "paused", "monitor 2 shown", … */
    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }

    static void register(HostStandIn host) {
        HostScreen s = host.screen;
        host.handle(Packets.REFRESH, (client, ch, p) -> s.fullScreen(client, ch, "refresh"));
        host.handle(Packets.SESSION_PAUSE, (client, ch, p) -> {
            if (client != null) s.paused.put(client.id, true);
            s.note("client " + (client == null ? "?" : client.id) + " paused");
        });
        host.handle(Packets.SESSION_RESUME, (client, ch, p) -> {
            if (client != null) s.paused.remove(client.id);
            s.note("client " + (client == null ? "?" : client.id) + " resumed");
            s.fullScreen(client, ch, "resume");
        });
        host.handle(Packets.MULTI_MON_INFO, (client, ch, p) -> s.multiMonitor(client, ch, p));
    }

    void note(String text) {
        log.add(text);
        host.event("screen: " + text);
    }

    /**
     * No picture for this client: its session is paused, or it is a tool that shows no desktop
     * (keyboard/mouse guest type 0x100, file manager and backup 0x200).
     */
    boolean isPaused(HostStandIn.Client client) {
        return client != null && (paused.containsKey(client.id) || (client.guestType & 0x300) != 0);
    }

    // ----- the picture ---------------------------------------------------------------------------

    /** The shown monitor as the host draws it, pointer included. */
    public synchronized BufferedImage picture() {
        int w = host.screenWidth, h = host.screenHeight;
        Monitor m = monitors.get(shown);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(m.desktop);
        g.fillRect(0, 0, w, h);
        // A window with a title bar, and the taskbar.
        g.setColor(WINDOW);
        g.fillRect(w / 8, h / 8, w / 2, h / 2);
        g.setColor(TITLE);
        g.fillRect(w / 8, h / 8, w / 2, 24);
        g.setColor(TASKBAR);
        g.fillRect(0, h - 32, w, 32);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        g.drawString(host.machineName + " - Monitor " + m.number, w / 8 + 8, h / 8 + 18);
        drawPointer(g, pointerX, pointerY);
        g.dispose();
        return img;
    }

    private static Polygon arrow(int x, int y) {
        return new Polygon(new int[] { x, x, x + 4, x + 7, x + 9, x + 6, x + 11 },
                new int[] { y, y + 16, y + 12, y + 18, y + 17, y + 11, y + 11 }, 7);
    }

    private static void drawPointer(Graphics2D g, int x, int y) {
        Polygon a = arrow(x, y);
        g.setColor(Color.BLACK);
        g.fillPolygon(a);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(1));
        g.drawPolygon(a);
    }

    /** The pointer's image as the host sends it with MovePointer (PNG). */
    static byte[] pointerImage() {
        try {
            BufferedImage img = new BufferedImage(POINTER_W, POINTER_H, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            drawPointer(g, 0, 0);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    // ----- sending ---------------------------------------------------------------------------------

    /** The whole shown monitor, tile by tile, then the pointer. Nothing while paused. */
    void fullScreen(HostStandIn.Client client, HostConnection ch, String why) throws IOException {
        if (isPaused(client)) {
            note(why + " ignored: client " + client.id + " shows no desktop now");
            return;
        }
        int n = sendArea(ch, new Rectangle(0, 0, host.screenWidth, host.screenHeight));
        sendPointer(ch, true);
        note("full screen (" + why + ") to client " + (client == null ? "?" : client.id) + ": " + n + " tiles");
    }

    /** The tiles that meet the area, from a fresh picture. Returns how many were sent. */
    int sendArea(HostConnection ch, Rectangle area) throws IOException {
        BufferedImage img = picture();
        int w = img.getWidth(), h = img.getHeight(), n = 0;
        Rectangle r = area.intersection(new Rectangle(0, 0, w, h));
        if (r.isEmpty()) return 0;
        for (int ty = r.y / TILE * TILE; ty < r.y + r.height; ty += TILE)
            for (int tx = r.x / TILE * TILE; tx < r.x + r.width; tx += TILE) {
                ch.send(tile(ch, img, tx, ty, Math.min(TILE, w - tx), Math.min(TILE, h - ty)));
                n++;
            }
        return n;
    }

    private Wire.PacketOut tile(HostConnection ch, BufferedImage img, int x, int y, int w, int h) {
        int bpp = bitsPerPixel;
        int bytes = bpp == 16 ? 2 : 4;
        byte[] raw = new byte[w * h * bytes];
        int k = 0;
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++) {
                int rgb = img.getRGB(x + i, y + j);
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                if (bpp == 16) {
                    int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                    raw[k++] = (byte) v;
                    raw[k++] = (byte) (v >> 8);
                } else {
                    raw[k++] = (byte) b;
                    raw[k++] = (byte) g;
                    raw[k++] = (byte) r;
                    raw[k++] = 0;
                }
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        byte[] data = z.toByteArray();
        return ch.packet(Packets.ZLIB_TILE).i(32 + data.length).i(data.length).i(h).i(w).i(x).i(y).i(0)
                .i(0xFF000000 | (tileCounter++ & 0xFFFFFF)).i(bpp).i(w * bytes).raw(data);
    }

    private int tileCounter;

    /** MovePointer: where the pointer is, with its picture the first time. */
    void sendPointer(HostConnection ch, boolean withImage) throws IOException {
        byte[] image = withImage ? pointerImage() : new byte[0];
        ch.send(ch.packet(Packets.MOVE_POINTER).i(pointerX).i(pointerY).i(image.length).raw(image));
    }

    /** The pointer moved (HostInput): the tiles under its old and new place, and the pointer. */
    void pointerMoved(HostStandIn.Client client, HostConnection ch, int oldX, int oldY) throws IOException {
        if (isPaused(client)) return;
        Rectangle before = new Rectangle(oldX - 1, oldY - 1, POINTER_W + 2, POINTER_H + 2);
        Rectangle after = new Rectangle(pointerX - 1, pointerY - 1, POINTER_W + 2, POINTER_H + 2);
        Rectangle both = before.union(after);
        if ((long) both.width * both.height <= 4L * TILE * TILE) {
            sendArea(ch, both);
        } else {
            sendArea(ch, before);
            sendArea(ch, after);
        }
        sendPointer(ch, false);
    }

    // ----- monitors --------------------------------------------------------------------------------

    /**
     * MultiMonInfo: op 1 asks what monitors there are; op 3 selects the slot whose shared flag is
     * 1. The answer carries each slot's monitor number (0 = none) and the shown one's flag.
     */
    private void multiMonitor(HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        int op = p.i(0);
        if (op == 3) {
            int[] shared = (int[]) p.fields.get(3);
            int pick = -1;
            synchronized (this) {
                for (int i = 0; i < shared.length && pick < 0; i++)
                    if (shared[i] == 1 && i < monitors.size()) pick = i;
                if (pick >= 0 && pick != shown) {
                    shown = pick;
                    pointerX = Math.min(pointerX, host.screenWidth - 1);
                    pointerY = Math.min(pointerY, host.screenHeight - 1);
                }
            }
            note(pick < 0 ? "monitor selection without a monitor ignored" : "monitor " + monitors.get(shown).number + " shown");
        } else {
            note("monitor list asked (" + monitors.size() + " monitors)");
        }
        Wire.PacketOut out = ch.packet(Packets.MULTI_MON_INFO).i(op).i(0);
        for (int i = 0; i < 16; i++) out.i(i < monitors.size() ? monitors.get(i).number : 0);
        for (int i = 0; i < 16; i++) out.i(i == shown ? 1 : 0);
        out.i(monitors.size() > 1 ? 1 : 0);
        ch.send(out);
        if (op == 3) fullScreen(client, ch, "monitor switch");
    }
}
