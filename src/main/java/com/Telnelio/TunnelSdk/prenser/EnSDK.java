/*
 * Public facade for the single-controller flow. Each business call logs the description of its
 * HttpCode entry and passes the context, parameters and Callback2 to the Control singleton, which
 * later delivers the outcome through that callback. Debug mode and the running check are not
 * handled here but forwarded to the EnSDK_TWO singleton. The class keeps no state apart from its
 * own instance.
 */
package com.Telnelio.TunnelSdk.prenser;

import android.content.Context;

import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;

/**
 * SDK对外接口（单控制器，类型一）；多控制器的接口见 EnSDK_TWO
 */
public class EnSDK {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static EnSDK instance = new EnSDK();

    public static EnSDK getInstance() {
        return instance;
    }

    /**
     * Forwarded as is; this class keeps no debug flag of its own.
     */
    public void EnSDK_DEBUGMODE(boolean mode) {
        EnSDK_TWO.getInstance().EnSDK_DEBUGMODE(mode);
    }

    /**
     * 初始化：保存控制器与SPA配置，通过获取密钥判断控制器类型
     */
    public void EnSDK_INIT(Context context, INITBean bean, Callback2<GenerateKey> cack) {
        MyLog.v("EnSDK_INIT-----", HttpCode.EnSDK_INIT.desc());
        Control.getInstance().Init(context, bean, cack);
    }

    /**
     * 登录：获取密钥、加密密码登录，再按规则建立通道
     */
    public void EnSDK_LOGIN(Context context, LOGINBean bean, Callback2<ResultBean> cack) {
        MyLog.v("EnSDK_LOGIN-----", HttpCode.EnSDK_LOGIN.desc());
        Control.getInstance().getLoginKey(context, bean, cack);
    }

    /**
     * 注销：停止通道并退出登录
     */
    public void EnSDK_LOGINOUT(Context context, Callback2<LoginOutBean> cack) {
        MyLog.v("EnSDK_LOGINOUT-----", HttpCode.EnSDK_LOGINOUT.desc());
        Control.getInstance().getLoginOut(context, cack);
    }

    /**
     * 约1秒后回调通道是否在运行（Boolean）；须在有Looper的线程调用
     */
    public void EnSDK_ISRUNNING(Callback2 cack) {
        // The raw Callback2 is passed straight through, so the type of the delivered value is
        // decided by EnSDK_TWO and not checked here.
        EnSDK_TWO.getInstance().EnSDK_ISRUNNING(cack);
    }

    /**
     * 订阅通道状态通知（TunnelListen）
     */
    public void EnSDK_TUNNELLISTENSIGNUP(Context context) {
        MyLog.v("EnSDK_TUNNELLISTENSIGNUP-----", HttpCode.EnSDK_TUNNELLISTENSIGNUP.desc());
        // Takes no callback: this call only registers, and later status comes through the
        // subscription.
        Control.getInstance().TunnelListenSignUp(context);
    }
}
