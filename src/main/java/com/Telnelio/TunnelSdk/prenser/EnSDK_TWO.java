/*
 * Public entry point of the tunnel SDK. Most calls log an event description and hand the work to
 * the Control_Two or Control singletons, passing callbacks straight through, while login,
 * reconnect and VPN start logic run here. State is shared through the GlobalVars and TunnelVars
 * singletons: EnSDK_CONNECT drives EnSDK_reconnect once per attempt, which reads the connect JSON
 * held in GlobalVars. It rebuilds the gateway list and ingress rules in TunnelVars, sends SPA for
 * each gateway and calls startTunnelVPN, which starts only when those rules are present.
 */
package com.Telnelio.TunnelSdk.prenser;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.service.TunnelConnector;
import com.Telnelio.TunnelSdk.utils.Bean.TelnelioTunnelRoute;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.ControllerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.DetctDataBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayServerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Result;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.ResultTunBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBeanTwo;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Tunnel_ConnectBean;
import com.Telnelio.TunnelSdk.utils.IPNetworkSegmentCalculation;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.BroadCastManager;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.EncryptUtils;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.NetworkConnectChangedReceiver;
import com.Telnelio.TunnelSdk.utils.tool.SendSpa;
import com.Telnelio.TunnelSdk.utils.tool.ToastUtils;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.http.Body;

public class EnSDK_TWO {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the instance fields below.
     */
    private static EnSDK_TWO instance = new EnSDK_TWO();
    /**
     * Minimum gap in milliseconds between two isFastClick calls for the second one to return true.
     */
    private static final int MIN_CLICK_DELAY_TIME = 3000;
    private static long lastClickTime;


    public static EnSDK_TWO getInstance() {

        return instance;
    }

    /**
     * 比较两个以"."分隔的版本号
     *
     * @return 1 表示version1较新，-1 表示version2较新，0 表示相同
     */
    public static int compareVersion(String version1, String version2) {
        // Identical strings return 0 at once, before any splitting or number parsing.
        if (version1.equals(version2)) {
            return 0;
        }
        // The dot is escaped because split takes a regex. Each segment must parse as an int, or
        // parseInt throws NumberFormatException.
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        Log.d("HomePageActivity", "version1Array==" + version1Array.length);
        Log.d("HomePageActivity", "version2Array==" + version2Array.length);
        // Only the shared leading segments are compared pairwise. After a full loop with no
        // difference, index equals minLen and marks where the longer version's extra segments
        // begin.
        int minLen = Math.min(version1Array.length, version2Array.length);
        Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0]);
        int diff = 0;
        int index;
        for (index = 0; index < minLen; index++) {
            diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index]);
            if (diff != 0) {
                break;
            }
        }
        // A longer version is newer only if an extra segment is above zero. For example, "1.2" vs
        // "1.2.0" returns 0, and "1.2" vs "1.2.1" returns -1.
        if (diff == 0) {
            // 公共部分相同时，较长版本号中剩余的非零段决定大小
            for (int k = index; k < version1Array.length; k++) {
                if (Integer.parseInt(version1Array[k]) > 0) {
                    return 1;
                }
            }
            for (int k = index; k < version2Array.length; k++) {
                if (Integer.parseInt(version2Array[k]) > 0) {
                    return -1;
                }
            }
            return 0;
        }
        // The first differing segment decides the result, compared as numbers rather than text.
        // For example, "1.10" vs "1.9" gives 10 - 9 = 1, so the result is 1.
        return diff > 0 ? 1 : -1;
    }

    /**
     * 是否已授予外部存储写权限
     *
     * @param context 上下文
     */
    public static boolean hasExternalStoragePermission(Context context) {
        // Checks whether the calling process, or this app itself, holds the legacy
        // external-storage write permission.
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取sdk当前版本
     *
     * @param context 上下文
     */
    public String EnSDK_GETVERSION(Context context) {
        MyLog.v("EnSDK_GETVERSION-----", HttpCode.EnSDK_KEY.desc());
        // Reports the host app's version name as resolved by Utils, not the fixed string returned
        // by EnSDK_TEST.
        return Utils.getInstance().getVersionName(context);
    }

    /**
     * 获取隧道连接启动结果
     *
     * @param context
     */
    public boolean EnSDK_REOPENTUNNEL(Context context, final Callback2<ResultTunBean> cack) {
        MyLog.v("EnSDK_REOPENTUNNEL-----", HttpCode.EnSDK_REOPENTUNNEL.desc());

        // Returns Control_Two's immediate boolean, and later forwards its ResultTunBean unchanged
        // to the caller's callback.
        return Control_Two.getInstance().Reopen(context, new Callback2<ResultTunBean>() {
            @Override
            public void cack(ResultTunBean resultTunBean) {
                cack.cack(resultTunBean);
            }
        });

    }

    /**
     * Synchronous pass-through; both the meaning of type and the returned boolean are decided by
     * Control_Two.getTunnelSelect.
     */
    public boolean EnSDK_TunnelSelect(Context context, GatewayServerBean gatewayServerBean, String type) {
        return Control_Two.getInstance().getTunnelSelect(context, gatewayServerBean, type);
    }

    /**
     * Sets the static log switch in Utils, so the setting applies process-wide and to every later
     * call.
     */
    public void EnSDK_DEBUGMODE(boolean mode) {
        MyLog.v("EnSDK_DEBUGMODE-----", HttpCode.EnSDK_DEBUGMODE.desc());
        Utils.LOGSWITCH = mode;
    }

    /**
     * 获取控制节点
     *
     * @param context 上下文
     */

    public void EnSDK_CONTROLLER(final Context context) {
        MyLog.v("EnSDK_CONTROLLER-----", HttpCode.API_CONTROLLER.desc());
        // The controller result is only logged here; no result reaches the caller.
        Control_Two.getInstance().getControllerSort(context,
                new Callback2<ControllerBean>() {
                    @Override
                    public void cack(ControllerBean bean) {
                        Log.i("EnSDK_CONTROLLER-----", "cack: " + bean.getCode() );
                    }

                });
    }


    /**
     * Returns a fixed literal and ignores context.
     */
    public String EnSDK_TEST(Context context) {
        return "EnSDK--3.0.0";
    }


    /**
     * 登录后注册监听事件
     *
     * @param context 上下文
     */

    public void EnSDK_LISTENINGTOREGISTER(final Context context) {
        MyLog.v("EnSDK_LISTENINGTOREGISTER-----", HttpCode.EnSDK_TUNNELLISTENSIGNUP.desc());
        // Registration is left entirely to Control_Two; EnSDK_LISTENINGTOCANCELLATION is its
        // counterpart.
        Control_Two.getInstance().ListeningToRegister(context);

    }

    /**
     * 注销后取消监听事件
     *
     * @param context 上下文
     */

    public void EnSDK_LISTENINGTOCANCELLATION(final Context context) {
        MyLog.v("EnSDK_LISTENINGTOREGISTER-----", HttpCode.EnSDK_TUNNELLISTENSIGNUP.desc());
        // Logs the same sign-up description as registration, then asks Control_Two to cancel the
        // listeners.
        Control_Two.getInstance().ListeningToCancellation(context);

    }


    boolean key_flag = false;

    /***
     * 登录：获取登录结果后延时回调，结果中的running表示隧道是否已启动；失败时data置空。
     *
     * @param context       上下文
     * @param loginBeans    LOGINbean
     * @param callback2     callback2
     */
    public void EnSDK_LOGIN(final Context context, @Body final LOGINBean loginBeans, final Callback2<Result> callback2) {

        MyLog.v("EnSDK_LOGIN-----", HttpCode.EnSDK_LOGIN.desc());
        // The login parameters are stored globally before the request, so they are kept even if
        // the login then fails.
        GlobalVars.getInstance().setLoginBeans(loginBeans);
        Control_Two.getInstance().getLoginKey(context, loginBeans, new Callback2<Result>() {
            // Built on the main looper, so the delayed success callback runs on the UI thread
            // whatever thread Control_Two answers on.
            Handler handler = new Handler(context.getMainLooper());
            private Runnable runnable;

            @Override
            public void cack(final Result result) {
                // The log flag is set for every response, whether it succeeds or fails.
                GlobalVars.getInstance().setLog_flag(true);
                // Only a response whose code matches HttpCode.OK keeps its data; any other code is
                // passed on with data set to null.
                if (result.getCode().equals(HttpCode.OK.code())) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable posts itself again and then removes it before
                            // returning, which leaves no repeat pending. The success callback
                            // therefore fires once, about one second after the response.
                            handler.postDelayed(runnable, 1000);
                            result.getData().getTunnelsBeans().setRunning(TelnelioVpnService.isRunning());
                            callback2.cack(result);
                            handler.removeCallbacks(runnable);
                        }
                    };
                    // The one-second delay allows the VPN service to come up before its running
                    // state is read and written into the result.
                    handler.postDelayed(runnable, 1000);
                } else {
                    // Clearing data means failure callbacks never carry partial login data.
                    result.setData(null);
                    callback2.cack(result);
                }

            }
        });

    }

    /**
     * 退出登录本地清理
     *
     * @param context 上下文
     */

   public void EnSDK_LOGINOUT(final Context context, final Callback2<LoginOutBean> callback2) {
       MyLog.v("EnSDK_LOGINOUT-----", HttpCode.EnSDK_LOGINOUT.desc());

       // Logout is done by Control_Two; its LoginOutBean is forwarded unchanged.
       Control_Two.getInstance().getLoginOut(context, new Callback2<LoginOutBean>() {
           @Override
           public void cack(LoginOutBean loginOutBean) {
               callback2.cack(loginOutBean);
           }
       });

   }

    /**
     * Returns the live shared list from TunnelVars, which EnSDK_reconnect clears and refills on
     * each attempt, so its contents can change after it is returned.
     */
    public List<GatewayListBean> EnSDK_getGatewayList() {
        return TunnelVars.getInstance().getTunnelsBeans();
    }


    /**
     * 云测隧道启动
     */
    public void EnSDK_STARTTUNNEL(Context context) {
        MyLog.v("EnSDK_STARTTUNNEL-----", HttpCode.EnSDK_STARTTUNNEL.desc());
        // Uses the older Control singleton rather than Control_Two.
        Control.getInstance().StartTunnel(context);
    }


    /**
     * 停止隧道连接
     *
     * @param context 上下文
     */
    public void EnSDK_STOPTUNNEL(final Context context) {
        MyLog.v("EnSDK_STOPTUNNEL-----", HttpCode.EnSDK_STOPTUNNEL.desc());
        // Stops through Control with the fixed argument "-1".
        Control.getInstance().StopTunnel(context, "-1");
    }


    /**
     * 登录状态下订阅检测通知
     *
     * @param context 上下文
     */
    public void EnSDK_TUNNELLISTENSIGNUP(final Context context) {
        MyLog.v("EnSDK_TUNNELLISTENSIGNUP-----", HttpCode.EnSDK_TUNNELLISTENSIGNUP.desc());
        // Subscription is handled entirely by Control_Two.
        Control_Two.getInstance().TunnelListenSignUp(context);
    }

    /**
     * @param token     登录凭证/用于一机一码登录
     * @param context   上下文
     * @param cack      回调函数
     * @desc 登录状态下使用快捷登录
     */
    public void EnSDK_QUICKLOGIN(final Context context, final String token, final Callback2<ResultBean> cack) {
        MyLog.v("EnSDK_QUICKLOGIN-----", HttpCode.EnSDK_KEY.desc());
        // The token and context go straight to Control_Two.quick_login, and its ResultBean is
        // forwarded unchanged.
        Control_Two.getInstance().quick_login(context, token, new Callback2<ResultBean>() {
            @Override
            public void cack(ResultBean quickLoginBean) {
                cack.cack(quickLoginBean);
            }
        });
    }


    /**
     * 生成随机密钥
     *
     * @param cack 回调函数
     */
    public void EnSDK_KEY(final Context context, final Callback2<GenerateKey> cack) {
        MyLog.v("EnSDK_KEY-----", HttpCode.EnSDK_KEY.desc());
        // The key is produced by Control_Two, and its GenerateKey is forwarded unchanged.
        Control_Two.getInstance().getKey(context, new Callback2<GenerateKey>() {
            @Override
            public void cack(GenerateKey key) {
                cack.cack(key);
            }
        });
    }

    /**
     * 退出登录后清除本地保存的配置
     *
     * @param context  上下文
     * @param isLogout 为true时清除
     */
    public void EnSDK_CLEAR(final Context context, final boolean isLogout) {
        // When isLogout is false nothing is reset. When it is true, stored init lists, retry and
        // detect settings, and both server entries with their JSON are cleared, and the counts and
        // intervals are set to zero.
        if (isLogout) {
            GlobalVars.getInstance().setInitBeans(null);
            GlobalVars.getInstance().setInitBeans_one(null);
            GlobalVars.getInstance().setRETRY_CONF(null);
            GlobalVars.getInstance().setRetryTimes(0);
            GlobalVars.getInstance().setRetryInterval(0);
            GlobalVars.getInstance().setDetectTimes(0);
            GlobalVars.getInstance().setDetectInterval(0);
            GlobalVars.getInstance().setGATEWAY_SERVER(null);
            GlobalVars.getInstance().setGATEWAY_SERVER_JSON(null);
            GlobalVars.getInstance().setENSBRAIN_SERVER(null);
            GlobalVars.getInstance().setENSBRAIN_SERVER_JSON(null);
        }
    }

    /**
     * 获取隧道启动线路
     *
     * @param context 上下文
     * @param cack    回调函数
     */
    public void EnSDK_STARTTUNNEL_CHECK(final Context context, final Callback2<TunnelBeanTwo> cack) {

        MyLog.v("EnSDK_STARTTUNNEL-CHECK-----", HttpCode.EnSDK_STARTTUNNEL.desc());
        // Requests tunnel data with the fixed type "Tunnel" and forwards the TunnelBeanTwo
        // unchanged.
        Control_Two.getInstance().getTunnel2(context, "Tunnel", new Callback2<TunnelBeanTwo>() {
            @Override
            public void cack(TunnelBeanTwo tunnel) {

                cack.cack(tunnel);

            }
        });

    }

    /**
     * 设置VPN_COUNT标记
     *
     * @param context
     * @param isService
     */

    public void EnSDK_GETFILENAME(Context context, boolean isService) {
        // Despite the method's name, this only stores the isService flag as the global VPN_COUNT
        // value.
        GlobalVars.getInstance().setVPN_COUNT(isService);

    }

    /**
     * 设置重连次数与重连间隔
     *
     * @param count
     * @param times
     */
    public void EnSDK_SETCONNECTTIME(Context context, int count, long times) {

        // A value of zero or less is ignored, so the previous global setting stays. These values
        // are used by EnSDK_CONNECT only when no server retry configuration is stored.
        if (times > 0) {
            GlobalVars.getInstance().setConnect_time(times);
        }
        if (count > 0) {
            GlobalVars.getInstance().setConnect_count(count);

        }
    }

    /**
     * Count and interval chosen by the latest EnSDK_CONNECT call; they are instance state shared
     * by all users of the singleton.
     */
    long connect_time;
    int connect_count;
    /**
     * Rules of the last gateway processed by EnSDK_reconnect, copied into the TunnelVars lists
     * that startTunnelVPN checks.
     */
    List<String> inDomainFilter;
    List<String> inIpList;


    /**
     * 是否存在VPN服务
     *
     * @param callback2
     */
    public synchronized void EnSDK_ISRUNNING(final Callback2 callback2) {
        MyLog.v("EnSDK_ISRUNNING-----", HttpCode.EnSDK_ISRUNNING.desc());
        // A Handler made with no looper binds to the calling thread's looper, so this method must
        // be called from a looper thread. The callback receives a Boolean about one second later.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                callback2.cack(TelnelioVpnService.isRunning());
            }
        };
        handler.postDelayed(runnable, 1000);


    }

    /**
     * 设置网络监听变化
     *
     * @param context
     */

    public NetworkConnectChangedReceiver EnSDK_NETWORKCHANGES(final Context context) {
        // Listens for Wi-Fi state, Wi-Fi network state and general connectivity broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkConnectChangedReceiver networkConnectChangedReceiver = NetworkConnectChangedReceiver.getInstance();
        // Registers the singleton receiver and returns that same instance, so the caller can
        // unregister the exact object that was registered.
        BroadCastManager.getInstance().registerReceiver(context, NetworkConnectChangedReceiver.getInstance(), filter);
        MyLog.v("EnSDK_NETWORKCHANGES-----", HttpCode.EnSDK_NETWORKCHANGES.desc());
        return networkConnectChangedReceiver;
    }

    private boolean startTunnelVPN(Context context) {
        // With no saved base URL there is nothing to connect to, so the method returns false
        // before any other check.
        String path = Utils.getInstance().getSaveBaseUrl(context);
        boolean r = false;
        //如果TelnelioVpnService没有运行，且已经有路由或域名规则，才尝试启动VPN服务
        if ((StringUtils.isEmpty(path))) {
            return r;
        }

        // An already running service makes this return false. The caller then treats the attempt
        // as not started here, and EnSDK_CONNECT still ends its loop once isRunning is true.
        if ((TelnelioVpnService.isRunning())) {
            return r;
        }


        // Returns false only when both the IP rule list and the domain list are empty; either one
        // alone is enough to continue.
        if (Utils.getInstance().isEmpty(TunnelVars.getInstance().getInIpList()) && Utils.getInstance().isEmpty(TunnelVars.getInstance().getInDomain())) {
            return r;
        }


        // Authentication happens on the calling thread. The result is true only when the returned
        // socket reports it is connected.
        TunnelConnector tunnelConnector = new TunnelConnector(context);
        Socket socket = tunnelConnector.authenticate(false, context);
        if (!socket.equals("") && !socket.equals(null) && socket.isConnected()) {
            r = true;
        }

        return r;
    }

    //重连：依次尝试各网关，启动成功即返回
    public boolean EnSDK_reconnect(final Context context, int attempt, int retryTimes, long connect_time) {
        boolean r = false;
        // The attempt index counts from zero, so count is 1-based. For example, attempt 0 of 3
        // shows "1/3", and count equal to retryTimes marks the final attempt.
        int count = attempt + 1;
        String connectJson = GlobalVars.getInstance().getConnect_json();
        ToastUtils.showMessageString(context, "零信任通道正在进行第" + count + "/" + retryTimes + "次重连");
        try {
            // The stored connect JSON is parsed again on every attempt. A parse IOException skips
            // the whole gateway loop, and the attempt counts as failed.
            TunnelBean tunnelBean = (TunnelBean) Utils.getInstance().toJson(connectJson, TunnelBean.class);
            List<TunnelBean.DataBean.GatewayListBean> gateway_list = tunnelBean.getData().getGateway_list();
            List<GatewayListBean> tunnelsBeans = TunnelVars.getInstance().getTunnelsBeans();
            // The shared gateway list is cleared and rebuilt in server order, so tunnelsBeans
            // index m matches gateway_list index m in the loop below.
            tunnelsBeans.clear();
            for (int j = 0; j < gateway_list.size(); j++) {
                TunnelBean.DataBean.GatewayListBean bean = gateway_list.get(j);
                GatewayListBean gatewayListBean = new GatewayListBean();
                gatewayListBean.setId(bean.getId());
                gatewayListBean.setIp(bean.getIp());
                gatewayListBean.setDns(bean.getDns());
                gatewayListBean.setSpaPort(bean.getSpaPort());
                gatewayListBean.setInternalDnsResolveStatus(bean.getInternalDnsResolveStatus());
                gatewayListBean.setInIpList(bean.getInIpList());
                gatewayListBean.setInDomain(bean.getInDomain());
                gatewayListBean.setInDomainFilter(bean.getInDomainFilter());
                tunnelsBeans.add(j, gatewayListBean);
            }
            // Gateways are tried in order. The loop stops at the first one whose VPN start
            // succeeds, and the globals keep the values of the last gateway processed.
            if (!Utils.getInstance().isEmpty(gateway_list)) {
                for (int m = 0; m < gateway_list.size(); m++) {
                    TunnelBean.DataBean.GatewayListBean gateway = gateway_list.get(m);
                    String ip = gateway.getIp();
                    // The ip field is split on "||": part 0 is the domain name, part 1 the IP and
                    // part 2 the port. A gateway with fewer than three parts is skipped.
                    String[] strings = gateway.getIp().split("\\|\\|");
                    if (strings.length < 3) continue;

                    if (!StringUtils.isEmpty(ip)) {

                        // These globals describe the gateway currently being tried; each later
                        // gateway overwrites them.
                        GlobalVars.getInstance().setGateway_domain_name(strings[0]);
                        GlobalVars.getInstance().setGateway_ip(strings[1]);
                        GlobalVars.getInstance().setGateway_id(gateway.getUniqueNo());
                        GlobalVars.getInstance().setGateWay_Name(gateway.getName());
                        GlobalVars.getInstance().setGateWay_List(gateway_list);

                        // The resolve status is stored only when a DNS value is also present.
                        String dns = gateway.getDns();
                        String dnsResolveStatus = gateway.getInternalDnsResolveStatus();
                        if (!StringUtils.isEmpty(dns)) {
                            GlobalVars.getInstance().setTunnel_DNS(dns);
                            if (!StringUtils.isEmpty(dnsResolveStatus)) {
                                GlobalVars.getInstance().setTunnel_DNSResolveStatus(dnsResolveStatus);
                            }
                        }
                        // When Utils.getVersion is true, rules come from the global gateway lists,
                        // which get the DNS rule added. Otherwise they come straight from this
                        // gateway's own lists.
                        if (Utils.getInstance().getVersion(context)) {
                            if (!StringUtils.isEmpty(dns)) {
                                String dnsIngress = "UDP;" + dns + "/32;53";
                                if (GlobalVars.getInstance().getGateWay_InIpList() != null) {
                                    if (!GlobalVars.getInstance().getGateWay_InIpList().contains(dnsIngress)) {
                                        GlobalVars.getInstance().getGateWay_InIpList().add(dnsIngress);
                                    }
                                }
                            }
                            // Both rule lists are references to the global lists, not copies, and
                            // are also attached to this gateway's entry in tunnelsBeans.
                            inIpList = GlobalVars.getInstance().getGateWay_InIpList();
                            inDomainFilter = GlobalVars.getInstance().getGateWay_InDomainFilter();
                            tunnelsBeans.get(m).setInIpList(inIpList);
                            tunnelsBeans.get(m).setInDomainFilter(inDomainFilter);
                            Log.i("getTunnel_rulues", "onResponse:inIpList33   " + inIpList);
                            Log.i("getTunnel_rulues", "onResponse:inIpList44   " + inDomainFilter);
                        } else {
                            inIpList = gateway.getInIpList();
                            inDomainFilter = gateway.getInDomainFilter();

                        }
                        // These rules replace those in the shared TunnelVars lists, which
                        // startTunnelVPN checks before it will start.
                        TunnelVars.getInstance().getInIpList().clear();
                        // Clearing before refilling means the TunnelVars lists hold only the
                        // current gateway's rules, never a mix from earlier gateways.
                        TunnelVars.getInstance().getInDomain().clear();
                        if (null != inIpList) {
                            for (int k = 0; k < inIpList.size(); k++) {
                                TunnelVars.getInstance().getInIpList().add(inIpList.get(k));
                                Log.i("getTunnel_rulues", "onResponse:inIpList   " + inIpList.get(k));
                            }
                        }
                        if (null != inDomainFilter) {
                            for (int k = 0; k < inDomainFilter.size(); k++) {
                                TunnelVars.getInstance().getInDomain().add(inDomainFilter.get(k));
                                Log.i("getTunnel_rulues", "onResponse:inDomainFilter   " + inDomainFilter.get(k));
                            }
                        }
                    }
                    //记录隧道ID-当前选中的隧道
                    String tunTelneLioIP = StringUtils.isEmpty(strings[0]) ? strings[1] : strings[0];
                    // The host is the domain part when it is present and the IP part otherwise.
                    // The third part is always used as the tunnel port.
                    String tunEnListPort = strings[2];
                    List<TelnelioTunnelRoute> tunnelRoutes = new ArrayList<>();
                    try {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
                        // Any ":port" suffix is dropped from the host before it is used for SPA
                        // and for the route.
                        String tunnelip = tunTelneLioIP.split(":")[0];
                        // The stored password is decrypted before use. If decryption throws, the
                        // raw stored string is used instead.
                        String password = sharedPreferences.getString("PasswdStr", "");
                        try {
                            password = EncryptUtils.getInstance().decrypt(password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any exception from here to the route setup is caught and printed. The
                        // attempt still goes on with whatever routes were added, possibly none.
                        CoreDataBean.SpaGatewayData spaGatewayData = new CoreDataBean.SpaGatewayData();
                        spaGatewayData.setTelnelioPort(tunEnListPort);
                        spaGatewayData.setSpaPassword(password);
                        spaGatewayData.setTelnelioIp(tunnelip);
                        spaGatewayData.setSpaPort(gateway.getSpaPort());

                        // The SPA data must be saved first, because doSpaInGateway is given only
                        // the context and sends to this gateway.
                        Utils.getInstance().setSpaGatewayData(context, spaGatewayData);
                        SendSpa.getInstance().doSpaInGateway(context);

                        //会话模式的路由设置，大网段的一条路由
                        String cidrRange = IPNetworkSegmentCalculation.findMask(tunnelip, "255.255.0.0");
                        // A single route covers the whole /16 that findMask derives from the
                        // gateway host with mask 255.255.0.0.
                        TelnelioTunnelRoute route = new TelnelioTunnelRoute();
                        route.setFnRouteIp(cidrRange);
                        route.setSubnetMask("255.255.0.0");
                        tunnelRoutes.add(route);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The selected index and routes must be set before startTunnelVPN, because the
                    // tunnel connection reads the current selection from TunnelVars.
                    TunnelVars.getInstance().setTunnelId(m);
                    TunnelVars.getInstance().setTunnelRoutes(tunnelRoutes);
                    r = startTunnelVPN(context);

                    if (r) {
                        break;
                    }

                }
            }

        } catch (IOException e) {
            // A parse failure is only printed, and r stays false for this attempt.
            e.printStackTrace();
        }

        // Failure is reported only after the last attempt. Earlier failed attempts return false
        // quietly, and EnSDK_CONNECT tries again.
        if (count == retryTimes && !r) {
            Utils.getInstance().setTunnelListen(HttpCode.SERVICE_START_FAILED.code(), HttpCode.SERVICE_START_FAILED.desc());
            Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
            Utils.getInstance().LOG_Show(HttpCode.SERVICE_START_FAILED.desc());
            Utils.getInstance().LOG_Show(HttpCode.CLOSING_TUNNEL.desc(), "run:" + "-------------- ");
            // The same stop event that EnSDK_CONNECT posts before it starts reconnecting.
            EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, "999"));
        }
        return r;
    }

    //根据需要是否需要设置重连间隔以及重连次数
    public void EnSDK_CONNECT(final Context context) {
        // isFastClick returns true only when at least three seconds have passed since its previous
        // call. Calls arriving closer together than that do nothing.
        if(isFastClick()){
            boolean r = false;
            MyLog.v("EnSDK_CONNECT-----", "开始重连");
            // A stop event is posted first, so any running VPN is told to stop before reconnect
            // attempts begin.
            EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, "999"));
            // With no server retry configuration, the count and interval set through
            // EnSDK_SETCONNECTTIME are used. Otherwise the server's retry times and interval are
            // used.
            if (StringUtils.isEmpty(GlobalVars.getInstance().getRETRY_CONF())) {
                connect_count = GlobalVars.getInstance().getConnect_count();
                connect_time = GlobalVars.getInstance().getConnect_time();

            } else {
                connect_count = GlobalVars.getInstance().getRetryTimes();
                int interval = GlobalVars.getInstance().getRetryInterval();
                Log.i("retryTimes", "retryTimes: " + connect_count);
                Log.i("retryTimes", "retryInterval: " + interval);
                // The interval is in seconds, and appending "000" turns it into milliseconds. For
                // example, 5 becomes "5000" and then 5000 ms.
                connect_time = Long.parseLong(interval + "000");
            }

            // If connect_count is zero or less, no attempt runs and no failure is reported.
            int m = 0;
            while (m < connect_count) {

                r = EnSDK_reconnect(context, m, connect_count, connect_time);
                try {
                    // After a successful attempt the wait is set to zero, so the loop exits
                    // without a delay; note that this also overwrites the shared connect_time
                    // field.
                    if (r)
                        connect_time = 0;
                    // Sleeps on the calling thread between attempts. Because all attempts run in
                    // sequence, the whole reconnect blocks that thread.
                    Thread.sleep(connect_time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Stops once an attempt succeeds, or once the VPN service is found running, even
                // if it was started by another path.
                if (r || TelnelioVpnService.isRunning()) {
                    break;
                }
                m++;
            }
        }


    }
    /**
     * 获取重连的次数
     *
     * @param cack
     */
    public void EnSDK_CONNECT_NUMBER(Context context, final Callback2<Tunnel_ConnectBean> cack) {
        Control_Two.getInstance().CONNECT_NUMBER(context, new Callback2<Tunnel_ConnectBean>() {
            @Override
            public void cack(Tunnel_ConnectBean bean) {
                // A null callback is allowed here; the result is then dropped.
                if (null != cack)
                    cack.cack(bean);
            }
        });
    }

    /**
     * EnSDK_SETDETCTDATA:设置规则验证：
     * 1、未设置请求方式时使用默认GET方式
     * 2、未设置超时时间 timeout 时默认为1000
     *
     * @param detctDataBean
     */
    public void EnSDK_SETDETCTDATA(Context context, DetctDataBean detctDataBean) {
        MyLog.v("EnSDK_SETDETCTDATA-----", HttpCode.EnSDK_SETDETCTDATA.desc());
        // Defaults are written into the caller's bean before it is passed on, so the caller sees
        // the updated method and timeout.
        if (StringUtils.isEmpty(detctDataBean.getMethod())) {
            detctDataBean.setMethod(GlobalVars.getInstance().GET_REQ_METHOD);
        }
        // Only a timeout of exactly zero is replaced by 1000; any other value, including a
        // negative one, is kept.
        if (detctDataBean.getTimeout() == 0) {
            detctDataBean.setTimeout(1000);
        }
        Control_Two.getInstance().SetDetctData(context, detctDataBean);

    }

    /**
     * @param initBeanList 初始化参数列表
     * @param context
     */
    public void EnSDK_INIT(Context context, List<INITBean> initBeanList) {
        //初始化相关配置
        MyLog.v("EnSDK_INIT-----", HttpCode.EnSDK_INIT.desc());
        // A null list makes the call do nothing: nothing is stored and Init is not called.
        if (initBeanList != null) {
            Log.i("EnSDK_INIT===", "initBeanlist_first: " + initBeanList.toString());
            List<INITBean> initBeans = GlobalVars.getInstance().getInitBeans();
            GlobalVars.getInstance().setInitBeans_one(initBeanList);
            // The new list is always stored as initBeans_one. If a list is already stored in
            // initBeans, Init receives that stored list rather than the new one.
            if (initBeans != null) {
                Log.i("EnSDK_INIT===", "initBeans_second: " + initBeans.toString());
                Control_Two.getInstance().Init(context, initBeans, 0);
            } else {
                Control_Two.getInstance().Init(context, initBeanList, 0);
            }
        }


    }
    /**
     * Shared by every caller through the static lastClickTime. The first call returns true because
     * the initial timestamp is zero.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // The timestamp is updated on every call, including rejected ones. For example, calls at
        // 0, 2000 and 4000 ms return true, false and false, because each gap is only 2000 ms.
        lastClickTime = curClickTime;
        return flag;
    }
}
