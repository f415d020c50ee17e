/*
 * Runs one payment through the WXAPI SDK and reports the outcome to the web page. onCreate takes
 * the JS callback out of ParameterPipe by the "jsKey" extra, parses the "payReq" JSON, builds a
 * PayReq from its fields and sends it. The SDK later delivers the result to onResp, which passes
 * the serialized response to the callback with code 1 and closes the activity. If the app is not
 * installed, the callback gets code 0 at once and the activity finishes.
 */
package com.minonix.iportal.service.js;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayApi extends SudyActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private JsCall.Callback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payReqJSJsonStr = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            String key = (String) getIntent().getExtras().get("jsKey");
            if (key != null) {
                callback = (JsCall.Callback) ParameterPipe.takeParam(key);
            }
            payReqJSJsonStr = getIntent().getExtras().getString("payReq");
        }
        setContentView(R.layout.activity_empty);
        SeuUtil.hideActionBar(this);
        // payReq must be a JSON object with lowercase keys (appid, partnerid, prepayid, noncestr,
        // timestamp, package, sign). appid is read first because the API object is created for
        // that app id.
        JSONObject payReqJson = JSON.parseObject(payReqJSJsonStr);
        String appId = payReqJson.getString("appid");
        api = WXAPIFactory.createWXAPI(this, appId);
        // Lets the SDK inspect the launching intent in case it already carries a response for
        // onResp.
        api.handleIntent(getIntent(), this);

        if(api.isWXAppInstalled()){
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = payReqJson.getString("partnerid");
            req.prepayId = payReqJson.getString("prepayid");
            req.nonceStr = payReqJson.getString("noncestr");
            req.timeStamp = payReqJson.getString("timestamp");
            req.packageValue = payReqJson.getString("package");
            req.sign = payReqJson.getString("sign");
            req.extData			= "app data";
            // The app id is registered before sendReq so the request is accepted under it.
            api.registerApp(appId);
            api.sendReq(req);
        } else {
            callback.sendResult(new JsCall.Result(0, "微信应用未安装", null));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. handleIntent routes a result that arrives through a
        // new intent to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Round-trips through JSON so that the response fields, such as errCode, reach the page as
        // a plain JSON object.
        JSONObject respObject = JSON.parseObject(JSON.toJSONString(baseResp));
        callback.sendResult(new JsCall.Result(1, "", respObject));

        finish();
    }
}
