/*
 * STAND-IN for the cloud account service (the "UAM" server behind the gateway and the current
 * server) that the app signs in to. The real service can't be had, so this plain HTTPS server
 * answers the endpoints the app calls, from its own data: accounts (e-mail, password, names,
 * activated flag, alternate e-mail, mobile, country, category), the devices registered to each
 * account and each account's host PCs. Data comes from a small properties file (format: see
 * accounts.properties next to this file); changes made through the endpoints (new accounts,
 * passwords, devices, ...) live in memory only.
 *
 * Endpoints (form fields in, the reply text the app parses out):
 *   /uam/enm/gethosts.php             login and host list (XML)
 *   /uam/hl/register_device.php       records the device      -> "status=N"
 *   /uam/hl/regenerateactivationlink.php                        -> "k=N;"
 *   /uam/hl/GetRegistrationData.php   country/category lists (XML)
 *   /uam/hl/createaccount.php                                   -> "status=N;"
 *   /uam/login/forget_password.php                              -> "status=N;"
 *   /uam/login/changepassword.php                               -> "k=N;"
 *   /uam/hl/send_host_software_link.php                         -> "result=N;"
 *   /uam/hl/log_connection.php                                  -> "status=0;row_id=N;"
 *   /uam/filemanagerclient/fmvalidatehap.php                    -> "Status=N;ClientIndex=M;"
 *   /uam/hl/sharecode_connect.php     a visitor's share code    -> "Status=N,Cid=..,Email=..,..."
 *   /uam/hl/get_client_index.php      cloud relay (ENS) index   -> "status=0;ClientIndex=N;"
 *   /uam/hl/check_external_link.php   a UPnP host's external address -> "status=0;external_link=IP:PORT;"
 *   /uam/hl/email_log_file.php        multipart upload, stored under the spool folder -> "k=N;"
 * and the pages the links in its "mails" lead to (the app never calls them):
 *   /uam/hl/activate.php?token=T, /uam/login/reset_password.php?token=T&newpassword=P
 * Mails are not sent: they are kept in mails() and written to <spool>/mail/.
 * More endpoints can be added with handle(path, endpoint).
 *
 * Run alone (JDK 11+, nothing else needed):
 *   java stubs/account-service/AccountService.java [port] [data file] [keystore|none] [spool dir]
 * defaults: 443, stubs/account-service/accounts.properties, target/stubs/account-service.p12,
 * target/stubs/account-service-spool. Keystore "none" serves plain HTTP.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AccountService {
    /** Password of the keystores made by the build (target/stubs/*.p12). */
    public static final String STORE_PASSWORD = "changeit";
    /** Largest log file email_log_file.php takes (the app's own limit, 20 MB). */
    public static final long MAX_LOG_FILE = 20L * 1024 * 1024;
    private static final int MAX_BODY = 32 * 1024 * 1024;

    // ----- what tests can look at ---------------------------------------------------------------

    /** One request as it arrived: path, form fields (query and body), files of a multipart body. */
    public static final class Call {
        public final String method, path, userAgent, hostHeader;
        public final Map<String, String> params;
        public final Map<String, FilePart> files;
        public final boolean bodyTooLarge;
        public volatile String reply;

        Call(String method, String path, String userAgent, String hostHeader, Map<String, String> params,
             Map<String, FilePart> files, boolean bodyTooLarge) {
            this.method = method; this.path = path; this.userAgent = userAgent; this.hostHeader = hostHeader;
            this.params = Collections.unmodifiableMap(params);
            this.files = Collections.unmodifiableMap(files);
            this.bodyTooLarge = bodyTooLarge;
        }

        public String get(String name) { return params.get(name); }

        @Override public String toString() { return method + " " + path + " " + params + " -> " + reply; }
    }

    public static final class FilePart {
        public final String field, fileName, contentType;
        public final byte[] data;
        FilePart(String field, String fileName, String contentType, byte[] data) {
            this.field = field; this.fileName = fileName; this.contentType = contentType; this.data = data;
        }
    }

    /** What an endpoint answers: HTTP code, content type and text. */
    public static final class Reply {
        public final int code;
        public final String contentType, body;
        public Reply(int code, String contentType, String body) {
            this.code = code; this.contentType = contentType; this.body = body;
        }
        public static Reply text(String body) { return new Reply(200, "text/plain; charset=UTF-8", body); }
        public static Reply xml(String body) { return new Reply(200, "text/xml; charset=UTF-8", body); }
    }

    /** Hook for further endpoints (e.g. those CHttpManager calls): handle(path, endpoint). */
    public interface Endpoint {
        Reply answer(Call call) throws IOException;
    }

    public static final class Host {
        public String mid = "", mname = "", version = "", cid = "", enshostname = "", mode = "0";
        public String upnp = "0", description = "", schedulerOption = "", hap = "";
        /** The host's visitor share code and its password (empty = none). */
        public String sharecode = "", sharecodePassword = "";
        public boolean remoteAccess = true;
        /** The address and port ("ip:port") the host's router maps to it by UPnP (empty = none). */
        public String externalLink = "";
        /** Each entry: address, port, mac. */
        public final List<String[]> ips = new ArrayList<>();
    }

    public static final class Account {
        public String email, password, fname = "", lname = "", altemail = "", mobile = "";
        public String country = "", category = "";
        public boolean activated, disabled;
        /** Activation mails sent so far (creation and resends). */
        public int activationMails;
        /** Registered devices: device_id -> the fields register_device.php was sent. */
        public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
        public final List<Host> hosts = new ArrayList<>();
    }

    public static final class Mail {
        public final String to, subject, body, link;
        Mail(String to, String subject, String body, String link) {
            this.to = to; this.subject = subject; this.body = body; this.link = link;
        }
        @Override public String toString() { return "to " + to + ": " + subject + " " + link; }
    }

    /** A log file received by email_log_file.php: form fields, and where the file was stored. */
    public static final class Upload {
        public final Map<String, String> fields;
        public final String userAgent;
        public final File dir, file;
        Upload(Map<String, String> fields, String userAgent, File dir, File file) {
            this.fields = fields; this.userAgent = userAgent; this.dir = dir; this.file = file;
        }
    }

    /** A row of log_connection.php. */
    public static final class ConnectionRow {
        public final int id;
        public final String account, mid;
        public final Map<String, String> connect;
        public volatile String disconnectTime;
        ConnectionRow(int id, String account, String mid, Map<String, String> connect) {
            this.id = id; this.account = account; this.mid = mid; this.connect = connect;
        }
    }

    // ----- state ----------------------------------------------------------------------------------

    private final Map<String, Account> accounts = new LinkedHashMap<>(); // key: lower-case e-mail
    private final List<String[]> countries = new ArrayList<>();         // value, c_code, name
    private final List<String[]> categories = new ArrayList<>();        // value, name
    private final Map<String, String> softwareLinks = new LinkedHashMap<>(); // app kind -> link
    private final boolean autoActivate;
    private final int resendLimit;
    private final Map<String, String> activationTokens = new LinkedHashMap<>(); // token -> e-mail
    private final Map<String, String> resetTokens = new LinkedHashMap<>();      // token -> e-mail
    private final List<ConnectionRow> connectionRows = new ArrayList<>();
    private int nextClientIndex = 1;

    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final File spool;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    /** When set, every answered request is printed here. */
    public volatile java.io.PrintStream log;

    /** Loads the data file; spoolDir (made if missing; null = a new temporary folder) keeps uploads and mails. */
    public AccountService(File dataFile, File spoolDir) throws IOException {
        this(load(dataFile), spoolDir);
    }

    public AccountService(Properties data, File spoolDir) throws IOException {
        spool = spoolDir != null ? spoolDir : Files.createTempDirectory("account-service").toFile();
        if (!spool.isDirectory() && !spool.mkdirs())
            throw new IOException("cannot make " + spool);
        autoActivate = Boolean.parseBoolean(data.getProperty("auto_activate", "false"));
        resendLimit = Integer.parseInt(data.getProperty("resend_limit", "3").trim());
        for (String v : numbered(data, "country.").values()) {
            String[] f = v.split("\\|", 3);
            countries.add(new String[] {f[0].trim(), f.length > 1 ? f[1].trim() : "", f.length > 2 ? f[2].trim() : f[0].trim()});
        }
        for (String v : numbered(data, "category.").values()) {
            String[] f = v.split("\\|", 2);
            categories.add(new String[] {f[0].trim(), f.length > 1 ? f[1].trim() : f[0].trim()});
        }
        for (String k : data.stringPropertyNames())
            if (k.equals("host_software_link") || k.startsWith("host_software_link."))
                softwareLinks.put(k.equals("host_software_link") ? "*" : k.substring(19), data.getProperty(k).trim());
        for (int n : groups(data, "account.")) {
            String p = "account." + n + ".";
            Account a = new Account();
            a.email = req(data, p + "email");
            a.password = req(data, p + "password");
            a.fname = data.getProperty(p + "fname", "").trim();
            a.lname = data.getProperty(p + "lname", "").trim();
            a.altemail = data.getProperty(p + "altemail", "").trim();
            a.mobile = data.getProperty(p + "mobile", "").trim();
            a.country = data.getProperty(p + "country", "").trim();
            a.category = data.getProperty(p + "category", "").trim();
            a.activated = Boolean.parseBoolean(data.getProperty(p + "activated", "true").trim());
            a.disabled = Boolean.parseBoolean(data.getProperty(p + "disabled", "false").trim());
            a.activationMails = Integer.parseInt(data.getProperty(p + "activation_mails", "0").trim());
            for (String d : data.getProperty(p + "devices", "").split(","))
                if (!d.trim().isEmpty()) a.devices.put(d.trim(), new LinkedHashMap<>());
            for (int h : groups(data, p + "host.")) {
                String q = p + "host." + h + ".";
                Host host = new Host();
                host.mid = req(data, q + "mid");
                host.mname = data.getProperty(q + "mname", "").trim();
                host.version = data.getProperty(q + "version", "").trim();
                host.cid = data.getProperty(q + "cid", "").trim();
                host.enshostname = data.getProperty(q + "enshostname", "").trim();
                host.mode = data.getProperty(q + "mode", "0").trim();
                host.upnp = data.getProperty(q + "upnp", "0").trim();
                host.description = data.getProperty(q + "description", "").trim();
                host.schedulerOption = data.getProperty(q + "scheduler_option", "").trim();
                host.hap = data.getProperty(q + "hap", "");
                host.remoteAccess = Boolean.parseBoolean(data.getProperty(q + "remote_access", "true").trim());
                host.sharecode = data.getProperty(q + "sharecode", "").trim();
                host.sharecodePassword = data.getProperty(q + "sharecode_password", "");
                host.externalLink = data.getProperty(q + "external_link", "").trim();
                for (String ip : numbered(data, q + "ip.").values()) {
                    String[] f = ip.split("\\|", -1);
                    host.ips.add(new String[] {f[0].trim(), f.length > 1 ? f[1].trim() : "", f.length > 2 ? f[2].trim() : ""});
                }
                a.hosts.add(host);
            }
            accounts.put(key(a.email), a);
        }
        handle("/uam/enm/gethosts.php", this::getHosts);
        handle("/uam/hl/register_device.php", this::registerDevice);
        handle("/uam/hl/regenerateactivationlink.php", this::regenerateActivationLink);
        handle("/uam/hl/activate.php", this::activateByToken);
        handle("/uam/hl/GetRegistrationData.php", this::registrationData);
        handle("/uam/hl/createaccount.php", this::createAccount);
        handle("/uam/login/forget_password.php", this::forgetPassword);
        handle("/uam/login/reset_password.php", this::resetPassword);
        handle("/uam/login/changepassword.php", this::changePassword);
        handle("/uam/hl/send_host_software_link.php", this::sendHostSoftwareLink);
        handle("/uam/hl/log_connection.php", this::logConnection);
        handle("/uam/filemanagerclient/fmvalidatehap.php", this::validateHap);
        handle("/uam/hl/sharecode_connect.php", this::shareCodeConnect);
        handle("/uam/hl/email_log_file.php", this::emailLogFile);
        handle("/uam/hl/get_client_index.php", this::getClientIndex);
        handle("/uam/hl/check_external_link.php", this::checkExternalLink);
    }

    public static Properties load(File dataFile) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    // ----- start / stop ---------------------------------------------------------------------------

    /** Serves HTTPS on port with the PKCS12 keystore (password STORE_PASSWORD); keystore null = plain HTTP. */
    public AccountService start(int port, File keystore) throws IOException {
        return start(port, keystore, STORE_PASSWORD);
    }

    public synchronized AccountService start(int port, File keystore, String storePassword) throws IOException {
        if (server != null)
            throw new IllegalStateException("already started");
        InetSocketAddress address = new InetSocketAddress(port);
        if (keystore == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext(keystore, storePassword.toCharArray())));
            server = https;
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-service");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    /** The port it listens on (useful after start(0, ...)). */
    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * The server's TLS context from the JVM's first TLS provider. Under Robolectric that is
     * Conscrypt, and it has to be: with Conscrypt in front, the JDK's own TLS classes fail in
     * their static set-up (Conscrypt has no binary EC curves), for the rest of the JVM.
     */
    private static SSLContext serverContext(File keystore, char[] password) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("keystore " + keystore + ": " + e, e);
        }
    }

    // ----- inspection and hooks -------------------------------------------------------------------

    public void handle(String path, Endpoint endpoint) { endpoints.put(path, endpoint); }

    /** Every request so far, oldest first. */
    public List<Call> calls() { synchronized (calls) { return new ArrayList<>(calls); } }

    public List<Call> calls(String path) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls()) if (c.path.equals(path)) out.add(c);
        return out;
    }

    public void clearCalls() { calls.clear(); }

    public List<Mail> mails() { synchronized (mails) { return new ArrayList<>(mails); } }

    public List<Upload> uploads() { synchronized (uploads) { return new ArrayList<>(uploads); } }

    public synchronized List<ConnectionRow> connectionRows() { return new ArrayList<>(connectionRows); }

    public File spool() { return spool; }

    /** The account (live object: read it, or change it while no request runs), or null. */
    public synchronized Account account(String email) { return email == null ? null : accounts.get(key(email)); }

    public synchronized Account addAccount(Account a) { accounts.put(key(a.email), a); return a; }

    /** What the activation link does. */
    public synchronized boolean activate(String email) {
        Account a = account(email);
        if (a == null) return false;
        a.activated = true;
        activationTokens.values().removeIf(e -> e.equals(key(email)));
        return true;
    }

    /** 0 ok, -1 no user name or password, -2 wrong password, -3 unknown user, -4 account disabled,
     *  103 not activated (an activation mail can still be resent), 104 not activated (resend limit reached). */
    public synchronized int login(String user, String password) {
        if (user == null || user.trim().isEmpty() || password == null) return -1;
        Account a = accounts.get(key(user));
        if (a == null) return -3;
        if (!a.password.equals(password)) return -2;
        if (a.disabled) return -4;
        if (!a.activated) return a.activationMails < resendLimit ? 103 : 104;
        return 0;
    }

    /** The account and host whose cid (the host's generated id) is cid, or null. */
    public synchronized Object[] hostByCid(String cid) {
        if (cid == null || cid.isEmpty()) return null;
        for (Account a : accounts.values())
            for (Host h : a.hosts)
                if (cid.equals(h.cid)) return new Object[] {a, h};
        return null;
    }

    public synchronized int nextClientIndex() { return nextClientIndex++; }

    // ----- HTTP -----------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, FilePart> files = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readBody(ex.getRequestBody());
            boolean tooLarge = body == null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!tooLarge && body.length > 0) {
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
                    parseMultipart(body, type, params, files);
                else
                    parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            Call call = new Call(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("User-Agent"),
                    ex.getRequestHeaders().getFirst("Host"), params, files, tooLarge);
            calls.add(call);
            Endpoint e = endpoints.get(path);
            Reply reply;
            try {
                reply = e == null ? new Reply(404, "text/plain; charset=UTF-8", "no such page: " + path) : e.answer(call);
            } catch (RuntimeException | IOException x) {
                reply = new Reply(500, "text/plain; charset=UTF-8", "error: " + x);
            }
            call.reply = reply.body;
            java.io.PrintStream log = this.log;
            if (log != null) log.println(call);
            byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** The whole body, or null when it is over MAX_BODY (the rest is read and dropped). */
    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        long total = 0;
        for (int n; (n = in.read(buf)) > 0; ) {
            total += n;
            if (total <= MAX_BODY) out.write(buf, 0, n);
        }
        return total > MAX_BODY ? null : out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, FilePart> files) {
        Matcher m = BOUNDARY.matcher(type);
        if (!m.find()) return;
        byte[] delim = ("--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersStart < 2 || headersEnd < 0) break;
            int next = indexOf(body, concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), delim), headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            String disposition = "", contentType = "";
            for (String line : headers.split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String name = line.substring(0, c).trim().toLowerCase(Locale.ROOT);
                if (name.equals("content-disposition")) disposition = line.substring(c + 1).trim();
                else if (name.equals("content-type")) contentType = line.substring(c + 1).trim();
            }
            Matcher n = NAME.matcher(disposition);
            if (n.find()) {
                Matcher f = FILENAME.matcher(disposition);
                if (f.find())
                    files.put(n.group(1), new FilePart(n.group(1), f.group(1), contentType, data));
                else
                    fields.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ----- endpoints ------------------------------------------------------------------------------

    /** Login (username, password, device_id, app_id, location_*) and host list (also all=1); or one host by Mid. */
    private synchronized Reply getHosts(Call c) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uam>\n");
        if (c.get("username") == null && c.get("Mid") != null) {
            Object[] found = hostByCid(c.get("Mid"));
            x.append("<status code=\"").append(found == null ? -5 : 0).append("\"/>\n");
            if (found != null)
                x.append("<fenvafen_hosts>\n").append(hostXml((Account) found[0], (Host) found[1])).append("</fenvafen_hosts>\n");
            return Reply.xml(x.append("</uam>\n").toString());
        }
        int status = login(c.get("username"), c.get("password"));
        x.append("<status code=\"").append(status).append("\"/>\n");
        if (status == 0) {
            Account a = account(c.get("username"));
            x.append("<username fname=\"").append(esc(a.fname)).append("\" lname=\"").append(esc(a.lname)).append("\"/>\n");
            String device = c.get("device_id");
            if (device == null || device.isEmpty() || !a.devices.containsKey(device))
                x.append("<Device info_required=\"3\"/>\n");
            if ("1".equals(c.get("all"))) {
                x.append("<fenvafen_hosts>\n");
                for (Host h : a.hosts) x.append(hostXml(a, h));
                x.append("</fenvafen_hosts>\n");
            }
        }
        return Reply.xml(x.append("</uam>\n").toString());
    }

    /** Every child the app reads must be there (it does not check for missing ones). */
    private static String hostXml(Account a, Host h) {
        StringBuilder x = new StringBuilder();
        x.append(" <host mid=\"").append(esc(h.mid)).append("\" mname=\"").append(esc(h.mname))
         .append("\" version=\"").append(esc(h.version)).append("\">\n  <ip_list>");
        for (String[] ip : h.ips)
            x.append("<ip address=\"").append(esc(ip[0])).append("\" port=\"").append(esc(ip[1]))
             .append("\" mac=\"").append(esc(ip[2])).append("\"/>");
        x.append("</ip_list>\n  <ens cid=\"").append(esc(h.cid)).append("\" enshostname=\"").append(esc(h.enshostname))
         .append("\" mode=\"").append(esc(h.mode)).append("\"/>\n  <upnp upnp_host_available=\"").append(esc(h.upnp))
         .append("\"/>\n  <skuinfo>");
        // an empty text element would make the app's parser fail, so empty values are left out
        if (!h.description.isEmpty()) x.append("<description>").append(esc(h.description)).append("</description>");
        if (!h.schedulerOption.isEmpty())
            x.append("<scheduler_option>").append(esc(h.schedulerOption)).append("</scheduler_option>");
        x.append("</skuinfo>\n  <username fname=\"").append(esc(a.fname)).append("\" lname=\"").append(esc(a.lname))
         .append("\"/>\n </host>\n");
        return x.toString();
    }

    /** Records the device (all fields but username/password) -> "status=N" (0 or a login code). */
    private synchronized Reply registerDevice(Call c) {
        int status = login(c.get("username"), c.get("password"));
        String device = c.get("device_id");
        if (status == 0 && (device == null || device.isEmpty())) status = -1;
        if (status == 0) {
            Map<String, String> info = new LinkedHashMap<>(c.params);
            info.remove("username");
            info.remove("password");
            account(c.get("username")).devices.put(device, info);
        }
        return Reply.text("status=" + status);
    }

    /** uname -> k=102 sent, k=-1 unknown e-mail, k=-2 already activated or resend limit reached. */
    private synchronized Reply regenerateActivationLink(Call c) {
        Account a = account(c.get("uname"));
        if (a == null) return Reply.text("k=-1;");
        if (a.activated || a.activationMails >= resendLimit) return Reply.text("k=-2;");
        sendActivationMail(a, c);
        return Reply.text("k=102;");
    }

    private void sendActivationMail(Account a, Call c) {
        String token = token();
        activationTokens.put(token, key(a.email));
        a.activationMails++;
        String link = base(c) + "/uam/hl/activate.php?token=" + token;
        mail(a.email, "Activate your account", "Open this link to activate your account:\n" + link + "\n", link);
    }

    /** token (from an activation mail) -> status=0; activated, status=-1; unknown token. */
    private synchronized Reply activateByToken(Call c) {
        String email = activationTokens.get(c.get("token"));
        if (email == null) return Reply.text("status=-1;");
        activate(email);
        return Reply.text("status=0;");
    }

    /** No fields -> the country and category lists. */
    private synchronized Reply registrationData(Call c) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<registration>\n<country>\n");
        for (String[] co : countries)
            x.append("<option c_code=\"").append(esc(co[1])).append("\" value=\"").append(esc(co[0])).append("\">")
             .append(esc(co[2])).append("</option>\n");
        x.append("</country>\n<category>\n");
        for (String[] ca : categories)
            x.append("<option value=\"").append(esc(ca[0])).append("\">").append(esc(ca[1])).append("</option>\n");
        return Reply.xml(x.append("</category>\n</registration>\n").toString());
    }

    // The rules the registration screen checks before sending (the server checks them again).
    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    private static final String NAME_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~!@#$^*()=@_-. +;:,<>[]{'}/";

    static boolean validEmail(String e) { return e != null && e.length() <= 255 && EMAIL.matcher(e).matches(); }

    static boolean validPassword(String p) {
        return p != null && p.length() >= 8 && p.length() <= 20 && p.matches(".*[a-zA-Z].*") && p.matches(".*[0-9].*");
    }

    private static boolean validName(String n) {
        if (n == null || n.isEmpty() || n.length() > 25) return false;
        for (char ch : n.toCharArray()) if (NAME_CHARS.indexOf(ch) < 0) return false;
        return true;
    }

    /** email, password, fname, lname, mobile, country, category, altemail ->
     *  status=101 created (activation mail sent), 1 exists, 2 not accepted (a field breaks the rules). */
    private synchronized Reply createAccount(Call c) {
        String email = c.get("email") == null ? null : c.get("email").trim();
        if (!validEmail(email) || !validPassword(c.get("password")) || !validName(c.get("fname"))
                || !validName(c.get("lname")) || c.get("mobile") == null || c.get("mobile").isEmpty()
                || !listed(countries, c.get("country")) || !listed(categories, c.get("category")))
            return Reply.text("status=2;");
        if (account(email) != null) return Reply.text("status=1;");
        Account a = new Account();
        a.email = email;
        a.password = c.get("password");
        a.fname = c.get("fname");
        a.lname = c.get("lname");
        a.mobile = c.get("mobile");
        a.country = c.get("country");
        a.category = c.get("category");
        a.altemail = c.get("altemail") == null ? "" : c.get("altemail").trim();
        a.activated = autoActivate;
        accounts.put(key(email), a);
        if (!autoActivate) sendActivationMail(a, c);
        return Reply.text("status=101;");
    }

    private static boolean listed(List<String[]> list, String value) {
        for (String[] v : list) if (v[0].equals(value)) return true;
        return false;
    }

    /** noui, uname, destEmailId (1 the account's e-mail, 2 the alternate) -> status=0 sent (reset link),
     *  -3 unknown e-mail, -4 no valid alternate e-mail, 103/104 not activated, -1 bad destEmailId. */
    private synchronized Reply forgetPassword(Call c) {
        Account a = account(c.get("uname"));
        if (a == null) return Reply.text("status=-3;");
        if (!a.activated) return Reply.text("status=" + (a.activationMails < resendLimit ? 103 : 104) + ";");
        String to;
        if ("1".equals(c.get("destEmailId"))) to = a.email;
        else if ("2".equals(c.get("destEmailId"))) to = a.altemail;
        else return Reply.text("status=-1;");
        if (!validEmail(to)) return Reply.text("status=-4;");
        String token = token();
        resetTokens.put(token, key(a.email));
        String link = base(c) + "/uam/login/reset_password.php?token=" + token;
        mail(to, "Reset your password", "Open this link and choose a new password for " + a.email + ":\n" + link + "\n", link);
        return Reply.text("status=0;");
    }

    /** token (from the reset mail), newpassword -> status=0 set, -1 unknown token, -5 password breaks the rules. */
    private synchronized Reply resetPassword(Call c) {
        String email = resetTokens.get(c.get("token"));
        if (email == null) return Reply.text("status=-1;");
        if (!validPassword(c.get("newpassword"))) return Reply.text("status=-5;");
        resetTokens.remove(c.get("token"));
        accounts.get(email).password = c.get("newpassword");
        return Reply.text("status=0;");
    }

    /** noui, uname, pname (current), newpassword -> k=0 changed, -1 unknown user, -3 wrong current password,
     *  -5 new password breaks the rules (8-20 characters, a letter and a digit). */
    private synchronized Reply changePassword(Call c) {
        Account a = account(c.get("uname"));
        if (a == null) return Reply.text("k=-1;");
        if (!a.password.equals(c.get("pname"))) return Reply.text("k=-3;");
        if (!validPassword(c.get("newpassword"))) return Reply.text("k=-5;");
        a.password = c.get("newpassword");
        return Reply.text("k=0;");
    }

    /** username, password, app ("2", "3" or "") -> result=0 mailed, -1 login failed, -2 not activated,
     *  -3 no download link for that app kind in the data. */
    private synchronized Reply sendHostSoftwareLink(Call c) {
        int status = login(c.get("username"), c.get("password"));
        if (status == 103 || status == 104) return Reply.text("result=-2;");
        if (status != 0) return Reply.text("result=-1;");
        String app = c.get("app") == null ? "" : c.get("app");
        String link = softwareLinks.getOrDefault(app, softwareLinks.get("*"));
        if (link == null) return Reply.text("result=-3;");
        Account a = account(c.get("username"));
        mail(a.email, "Install the host software", "Download and install the host software on your PC:\n" + link + "\n", link);
        return Reply.text("result=0;");
    }

    /** Connect (username, password, mid, connect_time, ...) -> status=0;row_id=N; ;
     *  disconnect (username, password, mid, disconnect_time, row_id) -> status=0; or status=-5; (no such row);
     *  a failed login -> status=<login code>;. */
    private synchronized Reply logConnection(Call c) {
        int status = login(c.get("username"), c.get("password"));
        if (status != 0) return Reply.text("status=" + status + ";");
        if (c.get("disconnect_time") != null) {
            for (ConnectionRow r : connectionRows)
                if (String.valueOf(r.id).equals(c.get("row_id")) && r.account.equals(key(c.get("username")))) {
                    r.disconnectTime = c.get("disconnect_time");
                    return Reply.text("status=0;");
                }
            return Reply.text("status=-5;");
        }
        ConnectionRow r = new ConnectionRow(connectionRows.size() + 1, key(c.get("username")), c.get("mid"), c.params);
        connectionRows.add(r);
        return Reply.text("status=0;row_id=" + r.id + ";");
    }

    /** id (host cid), password (host access password) -> Status=0;ClientIndex=N; ok, 1 remote access off,
     *  2 host password needed or wrong, 3 account disabled, 4 unknown host. */
    private synchronized Reply validateHap(Call c) {
        Object[] found = hostByCid(c.get("id"));
        if (found == null) return Reply.text("Status=4;");
        Account a = (Account) found[0];
        Host h = (Host) found[1];
        if (a.disabled || !a.activated) return Reply.text("Status=3;");
        if (!h.remoteAccess) return Reply.text("Status=1;");
        if (!h.hap.isEmpty() && !h.hap.equals(c.get("password"))) return Reply.text("Status=2;");
        return Reply.text("Status=0;ClientIndex=" + nextClientIndex() + ";");
    }

    /** sharecode, sharecode_password, username, password (the visitor's login), app_type, client_name ->
     *  Status=0 with the host's Cid, owner's Email, EnsIp, a new ClientIndex, CloudDirect (UPnP) and HostName;
     *  Status=-6 the share code has a password and it is missing or wrong; -1 unknown share code (codes
     *  are not case-sensitive) or host switched off for remote access; a failed visitor login -> its login code. */
    private synchronized Reply shareCodeConnect(Call c) {
        int status = login(c.get("username"), c.get("password"));
        if (status != 0) return Reply.text("Status=" + status + ";");
        for (Account a : accounts.values())
            for (Host h : a.hosts) {
                if (h.sharecode.isEmpty() || !h.sharecode.equalsIgnoreCase(c.get("sharecode"))) continue;
                if (a.disabled || !a.activated || !h.remoteAccess) return Reply.text("Status=-1;");
                if (!h.sharecodePassword.isEmpty() && !h.sharecodePassword.equals(c.get("sharecode_password")))
                    return Reply.text("Status=-6;");
                return Reply.text("Status=0,Cid=" + h.cid + ",Email=" + a.email + ",EnsIp=" + h.enshostname
                        + ",ClientIndex=" + nextClientIndex() + ",CloudDirect=" + h.upnp + ",HostName=" + h.mname);
            }
        return Reply.text("Status=-1;");
    }

    /** username, password, cid (the host's generated id) -> status=0;ClientIndex=N; a new index for the
     *  cloud relay; status=-4; unknown cid or host switched off for remote access; a failed login -> its code. */
    private synchronized Reply getClientIndex(Call c) {
        int status = login(c.get("username"), c.get("password"));
        if (status != 0) return Reply.text("status=" + status + ";");
        Object[] found = hostByCid(c.get("cid"));
        if (found == null || !((Host) found[1]).remoteAccess) return Reply.text("status=-4;");
        return Reply.text("status=0;ClientIndex=" + nextClientIndex() + ";");
    }

    /** username, password, mode (0: cid is the machine id of one of the account's hosts; 1: cid is a host's
     *  generated id, from a share code), cid, first_request -> status=0;external_link=IP:PORT; the host's
     *  UPnP address; -2 bad mode, -3 unknown machine id, -4 unknown generated id, -6 the host has no UPnP,
     *  -9 no external address known; a failed login -> its code. */
    private synchronized Reply checkExternalLink(Call c) {
        int status = login(c.get("username"), c.get("password"));
        if (status != 0) return Reply.text("status=" + status + ";");
        Host h = null;
        if ("0".equals(c.get("mode"))) {
            for (Host mine : account(c.get("username")).hosts)
                if (mine.mid.equals(c.get("cid"))) h = mine;
            if (h == null) return Reply.text("status=-3;");
        } else if ("1".equals(c.get("mode"))) {
            Object[] found = hostByCid(c.get("cid"));
            if (found == null) return Reply.text("status=-4;");
            h = (Host) found[1];
        } else {
            return Reply.text("status=-2;");
        }
        if (!"1".equals(h.upnp)) return Reply.text("status=-6;");
        if (h.externalLink.isEmpty()) return Reply.text("status=-9;");
        return Reply.text("status=0;external_link=" + h.externalLink + ";");
    }

    /** Multipart from, toid, subject, flag, info, info2, submit + file logfile -> k=0 stored,
     *  k=-9 file over 20 MB, k=-1 no file, k=-2 could not be stored. Stored as <spool>/email_log_file/NNNN/. */
    private Reply emailLogFile(Call c) {
        if (c.bodyTooLarge) return Reply.text("k=-9;");
        FilePart part = c.files.get("logfile");
        if (part == null) return Reply.text("k=-1;");
        if (part.data.length > MAX_LOG_FILE) return Reply.text("k=-9;");
        synchronized (uploads) {
            File dir = new File(spool, String.format("email_log_file/%04d", uploads.size() + 1));
            String name = new File(part.fileName.isEmpty() ? "logfile" : part.fileName.replace('\\', '/')).getName();
            File file = new File(dir, name);
            Properties fields = new Properties();
            fields.putAll(c.params);
            if (c.userAgent != null) fields.setProperty("User-Agent", c.userAgent);
            try {
                Files.createDirectories(dir.toPath());
                Files.write(file.toPath(), part.data);
                try (Writer w = Files.newBufferedWriter(new File(dir, "fields.properties").toPath(), StandardCharsets.UTF_8)) {
                    fields.store(w, "email_log_file.php form fields");
                }
            } catch (IOException e) {
                return Reply.text("k=-2;");
            }
            uploads.add(new Upload(new LinkedHashMap<>(c.params), c.userAgent, dir, file));
        }
        return Reply.text("k=0;");
    }

    // ----- helpers --------------------------------------------------------------------------------

    private void mail(String to, String subject, String body, String link) {
        Mail m = new Mail(to, subject, body, link);
        synchronized (mails) {
            mails.add(m);
            File f = new File(spool, String.format("mail/%04d.txt", mails.size()));
            f.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(f)) {
                os.write(("To: " + to + "\nSubject: " + subject + "\n\n" + body).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the mail stays in mails()
            }
        }
    }

    /** Scheme and host the request came in on, for links in mails. */
    private String base(Call c) {
        String scheme = server instanceof HttpsServer ? "https" : "http";
        return scheme + "://" + (c.hostHeader != null && !c.hostHeader.isEmpty() ? c.hostHeader : "localhost:" + port());
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String key(String email) { return email.trim().toLowerCase(Locale.ROOT); }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : (s == null ? "" : s).toCharArray()) {
            switch (ch) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(ch);
            }
        }
        return b.toString();
    }

    private static String req(Properties p, String k) {
        String v = p.getProperty(k);
        if (v == null || v.trim().isEmpty()) throw new IllegalArgumentException("data file: " + k + " is missing");
        return v.trim();
    }

    /** prefix + N = value, in the order of N. */
    private static TreeMap<Integer, String> numbered(Properties p, String prefix) {
        TreeMap<Integer, String> out = new TreeMap<>();
        for (String k : p.stringPropertyNames())
            if (k.startsWith(prefix) && k.substring(prefix.length()).matches("\\d+"))
                out.put(Integer.parseInt(k.substring(prefix.length())), p.getProperty(k));
        return out;
    }

    /** The N of keys prefix + N + ".", in order. */
    private static List<Integer> groups(Properties p, String prefix) {
        TreeMap<Integer, Boolean> out = new TreeMap<>();
        Pattern g = Pattern.compile(Pattern.quote(prefix) + "(\\d+)\\..*");
        for (String k : p.stringPropertyNames()) {
            Matcher m = g.matcher(k);
            if (m.matches()) out.put(Integer.parseInt(m.group(1)), true);
        }
        return new ArrayList<>(out.keySet());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        File data = new File(args.length > 1 ? args[1] : "stubs/account-service/accounts.properties");
        String ks = args.length > 2 ? args[2] : "target/stubs/account-service.p12";
        File spool = new File(args.length > 3 ? args[3] : "target/stubs/account-service-spool");
        AccountService s = new AccountService(data, spool).start(port, "none".equals(ks) ? null : new File(ks));
        System.out.println("account service on " + ("none".equals(ks) ? "http" : "https") + " port " + s.port()
                + ", data " + data + ", spool " + spool.getAbsolutePath() + " (Ctrl-C stops it)");
        s.log = System.out;
        Thread.currentThread().join();
    }
}
