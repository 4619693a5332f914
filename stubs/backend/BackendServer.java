/*
 * Stand-in for the operator's servers, for runs and tests on this machine: the PHP API under
 * Utils.BASE_URL (users/client/api/*.php, users/admin/vpnuser/vpn_off.php, qrcodes/*.png) and the
 * v1 API of RestService (v1/app_*), plus the payment page a payletter request points at (always
 * unpaid). Accounts, codes, sessions and connections are kept in memory; the VPN servers come from
 * a plain data file (servers.txt beside this file). Only the JDK is used.
 *
 * Run:  java stubs/backend/BackendServer.java <port> [serversFile] [--newest-version=X] [--notice=text]
 * Tests: BackendServer server = BackendServer.start(port); ... server.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    public static final String DEFAULT_SERVERS_FILE = "stubs/backend/servers.txt";
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final int TRIAL_DAYS = 3;
    public static final Duration CODE_LIFETIME = Duration.ofMinutes(10);

    private static final String API = "/users/client/api/";
    private static final SecureRandom random = new SecureRandom();

    public static class Account {
        public int id;
        public String name, pwd, email;
        public int hyid = 1;                 // level: 1 free, 2 basic, 3 premium, 4 vip
        public String groups = "free";
        public LocalDateTime lastdate;       // expiry
        public int flow, forcestop, outdate, toutdate, indate, tindate;
        public String rec;                   // referral code
    }

    public static class Server {
        public int id;
        public String ipname, country, ip, config, protocol;
        public boolean emergency;
    }

    public static class Code {
        public String code;
        public LocalDateTime sentAt;
    }

    public static class Session {
        public String csrftoken;
        public String account;               // name of the signed-in account, null until app_session_key
    }

    public static class Message {
        public String userId, userName, content;
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();      // by name
    public final Map<String, Code> codes = new ConcurrentHashMap<>();            // by account name
    public final Map<String, String> connections = new ConcurrentHashMap<>();    // account name -> ip connected from
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();      // by sessionid
    public final List<Server> servers = new ArrayList<>();
    public final List<Message> supportMessages = new CopyOnWriteArrayList<>();
    public final List<String> payments = new CopyOnWriteArrayList<>();           // payment pages handed out
    public volatile String newestVersion = "2.0.0";
    public volatile int noticeId;
    public volatile String noticeEn = "", noticeKr = "", noticeUrl = "";
    // calls (PHP file or v1 call name) answered with a server error page, as in an outage
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private HttpServer http;
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        List<String> plain = new ArrayList<>();
        String version = null, notice = null;
        for (String arg : args) {
            if (arg.startsWith("--newest-version=")) version = arg.substring(17);
            else if (arg.startsWith("--notice=")) notice = arg.substring(9);
            else plain.add(arg);
        }
        BackendServer server = start(Integer.parseInt(plain.get(0)),
                plain.size() > 1 ? plain.get(1) : DEFAULT_SERVERS_FILE);
        if (version != null) server.newestVersion = version;
        if (notice != null) server.setNotice(1, notice, notice, "");
        System.out.println("Backend stand-in on " + server.baseUrl() + " with " + server.servers.size() + " VPN servers");
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, DEFAULT_SERVERS_FILE);
    }

    public static BackendServer start(int port, String serversFile) throws IOException {
        BackendServer server = new BackendServer();
        for (String line : Files.readAllLines(Paths.get(serversFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Server s = new Server();
            s.id = Integer.parseInt(f[0].trim());
            s.ipname = f[1];
            s.country = f[2];
            s.ip = f[3];
            s.config = f[4].replace("\\n", "\n");
            s.protocol = f[5];
            s.emergency = f[6].trim().equals("yes");
            server.servers.add(s);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized Account addAccount(String name, String pwd, String email) {
        Account a = new Account();
        a.id = nextId++;
        a.name = name;
        a.pwd = pwd;
        a.email = email;
        a.lastdate = LocalDateTime.now().plusDays(TRIAL_DAYS).withNano(0);
        a.rec = String.format("REC%05d", a.id);
        accounts.put(name, a);
        return a;
    }

    public String codeFor(String name) {
        Code c = codes.get(name);
        return c == null ? null : c.code;
    }

    public void expireCode(String name) {
        codes.get(name).sentAt = LocalDateTime.now().minus(CODE_LIFETIME).minusMinutes(1);
    }

    public Message lastSupportMessage() {
        return supportMessages.isEmpty() ? null : supportMessages.get(supportMessages.size() - 1);
    }

    public void setNotice(int id, String en, String kr, String url) {
        noticeId = id;
        noticeEn = en;
        noticeKr = kr;
        noticeUrl = url;
    }

    /* ---------------------------------------------------------------------------------------- */

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (failing.contains(path.substring(path.lastIndexOf('/') + 1))) {
                ex.getRequestBody().readAllBytes();
                send(ex, 500, "text/html", "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(API + "qrcodes/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.contains("wechat") ? 0x2e7d32 : 0x1565c0));
            } else if (path.equals("/payletter/pay")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>Payletter</h1><p>Order " + html(q.get("order"))
                        + " (" + html(q.get("pgcode")) + ", " + html(q.get("month_type")) + "): unpaid</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/")) {
                v1(ex, path.substring(4));
            } else {
                Map<String, Object> reply = php(path, q, ip);
                if (reply == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> php(String path, Map<String, String> q, String ip) {
        Account a;
        switch (path) {
            case API + "checkversion.php":
                return newer(newestVersion, get(q, "version")) ? reply(200, map("version", newestVersion)) : reply(401, null);
            case API + "login.php":
                a = auth(get(q, "name"), get(q, "pwd"));
                return a == null ? reply(401, null) : reply(status(a), accountData(a));
            case API + "servers.php":
            case API + "emservers.php":
                if (auth(get(q, "username"), get(q, "password")) == null) return reply(401, null);
                List<Object> list = new ArrayList<>();
                for (Server s : servers) {
                    if (s.emergency == path.endsWith("emservers.php")) list.add(serverData(s));
                }
                return reply(200, list);
            case API + "sendcode.php":
                if (get(q, "name").isEmpty() || get(q, "email").isEmpty()) return reply(401, null);
                if (accounts.containsKey(get(q, "name"))) return reply(405, null);
                Code c = new Code();
                c.code = String.format("%06d", random.nextInt(1000000));
                c.sentAt = LocalDateTime.now();
                codes.put(get(q, "name"), c);
                System.out.println("sendcode: code for " + get(q, "name") + " <" + get(q, "email") + ">: " + c.code);
                return reply(200, null);
            case API + "checkcode.php":
                c = codes.get(get(q, "name"));
                if (c == null || !c.code.equals(get(q, "code"))) return reply(401, null);
                if (c.sentAt.plus(CODE_LIFETIME).isBefore(LocalDateTime.now())) return reply(404, null);
                codes.remove(get(q, "name"));
                return reply(200, null);
            case API + "register.php":
                if (accounts.containsKey(get(q, "name"))) return reply(405, null);
                return reply(200, accountData(addAccount(get(q, "name"), get(q, "pwd"), get(q, "email"))));
            case API + "checkuser.php":
                a = auth(get(q, "username"), get(q, "password"));
                if (a == null) return reply(401, null);
                String at = connections.get(a.name);
                if (get(q, "connected").equals("1")) {
                    if (at == null || at.equals(ip) || get(q, "force").equals("1")) connections.put(a.name, ip);
                } else if (ip.equals(at)) {
                    connections.remove(a.name);
                }
                return reply(status(a), accountData(a));
            case API + "checkserver.php":
                a = auth(get(q, "username"), get(q, "password"));
                int status = a == null ? 401 : status(a);
                String userip = a == null ? null : connections.get(a.name);
                if (status == 200 && userip != null && !userip.equals(ip)) status = 402;
                Map<String, Object> reply = reply(status, map("userip", userip != null ? userip : ip));
                reply.put("server", serverData(pick(get(q, "address"), get(q, "protocol"))));
                return reply;
            case API + "turnoff.php":
                a = auth(get(q, "username"), get(q, "password"));
                if (a == null) return reply(401, null);
                connections.remove(a.name);
                return reply(200, null);
            case "/users/admin/vpnuser/vpn_off.php":
                for (Account each : accounts.values()) {
                    if (String.valueOf(each.id).equals(get(q, "id"))) {
                        connections.remove(each.name);
                        return reply(200, null);
                    }
                }
                return reply(401, null);
            case API + "notice.php":
                Message m = new Message();
                m.userId = get(q, "user_id");
                m.userName = get(q, "user_name");
                m.content = get(q, "content");
                supportMessages.add(m);
                System.out.println("notice: from " + m.userName + " (" + m.userId + "): " + m.content);
                return reply(200, null);
            case API + "subscribe.php":
                a = accounts.get(get(q, "username"));
                int level = List.of("", "free", "basic", "premium", "vip").indexOf(get(q, "plan"));
                int months = get(q, "time").equals("1month") ? 1 : get(q, "time").equals("12month") ? 12 : 0;
                if (a == null || level < 2 || months == 0) return reply(401, null);
                LocalDateTime now = LocalDateTime.now().withNano(0);
                a.lastdate = (a.lastdate.isAfter(now) ? a.lastdate : now).plusMonths(months);
                a.hyid = level;
                a.groups = get(q, "plan");
                System.out.println("subscribe: " + a.name + " " + a.groups + " " + get(q, "time") + " for " + get(q, "price"));
                return reply(200, map("hyid", a.hyid, "lastdate", DATE.format(a.lastdate), "groups", a.groups));
            default:
                return null;
        }
    }

    private void v1(HttpExchange ex, String call) throws IOException {
        if (call.equals("app_init_session")) {
            Session s = new Session();
            s.csrftoken = token();
            String sessionid = token();
            sessions.put(sessionid, s);
            sendJson(ex, 200, map("result", 200, "csrftoken", s.csrftoken, "sessionid", sessionid));
            return;
        }
        if (!call.startsWith("app_") || !ex.getRequestMethod().equals("POST")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> cookie = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("cookie");
        for (String pair : (header == null ? "" : header).split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2) cookie.put(kv[0], kv[1]);
        }
        Map<String, String> parts = multipart(ex);
        Session s = sessions.get(get(cookie, "sessionid"));
        boolean valid = s != null && s.csrftoken.equals(cookie.get("csrftoken"))
                && s.csrftoken.equals(parts.get("csrfmiddlewaretoken"));
        Account a = valid && s.account != null ? accounts.get(s.account) : null;
        switch (call) {
            case "app_session_key":
                Account login = valid ? auth(get(parts, "username"), get(parts, "password")) : null;
                if (login != null) s.account = login.name;
                sendJson(ex, 200, map("result", login != null ? 200 : 401));
                break;
            case "app_get_userinfo":
                if (a == null) {
                    sendJson(ex, 200, map("result", 400));
                } else {
                    boolean paid = a.hyid >= 2;
                    long days = Math.max(0, Duration.between(LocalDateTime.now(), a.lastdate).toDays());
                    sendJson(ex, 200, map("result", 200, "email", a.email, "rec", a.rec, "username", a.name,
                            "product_name", paid ? a.groups : "", "info_value", paid ? DATE.format(a.lastdate) : "",
                            "value", days));
                }
                break;
            case "app_payletter_global":
            case "app_payletter_korea":
                if (a == null) {
                    sendJson(ex, 401, map("result", ""));
                    break;
                }
                String page = baseUrl() + "payletter/pay?order=" + (payments.size() + 1) + "&user=" + enc(a.name)
                        + "&region=" + (call.endsWith("korea") ? "korea" : "global") + "&pgcode="
                        + enc(get(parts, "pgcode")) + "&month_type=" + enc(get(parts, "month_type"));
                payments.add(page);
                sendJson(ex, 200, map("result", page));
                break;
            default:
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /* ---------------------------------------------------------------------------------------- */

    private Account auth(String name, String pwd) {
        Account a = accounts.get(name);
        return a != null && a.pwd.equals(pwd) ? a : null;
    }

    private static int status(Account a) {
        return a.lastdate.isBefore(LocalDateTime.now()) ? 404 : 200;
    }

    // "notice" is null while no notice is set
    private Map<String, Object> accountData(Account a) {
        return map("id", a.id, "flow", a.flow, "hyid", a.hyid, "lastdate", DATE.format(a.lastdate),
                "groups", a.groups, "forcestop", a.forcestop, "outdate", a.outdate, "toutdate", a.toutdate,
                "indate", a.indate, "tindate", a.tindate,
                "notice", noticeId == 0 ? null
                        : map("id", noticeId, "content_en", noticeEn, "content_kr", noticeKr, "url", noticeUrl));
    }

    private static Map<String, Object> serverData(Server s) {
        return map("id", s.id, "ipname", s.ipname, "ip", s.ip, "config", s.config, "country", s.country,
                "protocol", s.protocol);
    }

    // an empty address picks the first normal server, as does an address no server has
    private Server pick(String address, String protocol) {
        for (Server s : servers) {
            if (!address.isEmpty() && s.ip.equals(address) && (protocol.isEmpty() || s.protocol.equalsIgnoreCase(protocol))) {
                return s;
            }
        }
        for (Server s : servers) {
            if (!s.emergency) return s;
        }
        return null;
    }

    private static boolean newer(String newest, String version) {
        String[] a = newest.split("\\."), b = version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Map<String, Object> reply(int status, Object data) {
        Map<String, Object> r = map("status", status);
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String get(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v;
    }

    private static String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    // text parts of a multipart/form-data body: name -> value
    private static Map<String, String> multipart(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!boundary.find()) return m;
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4);
            m.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return m;
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch == '\n') sb.append("\\n");
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    // a plain placeholder image: one solid colour, 200 x 200
    private static byte[] png(int rgb) throws IOException {
        int size = 200;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
