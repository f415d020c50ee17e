/*
 * Runs an SDK client's session against a controller reached over HTTPS. Init stores the controller
 * address and optional SPA settings and probes which server type answers. getLoginKey fetches a
 * key, AES-encrypts the password and signs in through getLogin, and getTunnel downloads gateway
 * rules, sends SPA and starts the VPN tunnel on the first gateway that connects. State is shared
 * through the Utils, GlobalVars and TunnelVars singletons and the jzz preferences, so Init must
 * run first, and getTunnel depends on core data stored by a successful login. Stop and logout post
 * EventBus events and release the virtual IP.
 */
package com.Telnelio.TunnelSdk.utils.tool.Control.control_One;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.Telnelio.TunnelSdk.R;
import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.callback.HttpCallback;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.service.TunnelConnector;
import com.Telnelio.TunnelSdk.utils.Bean.TelnelioTunnelRoute;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.GenerateKeyResult;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.LoginResult;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultTunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.VirtualipBean;
import com.Telnelio.TunnelSdk.utils.IPNetworkSegmentCalculation;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.Param.VirtualipParam;
import com.Telnelio.TunnelSdk.utils.Param.param_One.LOGINParam;
import com.Telnelio.TunnelSdk.utils.Param.param_One.LoginOutParam;
import com.Telnelio.TunnelSdk.utils.encryption.Aes;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.EncryptUtils;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.Resquest;
import com.Telnelio.TunnelSdk.utils.tool.SendSpa;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.http.Body;

/**
 * Used as a process-wide singleton; each request callback builds its own result object, and
 * tunnelListen is the only mutable instance field shared between calls.
 */
public class Control {

    private static Context ctx = null;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and hands back this
     * one object.
     */
    private static Control instance = new Control();

    /**
     * Utils reference taken once at construction; core data, server type, cookie and the
     * per-gateway version flag are read and written through it.
     */
    private Utils enSDKUtils = Utils.getInstance();

    public static Control getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param bean
     */
    public void Init(Context context, @Body INITBean bean, Callback2<GenerateKey> cack) {
        // All connection settings are read up front; only host and port are required, while door
        // port, SPA server port and shared secret may be empty.
        String ensbrainHost = bean.getEnsbrainHost();
        String ensbrainPort = bean.getEnsbrainPort();
        String doorPort = bean.getDoorPort();
        String serverPort = bean.getSpaServerPort();
        String spaSharedSecret = bean.getSpaSharedSecret();
        Log.i("SpaSharedSecretasdasd", "Init: ***");

        // With host or port missing, Init shows the failure text and returns without calling cack,
        // so a caller waiting on the callback gets nothing in that case.
        if (StringUtils.isEmpty(ensbrainHost) || StringUtils.isEmpty(ensbrainPort)) {
            Utils.LOG_Show(context.getString(R.string.initialization_failed));
            return;
        }
        String requrl = "https://" + ensbrainHost + ":" + ensbrainPort;

        if (StringUtils.isEmpty(requrl)) {
            return;
        }
        // getTunnel reads PasswdStr back from this same preferences file to build the SPA gateway
        // data.
        SharedPreferences.Editor edit = context.getSharedPreferences("jzz", Context.MODE_PRIVATE).edit();
        edit.putString("dress", ensbrainHost);
        edit.putString("dress_Port", ensbrainPort);
        edit.putString("door_Port", doorPort);
        // SPA settings are stored only as a pair: the secret is encrypted through EncryptUtils
        // when both port and secret are given; otherwise both keys are reset to empty so values
        // from an earlier Init do not carry over.
        if (!StringUtils.isEmpty(serverPort) && !StringUtils.isEmpty(spaSharedSecret)) {
            edit.putString("ServerPort", serverPort);
            try {
                spaSharedSecret = EncryptUtils.getInstance().encrypt(spaSharedSecret);
                Log.i("SpaSaSharedSecret", "Init: ***");
            } catch (Exception e) {
                e.printStackTrace();
            }
            edit.putString("PasswdStr", spaSharedSecret);
        } else {
            edit.putString("ServerPort", "");
            edit.putString("PasswdStr", "");
        }
        // commit writes synchronously, so the stored values are in place before Init continues.
        edit.commit();
        // Saving the base URL is what lets the getSaveBaseUrl guards in the other methods pass; it
        // must come before the key probe below, which needs the URL.
        Utils.getInstance().setSaveBaseUrl(context, requrl);

        // Server type detection: an OK key result through Control_Two sets type 2; otherwise this
        // class's getKey is tried, and type 1 is set only if it returns OK, else 2. StopTunnel
        // later branches on this value.
        Control_Two.getInstance().getKey(context, new Callback2<GenerateKey>() {
            @Override
            public void cack(GenerateKey generateKey) {
                Log.i("TAG", "serviceUrl=" + generateKey.getCode());
                if (generateKey.getCode().equals(HttpCode.OK.code())) {
                    enSDKUtils.setSERVERTYPE(context, 2);
                } else {
                    Control.getInstance().getKey(context, new Callback2<GenerateKeyResult>() {
                        @Override
                        public void cack(GenerateKeyResult generateKeyResult) {
                            if (generateKeyResult.getCode().equals(HttpCode.OK.code())) {
                                enSDKUtils.setSERVERTYPE(context, 1);
                            } else {
                                enSDKUtils.setSERVERTYPE(context, 2);
                            }
                        }
                    });
                }
                // cack receives the Control_Two result and runs before the fallback getKey
                // answers, so the server type may not yet be updated when the caller is notified.
                cack.cack(generateKey);
            }
        });
        // Shown as soon as the probe request is issued, not when it completes; at this point
        // success means the settings were saved.
        Utils.LOG_Show(context.getString(R.string.initialized_successfully));
    }

    /**
     * 获取秘钥
     *
     * @param context
     */
    public void getKey(Context context, Callback2<GenerateKeyResult> cack) {
        MyLog.v("EnSDK_KEY-----", HttpCode.EnSDK_KEY.desc());

        // Without a saved base URL no request is sent; cack gets a result with HttpCode.ERROR code
        // and message on the calling thread.
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))) {
            GenerateKeyResult generateKeyResult = new GenerateKeyResult();
            generateKeyResult.setCode(HttpCode.ERROR.code());
            generateKeyResult.setMessages(HttpCode.ERROR.desc());
            cack.cack(generateKeyResult);
            return;
        }
        // GET without a body; the callback fills one GenerateKeyResult per request and hands it to
        // cack on every path.
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_GENERATEKEY.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            private GenerateKeyResult user = new GenerateKeyResult();

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures report ERROR_CODE; when the exception text contains the
                // ERROR_EXCEPTION marker, the fixed ERROR_CODE message replaces the raw exception
                // message.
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
            public void onResponse(Call call, Response response, String str) {
                try {
                    MyLog.v(HttpCode.API_GENERATEKEY.desc(), "onResponse: " + response);
                    // Only HTTP 200 bodies are parsed, and the parsed object replaces the field,
                    // so code and data come from the server. Other statuses keep the empty result
                    // and carry the status as code, e.g. 503 becomes "503".
                    if (response.code() == 200) {
                        user = (GenerateKeyResult) Utils.getInstance().toJson(str, GenerateKeyResult.class);
                    } else {
                        user.setCode(String.valueOf(response.code()));
                        user.setMessages(response.message());
                    }
                    cack.cack(user);
                    MyLog.v(HttpCode.API_GENERATEKEY.desc(), "onResponse: " + user);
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
     * 登录
     *
     * @param context
     * @param params
     */
    public void getLogin(boolean tunnelFlag, Context context, LOGINParam params, Callback2 cack) {
        // cack receives a ResultBean on every path. A true tunnelFlag means sign-in only, without
        // fetching rules or starting the tunnel.
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))) {
            ResultBean resultBean = new ResultBean();
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }

        // POST with params as the body; params is expected to hold the encrypted password and its
        // key, as getLoginKey builds them.
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_LOGIN.desc(), GlobalVars.POST_REQ_METHOD, params, new HttpCallback() {
            private ResultBean resultBean = new ResultBean();

            @Override
            public void onFailure(Call call, IOException e) {
                resultBean.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    resultBean.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    resultBean.setMessages(e.getMessage());
                }
                cack.cack(resultBean);
                Utils.LOG_Show("onFailure: " + resultBean);

            }

            @Override
            public void onResponse(Call call, Response response, String str) {
                // Starts as an empty LoginResult so the final log line has an object to print on
                // non-200 responses.
                LoginResult loginResult = new LoginResult();
                try {
                    MyLog.v(HttpCode.API_LOGIN.desc(), "onResponse: " + response);
                    if (response.code() == 200) {
                        loginResult = (LoginResult) Utils.getInstance().toJson(str, LoginResult.class);
                        // The server's code and message are copied first, so a non-OK login
                        // reaches cack with the server's own code.
                        resultBean.setCode(loginResult.getCode());
                        resultBean.setMessages(loginResult.getMessages());
                        ResultBean.DataBean dataBean = resultBean.getData();
                        if (loginResult.getCode().equals(HttpCode.OK.code())) {
                            LoginResult.DataBean data = loginResult.getData();
                            // Persisted via setCoreData; getTunnel, getLoginOut and StopTunnel
                            // read the user id, name and token from this stored copy, so it must
                            // be written before getTunnel runs below.
                            CoreDataBean core = new CoreDataBean();
                            core.setName(data.getName());
                            core.setUser_Name(data.getUsername());
                            core.setUser_Rank(data.getRank());
                            core.setUser_Token(data.getSid());
                            core.setUser_Id(data.getId());
                            core.setMd5Email(data.getMd5Email());
                            core.setEmail(data.getEmail());
                            core.setMd5Mobile(data.getMd5Mobile());
                            core.setMobile(data.getMobile());
                            core.setStrategyCode(data.getStrategyCode());
                            core.setStrongPass(data.isStrongPass());
                            core.setAccount(data.getUsername());
                            enSDKUtils.setCoreData(context, core);

                            // The data returned to the caller mirrors the login data, plus the key
                            // used to encrypt the password and the current cookie from Utils.
                            dataBean.setUserkey(params.getKey());
                            dataBean.setUsername(data.getUsername());
                            dataBean.setUserid(data.getId());
                            dataBean.setEmail(data.getEmail());
                            dataBean.setMd5Email(data.getMd5Email());
                            dataBean.setMobile(data.getMobile());
                            dataBean.setMd5Mobile(data.getMd5Mobile());
                            dataBean.setStrategyCode(data.getStrategyCode());
                            dataBean.setStrategyMessage(data.getStrategyMessage());
                            dataBean.setStrongPass(data.isStrongPass());
                            dataBean.setToKen(data.getSid());
                            dataBean.setRank(data.getRank());
                            dataBean.setCookie(enSDKUtils.getCookie(context));
                            // A non-empty strategy code ends the flow here without tunnel setup,
                            // leaving the caller to act on the strategy code and message.
                            if (!StringUtils.isEmpty(loginResult.getData().getStrategyCode())) {
                                cack.cack(resultBean);
                                MyLog.v(HttpCode.API_LOGIN.desc(), "onResponse: " + loginResult);
                                return;
                            }
                            // tunnelFlag asks for sign-in only; the tunnel rules are not fetched.
                            if (tunnelFlag) {
                                cack.cack(resultBean);
                                MyLog.v(HttpCode.API_LOGIN.desc(), "onResponse: " + loginResult);
                                return;
                            }
                            //进行连接
                            getTunnel(context, new Callback2<TunnelBean>() {
                                @Override
                                public void cack(TunnelBean tunnelBean) {
                                    // getTunnel's code replaces the login code, so a successful
                                    // login whose tunnel setup fails reaches cack with the tunnel
                                    // error.
                                    resultBean.setCode(tunnelBean.getCode());
                                    resultBean.setMessages(tunnelBean.getMessages());
                                    // Gateway details are copied only on an OK tunnel result. With
                                    // the per-gateway version flag set, each gateway writes the
                                    // same gateway_list fields, so the last entry in the list is
                                    // what the caller sees; otherwise the server string and global
                                    // filter rules are used.
                                    if (tunnelBean.getCode().equals(HttpCode.OK.code())) {
                                        if (enSDKUtils.getCurrent_Version(context)) {
                                            List<TunnelBean.DataBean.GatewayListBean> gateway_list = tunnelBean.getData().getGateway_list();
                                            for (int j = 0; j < gateway_list.size(); j++) {
                                                TunnelBean.DataBean.GatewayListBean bean = gateway_list.get(j);
                                                dataBean.getGateway_list().setGatewayAddress(bean.getIp());
                                                dataBean.getGateway_list().setInDomain(bean.getInDomainFilter());
                                                dataBean.getGateway_list().setInIpList(bean.getInIpList());
                                            }
                                        } else {
                                            dataBean.getGateway_list().setGatewayAddress(tunnelBean.getData().getServer());
                                            dataBean.getGateway_list().setInDomain(tunnelBean.getData().getFilter_rules().getIn_domain_filter());
                                            dataBean.getGateway_list().setInIpList(tunnelBean.getData().getFilter_rules().getIn_ip_list());
                                        }
                                    }
                                    cack.cack(resultBean);
                                }
                            });

                        } else {
                            // Non-OK login code: cack gets the server's code and message without
                            // the user fields filled in.
                            cack.cack(resultBean);
                        }
                    } else {
                        // A non-200 HTTP status is reported as its numeric string, with the HTTP
                        // reason phrase as the message.
                        resultBean.setCode(String.valueOf(response.code()));
                        resultBean.setMessages(response.message());
                        cack.cack(resultBean);
                    }
                    MyLog.v(HttpCode.API_LOGIN.desc(), "onResponse: " + loginResult);
                } catch (IOException e) {
                    // A body that fails to parse is reported as ERROR_CODE with the exception
                    // message.
                    e.printStackTrace();
                    resultBean.setCode(HttpCode.ERROR_CODE.code());
                    resultBean.setMessages(e.getMessage());
                    cack.cack(resultBean);
                }
            }

        });
    }

    /**
     * 安全通道
     *
     * @param context
     * @param params
     */
    public void getLoginKey(Context context, @Body LOGINBean params, Callback2 cack) {
        // cack receives this method's own ResultBean when a check fails, or whatever getLogin
        // delivers once key and credentials pass.
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))) {
            ResultBean resultBean = new ResultBean();
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }
        // Each call fetches a fresh key; that key encrypts the password and is also sent with the
        // login request.
        getKey(context, new Callback2<GenerateKeyResult>() {
            ResultBean resultBean = new ResultBean();

            @Override
            public void cack(GenerateKeyResult generateKeyResult) {
                //请求秘钥接口
                if (generateKeyResult.getCode().equals(HttpCode.OK.code())) {
                    // Even an OK key response is rejected with ERROR_KEY_ERROR when its key is
                    // empty.
                    String key = generateKeyResult.getData();
                    if (StringUtils.isEmpty(key)) {
                        Utils.LOG_Show(context.getString(R.string.key_is_empty));
                        resultBean.setCode(HttpCode.ERROR_KEY_ERROR.code());
                        resultBean.setMessages(HttpCode.ERROR_KEY_ERROR.desc());
                        cack.cack(resultBean);
                        return;
                    }
                    String password = params.getPassword();
                    String username = params.getUsername();
                    // A missing username or password stops before any login request, with
                    // ERROR_ACCOUNT_ERROR.
                    if (StringUtils.isEmpty(password) || StringUtils.isEmpty(username)) {
                        resultBean.setCode(HttpCode.ERROR_ACCOUNT_ERROR.code());
                        resultBean.setMessages(HttpCode.ERROR_ACCOUNT_ERROR.desc());
                        cack.cack(resultBean);
                        return;
                    }
                    // The AES IV is the key reversed, e.g. key "abcd1234" gives IV "4321dcba";
                    // Aes.encrypt then encrypts the plain password with that key and IV.
                    StringBuilder stringBuilder = new StringBuilder(key);
                    String iv = stringBuilder.reverse().toString();
                    String pwd = Aes.encrypt(password, key, iv);
                    LOGINParam loginParam = new LOGINParam();

                    loginParam.setUsername(username);

                    loginParam.setPassword(pwd);
                    loginParam.setKey(key);
                    // Delegates to getLogin and forwards tunnelFlag, so a sign-in-only request
                    // skips tunnel setup; getLogin's result reaches cack unchanged.
                    getLogin(params.isTunnelFlag(), context, loginParam, new Callback2() {
                        @Override
                        public void cack(Object ob) {
                            cack.cack(ob);
                        }
                    });
                } else {
                    // A failed key request passes its code and message through unchanged.
                    resultBean.setCode(generateKeyResult.getCode());
                    resultBean.setMessages(generateKeyResult.getMessages());
                    cack.cack(resultBean);
                }
                // Runs on every path, including right after getLogin is started, so on that path
                // it logs this method's resultBean, not the login result.
                MyLog.v(HttpCode.API_GENERATEKEY.desc(), "onResponse: " + resultBean);
            }

        });
    }

    /**
     * 退出登陆
     *
     * @param context
     */
    public void getLoginOut(Context context, Callback2 cack) {
        // With no saved base URL, cack gets HttpCode.ERROR and no stop events are posted.
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))) {
            LoginOutBean resultBean = new LoginOutBean();
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }
        // The stop events are posted, with flag -1, before the logout request is sent, so they go
        // out even if the request later fails.
        EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, "-1"));
        // tunnelListen is the shared field also used by StopTunnel; it is set to STOP_SERVICE and
        // then posted.
        tunnelListen.setMycontent(HttpCode.STOP_SERVICE.code(), HttpCode.STOP_SERVICE.desc());
        EventBus.getDefault().post(tunnelListen);
        // User id and name come from the core data stored at login.
        CoreDataBean coreDataBean = enSDKUtils.getCoreData(context);
        LoginOutParam loginOutParam = new LoginOutParam();
        loginOutParam.setUserId(coreDataBean.getUser_Id());
        loginOutParam.setUsername(coreDataBean.getUser_Name());
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_LOGOUT.desc(), GlobalVars.POST_REQ_METHOD, loginOutParam, new HttpCallback() {
            private LoginOutBean user = new LoginOutBean();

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
            public void onResponse(Call call, Response response, String str) {
                try {
                    MyLog.v(HttpCode.API_LOGOUT.desc(), "onResponse: " + response);
                    if (response.code() == 200) {
                        // On 200 the parsed bean replaces the field and is passed to cack as the
                        // server sent it.
                        user = (LoginOutBean) Utils.getInstance().toJson(str, LoginOutBean.class);
                    } else {
                        user.setCode(String.valueOf(response.code()));
                        user.setMessages(response.message());
                    }
                    cack.cack(user);
                    MyLog.v(HttpCode.API_LOGOUT.desc(), "onResponse: " + user);
                } catch (IOException e) {
                    // An IOException while parsing is only printed; cack is not invoked on this
                    // path.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重新连接
     *
     * @param context
     * @param cack
     */
    public void Reopen(Context context, Callback2<ResultTunnelBean> cack) {
        // Re-runs getTunnel and converts its TunnelBean into a ResultTunnelBean with the same
        // gateway mapping getLogin uses; with the per-gateway version flag, the last gateway's
        // values are the ones returned.
        getTunnel(context, new Callback2<TunnelBean>() {
            ResultTunnelBean tunnelBean = new ResultTunnelBean();

            @Override
            public void cack(TunnelBean ob) {
                tunnelBean.setCode(ob.getCode());
                tunnelBean.setMessages(ob.getMessages());
                // Gateway fields are filled only for an OK result; otherwise just code and message
                // are returned.
                if (HttpCode.OK.code().equals(ob.getCode())) {
                    if (enSDKUtils.getCurrent_Version(context)) {
                        List<TunnelBean.DataBean.GatewayListBean> gateway_list = ob.getData().getGateway_list();
                        for (int i = 0; i < gateway_list.size(); i++) {
                            TunnelBean.DataBean.GatewayListBean bean = gateway_list.get(i);
                            tunnelBean.getGateway_list().setGatewayAddress(bean.getIp());
                            tunnelBean.getGateway_list().setInDomain(bean.getInDomainFilter());
                            tunnelBean.getGateway_list().setInIpList(bean.getInIpList());
                        }
                    } else {
                        tunnelBean.getGateway_list().setGatewayAddress(ob.getData().getServer());
                        tunnelBean.getGateway_list().setInDomain(ob.getData().getFilter_rules().getIn_domain_filter());
                        tunnelBean.getGateway_list().setInIpList(ob.getData().getFilter_rules().getIn_ip_list());
                    }

                }
                cack.cack(tunnelBean);
            }
        });
    }

    /**
     * 登陆rules
     *
     * @param context
     * @param cack
     */
    public void getTunnel(Context context, Callback2 cack) {
        // cack receives a TunnelBean on every path; the same base URL guard as the other calls
        // applies.
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))) {
            TunnelBean tunnelBean = new TunnelBean();
            tunnelBean.setCode(HttpCode.ERROR.code());
            tunnelBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(tunnelBean);
            return;
        }
        // The rules path is the API_TERMINALRULES prefix with the stored user id appended, so core
        // data from a successful login must exist.
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TERMINALRULES.desc() + enSDKUtils.getCoreData(context).getUser_Id(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            private TunnelBean tunnelBean = new TunnelBean();

            @Override
            public void onFailure(Call call, IOException e) {
                tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    tunnelBean.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    tunnelBean.setMessages(e.getMessage());
                }
                // Data is set to null on transport failure, so callers must check the code before
                // reading getData().
                tunnelBean.setData(null);
                cack.cack(tunnelBean);
                Utils.LOG_Show("onFailure: " + tunnelBean);
            }

            @Override
            public void onResponse(Call call, Response response, String str) {
                try {
                    MyLog.v(HttpCode.API_TERMINALRULES.desc(), "onResponse: " + response);
                    if (response.code() == 200) {


                        // On 200 the parsed bean replaces the field, so any codes written later in
                        // the gateway loop land in the server's object.
                        tunnelBean = (TunnelBean) Utils.getInstance().toJson(str, TunnelBean.class);

                        // An OK result resets shared connection state: the stored connect JSON and
                        // both whitelists are cleared before gateways are processed.
                        if (tunnelBean.getCode().equals(HttpCode.OK.code())) {
                            GlobalVars.getInstance().setConnect_json(null);
                            TunnelVars.getInstance().getInIpList().clear();
                            TunnelVars.getInstance().getInDomain().clear();

                            List<TunnelBean.DataBean.GatewayListBean> gateway_list = tunnelBean.getData().getGateway_list();

                            // tunnelsBeans is the shared TunnelVars list; each gateway copy is
                            // inserted at index j, ahead of any entry already at that position,
                            // and the list is not cleared here.
                            List<GatewayListBean> tunnelsBeans = TunnelVars.getInstance().getTunnelsBeans();

                            for (int j = 0; j < gateway_list.size(); j++) {
                                GatewayListBean gatewayListBean = new GatewayListBean();
                                TunnelBean.DataBean.GatewayListBean bean = gateway_list.get(j);
                                gatewayListBean.setId(bean.getId());
                                gatewayListBean.setIp(bean.getIp());
                                gatewayListBean.setDns(bean.getDns());
                                gatewayListBean.setSpaPort(bean.getSpaPort());
                                gatewayListBean.setInternalDnsResolveStatus(bean.getInternalDNSResolveStatus());
                                gatewayListBean.setInIpList(bean.getInIpList());
                                gatewayListBean.setInDomain(bean.getInDomain());
                                gatewayListBean.setInDomainFilter(bean.getInDomainFilter());
                                tunnelsBeans.add(j, gatewayListBean);
                            }

                            // The raw response JSON is stored when enSDKUtils.isEmpty reports
                            // gateways; the loop then tries gateways in order until startTunnel
                            // reports a connected socket.
                            if (!enSDKUtils.isEmpty(gateway_list)) {
                                GlobalVars.getInstance().setConnect_json(str);
                                for (int i = 0; i < gateway_list.size(); i++) {
                                    TunnelBean.DataBean.GatewayListBean gatewayListBean = gateway_list.get(i);
                                    String ip = gatewayListBean.getIp();
                                    String[] split = StringUtils.isEmpty(ip) ? new String[0] : ip.split("\\|\\|");
                                    if (split.length > 1) {
                                        GlobalVars.getInstance().setGateway_domain_name(split[0]);
                                        GlobalVars.getInstance().setGateway_ip(split[1]);
                                        GlobalVars.getInstance().setGateway_id(gatewayListBean.getId());
                                        Utils.getInstance().setGateway_Ip(context, gatewayListBean.getIp());
                                        String dns = gatewayListBean.getDns();
                                        String dnsStatus = gatewayListBean.getInternalDNSResolveStatus();
                                        // DNS status is recorded only together with a non-empty
                                        // DNS; an empty DNS leaves both earlier values in place.
                                        if (!StringUtils.isEmpty(dns)) {
                                            GlobalVars.getInstance().setTunnel_DNS(dns);
                                            if (!StringUtils.isEmpty(dnsStatus)) {
                                                GlobalVars.getInstance().setTunnel_DNSResolveStatus(dnsStatus);
                                            }
                                        }
                                        // Without the per-gateway version flag, the whitelist is
                                        // the global filter_rules list and replaces the current
                                        // one; with it, this gateway's ip list and domain filter
                                        // are appended to the shared lists, so gateways tried
                                        // earlier in the loop keep their entries.
                                        if (!enSDKUtils.getCurrent_Version(context)) {
                                            //获取白名单
                                            List<String> in_ip_list = tunnelBean.getData().getFilter_rules().getIn_ip_list();
                                            TunnelVars.getInstance().setInIpList(in_ip_list);
                                        } else {
                                            //按网关获取白名单
                                            TunnelBean.DataBean.GatewayListBean restdata = gateway_list.get(i);
                                            List<String> inIpList = restdata.getInIpList();
                                            for (int j = 0; j < inIpList.size(); j++) {
                                                TunnelVars.getInstance().getInIpList().add(inIpList.get(j));
                                            }
                                            List<String> inDomain = restdata.getInDomainFilter();
                                            for (int j = 0; j < inDomain.size(); j++) {
                                                TunnelVars.getInstance().getInDomain().add(inDomain.get(j));
                                            }
                                        }
                                    }
                                    String server = tunnelBean.getData().getServer();
                                    String[] rulesip = server.split("\\|\\|");
                                    String tunnel_IP = rulesip[1];
                                    String tunnel_PORT = rulesip[2];
                                    List<TelnelioTunnelRoute> routes = new ArrayList<>();
                                    //修改spa包
                                    try {
                                        // Any exception while building SPA data, sending SPA or
                                        // computing the route marks the result ERROR_CODE and
                                        // moves on to the next gateway without starting a tunnel
                                        // for this one.
                                        SharedPreferences jzz = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);

                                        String[] tunnelip = tunnel_IP.split(":");
                                        GlobalVars.getInstance().setUserInputUrl(tunnelip[0]);
                                        // A non-numeric port makes Integer.parseInt throw
                                        // NumberFormatException, which the catch below handles by
                                        // skipping this gateway.
                                        GlobalVars.getInstance().setUserInputPort(Integer.parseInt(tunnelip[1]));
                                        // The shared secret that Init stored encrypted is
                                        // decrypted here for the SPA data.
                                        String passwdStr = EncryptUtils.getInstance().decrypt(jzz.getString("PasswdStr", ""));
                                        CoreDataBean.SpaGatewayData spaGatewayData = new CoreDataBean.SpaGatewayData();
                                        spaGatewayData.setTelnelioPort(tunnel_PORT);
                                        spaGatewayData.setSpaPassword(passwdStr);
                                        spaGatewayData.setTelnelioIp(tunnelip[0]);
                                        spaGatewayData.setSpaPort(gatewayListBean.getSpaPort());
                                        // The SPA port is read from the gateway at index i, the
                                        // same element this iteration handles.
                                        spaGatewayData.setSpaPort(tunnelBean.getData().getGateway_list().get(i).getSpaPort());
                                        enSDKUtils.setSpaGatewayData(context, spaGatewayData);
                                        Log.i("spa_Gatewayport", "onResponse: " + tunnel_PORT);
                                        Log.i("spa_Gatewayport", "onResponse: ***");
                                        Log.i("spa_Gatewayport", "onResponse: " + tunnelip[0]);
                                        Log.i("spa_Gatewayport", "onResponse: " + gatewayListBean.getSpaPort());
                                        // SPA is sent to the gateway from the data just stored,
                                        // before startTunnel tries to connect.
                                        SendSpa.getInstance().doSpaInGateway(context);
                                        // The single route uses a /16 mask together with the value
                                        // IPNetworkSegmentCalculation.findMask computes from the
                                        // tunnel host address.
                                        String mask = "255.255.0.0";
                                        String findMask = IPNetworkSegmentCalculation.findMask(tunnelip[0], mask);
                                        TelnelioTunnelRoute route = new TelnelioTunnelRoute();
                                        route.setFnRouteIp(findMask);
                                        route.setSubnetMask(mask);
                                        routes.add(route);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                                        tunnelBean.setMessages(e.getMessage());
                                        continue;
                                    }
                                    // The index of the gateway being tried and its routes are
                                    // published through TunnelVars before startTunnel is called; a
                                    // connected socket ends the loop, otherwise the next gateway
                                    // is tried.
                                    TunnelVars.getInstance().setTunnelId(i);
                                    TunnelVars.getInstance().setTunnelRoutes(routes);
                                    if (!startTunnel(context)) {
                                        continue;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Non-200 statuses keep the empty TunnelBean and report the status code.
                        tunnelBean.setCode(String.valueOf(response.code()));
                        tunnelBean.setMessages(response.message());
                    }

                    // cack fires once after the gateway loop, whether or not a tunnel started; the
                    // code is the server's unless an exception in the loop replaced it.
                    cack.cack(tunnelBean);
                    MyLog.v(HttpCode.API_TERMINALRULES.desc(), "onResponse: " + tunnelBean);
                } catch (IOException e) {
                    e.printStackTrace();
                    tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                    tunnelBean.setMessages(e.getMessage());
                    cack.cack(tunnelBean);
                }
            }
        });
    }

    /**
     * Direct access to the gateway SPA send that getTunnel performs before each tunnel attempt.
     */
    public void SpaGateWay(Context context) {
        SendSpa.getInstance().doSpaInGateway(context);
    }

    /**
     * Controller-side counterpart, delegating to SendSpa.doSpaInController.
     */
    public void SpaController(Context context) {
        SendSpa.getInstance().doSpaInController(context);
    }

    /**
     * Public entry that checks only the saved base URL; startTunnel's boolean is discarded, so
     * callers get no success flag from it.
     */
    public void StartTunnel(Context applicationContext) {
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(applicationContext))) {
            Utils.LOG_Show(HttpCode.ERROR.desc());
        } else {
            startTunnel(applicationContext);
        }
    }

    /**
     * 开启vpn
     *
     * @param ctx
     */
    private boolean startTunnel(Context ctx) {
        // Connects only when a base URL is saved, at least one whitelist (IP or domain) has
        // entries and the VPN service is not already running; otherwise it returns false without
        // trying, which getTunnel treats as a reason to try the next gateway.
        if (!StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(ctx)) && (!enSDKUtils.isEmpty(TunnelVars.getInstance().getInIpList()) || !enSDKUtils.isEmpty(TunnelVars.getInstance().getInDomain())) && !TelnelioVpnService.isRunning()) {
            TunnelConnector tunnelConnector = new TunnelConnector(ctx);
            // authenticate is called directly, so this method waits for it, and the returned
            // socket's isConnected state becomes the result.
            Socket httpSocket = tunnelConnector.authenticate(false, ctx);
            Log.v("EnSDK_TAG", "startTunnel: " + httpSocket.isConnected());

            return httpSocket.isConnected();
        }

        return false;
    }

    /**
     * Posts the stop event carrying flag, notifies listeners, then releases the virtual IP
     * according to the server type stored by Init.
     */
    public void StopTunnel(Context context, String flag) {
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))) {
            Utils.LOG_Show(HttpCode.ERROR.desc());
            return;
        }
        // Events are posted before the virtual IP release, so listeners learn of the stop even if
        // the release request fails.
        EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, flag));
        // flag must be non-null since equals is called on it; "888" selects STOP_SERVICE_ERROR for
        // listeners, any other value STOP_SERVICE.
        if (flag.equals("888")) {
            tunnelListen.setMycontent(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
        } else {
            tunnelListen.setMycontent(HttpCode.STOP_SERVICE.code(), HttpCode.STOP_SERVICE.desc());
        }
        EventBus.getDefault().post(tunnelListen);
        VirtualipParam virtualipParam = new VirtualipParam();
        // Server type 1, set by Init when only this class's getKey succeeded, clears the virtual
        // IP by session token; any other type calls Control_Two with an empty virtual IP and
        // ignores its reply.
        if (Utils.getInstance().getSERVERTYPE(context) == 1) {
            virtualipParam.setSessionId(enSDKUtils.getCoreData(context).getUser_Token());
            clearVirtualIp(context, virtualipParam);
        } else {
            virtualipParam.setVirtualIp("");
            Control_Two.getInstance().getVirtualip(context, virtualipParam, new Callback2<VirtualipBean>() {
                @Override
                public void cack(VirtualipBean ob) {

                }
            });
        }
    }

    /**
     * One event object shared by getLoginOut and StopTunnel; each call changes it with
     * setMycontent and posts this same instance, so subscribers holding the reference see later
     * changes.
     */
    ReceiveBean.TunnelListen tunnelListen = new ReceiveBean.TunnelListen();

    /**
     * PUT of params to API_CLEARVIRTUALIP; results are only logged and there is no callback, so
     * callers cannot tell whether the address was released.
     */
    public void clearVirtualIp(Context context, VirtualipParam params) {
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_CLEARVIRTUALIP.desc(), GlobalVars.PUT_REQ_METHOD, params, new HttpCallback() {
            private com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean user = new com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean();

            @Override
            public void onFailure(Call call, IOException e) {
                Utils.LOG_Show("onFailure: " + user);

            }

            @Override
            public void onResponse(Call call, Response response, String str) {
                try {
                    MyLog.v(HttpCode.API_CLEARVIRTUALIP.desc(), "onResponse: " + response);
                    if (response.code() == 200) {
                        user = (com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean) Utils.getInstance().toJson(str, com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean.class);
                    } else {
                        user.setCode(String.valueOf(response.code()));
                        user.setMessages(response.message());
                    }
                    MyLog.v(HttpCode.API_CLEARVIRTUALIP.desc(), "onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * PUT of params to API_UPDATEUSERSESSION; as in clearVirtualIp, the parsed or status-filled
     * bean is only logged and nothing is returned to the caller.
     */
    public void getVirtualip(Context context, VirtualipParam params) {
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_UPDATEUSERSESSION.desc(), GlobalVars.PUT_REQ_METHOD, params, new HttpCallback() {
            private com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean user = new com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean();

            @Override
            public void onFailure(Call call, IOException e) {
                Utils.LOG_Show("onFailure: " + user);

            }

            @Override
            public void onResponse(Call call, Response response, String str) {
                try {
                    MyLog.v(HttpCode.API_UPDATEUSERSESSION.desc(), "onResponse: " + response);
                    Log.i("asdjkahsiuhzciun", "onResponse: " + response.code());
                    if (response.code() == 200) {
                        user = (com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean) Utils.getInstance().toJson(str, com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean.class);
                        Log.i("asdjkahsiuhzciun", "onResponse000: " + response.code());
                    } else {
                        user.setCode(String.valueOf(response.code()));
                        user.setMessages(response.message());
                        Log.i("asdjkahsiuhzciun", "onResponse111: " + response.code());
                    }
                    MyLog.v(HttpCode.API_UPDATEUSERSESSION.desc(), "onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 监听隧道是否连接
     *
     * @param appContext
     */
    public void TunnelListenSignUp(Context appContext) {
        // EventBus throws on register if the object declares no @Subscribe method; once
        // registered, the context stays subscribed until EventBus.unregister is called for it.
        EventBus.getDefault().register(appContext);
    }

    Runnable runnable;

}
