// Stand-in for the VPN SDK's servers: the VPN controller (an HTTPS JSON API, the HttpCode.API_* paths) and the
// gateway (TLS auth frame, virtual address, heartbeats, packet relay), plus the UDP port that checks SPA knocks.
// They command other machines, so this is a plain stand-in: every answer is worked out from the request against
// its own state (keys issued, users added with addUser, sessions, its own gateway and rules); nothing is canned.
// Certificate: made at first start with the JDK's keytool (the SDK trusts any certificate).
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
        final String account, userId, token;
        String enToken;
        byte[] v4, v6;
        Session(String account, String userId, String token) {
            this.account = account;
            this.userId = userId;
            this.token = token;
        }
    }

    private final String host = InetAddress.getLoopbackAddress().getHostAddress();
    private final String spaSecret;
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, String> pendingKeys = bounded(256);
    private final Map<String, Session> byToken = new HashMap<>(), byEnToken = new HashMap<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private final Map<String, String> virtualIps = new HashMap<>(), virtualIpv6s = new HashMap<>();
    private final List<String> gatewayCodes = Collections.synchronizedList(new ArrayList<>());
    private final List<String> spaAccess = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> nonces = new LinkedHashSet<>();
    private final Set<Socket> gatewaySockets = Collections.synchronizedSet(new LinkedHashSet<>());
    private final AtomicInteger spaFailed = new AtomicInteger(), fingerFailed = new AtomicInteger();
    private final AtomicInteger authOk = new AtomicInteger(), authFailed = new AtomicInteger(), heartbeats = new AtomicInteger();
    private volatile Boolean lastFingerOk;
    private volatile boolean closed, v2 = true, badResponseFinger;
    private volatile List<String> inIpList = List.of("TCP;10.20.0.0/16;80-443", "UDP;10.20.1.0/24;ANY", "ANY;10.30.0.7;ANY", "TCP;fd00:20::/64;443");
    private volatile List<String> inDomains = List.of();
    private volatile String dns = "10.20.0.53";
    private volatile int[] connectConfig = {2, 1, 2, 1};
    private int nextHost = 2;

    private HttpsServer http;
    private ExecutorService pool;
    private ServerSocket gateway;
    private DatagramSocket spa;

    private VpnStandIn(String spaSecret) {
        this.spaSecret = spaSecret;
    }

    /** Starts all three servers on free ports of 127.0.0.1 with a fresh SPA secret. */
    public static VpnStandIn start() throws IOException {
        VpnStandIn s = new VpnStandIn(hex(16));
        try {
            SSLContext ctx = tls();
            InetAddress lo = InetAddress.getLoopbackAddress();
            s.pool = Executors.newFixedThreadPool(4, r -> daemon(r, "vpn-standin-http", false));
            s.http = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
            s.http.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            s.gateway = ctx.getServerSocketFactory().createServerSocket(0, 50, lo);
            s.spa = new DatagramSocket(new InetSocketAddress(lo, 0));
        } catch (GeneralSecurityException | IOException e) {
            s.close();
            throw new IOException("VPN stand-in failed to start", e);
        }
        daemon(s::gatewayLoop, "vpn-standin-gateway", true);
        daemon(s::spaLoop, "vpn-standin-spa", true);
        return s;
    }

    public int controllerPort() { return http.getAddress().getPort(); }
    public int gatewayPort() { return gateway.getLocalPort(); }
    public int spaPort() { return spa.getLocalPort(); }
    public String host() { return host; }
    public String spaSecret() { return spaSecret; }

    public synchronized VpnStandIn addUser(String account, String password) { users.put(account, password); return this; }
    /** Type-one controller only: the /api/v2 paths answer 404, so the SDK finds server type 1. */
    public VpnStandIn typeOneOnly(boolean on) { v2 = !on; return this; }
    public VpnStandIn rules(List<String> inIpList, List<String> inDomains, String dns) {
        this.inIpList = List.copyOf(inIpList); this.inDomains = List.copyOf(inDomains); this.dns = dns; return this;
    }
    /** Reconnect settings served by connectConfig (intervals in seconds). */
    public VpnStandIn connectConfig(int retryTimes, int retryInterval, int detectTimes, int detectInterval) {
        connectConfig = new int[]{retryTimes, retryInterval, detectTimes, detectInterval}; return this;
    }
    /** The gateway answers this code (e.g. 0x8009, 0x800B) to the user's otherwise valid auth frame. */
    public synchronized VpnStandIn refuseUser(String account, int code) { refusals.put(account, code); return this; }
    /** Responses carry a finger header that does not match their body. */
    public VpnStandIn badResponseFinger(boolean on) { badResponseFinger = on; return this; }
    /** Ends the account's sessions on the server side (its token is refused from then on). */
    public synchronized void endSession(String account) {
        byToken.values().removeIf(s -> s.account.equals(account));
        byEnToken.values().removeIf(s -> s.account.equals(account));
    }
    /** Closes every open gateway connection (a dropped tunnel). */
    public void dropGatewayConnections() {
        synchronized (gatewaySockets) { for (Socket s : gatewaySockets) closeQuietly(s); }
    }

    public synchronized boolean hasSession(String account) { return byToken.values().stream().anyMatch(s -> s.account.equals(account)); }
    /** Last virtual IPv4 the SDK reported for the account ("" after a clear, null if none). */
    public synchronized String reportedVirtualIp(String account) { return virtualIps.get(account); }
    public synchronized String reportedVirtualIpv6(String account) { return virtualIpv6s.get(account); }
    /** The IPv4 address the gateway gave the account's session, null before gateway authentication. */
    public synchronized String assignedVirtualIp(String account) {
        for (Session s : byToken.values()) if (s.account.equals(account) && s.v4 != null) return addr(s.v4);
        return null;
    }
    public List<String> gatewayCodeReports() { return copy(gatewayCodes); }
    public int spaFailed() { return spaFailed.get(); }
    /** Access strings of the SPA packets that passed the check, e.g. "tcp/443". */
    public List<String> spaAccess() { return copy(spaAccess); }
    /** null until a signed request came, then whether the last request's finger matched. */
    public Boolean lastFingerOk() { return lastFingerOk; }
    public int fingerFailed() { return fingerFailed.get(); }
    public int gatewayAuthOk() { return authOk.get(); }
    public int gatewayAuthFailed() { return authFailed.get(); }
    public int heartbeats() { return heartbeats.get(); }
    /** IP packets the gateway received (as sent, before reflection). */
    public List<byte[]> gatewayPackets() { return copy(packets); }
    /** "METHOD path" of each controller request. */
    public List<String> requests() { return copy(requests); }

    @Override
    public void close() {
        closed = true;
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        closeQuietly(gateway);
        if (spa != null) spa.close();
        dropGatewayConnections();
    }

    // ---------------- controller ----------------

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Headers h = ex.getRequestHeaders();
            add(requests, method + " " + path);
            Map<String, Object> answer;
            String finger = h.getFirst("finger");
            if (finger != null && !fingerMatches(h, finger, "GET".equals(method) ? nz(ex.getRequestURI().getRawQuery()) : body)) {
                answer = reply("403", "请求签名校验失败", null);
            } else {
                answer = route(ex, method + " " + path, body, h);
            }
            String json = GSON.toJson(answer);
            String rid = digits(32);
            Headers out = ex.getResponseHeaders();
            out.add("Content-Type", "application/json; charset=utf-8");
            out.add("Current-Version", "1.2.0");
            out.add("Version", "2.0");
            out.add("requestId", rid);
            out.add("finger", md5(json + rid + RESPONSE_SALT + rid + (badResponseFinger ? "x" : "")));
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
    private boolean fingerMatches(Headers h, String finger, String content) {
        String rid = nz(h.getFirst("requestId"));
        boolean ok = md5(content + nz(h.getFirst("now")) + rid + nz(h.getFirst("endevid")) + rid + nz(h.getFirst("Authorization"))).equalsIgnoreCase(finger);
        lastFingerOk = ok;
        if (!ok) fingerFailed.incrementAndGet();
        return ok;
    }

    private Map<String, Object> route(HttpExchange ex, String req, String body, Headers h) {
        if (req.startsWith("/api/v2/", req.indexOf(' ') + 1) && !v2) return reply("404", "Not Found", null);
        JsonObject j = json(body);
        if (is(req, HttpCode.API_GENERATEKEY)) {
            String key = hex(8);
            synchronized (this) { pendingKeys.put(key, key); }
            return ok(key);
        }
        if (is(req, HttpCode.API_TWO_GENERATEKEY)) {
            String key = hex(8), enToken = hex(16) + "-" + key;
            synchronized (this) { pendingKeys.put(enToken, key); }
            return ok(Map.of("enToken", enToken));
        }
        if (is(req, HttpCode.API_LOGIN)) return login(ex, str(j, "username"), str(j, "password"), str(j, "key"), false);
        if (is(req, HttpCode.API_TWO_LOGIN)) return login(ex, str(j, "account"), str(j, "passwd"), bearer(h), true);
        if (is(req, HttpCode.API_CONTROLLER)) return ok(List.of(Map.of("host", host, "publicClientPort", String.valueOf(controllerPort()))));
        if (is(req, HttpCode.API_apkRelease)) return reply("200", "OK", null);
        Session s = session(h);
        if (s == null) return knownPath(req) ? reply("1000", "会话已过期，请重新登录", null) : reply("404", "Not Found", null);
        if (is(req, HttpCode.API_LOGOUT) || is(req, HttpCode.API_TWO_LOGOUT)) {
            synchronized (this) { byToken.remove(s.token); if (s.enToken != null) byEnToken.remove(s.enToken); }
            return reply("200", "OK", null);
        }
        if (req.startsWith("GET " + HttpCode.API_TERMINALRULES.desc())) {
            if (!req.substring(4 + HttpCode.API_TERMINALRULES.desc().length()).equals(s.userId)) return reply("1000", "无权获取该用户的规则", null);
            return ok(Map.of("server", gatewayField(), "filter_rules", Map.of("in_ip_list", inIpList, "in_domain_filter", inDomains),
                    "gateway_list", List.of(gatewayRule())));
        }
        if (is(req, HttpCode.API_TWO_TERMINALRULES)) return ok(Map.of("gateway_list", List.of(gatewayRule())));
        if (is(req, HttpCode.API_TWO_TERMINALCONTROLRULES)) {
            List<Object> actions = new ArrayList<>();
            for (String r : inIpList) actions.add(Map.of("type", "ip", "action", "tunnel", "policy", r));
            for (String d : inDomains) actions.add(Map.of("type", "domain", "action", "tunnel", "policy", d));
            return ok(List.of(Map.of("scopeId", "0", "policyActionVos", actions)));
        }
        if (is(req, HttpCode.API_UPDATEUSERSESSION) || is(req, HttpCode.API_TWO_UPDATEUSERSESSION)) {
            synchronized (this) {
                virtualIps.put(s.account, nz(str(j, "virtualIp")));
                if (j.has("virtualIpV6")) virtualIpv6s.put(s.account, nz(str(j, "virtualIpV6")));
            }
            return reply("200", "OK", null);
        }
        if (is(req, HttpCode.API_CLEARVIRTUALIP)) {
            synchronized (this) { virtualIps.put(s.account, ""); }
            return reply("200", "OK", null);
        }
        if (is(req, HttpCode.API_GATAWAY_CODE)) {
            if (!GATEWAY_ID.equals(str(j, "unique"))) return reply("1001", "网关不存在", null);
            add(gatewayCodes, str(j, "unique"));
            return reply("200", "OK", null);
        }
        if (req.startsWith("GET " + HttpCode.API_TWO_CHECKBYPOOLID.desc())) {
            if (!req.endsWith("/" + GATEWAY_ID)) return reply("1001", "网关不存在", null);
            return ok(Map.of("ip", gatewayField(), "gatewayRulesVo", gatewayRule()));
        }
        if (is(req, HttpCode.API_CONNECT)) {
            int[] c = connectConfig;
            return ok(Map.of("retryTimes", c[0], "retryInterval", c[1], "detectTimes", c[2], "detectInterval", c[3]));
        }
        if (is(req, HttpCode.API_MQTT)) {
            String user = str(j, "userId");
            return s.account.equals(user) || s.userId.equals(user) ? reply("200", "OK", null) : reply("1000", "用户不匹配", null);
        }
        return reply("404", "Not Found", null);
    }

    /** Password decrypted with the key this server issued (AES/CBC/PKCS5, the key reversed as IV), then checked. */
    private Map<String, Object> login(HttpExchange ex, String account, String encrypted, String keyId, boolean two) {
        String key, password = null;
        synchronized (this) { key = keyId == null ? null : pendingKeys.remove(keyId); }
        if (key == null) return reply("1003", "密钥无效或已过期", null);
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"),
                    new IvParameterSpec(new StringBuilder(key).reverse().toString().getBytes(StandardCharsets.UTF_8)));
            password = new String(c.doFinal(Base64.getMimeDecoder().decode(nz(encrypted))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // undecryptable: counts as a wrong password
        }
        Session s;
        synchronized (this) {
            if (account == null || password == null || !password.equals(users.get(account))) return reply("1001", "用户名或密码错误", null);
            s = new Session(account, String.valueOf(new ArrayList<>(users.keySet()).indexOf(account) + 1), hex(16));
            byToken.put(s.token, s);
            if (two) { s.enToken = keyId; byEnToken.put(keyId, s); }
        }
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.token + "; Path=/; HttpOnly");
        if (two) return ok(Map.of("userId", s.userId, "account", account, "name", account, "token", s.token));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", s.userId); d.put("username", account); d.put("name", account); d.put("rank", "1"); d.put("sid", s.token);
        d.put("email", ""); d.put("md5Email", ""); d.put("mobile", ""); d.put("md5Mobile", "");
        d.put("strategyCode", ""); d.put("strategyMessage", ""); d.put("strongPass", true);
        return ok(d);
    }

    /** The session from "Authorization: Bearer enToken" (type two) or the session cookie (both types). */
    private synchronized Session session(Headers h) {
        String en = bearer(h);
        if (en != null && byEnToken.containsKey(en)) return byEnToken.get(en);
        for (String c : h.getOrDefault("Cookie", List.of()))
            for (String p : c.split(";"))
                if (p.trim().startsWith(COOKIE + "=") && byToken.containsKey(p.trim().substring(COOKIE.length() + 1)))
                    return byToken.get(p.trim().substring(COOKIE.length() + 1));
        return null;
    }

    private String gatewayField() { return "||" + host + ":" + gatewayPort() + "||" + gatewayPort(); }

    private Map<String, Object> gatewayRule() {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", GATEWAY_ID); g.put("uniqueNo", GATEWAY_ID); g.put("name", "stand-in gateway"); g.put("ip", gatewayField());
        g.put("dns", dns); g.put("spaPort", String.valueOf(spaPort()));
        g.put("internalDnsResolveStatus", "true"); g.put("internalDNSResolveStatus", "true");
        g.put("inIpList", inIpList); g.put("inDomainFilter", inDomains); g.put("inDomain", inDomains);
        return g;
    }

    private static boolean knownPath(String req) {
        for (HttpCode c : HttpCode.values())
            if (c.name().startsWith("API_") && req.startsWith(c.code() + " " + c.desc())) return true;
        return false;
    }

    private static boolean is(String req, HttpCode c) { return req.equals(c.code() + " " + c.desc()); }
    private static Map<String, Object> ok(Object data) { return reply("200", "OK", data); }
    private static Map<String, Object> reply(String code, String messages, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code); m.put("messages", messages);
        if (data != null) m.put("data", data);
        return m;
    }

    private static String bearer(Headers h) {
        String a = nz(h.getFirst("Authorization"));
        return a.startsWith("Bearer ") && a.length() > 7 ? a.substring(7).trim() : null;
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : null; }

    // ---------------- gateway ----------------

    private void gatewayLoop() {
        while (!closed) {
            Socket s;
            try {
                s = gateway.accept();
            } catch (IOException e) {
                return;
            }
            gatewaySockets.add(s);
            daemon(() -> serveGateway(s), "vpn-standin-tunnel", true);
        }
    }

    private void serveGateway(Socket sock) {
        try (Socket s = sock) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[4];
            in.readFully(head);
            int len = u16(head, 2);
            if (len < 19 || len > 4096) return;
            byte[] f = Arrays.copyOf(head, len);
            in.readFully(f, 4, len - 4);
            // Auth frame: 1,1,len(2), 0000, 1000, tag 1,0 + len(1) + user, tag 2,0 + len(1) + token, 0xff
            Session ses = null;
            String user = null;
            int i = 12;
            if (f[i] == 1 && f[i + 1] == 0 && i + 3 + (f[i + 2] & 0xff) + 3 <= len) {
                user = new String(f, i + 3, f[i + 2] & 0xff, StandardCharsets.UTF_8);
                i += 3 + (f[i + 2] & 0xff);
                if (f[i] == 2 && f[i + 1] == 0 && i + 3 + (f[i + 2] & 0xff) <= len) {
                    String token = new String(f, i + 3, f[i + 2] & 0xff, StandardCharsets.UTF_8);
                    synchronized (this) { ses = byToken.get(token); }
                }
            }
            int code;
            synchronized (this) { code = ses == null || !ses.account.equals(user) ? 0x8000 : refusals.getOrDefault(user, 0); }
            out.write(new byte[]{1, 2, 0, 12, (byte) 0x80, 1, 0, 4, 1, 0, (byte) (code >> 8), (byte) code});
            out.flush();
            if (code != 0) {
                authFailed.incrementAndGet();
                return;
            }
            authOk.incrementAndGet();
            out.write(addressRecord(ses));
            out.flush();
            relay(in, out);
        } catch (IOException e) {
            // connection ended
        } finally {
            gatewaySockets.remove(sock);
        }
    }

    /** Tag 0x0b IPv4, 0x0c mask, 0x35 IPv6, each tag + 2-byte length + value, behind an 8-byte header (type 3). */
    private synchronized byte[] addressRecord(Session s) {
        if (s.v4 == null) {
            int n;
            do {
                n = nextHost;
                nextHost = n >= 250 ? 2 : n + 1;
            } while (n == 11 || n == 12 || n == 53); // bytes the connector scans for as tags
            s.v4 = new byte[]{10, 8, 0, (byte) n};
            s.v6 = new byte[16];
            s.v6[0] = (byte) 0xfd; s.v6[13] = 10; s.v6[14] = 8; s.v6[15] = (byte) n;
        }
        byte[] r = new byte[8 + 7 + 7 + 19];
        r[0] = 1; r[1] = 3; r[3] = (byte) r.length;
        r[8] = 0x0b; r[10] = 4; System.arraycopy(s.v4, 0, r, 11, 4);
        r[15] = 0x0c; r[17] = 4; r[18] = r[19] = r[20] = (byte) 255;
        r[22] = 0x35; r[24] = 16; System.arraycopy(s.v6, 0, r, 25, 16);
        return r;
    }

    /** Heartbeat {1,1,0,12,...} -> {1,2,0,12,...}; an IP frame (12-byte header, type 4 or 8) comes back reflected behind an 8-byte header. */
    private void relay(DataInputStream in, OutputStream out) throws IOException {
        byte[] head = new byte[4];
        while (!closed) {
            in.readFully(head);
            int len = u16(head, 2);
            if (len < 4) return;
            byte[] rest = new byte[len - 4];
            in.readFully(rest);
            if (head[1] == 1) {
                heartbeats.incrementAndGet();
                byte[] r = new byte[len];
                r[0] = 1; r[1] = 2; r[2] = head[2]; r[3] = head[3];
                System.arraycopy(rest, 0, r, 4, rest.length);
                out.write(r);
            } else if ((head[1] == 4 || head[1] == 8) && len > 12) {
                byte[] pkt = Arrays.copyOfRange(rest, 8, rest.length);
                synchronized (packets) { if (packets.size() < 256) packets.add(pkt.clone()); }
                swap(pkt);
                byte[] r = new byte[8 + pkt.length];
                r[0] = 1; r[1] = head[1]; r[2] = (byte) (r.length >> 8); r[3] = (byte) r.length;
                System.arraycopy(pkt, 0, r, 8, pkt.length);
                out.write(r);
            }
            out.flush();
        }
    }

    /** Swaps source and destination address (and TCP/UDP ports); the checksums stay valid. */
    private static void swap(byte[] p) {
        int v = p.length > 0 ? (p[0] & 0xf0) >> 4 : 0, a, n, l4, proto;
        if (v == 4 && p.length >= 20) { a = 12; n = 4; l4 = (p[0] & 0x0f) * 4; proto = p[9]; }
        else if (v == 6 && p.length >= 40) { a = 8; n = 16; l4 = 40; proto = p[6]; }
        else return;
        swapRange(p, a, a + n, n);
        if ((proto == 6 || proto == 17) && p.length >= l4 + 4) swapRange(p, l4, l4 + 2, 2);
    }

    private static void swapRange(byte[] p, int x, int y, int n) {
        for (int k = 0; k < n; k++) { byte t = p[x + k]; p[x + k] = p[y + k]; p[y + k] = t; }
    }

    // ---------------- SPA ----------------

    private void spaLoop() {
        byte[] buf = new byte[2048];
        while (!closed) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                spa.receive(p);
            } catch (IOException e) {
                return;
            }
            checkSpa(new String(buf, 0, p.getLength(), StandardCharsets.UTF_8));
        }
    }

    /** "SPA1;nonce;time;address;port;access;hmac", HMAC-SHA256 (hex) over the text before the last ';'; fresh time, unseen nonce. */
    private void checkSpa(String text) {
        String[] f = text.split(";", -1);
        boolean ok = false;
        try {
            if (f.length == 7 && f[0].equals("SPA1") && f[1].matches("[0-9a-f]{32}")
                    && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(f[2])) <= 300) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(spaSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                String expect = toHex(mac.doFinal(text.substring(0, text.lastIndexOf(';')).getBytes(StandardCharsets.UTF_8)));
                synchronized (nonces) {
                    ok = MessageDigest.isEqual(expect.getBytes(StandardCharsets.US_ASCII), f[6].getBytes(StandardCharsets.US_ASCII)) && nonces.add(f[1]);
                    if (nonces.size() > 4096) nonces.remove(nonces.iterator().next());
                }
            }
        } catch (GeneralSecurityException | NumberFormatException e) {
            ok = false;
        }
        if (ok) add(spaAccess, f[5]); else spaFailed.incrementAndGet();
    }

    // ---------------- helpers ----------------

    /** One self-made certificate per JVM, from the JDK's keytool, into a temporary keystore deleted after loading. */
    private static synchronized SSLContext tls() throws IOException, GeneralSecurityException {
        if (tls != null) return tls;
        String pass = hex(12);
        Path dir = Files.createTempDirectory("vpn-standin");
        Path ks = dir.resolve("standin.p12");
        try {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", ks.toString(), "-storepass", pass, "-keypass", pass)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroyForcibly();
                throw new IOException("keytool failed");
            }
            KeyStore k = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(ks)) { k.load(in, pass.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(k, pass.toCharArray());
            SSLContext c;
            try {
                c = SSLContext.getInstance("TLS", "SunJSSE");
            } catch (GeneralSecurityException e) {
                c = SSLContext.getInstance("TLS");
            }
            c.init(kmf.getKeyManagers(), null, RANDOM);
            return tls = c;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(ks);
            Files.deleteIfExists(dir);
        }
    }

    private static Thread daemon(Runnable r, String name, boolean start) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        if (start) t.start();
        return t;
    }

    private static <K, V> Map<K, V> bounded(int max) {
        return new LinkedHashMap<K, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> e) { return size() > max; }
        };
    }

    private static void add(List<String> list, String s) {
        synchronized (list) { if (list.size() >= 256) list.remove(0); list.add(s); }
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) { return new ArrayList<>(list); }
    }

    private static void closeQuietly(Closeable c) {
        try { if (c != null) c.close(); } catch (IOException e) { /* closing anyway */ }
    }

    private static int u16(byte[] b, int i) { return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff); }
    private static String nz(String s) { return s == null ? "" : s; }

    private static String addr(byte[] a) {
        try { return InetAddress.getByAddress(a).getHostAddress(); } catch (IOException e) { return null; }
    }

    private static String md5(String s) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return toHex(b);
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        VpnStandIn s = start();
        for (String a : args) {
            int c = a.indexOf(':');
            if (c > 0) s.addUser(a.substring(0, c), a.substring(c + 1));
        }
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("VPN stand-in on " + s.host() + ": controller (HTTPS) " + s.controllerPort() + ", gateway (TLS) "
                + s.gatewayPort() + ", SPA (UDP) " + s.spaPort() + "; users " + s.users.keySet());
        System.out.println("INITBean: EnsbrainHost=" + s.host() + " EnsbrainPort=" + s.controllerPort() + " DoorPort="
                + s.controllerPort() + " SpaServerPort=" + s.spaPort() + " SpaSharedSecret=" + s.spaSecret());
        new CountDownLatch(1).await();
    }
}
