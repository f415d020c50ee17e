// Stand-in for the campus portal's HTTP API (the paths that com.minonix.iportal.util.Urls names): login with a
// session cookie and the 401 loginErrCode headers, the logged-in user, msg/group config, client config, new apps
// and the open-app permission, each worked out from its data file (portal-data.json beside this file), and the
// client package download (iportal.apk beside it).
// It speaks HTTP/1.1 itself on a ServerSocket because the JDK's com.sun.net.httpserver rewrites header names
// ("loginErrCode" goes out as "Loginerrcode") and the app matches the login error headers by exact name.
// Tests: PortalServer.start() on a free 127.0.0.1 port, url(), close(). Alone: main [port [data file]].
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every request is answered from one in-memory JSON tree. handle is synchronized, so requests run
 * against it one at a time. Logins, installs, counters, logs and push feedback change that tree
 * and the lock maps only while this server runs, and nothing is written back to the data file. A
 * session is a random 32-hex-digit id mapped to a user id; sessions never expire and are never
 * removed, so any request whose JSESSIONID cookie names one acts as that user.
 */
public class PortalServer implements Closeable {
    public static final Path DATA = Paths.get("stubs", "stubserver", "portal-data.json");
    private static final String SESSION_COOKIE = "JSESSIONID";

    private final JsonObject data;
    // the client package that the client config hands out as downloadUrl (iportal.apk beside the data file)
    private final String clientPackage;
    private final ServerSocket serverSocket;
    private final ExecutorService workers;
    private final SecureRandom random = new SecureRandom();
    // session id -> user id
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    // account -> wrong passwords in a row, and the time its lock ends
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> lockedUntil = new HashMap<>();

    private PortalServer(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        clientPackage = new String(Files.readAllBytes(dataFile.resolveSibling("iportal.apk")), StandardCharsets.UTF_8);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        workers.execute(this::acceptLoop);
    }

    /** Starts on a free loopback port with the data file beside this source. */
    public static PortalServer start() throws IOException {
        return start(0, DATA);
    }

    public static PortalServer start(int port, Path dataFile) throws IOException {
        return new PortalServer(port, dataFile);
    }

    /** The base URL, ending with '/'. */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    /** The live data; a test may change it (e.g. the client version or the ad) before the app asks. */
    public JsonObject data() {
        return data;
    }

    @Override
    public void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PortalServer server = start(port, args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println("portal stand-in at " + server.url());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void acceptLoop() {
        // ends when close() closes the socket
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static final class Exchange {
        String method;
        String path;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        // answer
        int status = 200;
        final List<String[]> replyHeaders = new ArrayList<>();
        String contentType = "application/json;charset=UTF-8";
        String body = "";

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            Exchange ex = new Exchange();
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            ex.method = requestLine[0];
            String target = requestLine[1];
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    ex.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            // Only a Content-Length body is read. A chunked request body, which an HTTP/1.1 server
            // must accept, is read here as empty, so its form parameters are lost.
            int length = Integer.parseInt(ex.headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(length);
            int q = target.indexOf('?');
            ex.path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "");
            if (q >= 0) {
                parseForm(target.substring(q + 1), ex.params);
            }
            if (ex.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), ex.params);
            }
            try {
                handle(ex);
            } catch (RuntimeException e) {
                ex.replyHeaders.clear();
                answer(ex, 500, fail(String.valueOf(e)));
            }
            byte[] out = ex.body.replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(ex.status).append(' ')
                    .append(reason(ex.status)).append("\r\n");
            for (String[] h : ex.replyHeaders) {
                head.append(h[0]).append(": ").append(h[1]).append("\r\n");
            }
            head.append("Content-Type: ").append(ex.contentType).append("\r\n")
                    .append("Content-Length: ").append(out.length).append("\r\n")
                    .append("Connection: close\r\n\r\n");
            OutputStream os = s.getOutputStream();
            os.write(head.toString().getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (IOException | RuntimeException e) {
            // a broken connection ends only itself
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    private static void answer(Exchange ex, int status, JsonObject json) {
        ex.status = status;
        ex.body = json.toString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "0");
        o.addProperty("reason", reason);
        return o;
    }

    // ---- the portal ----

    private synchronized void handle(Exchange ex) {
        JsonObject user = sessionUser(ex);
        // Routing goes by path alone and never checks the method, so GET and POST to the same path
        // get the same answer. The one exception is editInfo, which completes a first login only
        // on POST.
        switch (ex.path) {
            case "mobile/login": login(ex); break;
            case "mobile/user/editInfo": editInfo(ex); break;
            case "mobile/clientConfig": clientConfig(ex); break;
            case "mobile/app/open": openApp(ex, user); break;
            case "mobile/app/queryUpdate": queryUpdate(ex); break;
            case "mobile/app/visit": count(findApp(ex.param("id")), "visitCount"); answer(ex, 200, ok(new JsonObject())); break;
            case "mobile/log/submit": submitLog(ex); break;
            case "mobile/app/categorys": {
                // the categories of the asked type
                JsonArray categorys = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("categorys")) {
                    if (c.getAsJsonObject().get("type").getAsString().equals(ex.param("type"))) categorys.add(c);
                }
                answer(ex, 200, ok(categorys));
                break;
            }
            case "download/iportal.apk":
                ex.contentType = "application/vnd.android.package-archive";
                ex.body = clientPackage;
                break;
            case "mobile/msg/config":
                // the user's own when logged in, else the portal's default
                answer(ex, 200, ok(user != null && user.has("msgConfig") ? user.get("msgConfig") : data.get("msgConfig")));
                break;
            case "mobile/checkAuth":
                if (loggedIn(ex, user)) {
                    JsonObject d = new JsonObject();
                    d.add("id", user.get("id"));
                    answer(ex, 200, ok(d));
                }
                break;
            case "mobile/user/current":
                if (loggedIn(ex, user)) {
                    answer(ex, 200, ok(publicUser(user)));
                }
                break;
            case "mobile/user/saveMobile":
                if (loggedIn(ex, user)) {
                    saveMobile(ex, user);
                }
                break;
            case "mobile/msg/groupConfig":
                if (loggedIn(ex, user)) {
                    groupConfig(ex, user);
                }
                break;
            case "mobile/app/queryNew":
                if (loggedIn(ex, user)) {
                    queryNewApps(ex, user);
                }
                break;
            case "mobile/app/install":
            case "mobile/app/uninstall":
                if (loggedIn(ex, user)) {
                    installApp(ex, user, ex.path.endsWith("/install"));
                }
                break;
            case "mobile/msg/conversations":
                if (loggedIn(ex, user)) {
                    conversations(ex, user);
                }
                break;
            case "mobile/msg/pushFeedback":
                if (loggedIn(ex, user)) {
                    JsonObject record = new JsonObject();
                    record.add("userId", user.get("id"));
                    record.addProperty("device", ex.param("device"));
                    record.addProperty("extras", ex.param("extras"));
                    data.getAsJsonArray("pushFeedback").add(record);
                    answer(ex, 200, ok(new JsonObject()));
                }
                break;
            case "mobile/contact/friends":
                if (loggedIn(ex, user)) {
                    friends(ex, user);
                }
                break;
            default:
                if (ex.path.matches("apps/\\d+/index\\.html") && findApp(ex.path.split("/")[1]) != null) {
                    // the page of a web app
                    ex.contentType = "text/html;charset=UTF-8";
                    ex.body = "<html><head><title>" + findApp(ex.path.split("/")[1]).get("name").getAsString()
                            + "</title></head><body></body></html>";
                } else {
                    answer(ex, 404, fail("no such path: " + ex.path));
                }
        }
    }

    private static boolean loggedIn(Exchange ex, JsonObject user) {
        if (user == null) {
            answer(ex, 401, fail("未登录"));
        }
        return user != null;
    }

    private void login(Exchange ex) {
        String account = ex.param("username");
        JsonObject user = findUser(account);
        JsonObject rules = data.getAsJsonObject("login");
        long now = System.currentTimeMillis();
        if (user == null) {
            loginError(ex, "20001", null);
            return;
        }
        Long until = lockedUntil.get(account);
        if (until != null && until > now) {
            loginError(ex, "20010", lockText(until - now));
            return;
        }
        if (!user.get("password").getAsString().equals(ex.param("password"))) {
            int count = failures.getOrDefault(account, 0) + 1;
            if (count >= rules.get("maxFailures").getAsInt()) {
                failures.remove(account);
                long lock = rules.get("lockMinutes").getAsLong() * 60000L;
                lockedUntil.put(account, now + lock);
                loginError(ex, "20010", lockText(lock));
            } else {
                failures.put(account, count);
                loginError(ex, "20001", null);
            }
            return;
        }
        failures.remove(account);
        String status = user.get("status").getAsString();
        if (status.equals("left")) {
            loginError(ex, "20004", null);
        } else if (status.equals("disabled")) {
            loginError(ex, "20005", null);
        } else if (status.equals("firstLogin")) {
            loginError(ex, "20003", null);
            if (user.has("actionUrl")) {
                ex.replyHeaders.add(new String[] {"actionUrl", user.get("actionUrl").getAsString().replace("{base}", url())});
            }
        } else {
            addDevice(user, ex.param("deviceKey"));
            byte[] id = new byte[16];
            random.nextBytes(id);
            String session = hex(id);
            sessions.put(session, user.get("id").getAsLong());
            ex.replyHeaders.add(new String[] {"Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly"});
            answer(ex, 200, ok(new JsonObject()));
        }
    }

    private void loginError(Exchange ex, String code, String text) {
        ex.replyHeaders.add(new String[] {"loginErrCode", code});
        if (text != null) {
            ex.replyHeaders.add(new String[] {"loginErrorText", URLEncoder.encode(text, StandardCharsets.UTF_8)});
        }
        answer(ex, 401, fail("login error " + code));
    }

    private static String lockText(long millis) {
        return "登录账号已锁定，请" + Math.max(1, (millis + 59999) / 60000) + "分钟后再试一次";
    }

    /** The first-login page the 20003 answer points at: correct account and password finish it. */
    private void editInfo(Exchange ex) {
        ex.contentType = "text/html;charset=UTF-8";
        JsonObject user = findUser(ex.param("account"));
        if (ex.method.equals("POST") && user != null && user.get("status").getAsString().equals("firstLogin")
                && user.get("password").getAsString().equals(ex.param("password"))) {
            user.addProperty("status", "normal");
            ex.body = "<html><body>success</body></html>";
        } else {
            // the form posts back to this address, account included
            ex.body = "<html><body><form method=\"post\"><input name=\"password\" type=\"password\"/>"
                    + "<button>提交</button></form></body></html>";
        }
    }

    private void clientConfig(Exchange ex) {
        JsonObject d = new JsonObject();
        JsonObject client = data.getAsJsonObject("clients").getAsJsonObject(ex.param("clientType"));
        JsonObject upgrade = new JsonObject();
        if (client != null && compareVersions(client.get("version").getAsString(), ex.param("version")) > 0) {
            upgrade.add("downloadUrl", client.get("downloadUrl"));
            upgrade.add("newVersion", client.get("version"));
            upgrade.add("versionContent", client.get("versionContent"));
            upgrade.add("forceUpdate", client.get("forceUpdate"));
        }
        d.add("upgrade", upgrade);
        d.add("ad", data.get("ad"));
        d.add("ipRange", data.get("ipRange"));
        d.add("appOpenType", data.get("appOpenType"));
        answer(ex, 200, ok(d));
    }

    private void groupConfig(Exchange ex, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject group = e.getAsJsonObject();
            if (group.getAsJsonArray("members").contains(user.get("id"))) {
                JsonObject config = new JsonObject();
                config.add("isEnableGroupNotice", group.get("isEnableGroupNotice"));
                JsonObject item = new JsonObject();
                item.add("groupId", group.get("groupId"));
                item.add("config", config);
                list.add(item);
            }
        }
        answer(ex, 200, ok(list));
    }

    private void saveMobile(Exchange ex, JsonObject user) {
        if (!user.get("id").getAsString().equals(ex.param("userId"))) {
            answer(ex, 200, fail("用户不匹配"));
            return;
        }
        addDevice(user, ex.param("mobileId"));
        answer(ex, 200, ok(new JsonObject()));
    }

    /** New apps (first versions) published after fromTime that this user may use. */
    private void queryNewApps(Exchange ex, JsonObject user) {
        long from = ex.param("fromTime").isEmpty() ? 0 : Long.parseLong(ex.param("fromTime"));
        long last = from;
        JsonArray apps = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = fullApp(e.getAsJsonObject());
            long pub = app.get("pubTime").getAsLong();
            if (pub > from && app.get("id").equals(app.get("orginAppId")) && available(app, ex.param("clientType"))
                    && mayUse(app, user.get("id").getAsLong())) {
                JsonObject item = new JsonObject();
                item.add("appId", app.get("id"));
                item.add("appName", app.get("name"));
                apps.add(item);
                last = Math.max(last, pub);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("lastPubTime", last);
        d.add("apps", apps);
        answer(ex, 200, ok(d));
    }

    /** For each installed version id, the newest later version of the same app, if any. */
    private void queryUpdate(Exchange ex) {
        JsonArray list = new JsonArray();
        for (String id : ex.param("ids").split(",")) {
            JsonObject installed = findApp(id.trim());
            if (installed == null) {
                continue;
            }
            installed = fullApp(installed);
            JsonObject newest = null;
            for (JsonElement e : data.getAsJsonArray("apps")) {
                JsonObject app = fullApp(e.getAsJsonObject());
                if (app.get("orginAppId").equals(installed.get("orginAppId")) && available(app, ex.param("clientType"))
                        && app.get("pubTime").getAsLong() > installed.get("pubTime").getAsLong()
                        && (newest == null || app.get("pubTime").getAsLong() > newest.get("pubTime").getAsLong())) {
                    newest = app;
                }
            }
            if (newest != null) {
                JsonObject item = newest.deepCopy();
                item.remove("pubTime");
                item.remove("users");
                item.remove("clientTypes");
                item.addProperty("oldAppId", installed.get("id").getAsLong());
                list.add(item);
            }
        }
        answer(ex, 200, ok(list));
    }

    private void installApp(Exchange ex, JsonObject user, boolean install) {
        JsonObject app = findApp(ex.param("id"));
        if (app == null || isDeleted(app)) {
            answer(ex, 200, fail("没有该应用"));
            return;
        }
        if (!user.has("installed")) {
            user.add("installed", new JsonArray());
        }
        JsonArray installed = user.getAsJsonArray("installed");
        boolean had = installed.remove(app.get("id"));
        if (install) {
            installed.add(app.get("id"));
            if (!had) {
                count(app, "installCount");
            }
        }
        answer(ex, 200, ok(new JsonObject()));
    }

    private void openApp(Exchange ex, JsonObject user) {
        JsonObject app = findApp(ex.param("id"));
        if (app == null || isDeleted(app)) {
            answer(ex, 200, okText("0"));
            return;
        }
        long userId = user != null ? user.get("id").getAsLong()
                : ex.param("userId").isEmpty() ? 0 : Long.parseLong(ex.param("userId"));
        if (!mayUse(app, userId)) {
            answer(ex, 200, fail("没有使用该应用的权限"));
        } else if (ex.param("isSign").equals("1")) {
            if (user == null) {
                answer(ex, 401, fail("未登录"));
                return;
            }
            byte[] code = new byte[8];
            random.nextBytes(code);
            JsonObject d = new JsonObject();
            d.addProperty("code", hex(code));
            // the time the code stops being valid
            d.addProperty("timestamp", System.currentTimeMillis() + data.get("signValidMinutes").getAsLong() * 60000L);
            answer(ex, 200, ok(d));
        } else {
            answer(ex, 200, okText("1"));
        }
    }

    private void conversations(Exchange ex, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userId").equals(user.get("id"))) {
                JsonObject item = c.deepCopy();
                item.remove("userId");
                list.add(item);
            }
        }
        answer(ex, 200, ok(list));
    }

    private void friends(Exchange ex, JsonObject user) {
        JsonArray list = new JsonArray();
        if (user.has("friends")) {
            for (JsonElement id : user.getAsJsonArray("friends")) {
                for (JsonElement e : data.getAsJsonArray("users")) {
                    if (e.getAsJsonObject().get("id").equals(id)) {
                        JsonObject item = new JsonObject();
                        item.add("friendId", id);
                        item.add("name", e.getAsJsonObject().get("name"));
                        list.add(item);
                    }
                }
            }
        }
        answer(ex, 200, ok(list));
    }

    private void submitLog(Exchange ex) {
        if (ex.param("log").trim().isEmpty()) {
            answer(ex, 200, fail("日志为空"));
            return;
        }
        JsonObject record = new JsonObject();
        record.addProperty("device", ex.param("device"));
        record.addProperty("log", ex.param("log"));
        data.getAsJsonArray("errorLogs").add(record);
        answer(ex, 200, ok(new JsonObject()));
    }

    // ---- data ----

    private JsonObject findUser(String account) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("account").getAsString().equals(account)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject sessionUser(Exchange ex) {
        for (String part : ex.headers.getOrDefault("cookie", "").split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) {
                long id = sessions.get(kv[1]);
                for (JsonElement e : data.getAsJsonArray("users")) {
                    if (e.getAsJsonObject().get("id").getAsLong() == id) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"id", "uxid", "account", "name"}) {
            o.add(key, user.get(key));
        }
        JsonArray devices = user.getAsJsonArray("devices");
        o.addProperty("device", devices.size() == 0 ? "" : devices.get(devices.size() - 1).getAsString());
        return o;
    }

    /** The latest device is the user's device. */
    private static void addDevice(JsonObject user, String device) {
        if (device.isEmpty()) {
            return;
        }
        JsonArray devices = user.getAsJsonArray("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).getAsString().equals(device)) {
                devices.remove(i);
            }
        }
        devices.add(device);
    }

    private JsonObject findApp(String id) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An app entry with the fields the data file leaves out filled in. */
    private static JsonObject fullApp(JsonObject app) {
        JsonObject o = app.deepCopy();
        String id = app.get("id").getAsString();
        Object[][] defaults = {{"orginAppId", app.get("id").getAsLong()}, {"title", app.get("name").getAsString()},
            {"mainUrl", "{base}apps/" + id + "/index.html"}, {"installUrl", ""}, {"packageName", "app" + id},
            {"type", 1}, {"authType", 1}, {"fixed", 0}, {"installCount", 0}, {"hideActionbar", 0}, {"hideStatusBar", 0},
            {"hideBackButton", 0}, {"hideCloseButton", 0}, {"orientation", ""}, {"rightButtonType", ""},
            {"transactionCountUrl", ""}};
        for (Object[] d : defaults) {
            if (!o.has((String) d[0])) {
                if (d[1] instanceof String) {
                    o.addProperty((String) d[0], (String) d[1]);
                } else {
                    o.addProperty((String) d[0], (Number) d[1]);
                }
            }
        }
        return o;
    }

    private static boolean available(JsonObject app, String clientType) {
        return !isDeleted(app) && (!app.has("clientTypes") || app.getAsJsonArray("clientTypes").contains(new JsonPrimitive(clientType)));
    }

    private static void count(JsonObject app, String field) {
        if (app != null) {
            app.addProperty(field, (app.has(field) ? app.get(field).getAsInt() : 0) + 1);
        }
    }

    private static boolean isDeleted(JsonObject app) {
        return app.has("deleted") && app.get("deleted").getAsBoolean();
    }

    private static boolean mayUse(JsonObject app, long userId) {
        if (!app.has("users")) {
            return true;
        }
        for (JsonElement e : app.getAsJsonArray("users")) {
            if (e.getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject okText(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.addProperty("data", text);
        return o;
    }

    /** Positive when a is a later version than b ("1.10.0" > "1.9.2"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length && !y[i].trim().isEmpty() ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
