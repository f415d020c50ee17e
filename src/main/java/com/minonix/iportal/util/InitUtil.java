/*
 * Runs the splash-screen startup: init stores device and login defaults, shows the welcome layout,
 * starts the client-config request and, when Upgrader.init returns true, schedules guideRunnable
 * after one second. guideRunnable either opens the guide screen or calls upgradeAdvert, which
 * branches on the persisted Init_Net_Config_Tag that the request callbacks write (0 while pending,
 * 1 on success, 2 on failure). upgradeAdvertAgent then reads cached upgrade and ad JSON and shows
 * an upgrade dialog or, after 500 ms, moves on to the pop-up window or the main screen. The
 * progressDialog field is shared by the loading dialog, the APK download dialog and the navigation
 * methods that dismiss it.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.GuideActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.PopWindowActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.InitClientConfigEvent;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.lock.LockLoginActivity;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.mobile.init.core.Upgrader;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InitUtil {
	/**
	 * Loaded from preferences in init and persisted as true only after a successful config
	 * response, so false marks a first launch: the request sends isFirst=1, and upgradeAdvert
	 * shows a loading or retry dialog instead of going straight to the main screen.
	 */
	public boolean Enter_App_Tag = false;
	public final long SLEEP_TIME = 3000;
	/**
	 * Mirrors the persisted tag: 0 is written before each request, 1 after result "1", and 2 after
	 * any other outcome.
	 */
	public long Init_Net_Config_Tag = 0;
	public boolean Has_Upgrade_Tag = false;
	public boolean Has_Advert_Tag = false;
	public String TAG = this.toString();
	public SudyActivity context;

	// 启动页面->引导页面
	private Runnable guideRunnable = new Runnable() {
		@Override
		public void run() {
			// The key holds "1" only after passToMainActivity has stored it, so the first run
			// opens GuideActivity and later runs continue to upgradeAdvert.
			String noNeedGuide = PreferenceUtil.getInstance(context).queryPersistSysString("noNeedGuide1.2.1");
			if (null != noNeedGuide && noNeedGuide.equals("1")) {
				upgradeAdvert();
			} else {
				Intent intent = new Intent(context, GuideActivity.class);
				context.startActivity(intent);
				context.finish();
			}
		}
	};

	private String downloadUrl = "";
	private String newVersion = "";
	/**
	 * Set only from an upgrade JSON whose forceUpdate is 1; when true, cancelling the download
	 * closes the app instead of continuing.
	 */
	private boolean forceUpdate = false;
	private ProgressDialog progressDialog = null;

	public InitUtil(SudyActivity context) {
		this.context = context;
	}

	public void init() {
		// Read before initClientConfig runs, because the request's isFirst parameter is derived
		// from it.
		Enter_App_Tag = PreferenceUtil.getInstance(context).queryPersistSysBoolean("Enter_App_Tag");

		// Its result only gates the delayed guideRunnable below; on false this method schedules no
		// navigation.
		boolean result = Upgrader.init(context);

		// 初始化设备序列号信息
		String mobileId = SeuMobileUtil.getUserSerialNo(context);
		// The MD5 of the serial number is stored here and later sent as the deviceKey request
		// parameter.
		SeuMobileUtil.setUserSerialNoMd5(context, MdUtil.MD5_key(mobileId));
		SeuMobileAppliaction.loadUserConfig(context);
		// 每次启动后设置为1
		PreferenceUtil.getInstance(context).savePersistSys("supportMutiDevice", "1");
		// 从启动页面跳转到应答页面时，需要刷新主页面
		PreferenceUtil.getInstance(context).savePersistSys("NEED_REFRESH_INDEX", true);

		String loginType = PreferenceUtil.getInstance(context).queryPersistSysString("loginType");
		// A missing login type is derived from Urls.LoginType (0 normal, 1 OAuth, 2 WebView); any
		// other value leaves it unchanged before saving.
		if (null == loginType || loginType.length() == 0) {
			if (Urls.LoginType == 0) {
				loginType = "normal";
			} else if (Urls.LoginType == 1) {
				loginType = "OAuth";
			} else if (Urls.LoginType == 2) {
				loginType = "WebView";
			}
			PreferenceUtil.getInstance(context).savePersistSys("loginType", loginType);
		}
		initLogoView(context);
		// May return at once when the last successful request was under four hours ago, leaving
		// the persisted Init_Net_Config_Tag from that earlier run.
		initClientConfig();
		if (result) {
			// 1秒后，执行指定的线程runnable
			new Handler().postDelayed(guideRunnable, 1000);
		}
	}

	public void upgradeAdvertAgent() {
		String upgradeJson = PreferenceUtil.getInstance(context).queryPersistSysString("upgrade_json23.9");
		String versionContent = "";
		// Length above 2 rejects values such as "{}" or "[]", which take the no-upgrade branch and
		// persist the check time.
		if (upgradeJson != null && upgradeJson.length() > 2) {
			JSONObject obj;
			try {
				obj = new JSONObject(upgradeJson);
				// 兼容旧代码，强制弹出提示框
				PreferenceUtil.getInstance(context).saveCacheSys("CheckForUpdateTime23.9", 0L);
				if (obj != null) {
					// getString throws when a key is absent, and the catch then clears
					// Has_Upgrade_Tag even though the JSON itself parsed.
					downloadUrl = obj.getString("downloadUrl");
					newVersion = obj.getString("newVersion");
					versionContent = obj.getString("versionContent");
					if (obj.has("forceUpdate")) {
						forceUpdate = obj.getInt("forceUpdate") == 1;
					}
					PreferenceUtil.getInstance(context).savePersistSys("sudy_version", "1");
				}
				Has_Upgrade_Tag = true;
			} catch (JSONException e) {
				Has_Upgrade_Tag = false;
				PreferenceUtil.getInstance(context).saveCacheSys("CheckForUpdateTime23.9", System.currentTimeMillis());
				PreferenceUtil.getInstance(context).savePersistSys("sudy_version", "0");
				SeuLogUtil.error(e);
			}
		} else {
			Has_Upgrade_Tag = false;
			// 兼容旧代码，未获取到最新版，不再检测
			PreferenceUtil.getInstance(context).saveCacheSys("CheckForUpdateTime23.9", System.currentTimeMillis());
			PreferenceUtil.getInstance(context).savePersistSys("sudy_version", "0");
		}
		// Parsed after the upgrade JSON and before the branch below, because saveForAd sets
		// Has_Advert_Tag, which both the branch and the dialog's cancel path read.
		String adJson = PreferenceUtil.getInstance(context).queryPersistSysString("ad_json");
		if (adJson != null && adJson.length() > 2) {
			JSONObject obj;
			try {
				obj = new JSONObject(adJson);
				saveForAd(obj);
			} catch (JSONException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
		// An upgrade dialog takes over navigation, and its cancel callback continues to the pop-up
		// or main screen; otherwise navigation waits 500 ms.
		if (Has_Upgrade_Tag) {
			// 1.有升级提示，无论是否应答，第一优先级是升级
			showDialog(versionContent);
		} else if (Urls.TargetType == 46 || Urls.TargetType == 271) {
			// 2.从启动页面到应答页面的跳转，可以选择是否显示应答
			String noNeedGuide = PreferenceUtil.getInstance(context).queryPersistSysString("noNeedGuide1.2.1");
			// 2.1有应答
			if (Has_Advert_Tag && (null != noNeedGuide && noNeedGuide.equals("1"))) {
				// For target types 46 and 271, the pop-up also needs the guide to have been
				// completed; otherwise they go to the main screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						passToPopWindow();
					}
				}, 500);
				// 2.2无应答
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						passToMainActivity();
					}
				}, 500);
			}
			// 3.从主页面到应答界面的跳转，默认显示所有的应答
		} else {
			// Other target types open the pop-up whenever an ad id was saved.
			if (Has_Advert_Tag) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						passToPopWindow();
					}
				}, 500);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						passToMainActivity();
					}
				}, 500);
			}
		}
	}

	/**
	 * Builds the title from newVersion and the release notes; confirming downloads to
	 * SettingManager.DIALOG_APK_PATH + "seu_mobile.apk", and cancelling continues the way
	 * upgradeAdvertAgent would.
	 */
	@SuppressLint("InflateParams")
	private void showDialog(String versionContent) {
		String title = "最新版本：" + newVersion + "\r\n" + versionContent;
		AlertDialogUtil.dialog(context, new AlertDialogConfirmListener() {
			@Override
			public void onConfirm() {
				String path = SettingManager.DIALOG_APK_PATH + "seu_mobile" + ".apk";
				File f = new File(path);
				File dir = f.getParentFile();
				// Creates the target folder so the file handler has somewhere to write the
				// download.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				downloadApk(downloadUrl, f);
			}

			@Override
			public void onCancel() {
				super.onCancel();
				if (Has_Advert_Tag) {
					passToPopWindow();
				} else {
					passToMainActivity();
				}
			}

		}, false, forceUpdate, title, "新版本发布啦", "更新", "跳过");
	}

	/**
	 * Opens PopWindowActivity only when an ad id is stored and its remaining-count key is
	 * non-empty; saveForAd writes "" once the shows are used up, which falls through to the main
	 * screen.
	 */
	private void passToPopWindow() {
		String currId = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_ID");
		if (currId.length() > 0) {
			String count = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_COUNT_" + currId);
			if (count.length() > 0) {
				Intent intent = new Intent(context, PopWindowActivity.class);
				context.startActivity(intent);
				context.finish();
			} else {
				passToMainActivity();
			}
		} else {
			passToMainActivity();
		}
	}

	public void upgradeAdvert() {
		Init_Net_Config_Tag = PreferenceUtil.getInstance(context).queryPersistSysLong("Init_Net_Config_Tag");
		// Tag 1 proceeds with the upgrade and ad checks; tag 0 means the request is still pending,
		// and tag 2 means it failed.
		if (Init_Net_Config_Tag == 1) {
			upgradeAdvertAgent();
		} else if (Init_Net_Config_Tag == 0) {
			if (!Enter_App_Tag) {
				// On first launch it waits behind a loading dialog; the request callbacks only
				// dismiss this dialog and post an InitClientConfigEvent.
				progressDialog = CommonProgressDialog.createLoginProgressDialog(context, progressDialog);
			} else {
				passToMainActivity();
			}
		} else {
			if (!Enter_App_Tag) {
				// A failed first launch offers a retry; returning users go on with the
				// configuration they already have.
				alertDialogLoadFaliedTip();
			} else {
				passToMainActivity();
			}
		}
	}

	/**
	 * The passed context must be a SherlockFragmentActivity, or the cast throws.
	 */
	public void initLogoView(Context contex) {
		((SherlockFragmentActivity) contex).setContentView(R.layout.activity_welcome);
	}

	@SuppressLint("InflateParams")
	public void alertDialogLoadFaliedTip() {
		AlertDialogUtil.confirm(context, new AlertDialogConfirmListener() {
			@Override
			public void onConfirm() {
				// Retry always sends a request, because a failed attempt never writes the
				// timestamp that initClientConfig checks.
				initClientConfig();
			}

			@Override
			public void onCancel() {
				super.onCancel();
				context.finish();
			}

		}, false, new String[] { "初始化失败,是否重试？", "", "重试" });
	}

	/**
	 * 初始化系统配置
	 */
	private void initClientConfig() {
		// Written only after result "1", so failures never delay the next attempt.
		long lastTime = PreferenceUtil.getInstance(context).queryCacheSysLong("getDefaultDiteFromNet1.2.1");
		long currentTime = System.currentTimeMillis();
		// 4 * 60 = 240 minutes; within that window the request is skipped entirely.
		if (DateUtil.isInMinutes(lastTime, currentTime, 4 * 60)) {
			return;
		}
		AppCategoryUtil util = new AppCategoryUtil(context, 1);
		util.saveCategorys();
		// 置0，每次启动前强制更新一次，避免网络失败
		PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", 0L);

		RequestParams params = new RequestParams();
		params.put("deviceKey", SeuMobileUtil.getUserSerialNoMd5(context)); // 手机序列号
		params.put("version", "1.2.1");
		params.put("clientType", "android");
		params.put("isFirst", !Enter_App_Tag ? 1 : 0);
		params.put("os", SeuMobileUtil.getPhoneRelease());
		params.put("mobileType", SeuMobileUtil.getPhoneModel());

		String isDebug = PreferenceUtil.getInstance(context).queryPersistSysString("DEBUG_SECRET_UPDATE");
		// The debug flag is sent only when it is exactly "1", and onSuccess resets it to "0", so
		// it applies to a single request.
		if (isDebug.length() == 1 && isDebug.equals("1")) {
			params.put("isDebug", isDebug);
		}

		// Every outcome except result "1" stores tag 2, and every branch posts the same
		// InitClientConfigEvent("ok"), including the failure branches.
		SeuHttpClient.getShortClient().post(Urls.URL_APP_INITCONFIG, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", 2L);
				InitClientConfigEvent event = new InitClientConfigEvent("ok");
				BusProvider.getInstance().post(event);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				PreferenceUtil.getInstance(context).savePersistSys("DEBUG_SECRET_UPDATE", "0");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							// 1,启用保存配置信息；2，不保存
							PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", 1L);
							InitClientConfigEvent event = new InitClientConfigEvent("ok");
							BusProvider.getInstance().post(event);
							PreferenceUtil.getInstance(context).savePersistSys("Enter_App_Tag", true);
							PreferenceUtil.getInstance(context).saveCacheSys("getDefaultDiteFromNet1.2.1", System.currentTimeMillis());
							JSONObject data = response.getJSONObject("data");
							SeuMobileUtil.analyzeClientConfig(context, data);
						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));
							PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", 2L);
							InitClientConfigEvent event = new InitClientConfigEvent("ok");
							BusProvider.getInstance().post(event);
						}
					} catch (JSONException e) {
						PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", 2L);
						InitClientConfigEvent event = new InitClientConfigEvent("ok");
						BusProvider.getInstance().post(event);
						SeuLogUtil.error(e);
					}
				} else {
					PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", 2L);
					InitClientConfigEvent event = new InitClientConfigEvent("ok");
					BusProvider.getInstance().post(event);
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	public void passToMainActivity() {
		// Marks the guide as done, so later launches skip GuideActivity.
		PreferenceUtil.getInstance(context).savePersistSys("noNeedGuide1.2.1", "1");
		// 如果打开手势锁开关，进入手势锁界面
		long userID = SeuMobileUtil.getCurrentUserId();
		int lockPD = 0;
		// A user id of 0 skips the lock lookup; otherwise the per-user gestureLock JSON decides,
		// e.g. {"openClose":"1"} gives lockPD 1 and the lock screen.
		if (userID != 0) {
			String lockJson = PreferenceUtil.getInstance(context).queryPersistSysString("gestureLock" + userID);
			if (lockJson != null && lockJson.length() > 1) {
				try {
					lockPD = Integer.parseInt(new JSONObject(lockJson).get("openClose").toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
		}
		// The loading dialog from upgradeAdvert is dismissed before the hosting activity finishes.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (lockPD == 1) {
			Intent intent = new Intent(context, LockLoginActivity.class);
			context.startActivity(intent);
			context.finish();
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
			context.finish();
		}
	}

	/**
	 * Stores the ad fields under keys suffixed with its id and tracks remaining shows; an object
	 * without "id" clears the keys of the stored ad.
	 */
	private void saveForAd(JSONObject obj) {
		try {
			String currId = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_ID");
			if (obj.has("id")) {
				// Set before the required fields are read, so a missing url or showCount still
				// leaves the flag true after the catch.
				Has_Advert_Tag = true;
				String id = obj.get("id").toString();
				String url = obj.getString("url");
				String type = obj.getString("disappearType");
				int time = obj.getInt("showTime");
				int count = obj.getInt("showCount");
				String title = "";
				if (obj.has("title")) {
					title = obj.getString("title");
				}

				if (currId.equals(id)) {
					String alreadyCount = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_ALREADY_COUNT_" + id);
					int tempCount = 0;
					if (null != alreadyCount && alreadyCount.trim().length() > 0) {
						tempCount = Integer.parseInt(alreadyCount);
					}

					// For the same id, e.g. showCount 5 with 2 already shown, it stores "3"; once
					// the shown count reaches showCount it stores "", and a showCount of 0 is
					// stored as "0".
					if (count == 0) {
						PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + id, count + "");
					} else if (tempCount < count) {
						count = count - tempCount;
						PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + id, count + "");
					} else {
						PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + id, "");
					}
				} else {
					// A new id starts with its full showCount.
					PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + id, count + "");
				}

				PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ID", id);
				PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_URL_" + id, url);
				PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TYPE_" + id, type);
				PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TIME_" + id, time + "");
				PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TITLE_" + id, title + "");
			} else {
				if (currId.length() > 0) {// 若返回值为空，清空缓存信息
					PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ID", "");
					PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_URL_" + currId, "");
					PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TYPE_" + currId, "");
					PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TIME_" + currId, "");
					PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + currId, "");
					PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TITLE_" + currId, "");
					PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ALREADY_COUNT_" + currId, "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	private void downloadApk(String netPath, File f) {
		RequestParams params = new RequestParams();
		// The request is started first so that its final handle can be captured by the dialog's
		// cancel listener; the callbacks use progressDialog, which is assigned below.
		final RequestHandle handle = SeuHttpClient.getClient().get(netPath, params, new SudyFileHttpResponseHandler(f) {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onProgress(int bytesWritten, int totalSize) {
				progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
				// Shown in kilobytes, e.g. totalSize 2,560,000 bytes gives a max of 2500.
				progressDialog.setMax(totalSize / 1024);
				progressDialog.setProgress(bytesWritten / 1024);
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				progressDialog.dismiss();
				// Installs only when the APK's package name and signatures match the installed
				// app; any other result cancels the dialog, which runs the cancel listener.
				if (file.exists() && isSignedLikeInstalledApp(file)) {
					// 下载成功，更新该版本信息，如果远程获取认为需要升级，但缓存数据不需要，勉强可以告诉打开APK
					PreferenceUtil.getInstance(context).savePersistSys("sudy_version", "0");
					// 打开安装包
					FileUtil.openApk(context, file);
				} else {
					// Goes on as a cancelled download does.
					progressDialog.cancel();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Goes on as a cancelled download does.
				progressDialog.cancel();
			}
		});
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getResources().getString(R.string.download_tips));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Each path that ends without installing goes through this listener: user cancel, failure,
		// or a signature mismatch.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				SeuHttpClient.getClient().cancel(handle);
				// Cancelling the download continues to the pop-up or main screen; a forced update
				// closes the app instead.
				if (forceUpdate) {
					context.finish();
				} else {
					passToPopWindow();
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * Any missing package info or signatures gives false; Arrays.equals needs both signature
	 * arrays to match element by element in the same order.
	 */
	private boolean isSignedLikeInstalledApp(File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || installed == null || installed.signatures == null) {
				return false;
			}
			return installed.packageName.equals(archive.packageName) && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			SeuLogUtil.error(e);
			return false;
		}
	}

}
