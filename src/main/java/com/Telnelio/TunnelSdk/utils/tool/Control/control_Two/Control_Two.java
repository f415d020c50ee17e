/*
 * Implements the client side of a tunnel SDK: it picks a controller from a list of init entries,
 * gets a session key, logs in with an AES-encrypted password, downloads gateway rules and opens a
 * VPN tunnel through one gateway. Requests go through Resquest with an HttpCallback, and each
 * public request method turns the HTTP result into a bean handed to a Callback2. State shared
 * between calls lives in GlobalVars, TunnelVars, the "jzz" preferences and the base URL saved
 * through Utils; several methods answer with an error bean at once when no base URL is saved, so
 * Init must run first. The usual chain is getLoginKey, getKey, getLogin, then getTunnel2 or
 * getTunnel, and finally startTunnel; Init and Reopen block on a CountDownLatch until an
 * asynchronous callback has run.
 */
package com.Telnelio.TunnelSdk.utils.tool.Control.control_Two;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.Telnelio.TunnelSdk.R;
import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.callback.HttpCallback;
import com.Telnelio.TunnelSdk.prenser.EnSDK_TWO;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.service.TunnelConnector;
import com.Telnelio.TunnelSdk.utils.Bean.TelnelioTunnelRoute;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.CheckGwBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.ControllerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Controller_mqtt;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.DetctDataBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayServerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Gateway_codeBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Gateway_codeParam;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.LoginInformationBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.LoginResult;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.LoginResultDevice;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.MQTTIDBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.MQTTSOCKETBEAN;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Result;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.ResultTunBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBeanTwo;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Tunnel_ConnectBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.VersionControlBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.VirtualipBean;
import com.Telnelio.TunnelSdk.utils.IPNetworkSegmentCalculation;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.Param.VirtualipParam;
import com.Telnelio.TunnelSdk.utils.Param.param_Two.LOGINParam;
import com.Telnelio.TunnelSdk.utils.Param.param_Two.LoginOutParam;
import com.Telnelio.TunnelSdk.utils.VersionCodeUtil;
import com.Telnelio.TunnelSdk.utils.encryption.Aes;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.EncryptUtils;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.Resquest;
import com.Telnelio.TunnelSdk.utils.tool.SendSpa;
import com.Telnelio.TunnelSdk.utils.tool.ToastUtils;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.http.Body;

public class Control_Two {
    /**
     * Created eagerly and returned by getInstance, so every caller, including Init's nested retry
     * and the callbacks below, reads and writes the same key_flag, count_flag, flag_reopen and
     * rule-list fields. None of these fields is guarded by a lock, so overlapping Init or Reopen
     * calls share their values.
     */
    private static Control_Two instance = new Control_Two();
    private Socket socket;
    private static Context ctx = null;
    /**
     * count holds the index of the gateway getTunnel is currently trying; count_flag counts getKey
     * failures within one Init run and is compared with the size of the init list to decide when
     * Init retries itself.
     */
    int count, count_flag = 0;
    ArrayList<String> list_ip = new ArrayList<>();
    ArrayList<String> list_code = new ArrayList<>();
    GlobalVars globalVars = GlobalVars.getInstance();
    /**
     * Result of Reopen: it stays false when fresh rules arrive with a usable in-IP list and
     * becomes true when the rule request fails or yields no in-IP rules.
     */
    boolean flag_reopen;
    /**
     * Set true by Init once a getKey call succeeds for one of the init entries; Init returns it
     * and uses it to stop walking the list.
     */
    boolean key_flag = false;
    /**
     * Set around Init's self-call so the nested run cannot start a further retry, which limits
     * Init to one extra pass over the list.
     */
    boolean init_retry = false;
    private Utils enSDKUtils = Utils.getInstance();
    /**
     * inIpList and inDomainFilter hold the rules of the gateway most recently processed by
     * getTunnel or getTunnelSelectVersion; they are copied into TunnelVars before the tunnel is
     * started.
     */
    List<String> inDomainFilter;
    List<String> inIpList;
    /**
     * Filled by Reopen's getTunnel path with the in-IP list of the last gateway that has one; an
     * empty list makes Reopen report failure.
     */
    List<String> inIpList_reopen;
    /**
     * A single event object reused by getLoginOut: its content is overwritten before each post of
     * the stop notice.
     */
    ReceiveBean.TunnelListen tunnelListen = new ReceiveBean.TunnelListen();
    boolean Tunnel_Select;


    public static Control_Two getInstance() {
        return instance;
    }

    /**
     * Re-points the SDK at a controller. It marks RELOGIN so Init logs in again after its key
     * request, starts a logout without waiting for its result, pauses, then reruns Init in mode 1,
     * which only reinitialises when the URL differs from the saved one. The list stored through
     * setInitBeans_one wins over the one getControllerSort stores; if the MQTT host recorded by
     * Init is null, or both lists are null, nothing is reinitialised and RELOGIN stays set.
     */
    private void switchController(Context context) {
        GlobalVars.getInstance().setRELOGIN(true);
        EnSDK_TWO.getInstance().EnSDK_LOGINOUT(context, new Callback2<LoginOutBean>() {

            @Override
            public void cack(LoginOutBean loginOutBean) {
                Log.i("loginOutBean", "cack: " + loginOutBean.getCode());
            }
        });
        // Blocks the calling thread for two seconds; the logout callback is not awaited, so it may
        // arrive before or after Init starts.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<INITBean> list_init = GlobalVars.getInstance().getInitBeans();
        List<INITBean> list_init_one = GlobalVars.getInstance().getInitBeans_one();

        String ensbrainHost = GlobalVars.getInstance().getEnsbrainHost_mqtt();
        if (list_init_one != null && ensbrainHost != null) {
            Log.i("EnSDK_INIT===++", "EnSDK_INIT: " + list_init_one.toString());
            getInstance().Init(context, list_init_one, 1);
        } else if (list_init != null && ensbrainHost != null) {
            Log.i("EnSDK_INIT===--", "EnSDK_INIT: " + list_init.toString());
            getInstance().Init(context, list_init, 1);
        }
    }

    /**
     * Tries to open the tunnel for gateway i of size candidates and returns true only when the
     * socket from TunnelConnector reports itself connected. Nothing is attempted and false is
     * returned when no base URL is saved. It reads the rule lists that getTunnel and
     * getTunnelSelectVersion have just filled in TunnelVars, so those callers must fill them
     * first.
     */
    private boolean startTunnel(final Context context, final int i, int size) {
        boolean flag_vpn = false;
        if (!StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            // With neither IP nor domain rules there is nothing to route, so a start failure is
            // reported through the tunnel listener even when other gateways remain.
            if (enSDKUtils.isEmpty(TunnelVars.getInstance().getInIpList()) && enSDKUtils.isEmpty(TunnelVars.getInstance().getInDomain())) {
                Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(),HttpCode.STOP_SERVICE_ERROR.desc());
            } else if (!TelnelioVpnService.isRunning()) {
                Socket socket = new TunnelConnector(context).authenticate(false,context);
                Log.v("EnSDK_TAG", "startTunnel: " + socket.isConnected());
                if (!socket.equals(""))
                    if (!socket.equals(null))
                        if (!socket.isConnected()) {
                            // Only the last candidate reports failure: with size 3, failures at i
                            // = 0 and i = 1 stay silent so the caller can try the next gateway,
                            // and a failure at i = 2 posts STOP_SERVICE_ERROR.
                            if (i + 1 == size) {
                                Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(),HttpCode.STOP_SERVICE_ERROR.desc());
                            }
                        } else {
                            flag_vpn = true;
                        }

            }
        }
        return flag_vpn;
    }


    /**
     * @param time1 时间
     * @param time2 时间
     */
    private int time_key(String time1, String time2) {

        // Splits each argument on ':' and compares the first fields; the second fields only count
        // when the first fields differ by 1 or 2. Example: "10:15" and "11:20" differ by 1, giving
        // 1000 + 20 - 15 + 200 = 1205. Equal first fields give 500, and any other difference,
        // negative ones included, leaves the default 1000. Input without ':' or with non-numeric
        // parts throws.
        String[] arr_time1 = time1.split(":");
        String[] arr_time2 = time2.split(":");

        int time_11 = Integer.parseInt(arr_time1[0]);
        int time_12 = Integer.parseInt(arr_time1[1]);
        int time_21 = Integer.parseInt(arr_time2[0]);
        int time_22 = Integer.parseInt(arr_time2[1]);

        int time = 1000;
        int time_diff = time_21 - time_11;
        if (time_diff == 0) {
            time = 500;
        } else if (time_diff == 1) {
            time = 1000 + time_22 - time_12 + 200;
        } else if (time_diff == 2) {
            time = 2000 + time_22 - time_12 + 200;
        }
        return time;
    }


    /**
     * Asks the controller for connection data with a GET. On a response the body is parsed only
     * for status 200, and the code and message are then overwritten with the HTTP status and
     * reason, so callers see "200" rather than a code from the body. A parse error keeps the empty
     * bean. cack must be non-null, because the failure path calls it without a check.
     */
    public void CONNECT_NUMBER(final Context context, final Callback2<Tunnel_ConnectBean> cack) {

        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_CONNECT.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            // One bean per request: it lives in this anonymous callback, so separate requests
            // never hand the same bean to their callers.
            Tunnel_ConnectBean connectBean = new Tunnel_ConnectBean();

            @Override
            public void onFailure(Call call, IOException e) {
                connectBean.setCode(HttpCode.ERROR_CODE.code());
                connectBean.setMessages(HttpCode.ERROR_CODE.desc());
                cack.cack(connectBean);
            }

            @Override
            public void onResponse(Call call, Response response, String allJson) {

                if (response.code() == 200) {
                    try {
                        connectBean = (Tunnel_ConnectBean) Utils.getInstance().toJson(allJson, Tunnel_ConnectBean.class);
                        connectBean.getCode().equals(HttpCode.OK.code());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                connectBean.setCode(String.valueOf(response.code()));
                connectBean.setMessages(response.message());
                if (cack != null) {
                    //  对外的主动调用回调
                    cack.cack(connectBean);
                }
            }
        });
    }

    /**
     * 功能：判断gateWayID是否合理存在
     */
    public void CheckGateWayID(final Context context, String gatewayID, final Callback2<CheckGwBean> cack) {
        // An empty id sends no request and never calls cack. For a real id the id is appended
        // directly to the pool-check path, and cack must be non-null because the failure path
        // calls it without a check.
        if (!StringUtils.isEmpty(gatewayID) && gatewayID != null) {
            Resquest.getInstance().HttpReq2Controller(context, HttpCode.API_TWO_CHECKBYPOOLID.desc() + gatewayID, GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
                CheckGwBean checkGateWayIDBean = new CheckGwBean();

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("ConnectivityManager网络情况", "onFailure: " + e.toString());
                    checkGateWayIDBean.setCode(HttpCode.ERROR_CODE.code());
                    checkGateWayIDBean.setMessages(HttpCode.ERROR_CODE.desc());
                    cack.cack(checkGateWayIDBean);
                }

                @Override
                public void onResponse(Call call, Response response, String allJson) {
                    MyLog.v(HttpCode.API_TWO_CHECKBYPOOLID.desc(), "onResponse: " + response);
                    // Every response, whatever its status, empties the shared tunnel bean list in
                    // TunnelVars before the result is built; getTunnel and getTunnelSelectVersion
                    // refill it.
                    TunnelVars.getInstance().getTunnelsBeans().clear();
                    //  这里对response进行处理， 根据自己所需编写
                    if (response.code() == 200) {
                        try {
                            // On 200 the code and message come from the body itself; only non-200
                            // replies take the HTTP status and reason.
                            checkGateWayIDBean = (CheckGwBean) Utils.getInstance().toJson(allJson, CheckGwBean.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        checkGateWayIDBean.setCode(String.valueOf(response.code()));
                        checkGateWayIDBean.setMessages(response.message());
                    }
                    if (cack != null) {
                        //  对外的主动调用回调
                        cack.cack(checkGateWayIDBean);
                    }
                }
            });
        }
    }

    /**
     * 功能：刷新GATEWAY_ID获取
     */
    public void GATEWAY_CODE(final Context context, final Callback2<Gateway_codeBean> cack) {
        // Needs the gateway id that getTunnel stores from the gateway's unique number; without it
        // no request is sent and cack is never called. The id is posted as unique with change type
        // "2".
        String gateway_id = GlobalVars.getInstance().getGateway_id();
        if (!StringUtils.isEmpty(gateway_id)) {
            Gateway_codeParam param = new Gateway_codeParam();
            param.setUnique(gateway_id);
            param.setChangeType("2");
            Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_GATAWAY_CODE.desc(), GlobalVars.POST_REQ_METHOD, param, new HttpCallback() {
                Gateway_codeBean gateway_codeBean = new Gateway_codeBean();

                @Override
                public void onFailure(Call call, IOException e) {
                    gateway_codeBean.setCode(HttpCode.ERROR_CODE.code());
                    gateway_codeBean.setMessages(HttpCode.ERROR_CODE.desc());
                    Utils.LOG_Show("onFailure: " + gateway_codeBean);
                    cack.cack(gateway_codeBean);
                }

                @Override
                public void onResponse(Call call, Response response, String allJson) {
                    MyLog.v(HttpCode.API_TWO_UPDATEUSERSESSION.desc(), "onResponse: " + response);
                    //  这里对response进行处理， 根据自己所需编写
                    if (response.code() == 200) {
                        try {
                            gateway_codeBean = (Gateway_codeBean) Utils.getInstance().toJson(allJson, Gateway_codeBean.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The HTTP status and reason always replace the body's code and message here,
                    // even after a successful parse.
                    gateway_codeBean.setCode(String.valueOf(response.code()));
                    gateway_codeBean.setMessages(response.message());
                    MyLog.v(HttpCode.API_TWO_UPDATEUSERSESSION.desc(), "onResponse: " + gateway_codeBean);
                    //  对外的主动调用回调
                    cack.cack(gateway_codeBean);
                }
            });
        }
    }

    /**
     * 功能：SDK包名接口
     */
    public String Get_PackName(Context context) {
        // Reads the host app's package name through VersionCodeUtil and logs it before returning
        // it.
        String pack_name = VersionCodeUtil.getPackName(context);
        Log.i("EnSDK_GETPACKNAME", "Get_PackName: " + pack_name);
        return pack_name;
    }


    /**
     * 功能：初始化
     */
    public boolean Init(final Context context, @Body List<INITBean> list_init, int flag_authen) {

        String ensbrainHost = null;
        String ensbrainPort = null;
        String spaServerPort = null;
        String doorPort = null;
        String spaSharedSecret = null;

        Log.i("InitInit", "Init: " + list_init.size());
        // Both counters start over on every call, the nested retry included, so results of an
        // earlier Init never carry over.
        key_flag = false;
        count_flag = 0;
        // Iterating from the end means the last entry is tried first. An entry lacking host or
        // port is skipped without touching count_flag, so when such an entry is present count_flag
        // can never reach the list size and the retry below never fires.
        for (int i = list_init.size() - 1; i >= 0; i--) {
            ensbrainHost = list_init.get(i).getEnsbrainHost();
            ensbrainPort = list_init.get(i).getEnsbrainPort();
            doorPort = list_init.get(i).getDoorPort();
            spaServerPort = list_init.get(i).getSpaServerPort();
            spaSharedSecret = list_init.get(i).getSpaSharedSecret();

            if (StringUtils.isEmpty(ensbrainHost) || StringUtils.isEmpty(ensbrainPort)) {
                Utils.LOG_Show(context.getString(R.string.initialization_failed));
            } else {

                // Recorded before any request, so switchController can tell that Init has accepted
                // at least one entry.
                GlobalVars.getInstance().setEnsbrainHost_mqtt(ensbrainHost);
                final String saveBaseUrl = enSDKUtils.getSaveBaseUrl(context);
                final String serviceUrl = "https://" + ensbrainHost + ":" + ensbrainPort;
                if (!StringUtils.isEmpty(serviceUrl)) {

                    // All entries write the same "jzz" keys, so the values left behind belong to
                    // the entry at which the walk stopped, or to the first entry in list order
                    // when it never stopped early.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("dress", ensbrainHost);
                    edit.putString("dress_Port", ensbrainPort);
                    edit.putString("door_Port", doorPort);

                    // The SPA port and secret are stored only as a pair; if either is missing both
                    // keys are blanked, replacing values written for an earlier entry.
                    if (!StringUtils.isEmpty(spaServerPort) && !StringUtils.isEmpty(spaSharedSecret)) {
                        edit.putString("ServerPort", spaServerPort);
                        try {
                            spaSharedSecret = EncryptUtils.getInstance().encrypt(spaSharedSecret);
                            Log.i("SpaSaSharedSecret", "Init: " + spaSharedSecret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        edit.putString("PasswdStr", spaSharedSecret);
                    } else {
                        edit.putString("ServerPort", "");
                        edit.putString("PasswdStr", "");
                    }
                    // commit() writes synchronously, so the values can be read back from the same
                    // preferences file as soon as Init moves on.
                    edit.commit();
                    if (flag_authen == 1) {
                        Log.i("saveBaseUrl", "Init: " + saveBaseUrl);
                        Log.i("saveBaseUrl", "Init: " + serviceUrl);
                        // In mode 1 an unchanged URL means nothing more happens for this entry and
                        // the loop goes on to the next one.
                        if (!saveBaseUrl.equals(serviceUrl)) {
                            Utils.getInstance().setSaveBaseUrl(context, serviceUrl);
                            Utils.LOG_Show(context.getString(R.string.initialized_successfully));
                            Log.i("11Init", "11Init: " + serviceUrl);
                            // Two or more entries select server type 2 up front and take the
                            // blocking key path; a single entry lets the key result choose type 2
                            // or 1.
                            if (list_init.size() >= 2) {
                                enSDKUtils.setSERVERTYPE(context, 2);
                                // The getKey callback counts this latch down after handling the
                                // result, and await below blocks the calling thread until then, so
                                // count_flag and key_flag are final when they are checked.
                                final CountDownLatch keyDone = new CountDownLatch(1);
                                getInstance().getKey(context, new Callback2<GenerateKey>() {
                                    @Override
                                    public void cack(GenerateKey generateKey) {
                                        Log.i("TAG", "serviceUrl=" + generateKey.getCode());
                                        // On success this entry's URL is saved again, key_flag
                                        // ends the walk and REGATE is set; in mode 1 a login with
                                        // the stored LOGINBean follows at once and shows a toast
                                        // when its code is not OK.
                                        if (generateKey.getCode().equals(HttpCode.OK.code())) {
                                            Log.i("TAG", "serviceUrl=" + serviceUrl);
                                            enSDKUtils.setSaveBaseUrl(context, serviceUrl);
                                            key_flag = true;
                                            GlobalVars.getInstance().setREGATE(true);
                                            LOGINBean loginBean = GlobalVars.getInstance().getLoginBeans();
                                            EnSDK_TWO.getInstance().EnSDK_LOGIN(context, loginBean, new Callback2<Result>() {
                                                @Override
                                                public void cack(Result result) {
                                                    if (!result.getCode().equals(HttpCode.OK.code())) {
                                                        ToastUtils.showMessageString(context, result.getMessages());
                                                        Log.i("EnSDK_LOGIN", "cack: " + result.getCode() + "--" + result.getMessages());
                                                    }
                                                }
                                            });
                                        } else {
                                            // Each failure is counted so the retry check can tell
                                            // when every entry in the list has failed.
                                            count_flag++;
                                            key_flag = false;
                                        }
                                        keyDone.countDown();
                                    }
                                });


                                try {
                                    keyDone.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // RELOGIN is set by switchController. When it is true a further
                                // login is sent whatever the key result was, and its callback
                                // clears both RELOGIN and REGATE.
                                boolean relogin = GlobalVars.getInstance().isRELOGIN();

                                Log.i("resultBean_quick_login", "cack: " + relogin);
                                if (relogin) {
                                    LOGINBean loginBean = GlobalVars.getInstance().getLoginBeans();
                                    if (loginBean != null) {
                                        EnSDK_TWO.getInstance().EnSDK_LOGIN(context, loginBean, new Callback2<Result>() {
                                            @Override
                                            public void cack(Result result) {
                                                Log.i("resultBean_quick_login", "cack: " + result.getCode());
                                                GlobalVars.getInstance().setRELOGIN(false);
                                                GlobalVars.getInstance().setREGATE(false);
                                            }
                                        });
                                    }
                                }
                                Log.i("saveBaseUrl", "Init: " + key_flag);
                                Log.i("saveBaseUrl", "Init: " + count_flag);
                                if (key_flag) {
                                    break;
                                } else {
                                    // Example with three valid entries that all fail: count_flag
                                    // reaches 3 at the last one (i = 0), Init reruns once with
                                    // init_retry set, the nested run resets both counters and
                                    // walks the list again, and its own failures cannot start a
                                    // third pass. The outer call then returns key_flag as the
                                    // nested run left it.
                                    if (!key_flag && count_flag == list_init.size() && !init_retry) {
                                        init_retry = true;
                                        getInstance().Init(context, list_init, 1);
                                        init_retry = false;
                                    }
                                }
                            } else {
                                // Single-entry mode 1: the key request is not awaited and its
                                // result only picks server type 2 on success or 1 otherwise;
                                // key_flag is untouched, so Init returns false.
                                getInstance().getKey(context, new Callback2<GenerateKey>() {
                                    @Override
                                    public void cack(GenerateKey generateKey) {

                                        Log.i("TAG", "serviceUrl=" + generateKey.getCode());
                                        if (generateKey.getCode().equals(HttpCode.OK.code())) {
                                            enSDKUtils.setSERVERTYPE(context, 2);
                                        } else {
                                            enSDKUtils.setSERVERTYPE(context, 1);
                                        }
                                    }
                                });
                            }
                        }

                    } else if (flag_authen == 0) {
                        // Mode 0 saves the URL unconditionally, so it reinitialises even when the
                        // URL is unchanged; unlike mode 1 it sends no login right after a
                        // successful key, only the one below when RELOGIN is set.
                        Utils.getInstance().setSaveBaseUrl(context, serviceUrl);
                        Utils.LOG_Show(context.getString(R.string.initialized_successfully));
                        Log.i("11Init", "11Init: " + serviceUrl);
                        if (list_init.size() >= 2) {
                            enSDKUtils.setSERVERTYPE(context, 2);
                            final CountDownLatch keyDone = new CountDownLatch(1);
                            getInstance().getKey(context, new Callback2<GenerateKey>() {
                                @Override
                                public void cack(GenerateKey generateKey) {
                                    Log.i("TAG", "serviceUrl=" + generateKey.getCode());
                                    if (generateKey.getCode().equals(HttpCode.OK.code())) {
                                        Log.i("TAG", "serviceUrl=" + serviceUrl);
                                        enSDKUtils.setSaveBaseUrl(context, serviceUrl);
                                        key_flag = true;
                                        GlobalVars.getInstance().setREGATE(true);
                                    } else {
                                        count_flag++;
                                        key_flag = false;
                                    }
                                    keyDone.countDown();
                                }
                            });


                            try {
                                keyDone.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            boolean relogin = GlobalVars.getInstance().isRELOGIN();

                            Log.i("resultBean_quick_login", "cack: " + relogin);
                            if (relogin) {
                                LOGINBean loginBean = GlobalVars.getInstance().getLoginBeans();
                                if (loginBean != null) {
                                    EnSDK_TWO.getInstance().EnSDK_LOGIN(context, loginBean, new Callback2<Result>() {
                                        @Override
                                        public void cack(Result result) {
                                            Log.i("resultBean_quick_login", "cack: " + result.getCode());
                                            GlobalVars.getInstance().setRELOGIN(false);
                                            GlobalVars.getInstance().setREGATE(false);
                                        }
                                    });
                                }
                            }
                            Log.i("InitInit", "Init: " + key_flag);
                            Log.i("InitInit", "Init: " + i);
                            if (key_flag) {
                                break;
                            } else {
                                // Same single retry as in mode 1, but the nested run keeps mode 0.
                                if (!key_flag && count_flag == list_init.size() && !init_retry) {
                                    init_retry = true;
                                    getInstance().Init(context, list_init, 0);
                                    init_retry = false;
                                }
                            }


                        } else {
                            // As in mode 1, a lone entry picks the server type from the key result
                            // without blocking.
                            getInstance().getKey(context, new Callback2<GenerateKey>() {
                                @Override
                                public void cack(GenerateKey generateKey) {

                                    Log.i("TAG", "serviceUrl=" + generateKey.getCode());
                                    if (generateKey.getCode().equals(HttpCode.OK.code())) {
                                        enSDKUtils.setSERVERTYPE(context, 2);
                                    } else {
                                        enSDKUtils.setSERVERTYPE(context, 1);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        // False whenever no awaited key request succeeded, which includes every call with a single
        // entry.
        return key_flag;
    }


    /**
     * 功能：注销订阅TunnelListen
     */
    public void ListeningToCancellation(Context context) {
        // Checks registration first, so a context that never subscribed is left alone.
        if (EventBus.getDefault().isRegistered(context))
            EventBus.getDefault().unregister(context);
    }


    /**
     * 功能：注册订阅TunnelListen
     */
    public void ListeningToRegister(Context context) {
        // EventBus throws for a subscriber that is already registered or has no @Subscribe
        // methods, so the context must meet both conditions before this call.
        EventBus.getDefault().register(context);
    }


    /**
     * 功能：MQTTCONNECT
     */

    public void MQTT_CONNECT(final Context context, String username, String GATEWAY_ID, final Callback2<MQTTSOCKETBEAN> cack) {
        // Posts the user id and the gateway id, sent as the feature code, to the MQTT endpoint.
        // cack is called on every path without a null check, so it must be non-null. On failure
        // the message is the generic ERROR_CODE text when the exception's text contains the
        // ERROR_EXCEPTION marker, and the exception's own message otherwise; a parse error hands
        // cack the empty bean.
        MQTTIDBean mqttidBean = new MQTTIDBean();
        mqttidBean.setUserId(username);
        mqttidBean.setFeatureCode(GATEWAY_ID);
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_MQTT.desc(), GlobalVars.POST_REQ_METHOD, mqttidBean, new HttpCallback() {
            MQTTSOCKETBEAN mqttbean = new MQTTSOCKETBEAN();

            @Override
            public void onFailure(Call call, IOException e) {
                mqttbean.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    mqttbean.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    mqttbean.setMessages(e.getMessage());
                }
                cack.cack(mqttbean);
            }

            @Override
            public void onResponse(Call call, Response response, String allJson) {
                // Any response clears the shared TunnelVars tunnel bean list before the result is
                // built; on 200 the body's own code is reported.
                TunnelVars.getInstance().getTunnelsBeans().clear();
                //  这里对response进行处理， 根据自己所需编写
                if (response.code() == 200) {
                    try {
                        mqttbean = (MQTTSOCKETBEAN) Utils.getInstance().toJson(allJson, MQTTSOCKETBEAN.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    mqttbean.setCode(String.valueOf(response.code()));
                    mqttbean.setMessages(response.message());
                }
                //  对外的主动调用回调
                cack.cack(mqttbean);
            }
        });
    }


    /**
     * 功能：节点信息获取
     */
    public void getControllerSort(final Context context, final Callback2<ControllerBean> cack) {

        // Builds the controller list that switchController later passes to Init. The username
        // stored by getLoginKey is appended as a query parameter. Each node's public client port
        // fills the ensbrain, door and SPA ports of its INITBean, and every entry gets the same
        // constant shared secret, which Init later encrypts into preferences.
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_CONTROLLER.desc() + "?username=" + GlobalVars.getInstance().getUsername(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            ControllerBean controllerBean = new ControllerBean();
            List<INITBean> list_init = new ArrayList<>();

            @Override
            public void onFailure(Call call, IOException e) {
                controllerBean.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    controllerBean.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    controllerBean.setMessages(e.getMessage());
                }
                controllerBean.setData(null);
                if (cack != null) {
                    //  对外的主动调用回调
                    cack.cack(controllerBean);
                }
                Utils.LOG_Show("onFailure: " + controllerBean);
            }

            @Override
            public void onResponse(Call call, Response response, String allJson) {
                try {
                    MyLog.v("onResponse", "onResponse: " + response);
                    //  这里对response进行处理， 根据自己所需编写
                    if (response.code() == 200) {
                        // The list is a field of this callback and is emptied per response, so
                        // entries are never doubled.
                        list_init.clear();

                        String ensbrain_server = GlobalVars.getInstance().getENSBRAIN_SERVER();
                        String ensbrain_server_json = GlobalVars.getInstance().getENSBRAIN_SERVER_JSON();

                        Log.i("ensbrain_server_mqtt", "onResponse: " + ensbrain_server);

                        // With no stored ENSBRAIN_SERVER value the list comes from this response's
                        // body; otherwise it comes from the stored ENSBRAIN_SERVER_JSON, the body
                        // is ignored and controllerBean stays the empty bean.
                        if (StringUtils.isEmpty(ensbrain_server)) {
                            controllerBean = (ControllerBean) Utils.getInstance().toJson(allJson, ControllerBean.class);
                            // Only an OK body code replaces the stored list; otherwise GlobalVars
                            // keeps the previous one.
                            if (controllerBean.getCode().equals(HttpCode.OK.code())) {
                                List<ControllerBean.DataBean> controllerBean_data = controllerBean.getData();
                                Log.i("list_init_onResponse", "controllerBean: " + controllerBean_data.toString());
                                for (int i = 0; i < controllerBean_data.size(); i++) {
                                    INITBean initBean = new INITBean();
                                    initBean.setEnsbrainHost(controllerBean_data.get(i).getHost());
                                    initBean.setEnsbrainPort(controllerBean_data.get(i).getPublicClientPort());
                                    initBean.setDoorPort(controllerBean_data.get(i).getPublicClientPort());
                                    initBean.setSpaServerPort(controllerBean_data.get(i).getPublicClientPort());
                                    initBean.setSpaSharedSecret("<SPA_SHARED_SECRET>");
                                    list_init.add(initBean);
                                }
                                Log.i("list_init_onResponse", "onResponse: " + list_init.toString());
                                GlobalVars.getInstance().setInitBeans(list_init);
                            }

                        } else {
                            Controller_mqtt controllerBean_mqtt = (Controller_mqtt) Utils.getInstance().toJson(ensbrain_server_json, Controller_mqtt.class);
                            List<Controller_mqtt.MessageValueBean> list_mqtt = controllerBean_mqtt.getMessageValue();
                            Log.i("list_init_onResponse", "Controller_mqtt: " + list_mqtt.toString());
                            for (int i = 0; i < list_mqtt.size(); i++) {
                                INITBean initBean = new INITBean();
                                initBean.setEnsbrainHost(list_mqtt.get(i).getHost());
                                initBean.setEnsbrainPort(list_mqtt.get(i).getPublicClientPort());
                                initBean.setDoorPort(list_mqtt.get(i).getPublicClientPort());
                                initBean.setSpaServerPort(list_mqtt.get(i).getPublicClientPort());
                                initBean.setSpaSharedSecret("<SPA_SHARED_SECRET>");
                                list_init.add(initBean);
                            }
                            Log.i("list_init_onResponse", "onResponse: " + list_init.toString());
                            GlobalVars.getInstance().setInitBeans(list_init);
                        }
                    }
                    // The HTTP status replaces the body's code. A parse failure is caught below,
                    // and then cack is not called at all.
                    controllerBean.setCode(String.valueOf(response.code()));
                    controllerBean.setMessages(controllerBean.getMessages());
                    if (cack != null) {
                        //  对外的主动调用回调
                        cack.cack(controllerBean);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 功能：生成枷锁key
     */
    public void getKey(final Context context, final Callback2<GenerateKey> cack) {
        // Drops cookie, token, version and token version first, so the previous session is gone
        // even when the request fails or no base URL is saved. Every path ends in a cack call. On
        // a response the HTTP status replaces any code in the body, so callers comparing the code
        // with HttpCode.OK are comparing against the status string.
        Utils.getInstance().clearCookie(context);
        Utils.getInstance().clearToken(context);
        Utils.getInstance().clearVersion(context);
        Utils.getInstance().clearTokenVersion(context);
        MyLog.v("EnSDK_KEY-----", HttpCode.EnSDK_KEY.desc());
        // Without a saved base URL an ERROR bean goes to cack and nothing is sent.
        if (StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            GenerateKey mbean = new GenerateKey();
            mbean.setCode(HttpCode.ERROR.code());
            mbean.setMessages(HttpCode.ERROR.desc());
            cack.cack(mbean);
            return;
        }

        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_GENERATEKEY.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            GenerateKey user = new GenerateKey();

            @Override
            public void onFailure(Call call, IOException e) {
                user.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    user.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    user.setMessages(e.getMessage());
                }
                cack.cack(user);
                Utils.LOG_Show("onFailure: " + user);
            }

            @Override
            public void onResponse(Call call, Response response, String allJson) {
                try {
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + response);
                    //  这里对response进行处理， 根据自己所需编写
                    if (response.code() == 200) {
                        // Only status 200 parses the body; other statuses keep the empty bean and
                        // only get a code and a message. A parse error reports ERROR_CODE with the
                        // exception's message.
                        user = (GenerateKey) Utils.getInstance().toJson(allJson, GenerateKey.class);
                    }
                    user.setCode(String.valueOf(response.code()));
                    user.setMessages(response.message());
                    //  对外的主动调用回调
                    cack.cack(user);
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                    user.setCode(HttpCode.ERROR_CODE.code());
                    user.setMessages(e.getMessage());
                    cack.cack(user);
                }
            }

        });
    }

    /**
     * 功能：登录
     */
    public void getLogin(final boolean tunnelFlag, final Context context, LOGINParam loginparam, final Callback2 cack) {
        // Posts login parameters whose password is already encrypted. Without a saved base URL an
        // ERROR result is returned at once. cack is raw and receives a Result on every path.
        if (StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            Result mbean = new Result();
            mbean.setCode(HttpCode.ERROR.code());
            mbean.setMessages(HttpCode.ERROR.desc());
            cack.cack(mbean);
        } else {

            Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_LOGIN.desc(), GlobalVars.POST_REQ_METHOD, loginparam, new HttpCallback() {
                Result resultBean = new Result();

                @Override
                public void onFailure(Call call, IOException e) {
                    resultBean.setCode(HttpCode.ERROR_CODE.code());
                    if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                        resultBean.setMessages(HttpCode.ERROR_CODE.desc());
                    } else {
                        resultBean.setMessages(e.getMessage());
                    }
                    //  对外的主动调用回调
                    cack.cack(resultBean);
                    Utils.LOG_Show("onFailure: " + resultBean);

                }

                @Override
                public void onResponse(Call call, Response response, String body) {
                    LoginResult loginResult = new LoginResult();
                    LoginResultDevice loginResultDevice = new LoginResultDevice();

                    try {
                        // A body containing the device-unbinding text is read as
                        // LoginResultDevice, any other body as LoginResult. For status 200 the
                        // code and message are taken from LoginResult, so the device variant only
                        // matters for other statuses.
                        if (body.contains("自主解绑设备")) {
                            loginResultDevice = (LoginResultDevice) Utils.getInstance().toJson(body, LoginResultDevice.class);
                        } else {
                            loginResult = (LoginResult) Utils.getInstance().toJson(body, LoginResult.class);
                        }
                        //  这里对response进行处理， 根据自己所需编写
                        if (response.code() == 200) {
                            resultBean.setCode(loginResult.getCode());
                            resultBean.setMessages(loginResult.getMessages());
                            resultBean.setAllJson(body);
                            Result.DataBean dataBeans = resultBean.getData();
                            LoginResult.DataBean dataBean = loginResult.getData();
                            // On success the name, account, token and user id are saved as core
                            // data, which getLoginOut later reads to build its request, and are
                            // also copied into the Result's data.
                            if (loginResult.getCode().equals(HttpCode.OK.code())) {
                                CoreDataBean bean = new CoreDataBean();
                                bean.setName(dataBean.getName());
                                bean.setUser_Name(dataBean.getAccount());
                                bean.setUser_Token(dataBean.getToken());
                                bean.setUser_Id(dataBean.getUserId());
                                enSDKUtils.setCoreData(context, bean);
                                dataBeans.setAccount(dataBean.getAccount());
                                dataBeans.setUserid(dataBean.getUserId());
                                dataBeans.setToKen(dataBean.getToken());
                                // tunnelFlag false also fetches tunnel rules: getTunnel2, which
                                // loads control rules and then calls getTunnel, when the stored
                                // version flag is set, otherwise getTunnel alone. Both get a null
                                // callback and cack is called right after the request starts, so
                                // the caller is answered before any tunnel exists.
                                if (!tunnelFlag) {
                                    boolean version = enSDKUtils.getVersion(context);
                                    Log.i("onResponse_version", "onResponse: " + version);
                                    if (version) {
                                        getTunnel2(context, "Tunnel", null);
                                        cack.cack(resultBean);
                                    } else {
                                        getTunnel(context, null);
                                        cack.cack(resultBean);
                                    }
                                } else {
                                    //  对外的主动调用回调
                                    cack.cack(resultBean);
                                }
                            } else {
                                //  对外的主动调用回调
                                cack.cack(resultBean);
                            }

                        } else {
                            // Non-200 replies take code and message from whichever body type was
                            // parsed; a parse error sends ERROR_CODE with the exception's message.
                            resultBean.setAllJson(body);
                            if (body.contains("自主解绑设备")) {
                                resultBean.setCode(loginResultDevice.getCode());
                                resultBean.setMessages(loginResultDevice.getMessages());
                            } else {
                                resultBean.setCode(loginResult.getCode());
                                resultBean.setMessages(loginResult.getMessages());
                            }
                            cack.cack(resultBean);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        resultBean.setCode(HttpCode.ERROR_CODE.code());
                        resultBean.setMessages(e.getMessage());
                        cack.cack(resultBean);
                    }


                }
            });
        }
    }


    /**
     * 功能：登录获取key，然后进行登录
     */
    public void getLoginKey(final Context context, @Body final LOGINBean loginBean, final Callback2 cack) {
        // Logs in in two steps: a fresh key from getKey, then getLogin with the password encrypted
        // under that key. Each failure still reaches cack as a Result: an empty token gives
        // ERROR_KEY_ERROR, a missing username or password gives ERROR_ACCOUNT_ERROR, and a failed
        // key request passes on its own code and message.
        if (StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            Result mbean = new Result();
            mbean.setCode(HttpCode.ERROR.code());
            mbean.setMessages(HttpCode.ERROR.desc());
            cack.cack(mbean);
        } else {
            getKey(context, new Callback2<GenerateKey>() {
                Result resultBean = new Result();

                @Override
                public void cack(GenerateKey generateKey) {
                    if (generateKey.getCode().equals(HttpCode.OK.code())) {
                        if (StringUtils.isEmpty(generateKey.getData().getEnToken())) {
                            Utils.LOG_Show(context.getString(R.string.key_is_empty));
                            resultBean.setCode(HttpCode.ERROR_KEY_ERROR.code());
                            resultBean.setMessages(HttpCode.ERROR_KEY_ERROR.desc());
                            //  对外的主动调用回调
                            cack.cack(resultBean);
                            return;
                        } else {
                            String enToken = generateKey.getData().getEnToken();
                            String passWord = loginBean.getPassword();
                            String username = loginBean.getUsername();
                            if (!StringUtils.isEmpty(passWord) && !StringUtils.isEmpty(username)) {
                                // The AES key is the text after the last '-' of the token and the
                                // IV is that key reversed. Example: token "a1-b2-x9y8" gives key
                                // "x9y8" and IV "8y9x". The whole token, not just the key, is
                                // saved as both token and cookie.
                                String[] tokenArr = enToken.split("-");
                                String aesKey = tokenArr[tokenArr.length - 1];
                                if (!StringUtils.isEmpty(aesKey)) {
                                    enSDKUtils.setToken(context, enToken);
                                    enSDKUtils.setCookie(context, enToken);
                                    String iv = new StringBuilder(aesKey).reverse().toString();
                                    // Aes.encrypt gets the plain password with the key and IV
                                    // derived above; only the encrypted form is passed on to the
                                    // request and to the stored login information.
                                    String encryptedpassword = Aes.encrypt(passWord, aesKey, iv);
                                    LOGINParam loginParam = new LOGINParam();
                                    loginParam.setAccount(username);
                                    loginParam.setPasswd(encryptedpassword);
                                    GlobalVars.getInstance().setUsername(username);
                                    // An empty type falls back to "local".
                                    if (!StringUtils.isEmpty(loginBean.getType())) {
                                        loginParam.setType(loginBean.getType());
                                    } else {
                                        loginParam.setType("local");
                                    }
                                    // The account, encrypted password, type and key are saved as
                                    // login information, with the key stored in the old-key field.
                                    LoginInformationBean loginInformationBean = new LoginInformationBean();
                                    loginInformationBean.setAccount(loginParam.getAccount());
                                    loginInformationBean.setEncryptedpassword(loginParam.getPasswd());
                                    loginInformationBean.setType(loginParam.getType());
                                    loginInformationBean.setOldkey(aesKey);
                                    enSDKUtils.setLoginInformation(context, loginInformationBean);
                                    // loginBean's tunnel flag decides whether getLogin also
                                    // fetches tunnel rules; getLogin's result is passed through
                                    // unchanged.
                                    getLogin(loginBean.isTunnelFlag(),context, loginParam, new Callback2() {
                                        @Override
                                        public void cack(Object o) {
                                            //  对外的主动调用回调
                                            cack.cack(o);
                                        }
                                    });
                                }
                            } else {
                                resultBean.setCode(HttpCode.ERROR_ACCOUNT_ERROR.code());
                                resultBean.setMessages(HttpCode.ERROR_ACCOUNT_ERROR.desc());
                                //  对外的主动调用回调
                                cack.cack(resultBean);
                                return;
                            }
                        }
                    } else {
                        resultBean.setCode(generateKey.getCode());
                        resultBean.setMessages(generateKey.getMessages());
                        //  对外的主动调用回调
                        cack.cack(resultBean);
                    }
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + resultBean);
                }
            });
        }
    }

    /**
     * 功能：注销
     */
    public void getLoginOut(final Context context, final Callback2 cack) {
        // Tears the local tunnel down before contacting the server, so it stops even when the
        // logout request fails: Control.StopTunnel runs with "-1", LOGIN_OUT is set and a
        // STOP_SERVICE notice is posted. The user id and name come from the core data getLogin
        // saved.
        if (StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            LoginOutBean mbean = new LoginOutBean();
            mbean.setCode(HttpCode.ERROR.code());
            mbean.setMessages(HttpCode.ERROR.desc());
            cack.cack(mbean);
        } else {
            Control.getInstance().StopTunnel(context, "-1");
            GlobalVars.getInstance().setLOGIN_OUT(true);
            tunnelListen.setMycontent(HttpCode.STOP_SERVICE.code(), HttpCode.STOP_SERVICE.desc());
            EventBus.getDefault().post(tunnelListen);

            CoreDataBean coreDataBean = enSDKUtils.getCoreData(context);
            LoginOutParam loginOutParam = new LoginOutParam();
            loginOutParam.setUserId(coreDataBean.getUser_Id());
            loginOutParam.setUsername(coreDataBean.getUser_Name());

            Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_LOGOUT.desc(), GlobalVars.POST_REQ_METHOD, loginOutParam, new HttpCallback() {
                LoginOutBean user = new LoginOutBean();

                @Override
                public void onFailure(Call call, IOException e) {
                    user.setCode(HttpCode.ERROR_CODE.code());
                    if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                        user.setMessages(HttpCode.ERROR_CODE.desc());
                    } else {
                        user.setMessages(e.getMessage());
                    }
                    cack.cack(user);
                    Utils.LOG_Show("onFailure: " + user);
                }

                @Override
                public void onResponse(Call call, Response response, String allJson) {
                    try {
                        MyLog.v(HttpCode.API_TWO_LOGOUT.desc(), "onResponse: " + response);
                        //  这里对response进行处理， 根据自己所需编写
                        if (!StringUtils.isEmpty(allJson)) {
                            user = (LoginOutBean) Utils.getInstance().toJson(allJson, LoginOutBean.class);
                        } else {
                            user.setCode(String.valueOf(response.code()));
                            user.setMessages(response.message());
                        }
                        //  对外的主动调用回调
                        cack.cack(user);
                        MyLog.v(HttpCode.API_TWO_LOGOUT.desc(), "onResponse: " + user);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 功能: 重新连接
     */
    public boolean Reopen(Context context, Callback2<ResultTunBean> cack) {
        // Fetches the tunnel rules again and blocks the calling thread until the rule callback has
        // run, then returns true on failure and false on success. The stored version flag picks
        // getTunnel2 or getTunnel. VPN_flag is cleared first, and getTunnel2 sets it again when it
        // finds IP rules. The caller's cack is used only on the getTunnel path, where it is called
        // later from a one-second poll, after Reopen may have returned.
        GlobalVars.getInstance().setVPN_flag(false);
        flag_reopen = false;
        final CountDownLatch reopened = new CountDownLatch(1);
        if (enSDKUtils.getVersion(context)) {
            getTunnel2(context, "Tunnel", new Callback2<TunnelBeanTwo>() {
                @Override
                public void cack(TunnelBeanTwo tunnelBeanTwo) {

                    // getTunnel2 reports the HTTP status as its code, so this marks failure only
                    // when the control-rule request did not get a 200 reply, failed outright, or
                    // threw while handling the reply.
                    if (!tunnelBeanTwo.getCode().equals(HttpCode.OK.code())) {
                        flag_reopen = true;
                    }
                    reopened.countDown();
                }
            });
        } else {
            getTunnel(context, new Callback2<TunnelBean>() {
                private Runnable runnable;
                ResultTunBean resultTunnelBean = new ResultTunBean();
                // The Handler is created on Reopen's calling thread, so that thread needs a
                // Looper, and the poll runs there only after Reopen stops blocking it.
                Handler handler = new Handler();

                @Override
                public void cack(TunnelBean tunnelBean) {
                    resultTunnelBean.setCode(tunnelBean.getCode());
                    resultTunnelBean.setMessages(tunnelBean.getMessages());
                    // getTunnel passes the body's own code through on 200, so this checks the
                    // server's answer rather than the HTTP status.
                    if (HttpCode.OK.code().equals(tunnelBean.getCode())) {
                        List<TunnelBean.DataBean.GatewayListBean> gateway_list = tunnelBean.getData().getGateway_list();
                        inIpList_reopen = new ArrayList<>();
                        // Keeps the in-IP list of the last gateway that has a non-empty one; if
                        // none has, Reopen reports failure but the poll below still answers cack.
                        for (int i = 0; i < gateway_list.size(); i++) {
                            if (!enSDKUtils.isEmpty(gateway_list.get(i).getInIpList())) {
                                inIpList_reopen = gateway_list.get(i).getInIpList();
                            }
                        }

                        if (inIpList_reopen.isEmpty()) {
                            flag_reopen = true;
                        }

                        // Filled for the poll's report with the virtual IP from TunnelVars and the
                        // gateway domain getTunnel just stored.
                        ResultTunBean.GatewayBean tunnelsBeans = resultTunnelBean.getTunnelsBeans();
                        tunnelsBeans.setVirtualIp(TunnelVars.getInstance().getVirtualIp());
                        tunnelsBeans.setAddress(GlobalVars.getInstance().getGateway_domain_name());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reposts itself before checking, so it polls every
                                // second until Utils.ISAUTHORIZATION is 1 or -1; then it reports
                                // whether the VPN service runs and removes the copy it just
                                // posted. For any other value it keeps polling.
                                handler.postDelayed(runnable, 1000);
                                Utils.LOG_Show("ISAUTHORIZATION333" + Utils.ISAUTHORIZATION);
                                if (Utils.ISAUTHORIZATION == 1 || Utils.ISAUTHORIZATION == -1) {
                                    tunnelsBeans.setIsRunning(TelnelioVpnService.isRunning());
                                    cack.cack(resultTunnelBean);
                                    handler.removeCallbacks(runnable);
                                }

                            }
                        };
                        handler.postDelayed(runnable, 1000);
                    } else {
                        flag_reopen = true;
                    }
                    // Counted down on every outcome of getTunnel's callback, before the poll has
                    // reported anything.
                    reopened.countDown();
                }
            });
        }
        try {
            reopened.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return flag_reopen;
    }


    /**
     * Hands the detection data to Utils for storage.
     */
    public void SetDetctData(Context context, DetctDataBean updata) {
        enSDKUtils.setDetctData(context, updata);
    }

    /**
     * 功能：发送控制器spa包
     */
    public void SpaController(Context context) {
        SendSpa.getInstance().doSpaInController(context);
    }

    /**
     * 功能：发送网关spa包
     */
    public void SpaGateWay(Context context) {
        SendSpa.getInstance().doSpaInGateway(context);
    }


    /**
     * 功能：停止服务
     */
    public void StopTunnel(Context context, String tunnel_stop) {
        // Posts a stop event carrying tunnel_stop, then sends an empty virtual IP through
        // getVirtualip and ignores the reply. Without a saved base URL only the error text is
        // logged and no event is posted.
        if (!StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, tunnel_stop));

            VirtualipParam param = new VirtualipParam();
            param.setVirtualIp("");
            getInstance().getVirtualip(context, param, new Callback2<VirtualipBean>() {
                @Override
                public void cack(VirtualipBean virtualipBean) {


                }
            });
        } else {
            Utils.LOG_Show(HttpCode.ERROR.desc());
        }
    }

    /**
     * 功能：注册订阅消息
     */
    public void TunnelListenSignUp(Context context) {
        EventBus.getDefault().register(context);
    }


    /**
     * 功能：获取TunnelListen
     */
    public void getTunnel(Context context, final Callback2<TunnelBean> mycack) {
        // Downloads the terminal rules, rebuilds the gateway list and rule lists in TunnelVars,
        // and tries the gateways in order until startTunnel gets a connected socket. mycack may be
        // null, as getLogin and getTunnel2 pass it; only the no-base-URL path calls it without a
        // check.
        if (StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            TunnelBean mbean = new TunnelBean();
            mbean.setCode(HttpCode.ERROR.code());
            mbean.setMessages(HttpCode.ERROR.desc());
            mycack.cack(mbean);
        } else {
            Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_TERMINALRULES.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
                TunnelBean tunnelBean = new TunnelBean();
                GatewayListBean gatewayListBean = new GatewayListBean();

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("API_TWO_TERMINALRULES", "onFailure: " + e.toString());
                    // A failed request also tells the tunnel listener that the service could not
                    // start, besides reporting ERROR_CODE.
                    enSDKUtils.setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(),HttpCode.STOP_SERVICE_ERROR.desc());
                    tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                    if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                        tunnelBean.setMessages(HttpCode.ERROR_CODE.desc());
                    } else {
                        tunnelBean.setMessages(e.getMessage());
                    }
                    tunnelBean.setData(null);
                    if (mycack != null) {
                        //  对外的主动调用回调
                        mycack.cack(tunnelBean);
                    }
                    Utils.LOG_Show("onFailure: " + tunnelBean);
                }

                @Override
                public void onResponse(Call call, Response response, String allJson) {
                    try {
                        MyLog.v(HttpCode.API_TWO_TERMINALRULES.desc(), "onResponse: " + response);

                        // The TunnelVars tunnel list is emptied on every response; the IP and
                        // domain lists are emptied only on 200, just before they are refilled.
                        TunnelVars.getInstance().getTunnelsBeans().clear();
                        List<String> iniplist = new ArrayList<>();
                        List<String> indomain = new ArrayList<>();
                        iniplist.clear();
                        indomain.clear();
                        Log.i("EnSDK_REOPENTUNNEL", "onResponse: " + response.code());

                        //  这里对response进行处理， 根据自己所需编写
                        if (response.code() == 200) {
                            // The raw JSON is kept as Connect_json before parsing, so it is stored
                            // even if parsing then fails.
                            GlobalVars.getInstance().setConnect_json(allJson);
                            TunnelVars.getInstance().getInIpList().clear();
                            TunnelVars.getInstance().getInDomain().clear();
                            List<GatewayListBean> list_tunnelbeans = TunnelVars.getInstance().getTunnelsBeans();
                            tunnelBean = (TunnelBean) Utils.getInstance().toJson(allJson, TunnelBean.class);
                            // Gateways are only processed when the body's code is OK; other codes
                            // still reach mycack with nothing started.
                            if ((tunnelBean.getCode()).equals(HttpCode.OK.code())) {
                                List<TunnelBean.DataBean.GatewayListBean> gateway_list = tunnelBean.getData().getGateway_list();
                                Log.i("gateway_listonResponse", "onResponse: " + gateway_list.toString());
                                Log.i("gateway_listonResponse", "onResponse: " + gateway_list.size());
                                for (int i = 0; i < gateway_list.size(); i++) {
                                    TunnelBean.DataBean.GatewayListBean gatewayListBean_data = gateway_list.get(i);
                                    gatewayListBean = new GatewayListBean();
                                    gatewayListBean.setId(gatewayListBean_data.getId());
                                    gatewayListBean.setIp(gatewayListBean_data.getIp());
                                    gatewayListBean.setName(gatewayListBean_data.getName());
                                    gatewayListBean.setDns(gatewayListBean_data.getDns());
                                    gatewayListBean.setSpaPort(gatewayListBean_data.getSpaPort());
                                    gatewayListBean.setInternalDnsResolveStatus(gatewayListBean_data.getInternalDnsResolveStatus());
                                    gatewayListBean.setInIpList(gatewayListBean_data.getInIpList());
                                    gatewayListBean.setInDomain(gatewayListBean_data.getInDomain());
                                    gatewayListBean.setInDomainFilter(gatewayListBean_data.getInDomainFilter());
                                    // Inserted at index i into the just-cleared list, so entry i
                                    // matches gateway i and the version path below can patch it by
                                    // index.
                                    list_tunnelbeans.add(i, gatewayListBean);

                                    // Rebuilt on each pass, so Tunnel_ip ends up as a one-element
                                    // list wrapping the whole gateway list.
                                    List<List<TunnelBean.DataBean.GatewayListBean>> tunnel_ip = new ArrayList<>();
                                    tunnel_ip.add(gateway_list);
                                    GlobalVars.getInstance().setTunnel_ip(tunnel_ip);
                                }


                                if (!enSDKUtils.isEmpty(gateway_list)) {

                                    // Gateways are tried in list order and count tracks the
                                    // current index. GlobalVars gateway fields are overwritten for
                                    // each gateway tried, so after the loop they describe the
                                    // connected gateway, or else the last gateway with an ip that
                                    // was tried.
                                    for (int i = 0; i < gateway_list.size(); i++) {
                                        count = i;
                                        TunnelBean.DataBean.GatewayListBean gatewayListBean_data = gateway_list.get(i);
                                        String ip = gatewayListBean_data.getIp();
                                        Log.i("onResponse_dns", "ip: " + ip);

                                        if (!StringUtils.isEmpty(ip)) {
                                            String[] str = gatewayListBean_data.getIp().split("\\|\\|");
                                            String endPoint = StringUtils.isEmpty(str[0]) ? str[1] : str[0];
                                            GlobalVars.getInstance().setGateway_domain_name(str[0]);
                                            GlobalVars.getInstance().setGateway_ip(str[1]);
                                            // The id stored here is what GATEWAY_CODE later sends;
                                            // the full ip string is also saved through
                                            // setGateway_Ip.
                                            GlobalVars.getInstance().setGateway_id(gatewayListBean_data.getUniqueNo());
                                            GlobalVars.getInstance().setGateWay_Name(gatewayListBean_data.getName());

                                            GlobalVars.getInstance().setGateWay_List(gateway_list);
                                            enSDKUtils.setGateway_Ip(context, gatewayListBean_data.getIp());
                                            String dns = gatewayListBean_data.getDns();
                                            Log.i("onResponse_dns", "onResponse: " + dns);
                                            String internalDnsResolveStatus = gatewayListBean_data.getInternalDnsResolveStatus();
                                            // The DNS resolve status is stored only when a DNS
                                            // address is present.
                                            if (!StringUtils.isEmpty(dns)) {
                                                GlobalVars.getInstance().setTunnel_DNS(dns);
                                                if (!StringUtils.isEmpty(internalDnsResolveStatus)) {
                                                    GlobalVars.getInstance().setTunnel_DNSResolveStatus(internalDnsResolveStatus);
                                                }
                                            }

                                            if (enSDKUtils.getVersion(context)) {
                                                if (!StringUtils.isEmpty(dns)) {
                                                    String dns_ip = "UDP;" + dns + "/32;53";
                                                    if (GlobalVars.getInstance().getGateWay_InIpList() != null) {
                                                        if (!GlobalVars.getInstance().getGateWay_InIpList().contains(dns_ip)) {
                                                            GlobalVars.getInstance().getGateWay_InIpList().add(dns_ip);
                                                        }
                                                    }
                                                }
                                                inIpList = GlobalVars.getInstance().getGateWay_InIpList();
                                                inDomainFilter = GlobalVars.getInstance().getGateWay_InDomainFilter();

                                                list_tunnelbeans.get(i).setInIpList(inIpList);
                                                list_tunnelbeans.get(i).setInDomainFilter(inDomainFilter);
                                                Log.i("getTunnel_rulues", "onResponse:inIpList33   " + inIpList);
                                                Log.i("getTunnel_rulues", "onResponse:inIpList44   " + inDomainFilter);
                                            } else {
                                                inIpList = gatewayListBean_data.getInIpList();
                                                inDomainFilter = gatewayListBean_data.getInDomainFilter();
                                            }

                                            // Rules are appended, not replaced: the TunnelVars
                                            // lists were cleared once before the loop, so the
                                            // rules of every gateway tried so far are present when
                                            // startTunnel runs.
                                            if (inIpList != null) {
                                                for (int j = 0; j < inIpList.size(); j++) {
                                                    TunnelVars.getInstance().getInIpList().add(inIpList.get(j));
                                                    Log.i("getTunnel_rulues", "onResponse:inIpList   " + inIpList.get(j));
                                                }
                                            }

                                            if (inDomainFilter != null) {
                                                for (int j = 0; j < inDomainFilter.size(); j++) {
                                                    TunnelVars.getInstance().getInDomain().add(inDomainFilter.get(j));
                                                    Log.i("getTunnel_rulues", "onResponse:inDomainFilter   " + inDomainFilter.get(j));
                                                }
                                            }

                                            String port = str[2];
                                            List<TelnelioTunnelRoute> trs = new ArrayList<>();
                                            try {
                                                // The SPA secret written by Init is decrypted, and
                                                // if decryption throws the stored text is used as
                                                // read. The gateway's SPA data is saved and a
                                                // gateway SPA packet is sent before the route and
                                                // the tunnel are set up.
                                                SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
                                                String[] endpointParts = endPoint.split(":");
                                                String PasswdStr = sharedPreferences.getString("PasswdStr", "");
                                                try {
                                                    PasswdStr = EncryptUtils.getInstance().decrypt(PasswdStr);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                CoreDataBean.SpaGatewayData gateway = new CoreDataBean.SpaGatewayData();
                                                gateway.setTelnelioPort(port);
                                                gateway.setSpaPassword(PasswdStr);
                                                gateway.setTelnelioIp(endpointParts[0]);
                                                gateway.setSpaPort(gatewayListBean_data.getSpaPort());
                                                enSDKUtils.setSpaGatewayData(context, gateway);
                                                SendSpa.getInstance().doSpaInGateway(context);
                                                String inroute = IPNetworkSegmentCalculation.findMask(endpointParts[0], "255.255.0.0");
                                                TelnelioTunnelRoute tr = new TelnelioTunnelRoute();
                                                tr.setFnRouteIp(inroute);
                                                tr.setSubnetMask("255.255.0.0");
                                                trs.add(tr);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // TunnelVars holds the index and routes of the current
                                            // attempt; a connected socket ends the loop, so later
                                            // gateways are not tried.
                                            TunnelVars.getInstance().setTunnelId(i);
                                            TunnelVars.getInstance().setTunnelRoutes(trs);
                                            boolean isSocket = startTunnel(context, i, gateway_list.size());
                                            Log.i("getTunnel_rulues", "onResponse:socket  " + isSocket);
                                            Log.i("getTunnel_rulues", "onResponse: " + gateway_list.size());
                                            if (isSocket) {
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // An OK reply with no gateways reports a start failure to the
                                    // tunnel listener.
                                    Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(),HttpCode.STOP_SERVICE_ERROR.desc());
                                }
                            }
                        } else {
                            tunnelBean.setCode(String.valueOf(response.code()));
                            tunnelBean.setMessages(response.message());
                        }

                        // On 200 the body's own code reaches mycack, unlike getTunnel2, getKey and
                        // several other requests here, which replace it with the HTTP status.
                        if (mycack != null) {
                            //  对外的主动调用回调
                            mycack.cack(tunnelBean);
                        }
                        MyLog.v(HttpCode.API_TWO_TERMINALRULES.desc(), "onResponse: " + tunnelBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                        tunnelBean.setMessages(e.getMessage());
                        if (mycack != null) {
                            mycack.cack(tunnelBean);
                        }
                    }
                }

            });
        }
    }

    /**
     * 功能：获取终端控制规则，收集隧道的ip和域名策略后再获取TunnelListen
     */
    public void getTunnel2(Context context, String tunnelType, final Callback2<TunnelBeanTwo> mycack) {
        // Fetches the terminal control rules, turns scope "0" tunnel policies into the IP and
        // domain lists in GlobalVars, then runs getTunnel, whose version path reads these lists.
        // mycack gets the HTTP status as its code, not the rule body's code.
        if (StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            TunnelBeanTwo mbean = new TunnelBeanTwo();
            mbean.setCode(HttpCode.ERROR.code());
            mbean.setMessages(HttpCode.ERROR.desc());
            mycack.cack(mbean);
        } else {
            Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_TERMINALCONTROLRULES.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
                TunnelBeanTwo tunnelBean = new TunnelBeanTwo();
                List<String> iniplist = new ArrayList<>();
                List<String> indomain = new ArrayList<>();

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("API_TOLRULES", "onFailure: " + e.toString());
                    enSDKUtils.setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(),HttpCode.STOP_SERVICE_ERROR.desc());
                    tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                    if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                        tunnelBean.setMessages(HttpCode.ERROR_CODE.desc());
                    } else {
                        tunnelBean.setMessages(e.getMessage());
                    }
                    tunnelBean.setData(null);
                    if (mycack != null) {
                        //  对外的主动调用回调
                        mycack.cack(tunnelBean);
                    }
                    Utils.LOG_Show("onFailure: " + tunnelBean);
                }

                @Override
                public void onResponse(Call call, Response response, String allJson) {
                    try {
                        Log.i("onResponse", "onResponse: " + response.code());
                        if (response.code() == 200) {
                            tunnelBean = (TunnelBeanTwo) Utils.getInstance().toJson(allJson, TunnelBeanTwo.class);
                            // Both GlobalVars lists are reset to null first and each is set only
                            // once a matching policy appears, so with no IP policies getTunnel
                            // sees a null IP list and adds no DNS rule.
                            GlobalVars.getInstance().setGateWay_InIpList(null);
                            GlobalVars.getInstance().setGateWay_InDomainFilter(null);
                            iniplist.clear();
                            indomain.clear();
                            // The check is on the body's message text being "OK"; anything else
                            // skips rule collection and the getTunnel call, but mycack is still
                            // answered.
                            if (tunnelBean.getMessages().equals("OK")) {
                                List<TunnelBeanTwo.DataBean> data = tunnelBean.getData();
                                for (int i = 0; i < data.size(); i++) {
                                    TunnelBeanTwo.DataBean dataBean = data.get(i);
                                    // Only entries with scope "0" and a non-null action list
                                    // count. Within them, action "tunnel" with type "domain" adds
                                    // a domain filter, and type "ip" adds an IP rule and sets
                                    // VPN_flag.
                                    if (dataBean.getScopeId().equals("0") && dataBean.getPolicyActionVos() != null) {
                                        for (int j = 0; j < dataBean.getPolicyActionVos().size(); j++) {
                                            TunnelBeanTwo.DataBean.PolicyActionVosBean policyAction = dataBean.getPolicyActionVos().get(j);
                                            String action = policyAction.getAction();
                                            String type = policyAction.getType();
                                            if (action.equals("tunnel") && type.equals("domain")) {
                                                indomain.add(policyAction.getPolicy());
                                                GlobalVars.getInstance().setGateWay_InDomainFilter(indomain);
                                                Log.i("getTunnel_rulues", "onResponse:inDomainFilter11   " + policyAction.getPolicy());
                                            }
                                            if (action.equals("tunnel") && type.equals("ip")) {
                                                iniplist.add(policyAction.getPolicy());
                                                GlobalVars.getInstance().setGateWay_InIpList(iniplist);
                                                GlobalVars.getInstance().setVPN_flag(true);
                                                Log.i("getTunnel_rulues", "onResponse:iniplist22   " + policyAction.getPolicy());
                                            }
                                        }
                                    }
                                }
                                // getTunnel runs with no callback, so its outcome reaches the
                                // caller only through the tunnel listener and TunnelVars; mycack
                                // is called while that request may still be running.
                                getTunnel(context, null);
                            }
                        }
                        tunnelBean.setCode(String.valueOf(response.code()));
                        tunnelBean.setMessages(response.message());
                        if (mycack != null) {
                            //  对外的主动调用回调
                            mycack.cack(tunnelBean);
                        }
                        MyLog.v(HttpCode.API_TWO_TERMINALRULES.desc(), "onResponse: " + tunnelBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                        tunnelBean.setMessages(e.getMessage());
                        if (mycack != null) {
                            mycack.cack(tunnelBean);
                        }
                    }
                }

            });
        }
    }

    /**
     * tunnelType is not used; the outcome depends only on the given gateway.
     */
    public boolean getTunnelSelect(Context context, GatewayServerBean gatewayServerBean, String tunnelType) {
        return getTunnelSelectVersion(context, gatewayServerBean);
    }

    /**
     * 功能：按选中的网关建立隧道
     */
    public boolean getTunnelSelectVersion(Context context, GatewayServerBean gatewayServerBean) {
        // A synchronous, single-gateway form of getTunnel's loop body: it resets TunnelVars to
        // this one gateway, applies its rules, saves SPA data, sends a gateway SPA packet and
        // starts the tunnel on the calling thread. Unlike getTunnel it neither records the gateway
        // id nor calls setGateway_Ip. It returns true only for a connected socket; an empty ip
        // returns false with no attempt.
        boolean isSocket = false;
        // All three TunnelVars lists are cleared so that only this gateway's rules apply.
        TunnelVars.getInstance().getTunnelsBeans().clear();
        TunnelVars.getInstance().getInIpList().clear();
        TunnelVars.getInstance().getInDomain().clear();
        List<GatewayListBean> list_tunnelbeans = TunnelVars.getInstance().getTunnelsBeans();
        GatewayListBean gatewayListBean = new GatewayListBean();
        gatewayListBean.setId(gatewayServerBean.getUniqueNo());
        gatewayListBean.setIp(gatewayServerBean.getIp());
        gatewayListBean.setName(gatewayServerBean.getName());
        gatewayListBean.setDns(gatewayServerBean.getDns());
        gatewayListBean.setSpaPort(gatewayServerBean.getSpaPort());
        gatewayListBean.setInternalDnsResolveStatus(gatewayServerBean.getInternalDnsResolveStatus());
        gatewayListBean.setInIpList(gatewayServerBean.getInIpList());
        gatewayListBean.setInDomain(gatewayServerBean.getInDomain());
        gatewayListBean.setInDomainFilter(gatewayServerBean.getInDomainFilter());
        list_tunnelbeans.add(gatewayListBean);
        // The ip must have at least three "||" parts, as in getTunnel; here the address and port
        // parts are read outside any try, so a shorter value throws to the caller.
        if ((gatewayServerBean.getIp() != null && !gatewayServerBean.getIp().isEmpty()) && !StringUtils.isEmpty(gatewayServerBean.getIp())) {
            String[] str = gatewayServerBean.getIp().split("\\|\\|");
            GlobalVars.getInstance().setGateway_domain_name(str[0]);
            GlobalVars.getInstance().setGateway_ip(str[1]);
            GlobalVars.getInstance().setGateWay_Name(gatewayServerBean.getName());
            String dns = gatewayServerBean.getDns();
            Log.i("onResponse_dns", "onResponse: " + dns);
            String internalDnsResolveStatus = gatewayServerBean.getInternalDnsResolveStatus();
            if (!StringUtils.isEmpty(dns)) {
                GlobalVars.getInstance().setTunnel_DNS(dns);
                if (!StringUtils.isEmpty(internalDnsResolveStatus)) {
                    GlobalVars.getInstance().setTunnel_DNSResolveStatus(internalDnsResolveStatus);
                }
            }
            // Same rule selection as getTunnel: the stored control rules plus the DNS rule when
            // the version flag is set, and the gateway's own lists when it is not.
            if (enSDKUtils.getVersion(context)) {
                if (!StringUtils.isEmpty(dns)) {
                    String dns_ip = "UDP;" + dns + "/32;53";
                    if (GlobalVars.getInstance().getGateWay_InIpList() != null && !GlobalVars.getInstance().getGateWay_InIpList().contains(dns_ip)) {
                        GlobalVars.getInstance().getGateWay_InIpList().add(dns_ip);
                    }
                }
                inIpList = GlobalVars.getInstance().getGateWay_InIpList();
                inDomainFilter = GlobalVars.getInstance().getGateWay_InDomainFilter();
                gatewayListBean.setInIpList(inIpList);
                gatewayListBean.setInDomainFilter(inDomainFilter);
                Log.i("getTunnel_rulues", "onResponse:inIpList33   " + inIpList);
                Log.i("getTunnel_rulues", "onResponse:inIpList44   " + inDomainFilter);
            } else {
                inIpList = gatewayServerBean.getInIpList();
                inDomainFilter = gatewayServerBean.getInDomainFilter();
            }
            if (inIpList != null) {
                for (int j = 0; j < inIpList.size(); j++) {
                    TunnelVars.getInstance().getInIpList().add(inIpList.get(j));
                    Log.i("getTunnel_rulues", "onResponse:inIpList   " + inIpList.get(j));
                }
            }
            if (inDomainFilter != null) {
                for (int j = 0; j < inDomainFilter.size(); j++) {
                    TunnelVars.getInstance().getInDomain().add(inDomainFilter.get(j));
                    Log.i("getTunnel_rulues", "onResponse:inDomainFilter   " + inDomainFilter.get(j));
                }
            }
            // The endpoint is the domain part unless that is empty, then the address part; the
            // text before any ':' is used as the SPA and route host.
            String endPoint = StringUtils.isEmpty(str[0]) ? str[1] : str[0];
            String port = str[2];
            List<TelnelioTunnelRoute> trs = new ArrayList<>();
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
                String[] endpointParts = endPoint.split(":");
                String PasswdStr = sharedPreferences.getString("PasswdStr", "");
                try {
                    PasswdStr = EncryptUtils.getInstance().decrypt(PasswdStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CoreDataBean.SpaGatewayData gateway = new CoreDataBean.SpaGatewayData();
                gateway.setTelnelioPort(port);
                gateway.setSpaPassword(PasswdStr);
                gateway.setTelnelioIp(endpointParts[0]);
                gateway.setSpaPort(gatewayServerBean.getSpaPort());
                enSDKUtils.setSpaGatewayData(context, gateway);
                SendSpa.getInstance().doSpaInGateway(context);
                String inroute = IPNetworkSegmentCalculation.findMask(endpointParts[0], "255.255.0.0");
                TelnelioTunnelRoute tr = new TelnelioTunnelRoute();
                tr.setFnRouteIp(inroute);
                tr.setSubnetMask("255.255.0.0");
                trs.add(tr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TunnelVars.getInstance().setTunnelId(0);
            TunnelVars.getInstance().setTunnelRoutes(trs);
            // Size 1 makes this the last candidate, so a failed connection is always reported
            // through the tunnel listener.
            isSocket = startTunnel(context, 0, list_tunnelbeans.size());
        }
        return isSocket;
    }

    /**
     * 功能：获取云信息接口
     */
    public void getVirtualip(Context context, VirtualipParam param, final Callback2<VirtualipBean> callBack) {
        // Posts the virtual IP to the user-session update endpoint; StopTunnel uses it with an
        // empty IP. callBack may be null. On a response the HTTP status replaces the body's code,
        // and a parse error is caught without calling callBack.
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_UPDATEUSERSESSION.desc(), GlobalVars.POST_REQ_METHOD, param, new HttpCallback() {
            VirtualipBean user = new VirtualipBean();
            ReceiveBean.TunnelListen tunnelListen = new ReceiveBean.TunnelListen();

            @Override
            public void onFailure(Call call, IOException e) {
                user.setCode(HttpCode.ERROR_CODE.code());
                user.setMessages(HttpCode.ERROR_CODE.desc());
                Utils.LOG_Show("onFailure: " + user);
                if (callBack != null) {
                    //  对外的主动调用回调
                    callBack.cack(user);
                }
            }

            @Override
            public void onResponse(Call call, Response response, String allJson) {
                try {
                    MyLog.v(HttpCode.API_TWO_UPDATEUSERSESSION.desc(), "onResponse: " + response);
                    if (response.code() == 200) {
                        user = (VirtualipBean) Utils.getInstance().toJson(allJson, VirtualipBean.class);
                    }
                    user.setCode(String.valueOf(response.code()));
                    user.setMessages(response.message());
                    MyLog.v(HttpCode.API_TWO_UPDATEUSERSESSION.desc(), "onResponse: " + user);
                    if (callBack != null) {
                        //  对外的主动调用回调
                        callBack.cack(user);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 功能：apk更新
     */
    public void getapkRelease(final Context context, final Callback2<VersionControlBean> mycack) {
        // Fetches release information for an update check. Without a saved base URL it answers
        // ERROR at once. mycack must be non-null. As in getKey, the HTTP status replaces the
        // body's code, and a parse error is caught without calling mycack.
        VersionControlBean user;
        MyLog.v("API_apkRelease-----", HttpCode.EnSDK_KEY.desc());
        if (StringUtils.isEmpty(enSDKUtils.getSaveBaseUrl(context))) {
            user = new VersionControlBean();
            user.setCode(HttpCode.ERROR.code());
            user.setMessages(HttpCode.ERROR.desc());
            mycack.cack(user);
            return;
        }

        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_apkRelease.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            VersionControlBean user = new VersionControlBean();

            @Override
            public void onFailure(Call call, IOException e) {
                user.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    user.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    user.setMessages(e.getMessage());
                }
                mycack.cack(user);
                Utils.LOG_Show("onFailure: " + user);
            }

            @Override
            public void onResponse(Call call, Response response, String allJson) {
                try {
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + response);
                    //  这里对response进行处理， 根据自己所需编写
                    if (response.code() == 200) {
                        user = (VersionControlBean) Utils.getInstance().toJson(allJson, VersionControlBean.class);
                    }
                    user.setCode(String.valueOf(response.code()));
                    user.setMessages(response.message());
                    //  对外的主动调用回调
                    mycack.cack(user);
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Switches to another saved account: logs out first and then, whatever the logout result,
     * loads the LOGINBean stored for username. A missing bean gives code "1000" with an
     * account-error message; otherwise EnSDK_LOGIN runs and its code and message are copied into a
     * ResultBean. getLoginOut answers at once when no base URL is saved, so the lookup still
     * happens in that case.
     */
    public void quick_login(final Context context, final String username, final Callback2<ResultBean> cack) {
        getLoginOut(context, new Callback2<LoginOutBean>() {
            @Override
            public void cack(LoginOutBean loginOutBean) {
                final LOGINBean loginbean = enSDKUtils.getLOGINBean(context, username);
                if (loginbean == null) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setCode("1000");
                    resultBean.setMessages("帐号错误");
                    Log.i("resultBeanresultBean", "cack: " + resultBean.getCode() + "---" + resultBean.getMessages());
                    cack.cack(resultBean);
                } else {
                    EnSDK_TWO.getInstance().EnSDK_LOGIN(context, loginbean, new Callback2<Result>() {
                        @Override
                        public void cack(Result result) {
                            ResultBean resultBean = new ResultBean();
                            resultBean.setCode(result.getCode());
                            resultBean.setMessages(result.getMessages());
                            cack.cack(resultBean);
                        }
                    });
                }
            }
        });
    }


}
