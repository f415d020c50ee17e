// Stand-in for the VPN SDK's servers: the VPN controller (an HTTPS JSON API, the HttpCode.API_* paths) and the
// gateway (TLS auth frame, virtual address, heartbeats, packet relay), plus the UDP port that checks SPA knocks.
// They command other machines, so this is a plain stand-in: every answer is worked out from the request against
// its own state (keys issued, users added with addUser, sessions, its own gateway and rules); nothing is canned.
// Certificate: made at first start with the JDK's keytool and put into this JVM's trust store (javax.net.ssl.trustStore).
// Tests: VpnStandIn.start() on free ports of 127.0.0.1; controllerPort(), gatewayPort(), spaPort(), spaSecret(),
// the accessors below for what it saw, close(). Alone: main [user:password ...].
package stubserver;

import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VpnStandIn implements Closeable {
    /** Salt the SDK's AddCookiesInterceptor adds when it checks a response's finger header. */
    private static final String RESPONSE_SALT = "salt_placeholder";
    private static final String COOKIE = "SID";
    public static final String GATEWAY_ID = "gw1";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private static SSLContext tls;

    private static class Session {
        final String account;
        final String userId;
        final String token;
        String enToken;
        byte[] virtualIpv4;
        byte[] virtualIpv6;

        Session(String account, String userId, String token) {
            this.account = account;
            this.userId = userId;
            this.token = token;
        }
    }

    private final String host = InetAddress.getLoopbackAddress().getHostAddress();
    private final String spaSecret;
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, String> pendingKeys = new HashMap<>();
    private final Map<String, Session> byToken = new HashMap<>();
    private final Map<String, Session> byEnToken = new HashMap<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private final Map<String, String> virtualIps = new HashMap<>();
    private final Map<String, String> virtualIpv6s = new HashMap<>();
    private final List<String> gatewayCodes = Collections.synchronizedList(new ArrayList<>());
    private final List<String> spaAccess = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> nonces = new LinkedHashSet<>();
    private final Set<Socket> gatewaySockets = Collections.synchronizedSet(new LinkedHashSet<>());
    private final AtomicInteger spaFailed = new AtomicInteger();
    private final AtomicInteger fingerFailed = new AtomicInteger();
    private final AtomicInteger authOk = new AtomicInteger();
    private final AtomicInteger authFailed = new AtomicInteger();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private volatile Boolean lastFingerOk;
    private volatile boolean closed;
    private volatile boolean v2Paths = true;
    private volatile boolean badResponseFinger;
    private volatile int typeTwoGateways = 1;
    private volatile boolean portlessGateway;
    private final List<String> inIpList = List.of("TCP;10.20.0.0/16;80-443", "UDP;10.20.1.0/24;ANY", "ANY;10.30.0.7;ANY", "TCP;fd00:20::/64;443");
    private final List<String> inDomains = List.of();
    private final String dns = "10.20.0.53";
    private volatile int[] connectConfig = {2, 1, 2, 1};
    private int nextHost = 2;

    private HttpsServer httpServer;
    private ExecutorService pool;
    private ServerSocket gatewayServer;
    private DatagramSocket spaSocket;

    private VpnStandIn(String spaSecret) {
        this.spaSecret = spaSecret;
    }

    /** Starts all three servers on free ports of 127.0.0.1 with a fresh SPA secret. */
    public static VpnStandIn start() throws IOException {
        VpnStandIn standIn = new VpnStandIn(hex(16));
        try {
            SSLContext sslContext = tls();
            InetAddress loopback = InetAddress.getLoopbackAddress();
            standIn.pool = Executors.newFixedThreadPool(4, runnable -> daemon(runnable, "vpn-standin-http", false));
            standIn.httpServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
            standIn.httpServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            standIn.httpServer.setExecutor(standIn.pool);
            standIn.httpServer.createContext("/", standIn::handle);
            standIn.httpServer.start();
            standIn.gatewayServer = sslContext.getServerSocketFactory().createServerSocket(0, 50, loopback);
            standIn.spaSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        } catch (GeneralSecurityException | IOException e) {
            standIn.close();
            throw new IOException("VPN stand-in failed to start", e);
        }
        daemon(standIn::gatewayLoop, "vpn-standin-gateway", true);
        daemon(standIn::spaLoop, "vpn-standin-spa", true);
        return standIn;
    }

    public int controllerPort() {
        return httpServer.getAddress().getPort();
    }

    public int gatewayPort() {
        return gatewayServer.getLocalPort();
    }

    public int spaPort() {
        return spaSocket.getLocalPort();
    }

    public String host() {
        return host;
    }

    public String spaSecret() {
        return spaSecret;
    }

    public synchronized VpnStandIn addUser(String account, String password) {
        users.put(account, password);
        return this;
    }

    /** Type-one controller only: the /api/v2 paths answer 404, so the SDK finds server type 1. */
    public VpnStandIn typeOneOnly(boolean on) {
        v2Paths = !on;
        return this;
    }

    /** Reconnect settings served by connectConfig (intervals in seconds). */
    public VpnStandIn connectConfig(int retryTimes, int retryInterval, int detectTimes, int detectInterval) {
        connectConfig = new int[]{retryTimes, retryInterval, detectTimes, detectInterval};
        return this;
    }

    /** The gateway answers this code (e.g. 0x8009, 0x800B) to the user's otherwise valid auth frame. */
    public synchronized VpnStandIn refuseUser(String account, int code) {
        refusals.put(account, code);
        return this;
    }

    /** The host number (last byte of 10.8.0.x and of the IPv6 address) that the next new session gets. */
    public synchronized VpnStandIn nextHost(int hostNumber) {
        nextHost = hostNumber;
        return this;
    }

    /** How many gateways the type-two rules list ("gw1", "gw2", ..., all at this address). */
    public VpnStandIn typeTwoGateways(int count) {
        typeTwoGateways = count;
        return this;
    }

    /** The gateway address in the rules lacks its ":port" part. */
    public VpnStandIn portlessGateway(boolean on) {
        portlessGateway = on;
        return this;
    }

    /** Responses carry a finger header that does not match their body. */
    public VpnStandIn badResponseFinger(boolean on) {
        badResponseFinger = on;
        return this;
    }

    /** Ends the account's sessions on the server side (its token is refused from then on). */
    public synchronized void endSession(String account) {
        removeSessions(byToken, account);
        removeSessions(byEnToken, account);
    }

    /** Closes every open gateway connection (a dropped tunnel). */
    public void dropGatewayConnections() {
        synchronized (gatewaySockets) {
            for (Socket socket : gatewaySockets) {
                closeQuietly(socket);
            }
        }
    }

    public synchronized boolean hasSession(String account) {
        for (Session session : byToken.values()) {
            if (session.account.equals(account)) {
                return true;
            }
        }
        return false;
    }

    /** Last virtual IPv4 the SDK reported for the account ("" after a clear, null if none). */
    public synchronized String reportedVirtualIp(String account) {
        return virtualIps.get(account);
    }

    public synchronized String reportedVirtualIpv6(String account) {
        return virtualIpv6s.get(account);
    }

    /** The IPv4 address the gateway gave the account's session, null before gateway authentication. */
    public synchronized String assignedVirtualIp(String account) {
        for (Session session : byToken.values()) {
            if (session.account.equals(account) && session.virtualIpv4 != null) {
                return addr(session.virtualIpv4);
            }
        }
        return null;
    }

    public List<String> gatewayCodeReports() {
        return copy(gatewayCodes);
    }

    public int spaFailed() {
        return spaFailed.get();
    }

    /** Access strings of the SPA packets that passed the check, e.g. "tcp/443". */
    public List<String> spaAccess() {
        return copy(spaAccess);
    }

    /** null until a signed request came, then whether the last request's finger matched. */
    public Boolean lastFingerOk() {
        return lastFingerOk;
    }

    public int fingerFailed() {
        return fingerFailed.get();
    }

    public int gatewayAuthOk() {
        return authOk.get();
    }

    public int gatewayAuthFailed() {
        return authFailed.get();
    }

    public int heartbeats() {
        return heartbeats.get();
    }

    /** IP packets the gateway received (as sent, before reflection). */
    public List<byte[]> gatewayPackets() {
        return copy(packets);
    }

    /** "METHOD path" of each controller request. */
    public List<String> requests() {
        return copy(requests);
    }

    @Override
    public void close() {
        closed = true;
        if (httpServer != null) {
            httpServer.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        closeQuietly(gatewayServer);
        if (spaSocket != null) {
            spaSocket.close();
        }
        dropGatewayConnections();
    }

    // ---------------- controller ----------------

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Headers requestHeaders = ex.getRequestHeaders();
            add(requests, method + " " + path);
            Map<String, Object> answer;
            String finger = requestHeaders.getFirst("finger");
            if (finger != null
                    && !fingerMatches(requestHeaders, finger, "GET".equals(method) ? nz(ex.getRequestURI().getRawQuery()) : body)) {
                answer = reply("403", "请求签名校验失败", null);
            } else {
                answer = route(ex, method + " " + path, body, requestHeaders);
            }
            String json = GSON.toJson(answer);
            String requestId = digits(32);
            Headers responseHeaders = ex.getResponseHeaders();
            responseHeaders.add("Content-Type", "application/json; charset=utf-8");
            responseHeaders.add("Current-Version", "1.2.0");
            responseHeaders.add("Version", "2.0");
            responseHeaders.add("requestId", requestId);
            responseHeaders.add("finger", md5(json + requestId + RESPONSE_SALT + requestId + (badResponseFinger ? "x" : "")));
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            String code = String.valueOf(answer.get("code"));
            ex.sendResponseHeaders(code.equals("404") || code.equals("403") ? Integer.parseInt(code) : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The SDK signs with MD5(content + now + requestId + endevid + requestId + Authorization). */
    private boolean fingerMatches(Headers headers, String finger, String content) {
        String requestId = nz(headers.getFirst("requestId"));
        boolean ok = md5(content + nz(headers.getFirst("now")) + requestId + nz(headers.getFirst("endevid")) + requestId
                + nz(headers.getFirst("Authorization"))).equalsIgnoreCase(finger);
        lastFingerOk = ok;
        if (!ok) {
            fingerFailed.incrementAndGet();
        }
        return ok;
    }

    private Map<String, Object> route(HttpExchange ex, String req, String body, Headers headers) {
        if (req.startsWith("/api/v2/", req.indexOf(' ') + 1) && !v2Paths) {
            return reply("404", "Not Found", null);
        }
        JsonObject bodyJson = json(body);
        if (is(req, HttpCode.API_GENERATEKEY)) {
            String key = hex(8);
            synchronized (this) {
                pendingKeys.put(key, key);
            }
            return ok(key);
        }
        if (is(req, HttpCode.API_TWO_GENERATEKEY)) {
            String key = hex(8);
            String enToken = hex(16) + "-" + key;
            synchronized (this) {
                pendingKeys.put(enToken, key);
            }
            return ok(Map.of("enToken", enToken));
        }
        if (is(req, HttpCode.API_LOGIN)) {
            return login(ex, str(bodyJson, "username"), str(bodyJson, "password"), str(bodyJson, "key"), false);
        }
        if (is(req, HttpCode.API_TWO_LOGIN)) {
            return login(ex, str(bodyJson, "account"), str(bodyJson, "passwd"), bearer(headers), true);
        }
        if (is(req, HttpCode.API_CONTROLLER)) {
            return ok(List.of(Map.of("host", host, "publicClientPort", String.valueOf(controllerPort()))));
        }
        if (is(req, HttpCode.API_apkRelease)) {
            return reply("200", "OK", null);
        }
        Session session = session(headers);
        if (session == null) {
            return knownPath(req) ? reply("1000", "会话已过期，请重新登录", null) : reply("404", "Not Found", null);
        }
        if (is(req, HttpCode.API_LOGOUT) || is(req, HttpCode.API_TWO_LOGOUT)) {
            synchronized (this) {
                byToken.remove(session.token);
                if (session.enToken != null) {
                    byEnToken.remove(session.enToken);
                }
            }
            return reply("200", "OK", null);
        }
        if (req.startsWith("GET " + HttpCode.API_TERMINALRULES.desc())) {
            if (!req.substring(4 + HttpCode.API_TERMINALRULES.desc().length()).equals(session.userId)) {
                return reply("1000", "无权获取该用户的规则", null);
            }
            return ok(Map.of("server", gatewayField(), "filter_rules", Map.of("in_ip_list", inIpList, "in_domain_filter", inDomains),
                    "gateway_list", List.of(gatewayRule())));
        }
        if (is(req, HttpCode.API_TWO_TERMINALRULES)) {
            List<Map<String, Object>> gateways = new ArrayList<>();
            for (int n = 1; n <= typeTwoGateways; n++) {
                Map<String, Object> rule = gatewayRule();
                rule.put("id", "gw" + n);
                rule.put("uniqueNo", "gw" + n);
                gateways.add(rule);
            }
            return ok(Map.of("gateway_list", gateways));
        }
        if (is(req, HttpCode.API_TWO_TERMINALCONTROLRULES)) {
            List<Object> actions = new ArrayList<>();
            for (String ipRule : inIpList) {
                actions.add(Map.of("type", "ip", "action", "tunnel", "policy", ipRule));
            }
            for (String domain : inDomains) {
                actions.add(Map.of("type", "domain", "action", "tunnel", "policy", domain));
            }
            return ok(List.of(Map.of("scopeId", "0", "policyActionVos", actions)));
        }
        if (is(req, HttpCode.API_UPDATEUSERSESSION) || is(req, HttpCode.API_TWO_UPDATEUSERSESSION)) {
            synchronized (this) {
                virtualIps.put(session.account, nz(str(bodyJson, "virtualIp")));
                if (bodyJson.has("virtualIpV6")) {
                    virtualIpv6s.put(session.account, nz(str(bodyJson, "virtualIpV6")));
                }
            }
            return reply("200", "OK", null);
        }
        if (is(req, HttpCode.API_CLEARVIRTUALIP)) {
            synchronized (this) {
                virtualIps.put(session.account, "");
            }
            return reply("200", "OK", null);
        }
        if (is(req, HttpCode.API_GATAWAY_CODE)) {
            if (!GATEWAY_ID.equals(str(bodyJson, "unique"))) {
                return reply("1001", "网关不存在", null);
            }
            add(gatewayCodes, str(bodyJson, "unique"));
            return reply("200", "OK", null);
        }
        if (req.startsWith("GET " + HttpCode.API_TWO_CHECKBYPOOLID.desc())) {
            if (!req.endsWith("/" + GATEWAY_ID)) {
                return reply("1001", "网关不存在", null);
            }
            return ok(Map.of("ip", gatewayField(), "gatewayRulesVo", gatewayRule()));
        }
        if (is(req, HttpCode.API_CONNECT)) {
            int[] config = connectConfig;
            return ok(Map.of("retryTimes", config[0], "retryInterval", config[1], "detectTimes", config[2], "detectInterval", config[3]));
        }
        if (is(req, HttpCode.API_MQTT)) {
            String user = str(bodyJson, "userId");
            return session.account.equals(user) || session.userId.equals(user)
                    ? reply("200", "OK", null)
                    : reply("1000", "用户不匹配", null);
        }
        return reply("404", "Not Found", null);
    }

    /** Password decrypted with the key this server issued (AES/CBC/PKCS5, the key reversed as IV), then checked. */
    private Map<String, Object> login(HttpExchange ex, String account, String encrypted, String keyId, boolean two) {
        String key;
        String password = null;
        synchronized (this) {
            key = keyId == null ? null : pendingKeys.remove(keyId);
        }
        if (key == null) {
            return reply("1003", "密钥无效或已过期", null);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(new StringBuilder(key).reverse().toString().getBytes(StandardCharsets.UTF_8)));
            password = new String(cipher.doFinal(Base64.getMimeDecoder().decode(nz(encrypted))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // undecryptable: counts as a wrong password
        }
        Session session;
        synchronized (this) {
            if (account == null || password == null || !password.equals(users.get(account))) {
                return reply("1001", "用户名或密码错误", null);
            }
            session = new Session(account, String.valueOf(new ArrayList<>(users.keySet()).indexOf(account) + 1), hex(16));
            byToken.put(session.token, session);
            if (two) {
                session.enToken = keyId;
                byEnToken.put(keyId, session);
            }
        }
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.token + "; Path=/; HttpOnly");
        if (two) {
            return ok(Map.of("userId", session.userId, "account", account, "name", account, "token", session.token));
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", session.userId);
        user.put("username", account);
        user.put("name", account);
        user.put("rank", "1");
        user.put("sid", session.token);
        user.put("email", "");
        user.put("md5Email", "");
        user.put("mobile", "");
        user.put("md5Mobile", "");
        user.put("strategyCode", "");
        user.put("strategyMessage", "");
        user.put("strongPass", true);
        return ok(user);
    }

    /** The session from "Authorization: Bearer enToken" (type two) or the session cookie (both types). */
    private synchronized Session session(Headers headers) {
        String enToken = bearer(headers);
        if (enToken != null && byEnToken.containsKey(enToken)) {
            return byEnToken.get(enToken);
        }
        for (String cookieHeader : headers.getOrDefault("Cookie", List.of())) {
            for (String cookie : cookieHeader.split(";")) {
                if (cookie.trim().startsWith(COOKIE + "=") && byToken.containsKey(cookie.trim().substring(COOKIE.length() + 1))) {
                    return byToken.get(cookie.trim().substring(COOKIE.length() + 1));
                }
            }
        }
        return null;
    }

    private String gatewayField() {
        return "||" + host + (portlessGateway ? "" : ":" + gatewayPort()) + "||" + gatewayPort();
    }

    private Map<String, Object> gatewayRule() {
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("id", GATEWAY_ID);
        rule.put("uniqueNo", GATEWAY_ID);
        rule.put("name", "stand-in gateway");
        rule.put("ip", gatewayField());
        rule.put("dns", dns);
        rule.put("spaPort", String.valueOf(spaPort()));
        rule.put("internalDnsResolveStatus", "true");
        rule.put("internalDNSResolveStatus", "true");
        rule.put("inIpList", inIpList);
        rule.put("inDomainFilter", inDomains);
        rule.put("inDomain", inDomains);
        return rule;
    }

    private static boolean knownPath(String req) {
        for (HttpCode httpCode : HttpCode.values()) {
            if (httpCode.name().startsWith("API_") && req.startsWith(httpCode.code() + " " + httpCode.desc())) {
                return true;
            }
        }
        return false;
    }

    private static boolean is(String req, HttpCode httpCode) {
        return req.equals(httpCode.code() + " " + httpCode.desc());
    }

    private static Map<String, Object> ok(Object data) {
        return reply("200", "OK", data);
    }

    private static Map<String, Object> reply(String code, String messages, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("messages", messages);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static String bearer(Headers headers) {
        String authorization = nz(headers.getFirst("Authorization"));
        return authorization.startsWith("Bearer ") && authorization.length() > 7 ? authorization.substring(7).trim() : null;
    }

    private static JsonObject json(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    // ---------------- gateway ----------------

    private void gatewayLoop() {
        while (!closed) {
            Socket socket;
            try {
                socket = gatewayServer.accept();
            } catch (IOException e) {
                return;
            }
            gatewaySockets.add(socket);
            daemon(() -> serveGateway(socket), "vpn-standin-tunnel", true);
        }
    }

    private void serveGateway(Socket connection) {
        try (Socket socket = connection) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[4];
            in.readFully(head);
            int len = u16(head, 2);
            if (len < 19 || len > 4096) {
                return;
            }
            byte[] frame = Arrays.copyOf(head, len);
            in.readFully(frame, 4, len - 4);
            // Auth frame: 1,1,len(2), 0000, 1000, tag 1,0 + len(1) + user, tag 2,0 + len(1) + token, 0xff
            Session session = null;
            String user = null;
            int offset = 12;
            if (frame[offset] == 1 && frame[offset + 1] == 0 && offset + 3 + (frame[offset + 2] & 0xff) + 3 <= len) {
                user = new String(frame, offset + 3, frame[offset + 2] & 0xff, StandardCharsets.UTF_8);
                offset += 3 + (frame[offset + 2] & 0xff);
                if (frame[offset] == 2 && frame[offset + 1] == 0 && offset + 3 + (frame[offset + 2] & 0xff) <= len) {
                    String token = new String(frame, offset + 3, frame[offset + 2] & 0xff, StandardCharsets.UTF_8);
                    synchronized (this) {
                        session = byToken.get(token);
                    }
                }
            }
            int code;
            synchronized (this) {
                code = session == null || !session.account.equals(user) ? 0x8000 : refusals.getOrDefault(user, 0);
            }
            out.write(new byte[]{1, 2, 0, 12, (byte) 0x80, 1, 0, 4, 1, 0, (byte) (code >> 8), (byte) code});
            out.flush();
            if (code != 0) {
                authFailed.incrementAndGet();
                return;
            }
            authOk.incrementAndGet();
            out.write(addressRecord(session));
            out.flush();
            relay(in, out);
        } catch (IOException e) {
            // connection ended
        } finally {
            gatewaySockets.remove(connection);
        }
    }

    /** Tag 0x0b IPv4, 0x0c mask, 0x35 IPv6, each tag + 2-byte length + value, behind an 8-byte header (type 3). */
    private synchronized byte[] addressRecord(Session session) {
        if (session.virtualIpv4 == null) {
            int hostNumber = nextHost;
            nextHost = hostNumber >= 250 ? 2 : hostNumber + 1;
            session.virtualIpv4 = new byte[]{10, 8, 0, (byte) hostNumber};
            session.virtualIpv6 = new byte[16];
            session.virtualIpv6[0] = (byte) 0xfd;
            session.virtualIpv6[13] = 10;
            session.virtualIpv6[14] = 8;
            session.virtualIpv6[15] = (byte) hostNumber;
        }
        byte[] record = new byte[8 + 7 + 7 + 19];
        record[0] = 1;
        record[1] = 3;
        record[3] = (byte) record.length;
        record[8] = 0x0b;
        record[10] = 4;
        System.arraycopy(session.virtualIpv4, 0, record, 11, 4);
        record[15] = 0x0c;
        record[17] = 4;
        record[18] = (byte) 255;
        record[19] = (byte) 255;
        record[20] = (byte) 255;
        record[22] = 0x35;
        record[24] = 16;
        System.arraycopy(session.virtualIpv6, 0, record, 25, 16);
        return record;
    }

    /** Heartbeat {1,1,0,12,...} -> {1,2,0,12,...}; an IP frame (12-byte header, type 4 or 8) comes back reflected behind an 8-byte header. */
    private void relay(DataInputStream in, OutputStream out) throws IOException {
        byte[] head = new byte[4];
        while (!closed) {
            in.readFully(head);
            int len = u16(head, 2);
            if (len < 4) {
                return;
            }
            byte[] rest = new byte[len - 4];
            in.readFully(rest);
            if (head[1] == 1) {
                heartbeats.incrementAndGet();
                byte[] answer = new byte[len];
                answer[0] = 1;
                answer[1] = 2;
                answer[2] = head[2];
                answer[3] = head[3];
                System.arraycopy(rest, 0, answer, 4, rest.length);
                out.write(answer);
            } else if ((head[1] == 4 || head[1] == 8) && len > 12) {
                byte[] packet = Arrays.copyOfRange(rest, 8, rest.length);
                synchronized (packets) {
                    packets.add(packet.clone());
                }
                swap(packet);
                byte[] reflected = new byte[8 + packet.length];
                reflected[0] = 1;
                reflected[1] = head[1];
                reflected[2] = (byte) (reflected.length >> 8);
                reflected[3] = (byte) reflected.length;
                System.arraycopy(packet, 0, reflected, 8, packet.length);
                out.write(reflected);
            }
            out.flush();
        }
    }

    /** Swaps source and destination address (and TCP/UDP ports); the checksums stay valid. */
    private static void swap(byte[] packet) {
        int version = packet.length > 0 ? (packet[0] & 0xf0) >> 4 : 0;
        int addressOffset;
        int addressLength;
        int transportOffset;
        int protocol;
        if (version == 4 && packet.length >= 20) {
            addressOffset = 12;
            addressLength = 4;
            transportOffset = (packet[0] & 0x0f) * 4;
            protocol = packet[9];
        } else if (version == 6 && packet.length >= 40) {
            addressOffset = 8;
            addressLength = 16;
            transportOffset = 40;
            protocol = packet[6];
        } else {
            return;
        }
        swapRange(packet, addressOffset, addressOffset + addressLength, addressLength);
        if ((protocol == 6 || protocol == 17) && packet.length >= transportOffset + 4) {
            swapRange(packet, transportOffset, transportOffset + 2, 2);
        }
    }

    private static void swapRange(byte[] bytes, int first, int second, int length) {
        for (int i = 0; i < length; i++) {
            byte saved = bytes[first + i];
            bytes[first + i] = bytes[second + i];
            bytes[second + i] = saved;
        }
    }

    // ---------------- SPA ----------------

    private void spaLoop() {
        byte[] buf = new byte[2048];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                spaSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            checkSpa(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }

    /** "SPA1;nonce;time;address;port;access;hmac", HMAC-SHA256 (hex) over the text before the last ';'; fresh time, unseen nonce. */
    private void checkSpa(String text) {
        String[] fields = text.split(";", -1);
        boolean ok = false;
        try {
            if (fields.length == 7 && fields[0].equals("SPA1") && fields[1].matches("[0-9a-f]{32}")
                    && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(fields[2])) <= 300) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(spaSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                String expect = toHex(mac.doFinal(text.substring(0, text.lastIndexOf(';')).getBytes(StandardCharsets.UTF_8)));
                synchronized (nonces) {
                    ok = MessageDigest.isEqual(expect.getBytes(StandardCharsets.US_ASCII), fields[6].getBytes(StandardCharsets.US_ASCII))
                            && nonces.add(fields[1]);
                }
            }
        } catch (GeneralSecurityException | NumberFormatException e) {
            ok = false;
        }
        if (ok) {
            add(spaAccess, fields[5]);
        } else {
            spaFailed.incrementAndGet();
        }
    }

    // ---------------- helpers ----------------

    /** One self-made certificate per JVM, from the JDK's keytool, into a temporary keystore deleted after loading. */
    private static synchronized SSLContext tls() throws IOException, GeneralSecurityException {
        if (tls != null) {
            return tls;
        }
        String pass = hex(12);
        Path dir = Files.createTempDirectory("vpn-standin");
        Path keyStoreFile = dir.resolve("standin.p12");
        try {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.toString(), "-storepass", pass, "-keypass", pass)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
                keytool.destroyForcibly();
                throw new IOException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStoreFile)) {
                keyStore.load(in, pass.toCharArray());
            }
            // the certificate goes into this JVM's trust store, as a device gets its controller's certificate installed
            Path trustStoreFile = Files.createTempFile("vpn-standin-trust", ".p12");
            trustStoreFile.toFile().deleteOnExit();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
            try (OutputStream out = Files.newOutputStream(trustStoreFile)) {
                trustStore.store(out, pass.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trustStoreFile.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", pass);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, pass.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagerFactory.getKeyManagers(), null, RANDOM);
            tls = context;
            return tls;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(keyStoreFile);
            Files.deleteIfExists(dir);
        }
    }

    private static Thread daemon(Runnable runnable, String name, boolean start) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        if (start) {
            thread.start();
        }
        return thread;
    }


    private static void removeSessions(Map<String, Session> sessions, String account) {
        Iterator<Session> iterator = sessions.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().account.equals(account)) {
                iterator.remove();
            }
        }
    }

    private static void add(List<String> list, String entry) {
        synchronized (list) {
            list.add(entry);
        }
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }

    private static int u16(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) << 8 | (bytes[offset + 1] & 0xff);
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    private static String addr(byte[] address) {
        try {
            return InetAddress.getByAddress(address).getHostAddress();
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte value : bytes) {
            sb.append(String.format("%02x", value & 0xff));
        }
        return sb.toString();
    }

    private static String hex(int bytes) {
        byte[] randomBytes = new byte[bytes];
        RANDOM.nextBytes(randomBytes);
        return toHex(randomBytes);
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        VpnStandIn standIn = start();
        for (String arg : args) {
            int colon = arg.indexOf(':');
            if (colon > 0) {
                standIn.addUser(arg.substring(0, colon), arg.substring(colon + 1));
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        System.out.println("VPN stand-in on " + standIn.host() + ": controller (HTTPS) " + standIn.controllerPort() + ", gateway (TLS) "
                + standIn.gatewayPort() + ", SPA (UDP) " + standIn.spaPort() + "; users " + standIn.users.keySet());
        System.out.println("INITBean: EnsbrainHost=" + standIn.host() + " EnsbrainPort=" + standIn.controllerPort() + " DoorPort="
                + standIn.controllerPort() + " SpaServerPort=" + standIn.spaPort() + " SpaSharedSecret=" + standIn.spaSecret());
        new CountDownLatch(1).await();
    }
}
