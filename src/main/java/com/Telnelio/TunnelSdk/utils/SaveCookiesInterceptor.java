/*
 * Runs the request unchanged and, depending on the server type from Utils, records response
 * headers. Type 1 flags Current-Version, and type 2 stores Version, finger and requestId.
 * Set-Cookie is stored for any type. The body is never read, so the original response is returned
 * as is.
 */
package com.Telnelio.TunnelSdk.utils;

import android.content.Context;
import android.util.Log;

import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

//在发起请求后，获取到响应数据
public class SaveCookiesInterceptor implements Interceptor {
	private Context context;

	public SaveCookiesInterceptor(Context context) {
		this.context = context;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {

		Response origin = chain.proceed(chain.request());
		Utils utils = Utils.getInstance();
		int type = utils.getSERVERTYPE(context);
		// Server type 1 only records that a Current-Version header is present; other types besides
		// 2 record no version headers.
		if (type == 1) {
			if (!utils.isEmpty(origin.headers("Current-Version"))) {
				MyLog.v("current_versionResponse", "successTunnel: 1.2.0以上");
				utils.setCurrent_Version(context, true);
			}
		} else if (type == 2) {
			if (!origin.headers("Version").isEmpty()) {
				String version = utils.encodeRequestId(origin.headers("Version"));
				Log.i("current_versionResponse", "intercept1: " + version);
				utils.setTokenVersion(context, version);
				utils.setVersion(context, true);
			}
			if (!origin.headers("finger").isEmpty()) {
				// The finger value is stored for later use rather than checked here.
				List headers = origin.headers("finger");
				String finger = utils.encodeRequestId(headers);
				Log.i("asdasdasdas", "intercept1: " + headers);
				utils.setFinger(context, finger);
			}

			if (!origin.headers("requestId").isEmpty()) {
				String requestid = utils.encodeRequestId(origin.headers("requestId"));
				utils.setRequestId(context, requestid);

			}

		}


		// Cookies are saved whenever Set-Cookie headers appear, whatever the server type.
		if (!origin.headers("set-cookie").isEmpty()) {


			String ssoToken = utils.encodeCookie(origin.headers("set-cookie"));
			utils.setCookie(context, ssoToken);
		}

		return origin;

	}

}
