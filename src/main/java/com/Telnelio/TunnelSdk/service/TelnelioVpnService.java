/*
 * Runs an Android VPN service that builds a virtual interface from stored rule lists, relays IP
 * packets between that interface and a gateway socket, and tries to recover when the link drops.
 * onStartCommand splits the stored gateway address, calls setupVpn to establish the interface and
 * its routes, then starts PacketRelay. PacketRelay starts a writer thread that wraps outbound
 * packets in a 12-byte header, after the isAllowedFlow or isIpv6Allowed checks, and a reader
 * thread that unwraps inbound frames onto the interface. An alarm broadcast sends a heartbeat
 * every 5000 ms and counts ticks with no reply, which the reader thread records. On a drop or when
 * the network returns, connectWithRetry gets retry settings, probeAndRetry probes the gateways,
 * and tryGateways reloads rules and authenticates, all coordinated through plain fields shared by
 * these threads.
 */
package com.Telnelio.TunnelSdk.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.callback.HttpCallback;
import com.Telnelio.TunnelSdk.prenser.EnSDK_TWO;
import com.Telnelio.TunnelSdk.utils.Bean.TelnelioTunnelRoute;
import com.Telnelio.TunnelSdk.utils.Bean.Packet;
import com.Telnelio.TunnelSdk.utils.Bean.PacketIpv6;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.CheckGwBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.DetctDataBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Tunnel_ConnectBean;
import com.Telnelio.TunnelSdk.utils.IPNetworkSegmentCalculation;
import com.Telnelio.TunnelSdk.utils.IpCaculate;
import com.Telnelio.TunnelSdk.utils.IpUtils;
import com.Telnelio.TunnelSdk.utils.Param.VirtualipParam;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.ByteUtil;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.EncryptUtils;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.Resquest;
import com.Telnelio.TunnelSdk.utils.tool.SendSpa;
import com.Telnelio.TunnelSdk.utils.tool.ToastUtils;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TelnelioVpnService extends VpnService {

    /**
     * Set true in onStartCommand only after setupVpn succeeds, and set false again in onDestroy;
     * it does not reflect the earlier running flag.
     */
    public static boolean serviceRunning;

    /**
     * Returns the running flag, which onStartCommand sets before the interface exists and which
     * stop, network-loss and destroy paths clear; checkTunnelUp and probeAndRetry read it to avoid
     * connecting while the service is already up.
     */
    public static synchronized boolean isRunning() {
        return running;
    }

    private static final String TAG = TelnelioVpnService.class.getSimpleName();
    //网络标记
    public static boolean running = false;
    /**
     * Gates the reconnect in scheduleRetryToast; it is cleared when retries are used up and set
     * back to true by stopTunnel.
     */
    private static boolean retryEnabled = true;     //上下线总开关
    private static boolean autoReconnect = true;
    /**
     * Value retryAttempt returns to in stopTunnel and after a successful reconnect event.
     */
    private static int initialRetryCount = 1;     //重连计数初始值
    /**
     * Incremented by each scheduled retry; when it reaches 10 the retry runnable stops the tunnel
     * instead of reconnecting.
     */
    private static int retryAttempt = 1;            //重连次数
    /**
     * Created by establish in setupVpn; tunnelInput and tunnelOutput wrap its descriptor, so
     * closing it through closeAll also ends the writer thread's blocking read.
     */
    private ParcelFileDescriptor tunnelFd;                //通道虚拟网卡
    private FileInputStream tunnelInput;
    private FileOutputStream tunnelOutput;
    private Handler handler;
    private Runnable retryRunnable;

    /**
     * Set by the reader thread when a heartbeat reply arrives; heartbeatReceiver reads and clears
     * it on each tick.
     */
    private boolean pingReceived;
    /**
     * Set once PacketRelay has protected the gateway socket; reconnect only starts a new
     * authentication when this and running are both true.
     */
    private boolean connectPending = false;
    private Socket tunnelSocket;
    /**
     * Both relay threads loop only while this is true; stopTunnel, onDestroy and every
     * network-loss path clear it.
     */
    private boolean tunnelUp = false;

    public static String startFromApps = "START_FROM_APPS";     //第三方app从外部启动服务
    public static String startFromWhereKey = "START_FROM_WHERE";

    /**
     * Taken from the start intent's extra; when it equals startFromApps, setupVpn installs no
     * routes from the inbound rules.
     */
    public static String startFrom;
    private Utils utils = Utils.getInstance();

    private SharedPreferences prefs;    //存储全局参数
    private PendingIntent configIntent;
    private PendingIntent heartbeatIntent;
    /**
     * Interval between heartbeat alarms and also the delay before a scheduled retry runs.
     */
    private final int heartbeatIntervalMs = 5000;
    /**
     * Used as the broadcast action of the heartbeat PendingIntent and as the filter action of
     * heartbeatReceiver, which is what links the alarm to the receiver.
     */
    private final String serviceName = "TelnelioVpnService";
    /**
     * Last four bytes of every outbound header; setupVpn replaces them with the current tunnel id
     * converted by ByteUtil.intToByteArray.
     */
    private byte[] tunnelIdBytes = {0, 0, 0, 0};
    /**
     * Written whole, 12 bytes, by sendHeartbeat; the reader counts a reply when an incoming header
     * starts with the bytes 1, 2, 0, 12.
     */
    private byte[] heartbeatPacket = {1, 1, 0, 12, 0, 0, 0, 0, 3, 0, 0, 0};   //心跳包
    private boolean vpnEstablished = false;

    /**
     * Starts true, so reconnect only logs until PacketRelay protects a socket and clears it; a
     * failed authentication thread also clears it.
     */
    private boolean reconnecting = true;    //是否正在重连
    private int reconnectCount = 0;         //重连次数
    int retryCount = 0;
    private int maxRetries = 10;            //最大重连次数
    private boolean socketBroken = false;   //socket 异常
    boolean started = false;


    private PowerManager.WakeLock wakeLock = null;

    /**
     * Header for the current outbound packet, owned by the writer thread and rebuilt for each
     * packet before it is copied in front of the payload.
     */
    byte[] packetBuffer = new byte[12];

    VpnService.Builder vpnBuilder;

    /**
     * Filled asynchronously by the probe callbacks in probeAndRetry and read by tryGateways, which
     * only uses the first entry.
     */
    List<CheckGwBean.DataBean.GatewayRulesVoBean> gatewayRules = new ArrayList<>();
    // 探测网关
    private boolean gatewayFound = false;

    /**
     * Becomes SOCKET_ERROR after a network loss; connectivityReceiver starts a reconnect only from
     * that state and resets it first.
     */
    private String networkState = "Socket_VPN";
    List<String> inIpList;
    List<String> inDomainList;

    /**
     * Incremented on each heartbeat tick with no reply and reset to 0 on a reply; reaching exactly
     * 5 posts a stop event.
     */
    private int heartbeatMisses = 1;

    /**
     * Stored gateway string of "||"-separated fields; onStartCommand splits the first two fields
     * on ':' into gatewayHost and gatewayIpParts, whose index 0 is the bare address used to exempt
     * gateway traffic from filtering and routing.
     */
    String gatewayIp;
    String[] gatewayHost;
    String[] gatewayIpParts;

    /**
     * Authenticates a fresh connection only when a base URL is saved, at least one inbound IP or
     * domain rule exists and the service is not running; in every other case it returns false
     * without trying, and the socket's isConnected decides the result.
     */
    private boolean checkTunnelUp(Context context) {
        boolean linkUp = false;
        if (!StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))) {
            if (!utils.isEmpty(TunnelVars.getInstance().getInIpList()) || !utils.isEmpty(TunnelVars.getInstance().getInDomain())) {
                if (!isRunning()) {
                    Socket testSocket = new TunnelConnector(context).authenticate(false, context);
                    Log.v("EnSDK_TAG", "startTunnel: " + testSocket.isConnected());

                    if (!testSocket.equals("") && !testSocket.equals(null) && testSocket.isConnected()) {
                        linkUp = true;
                    } else {
                        linkUp = false;
                    }
                }
            }
        }
        return linkUp;
    }

    /**
     * Scans only rules that contain ':', that is, IPv6 rules. A "proto;address;port" rule is
     * reduced to its address, a bare address gets /128, and a /0 prefix allows everything; for
     * example "TCP;fd00::/64;443" becomes "fd00::/64" and is range-checked. Protocol and port are
     * not checked, and the first match allows the packet.
     */
    private boolean isIpv6Allowed(String inetAddress) {
        boolean flag = false;
        List<String> inIpList = TunnelVars.getInstance().getInIpList();
        if (!utils.isEmpty(inIpList)) {
            for (String item : inIpList) {
                if (item.contains(":")) {
                    item = item.contains(";") ? item.split(";")[1] : item;
                    item = !item.contains("/") ? item + "/128" : item;
                    if (item.contains("/0")) {
                        flag = true;
                        break;
                    } else {
                        Log.i("inet6Address_item", "inetAddress: " + item);
                        if(IpUtils.isInIpv6Range(item,inetAddress)){
                            flag = true;
                            break;
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Sleeps retryInterval seconds first, then tries only the first rule. Its ip must hold three
     * "||"-separated fields: host:port, ip and port. A rule with fewer fields is not tried.
     */
    private boolean tryGateways(List<CheckGwBean.DataBean.GatewayRulesVoBean> gatewayRules, int retryCount, int retryInterval, int retryTimes) {
        // Returned true only when checkTunnelUp reports a connected socket for the tried rule.
        boolean connected = false;

        Log.i("startVpn", "startVpn: " +retryInterval);
        Log.i("startVpn", "time: " +retryCount);
        Log.i("startVpn", "retryTimes: " +retryTimes);
        try {
            // Appending "000" turns seconds into milliseconds, so a retryInterval of 3 becomes
            // 3000 ms; an interrupt ends the wait early and the attempt still runs.
            Thread.sleep(Long.parseLong(retryInterval + "000"));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Shows progress such as 2/5 for the second of five attempts.
        ToastUtils.showMessageString(TelnelioVpnService.this,"零信任通道正在进行第"+ retryCount  + "/" + retryTimes  + "次重连");

        if (!utils.isEmpty(gatewayRules)) {
            // Whenever the list is non-empty the loop reads index 0, so probeAndRetry must have
            // added at least one rule before calling this.
            for (int i = 0; i < 1; i++) {
                CheckGwBean.DataBean.GatewayRulesVoBean gatewayVo = gatewayRules.get(i);
                String gateWay_Ips = gatewayVo.getIp();
                String[] gatewayIPs = gatewayVo.getIp().split("\\|\\|");
                if (gatewayIPs.length < 3) continue;

                if (!StringUtils.isEmpty(gateWay_Ips)) {
                    // Stored in GlobalVars so later gateway checks and other components see the
                    // gateway being tried.
                    GlobalVars.getInstance().setGateway_domain_name(gatewayIPs[0]);
                    GlobalVars.getInstance().setGateway_ip(gatewayIPs[1]);
                    GlobalVars.getInstance().setGateway_id(gatewayVo.getUniqueNo());
                    GlobalVars.getInstance().setGateWay_Name(gatewayVo.getName());

                    String dns = gatewayVo.getDns();
                    String dnsAddressStatus = gatewayVo.getInternalDnsResolveStatus();
                    // The resolve status is stored only when a DNS address is present, and
                    // setupVpn adds the DNS server only when this status is "true".
                    if (!StringUtils.isEmpty(dns)) {
                        GlobalVars.getInstance().setTunnel_DNS(dns);
                        if (!StringUtils.isEmpty(dnsAddressStatus)) {
                            GlobalVars.getInstance().setTunnel_DNSResolveStatus(dnsAddressStatus);
                        }
                    }
                    // When getVersion is true the rules come from the shared GlobalVars lists,
                    // with a "UDP;<dns>/32;53" rule appended once so that DNS queries pass
                    // isAllowedFlow; the contains check keeps repeated attempts from adding it
                    // twice.
                    if (Utils.getInstance().getVersion(TelnelioVpnService.this)) {
                        if (!StringUtils.isEmpty(dns)) {
                            String dnsRule = "UDP;" + dns + "/32;53";
                            if (GlobalVars.getInstance().getGateWay_InIpList() != null && !GlobalVars.getInstance().getGateWay_InIpList().contains(dnsRule)) {
                                GlobalVars.getInstance().getGateWay_InIpList().add(dnsRule);
                            }
                        }
                        inIpList = GlobalVars.getInstance().getGateWay_InIpList();
                        inDomainList = GlobalVars.getInstance().getGateWay_InDomainFilter();

                        Log.i("getTunnel_rulues", "onResponse:inIpList33   " + inIpList);
                        Log.i("getTunnel_rulues", "onResponse:inIpList44   " + inDomainList);

                    } else {
                        // Otherwise this gateway's own inbound IP and domain lists are used.
                        inIpList = gatewayVo.getInIpList();
                        inDomainList = gatewayVo.getInDomainFilter();
                    }

                    // These replace the rules in TunnelVars, which isAllowedFlow, isIpv6Allowed and
                    // setupVpn read.
                    TunnelVars.getInstance().getInIpList().clear();
                    TunnelVars.getInstance().getInDomain().clear();
                    if (inIpList != null) {
                        for (int j1 = 0; j1 < inIpList.size(); j1++) {
                            TunnelVars.getInstance().getInIpList().add(inIpList.get(j1));
                            Log.i("getTunnel_rulues", "onResponse:inIpList   " + inIpList.get(j1));
                        }
                    }

                    if (inDomainList != null) {
                        for (int j2 = 0; j2 < inDomainList.size(); j2++) {
                            TunnelVars.getInstance().getInDomain().add(inDomainList.get(j2));
                            Log.i("getTunnel_rulues", "onResponse:inDomainFilter   " + inDomainList.get(j2));
                        }
                    }

                }
                // The host:port field is preferred as the address and the plain IP field is used
                // when it is empty; the split on ':' below drops the port.
                gateWay_Ips = StringUtils.isEmpty(gatewayIPs[0]) ? gatewayIPs[1] : gatewayIPs[0];
                String gatewayPort = gatewayIPs[2];

                List<TelnelioTunnelRoute> tunnelRouteList = new ArrayList<>();
                try {

                    SharedPreferences sp = getSharedPreferences("jzz", MODE_PRIVATE);
                    String[] gatewayHostStr = gateWay_Ips.split(":");
                    // If decryption throws, the stored string is passed on unchanged as the
                    // password.
                    String spaPasswd = sp.getString("PasswdStr", "");
                    try {
                        spaPasswd = EncryptUtils.getInstance().decrypt(spaPasswd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Saved through Utils, then doSpaInGateway is called, before checkTunnelUp
                    // attempts authentication below.
                    CoreDataBean.SpaGatewayData spaGatewayData = new CoreDataBean.SpaGatewayData();
                    spaGatewayData.setTelnelioPort(gatewayPort);
                    spaGatewayData.setSpaPassword(spaPasswd);
                    spaGatewayData.setTelnelioIp(gatewayHostStr[0]);
                    spaGatewayData.setSpaPort(gatewayVo.getSpaPort());
                    Utils.getInstance().setSpaGatewayData(TelnelioVpnService.this,spaGatewayData);

                    SendSpa.getInstance().doSpaInGateway(TelnelioVpnService.this);


                    String subnetMask = "255.255.0.0";
                    String gatewayNet = IPNetworkSegmentCalculation.findMask(gatewayHostStr[0], subnetMask);
                    TelnelioTunnelRoute tunnelRoute = new TelnelioTunnelRoute();
                    tunnelRoute.setFnRouteIp(gatewayNet);
                    tunnelRoute.setSubnetMask(subnetMask);
                    tunnelRouteList.add(tunnelRoute);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tunnel id is the loop index, which is 0 here; setupVpn later copies it into
                // the last four bytes of each outbound header.
                TunnelVars.getInstance().setTunnelId(i);
                TunnelVars.getInstance().setTunnelRoutes(tunnelRouteList);
                connected = checkTunnelUp(TelnelioVpnService.this);
                if (connected) {
                    break;
                }
            }
        }
        // Only the last attempt gives up: it reports the error, blocks further retries and stops
        // the tunnel, and stopTunnel itself sets retryEnabled back to true.
        if (retryTimes == retryCount && !connected) {
            utils.setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
            utils.LOG_Show(HttpCode.CLOSING_TUNNEL.desc(), "run:-------------- ");
            retryEnabled = false;
            stopTunnel("-1");
        }

        return connected;

    }


    /**
     * Runs once per start on its own thread: reports that the service started, protects the
     * gateway socket so the socket's own traffic bypasses the VPN, then starts a writer thread
     * (interface to socket) and a reader thread (socket to interface) that share tunnelUp and
     * socketBroken.
     */
    private class PacketRelay implements Runnable {
        private final String TAG = PacketRelay.class.getSimpleName();

        /**
         * Type bytes of the header: {1,4} for IPv4 frames and {1,8} for IPv6; the reader only
         * writes inbound payloads whose second header byte is 4 or 8.
         */
        private byte[] ipv4Header = {1, 4};
        private byte[] ipv6Header = {1, 8};
        private byte[] addressPad = {0, 0, 0, 0};
        /**
         * Big-endian total frame length, rewritten for every packet before the header is copied
         * out.
         */
        private byte[] lengthPrefix = {0, 0};

        /**
         * Packets are read into 2048-byte buffers and sendBuffer holds the 12-byte header plus the
         * packet, so a packet over 2036 bytes makes the copy throw, and the catch turns that into
         * socketBroken.
         */
        byte[] readBuffer = new byte[2048];
        byte[] pingBuffer = new byte[2048];
        byte[] sendBuffer = new byte[2048];

        ByteBuffer packetByteBuffer;

        @Override
        public void run() {

            // When the detect flag is set, START_SERVICE is reported from the detection request's
            // callback whether it fails or succeeds; if the stored URL or method is empty, no
            // start is reported on this path.
            if (GlobalVars.getInstance().isTanceCode()) {
                DetctDataBean detctDataBean = utils.getDetctData(TelnelioVpnService.this);
                if (!StringUtils.isEmpty(detctDataBean.getUrl()) && !StringUtils.isEmpty(detctDataBean.getMethod())) {
                    Log.i("EnSDK-request", "run: "+detctDataBean.getUrl());
                    Resquest.getInstance().DetectOkHttpRequest(TelnelioVpnService.this, detctDataBean.getUrl(), detctDataBean.getMethod(), "", detctDataBean.getTimeout(), new HttpCallback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.i("EnSDK-request", "IOException: "+e.getMessage());
                            utils.LOG_Show("EnSDK-request", "onSuccess: 失败,");
                            Utils.LOG_Show("=====================" + HttpCode.START_SERVICE.desc());
                            utils.setTunnelListen(HttpCode.START_SERVICE.code(), HttpCode.START_SERVICE.desc());
                        }

                        @Override
                        public void onResponse(Call call, Response response, String body) {
                            Log.i("EnSDK-request", "onSuccess: "+body);
                            utils.LOG_Show("EnSDK-request", "onSuccess: 成功,");
                            Utils.LOG_Show("=====================" + HttpCode.START_SERVICE.desc());
                            utils.setTunnelListen(HttpCode.START_SERVICE.code(), HttpCode.START_SERVICE.desc());
                        }
                    });
                }
            } else {
                Utils.LOG_Show("=====================" + HttpCode.START_SERVICE.desc());
                utils.setTunnelListen(HttpCode.START_SERVICE.code(), HttpCode.START_SERVICE.desc());
            }

            // protect exempts this socket from the VPN routes, so its traffic to the gateway is
            // not captured by the interface it feeds.
            tunnelSocket = TunnelConnector.getGatewaySocket();
            if(tunnelSocket != null){
                if (protect(tunnelSocket)) {
                    // Clearing reconnecting and setting connectPending lets a later reconnect
                    // proceed; the counters and broken flag are reset for the new link.
                    reconnecting = false;
                    connectPending = true;
                    tunnelUp = true;
                    reconnectCount = 0;
                    socketBroken = false;

                    new Thread(){
                        @Override
                        public void run() {
                            int packetSize;
                            while (tunnelUp) {
                                if (!socketBroken) {
                                    try {
                                        // The read blocks, since setupVpn sets blocking mode, and
                                        // returns one IP packet from the interface.
                                        packetSize = tunnelInput.read(readBuffer);
                                        if (packetSize > 0) {
                                            // The high nibble of the first byte is the IP version:
                                            // 4 or 6.
                                            int ipVersion = (readBuffer[0] & 0xf0) >> 4;
                                            // 12字节包头：类型、长度、填充、通道ID
                                            System.arraycopy(ipv4Header, 0, packetBuffer, 0, ipv4Header.length);
                                            System.arraycopy(lengthPrefix, 0, packetBuffer, ipv4Header.length, lengthPrefix.length);
                                            System.arraycopy(addressPad, 0, packetBuffer, ipv4Header.length + lengthPrefix.length, addressPad.length);
                                            System.arraycopy(tunnelIdBytes, 0, packetBuffer, ipv4Header.length + lengthPrefix.length + addressPad.length, tunnelIdBytes.length);

                                            packetByteBuffer = ByteBuffer.wrap(readBuffer);
                                            Packet packet = new Packet(packetByteBuffer);
                                            String destinationAddr = packet.ip4Header.destinationAddress.getHostAddress();
                                            String sourceAddr = packet.ip4Header.sourceAddress.getHostAddress();
                                            // Only IPv4 packets from this device's virtual address
                                            // are forwarded on this path.
                                            if (sourceAddr.equals(TunnelVars.getInstance().getVirtualIp())) {
                                                // Traffic to the tunnel DNS server or to the gateway
                                                // address is forwarded without checking any rule.
                                                if (destinationAddr.equals(GlobalVars.getInstance().getTunnel_DNS()) || gatewayHost[0].equals(destinationAddr) || gatewayIpParts[0].equals(destinationAddr)) {
                                                    // Frame length is the packet plus the 12-byte
                                                    // header; for a 60-byte packet it is 72, stored as
                                                    // lengthPrefix {0, 72}.
                                                    short packetLength = (short) (packetSize + (ipv4Header.length + lengthPrefix.length + addressPad.length + tunnelIdBytes.length));
                                                    lengthPrefix[0] = (byte) (packetLength >> 8 & 0xFF);
                                                    lengthPrefix[1] = (byte) (packetLength & 0xFF);

                                                    System.arraycopy(lengthPrefix, 0, packetBuffer, ipv4Header.length, lengthPrefix.length);

                                                    System.arraycopy(packetBuffer, 0, sendBuffer, 0, packetBuffer.length);
                                                    System.arraycopy(readBuffer, 0, sendBuffer, packetBuffer.length, packetSize);
                                                    // Writes exactly packetLength bytes: the header
                                                    // followed by the packet.
                                                    tunnelSocket.getOutputStream().write(sendBuffer, 0, packetLength);
                                                } else {
                                                    if (packet.isTCP()) {
                                                        int desPort = packet.tcpHeader.destinationPort;
                                                        String netFlowTcpCombo = "TCP;" + destinationAddr + ";" + desPort;
                                                        // Only SYN segments are checked against the rules
                                                        // and non-SYN segments are forwarded as they are, so
                                                        // a TCP connection is admitted or dropped by its
                                                        // first segment; a destination port of 0 is dropped.
                                                        if (packet.tcpHeader.isSYN()) {
                                                            if (desPort != 0) {
                                                                boolean isAllowed = isAllowedFlow(netFlowTcpCombo);
                                                                if (isAllowed) {
                                                                    short packetLength = (short) (packetSize + (ipv4Header.length + lengthPrefix.length + addressPad.length + tunnelIdBytes.length));
                                                                    lengthPrefix[0] = (byte) (packetLength >> 8 & 0xFF);
                                                                    lengthPrefix[1] = (byte) (packetLength & 0xFF);

                                                                    System.arraycopy(lengthPrefix, 0, packetBuffer, ipv4Header.length, lengthPrefix.length);

                                                                    System.arraycopy(packetBuffer, 0, sendBuffer, 0, packetBuffer.length);
                                                                    System.arraycopy(readBuffer, 0, sendBuffer, packetBuffer.length, packetSize);
                                                                    tunnelSocket.getOutputStream().write(sendBuffer, 0, packetLength);
                                                                }
                                                            }
                                                        } else {
                                                            short packetLength = (short) (packetSize + (ipv4Header.length + lengthPrefix.length + addressPad.length + tunnelIdBytes.length));
                                                            lengthPrefix[0] = (byte) (packetLength >> 8 & 0xFF);
                                                            lengthPrefix[1] = (byte) (packetLength & 0xFF);

                                                            System.arraycopy(lengthPrefix, 0, packetBuffer, ipv4Header.length, lengthPrefix.length);

                                                            System.arraycopy(packetBuffer, 0, sendBuffer, 0, packetBuffer.length);
                                                            System.arraycopy(readBuffer, 0, sendBuffer, packetBuffer.length, packetSize);
                                                            tunnelSocket.getOutputStream().write(sendBuffer, 0, packetLength);
                                                        }
                                                    }
                                                    // Every UDP datagram is checked against the rules,
                                                    // and port 0 is dropped.
                                                    if (packet.isUDP()) {
                                                        int desPort = packet.udpHeader.destinationPort;
                                                        String netFlowUdpCombo = "UDP;" + destinationAddr + ";" + desPort;
                                                        if (desPort != 0) {
                                                            boolean isAllowed = isAllowedFlow(netFlowUdpCombo);
                                                            if (isAllowed) {
                                                                short packetLength = (short) (packetSize + (ipv4Header.length + lengthPrefix.length + addressPad.length + tunnelIdBytes.length));
                                                                lengthPrefix[0] = (byte) (packetLength >> 8 & 0xFF);
                                                                lengthPrefix[1] = (byte) (packetLength & 0xFF);

                                                                System.arraycopy(lengthPrefix, 0, packetBuffer, ipv4Header.length, lengthPrefix.length);

                                                                System.arraycopy(packetBuffer, 0, sendBuffer, 0, packetBuffer.length);
                                                                System.arraycopy(readBuffer, 0, sendBuffer, packetBuffer.length, packetSize);
                                                                tunnelSocket.getOutputStream().write(sendBuffer, 0, packetLength);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // IPv6 packets use the {1,8} type bytes and are
                                            // filtered by destination address only, through
                                            // isIpv6Allowed.
                                            if (ipVersion == 6) {
                                                System.arraycopy(ipv6Header, 0, packetBuffer, 0, ipv6Header.length);
                                                System.arraycopy(lengthPrefix, 0, packetBuffer, ipv6Header.length, lengthPrefix.length);
                                                System.arraycopy(addressPad, 0, packetBuffer, ipv6Header.length + lengthPrefix.length, addressPad.length);
                                                System.arraycopy(tunnelIdBytes, 0, packetBuffer, ipv6Header.length + lengthPrefix.length + addressPad.length, tunnelIdBytes.length);

                                                packetByteBuffer = ByteBuffer.wrap(readBuffer);
                                                PacketIpv6 packetIpv6 = new PacketIpv6(packetByteBuffer);
                                                String destinationAddrV6 = packetIpv6.ip6Header.destinationAddress.getHostAddress();
                                                // ipv6放行判断
                                                boolean isAllowed = isIpv6Allowed(destinationAddrV6);
                                                if (isAllowed) {
                                                    short packetLength = (short) (packetSize + (ipv6Header.length + lengthPrefix.length + addressPad.length + tunnelIdBytes.length));
                                                    lengthPrefix[0] = (byte) (packetLength >> 8 & 0xFF);
                                                    lengthPrefix[1] = (byte) (packetLength & 0xFF);

                                                    System.arraycopy(lengthPrefix, 0, packetBuffer, ipv6Header.length, lengthPrefix.length);

                                                    System.arraycopy(packetBuffer, 0, sendBuffer, 0, packetBuffer.length);
                                                    System.arraycopy(readBuffer, 0, sendBuffer, packetBuffer.length, packetSize);
                                                    tunnelSocket.getOutputStream().write(sendBuffer, 0, packetLength);
                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.i("printStackTrace", "run: " + e.toString());
                                        socketBroken = true;
                                    }
                                } else {
                                    // Recovery runs once: the socket is closed, then either
                                    // reconnect is used when the server type is 1, or the
                                    // interface is torn down and the gateway is rechecked; the
                                    // return below ends this thread.
                                    try {
                                        tunnelSocket.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    int serverType = Utils.getInstance().getSERVERTYPE(TelnelioVpnService.this);
                                    if(serverType == 1){
                                        reconnect();
                                    }else {
                                        // The "999" flag makes the stop handler close the
                                        // interface and cancel the heartbeat without stopping the
                                        // service, so the recheck below can restart it.
                                        EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true,"999"));
                                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                                        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                                            networkState = "Socket_VPN";
                                            // Codes "1001" and "1000" stop the service; any other
                                            // code tears the link down and runs connectWithRetry
                                            // on the callback's thread.
                                            Control_Two.getInstance().CheckGateWayID(TelnelioVpnService.this, GlobalVars.getInstance().getGateway_id(), new Callback2<CheckGwBean>() {
                                                @Override
                                                public void cack(CheckGwBean checkGwBean) {
                                                    if(checkGwBean.getCode().equals("1001") || checkGwBean.getCode().equals("1000")){
                                                        utils.setTunnelListen(checkGwBean.getCode(), checkGwBean.getMessages());
                                                        stopTunnel("-1");
                                                    }else {
                                                        TelnelioVpnService.running = false;
                                                        cancelHeartbeat();
                                                        closeAll(tunnelFd);
                                                        utils.setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                                                        Log.v("ConnectivityManager网络情况", "onReceive1: " + "网络正常");
                                                        connectWithRetry();
                                                    }
                                                }
                                            });
                                        } else {
                                            Log.i("ConnectivityManager网络情况", "onReceive1: 无网络");
                                            tunnelUp = false;
                                            TelnelioVpnService.running = false;
                                            socketBroken = true;
                                            cancelHeartbeat();
                                            //网络断开，关闭VPN
                                            closeAll(tunnelFd);
                                            utils.setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                                            networkState = "SOCKET_ERROR";
                                        }
                                    }

                                    return;
                                }
                            }
                        }
                    }.start();

                    new Thread(){
                        @Override
                        public void run() {
                            while (tunnelUp) {
                                if (!socketBroken) {
                                    try {
                                        //短包头和长包头是在这里区别开的
                                        byte[] dataHead = readFully(tunnelSocket.getInputStream(), 8);
                                        if (dataHead == null) {

                                            socketBroken = true;
                                        } else {
                                            // A heartbeat reply is 12 bytes in total, so 4 more
                                            // are read here to keep the stream aligned with the
                                            // next frame's header.
                                            if (dataHead[0] == 1 && dataHead[1] == 2 && dataHead[2] == 0 && dataHead[3] == 12) {
                                                // 读取心跳应答剩余的4字节
                                                new DataInputStream(tunnelSocket.getInputStream()).readFully(pingBuffer, 0, 4);
                                                //接收会话，修改pingFlag，
                                                pingReceived = true;
                                                Utils.LOG_Show("--------------------ping----ok----------------");
                                                continue;
                                            }
                                            int dataLength = ByteUtil.getShort(dataHead, 2);
                                            // A length of 8 or less means there is no body to
                                            // read.
                                            if (dataLength <= 8) {
                                                continue;
                                            }
                                            byte[] receiveData = readFully(tunnelSocket.getInputStream(), dataLength - 8);
                                            if (receiveData != null) {
                                                // Frames of any other type are still read in full,
                                                // which keeps the stream aligned, but they are
                                                // dropped.
                                                if (dataHead[1] == 4 || dataHead[1] == 8) {
                                                    try {
                                                        tunnelOutput.write(receiveData);
                                                        tunnelOutput.flush();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                continue;
                                            }
                                            // A null body, meaning end of stream or a read error,
                                            // marks the link broken.
                                            socketBroken = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Utils.LOG_Show(HttpCode.SERVICE_FAILED.desc() + e.getMessage());
                                        socketBroken = true;
                                        continue;
                                    }
                                } else {
                                    try {
                                        tunnelSocket.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Reached after a null header or body, or after closing the socket
                                // in the broken branch, so the reader stops after the first
                                // failure and the writer thread handles recovery.
                                return;
                            }
                        }
                    }.start();

                    return;
                }
            }
            // Reached when there is no gateway socket or protect fails; no relay thread starts,
            // but running stays true.
            Utils.LOG_Show("Cannot protect the sslSocket");

        }
    }

    /**
     * 读取指定长度的数据，读取失败或流已结束时返回null
     */
    public static byte[] readFully(InputStream inputStream, int length) {
        // Loops because a single read may return fewer bytes than asked: reading 8 bytes can take
        // a read of 5 and then one of 3. A return of 0 or -1, or an exception, gives null.
        int rc;
        byte[] buff = new byte[length];
        int bytesRead = 0;
        while (bytesRead < length) {
            try {
                int toRead = length - bytesRead;
                rc = inputStream.read(buff, bytesRead, toRead);
                if (rc > 0) {
                    bytesRead = bytesRead + rc;
                } else {
                    buff = null;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("getBytes_VPN", "getBytes: " + e.toString());

                buff = null;
                break;
            }
        }
        return buff;
    }

    /**
     * Each non-null argument is closed, and an IOException is only logged, so later arguments are
     * still closed.
     */
    private static void closeAll(Closeable... args) {
        for (Closeable c : args) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 验证数据包
     */
    private boolean isAllowedFlow(String netFlowString) {

        boolean permissionsFlag = false;
        List<String> inIpList = TunnelVars.getInstance().getInIpList();
        if (!utils.isEmpty(inIpList)) {
            String[] netFlowStr = netFlowString.split(";");
            String protocol_s = netFlowStr[0];
            String destinationAddress = netFlowStr[1];
            String destinationPort_s = netFlowStr[2];
            for (String inIp : inIpList) {
                // IPv6 rules are left to isIpv6Allowed.
                if (inIp.contains(":")) {
                    continue;
                }
                String[] inIpStr = inIp.split(";");
                String ipNet = inIpStr[1];
                ipNet = !ipNet.contains("/") ? ipNet + "/32" : ipNet;
                boolean ipV6Flag = ipNet.contains(":");
                String ipHostStr = ipNet.split(":")[0];
                String ipMask = ipNet.split("/")[1];
                if (ipHostStr.startsWith("0.0.0.0/")) {
                    permissionsFlag = true;
                    break;
                }
                if (ipV6Flag) {
                    if (!IpUtils.isInIpRange(ipHostStr + "/" + ipMask, destinationAddress)) {
                        continue;
                    }
                } else {
                    if (!IpUtils.isInIpRange(inIpStr[1], destinationAddress)) {
                        continue;
                    }
                }

                if (protocol_s.equals(inIpStr[0]) || inIpStr[0].equals("ANY")) {
                    // A rule with fewer than three fields, or a non-numeric range, throws here;
                    // the writer thread's catch turns that into a broken link.
                    if (!inIpStr[2].contains("-")) {
                        if (destinationPort_s.equals(inIpStr[2]) || "ANY".equals(inIpStr[2])) {
                            permissionsFlag = true;
                            break;
                        }
                    } else {
                        int s_port = Integer.parseInt(inIpStr[2].split("-")[0]);
                        int e_port = Integer.parseInt(inIpStr[2].split("-")[1]);
                        int m_port = Integer.parseInt(netFlowStr[2]);
                        if ((m_port >= s_port && e_port >= m_port) || inIpStr[2].equals("ANY")) {
                            permissionsFlag = true;
                            break;
                        }
                    }
                }
            }
        }

        return permissionsFlag;
    }

    /**
     * Needs the handler created in onStartCommand. It cancels any pending retry, closes the
     * interface, resets the retry counters, re-enables retries and calls stopSelf, which leads to
     * onDestroy.
     */
    private void stopTunnel(String mflag) {
        handler.removeCallbacks(retryRunnable);

        Utils.LOG_Show(HttpCode.STOP_SERVICE.desc());
        TelnelioVpnService.running = false;
        tunnelUp = false;
        closeAll(tunnelFd);

        retryAttempt = initialRetryCount;
        reconnectCount = 0;
        retryEnabled = true;
        stopSelf();
    }



    /**
     * heartbeatIntent is created only in scheduleHeartbeat, so null means no alarm was ever set
     * and there is nothing to cancel.
     */
    private void cancelHeartbeat() {
        Utils.LOG_Show("heartbeat#cancelHeartbeatTimer");
        if (heartbeatIntent == null) {
            Utils.LOG_Show("heartbeat#pi is null");
            return;
        }
        AlarmManager alm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alm.cancel(heartbeatIntent);
    }

    // 用PendingIntent广播实现心跳
    @SuppressLint("NewApi")
    private void scheduleHeartbeat(int interval_ms) {
        // A single PendingIntent is reused, so scheduling again replaces the earlier alarm instead
        // of adding a second one.
        if (heartbeatIntent == null) {
            Intent intent = new Intent(serviceName);
            heartbeatIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
            if (heartbeatIntent == null) {
                Utils.LOG_Show("heartbeat#scheduleHeartbeat#pi is null");
                return;
            }
        }
        // From KitKat on, a one-shot alarm with a zero-length window is set and heartbeatReceiver
        // re-arms it on each tick; older versions use a repeating alarm.
        AlarmManager alm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alm.setWindow(AlarmManager.RTC, System.currentTimeMillis() + interval_ms, 0, heartbeatIntent);
        } else {
            alm.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval_ms, interval_ms, heartbeatIntent);
        }

    }

    /**
     * Each tick re-arms the next alarm, exact and allowed while idle from Android M on, sends a
     * heartbeat and updates the miss count. Since the reply is checked right after the send thread
     * starts, a tick sees the reply to an earlier heartbeat. From a count of 0, five silent ticks
     * take it to 5 and post one stop event; later silent ticks do not post again.
     */
    private BroadcastReceiver heartbeatReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            //发送心跳、判断pingFlag、修改网络标记位，传递消息
            if (intent.getAction().equals(serviceName)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + heartbeatIntervalMs, heartbeatIntent);
                    else alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + heartbeatIntervalMs, heartbeatIntent);
                }

                sendHeartbeat();

                if (!pingReceived) heartbeatMisses++;
                else {
                    pingReceived = false;
                    heartbeatMisses = 0;
                }

                if (heartbeatMisses == 5) {
                    EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true,"999"));
                }
                Log.i("ping----ok", "HEARTBEAT_PING " + pingReceived);
                Log.i("ping----ok", "heartPendingIntent " + heartbeatMisses);
            }
        }
    };

    /**
     * Reacts to connectivity broadcasts: a loss tears the link down and marks SOCKET_ERROR, and
     * the next broadcast with a working network starts connectWithRetry once.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.i("ConnectivityManager网络情况", "onReceive: "+networkState);
                //获得ConnectivityManager对象
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取当前的网络连接信息
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    //网络连接正常
                    Log.v("ConnectivityManager网络情况", "onReceive: "+ "网络正常");
                    // Only a drop sets SOCKET_ERROR, so a reconnect starts once per outage. The
                    // state is reset before connectWithRetry so a second broadcast doesn't start
                    // another one. probeAndRetry sleeps and connects, so it runs off the main
                    // thread.
                    if(networkState.equals("SOCKET_ERROR")){
                        networkState = "Socket_VPN";
                        new Thread() {
                            @Override
                            public void run() {
                                connectWithRetry();
                            }
                        }.start();
                    }
                } else {
                    Log.v("ConnectivityManager网络情况", "onReceive1: "+ "无网络");
                    // Same teardown as the writer thread's no-network branch: both relay loops
                    // stop, the heartbeat is cancelled and the interface is closed.
                    tunnelUp = false;
                    TelnelioVpnService.running = false;
                    socketBroken = true;
                    cancelHeartbeat();
                    //网络断开，关闭VPN
                    closeAll(tunnelFd);
                    utils.setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                    networkState = "SOCKET_ERROR";
                }
            }
        }
    };

    /**
     * Runs synchronously and sleeps, so callers must stay off the main thread. Each of up to
     * detectTimes rounds sends a gateway check for every id in every group, waits detectInterval
     * seconds for the callbacks, and then either connects or, on the last round, gives up. With
     * detectTimes 3 and no reply, round 3 reports logout and stops the tunnel.
     */
    private void probeAndRetry(int detectTimes,int detectInterval,int retryTimes,int retryInterval) {
        // STOP_SERVICE is reported before probing starts.
        utils.setTunnelListen(HttpCode.STOP_SERVICE.code(), HttpCode.STOP_SERVICE.desc());

        // The list and the flag are cleared so rules from an earlier cycle aren't reused.
        // Callbacks add to it asynchronously.
        gatewayRules.clear();
        gatewayFound = false;
        final List<List<TunnelBean.DataBean.GatewayListBean>> tunnelWay = GlobalVars.getInstance().getTunnel_ip();

        // With no gateway groups nothing is probed and nothing more is reported.
        if(tunnelWay.size() > 0){
            for (int i = 0; i < detectTimes; i++) {
                int di = i + 1;

                // Probing stops as soon as the service is running again.
                if (isRunning()) break;
                ToastUtils.showMessageString(TelnelioVpnService.this,"零信任通道正在进行第"+ di + "/" + detectTimes + "次探测");

                // 探测网关调用 checkGateWayID
                for (int gi = 0; gi < tunnelWay.size(); gi++) {
                    for (int ii = 0; ii < tunnelWay.get(gi).size(); ii++) {
                        String gatewayId = tunnelWay.get(gi).get(ii).getId();
                        Control_Two.getInstance().CheckGateWayID(TelnelioVpnService.this, gatewayId, new Callback2<CheckGwBean>() {
                            @Override
                            public void cack(CheckGwBean checkGwBean) {
                                Log.i("CheckGateWayID", "startVpn: "+ gatewayId);
                                if (checkGwBean.getCode().equals(HttpCode.OK.code()) && checkGwBean.getData() != null){
                                    Log.i("checkGwClient", "VPNflag: " +checkGwBean.getData().getIp());
                                    if(checkGwBean.getData().getGatewayRulesVo() != null) {
                                        // Rules are not cleared between rounds, so a gateway that
                                        // answers in several rounds is added several times;
                                        // tryGateways reads only the first entry.
                                        gatewayRules.add(checkGwBean.getData().getGatewayRulesVo());
                                        gatewayFound = true;
                                    } else {
                                        gatewayFound = false;
                                    }
                                }else {
                                   gatewayFound = false;
                                }
                            }
                        });

                    }
                }
                try {
                    Thread.sleep(Long.parseLong(detectInterval + "000"));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A virtual address is requested before the connect attempts, then up to
                // retryTimes calls to tryGateways run, each waiting retryInterval seconds first;
                // the outer loop ends whether or not they succeed.
                if(gatewayFound && !isRunning()){
                    for (int j = 0; j < gatewayRules.size(); j++){
                        Log.i("checkGwClient", "list: "+ gatewayRules.get(j).getIp());
                    }

                    VirtualipParam param = new VirtualipParam();
                    param.setVirtualIp("");
                    Control.getInstance().getVirtualip(TelnelioVpnService.this, param);

                    Log.i("checkGwClient", "checkGwClient: "+ retryTimes);
                    for (int ii = 0; ii < retryTimes; ii++) {
                        int retryCount = ii + 1;

                        boolean connected = tryGateways(gatewayRules, retryCount, retryInterval, retryTimes);

                        Log.i("checkGwClient", "checkGwClient: "+ connected);
                        // Stops after a connection, or when something else has brought the service
                        // up.
                        if (connected || isRunning()) break;
                        Utils.LOG_Show(HttpCode.SERVICE_START_FAILED.desc());
                    }
                    break;
                } else {
                    Log.i("checkGwClient", "checkGwClient: "+ di + "---" + detectTimes);
                    // Only the final round gives up, and only when no gateway rule was found.
                    if(di == detectTimes && !gatewayFound){
                        ToastUtils.showMessageString(TelnelioVpnService.this,"零信任通道重连失败");

                        GlobalVars.getInstance().setConnect_json(null);
                        utils.setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                        utils.setTunnelListen(HttpCode.SERVICE_LOGOUT.code(), HttpCode.SERVICE_LOGOUT.desc());

                        Utils.LOG_Show(HttpCode.SERVICE_LOGOUT.desc());
                        utils.LOG_Show(HttpCode.CLOSING_TUNNEL.desc(), "run:-------------- ");
                        retryEnabled = false;
                        Control_Two.getInstance().StopTunnel(TelnelioVpnService.this, "1");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Gets retry settings from the server when no retry configuration is stored, otherwise from
     * GlobalVars. A non-OK reply also falls back to GlobalVars, but an OK reply with no data
     * starts no probing. probeAndRetry runs on whatever thread delivers the callback.
     */
    public void connectWithRetry() {
        if (StringUtils.isEmpty(GlobalVars.getInstance().getRETRY_CONF())) {
            EnSDK_TWO.getInstance().EnSDK_CONNECT_NUMBER(this, new Callback2<Tunnel_ConnectBean>() {
                @Override
                public void cack(Tunnel_ConnectBean connecNumber) {
                    if(connecNumber.getCode().equals(HttpCode.OK.code())){
                        if(connecNumber.getData() != null){
                            int retryTimes = connecNumber.getData().getRetryTimes();
                            int retryInterval = connecNumber.getData().getRetryInterval();
                            int detectTimes = connecNumber.getData().getDetectTimes();
                            int detectInterval = connecNumber.getData().getDetectInterval();
                            probeAndRetry(detectTimes, detectInterval, retryTimes, retryInterval);
                        }
                    }else {
                        int retryTimes = GlobalVars.getInstance().getRetryTimes();
                        int retryInterval = GlobalVars.getInstance().getRetryInterval();
                        int detectTimes = GlobalVars.getInstance().getDetectTimes();
                        int detectInterval = GlobalVars.getInstance().getDetectInterval();
                        probeAndRetry(detectTimes, detectInterval, retryTimes, retryInterval);
                    }
                }
            });
        } else {
            int retryTimes = GlobalVars.getInstance().getRetryTimes();
            int retryInterval = GlobalVars.getInstance().getRetryInterval();
            int detectTimes = GlobalVars.getInstance().getDetectTimes();
            int detectInterval = GlobalVars.getInstance().getDetectInterval();
            probeAndRetry(detectTimes, detectInterval, retryTimes, retryInterval);
        }
    }

    /**
     * Closes the interface first, then authenticates on a new thread only when no reconnect is in
     * progress and the earlier link had come up; the result arrives as a
     * ReconnectTelnelioVpnEvent.
     */
    private synchronized void reconnect() {
        closeAll(tunnelFd);
        if (reconnecting) {
            Utils.LOG_Show("正在重连中...");
        } else if (running && connectPending) {
            // Registration lets ReconnectTelnelioVpnEvent reach this service.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            reconnectCount++;
            new Thread() {
                @Override
                public void run() {
                    try {
                        new TunnelConnector(TelnelioVpnService.this.getApplicationContext())
                                .authenticate(true, TelnelioVpnService.this);
                    } catch (Exception e) {
                        reconnecting = false;
                        e.printStackTrace();
                        Utils.LOG_Show("第" + reconnectCount + "次重连异常：" + e.toString());
                    }
                }
            }.start();

        }

    }

    /**
     * Returns true only after the interface is established and its streams are open. Any
     * exception, including establish returning null when the app is not prepared for VPN, reports
     * an error and stops the tunnel.
     */
    @SuppressLint("NewApi")
    private boolean setupVpn() {
        boolean isSuccess = false;
        try {
             vpnBuilder = new VpnService.Builder();
            Log.i("setupVPNsetupVPN", "setupVPN: " +TunnelVars.getInstance().getMaskIp());
            if (!StringUtils.isEmpty(TunnelVars.getInstance().getVirtualIp())) {
                // The IPv4 and IPv6 addresses are both added with the same prefix value from
                // getMaskIp.
                vpnBuilder.addAddress(TunnelVars.getInstance().getVirtualIp(), TunnelVars.getInstance().getMaskIp());

                utils.LOG_Show(HttpCode.SETUP_VIRTUAL_CARD.desc(), TunnelVars.getInstance().getVirtualIp() + "/" + TunnelVars.getInstance().getMaskIp());
                Utils.LOG_Show("=====================" + HttpCode.SETUP_VIRTUAL_CARD.desc() + "ipv4");
            }
            if(!StringUtils.isEmpty(TunnelVars.getInstance().getVirtualIpv6())){
                vpnBuilder.addAddress(TunnelVars.getInstance().getVirtualIpv6(), TunnelVars.getInstance().getMaskIp());
                utils.LOG_Show(HttpCode.SETUP_VIRTUAL_CARD_ipv6.desc(), TunnelVars.getInstance().getVirtualIpv6() + "/" + TunnelVars.getInstance().getMaskIp());
                Utils.LOG_Show("=====================" + HttpCode.SETUP_VIRTUAL_CARD_ipv6.desc() + "ipv6");
            }

            // 是否第三方应用自动开启
            if (startFromApps.equals(startFrom) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Utils.LOG_Show("=====================" + HttpCode.THIRD_PARTY_START_SERVICE.desc() + "=====================");
            } else {
                Utils.LOG_Show("=====================" + HttpCode.SERVICE_ENTRY_START.desc() + "=====================");
                List inIpLists = TunnelVars.getInstance().getInIpList();
                Log.i(TAG, "setupVPN: "+inIpLists.toString());

                TunnelVars.getInstance().getInDomain();
                if (utils.nonEmpty(inIpLists)) {
                    for (Object inip : inIpLists) {
                        String rule = inip.toString();
                        String route = rule.split(";")[1];
                        String routeAddress = route.split("/")[0];
                        String[] routeParts = route.split("/");
                        // Routes to the gateway's own address are skipped, so traffic to the
                        // gateway does not loop back into the interface.
                        if ( gatewayIp != null && (!gatewayHost[0].equals(routeAddress)) && (!gatewayIpParts[0].equals(routeAddress))) {
                            if(route.contains(":")){
                                Log.i("ipv6_setupVPN", "setupVPN: "+routeParts.length);

                                try {
                                    if(routeParts.length > 1){
                                        int prefixLength = Integer.parseInt(routeParts[1]);
                                        vpnBuilder.addRoute(routeParts[0], prefixLength);
                                    }else {
                                        vpnBuilder.addRoute(routeParts[0], 128);
                                    }
                                    Log.i("setupVPN", "masks_ipv6: "+routeParts[0] );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD_ipv6.desc());
                                }
                            }else {
                                // IPv4 route errors are not caught here, so a bad rule aborts
                                // setup through the outer catch, whereas IPv6 route errors are
                                // only logged.
                                if(routeParts.length > 1){
                                    String ipStart = IpCaculate.getStartIp(route,"0");
                                    int prefixLength = Integer.parseInt(routeParts[1]);

                                    vpnBuilder.addRoute(ipStart, prefixLength);
                                    Log.i("setupVPN", "setupVPN: "+ipStart);
                                }else {
                                    Log.i("setupVPN", "setupVPN: "+routeParts[0]);
                                    vpnBuilder.addRoute(routeParts[0], 32);
                                }
                            }
                        }

                    }
                }
            }

            String isDnsResolveStatus = GlobalVars.getInstance().getTunnel_DNSResolveStatus();
            if(!StringUtils.isEmpty(isDnsResolveStatus)){
                if(isDnsResolveStatus.equals("true")){
                    String dnsServer = GlobalVars.getInstance().getTunnel_DNS();
                    if (!StringUtils.isEmpty(dnsServer)) {
                        Utils.LOG_Show("添加dns成功:" + dnsServer);
                        vpnBuilder.addDnsServer(dnsServer);
                    }
                }
            }

            // When the flag is set, only the host app's package and the SDK package are routed; a
            // package that is not installed is skipped, and if neither is found no allow-list is
            // set.
            if (GlobalVars.getInstance().isVPN_COUNT()) {
                String packaeName = Control_Two.getInstance().Get_PackName(TelnelioVpnService.this);
                Log.i("getpackname", "packname: "+packaeName);
                String appPackage;
                String[] packs = new String[]{packaeName,"com.Telnelio.TunnelSdk"};
                PackageManager packageManager = getPackageManager();
                for(int i = 0; i<2; i++){
                    appPackage = packs[i];
                    try {
                        Log.i("getpackname", "appPackage: "+appPackage);
                        packageManager.getPackageInfo(appPackage, 0);
                        vpnBuilder.addAllowedApplication(appPackage);
                    } catch (PackageManager.NameNotFoundException e) {

                    }
                }
            }

            // Refreshed here so that outbound headers carry the tunnel id that tryGateways set.
            tunnelIdBytes = ByteUtil.intToByteArray(TunnelVars.getInstance().getTunnelId());
            // Blocking mode makes the writer thread's read wait for a packet instead of returning
            // empty.
            tunnelFd = vpnBuilder.setSession("My Llibrary").setConfigureIntent(configIntent).setBlocking(true).establish();

            tunnelInput = new FileInputStream(tunnelFd.getFileDescriptor());
            tunnelOutput = new FileOutputStream(tunnelFd.getFileDescriptor());
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
            Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD.desc() + ":" + e.toString());
            stopTunnel("-1");
        }
        return isSuccess;
    }

    /**
     * After 5000 ms on the main thread, shows attempt N of 10 and calls reconnect; the tenth run
     * stops the tunnel and, since retryEnabled is then false, does not reconnect. Only a failed
     * reconnect event with server type 1 schedules it.
     */
    public void scheduleRetryToast() {
        Utils.LOG_Show(HttpCode.SERVICE_START_FAILED.desc());
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TelnelioVpnService.this, "VPN正在进行第" + retryAttempt + "/" + "10" + "次重连", Toast.LENGTH_SHORT).show();
                utils.LOG_Show(HttpCode.PROCESSING_TIMES.desc(), "run: " + retryAttempt);
                if (retryAttempt == 10) {
                    utils.LOG_Show(HttpCode.CLOSING_TUNNEL.desc(), "run:-------------- ");
                    retryEnabled = false;
                    Control.getInstance().StopTunnel(TelnelioVpnService.this, "1");

                }
                if (retryEnabled) {
                    retryAttempt += 1;
                    handler.removeCallbacks(retryRunnable);
                    reconnect();
                }

            }
        };
        handler.postDelayed(retryRunnable, heartbeatIntervalMs);
    }

    /**
     * A successful reconnect resets the attempt count and calls startService, which runs
     * onStartCommand again to rebuild the interface and the relay.
     */
    @Subscribe
    public void onEventMainThread(ReceiveBean.ReconnectTelnelioVpnEvent event) {
        if (event.isSuccess()) {
            retryAttempt = initialRetryCount;
            Utils.LOG_Show(HttpCode.SERVICE_START_SUCCESS.desc());
            VpnService.prepare(this);
            startService(new Intent(this, TelnelioVpnService.class));
        } else {
            int serverType = utils.getSERVERTYPE(TelnelioVpnService.this);
            if(serverType == 1) scheduleRetryToast();
        }
    }

    /**
     * Flag "999" closes the interface and cancels the heartbeat but keeps the service alive for a
     * later restart; any other flag also stops the service. In both cases the tunnel list and the
     * virtual IP are cleared.
     */
    @Subscribe
    public void onEventMainThread(ReceiveBean.StopTelnelioVpnEvent event) {
        if(event.isSuccess()){
            String flag = event.getMflag();
            Log.i("onEventMainThread", "onEventMainThread: "+flag);
            if(!flag.equals("999")) stopTunnel(event.getMflag());
            closeAll(tunnelFd);
            cancelHeartbeat();

            TunnelVars.getInstance().getTunnelsBeans().clear();
            TunnelVars.getInstance().setVirtualIp("");
        }
    }

    /**
     * The write runs on a new thread because heartbeatReceiver calls this on the main thread,
     * where Android forbids network I/O; with no socket nothing is sent, and a failed write marks
     * the link broken.
     */
    public void sendHeartbeat() {
        new Thread() {
            @Override
            public void run() {

                try {
                    if (tunnelSocket != null) tunnelSocket.getOutputStream().write(heartbeatPacket, 0, 12);
                } catch (IOException e) {
                    e.printStackTrace();
                    socketBroken = true;
                }

            }
        }.start();

    }

    /**
     * Registers the heartbeat and connectivity receivers and starts the heartbeat before any
     * tunnel exists; ticks before then send nothing but still count as misses.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("onCreateonCreate", "onCreate: 11");
        IntentFilter filter = new IntentFilter();
        filter.addAction(serviceName);
        registerReceiver(heartbeatReceiver, filter);

        IntentFilter connFilter = new IntentFilter();
        connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connFilter);

        scheduleHeartbeat(heartbeatIntervalMs);
    }

    /**
     * Clears shared state, tells listeners the VPN stopped, closes the interface, and unregisters
     * from EventBus and both receivers so that none outlive the service.
     */
    @Override
    public void onDestroy() {
        Utils.LOG_Show("Service...onDestroy...begin");
        super.onDestroy();
        GlobalVars.getInstance().setGATEWAY_SERVER_JSON(null);
        TelnelioVpnService.running = false;
        tunnelUp = false;
        EventBus.getDefault().post(new ReceiveBean.StopVpnSuccessEvent(true));   //通知ui

        closeAll(tunnelFd);
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        serviceRunning = false;
        cancelHeartbeat();
        unregisterReceiver(heartbeatReceiver);
        unregisterReceiver(connectivityReceiver);
        utils.setTunnelListen(HttpCode.STOP_SERVICE.code(), HttpCode.STOP_SERVICE.desc());
        Utils.LOG_Show("Service...onDestroy...end");
    }

    /**
     * Called when the VPN permission is revoked; the interface and heartbeat are stopped, but the
     * service itself is not stopped here.
     */
    @Override
    public void onRevoke() {
        super.onRevoke();
        closeAll(tunnelFd);
        cancelHeartbeat();
    }

    /**
     * The stored gateway string must hold at least two "||" fields, or the split below throws
     * before setup. START_STICKY lets the system restart the service with a null intent, which
     * sets startFrom to null.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        tunnelSocket = TunnelConnector.getGatewaySocket();
        prefs = getSharedPreferences("jzz", Context.MODE_PRIVATE);
        handler = new Handler(Looper.getMainLooper());    // 使用主线程Looper创建Handler
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent != null && intent.getStringExtra(startFromWhereKey) != null) {
            startFrom = intent.getStringExtra(startFromWhereKey);
        } else {
            startFrom = null;
        }

        // Set before setup, so isRunning is true while the interface is being built and stays true
        // if setup fails before stopTunnel runs.
        TelnelioVpnService.running = true;
        gatewayIp = utils.getGateway_Ip(TelnelioVpnService.this);
        String[] gatewayAddresses = gatewayIp.split("\\|\\|");
        gatewayHost = gatewayAddresses[0].split(":");
        gatewayIpParts = gatewayAddresses[1].split(":");

        // The relay and heartbeat start only when the interface was established.
        if (setupVpn()) {
            new Thread(new PacketRelay()).start();
            serviceRunning = true;
            scheduleHeartbeat(heartbeatIntervalMs);
        }

        return START_STICKY;
    }

}
