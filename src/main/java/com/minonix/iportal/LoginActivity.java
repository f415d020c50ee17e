/*
 * Signs a user into the portal and, when the device is outside the campus IP range, first opens a
 * VPN tunnel through EnSDK. doLogin picks the path: a direct loginRequest, or loginNewVpn, after
 * which TunnelListen (a main-thread @Subscribe handler) sends the portal login once the tunnel
 * reports it has started. userName, password and loginRequestSent are shared fields, so the
 * deferred tunnel path reuses the typed credentials and does not send a second request. A
 * successful loginRequest calls getLoginedUserFromNet, which stores the user, starts XMPP, fires
 * three follow-up config requests and then routes to the next screen. When Urls.YiBan is 1 and the
 * SSO client app is installed, the form is hidden and onNewIntent logs in with the SSO token
 * instead.
 */
package com.minonix.iportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.prenser.EnSDK;
import com.Telnelio.TunnelSdk.prenser.EnSDK_TWO;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.Utils;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.app.DefaultAppInstallActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.conncat.Department;
import com.minonix.iportal.db.msg.Cluster;
import com.minonix.iportal.db.rss.NavigationRss;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.lock.LockRegisterActivity;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AESOperator;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.IpUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuActionBarView;
import com.yiban.sso.sdk.SSO;
import com.yiban.sso.sdk.Token;
import com.yiban.sso.sdk.YiBanUser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SudyActivity {
	private ProgressDialog progressDialog = null;
	private ProgressDialog vpnProgressDialog = null;
	/**
	 * Destination activity named by the "toClass" extra; when non-null, a successful login opens
	 * it instead of the default MainActivity or app-install routing.
	 */
	private Class<?> toClazz = null;
	private EditText userNameView;
	private EditText passwordView;
	/**
	 * Stays 0 until getLoginedUserFromNet reads the stored current user; a value still 0 at the
	 * end of that handler is logged as a failed user fetch.
	 */
	private long userId = 0;
	/**
	 * True when opened from the gesture-lock screen; with logBeforeUserId it decides whether to
	 * offer re-registering the gesture after login.
	 */
	private boolean isGestureLock;
	private long logBeforeUserId;
	private TextView loginInfo;
	/**
	 * When true, both back navigation and a successful login return to MainActivity with showType
	 * set to 2.
	 */
	private boolean fromOffline;
	private TextView loginBtn;
	private TextView freshManTip;
	private String TAG = "Kai";
	private EnSDK enSDK;

	private final int TEST_URL_TIMEOUT_MILLIS = 8000;
	private static String VPN_IP = "vpn.campus.example";
	private static int VPN_PORT = 443;
	private int AUTH_MODULE = 2;
	/**
	 * Last credentials read by doLogin, kept as fields because TunnelListen sends them later once
	 * the tunnel is up.
	 */
	private String userName;
	private String password;
	/**
	 * 0 means no portal login has been sent since the VPN path began; loginRequest sets it to 1 so
	 * later tunnel-started events are ignored.
	 */
	private int loginRequestSent = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getString("toClass") != null) {
			String clazz = bundle.getString("toClass");
			try {
				// If the class can't be resolved, toClazz stays null and login falls back to the
				// default routing.
				toClazz = Class.forName(clazz);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}

		// enSDK must be assigned before initNewVpn, which dereferences the field.
		enSDK = EnSDK.getInstance();
		enSDK.EnSDK_DEBUGMODE(true);
		initNewVpn();
		// onDestroy cancels this sign-up through EnSDK_TWO.
		enSDK.EnSDK_TUNNELLISTENSIGNUP(this);

		isGestureLock = intent.getBooleanExtra("isGestureLock", false);
		fromOffline = intent.getBooleanExtra("fromOffline", false);
		logBeforeUserId = intent.getLongExtra("logBeforeUserId", 0);
		initActionBar();

		userNameView = (EditText) findViewById(R.id.username_login);
		passwordView = (EditText) findViewById(R.id.password_login);

		userNameView.addTextChangedListener(tw);
		passwordView.addTextChangedListener(tw);


		loginInfo = (TextView) findViewById(R.id.login_info);

		loginInfo.setVisibility(View.VISIBLE);
		loginInfo.setText(getResources().getString(R.string.login_info));

		loginBtn = (TextView) findViewById(R.id.btn_login);

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				doLogin();

			}
		});

		LinearLayout freshManLayout = (LinearLayout) this.findViewById(R.id.fresh_man_layout);
		freshManTip = (TextView) this.findViewById(R.id.fresh_man_tip);
		// An empty fresh_man_tip_url resource hides the whole new-student link row.
		if (getResources().getString(R.string.fresh_man_tip_url).length() == 0) {
			freshManLayout.setVisibility(View.GONE);
		} else {
			freshManLayout.setVisibility(View.VISIBLE);
		}

		freshManTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, EditLoginInfoActivity.class);
				intent.putExtra("editUrl", getResources().getString(R.string.fresh_man_tip_url));
				intent.putExtra("title", "新生查询");

				// onActivityResult only acts on request code 5002, so returning from this page
				// changes nothing here.
				startActivityForResult(intent, 5003);
			}
		});

		if (Urls.YiBan == 1) {
			PackageInfo info = null;
			try {
				info = getPackageManager().getPackageInfo("com.yiban.app", 0);
			} catch (PackageManager.NameNotFoundException e) {
				SeuLogUtil.error(e);
			}
			// info is null when the package lookup threw, so the user is told the client is
			// missing and keeps the password form.
			if (info == null) {
				toast("未安装易班客户端");
			} else {
				LinearLayout login = (LinearLayout) this
						.findViewById(R.id.login_layout);
				// INVISIBLE hides the form but keeps its layout space; a failed SSO.init below
				// restores it and returns before SSO.login is called.
				login.setVisibility(View.INVISIBLE);
				try {
					SSO.init(this);
				} catch (Exception e) {
					SeuLogUtil.error(e);
					Log.e("SSO init error", "" + e.getMessage());
					// SSO is not usable: the password form comes back
					login.setVisibility(View.VISIBLE);
					return;
				}
				// onNewIntent reads the SSO user from the next intent delivered to this activity
				// and completes the login there.
				SSO.login();
			}
		}
	}

	/**
	 * Both fields are trimmed, so input made only of spaces counts as empty and gets the error
	 * toast without any request being sent.
	 */
	private void doLogin() {
		// 判断登录
		userName = userNameView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		if (userName == null || userName.isEmpty() || password == null
				|| password.isEmpty()) {
			toast("请输入正确的用户名或密码");
		} else {
			//验证是否在校园网范围内，
			if (Urls.TargetType == 251) {
				// Inside the campus range the portal is reached directly, without the tunnel.
				if (IpUtil.ipIsInRange(activity)) {
					loginRequest(userName, password);
				} else {
					// Cleared so the next tunnel-started event may trigger the login.
					loginRequestSent = 0;
					// If the tunnel is already running, the portal login goes out at once;
					// otherwise loginNewVpn starts it and TunnelListen sends the login when the
					// started message arrives.
					enSDK.EnSDK_ISRUNNING(new Callback2() {
						@Override
						public void cack(Object result) {
							if ((Boolean) result){
								loginRequest(userName, password);
							}else {
								loginNewVpn(userName, password);
							}
						}
					});
				}
			} else {
				loginRequest(userName, password);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN )
	public void TunnelListen(ReceiveBean.TunnelListen tunnelListen){
		Log.e("EnSDK_result", "tunnelListen: "+tunnelListen );
		if (tunnelListen.getCode().equals(HttpCode.OK.code())){
			if (tunnelListen.getMycontent().contains("零信任通道启动")) {
				if (SeuMobileUtil.getCurrentUser() != null
						|| loginRequestSent != 0){
					return;
				
				}

				// The VPN progress dialog is closed before loginRequest opens the login dialog.
				if (vpnProgressDialog != null) {
					vpnProgressDialog.dismiss();
				}
				loginRequest(userName, password);


			}
		}

	}

	/**
	 * Fills INITBean with the tunnel host, ports and SPA secret from Urls; the generated-key
	 * callback is left empty, so nothing here waits for it.
	 */
	private void initNewVpn() {
		final INITBean initBean =new INITBean();

		//服务协同地址
		initBean.setEnsbrainHost(Urls.VpnHost);

		//服务协同端口
		initBean.setEnsbrainPort(Urls.VpnPort);

		//vpn服务器端SSL服务端口，443
		initBean.setDoorPort(Urls.VpnDoorPort);

		//vpn服务器SPA服务UDP端口，62201
		initBean.setSpaServerPort(Urls.VpnSpaPort);

		//SPA密码
		initBean.setSpaSharedSecret(Urls.VpnSpaSecret);

		enSDK.EnSDK_INIT(activity, initBean, new Callback2<GenerateKey>() {
			@Override
			public void cack(GenerateKey generateKey) {
			}
		});

	}

	/**
	 * Shows the VPN progress dialog and submits the credentials to the tunnel SDK. Only failure is
	 * handled in the callback; success goes on through the TunnelListen event. A null result is
	 * ignored.
	 */
	private void loginNewVpn(final String userName, final String password) {
		vpnProgressDialog = CommonProgressDialog.createVpnLoginProgressDialog(this, progressDialog);
		vpnProgressDialog.setOnKeyListener(onVpnKeyListener);

		final LOGINBean loginBean =new LOGINBean();

		loginBean.setUsername(userName);
		loginBean.setPassword(password);
		Utils.getInstance().setSERVERTYPE(this, 1);

		enSDK.EnSDK_LOGIN(this, loginBean, new Callback2<ResultBean>() {
			@Override
			public void cack(final ResultBean o) {
				if (o != null) {
					if (!o.getCode().equals(HttpCode.OK.code())) {
						// The dialog and toast are posted to the main thread because they touch
						// the UI.
						AsyncUtil.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if (vpnProgressDialog != null) {
									vpnProgressDialog.dismiss();
								}
								toast("vpn登录失败：" + o.getMessages());
								return;
							}
						});
					}
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Urls.TargetType == 251) {
			if (!IpUtil.ipIsInRange(activity)) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Leaves the tunnel events onCreate signed up for.
		EnSDK_TWO.getInstance().EnSDK_LISTENINGTOCANCELLATION(this);
		super.onDestroy();
	}

	/**
	 * Sets loginRequestSent before the network call, so a tunnel event arriving while the request
	 * is in flight is ignored; the previous dialog is passed to createLoginProgressDialog.
	 */
	private void loginRequest(final String userName, final String password) {
		loginRequestSent = 1;
		progressDialog = CommonProgressDialog.createLoginProgressDialog(this, progressDialog);
		progressDialog.setOnKeyListener(onKeyListener);
		LoginService.getInstance().doLogin(userName, password,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						// Only 200 counts as success; any other status reaching onSuccess does
						// nothing beyond onFinish closing the dialog.
						if (statusCode == 200) {
							// 登录成功
							String encryptedUserName = AESOperator.getInstance().encrypt(userName);
							PreferenceUtil.getInstance(activity).savePersistSys("userName", encryptedUserName);
							String encryptedPassword = AESOperator.getInstance().encrypt(password);
							PreferenceUtil.getInstance(activity).savePersistSys("password", encryptedPassword);
							// After the user was kicked, six cached tables are emptied before the
							// new user is fetched. An SQLException skips the remaining clears, but
							// isKick is still reset, so the next login does not clear them again.
							if (MainActivity.isKick) {
								try {
									TableUtils.clearTable(DBHelper.getInstance(
											getApplicationContext())
											.getConnectionSource(),
											Department.class);
									TableUtils.clearTable(DBHelper.getInstance(
											getApplicationContext())
											.getConnectionSource(),
											DepartmentUser.class);
									TableUtils.clearTable(DBHelper.getInstance(
											getApplicationContext())
											.getConnectionSource(),
											User.class);
									TableUtils.clearTable(DBHelper.getInstance(
											getApplicationContext())
											.getConnectionSource(),
											NavigationRss.class);
									TableUtils.clearTable(DBHelper.getInstance(
											getApplicationContext())
											.getConnectionSource(), Friend.class);
									TableUtils.clearTable(DBHelper.getInstance(
											getApplicationContext())
											.getConnectionSource(), Group.class);
								} catch (SQLException e) {
									SeuLogUtil.error(e);
									e.printStackTrace();
								}
								MainActivity.isKick = false;
							}

							// The login response headers are passed along so that a failed user
							// fetch can be logged together with them.
							getLoginedUserFromNet(headers);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// 登录有问题
						progressDialog.dismiss();
						SeuLogUtil.error("doLogin", error + ":" + ((headers != null) ? Arrays.toString(headers) : headers));
						// A 401 carries the reason in the loginErrCode, actionUrl and
						// loginErrorText headers.
						if (statusCode == 401) {
							// 认证未通过
							String errCode = "";
							String errUrl = "";
							String errMsg = "";
							// Null headers are treated as empty, so every code stays "" and the
							// generic message below is shown.
							for (Header h : headers == null ? new Header[0]
									: headers) {
								if ("loginErrCode".equals(h.getName())) {
									errCode = h.getValue();
								} else if ("actionUrl".equals(h.getName())) {
									errUrl = h.getValue();
								} else if ("loginErrorText".equals(h.getName())) {
									errMsg = h.getValue();
								}
							}

							// Each known code shows its own message and returns; an unknown 401
							// code falls through to the final else and shows the generic
							// server-error toast.
							if ("20001".equals(errCode)) {
								// 用户名密码错误
								toast("用户名或密码错误，请重新输入");
								return;
							} else if ("20003".equals(errCode)) {
								// 首次登陆
								if (errUrl != null && errUrl.length() > 0) {
									Intent intent = new Intent(LoginActivity.this, EditLoginInfoActivity.class);
									intent.putExtra("editUrl", errUrl);
									intent.putExtra("title", "修改信息");

									startActivityForResult(intent, 5002);
									return;
								} else {
									AlertDialogUtil.alert(activity, null,
											getResources().getString(R.string.first_login_error));
									return;
								}
							} else if ("20004".equals(errCode)) {
								toast("该学号/工号已不是在校师生了");
								return;
							} else if ("20005".equals(errCode)) {
								toast("此账号已禁用");
								return;
							} else if ("20010".equals(errCode)) {
								// Code 20010 uses a built-in lockout message when the header is
								// empty; otherwise the header is URL-decoded as UTF-8, and if
								// decoding throws, the raw header text is shown.
								if (errMsg == null || errMsg.length() == 0) {
									errMsg = "登录账号已锁定，请3分钟后再试一次";
								} else {
									try {
										errMsg = URLDecoder.decode(errMsg, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										SeuLogUtil.error(e);
										e.printStackTrace();
									}
								}

								toast(errMsg);
								return;
							}
						}

						// 0 means no response arrived; -10 and -11 report failed push
						// registration.
						if (statusCode == 0) {
							toast("无法连接到服务器,请重试");
						} else if (statusCode == -10) {
							toast("注册push服务失败,请稍后重试");
						} else if (statusCode == -11) {
							toast("注册miPush服务失败,请稍后重试");
						} else {
							toast("服务器响应异常，登录失败");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure and closes the dialog unless the
						// activity is already finishing.
						if (!isFinishing()) {
							progressDialog.dismiss();
						}
					}
				});
	}



	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 5002 is handled: "success" logs in again with the current
		// field text, and "reLogin" clears the password and asks the user to log in again.
		if (resultCode == RESULT_OK && requestCode == 5002) {
			String webViewResult = data.getStringExtra("webViewResult");
			if (webViewResult != null) {
				if (webViewResult.equals("success")) {
					// 信息变更成功，执行一次自动登录
					doLogin();
				} else if (webViewResult.equals("reLogin")) {
					// 提示重新登录
					passwordView.setText("");
					toast("用户信息变更，请重新登录。");
				}
			}
		}
	}



	@Override
	public void finish() {
		// Every finish, including back navigation and post-login exits, broadcasts
		// com.minonix.iportal.LoginCast.
		Intent intent = new Intent("com.minonix.iportal.LoginCast");
		sendBroadcast(intent);
		super.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A null SSO user means the intent did not come from SSO and is ignored. Public String and
		// int fields are logged by reflection, then the saved token is sent as the password with
		// the fixed username "yiban". Any exception is logged and no login is attempted.
		YiBanUser user = SSO.parserUserData(intent);
		if (user != null) {
			try {
				Field[] fs = user.getClass().getFields();
				for (Field f : fs) {
					if (f.getType().getSimpleName().equals("String")) {
						// log the info
						Log.e("field",
								String.format("%s=%s", f.getName(),
										f.get(user)));
					} else if (f.getType().getSimpleName().equals("int")) {
						Log.e("field",
								String.format("%s=%d", f.getName(),
										f.getInt(user)));
					}
				}
				Token token = Token.loadToken(this);
				loginRequest("yiban", token.token);

			} catch (Exception e) {
				SeuLogUtil.error(e);
				Log.e("YIBAN_onNewIntent", "Exception" + e.getMessage());
			}
		}
	}

	/**
	 * The left action-bar button uses backListener, so it behaves like the system back key.
	 */
	private void initActionBar() {
		SeuActionBarView.ActionBarBuilder builder = new SeuActionBarView.ActionBarBuilder(this);
		builder.leftViewOptions(R.drawable.nav_back_white, R.drawable.app_bg, backListener);
		builder.centerViewOptions(R.drawable.app_bg, null);
		builder.centerTextViewOptions("登录", 0);
		builder.actionBarBackgroundOptions(R.drawable.actionbar_bg_my);

		SeuActionBarView actionBarView = new SeuActionBarView(this, null);
		actionBarView.init(builder);

		CommonActionBar.getInstance().setActionBar(this, actionBarView, getResources().getDrawable(R.drawable.actionbar_bg_my));
	}

	private void exitActivity() {
		// Gesture-lock or offline callers are returned to MainActivity, with offline also setting
		// showType 2; any other caller simply finishes.
		if (isGestureLock || fromOffline) {
			if (fromOffline) {
				MainActivity.showType = 2;
			}
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	public void synCookies(Context context, String url, String tokenInof) {
		// CookieSyncManager.createInstance must run before getInstance, and sync flushes the
		// cookie set on CookieManager.
		CookieSyncManager.createInstance(context);
		CookieManager cookiemanager = CookieManager.getInstance();
		cookiemanager.setAcceptCookie(true);
		cookiemanager.setCookie(url, tokenInof);
		CookieSyncManager.getInstance().sync();
	}
	//登录完以后，从服务器拉取用户信息，用于保存到数据库

	private void getLoginedUserFromNet(final Header[] loginHeaders) {
		// Posts with empty params to Get_Logined_User_URL; only result "1" with a data object
		// leads on to storing the user and routing.
		RequestParams params = new RequestParams();
		SeuHttpClient.getClient().post(Urls.Get_Logined_User_URL, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject responseBody) {
						if (responseBody != null) {
							try {
								String result = responseBody.getString("result");
								if (result.equals("1")) {
									JSONObject obj = responseBody
											.getJSONObject("data");
									String userJson = obj.toString();
									User user = SeuMobileUtil.parseUser(userJson);
									// An unparsable user returns quietly; the userId == 0 log
									// below never runs on this path.
									if (user == null) {
										return;
									}

									// A user without a device value stops the login with a toast,
									// and the full headers and JSON are logged.
									if (user.getDevice() == null || user.getDevice().isEmpty()) {
										SeuLogUtil.error("loginuserError",
												MessageFormat.format("login header[{0}] \n get user [{1}], userjson[{2}]", Arrays.toString(loginHeaders), Arrays.toString(headers), userJson));
										toast("获取不到用户的设备号");
										return;
									}

									String serialNoMd5 = SeuMobileUtil.getUserSerialNoMd5(getApplicationContext());
									// The device value is stored only when no serial hash is saved
									// yet, so an existing value is never replaced.
									if (serialNoMd5.length() == 0) {
										SeuMobileUtil.setUserSerialNoMd5(getApplicationContext(), user.getDevice());
									}
									// The previous user is cleared before the new JSON is stored,
									// so getCurrentUserId below reads the new user.
									SeuMobileUtil.clearCurrentUser();
									SeuMobileUtil.updateUser(userJson);
									PreferenceUtil
											.getInstance(getApplicationContext())
											.savePersistSys(
													"NEED_REFRESH_INDEX",
													true);

									XMPPManager.getInstance().start();

									PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Navigation_Rss_Column_Time, 0L);
									userId = SeuMobileUtil.getCurrentUserId();

									// These three requests run asynchronously and are not awaited;
									// routing and finish below happen without their results.
									getMsgConfig();
									getGmsgConfig();
									saveUserMobile();
									PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time, 0L);

									//删除原有的栏目
									try {
										TableUtils.clearTable(DBHelper.getInstance(getApplicationContext()).getConnectionSource(), NavigationRss.class);
									} catch (SQLException e) {
										SeuLogUtil.error(e);
										e.printStackTrace();
									}
									// Logging in as a different user than the last one resets the
									// three new-app markers.
									long oldUserId = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysLong("Last_Login_User_Id");
									if (userId != oldUserId) {
										PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_NAMES", "");
										PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_TIME", 0L);
										PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_IDS", "");
									}

									MainActivity.isLogin = true;
									if (toClazz != null) {
										// Same user returning from the gesture lock: a dialog
										// offers to register a new gesture. Confirm opens
										// LockRegisterActivity, and cancel goes to toClazz with
										// RESULT_OK.
										if (isGestureLock && logBeforeUserId == userId) {//本人解锁,手势密码已经被清除
											AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
												@Override
												public void onConfirm() {
													Intent intent = new Intent(LoginActivity.this, LockRegisterActivity.class);
													intent.putExtra("isGestureLock", isGestureLock);
													startActivityForResult(intent, 3044);
													finish();
												}
												@Override
												public void onCancel() {
													super.onCancel();
													Intent intent = new Intent(LoginActivity.this, toClazz);
													startActivity(intent);
													setResult(RESULT_OK);
													finish();
												}
											}, false, new String[]{"旧的手势密码已被清除，是否重新设置？"});
										} else {
											Intent intent = new Intent(LoginActivity.this, toClazz);
											startActivity(intent);
											setResult(RESULT_OK);
											finish();
										}
									} else {
										// Without toClazz, a user with apps returns to
										// MainActivity (offline) or to the caller with RESULT_OK,
										// and a user without apps is sent to
										// DefaultAppInstallActivity.
										if (AppOperationUtil.hasUserApp()){
											if (fromOffline) {
												Intent intent = new Intent(activity, MainActivity.class);
												MainActivity.showType = 2;
												startActivity(intent);
												finish();
											} else {
												setResult(RESULT_OK);
												finish();
											}
										}else {
											Intent intent = new Intent(activity, DefaultAppInstallActivity.class);
											startActivity(intent);
											setResult(RESULT_OK);
											finish();
										}
									}
								} else {
									String reason = responseBody.getString("reason");
									SeuLogUtil.error(TAG, reason);
								}

							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}

						}

						// Catches every path that never set userId, such as a result other than
						// "1", a JSON error or a null body, and logs both sets of headers.
						if (userId == 0) {
							SeuLogUtil.error("Login", MessageFormat
									.format("login header[{0}] \n get user [{1}]", Arrays.toString(loginHeaders), Arrays.toString(headers)));
						}

						super.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * Sent without login and saves isReceivePushMsg and isVoiceAlert as the user preferences
	 * exitIsReceiveMsg and msgVoiceConfig; a missing key throws JSONException, which is logged,
	 * and the values after it are not saved.
	 */
	private void getMsgConfig() {
		RequestParams params = new RequestParams();
		params.setNeedLogin(false);
		SeuHttpClient.getClient().post(Urls.GET_MSG_CONFIG, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject responseBody) {
						if (responseBody != null) {
							try {
								String result = responseBody.getString("result");
								if (result.equals("1")) {
									JSONObject obj = responseBody
											.getJSONObject("data");
									String isReceivePushMsg = obj
											.getString("isReceivePushMsg");
									PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("exitIsReceiveMsg", isReceivePushMsg);
									String msgVoiceConfig = obj.getString("isVoiceAlert");
									PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("msgVoiceConfig", msgVoiceConfig);
								} else {
									String reason = responseBody.getString("reason");
									SeuLogUtil.error(getApplicationContext().getClass().getName(), reason);
								}

							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}

						}
						super.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * Registers the current user id with the stored serial hash; both responses are passed to the
	 * superclass and not inspected.
	 */
	private void saveUserMobile() {
		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		params.put("userId", SeuMobileUtil.getCurrentUserId());
		params.put("mobileId", SeuMobileUtil.getUserSerialNoMd5(getApplicationContext()));
		SeuHttpClient.getClient().post(Urls.Save_User_Mobile_URL, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
			}

		});
	}

	/**
	 * Each group entry becomes a Cluster row keyed by groupId, e.g.
	 * {"groupId":"g1","config":{"isEnableGroupNotice":"0"}} gives boxId g1 with msgToggle 0. A
	 * database error skips only that entry, but a JSONException ends the loop for the remaining
	 * groups.
	 */
	private void getGmsgConfig() {
		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.GROUP_GET_MSG_CONFIG, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject responseBody) {
						if (responseBody != null) {
							try {
								String result = responseBody.getString("result");
								if (result.equals("1")) {
									JSONArray array = responseBody
											.getJSONArray("data");
									if (array == null)
										return;
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = (JSONObject) array
												.get(i);
										String id = obj.getString("groupId");
										String status = obj.getJSONObject(
												"config").getString(
												"isEnableGroupNotice");

										Cluster c = new Cluster();
										c.setBoxId(id);
										c.setMsgToggle(status.equals("1") ? 1
												: 0);
										try {
											DBHelper.getInstance(
													getApplicationContext())
													.getClusterDao()
													.createOrUpdate(c);
										} catch (SQLException e) {
											SeuLogUtil.error(e);
											e.printStackTrace();
										}
									}
								} else {
									String reason = responseBody
											.getString("reason");
									SeuLogUtil.error(TAG, reason);
								}

							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}

						}
						super.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						// Of the three follow-up requests, only this one tells the user about a
						// network failure.
						toast(getString(R.string.networkerror));
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * The back key only closes the dialog; the login request keeps running, and returning false
	 * leaves the key event unconsumed.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				progressDialog.dismiss();
			}
			return false;
		}
	};
	/**
	 * Closing the VPN dialog does not cancel the tunnel login; a later tunnel-started event still
	 * triggers TunnelListen.
	 */
	private DialogInterface.OnKeyListener onVpnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				vpnProgressDialog.dismiss();
			}
			return false;
		}
	};

	/**
	 * Uses the untrimmed text, so fields holding only spaces show the active button style even
	 * though doLogin rejects them.
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String userName  = userNameView.getText().toString();
			String passWord = passwordView.getText().toString();
			if (userName.length() > 0 && passWord.length() > 0) {
				loginBtn.setBackgroundResource(R.drawable.login_bg);
			} else {
				loginBtn.setBackgroundResource(R.drawable.corner_view_login_gray);
			}
		}
	};

	/**
	 * Routes the action-bar back button through exitActivity, matching onBackPressed.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};
}
