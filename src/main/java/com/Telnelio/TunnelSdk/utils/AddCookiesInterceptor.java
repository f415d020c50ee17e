/*
 * Forces every outgoing request to skip the HTTP cache, runs it, and reads the whole response body
 * into a string. A server code found in the body is published on the default EventBus together
 * with the request URL. Depending on the server type from Utils, it then records version, finger,
 * requestId and cookie headers. For server type 2 it compares a digest of the body with the finger
 * header, and on a mismatch it rewrites the body as an error result. Because the body can only be
 * read once, the response is always rebuilt from the buffered string before it is returned.
 */
package com.Telnelio.TunnelSdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.ResponseBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.HttpResult;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.Utils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/*
 * 获取请求后的数据，错误码，异常信息
 *
 * */
public class AddCookiesInterceptor implements Interceptor {
    /**
     * The context used to open SharedPreferences and passed to every Utils read and write.
     */
    private Context mContext;
    private static final String COOKIE_KEY = "cookie_key";
    private static final String COOKIE_PREF = "cookies_prefs";

    public AddCookiesInterceptor(Context context) {
        super();
        this.mContext = context;
    }

    private SharedPreferences errorMessage;

    /**
     * This method only logs the status and message through MyLog. Nothing is stored or posted.
     */
    private void RequestCode(int code, String massage) {
        MyLog.v("RequestCode:" + code + "---", "massage:" + massage);


    }


    /**
     * Wraps the server-reported code, message and request URL in a ReceiveBean.TunnelListen and
     * posts it on the default EventBus. Subscribers learn of server errors without holding the
     * response.
     */
    public void ResponseCode(String code, String massage, String url) {

        ReceiveBean.TunnelListen tunnelListen = new ReceiveBean.TunnelListen();
        tunnelListen.setMycontent(code, massage, url);
        EventBus.getDefault().post(tunnelListen);
        MyLog.v("ResponseCode:" + code + "---", "massage:" + massage);


    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        String massage;
        int status;
        String fingerHeader = null;
        String requestid = null;
        // no-store is added to every outgoing request, so neither the request nor its response is
        // kept in the OkHttp cache.
        CacheControl cacheControl = new CacheControl.Builder().noStore().build();
        Request request = chain.request();
        Request.Builder builder = request.newBuilder().cacheControl(cacheControl);
        response = chain.proceed(builder.build());


        // The status must equal 0 for this branch to run. Every real status, such as 200, 401 or
        // 500, takes the else branch below.
        if (response != null && response.code() == 0 && response.code() != 200) {

            status = response.code();
            if (status != 401) {
                RequestCode(status, response.message());
            }
            // The body is read in full and parsed as ResponseBean. A non-empty code is posted
            // along with the request URL.
            String json = response.body().string();
            ResponseBean responseBean = StringUtils.writeJsonToObject(json, ResponseBean.class);
            if (responseBean != null && !StringUtils.isEmpty(responseBean.getCode())) {
                ResponseCode(responseBean.getCode(), responseBean.getMessages(), request.url().toString());
            }


        } else {

            // The media type is kept so that the rebuilt body carries the same Content-Type.
            MediaType mediaType = response.body().contentType();
            // string() drains the one-shot OkHttp body. That is why every path below returns a
            // copy built from content rather than the original body.
            String content = response.body().string();
            // The preferences are reopened on every pass, and the reference is kept in the
            // errorMessage field.
            errorMessage = mContext.getSharedPreferences("ErrorMessage", Context.MODE_PRIVATE);
            ResponseBean responseBean = StringUtils.writeJsonToObject(content, ResponseBean.class);

            if (responseBean != null && !StringUtils.isEmpty(responseBean.getCode())) {

                ResponseCode(responseBean.getCode(), responseBean.getMessages(), request.url().toString());
            }
            /*保存Version、finger或者requestId*/
            Utils utils = Utils.getInstance();
            // The server type decides which headers are recorded. Type 1 only flags
            // Current-Version; type 2 records Version, finger and requestId; any other value
            // records none of them.
            int type = utils.getSERVERTYPE(mContext);
            if (type == 1) {
                if (!utils.isEmpty(response.headers("Current-Version"))) {
                    MyLog.v("current_versionResponse", "successTunnel: 1.2.0以上");
                    utils.setCurrent_Version(mContext, true);
                }
            } else if (type == 2) {
                Log.i("interceptintercept", "intercept: " + response.headers().toString());
                if (!response.headers("Version").isEmpty()) {
                    String version = utils.encodeRequestId(response.headers("Version"));
                    Log.i("current_versionResponse", "intercept1: " + version);
                    utils.setTokenVersion(mContext, version);
                    utils.setVersion(mContext, true);
                }
                if (!response.headers("finger").isEmpty()) {
                    // fingerHeader and requestid stay null unless a type-2 response carries these
                    // headers, and that gates the digest check below.
                    fingerHeader = utils.encodeRequestId(response.headers("finger"));
                }
                if (!response.headers("requestId").isEmpty()) {
                    requestid = utils.encodeRequestId(response.headers("requestId"));

                }


            }
            // Set-Cookie headers are saved for every server type whenever they are present.
            if (!response.headers("set-cookie").isEmpty()) {
                String ssoToken = utils.encodeCookie(response.headers("set-cookie"));
                utils.setCookie(mContext, ssoToken);


            }
            /*需要加解密模块作为响应校验*/
            if (type == 2 && fingerHeader != null && !StringUtils.isEmpty(fingerHeader)) {
                //加盐，盐在客户端。
                String Salt = "salt_placeholder"
                        + requestid;
                //盐后移
                String value = content + requestid
                        + Salt;

                //将请求体、加密，盐connect起来，加密
                String finger = MD5Utils.getMD5Str(value);
                Log.i("fingerHeader", "finger: " + finger);
                Log.i("fingerHeader", "fingerHeader: " + fingerHeader);
                Log.i("fingerHeader", "content: " + content);
                // The expected finger is the digest of the body, then requestid, then the fixed
                // salt, which itself ends in requestid, so the id is hashed twice. Without a
                // requestId header, Java string concatenation puts the text "null" in both places.
                if (!finger.equals(fingerHeader)) {
                    Gson gson = new Gson();
                    // The body is rewritten only when it parsed as ResponseBean. A non-JSON body
                    // that fails the check falls through and is returned unchanged.
                    if (responseBean != null) {
                        // The original body is re-serialized as an HttpResult with code -1061 and
                        // a retry message. The status line and headers of the original response
                        // are kept.
                        HttpResult httpResult = gson.fromJson(content, HttpResult.class);
                        httpResult.setCode("-1061");
                        httpResult.setMessage("请求校验不合法，请重试！");
                        String errorcodecontent = gson.toJson(httpResult);
                        ResponseBody responseBody = ResponseBody.create(mediaType, errorcodecontent);
                        return response.newBuilder().body(responseBody).build();
                    }
                }

            }


            // A response that passes the check, or is not checked at all, gets a fresh body
            // holding the already-read content.
            response = response.newBuilder().body(ResponseBody.create(mediaType, content)).build();

        }


        return response;
    }


}
