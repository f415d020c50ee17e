/*
 * Builds and sends HTTP calls through OkHttp on a single shared helper instance. Each controller
 * call first starts an SPA send. It then derives a client from Okhttp with per-call timeouts,
 * builds its request with Request, and hands the body text to an HttpCallback. The diagnose path
 * pairs DetectOkhttp, whose timeout is in milliseconds, with DetectRequest. For server types other
 * than 1, Request signs each call with an MD5 finger. RequestUrl_Result probes a URL and returns
 * its status code, and ResponseCode posts a result event. Okhttp also sets the gson field that the
 * controller callbacks read, so it runs before any of their responses arrive.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.Telnelio.TunnelSdk.callback.HttpCallback;
import com.Telnelio.TunnelSdk.utils.AddCookiesInterceptor;
import com.Telnelio.TunnelSdk.utils.Bean.LogBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.MD5Utils;
import com.Telnelio.TunnelSdk.utils.SSLSocketClient;
import com.Telnelio.TunnelSdk.utils.SaveCookiesInterceptor;
import com.Telnelio.TunnelSdk.utils.VersionCodeUtil;
import com.Telnelio.TunnelSdk.utils.proxy.EasyX509TrustManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

public class Resquest {
    /**
     * Created eagerly; the gson, request, requestBody and list_ms fields below are shared by every
     * caller of getInstance.
     */
    private static Resquest instance = new Resquest();
    private String json;
    Gson gson;
    /**
     * Written and returned by DetectRequest; if the method matches no branch there, the request
     * built by the previous call is returned again.
     */
    private Request request;
    private RequestBody requestBody;

    public static Resquest getInstance() {
        return
                instance;
    }

    private static final int DEFAULT_TIMEOUT = 5;

    /**
     * Diagnose call: the timeout is passed through to DetectOkhttp, the request comes from
     * DetectRequest, and the result is delivered on OkHttp's callback thread.
     */
    public void DetectOkHttpRequest(Context context, String requestUrl, String reqMethod, Object requestBody, int timeout, HttpCallback callBack) {
        OkHttpClient mOkHttpClient = DetectOkhttp(context, timeout);
        Request request_deg = DetectRequest(requestUrl, reqMethod, requestBody);
        Call call_diag = mOkHttpClient.newCall(request_deg);
        call_diag.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so the text read here is passed to the
                // callback alongside the response.
                String responseString = response.body().string();
                Log.e("responseTAG:", "onResponse: " + responseString);
                callBack.onResponse(call, response, responseString);
            }
        });
    }

    //net diagnose use okhttpclient creat
    //因创建客户端的时候已经用SaveCookiesInterceptor，所以会存取cookie(不同于普通请求)
    public OkHttpClient DetectOkhttp(final Context context, int timeout) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                MyLog.v("------REQUEST-Interceptor------", message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Allows up to 3 executions spaced 1000 apart; retryOnConnectionFailure(false) below
        // leaves retrying to this interceptor alone.
        final MyOkHttpRetryInterceptor retryInterceptorObj = new MyOkHttpRetryInterceptor.Builder().executionCount(3).retryInterval(1000).build();
        // The timeout is in milliseconds, e.g. 3000 gives 3 s each for connect, read and write.
        // Interceptors run in the order added: logging, retry, then cookie saving. NO_PROXY makes
        // the call bypass any system proxy.
        return new OkHttpClient
                .Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(false)
                .addInterceptor(retryInterceptorObj)
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new SaveCookiesInterceptor(context))
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
    }

    //net diagnose use okhttprequest
    public Request DetectRequest(String requestUrl, String requestMethod, Object requestBody1) {
        // Builds a bare request with no device, cookie or auth headers, unlike Request.
        Request.Builder builder = new Request.Builder();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {
            builder.url(requestUrl);
        } catch (Exception e) {
            builder.url("https://mzx").build();
            e.printStackTrace();
        }//如果用户没输入正确的地址，就用假URL当输入网址


        // GET carries no body. POST or PUT with null or "" data is sent as HEAD. Any other data is
        // serialized to JSON with Gson and sent with the given method.
        if (requestMethod.equals(GlobalVars.getInstance().GET_REQ_METHOD)) {
            request = builder
                    .get()
                    .build();
        } else if (requestMethod.equals(GlobalVars.getInstance().POST_REQ_METHOD) || requestMethod.equals(GlobalVars.getInstance().PUT_REQ_METHOD)) {
            if (requestBody1 == null || requestBody1 == "") {
                request = builder
                        .head()//传null数据应该使用head()
                        .build();
            } else {
                requestBody = RequestBody.create(JSON, new Gson().toJson(requestBody1));//将请求参数转换为JSON数据并放入RequestBody中
                request = builder
                        .method(requestMethod, requestBody)
                        .build();
            }
        }
        return request;
    }

    /**
     * 发送请求
     * http1用为控制器  短时间链接
     */
    public void HttpReq1Controller(final Context context, final String requestUrl, final String requestMethod, Object data1, final HttpCallback callBack) {
        // The SPA packet is sent from its own thread, and the call below is enqueued without
        // waiting for it.
        SendSpa.getInstance().doSpaInController(context);
        // newBuilder keeps the base client's interceptors, cookie handling and SSL setup and
        // changes only the timeouts, to 5 s here.
        final OkHttpClient mOkHttpClient = Okhttp(context);

        //新建一个OkHttpClient
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        //设置超时
        builder.readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);
        OkHttpClient using_mOkHttpClient = builder.build();
        // requestUrl is a path appended to the saved base URL.
        Call call = using_mOkHttpClient.newCall(Request(context, Utils.getInstance().getSaveBaseUrl(context) + requestUrl, requestMethod, data1));
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.v("------REQUEST-Interceptor------", "-------------------------");
                MyLog.v("------REQUEST-Interceptor------", requestUrl + "---" + e.toString());
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                MyLog.v("------REQUEST-Interceptor------", "-------------------------");
                if (json != null) {
                    // Bodies that mention a token in any of these spellings are parsed as LogBean,
                    // and its toString() is logged in place of the raw text.
                    if (json.contains("token") || json.contains("Token") || json.contains("TOKEN") || json.contains("ToKen")) {
                        LogBean logBean = gson.fromJson(json, LogBean.class);
                        MyLog.v("------REQUEST-Interceptor------", requestUrl + "---" + response.code() + "---" + logBean.toString());
                    } else {
                        MyLog.v("------REQUEST-Interceptor------", requestUrl + "---" + response.code() + "---" + json);
                    }
                } else {
                    MyLog.v("------REQUEST-Interceptor------", requestUrl + "---" + response.code() + "---" + response.message());
                }

                // An HTML page returned in place of JSON is treated as an expired session. It is
                // replaced by a code 1000 JSON reply, so the callback parses that reply instead of
                // the page.
                if (json.contains("<!DOCTYPE html>")) {
                    json = "{\"code\":\"1000\",\"messages\":\"会话已过期，请重新登录\",\"data\":null}";
                }
                callBack.onResponse(call, response, json);
            }
        });
    }

    /**
     * 发送请求
     * http2用为控制器  短时间链接
     */
    public void HttpReq2Controller(final Context context, final String requestUrl, final String requestMethod, Object data1, final HttpCallback callBack) {
        // Same flow as HttpReq1Controller, with 3-second timeouts and one fewer log line on
        // failure.
        SendSpa.getInstance().doSpaInController(context);
        final OkHttpClient mOkHttpClient = Okhttp(context);

        //新建一个OkHttpClient
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        //设置超时
        builder.readTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS);
        OkHttpClient using_mOkHttpClient = builder.build();
        Call call = using_mOkHttpClient.newCall(Request(context, Utils.getInstance().getSaveBaseUrl(context) + requestUrl, requestMethod, data1));
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.v("------REQUEST-Interceptor------", requestUrl + "---" + e.toString());
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                MyLog.v("------REQUEST-Interceptor------", "-------------------------");
                if (json != null) {
                    if (json.contains("token") || json.contains("Token") || json.contains("TOKEN") || json.contains("ToKen")) {
                        LogBean logBean = gson.fromJson(json, LogBean.class);
                        MyLog.v("------REQUEST-Interceptor------", requestUrl + "---" + response.code() + "---" + logBean.toString());
                    } else {
                        MyLog.v("------REQUEST-Interceptor------", requestUrl + "---" + response.code() + "---" + json);
                    }
                } else {
                    MyLog.v("------REQUEST-Interceptor------", requestUrl + "---" + response.code() + "---" + response.message());
                }

                if (json.contains("<!DOCTYPE html>")) {
                    json = "{\"code\":\"1000\",\"messages\":\"会话已过期，请重新登录\",\"data\":null}";
                }
                callBack.onResponse(call, response, json);
            }
        });
    }

    /**
     * 设置3秒超时，请求完整的URL
     */
    public void HttpReq3Controller(final Context context, final String requestUrl, final String requestMethod,
                                   Object data1, final HttpCallback callBack) {
        // Unlike the other two controllers, requestUrl is used as the full URL with no base URL
        // prepended, and the body is logged raw without LogBean parsing.
        SendSpa.getInstance().doSpaInController(context);
        final OkHttpClient mOkHttpClient = Okhttp(context);

        //新建一个OkHttpClient
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        //设置超时
        builder.readTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS);
        OkHttpClient using_mOkHttpClient = builder.build();
        Log.i("onResponse", "onResponse:------" + requestUrl);
        Call call = using_mOkHttpClient.newCall(Request(context, requestUrl, requestMethod, data1));
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.e("responseTAG:", "onResponse: " + json);

                if (json.contains("<!DOCTYPE html>")) {
                    json = "{\"code\":\"1000\",\"messages\":\"会话已过期，请重新登录\",\"data\":null}";
                }
                callBack.onResponse(call, response, json);
            }
        });
    }

    /**
     * Base client for the controller calls; each call also creates a new Gson for the gson field.
     * Redirects are not followed, so a 3xx response reaches the callback as is.
     */
    public OkHttpClient Okhttp(final Context context) {
        gson = new Gson();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                MyLog.v("------REQUEST-Interceptor------", message);
                // For the generateKey call, OkHttp's response log line carries the elapsed time in
                // ms. Those lines accumulate in list_ms across calls, and the whole list is
                // republished to GlobalVars each time.
                if (message.contains("users/client/auth/generateKey") && message.contains("ms")) {
                    list_ms.add(message);
                    GlobalVars.getInstance().setDiagnose_ms(list_ms);
                    Log.i("list_mslist_ms", "Okhttp: " + list_ms.toString());
                }

            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient
                .Builder()
                .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(5, TimeUnit.SECONDS)
                .followRedirects(false)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new AddCookiesInterceptor(context))
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
    }

    /**
     * Adds device headers to every request. Server type 1 gets only the saved cookie. Other types
     * get token, timestamp, request id and an MD5 finger signature. Any exception while building
     * yields a bodiless GET to a placeholder URL.
     */
    public Request Request(Context context, String requestUrl, final String requestMethod, Object requestBody1) {
        Request.Builder builder = new Request.Builder();
        String mac_address, cookie, key, finger, stringSignContent, requestid;
        Long strTimeStamp;
        Request request = null;
        RequestBody requestBody;
        cookie = Utils.getInstance().getCookie(context);
        try {
            builder
                    .url(requestUrl)
                    .addHeader("featureCode", Utils.getInstance().getUniqueID(context))//特征码
                    .addHeader("model", Build.BRAND.toUpperCase() + "_" + Build.MODEL)//设备型号 厂商 系列
                    .addHeader("systemInfo", "Android" + " " + Build.VERSION.RELEASE)//登录系统及版本
                    .addHeader("userDeviceName", Build.BRAND.toUpperCase() + "_" + Build.MODEL)//设备名称
                    .addHeader("endevid", "acme")
                    .addHeader("terminalInfo", "EnAPP-Android-v" + VersionCodeUtil.getVersionName(context))
                    .addHeader("Accept-Language", "zh-CN");//国际化 语言
            // Type 1 requests are unsigned and always send the stored cookie, with or without a
            // token.
            if (Utils.getInstance().getSERVERTYPE(context) == 1) {
                builder
                        .addHeader("Cookie", cookie);

                if (requestMethod.equals(GlobalVars.getInstance().GET_REQ_METHOD)) {
                    request = builder
                            .get()
                            .build();
                } else if (requestMethod.equals(GlobalVars.getInstance().POST_REQ_METHOD) || requestMethod.equals(GlobalVars.getInstance().PUT_REQ_METHOD)) {
                    if (requestBody1 == null || requestBody1 == "") {
                        request = builder.method(requestMethod, RequestBody.create(null, new byte[0])).build();//传递的body为null时，request的body为空
                    } else {
                        String bodyJson = new Gson().toJson(requestBody1);
                        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson);
                        request = builder.method(requestMethod, requestBody).build();
                    }
                }
            } else {
                String deviceInfo = Utils.getIpAddressString();
                mac_address = Utils.getInstance().getMacAddress();
                strTimeStamp = new Date().getTime();
                requestid = "";
                // 32 random decimal digits; the same string goes into the requestId header, the
                // key and the signed content.
                for (int i = 0; i < 32; i++) {
                    requestid = requestid + String.valueOf((int) (Math.random() * 10.0));
                }
                String token_value = Utils.getInstance().getToken(context);
                // With a token, the key also covers the "Bearer ..." value, so the signature
                // depends on the token. Without one, Cookie and Authorization are sent as empty
                // headers.
                if (token_value.length() > 0) {
                    key = "acme" + requestid + "Bearer " + token_value;
                    builder
                            .addHeader("Cookie", cookie)
                            .addHeader("Authorization", "Bearer " + token_value);
                } else {
                    key = "acme" + requestid;
                    builder
                            .addHeader("Cookie", "")
                            .addHeader("Authorization", "");
                }
                if (deviceInfo != null) {
                    builder
                            .addHeader("Device-Info", deviceInfo);
                }
                builder
                        .addHeader("MacAddress", mac_address)
                        .addHeader("now", strTimeStamp + "")
                        .addHeader("requestId", requestid);

                if (requestMethod.equals(GlobalVars.getInstance().GET_REQ_METHOD)) {
                    // Builds a throwaway GET only to read OkHttp's parsed URL. The signed part is
                    // the text after the first '?', up to any second one.
                    HttpUrl httpUrl = builder.get().build().url();
                    String[] data_source_array = String.valueOf(httpUrl).split("\\?");
                    String data_source = data_source_array.length > 1 ? data_source_array[1] : "";
                    // e.g. with no token, query a=1, now 1000 and requestId 12, the key is acme12
                    // and the signed text is "a=1" + "1000" + "12" + "acme12" = "a=1100012acme12".
                    if (data_source.equals("")) stringSignContent = strTimeStamp + requestid + key;
                    else stringSignContent = data_source + strTimeStamp + requestid + key;
                    finger = MD5Utils.getMD5Str(stringSignContent);
                    builder
                            .addHeader("finger", finger)
                    ;
                    request = builder
                            .get()
                            .build();
                } else if (requestMethod.equals(GlobalVars.getInstance().POST_REQ_METHOD) || requestMethod.equals(GlobalVars.getInstance().PUT_REQ_METHOD)) {
                    // A POST or PUT without data goes out with an empty body and no finger header.
                    if (requestBody1 == null || requestBody1 == "") {
                        request = builder.method(requestMethod, RequestBody.create(null, new byte[0])).build();//传递的body为null时，request的body为空
                    } else {
                        String bodyJson = new Gson().toJson(requestBody1);
                        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson);
                        if (bodyJson.length() == 0)
                            stringSignContent = strTimeStamp + requestid + key;
                        else
                            stringSignContent = bodyJson + strTimeStamp + requestid + key;
                        // Body requests sign the exact JSON text that is sent, followed by
                        // timestamp, request id and key.
                        finger = MD5Utils.getMD5Str(stringSignContent);
                        builder
                                .addHeader("finger", finger);
                        request = builder
                                .method(requestMethod, requestBody)
                                .build();
                    }
                }
            }


        } catch (Exception e) {
            // Reached for a malformed URL or any failing header or body step; callers then receive
            // this placeholder request instead of null.
            request = builder.url("https://mzx").build();
            e.printStackTrace();
        }

        return request;
    }


    /*
     * 判断 URL地址是否真实有效
     */
    public int RequestUrl_Result(String url, String method) throws IOException {
        // Probes url with the given method, no redirects and 3 s timeouts, and returns the HTTP
        // status code; I/O errors are rethrown after disconnecting.
        SSLContext sslContext = null;
        URL url1;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            sslContext.init(null, new TrustManager[]{new EasyX509TrustManager(null)}, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        url1 = new URL(url);

        // The cast only succeeds for https URLs; an http URL's connection is not an
        // HttpsURLConnection, so the cast fails with ClassCastException.
        HttpsURLConnection conn = (HttpsURLConnection) url1.openConnection();
        conn.setRequestMethod(method);
        conn.setSSLSocketFactory(sslContext.getSocketFactory());
        conn.setHostnameVerifier(SSLSocketClient.getHostnameVerifier());

        conn.setInstanceFollowRedirects(false);//关闭重定向
        conn.setRequestProperty("Accept", "application/json");//设置接受类型
        // setRequestProperty replaces the earlier value for the same key, so only this Accept
        // value is sent.
        conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");//设置接受所有类型
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);

        //加上循环打印获取返回的服务器参数
        Map<String, List<String>> headerFields = conn.getHeaderFields();
        // Reading header fields already performs the request, so these are the server's response
        // headers.
        for (Map.Entry<String, List<String>> headerField : headerFields.entrySet()) {
            Log.e("TAG", "RequestUrl_Result: " + headerField);
        }
        try {
            conn.connect();
            // getInputStream throws for 4xx and 5xx statuses, so the code is returned only for
            // lower statuses; higher ones surface as the rethrown IOException.
            conn.getInputStream().close();
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
        int responseCode = conn.getResponseCode();
        Log.d("responseCode", "result=============" + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            Log.d("responseCode", "result=============");
        } else {
            Log.d("responseCode", "result=============" + conn.getResponseMessage());
        }
        conn.disconnect();
        return responseCode;
    }

    /**
     * Wraps code, message and URL in a TunnelListen event and posts it on the default EventBus.
     */
    public void ResponseCode(String reqURL, String code, String message) {
        ReceiveBean.TunnelListen receiveBean_tl = new ReceiveBean.TunnelListen();
        receiveBean_tl.setMycontent(code, message, reqURL);
        EventBus.getDefault().post(receiveBean_tl);
        MyLog.v("ResponseCode:" + reqURL + "---", "massage:" + message);
    }

    /**
     * Synchronized because the logging interceptor appends from OkHttp threads; nothing in this
     * class clears it.
     */
    List<String> list_ms = Collections.synchronizedList(new ArrayList<>());
}
