/*
 * Drives the SDK's jobs through the public calls of EnSDK (server type 1) and EnSDK_TWO (type 2)
 * against the local VpnStandIn server that SdkJobBase starts before each test. Most tests begin
 * with loginToTunnel, which inits, waits for the server type and logs in until the service posts
 * START_SERVICE. Later steps count START_SERVICE and STOP_SERVICE among the events collected from
 * EventBus to tell each new start or stop of the tunnel. Packets enter the TUN device through
 * send; relayed pushes a batch followed by a marker and returns what reached the gateway, so a
 * packet missing from its result was dropped by the relay. Server switches such as typeOneOnly or
 * badResponseFinger are set just before the call whose answer they shape.
 */
package com.Telnelio.TunnelSdk.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Telnelio.TunnelSdk.prenser.EnSDK;
import com.Telnelio.TunnelSdk.prenser.EnSDK_TWO;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.service.TunnelConnector;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.DetctDataBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayServerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.MQTTSOCKETBEAN;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Result;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBeanTwo;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.EncryptUtils;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.Resquest;
import com.Telnelio.TunnelSdk.utils.tool.Utils;
import com.android.internal.net.VpnConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import stubserver.VpnStandIn;

/** Issue 3: each SDK job S1-S10 through the SDK's public calls against the VPN stand-in, then the relay's rules. */
public class SdkJobsTest extends SdkJobBase {

    @Test
    public void s1_initStoresSettingsAndFindsServerType() throws Exception {
        // typeOneOnly true here and false below let one test see both outcomes of the type check:
        // 1 after EnSDK's init, 2 after EnSDK_TWO's.
        s.typeOneOnly(true);
        EnSDK.getInstance().EnSDK_INIT(app, init(), k -> { });
        waitFor(() -> Utils.getInstance().getSERVERTYPE(app) == 1);
        s.typeOneOnly(false);
        EnSDK_TWO.getInstance().EnSDK_INIT(app, Collections.singletonList(init()));
        waitFor(() -> Utils.getInstance().getSERVERTYPE(app) == 2);
        assertEquals("https://127.0.0.1:" + s.controllerPort(), Utils.getInstance().getSaveBaseUrl(app));
        SharedPreferences p = app.getSharedPreferences("jzz", 0);
        assertEquals(String.valueOf(s.spaPort()), p.getString("ServerPort", ""));
        // The SPA secret is stored encrypted under PasswdStr, so it is compared only after
        // EncryptUtils.decrypt.
        assertEquals(s.spaSecret(), EncryptUtils.getInstance().decrypt(p.getString("PasswdStr", "")));

        s.typeOneOnly(true); // two controllers, both refuse the key: one more round of both, then Init returns
        // keys counts the key requests made so far, so the assertion below looks only at the
        // requests of this init.
        int keys = Collections.frequency(s.requests(), "GET " + HttpCode.API_TWO_GENERATEKEY.desc());
        Thread two = new Thread(() -> EnSDK_TWO.getInstance().EnSDK_INIT(app, Arrays.asList(init(), init())));
        two.start();
        // join(10000) caps the wait at 10 s, so an init that keeps retrying can't block the test.
        two.join(10000);
        // Two controllers over two rounds give 4 more GENERATEKEY requests; with 3 before the
        // call, 7 are expected after it.
        assertEquals(keys + 4, Collections.frequency(s.requests(), "GET " + HttpCode.API_TWO_GENERATEKEY.desc()));
    }

    @Test
    public void s2_loginAsksForVpnPermissionAndStartsTheServiceWithAddressRoutesAndDns() {
        // A non-null prepare intent makes the SDK ask for VPN permission; waitFor in the base
        // class grants it by answering TelnelioUtilActivity with RESULT_OK.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        assertEquals("200", ((ResultBean) loginToTunnel(1)).getCode());
        String v = s.assignedVirtualIp("alice");
        // The virtual IP is reported to the server later than the login answer, so the test polls
        // for it rather than asserting at once.
        waitFor(() -> v.equals(s.reportedVirtualIp("alice")));
        assertEquals("[" + v + "/24]", ReflectionHelpers.getField(Tun.last, "mAddresses").toString());
        String routes = Tun.last.routes().toString();
        // An IPv4 /16, a single-host /32 and an IPv6 /64 must all reach the Builder; the whole
        // route list serves as the failure message.
        assertTrue(routes, routes.contains("10.20.0.0/16") && routes.contains("10.30.0.7/32") && routes.contains("fd00:20:0:0:0:0:0:0/64"));
        // The DNS server is read from the Builder's VpnConfig, which only holds it after Tun has
        // turned the String form into an InetAddress.
        assertEquals("[10.20.0.53]", ((VpnConfig) ReflectionHelpers.getField(Tun.last, "mConfig")).dnsServers.toString());
        assertEquals(1, count(HttpCode.START_SERVICE));

        s.portlessGateway(true); // a tunnel address without a port: the login reports the error and starts nothing
        assertEquals(HttpCode.ERROR_CODE.code(), ((ResultBean) loginToTunnel(1)).getCode());
        // The count is still 1 from the first login, so any start during this second login would
        // have made it 2.
        assertEquals(1, count(HttpCode.START_SERVICE));
    }

    @Test
    public void s3_logoutStopsTheTunnelClearsTheVirtualIpAndLogsOut() {
        loginToTunnel(2);
        // await blocks until the logout callback fires; code 200 must come back before the service
        // checks below make sense.
        assertEquals("200", this.<LoginOutBean>await(c -> EnSDK_TWO.getInstance().EnSDK_LOGINOUT(app, c)).getCode());
        assertFalse(TelnelioVpnService.isRunning());
        // isStoppedBySelf shows that the service stopped itself instead of being destroyed by
        // waitFor.
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
        assertEquals("", TunnelVars.getInstance().getVirtualIp());
        assertTrue(count(HttpCode.STOP_SERVICE) > 0);
        assertFalse(s.hasSession("alice"));
        // The session update may reach the server after the logout callback, so it is awaited
        // rather than asserted at once.
        waitFor(() -> s.requests().contains("POST " + HttpCode.API_TWO_UPDATEUSERSESSION.desc()));
    }

    @Test
    public void s4_relayPassesAllowedPacketsAnswersHeartbeatsAndStopsWhenTheSessionIsGone() throws Exception {
        loginToTunnel(2);
        String v = s.assignedVirtualIp("alice");
        // pkt takes source, source port, destination, destination port, protocol (6 TCP, 17 UDP)
        // and the SYN flag, and adds a 4-byte payload; both packets use the assigned virtual IP as
        // their source.
        byte[] syn = pkt(v, 40000, "10.20.5.5", 443, 6, true), udp = pkt(v, 40001, "10.20.1.9", 5000, 17, false);
        send(syn);
        // The reply, read from the device within 5 s, is the same SYN with addresses and ports
        // swapped.
        assertArrayEquals(pkt("10.20.5.5", 443, v, 40000, 6, true), receive(5000));
        // The SYN to port 22 is missing from the expected list, so the relay must drop it while
        // passing udp.
        assertEquals(of(udp), relayed(pkt(v, 40002, "10.20.5.5", 22, 6, true), udp));

        AlarmManager am = app.getSystemService(AlarmManager.class);
        // Firing the next scheduled alarm by hand runs the heartbeat, after which exactly one
        // heartbeat must have reached the server.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        waitFor(() -> s.heartbeats() == 1);
        // Relaying again after the heartbeat shows the link still carries traffic.
        assertEquals(of(udp), relayed(udp));

        s.endSession("alice");
        s.dropGatewayConnections();
        // udp is resent on every poll so the service meets the broken link; waitFor ends once the
        // service has stopped itself.
        waitFor(() -> shadowOf(vpn.get()).isStoppedBySelf(), () -> send(udp));
        assertFalse(TelnelioVpnService.isRunning());
        // The event strings come from onListen in the base class, as code and text joined by one
        // space.
        assertTrue(events.contains("1000 会话已过期，请重新登录"));
    }

    @Test
    public void s4_connectivityLossTearsTheLinkDownAndItsReturnReconnects() throws Exception {
        loginToTunnel(2);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is kept so the same NetworkInfo can be put back to bring the link up
        // again.
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the SDK see the
        // loss, and STOP_SERVICE_ERROR must be posted exactly once.
        waitFor(() -> count(HttpCode.STOP_SERVICE_ERROR) == 1);
        assertFalse(TelnelioVpnService.isRunning());
        shadowOf(cm).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // START_SERVICE at 2 counts the login's start plus the restart once the network is back.
        waitFor(() -> count(HttpCode.START_SERVICE) == 2);
        byte[] udp = pkt(s.assignedVirtualIp("alice"), 40001, "10.20.1.9", 5000, 17, false);
        assertEquals(of(udp), relayed(udp));
        AlarmManager am = app.getSystemService(AlarmManager.class); // the heartbeat runs again on the new link
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        waitFor(() -> s.heartbeats() == 1);
    }

    @Test
    public void s5_gatewayAuthenticationParsesTheAddressAndMapsRefusals() {
        s.nextHost(0x35); // the IPv6 tag's value inside the IPv4 address
        loginToTunnel(2);
        String v = s.assignedVirtualIp("alice"), v6 = TunnelVars.getInstance().getVirtualIpv6();
        assertEquals(v, TunnelVars.getInstance().getVirtualIp());
        // The mask is kept as a prefix length, 24, not as a dotted mask.
        assertEquals(24, TunnelVars.getInstance().getMaskIp());
        // The IPv6 address ends with the last IPv4 octet in two hex digits: for an address ending
        // in .5, parseInt gives 5 and %02x gives 05, so it ends :000a:0805.
        assertEquals("fd00:0000:0000:0000:0000:0000:000a:08" + String.format("%02x", Integer.parseInt(v.substring(v.lastIndexOf('.') + 1))), v6);
        // Both the IPv6 report and the gateway code report come in later, so one waitFor covers
        // the two.
        waitFor(() -> v6.equals(s.reportedVirtualIpv6("alice")) && s.gatewayCodeReports().contains(VpnStandIn.GATEWAY_ID));

        // The refusals are tried in turn: the first two through refuseUser with the code parsed by
        // Integer.decode, the last by ending the session.
        for (HttpCode e : new HttpCode[]{HttpCode.tunnelError2, HttpCode.tunnelError3, HttpCode.tunnelError1}) {
            if (e == HttpCode.tunnelError1) s.endSession("alice");
            else s.refuseUser("alice", Integer.decode(e.code()));
            // authenticate is called on a new TunnelConnector directly, and each refusal must add
            // its own code and text to the collected events.
            new TunnelConnector(app).authenticate(false, app);
            assertTrue(e.code(), events.contains(e.code() + " " + e.desc()));
        }
        assertEquals(18, s.gatewayAuthFailed());
    }

    @Test
    public void s6_reconnectsAfterADroppedLinkAndOnTheReconnectCalls() throws Exception {
        loginToTunnel(2);
        byte[] udp = pkt(s.assignedVirtualIp("alice"), 40001, "10.20.1.9", 5000, 17, false);
        s.dropGatewayConnections();
        // udp is resent on each poll so the dropped link gets noticed, and START_SERVICE at 2
        // means the tunnel came back by itself.
        waitFor(() -> count(HttpCode.START_SERVICE) == 2, () -> send(udp));
        assertTrue(s.requests().contains("GET " + HttpCode.API_CONNECT.desc()));
        assertEquals(of(udp), relayed(udp));

        EnSDK_TWO t = EnSDK_TWO.getInstance();
        t.EnSDK_SETCONNECTTIME(app, 1, 100);
        t.EnSDK_STOPTUNNEL(app);
        waitFor(() -> !TelnelioVpnService.isRunning());
        // lastClickTime is zeroed before EnSDK_CONNECT, as a new process would have it.
        ReflectionHelpers.setStaticField(EnSDK_TWO.class, "lastClickTime", 0L);
        // The rules are copied before the reconnect so the check below can show that a reconnect
        // keeps them unchanged.
        List<String> rules = new ArrayList<>(TunnelVars.getInstance().getInIpList());
        GlobalVars g = GlobalVars.getInstance(); // the stored configuration lists a gateway without an address first
        // gw0 with an empty ip is put first in the stored list; the tunnel must still start, and
        // the gateway list must keep both entries in order.
        g.setConnect_json(g.getConnect_json().replace("\"gateway_list\":[", "\"gateway_list\":[{\"id\":\"gw0\",\"ip\":\"\"},"));
        t.EnSDK_CONNECT(app);
        waitFor(() -> count(HttpCode.START_SERVICE) == 3);
        assertEquals(Arrays.asList("gw0", VpnStandIn.GATEWAY_ID), t.EnSDK_getGatewayList().stream().map(GatewayListBean::getId).toList());
        assertEquals(rules, TunnelVars.getInstance().getInIpList());
        t.EnSDK_STOPTUNNEL(app);
        waitFor(() -> !TelnelioVpnService.isRunning());
        s.typeOneOnly(true);
        assertTrue(t.EnSDK_REOPENTUNNEL(app, r -> { })); // rules refused: reported as failed
        Utils.getInstance().setVersion(app, false);
        assertTrue(t.EnSDK_REOPENTUNNEL(app, r -> { })); // the same through the terminal rules alone
        s.typeOneOnly(false);
        // false is the success case here, as the fourth START_SERVICE below confirms.
        assertFalse(t.EnSDK_REOPENTUNNEL(app, r -> { }));
        waitFor(() -> count(HttpCode.START_SERVICE) == 4);
        // Four successful gateway authentications, one for each of the four tunnel starts counted
        // above.
        assertEquals(4, s.gatewayAuthOk());
    }

    @Test
    public void s6_typeOneReconnectsAfterADroppedLink() throws Exception {
        loginToTunnel(1);
        byte[] udp = pkt(s.assignedVirtualIp("alice"), 40001, "10.20.1.9", 5000, 17, false);
        s.dropGatewayConnections();
        // The same recovery from a dropped link as the type 2 test, driven through EnSDK's login.
        waitFor(() -> count(HttpCode.START_SERVICE) == 2, () -> send(udp));
        assertEquals(of(udp), relayed(udp));
    }

    @Test
    public void s7_gatewayListSelectionAndTunnelStarts() {
        // The two gateways are listed as gw1 and gw2, in that order.
        s.typeTwoGateways(2);
        loginToTunnel(2);
        EnSDK_TWO t = EnSDK_TWO.getInstance();
        List<GatewayListBean> list = t.EnSDK_getGatewayList();
        assertEquals(Arrays.asList("gw1", "gw2"), list.stream().map(GatewayListBean::getId).toList());
        GatewayListBean listed = list.get(0);
        // contains is used because only the loopback host and the gateway port must appear in the
        // listed ip.
        assertTrue(listed.getIp(), listed.getIp().contains("127.0.0.1:" + s.gatewayPort()));
        // chosen copies each listed field by hand into the GatewayServerBean that
        // EnSDK_TunnelSelect takes.
        GatewayServerBean chosen = new GatewayServerBean();
        chosen.setUniqueNo(listed.getId());
        chosen.setIp(listed.getIp());
        chosen.setName(listed.getName());
        chosen.setDns(listed.getDns());
        chosen.setSpaPort(listed.getSpaPort());
        chosen.setInternalDnsResolveStatus(listed.getInternalDnsResolveStatus());
        chosen.setInIpList(listed.getInIpList());
        chosen.setInDomain(listed.getInDomain());
        chosen.setInDomainFilter(listed.getInDomainFilter());
        // Each round stops the tunnel, starts it with one of three calls and waits for
        // START_SERVICE to reach n, the login's start being 1: n=2 EnSDK_TunnelSelect, n=3
        // EnSDK_STARTTUNNEL, n=4 EnSDK_STARTTUNNEL_CHECK.
        for (int n = 2; n <= 4; n++) {
            t.EnSDK_STOPTUNNEL(app);
            waitFor(() -> !TelnelioVpnService.isRunning());
            if (n == 2) assertTrue(t.EnSDK_TunnelSelect(app, chosen, "Tunnel"));
            if (n == 3) t.EnSDK_STARTTUNNEL(app);
            if (n == 4) assertEquals("200", this.<TunnelBeanTwo>await(c -> t.EnSDK_STARTTUNNEL_CHECK(app, c)).getCode());
            // started copies n because the lambda below can only capture an effectively final
            // variable.
            int started = n;
            waitFor(() -> count(HttpCode.START_SERVICE) == started);
        }
    }

    @Test
    public void s8_otherCalls() {
        EnSDK_TWO t = EnSDK_TWO.getInstance();
        DetctDataBean d = new DetctDataBean();
        d.setUrl("https://127.0.0.1:" + s.controllerPort() + HttpCode.API_apkRelease.desc());
        // The detect data and the file name are set before login, so the login must fetch
        // API_apkRelease from the URL given here.
        t.EnSDK_SETDETCTDATA(app, d);
        t.EnSDK_GETFILENAME(app, true);
        loginToTunnel(2);
        assertTrue(s.requests().contains("GET " + HttpCode.API_apkRelease.desc()));
        // Tun records each allowed application after checking it with the package manager, and
        // only the host app may be in the list.
        assertEquals(Collections.singletonList(app.getPackageName()), Tun.allowed);
        // EnSDK_ISRUNNING is passed as a method reference, and await waits for the value handed to
        // its callback.
        assertEquals(Boolean.TRUE, await(t::EnSDK_ISRUNNING));
        MQTTSOCKETBEAN m = await(c -> Control_Two.getInstance().MQTT_CONNECT(app, "alice", "dev1", c));
        assertTrue(new Gson().toJson(m).contains("\"code\":\"200\""));

        t.EnSDK_CONTROLLER(app);
        // EnSDK_CONTROLLER fills the init beans later, and the first bean must carry the
        // controller port given by init().
        waitFor(() -> GlobalVars.getInstance().getInitBeans() != null);
        assertEquals(String.valueOf(s.controllerPort()), GlobalVars.getInstance().getInitBeans().get(0).getEnsbrainPort());
        // After EnSDK_CLEAR drops the init beans, the quick login must still answer 200 and start
        // the service a second time.
        t.EnSDK_CLEAR(app, true);
        assertNull(GlobalVars.getInstance().getInitBeans());
        assertEquals("200", this.<ResultBean>await(c -> t.EnSDK_QUICKLOGIN(app, "alice", c)).getCode());
        waitFor(() -> count(HttpCode.START_SERVICE) == 2);
        // Two POSTs to API_TWO_LOGIN, one from loginToTunnel and one from the quick login.
        assertEquals(2, Collections.frequency(s.requests(), "POST " + HttpCode.API_TWO_LOGIN.desc()));
        GenerateKey k = await(c -> t.EnSDK_KEY(app, c));
        // The key must come back with code 200 and a token longer than 16 characters.
        assertTrue(k.getCode().equals("200") && k.getData().getEnToken().length() > 16);

        Host h = new Host(app);
        // The Host is registered before network watching is turned on and before the connection is
        // cut.
        t.EnSDK_LISTENINGTOREGISTER(h);
        t.EnSDK_NETWORKCHANGES(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String lost = HttpCode.ERROR_NETWORK_UNAVAILABLE.code() + " " + HttpCode.ERROR_NETWORK_UNAVAILABLE.desc();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> h.got.contains(lost));
        t.EnSDK_LISTENINGTOCANCELLATION(h);
        int heard = h.got.size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The second loss still reaches the base class's events, making 2, yet after
        // EnSDK_LISTENINGTOCANCELLATION the Host's list keeps its size.
        waitFor(() -> count(HttpCode.ERROR_NETWORK_UNAVAILABLE) == 2);
        assertEquals(heard, h.got.size());
    }

    /** A host page: EnSDK_LISTENINGTOREGISTER subscribes it to the SDK's events. */
    public static class Host extends ContextWrapper {
        /**
         * Events are stored as code and text joined by one space, the same form the base class
         * uses, so one string such as lost can be looked for in either list.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<>());

        Host(Context base) {
            super(base);
        }

        /**
         * EventBus calls on for each TunnelListen event once the SDK has registered this Host.
         */
        @Subscribe
        public void on(ReceiveBean.TunnelListen e) {
            got.add(e.getCode() + " " + e.getMycontent());
        }
    }

    @Test
    public void s9_spaKnocksReachTheControllerAndTheGateway() {
        loginToTunnel(2);
        // The knock on the gateway port may come after the login, so it is awaited, while the one
        // on the controller port must already be there.
        waitFor(() -> s.spaAccess().contains("tcp/" + s.gatewayPort()));
        assertTrue(s.spaAccess().contains("tcp/" + s.controllerPort()));
        // The SPA gateway data keeps the gateway's address, here the loopback one.
        assertEquals("127.0.0.1", Utils.getInstance().getSpaGatewayData(app).getTelnelioIp());
        assertEquals(0, s.spaFailed());
    }

    @Test
    public void s10_requestsAreSignedAndABadResponseFingerGivesMinus1061() {
        loginToTunnel(2);
        // Every request of the login carried a signature the server accepted: the last one passed
        // and none failed.
        assertEquals(Boolean.TRUE, s.lastFingerOk());
        assertEquals(0, s.fingerFailed());
        assertTrue(Utils.getInstance().getVersion(app));
        assertTrue(Utils.getInstance().getCookie(app).startsWith("SID="));
        // Request must still build a POST with the method and URL it was given.
        Request post = Resquest.getInstance().Request(app, "https://127.0.0.1/x", GlobalVars.POST_REQ_METHOD, null); // no body
        assertEquals("POST https://127.0.0.1/x", post.method() + " " + post.url());
        assertEquals("mzx", Resquest.getInstance().Request(app, "127.0.0.1/x", GlobalVars.GET_REQ_METHOD, null).url().host()); // a bad URL: not the last request
        // With badResponseFinger on, each call below answers -1061 instead of its normal code.
        s.badResponseFinger(true);
        assertEquals("-1061", this.<LoginOutBean>await(c -> EnSDK_TWO.getInstance().EnSDK_LOGINOUT(app, c)).getCode());
        LOGINBean l = new LOGINBean();
        l.setUsername("alice");
        l.setPassword("pw1");
        Result refused = this.<Result>await(c -> EnSDK_TWO.getInstance().EnSDK_LOGIN(app, l, c));
        assertEquals("-1061", refused.getCode());
        // The refused login carries the check's message text along with its code.
        assertEquals("请求校验不合法，请重试！", refused.getMessages());
        s.endSession("alice"); // the answer "1000" fails the check too
        assertEquals("-1061", this.<LoginOutBean>await(c -> EnSDK_TWO.getInstance().EnSDK_LOGINOUT(app, c)).getCode());
    }

    @Test
    public void relayRulesOnProtocolPortRangeAnyPrefixAndIpv6() throws Exception {
        loginToTunnel(2);
        String v = s.assignedVirtualIp("alice"), v6 = TunnelVars.getInstance().getVirtualIpv6();
        // v6 is the virtual IPv6 address the gateway authentication assigned, used as source for
        // the IPv6 packets.
        byte[] low = pkt(v, 1, "10.20.9.9", 80, 6, true), high = pkt(v, 1, "10.20.9.9", 443, 6, true);
        byte[] ack = pkt(v, 1, "10.99.0.1", 22, 6, false), udpAny = pkt(v, 1, "10.20.1.200", 9, 17, false);
        byte[] anyProto = pkt(v, 1, "10.30.0.7", 22, 6, true), dns = pkt(v, 1, "10.20.0.53", 53, 17, false);
        byte[] v6tcp = pkt(v6, 1, "fd00:20::5", 443, 6, true), v6udp = pkt(v6, 1, "fd00:20::5", 9, 17, false);
        assertEquals(of(low, high, ack, udpAny, anyProto, dns, v6tcp, v6udp), relayed(
                low, pkt(v, 1, "10.20.9.9", 79, 6, true), high, pkt(v, 1, "10.20.9.9", 444, 6, true),
                pkt(v, 1, "10.21.0.1", 80, 6, true), ack, udpAny, pkt(v, 1, "10.20.2.1", 9, 17, false),
                anyProto, pkt(v, 1, "10.30.0.8", 5, 17, false), dns, pkt("10.9.9.9", 1, "10.20.9.9", 80, 6, true),
                pkt(v, 1, "10.20.9.9", 0, 6, true), v6tcp, v6udp, pkt(v6, 1, "fd00:21::5", 443, 6, true)));

        TunnelVars.getInstance().getInIpList().clear();
        // The list is edited in place, so the next relayed call runs under these rules, each
        // written protocol;prefix;port.
        TunnelVars.getInstance().getInIpList().addAll(Arrays.asList("TCP;0.0.0.0/0;443", "TCP;::/0;443"));
        byte[] any4 = pkt(v, 1, "10.77.0.1", 9, 17, false), any6 = pkt(v6, 1, "fd00:99::1", 9, 17, false);
        // UDP to port 9 passes under rules that name TCP and 443, so a /0 prefix must admit any
        // protocol and port, for IPv4 and IPv6 alike.
        assertEquals(of(any4, any6), relayed(any4, any6));

        TunnelVars.getInstance().getInIpList().clear(); // a ten-dot network admits only its own protocol and port
        TunnelVars.getInstance().getInIpList().addAll(Arrays.asList("TCP;10.0.0.0/8;443", "UDP;10.20.1.0/24;ANY"));
        byte[] ten = pkt(v, 1, "10.77.0.1", 443, 6, true);
        assertEquals(of(ten), relayed(ten, any4));
    }
}
