/*
 * Part of the STAND-IN host program (see HostStandIn.java): the session handlers of the host
 * (connect, version, Windows users and their login, session start, file manager start,
 * disconnect). Each is registered with the host's dispatcher by packet type; later features
 * (files, screen, input, backup, drop-off) register theirs the same way.
 */
package stubs.host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class HostSession {
    private HostSession() {}

    static void register(HostStandIn host) {
        host.handle(Packets.CONNECT, (client, ch, p) -> connect(host, ch, p));
        host.handle(Packets.DISCONNECT, (client, ch, p) -> {
            host.event("app sent Disconnect");
            if (client != null) client.channelClosed(ch);
        });
        host.handle(Packets.REQ_WIN_USER_DETAILS, (client, ch, p) -> sendUsers(host, ch, p.i(0) != 0));
        host.handle(Packets.VERSION, (client, ch, p) ->
                ch.send(ch.packet(Packets.VERSION).i(1).i(host.frontLine).i(host.hostBuild).i(0)));
        host.handle(Packets.VERSION1, (client, ch, p) ->
                ch.send(ch.packet(Packets.VERSION1).i(1).i(host.frontLine).i(host.hostBuild).i(0x0205).s(host.hostVersion)));
        HostStandIn.Handler auth = (client, ch, p) -> authenticate(host, client, ch, p);
        host.handle(Packets.AUTH, auth);
        host.handle(Packets.AUTH_EXT, auth);
        host.handle(Packets.AUTH1, auth);
        host.handle(Packets.SESSION_START, (client, ch, p) -> sessionStart(host, client, ch, p));
        host.handle(Packets.START_STOP_FILE_MANAGER, (client, ch, p) -> fileManager(host, client, ch, p));
    }

    // ----- connect -----------------------------------------------------------------------------

    private static void connect(HostStandIn host, HostConnection ch, Wire.Packet p) throws IOException {
        int userId = p.i(0), guestType = p.i(1), channelType = p.i(3);
        HostStandIn.Client client = channelType == 0 ? host.clients.get(userId) : null;
        if (client == null) {
            client = host.new Client(host.newClientId());
            host.clients.put(client.id, client);
        }
        if (channelType == 0) client.command = ch; else client.data = ch;
        client.guestType = guestType;
        ch.client = client;
        host.event("client " + client.id + " channel " + channelType + " connected, guest type 0x" + Integer.toHexString(guestType));
        // The Connect reply hands the client id over with the blank string object.
        ch.send(response(ch, p.cmdNo, client.id, ""));
        host.startKeepAlive(ch);
    }

    static Wire.PacketOut response(HostConnection ch, int cmdId, int value, String object) {
        return ch.packet(Packets.RESPONSE).i(cmdId).i(value).i(0).s(object);
    }

    static void sendError(HostConnection ch, int cmdId, int errorNo, String info) throws IOException {
        ch.send(ch.packet(Packets.ERROR_INFO).i(cmdId).i(errorNo).s(info == null ? "" : info).i(0));
    }

    // ----- Windows users -----------------------------------------------------------------------

    private static HostStandIn.WindowsUser loggedOn(HostStandIn host) {
        for (HostStandIn.WindowsUser u : host.users) if (u.loggedOn) return u;
        return null;
    }

    /** The series the app's COlqManager.ProcessLoginData reads: host (or domain), then one per user. */
    private static void sendUsers(HostStandIn host, HostConnection ch, boolean withImages) throws IOException {
        HostStandIn.WindowsUser current = loggedOn(host);
        String last = current == null ? "" : current.login;
        String where = host.domain != null ? host.domain : host.machineName;
        int fus = 1;
        ch.send(winUser(ch, host, fus, last, where, null, 0, 0, null));
        int n = host.users.size();
        for (HostStandIn.WindowsUser u : host.users) {
            byte[] image = withImages ? tile(u.displayName) : new byte[0];
            Wire.PacketOut w = ch.packet(Packets.WIN_USER_DETAILS).s(host.machineName).i(fus).s(last).s(where)
                    .i(host.domain != null ? 1 : 0).s(host.domain).i(n).s(u.login).s(u.displayName)
                    .i(u.loggedOn ? 2 : 0).s(where).i(image.length).raw(image);
            ch.send(w);
        }
        host.event("sent " + n + " Windows users");
    }

    private static Wire.PacketOut winUser(HostConnection ch, HostStandIn host, int fus, String last, String where,
            String login, int count, int status, String display) {
        return ch.packet(Packets.WIN_USER_DETAILS).s(host.machineName).i(fus).s(last).s(where)
                .i(host.domain != null ? 1 : 0).s(host.domain).i(count).s(login).s(display).i(status).s(where).i(0);
    }

    /** A user tile: the first letter of the name on a coloured square, as PNG. */
    private static byte[] tile(String name) {
        try {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x30, 0x60 + (name.hashCode() & 0x7F), 0xA0));
            g.fillRect(0, 0, 48, 48);
            g.setColor(Color.WHITE);
            g.drawString(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(), 20, 30);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Throwable e) {
            return new byte[0];
        }
    }

    /**
     * The login: 131146/131148 carry the Windows user ("login@machine", "login@DOMAIN" or
     * "DOMAIN\login") and password; 131117 only a password. Wrong user or password: ErrorInfo 34.
     * The file manager and backup first authenticate without a user, before the user is chosen
     * from the list; the host waits for the real login then.
     */
    private static void authenticate(HostStandIn host, HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        String name = p.type == Packets.AUTH ? null : p.s(9);
        String password = p.type == Packets.AUTH ? p.s(3) : p.s(10);
        if (password == null) password = "";
        String login = name == null ? "" : name.trim();
        int at = login.indexOf('@');
        if (at >= 0) login = login.substring(0, at);
        int slash = login.lastIndexOf('\\');
        if (slash >= 0) login = login.substring(slash + 1);

        HostStandIn.WindowsUser user = null;
        if (login.isEmpty()) {
            int guest = client == null ? 0 : client.guestType;
            if ((guest & 0x200) != 0) {
                host.event("authentication without a Windows user: waiting for the user's choice");
                return;
            }
            // Display and keyboard/mouse share the console: its logged-on user.
            user = loggedOn(host);
            if (user == null) {
                host.event("authentication refused: nobody is logged on");
                sendError(ch, p.cmdNo, HostStandIn.ERROR_WRONG_WINDOWS_PASSWORD, "");
                return;
            }
        } else {
            for (HostStandIn.WindowsUser u : host.users)
                if (u.login.equalsIgnoreCase(login)) user = u;
            if (user == null || !user.password.equals(password)) {
                host.event("Windows password refused for '" + login + "'");
                sendError(ch, p.cmdNo, HostStandIn.ERROR_WRONG_WINDOWS_PASSWORD, login);
                return;
            }
            if (loggedOn(host) == null) user.loggedOn = true; // the login starts the user's session
        }
        if (client != null) client.user = user.login;
        host.authenticated(user.login);
        host.event("authenticated Windows user '" + user.login + "'");
        ch.send(response(ch, p.cmdNo, 0, null));
    }

    // ----- session -------------------------------------------------------------------------------

    private static Wire.PacketOut userSettings(HostStandIn host, HostConnection ch) {
        Wire.PacketOut s = ch.packet(Packets.USER_SETTINGS);
        int[] v = new int[82];
        v[0] = 32; // session depth
        v[4] = host.screenWidth;
        v[5] = host.screenHeight;
        for (int x : v) s.i(x);
        return s;
    }

    private static void sessionStart(HostStandIn host, HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        Wire.Packet info = p.p(0);
        host.event("session start, app screen " + (info == null ? "?" : info.i(0) + "x" + info.i(1)));
        // The settings are in place before the app hears the session has started (it sizes its
        // screen copy from them then).
        ch.send(userSettings(host, ch));
        ch.send(ch.packet(Packets.RESPONSE).i(p.cmdNo).i(0).i(0).nested(userSettings(host, ch)));
        ch.send(ch.packet(Packets.SYSTEM_INFO).i(host.screenWidth).i(host.screenHeight).i(0).i(32).i(0).i(0));
        ch.send(userSettings(host, ch));
        // A desktop session of a signed-in Windows user has that user's files at hand: "file
        // manager available" (FileListQuery action 4), which the display and its media viewer wait for.
        if (client != null && client.user != null && (client.guestType & 0x300) == 0)
            ch.send(ch.packet(Packets.FILE_LIST_QUERY).s("").s("").s("").s("").s("").s("").i(0).i(4).s("").s("").s(""));
    }

    /** Start (1) or stop (0) of the host's file manager for a Windows user. */
    private static void fileManager(HostStandIn host, HostStandIn.Client client, HostConnection ch, Wire.Packet p) throws IOException {
        int action = p.i(0);
        if (action != 1) {
            ch.send(response(ch, p.cmdNo, 2, null));
            host.event("file manager stopped");
            return;
        }
        String login = p.s(1) == null ? "" : p.s(1);
        if (login.indexOf('@') >= 0) login = login.substring(0, login.indexOf('@'));
        String password = p.s(2) == null ? "" : p.s(2);
        HostStandIn.WindowsUser user = null;
        for (HostStandIn.WindowsUser u : host.users) if (u.login.equalsIgnoreCase(login)) user = u;
        if (user == null && client != null && client.user != null && login.isEmpty())
            for (HostStandIn.WindowsUser u : host.users) if (u.login.equals(client.user)) user = u;
        if (user == null || !(user.password.equals(password) || (client != null && user.login.equals(client.user) && login.isEmpty()))) {
            ch.send(response(ch, p.cmdNo, 3, null)); // authentication error: the app asks again
            host.event("file manager refused for '" + login + "'");
            return;
        }
        ch.send(response(ch, p.cmdNo, 1, null));
        // "File manager available" (FileListQuery action 4).
        ch.send(ch.packet(Packets.FILE_LIST_QUERY).s("").s("").s("").s("").s("").s("").i(0).i(4).s("").s("").s(""));
        host.event("file manager started for '" + user.login + "'");
    }
}
