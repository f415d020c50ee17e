/*
 * Opens a TLS socket to the gateway, sends an authentication frame built from the stored user name
 * and token, and takes the status from the last two bytes of a 12-byte reply. On success it reads
 * one more frame and walks its tag-length-value items after an 8-byte header. From these it
 * extracts the virtual IPv4 address, the IPv6 address and the mask prefix length, stores them in
 * TunnelVars, and reports them through Control or Control_Two depending on server type. The socket
 * lives in a static field shared by all instances, and each outcome ends in postConnectResult,
 * which posts EventBus events or starts the VPN flow.
 */
package com.Telnelio.TunnelSdk.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.util.Log;
import android.util.Patterns;

import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Gateway_codeBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.VirtualipBean;
import com.Telnelio.TunnelSdk.utils.FNByteUtil;
import com.Telnelio.TunnelSdk.utils.Param.VirtualipParam;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.proxy.EasyX509TrustManager;
import com.Telnelio.TunnelSdk.utils.tool.ByteUtil;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 连接网关并完成认证，解析下发的虚拟网卡地址。
 */
public class TunnelConnector {

    /**
     * Receives the single read of the address frame, so at most 2048 bytes of it are parsed.
     */
    byte[] receiveBuffer = new byte[2 * 1024];
    /**
     * Both stay empty unless the matching item is found. They are instance fields that are never
     * reset, so a later authenticate call on the same object starts with the values of the
     * previous one.
     */
    String virtualIpv4 = "";
    String virtualIpv6 = "";
    Utils utils = Utils.getInstance();
    private Context context;
    private SocketAddress gatewayAddress;
    /**
     * Built only when the gateway answers with a non-zero status.
     */
    private ReceiveBean.TunnelListen tunnelListen;

    public TunnelConnector(Context context) {
        this.context = context;
    }


    /**
     * 将byte[]转换为16进制
     *
     * @param b byte[]
     * @return 16进制
     */
    public static String bytesToHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns negative bytes into 0..255, and single digits are
            // zero-padded, so {0x0A, (byte) 0xFF} gives "0aff": always two lowercase characters
            // per byte.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * The field is static, so this returns the socket from the latest authenticate call on any
     * instance, or null before the first one.
     */
    public static Socket getGatewaySocket() {
        return gatewaySocket;
    }

    private static Socket gatewaySocket;

    /**
     * 连接网关并认证，认证失败时最多重试5次
     *
     * @param reConnect 是否为重连
     * @param context
     */
    public Socket authenticate(final boolean reConnect, final Context context) {
        Utils.LOG_Show("Connection—-service.............");
        try {
            // Reconnecting needs an earlier authenticate call; without one the getter returns null
            // and the resulting exception is handled by the catch block as a failed connection.
            if (reConnect) {
                getGatewaySocket().close();
            }

            // 记录认证开始时间，用于计算认证耗时
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss:SSS");//设置时间格式
            String startTime = sdf.format(new Date(System.currentTimeMillis()));
            Log.e("SimpleDateFormat", "mm:ss:SSS ");
            Log.e("SimpleDateFormatstop", "start" + startTime);

          /*开始认证*/
            CoreDataBean coreDataBean = utils.getCoreData(context);
            String user_Name = coreDataBean.getUser_Name();
            String user_Token = coreDataBean.getUser_Token();

            // A new TLS context is built for each attempt, with EasyX509TrustManager as its only
            // trust manager and the provider defaults for key material and randomness.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager xtm = new EasyX509TrustManager(null);
            sslContext.init(null, new TrustManager[]{xtm}, null);
            // The domain setting wins over the IP setting; both are "host:port" strings split on
            // ':'. The domain is used only if it matches Patterns.WEB_URL and resolves to a
            // non-empty address. Otherwise gatewayAddress keeps its old value, which is null on a
            // fresh instance, so the log call below throws into the catch block. A value without
            // ':' fails the same way when index 1 is read.
            if (!StringUtils.isEmpty(GlobalVars.getInstance().getGateway_domain_name())) {
                {
                    String[] issuedbyLan = GlobalVars.getInstance().getGateway_domain_name().split(":");
                    String domin_name = issuedbyLan[0];
                    String Issued_Port = issuedbyLan[1];
                    //动态添加认证域名和端口
                    boolean urlIsLegal = Patterns.WEB_URL.matcher(domin_name).matches();//验证输入的域名是否合法
                    if (urlIsLegal) {
                        String ip = Utils.getInstance().getInetAddress(context, domin_name);
                        if (!StringUtils.isEmpty(ip)) {
                            gatewayAddress = new InetSocketAddress(ip, Integer.parseInt(Issued_Port));
                        }
                    }
                }
            } else if (!StringUtils.isEmpty(GlobalVars.getInstance().getGateway_ip())) {
                String[] issuedbyLan = GlobalVars.getInstance().getGateway_ip().split(":");
                String ip = issuedbyLan[0];
                String Issued_Port = issuedbyLan[1];
                //动态添加认证域名和端口
                gatewayAddress = new InetSocketAddress(ip, Integer.parseInt(Issued_Port));
            }
            // The socket is created unconnected so that connect can apply its own 3-second
            // timeout.
            gatewaySocket = sslContext.getSocketFactory().createSocket();

            Utils.LOG_Show("认证网关：" + gatewayAddress.toString());
            gatewaySocket.connect(gatewayAddress, 3000);
            Utils.LOG_Show("认证的用户名为：" + user_Name);
            // The token is stored globally before the gateway has accepted it, so it stays set
            // even if authentication fails.
            GlobalVars.getInstance().setToken(user_Token);
            byte[] data = FNByteUtil.FNAuthData(user_Token, user_Name);

            gatewaySocket.getOutputStream().write(data);
            // Bytes 10 and 11 of this reply are read below, so the reply must hold at least 12
            // bytes.
            byte[] result = ByteUtil.getBytes(gatewaySocket.getInputStream(), 12);

            for (int i = 0; i < result.length; i++) {
                utils.LOG_Show("总计：" + i, "收到service认证回复信息：----" + "第[" + i + "]位---" + result[i]);
            }

            // 返回值是第11，12为
            authResult = String.format("0x%02x%02x", result[10], result[11]);
            Utils.LOG_Show("service认证信息为：--" + authResult);
            //停止计时
            SimpleDateFormat sdf1 = new SimpleDateFormat("mm:ss:SSS");//设置时间格式
            // The elapsed time below covers only the first attempt; later retries are not added to
            // it.
            String stopTime = sdf1.format(new Date(System.currentTimeMillis()));
            Log.e("SimpleDateFormatstop", "stop" + stopTime);
            String[] startArray = startTime.split(":");
            String[] stopArray = stopTime.split(":");
            int startMinutes = Integer.parseInt(startArray[0]);
            int startSeconds = Integer.parseInt(startArray[1]);
            int startMillis = Integer.parseInt(startArray[2]);
            int stopMinutes = Integer.parseInt(stopArray[0]);
            int stopSeconds = Integer.parseInt(stopArray[1]);
            int stopMillis = Integer.parseInt(stopArray[2]);
            // Within one minute, start 12:58:900 and stop 12:59:100 give 100 + 59000 - (58000 +
            // 900) = 200 ms. The parseInt of seconds plus "000" is the same as seconds * 1000.
            if (startMinutes == stopMinutes) {
                if (startSeconds == stopSeconds) {
                    if (startMillis == stopMillis) {
                        GlobalVars.getInstance().setRecodetime(0);
                    } else {
                        GlobalVars.getInstance().setRecodetime(stopMillis - startMillis);
                    }
                } else {
                    GlobalVars.getInstance().setRecodetime(stopMillis + Integer.parseInt(stopSeconds + "000") - (Integer.parseInt(startSeconds + "000") + startMillis));
                }
            } else {
                // A minute rollover is handled by adding 60 modulo 60. For example, start
                // 59:59:900 and stop 00:00:100 give 1 * 60000 + 100 - 59900 = 200 ms. Spans of an
                // hour or more wrap around.
                GlobalVars.getInstance().setRecodetime((stopMinutes - startMinutes + 60) % 60 * 60000 + stopSeconds * 1000 + stopMillis - (startSeconds * 1000 + startMillis));
            }

            // A non-zero status starts up to five further attempts. Each one re-reads the
            // credentials and gateway settings, closes the current socket and connects with a
            // 10-second timeout. The loop stops at the first "0x0000", after the 500 ms pause that
            // follows every attempt, including the successful one.
            if (!authResult.equalsIgnoreCase("0x0000")) {
                for (int j = 0; j < 5; j++) {
                    CoreDataBean coreDataBean1 = utils.getCoreData(context);
                    String user_Name1 = coreDataBean1.getUser_Name();
                    String user_Token1 = coreDataBean1.getUser_Token();

                    SSLContext sslContext1 = SSLContext.getInstance("TLS");
                    X509TrustManager xtm1 = new EasyX509TrustManager(null);
                    sslContext1.init(null, new TrustManager[]{xtm1}, null);
                    if (!StringUtils.isEmpty(GlobalVars.getInstance().getGateway_domain_name())) {
                        {
                            String[] issuedbyLan = GlobalVars.getInstance().getGateway_domain_name().split(":");
                            String domin_name = issuedbyLan[0];
                            String Issued_Port = issuedbyLan[1];
                            //动态添加认证域名和端口
                            boolean urlIsLegal = Patterns.WEB_URL.matcher(domin_name).matches();//验证输入的域名是否合法
                            if (urlIsLegal) {
                                String ip = Utils.getInstance().getInetAddress(context, domin_name);
                                if (!StringUtils.isEmpty(ip)) {
                                    gatewayAddress = new InetSocketAddress(ip, Integer.parseInt(Issued_Port));
                                }
                            }
                        }
                    } else if (!StringUtils.isEmpty(GlobalVars.getInstance().getGateway_ip())) {
                        String[] issuedbyLan = GlobalVars.getInstance().getGateway_ip().split(":");
                        String ip = issuedbyLan[0];
                        String Issued_Port = issuedbyLan[1];
                        //动态添加认证域名和端口
                        gatewayAddress = new InetSocketAddress(ip, Integer.parseInt(Issued_Port));
                    }
                    // The previous socket is closed before the static field is replaced, so only
                    // one gateway connection stays open.
                    gatewaySocket.close();
                    gatewaySocket = sslContext1.getSocketFactory().createSocket();

                    Utils.LOG_Show("认证网关：" + gatewayAddress.toString());
                    gatewaySocket.connect(gatewayAddress, 10000);
                    Utils.LOG_Show("认证的用户名为：" + user_Name1);
                    GlobalVars.getInstance().setToken(user_Token1);
                    byte[] data1 = FNByteUtil.FNAuthData(user_Token1, user_Name1);
                    gatewaySocket.getOutputStream().write(data1);
                    byte[] result1 = ByteUtil.getBytes(gatewaySocket.getInputStream(), 12);

                    // 返回值是第11，12为
                    authResult = String.format("0x%02x%02x", result1[10], result1[11]);
                    Utils.LOG_Show("service认证信息为：--" + authResult);
                    Thread.sleep(500);
                    if (authResult.equalsIgnoreCase("0x0000")) {
                        break;
                    }
                }
            }
            // The length test uses the first reply, while authResult holds the status of the last
            // attempt, so after a successful retry the status decides.
            if (result.length >= 12 && authResult.equalsIgnoreCase("0x0000")) {
                // One read of up to 2048 bytes. The three copies are cut to the count it returns,
                // and each is then narrowed on its own by its scan below.
                int length = gatewaySocket.getInputStream().read(receiveBuffer);
                byte[] tunnel_IPv4 = ByteUtil.subBytes(receiveBuffer, 0, length);
                byte[] tunnel_IPv6 = ByteUtil.subBytes(receiveBuffer, 0, length);
                byte[] tunnel_mask = ByteUtil.subBytes(receiveBuffer, 0, length);

                // 8字节帧头之后逐项为 标记(1)+长度(2)+值，只在标记位置比较，值里的字节不当作标记
                // IPv6
                for (int i = 8; i + 2 < tunnel_IPv6.length; i += 3 + ByteUtil.getShort(tunnel_IPv6, i + 1)) {
                    if ((tunnel_IPv6[i] & 0xff) == 0x35) {

                        tunnel_IPv6 = ByteUtil.subBytes(tunnel_IPv6, i, tunnel_IPv6.length - i);
                        // The value starts after the 1-byte tag and 2-byte length. The check below
                        // rejects it unless exactly 16 bytes come back.
                        tunnel_IPv6 = ByteUtil.subBytes(tunnel_IPv6, 3, 16);
                        if (tunnel_IPv6.length != 16) {
                            Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD_ipv6.desc());
                            postConnectResult(reConnect, false);
                            return gatewaySocket;
                        } else {
                            try {
                                // Each byte becomes two hex digits, 32 in all, joined in groups of
                                // four. For example, 20 01 0d b8 followed by zeros and a final 01
                                // gives "2001:0db8:0000:0000:0000:0000:0000:0001", without zero
                                // compression.
                                String ipv6 = bytesToHex(tunnel_IPv6);
                                String a1 = ipv6.substring(0, 4);
                                String a2 = ipv6.substring(4, 8);
                                String a3 = ipv6.substring(8, 12);
                                String a4 = ipv6.substring(12, 16);
                                String a5 = ipv6.substring(16, 20);
                                String a6 = ipv6.substring(20, 24);
                                String a7 = ipv6.substring(24, 28);
                                String a8 = ipv6.substring(28, 32);
                                virtualIpv6 = a1 + ":" + a2 + ":" + a3 + ":" + a4 + ":" + a5 + ":" + a6 + ":" + a7 + ":" + a8;
                                Log.i("builderTlvList", "ipv6: " + virtualIpv6);
                            } catch (Exception e) {
                                Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD_ipv6.desc());
                                postConnectResult(reConnect, false);
                                return gatewaySocket;
                            }

                        }
                        break;
                    }
                }
                // IPv4
                for (int i = 8; i + 2 < tunnel_IPv4.length; i += 3 + ByteUtil.getShort(tunnel_IPv4, i + 1)) {//分割报文的IP地址信息
                    if ((tunnel_IPv4[i] & 0xff) == 0x0b) {
                        tunnel_IPv4 = ByteUtil.subBytes(tunnel_IPv4, i, tunnel_IPv4.length - i);
                        tunnel_IPv4 = ByteUtil.subBytes(tunnel_IPv4, 3, 4);
                        if (tunnel_IPv4.length != 4) {
                            Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD.desc());
                            postConnectResult(reConnect, false);
                            return gatewaySocket;
                        } else {//解析ip
                            try {
                                virtualIpv4 = ByteUtil.byteToInt(tunnel_IPv4[0]) + "." +
                                        ByteUtil.byteToInt(tunnel_IPv4[1]) + "." +
                                        ByteUtil.byteToInt(tunnel_IPv4[2]) + "." +
                                        ByteUtil.byteToInt(tunnel_IPv4[3]);
                                Log.i("builderTlvList", "ipv4: " + virtualIpv4);
                            } catch (Exception e) {
                                Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD.desc());
                                postConnectResult(reConnect, false);
                                return gatewaySocket;
                            }

                        }
                        break;
                    }
                }

                // 掩码，按位统计前缀长度
                for (int i = 8; i + 2 < tunnel_mask.length; i += 3 + ByteUtil.getShort(tunnel_mask, i + 1)) {
                    // Tag 0x0c marks the mask. The prefix is the sum of getCntOfInt over its four
                    // bytes. If the item is absent, setMaskIp is not called and TunnelVars keeps
                    // whatever mask it held before.
                    if ((tunnel_mask[i] & 0xff) == 0x0c) {
                        tunnel_mask = ByteUtil.subBytes(tunnel_mask, i, tunnel_mask.length - i);
                        tunnel_mask = ByteUtil.subBytes(tunnel_mask, 3, 4);
                        if (tunnel_mask.length != 4) {
                            Utils.LOG_Show("获取虚拟网卡掩码地址失败");
                            postConnectResult(reConnect, false);
                            return gatewaySocket;
                        } else {
                            int prefixLength = 0;
                            try {
                                for (int k = 0; k < 4; k++) {
                                    int num = ByteUtil.byteToInt(tunnel_mask[k]);
                                    prefixLength += ByteUtil.getCntOfInt(num);
                                }
                                TunnelVars.getInstance().setMaskIp(prefixLength);
                            } catch (Exception e) {
                                Utils.LOG_Show("获取虚拟网卡掩码地址失败");
                                postConnectResult(reConnect, false);
                                return gatewaySocket;
                            }
                            break;
                        }
                    }
                }
                // The connection fails here only when neither address was found; a missing mask or
                // a missing IPv6 item alone does not fail it.
                if (virtualIpv4.isEmpty() && virtualIpv6.isEmpty()) {//判断ip地址信息是否正确
                    Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD.desc());
                    gatewaySocket.close();//关闭socket
                    postConnectResult(reConnect, false);
                    return gatewaySocket;
                }

                final VirtualipParam virtualipParam = new VirtualipParam();
                int serverType = Utils.getInstance().getSERVERTYPE(this.context);
                // When the token is empty, nothing is stored in TunnelVars or reported, yet
                // success is still posted below.
                if (!StringUtils.isEmpty(user_Token)) {
                    if (!StringUtils.isEmpty(virtualIpv4)) {
                        virtualipParam.setVirtualIp(virtualIpv4);
                        TunnelVars.getInstance().setVirtualIp(virtualIpv4);
                    }
                    virtualipParam.setSessionId(user_Token);
                    virtualipParam.setGateway(GlobalVars.getInstance().getGateway_id());
                    // Server type 1 reports through Control with no result handling and never
                    // stores IPv6. Any other type also records IPv6 and reports through
                    // Control_Two.
                    if (serverType == 1) {
                        Control.getInstance().getVirtualip(this.context, virtualipParam);

                    } else {
                        if (!StringUtils.isEmpty(virtualIpv6)) {
                            TunnelVars.getInstance().setVirtualIpv6(virtualIpv6);
                            virtualipParam.setVirtualIpV6(virtualIpv6);
                        }
                        // 上报失败时最多再重试两次
                        Control_Two.getInstance().getVirtualip(this.context, virtualipParam, new Callback2<VirtualipBean>() {
                            @Override
                            public void cack(VirtualipBean virtualipBean) {
                                if (!virtualipBean.getCode().equals(HttpCode.OK.code())) {
                                    Control_Two.getInstance().getVirtualip(TunnelConnector.this.context, virtualipParam, new Callback2<VirtualipBean>() {
                                        @Override
                                        public void cack(VirtualipBean virtualipBean) {
                                            if (!virtualipBean.getCode().equals(HttpCode.OK.code())) {
                                                Control_Two.getInstance().getVirtualip(TunnelConnector.this.context, virtualipParam, new Callback2<VirtualipBean>() {
                                                    @Override
                                                    public void cack(VirtualipBean virtualipBean) {

                                                    }
                                                });
                                            }
                                        }
                                    });

                                }
                            }
                        });
                        // The gateway-code request is issued right after the virtual-IP report,
                        // without waiting for its callback, and uses the same pattern of up to two
                        // sequential retries on a non-OK code.
                        Control_Two.getInstance().GATEWAY_CODE(this.context, new Callback2<Gateway_codeBean>() {
                            @Override
                            public void cack(Gateway_codeBean gateway_codeBean) {
                                if (!gateway_codeBean.getCode().equals(HttpCode.OK.code())) {
                                    Control_Two.getInstance().GATEWAY_CODE(TunnelConnector.this.context, new Callback2<Gateway_codeBean>() {
                                        @Override
                                        public void cack(Gateway_codeBean gateway_codeBean) {
                                            if (!gateway_codeBean.getCode().equals(HttpCode.OK.code())) {
                                                Control_Two.getInstance().GATEWAY_CODE(TunnelConnector.this.context, new Callback2<Gateway_codeBean>() {
                                                    @Override
                                                    public void cack(Gateway_codeBean gateway_codeBean) {

                                                    }
                                                });
                                            }
                                        }
                                    });

                                }
                            }
                        });
                    }
                }
                Utils.LOG_Show("service认证成功");
                // Success is posted whatever the result codes of the reports above turn out to be.
                postConnectResult(reConnect, true);
            } else {
                // Statuses 0x8000, 0x8009 and 0x800B map to tunnelError1 to tunnelError3. Any
                // other status becomes ERROR_NETWORK_UNAVAILABLE when there is no available active
                // network, otherwise tunnelError4.
                tunnelListen = new ReceiveBean.TunnelListen();
                tunnelListen.setMyflag(true);
                Utils.LOG_Show("service异常:" + authResult);
                if (authResult.equalsIgnoreCase("0x8000")) {
                    tunnelListen.setMycontent(HttpCode.tunnelError1.code(), HttpCode.tunnelError1.desc());
                    Utils.LOG_Show(HttpCode.tunnelError1.desc());
                } else if (authResult.equalsIgnoreCase("0x8009")) {
                    tunnelListen.setMycontent(HttpCode.tunnelError2.code(), HttpCode.tunnelError2.desc());
                    Utils.LOG_Show(HttpCode.tunnelError2.desc());
                } else if (authResult.equalsIgnoreCase("0x800B")) {
                    tunnelListen.setMycontent(HttpCode.tunnelError3.code(), HttpCode.tunnelError3.desc());
                    Utils.LOG_Show(HttpCode.tunnelError3.desc());
                } else {
                    ConnectivityManager mgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
                    if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                        tunnelListen.setMycontent(HttpCode.ERROR_NETWORK_UNAVAILABLE.code(), HttpCode.ERROR_NETWORK_UNAVAILABLE.desc());
                        Utils.LOG_Show("网络不可用");
                    } else {
                        tunnelListen.setMycontent(HttpCode.tunnelError4.code(), HttpCode.tunnelError4.desc());
                        Utils.LOG_Show(HttpCode.tunnelError4.desc());
                    }
                }
                // The TunnelListen event is posted first, then the STOP_SERVICE_ERROR listener is
                // set, the authorization flag becomes -1, and the stop event follows.
                EventBus.getDefault().post(tunnelListen);
                Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                Utils.ISAUTHORIZATION = -1;
                postConnectResult(reConnect, false);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Utils.LOG_Show("service异常:" + e.toString());
            Utils.ISAUTHORIZATION = -1;
            GlobalVars.getInstance().setRecodetime(0);
            Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
            postConnectResult(reConnect, false);
        }
        // The static socket is returned on every path, including failures, where it may be
        // unconnected, closed or still null.
        return gatewaySocket;
    }

    /**
     * Holds the status of the most recent attempt, such as "0x0000". It is an instance field, so
     * the retry loop and the checks after it share the same value.
     */
    String authResult;

    /**
     * Failure always posts StopTelnelioVpnEvent(true, "-1"), and a successful reconnect posts
     * ReconnectTelnelioVpnEvent. A first success acts only while the static socket is still
     * connected: it opens TelnelioUtilActivity when VpnService.prepare reports that consent is
     * needed, and otherwise starts TelnelioVpnService directly without the start-source extra.
     */
    private void postConnectResult(boolean reConnect, boolean connectSuccess) {
        Utils.LOG_Show("service通道建立结果==>重连:" + reConnect + ";结果:" + connectSuccess);
        if (!connectSuccess) {
            //连接失败，停止VPN
            EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, "-1"));
        } else {
            if (reConnect) {
                //服务重连成功，通知UI
                EventBus.getDefault().post(new ReceiveBean.ReconnectTelnelioVpnEvent(true));
            } else {
                //首次连接成功，申请VPN权限或直接启动VPN服务
                if (getGatewaySocket().isConnected()) {
                    if (VpnService.prepare(context) != null) {
                        Intent vpnPermissionIntent = new Intent(context, TelnelioUtilActivity.class);
                        // Starting an activity from a context that is not an activity requires
                        // NEW_TASK, and the context held here need not be an activity.
                        vpnPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(vpnPermissionIntent);
                    } else {
                        context.startService(new Intent(context, TelnelioVpnService.class));
                    }
                }
            }
        }
    }
}
