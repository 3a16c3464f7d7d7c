/*
 * STAND-IN for the Wi-Fi Display (Miracast) source that the host PC runs when it extends its
 * desktop to the TV: the RTSP side of a WFD source on the group owner's port 7236 (the app is the
 * sink and connects there). The real source can't be had, so this small server runs the source's
 * part of the capability negotiation and session control on loopback, from what the sink sends:
 *   M1  OPTIONS *            -> reads the sink's reply and its own OPTIONS (M2), answers M2
 *   M3  GET_PARAMETER        -> reads the sink's capabilities (video/audio formats, RTP port)
 *   M4  SET_PARAMETER        -> picks the sink's first video format and LPCM audio, sends the
 *                               presentation URL and the sink's RTP port back
 *   M5  SET_PARAMETER wfd_trigger_method: SETUP
 *   M6  SETUP (from the sink) -> checks URL and client port, answers with a new session id
 *   M7  PLAY (from the sink)  -> checks URL and session, answers; the session is playing
 * then on request: keepAlive() (GET_PARAMETER, M16), teardown() (trigger TEARDOWN, M5), sendRaw()
 * (a message as given, for a source that errs), and it
 * answers the sink's TEARDOWN (M8) and closes. No media is streamed (the app never opens its RTP
 * port). Every message each way is kept (received(), sent()) and the steps are logged (events()).
 * The session header carries no timeout unless sessionTimeout is set (RFC 2326 default: 60 s).
 */
package stubs.rtsp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class RtspSource {
    /** The WFD session management port (the sink connects to it on the group owner). */
    public static final int PORT = 7236;

    /** One RTSP message: start line, headers, body. */
    public static final class Message {
        public final String startLine, body;
        public final Map<String, String> headers;
        Message(String startLine, Map<String, String> headers, String body) {
            this.startLine = startLine; this.headers = headers; this.body = body;
        }
        public String header(String name) { return headers.get(name.toLowerCase()); }
        public int cseq() { return Integer.parseInt(header("CSeq").trim()); }
        /** "name: value" lines of a text/parameters body. */
        public Map<String, String> parameters() {
            Map<String, String> p = new LinkedHashMap<>();
            for (String line : body.split("\r\n")) {
                int colon = line.indexOf(':');
                if (!line.isEmpty()) p.put(colon < 0 ? line : line.substring(0, colon), colon < 0 ? "" : line.substring(colon + 1).trim());
            }
            return p;
        }
        @Override public String toString() { return startLine; }
    }

    private interface Step { void run() throws IOException; }

    /** Seconds to announce as ";timeout=" in the Session header, or 0 for none. */
    public volatile int sessionTimeout;

    private final ServerSocket server;
    private final List<Message> received = new ArrayList<>(), sent = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final LinkedBlockingQueue<Step> requests = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile Socket socket;
    private BufferedReader in;
    private OutputStream out;
    private int cseq = 1;
    private String presentationUrl, sessionId, rtpPorts;
    private volatile boolean playing, closed;

    /** Listens on address:7236 and serves one sink. */
    public RtspSource(String address) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), PORT));
        thread = new Thread(this::serve, "RtspSource");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean playing() { return playing; }
    public boolean closed() { return closed; }
    public String sessionId() { return sessionId; }
    public synchronized List<Message> received() { return new ArrayList<>(received); }
    public synchronized List<Message> sent() { return new ArrayList<>(sent); }
    public synchronized List<String> events() { return new ArrayList<>(events); }

    /** Sends a keep-alive GET_PARAMETER (M16) and checks the sink's answer. */
    public void keepAlive() { requests.add(() -> {
        int n = send("GET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0", "Session: " + sessionId, null);
        expectReply(n, "keep-alive");
    }); }

    /** Asks the sink to tear the session down (M5 with wfd_trigger_method: TEARDOWN). */
    public void teardown() { requests.add(() -> {
        send("SET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0", null, "wfd_trigger_method: TEARDOWN\r\n");
        event("teardown trigger sent");
    }); }

    /** Sends a message exactly as given (a source that errs: a bad header, an out-of-step CSeq). */
    public void sendRaw(String message) { requests.add(() -> {
        synchronized (this) { sent.add(parse(message)); }
        out.write(message.getBytes(StandardCharsets.UTF_8));
        out.flush();
        event("sent " + message.substring(0, message.indexOf("\r\n")));
    }); }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        try { if (socket != null) socket.close(); } catch (IOException ignored) { }
        thread.interrupt();
    }

    private synchronized void event(String e) { events.add(e); }

    private void serve() {
        try {
            socket = server.accept();
            socket.setSoTimeout(200);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
            event("sink connected");
            negotiate();
            while (!closed) {
                Step r = requests.poll(50, TimeUnit.MILLISECONDS);
                if (r != null) r.run();
                Message m = read(false);
                if (m != null) answer(m);
            }
        } catch (Exception e) {
            event("ended: " + e);
        } finally {
            closed = true;
            playing = false;
            try { if (socket != null) socket.close(); } catch (IOException ignored) { }
        }
    }

    /** M1 to M7, from the sink's answers. */
    private void negotiate() throws IOException {
        int m1 = send("OPTIONS * RTSP/1.0", "Require: org.wfa.wfd1.0", null);
        expectReply(m1, "M1");
        Message m2 = read(true);
        check(m2.startLine.startsWith("OPTIONS * RTSP/1.0") && "org.wfa.wfd1.0".equals(m2.header("Require")), "M2 is the sink's OPTIONS", m2);
        reply(m2, "Public: org.wfa.wfd1.0, SETUP, TEARDOWN, PLAY, PAUSE, GET_PARAMETER, SET_PARAMETER", null);

        int m3 = send("GET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0", null,
                "wfd_video_formats\r\nwfd_audio_codecs\r\nwfd_client_rtp_ports\r\n");
        Map<String, String> caps = expectReply(m3, "M3").parameters();
        String video = caps.get("wfd_video_formats"), audio = caps.get("wfd_audio_codecs");
        rtpPorts = caps.get("wfd_client_rtp_ports");
        check(video != null && audio != null && rtpPorts != null, "M3 reply has the sink's capabilities", caps);
        event("sink capabilities " + caps.keySet());

        presentationUrl = "rtsp://" + socket.getLocalAddress().getHostAddress() + "/wfd1.0/streamid=0";
        String lpcm = audio.split(",")[0].trim();
        int m4 = send("SET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0", null,
                "wfd_video_formats: " + video + "\r\nwfd_audio_codecs: " + lpcm + "\r\nwfd_presentation_URL: "
                        + presentationUrl + " none\r\nwfd_client_rtp_ports: " + rtpPorts + "\r\n");
        expectReply(m4, "M4");

        int m5 = send("SET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0", null, "wfd_trigger_method: SETUP\r\n");
        expectReply(m5, "M5");
        Message setup = read(true);
        String clientPort = rtpPorts.split(" ")[1];
        check(setup.startLine.equals("SETUP " + presentationUrl + " RTSP/1.0")
                && setup.header("Transport").contains("client_port=" + clientPort), "M6 SETUP of the presentation URL", setup);
        sessionId = Long.toHexString(System.nanoTime() & 0xffffffffL).toUpperCase();
        reply(setup, "Session: " + sessionId + (sessionTimeout > 0 ? ";timeout=" + sessionTimeout : "")
                + "\r\nTransport: " + setup.header("Transport") + ";server_port=19000", null);
        event("M6 SETUP answered, session " + sessionId);

        Message play = read(true);
        check(play.startLine.equals("PLAY " + presentationUrl + " RTSP/1.0") && sessionId.equals(play.header("Session")),
                "M7 PLAY of the session", play);
        reply(play, "Session: " + sessionId + "\r\nRange: npt=now-", null);
        playing = true;
        event("M7 PLAY answered, playing");
    }

    /** A request of the sink after the negotiation: TEARDOWN (M8) ends the session. */
    private void answer(Message m) throws IOException {
        if (m.startLine.startsWith("TEARDOWN " + presentationUrl + " ") && sessionId.equals(m.header("Session"))) {
            reply(m, null, null);
            event("M8 TEARDOWN answered, closing");
            playing = false;
            closed = true;
        } else {
            event("unexpected " + m.startLine);
        }
    }

    private Message expectReply(int n, String what) throws IOException {
        Message r = read(true);
        check(r.startLine.equals("RTSP/1.0 200 OK") && r.cseq() == n, what + " answered 200 OK with CSeq " + n, r);
        event(what + " answered");
        return r;
    }

    private static void check(boolean ok, String what, Object got) throws IOException {
        if (!ok) throw new IOException("expected " + what + ", got " + got);
    }

    private int send(String startLine, String headers, String body) throws IOException {
        int n = ++cseq - 1;
        write(startLine, "CSeq: " + n + (headers == null ? "" : "\r\n" + headers), body);
        return n;
    }

    private void reply(Message request, String headers, String body) throws IOException {
        write("RTSP/1.0 200 OK", "CSeq: " + request.cseq() + (headers == null ? "" : "\r\n" + headers), body);
    }

    private void write(String startLine, String headers, String body) throws IOException {
        StringBuilder s = new StringBuilder(startLine).append("\r\n").append(headers).append("\r\n");
        if (body != null)
            s.append("Content-Type: text/parameters\r\nContent-Length: ")
                    .append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n");
        s.append("\r\n");
        if (body != null) s.append(body);
        synchronized (this) {
            sent.add(parse(s.toString()));
        }
        out.write(s.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static Message parse(String text) {
        int end = text.indexOf("\r\n\r\n");
        String[] head = text.substring(0, end).split("\r\n");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < head.length; i++)
            headers.put(head[i].substring(0, head[i].indexOf(':')).toLowerCase(), head[i].substring(head[i].indexOf(':') + 1).trim());
        return new Message(head[0], headers, text.substring(end + 4));
    }

    /** Reads one message; waits up to 10 s when wait is set, else returns null if none is there. */
    private Message read(boolean wait) throws IOException {
        long end = System.currentTimeMillis() + 10000;
        String start = null;
        while (start == null) {
            try {
                start = in.readLine();
                if (start == null) throw new IOException("sink closed the connection");
                if (start.isEmpty()) start = null;
            } catch (java.net.SocketTimeoutException t) {
                if (!wait) return null;
                if (System.currentTimeMillis() > end) throw new IOException("no message from the sink");
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while (!(line = readLine()).isEmpty())
            headers.put(line.substring(0, line.indexOf(':')).toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
        StringBuilder body = new StringBuilder();
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length").trim()) : 0;
        while (body.toString().getBytes(StandardCharsets.UTF_8).length < length)
            body.append(readLine()).append("\r\n");
        Message m = new Message(start, headers, body.toString());
        synchronized (this) {
            received.add(m);
        }
        return m;
    }

    private String readLine() throws IOException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                String line = in.readLine();
                if (line == null) throw new IOException("sink closed the connection");
                return line;
            } catch (java.net.SocketTimeoutException t) {
                if (System.currentTimeMillis() > end) throw new IOException("message from the sink cut short");
            }
        }
    }
}
