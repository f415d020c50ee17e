/*
 * Shows a web app inside a SeuWebView, configured by Intent extras for its URL, title, action bar
 * buttons, full screen and orientation. The back, close and right buttons first run a script that
 * dispatches a DOM event to the page. The page can set cancelBehavior on that event to stop the
 * native action. Long-pressing an image opens a dialog that saves the image with an AsyncTask or,
 * when the image decodes as a QR code, opens the decoded result. A CLOSE_ACTIVITY broadcast
 * finishes the activity, and onResume re-applies the requested orientation.
 */
package com.minonix.iportal.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudySwipeActivity;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.service.js.JsInterface;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuWebView;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.view.CustomDialog;
import com.minonix.iportal.view.SeuActionBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 普通应用webVIew界面
 */
public class HtmlAppActivity extends SudySwipeActivity {

	/**
	 * Broadcast action that finishes this activity. Each instance registers closeAll for it in
	 * onCreate and unregisters it in onDestroy.
	 */
	public static final String CLOSE_ACTIVITY = HtmlAppActivity.class.getName()+"_close";

	/**
	 * Intent extra keys read in onCreate. For the int extras, only the value 1 turns the option
	 * on, and a missing extra counts as 0.
	 */
	public static final String AppUrl = "appUrl";
	public static final String AppName = "appName";
	public static final String AppDisplayBar = "appDisplayBar";
	public static final String APP_ID = "APP_ID";
	public static final String Orientation = "orientation";

	// 是否隐藏状态栏、关闭按钮、返回按钮
	public static final String HideStatusBar = "hideStatusBar";
	/**
	 * Only the value 1 hides the control. Any other value keeps it.
	 */
	public static final String HideCloseButton = "hideCloseButton";
	public static final String HideBackButton = "hideBackButton";
	// 右按钮类型，settingButton|addButton|moreButton
	public static final String RightButtonType = "rightButtonType";
	// 标题
	public static final String Title = "title";

	protected SeuWebView webView;

	private ProgressBar progressbar;

	private String appUrl;
	private String appName;
	private int appDisplayBar;

	private int hideStatusBar;
	private int hideCloseButton;
	private int hideBackButton;
	private String rightBtnType;
	private String title;

	private TextView centerTextView;
	private TextView leftTextView;
	private FrameLayout frameLayout;
	private LinearLayout leftll;
	private ImageView leftImageView;

	/**
	 * Set on the first back click so that the close text is scheduled at most once for this
	 * activity.
	 */
	private boolean hasShow;
	private BroadcastReceiver closeAll = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			HtmlAppActivity.this.finish();
		}
	};

	/**
	 * Read in onResume: "sensor" leaves rotation free, "landscape" locks landscape, and any other
	 * value locks portrait. A missing or empty extra becomes "portrait".
	 */
	private String orientation = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		appUrl=intent.getStringExtra(AppUrl);
		appName=intent.getStringExtra(AppName);
		appDisplayBar = intent.getIntExtra(AppDisplayBar, 0);
		String appId = intent.getStringExtra(APP_ID);
		hideStatusBar = intent.getIntExtra(HideStatusBar, 0);
		hideCloseButton = intent.getIntExtra(HideCloseButton, 0);
		hideBackButton = intent.getIntExtra(HideBackButton, 0);
		rightBtnType = intent.getStringExtra(RightButtonType);
		title = intent.getStringExtra(Title);
		orientation = intent.getStringExtra(Orientation);
		if(orientation == null || orientation.equals(""))
			orientation = "portrait";

		IntentFilter filter = new IntentFilter(CLOSE_ACTIVITY);
		registerReceiver(closeAll,filter);


		// A missing title falls back to appName. The result is used for the action bar text and as
		// the web view's default title.
		if(title == null)
			title = appName;
		// The fullscreen flag and requestWindowFeature run before setContentView, because window
		// features must be requested before content is set.
		if(hideStatusBar==1){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// With appDisplayBar 1, initActionBar never runs. centerTextView then stays null when it
		// is passed to setTitleView.
		if(appDisplayBar==1){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}else{
			initActionBar();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_app);
		progressbar = (ProgressBar)findViewById(R.id.webview_progressbar);
		progressbar.setProgress(0);
		webView = (SeuWebView)findViewById(R.id.app_html_webview);
		//长点击图片弹出dialog
		webView.setmCallBack(new SeuWebView.LongClickCallBack() {
			@Override
			public void onLongClickCallBack(String imgUrl) {
				// QR decoding runs on a worker thread and then posts message 0 to handler.
				// showDialog runs at once, so the dialog opens with the save item only, and the QR
				// item can be added once decoding ends.
				new Thread(){
					@Override
					public void run() {
						imgurl = imgUrl;
						//decodeImage()方法用作判断是否是二维码
						ImageUtil.decodeImage(imgurl);
						handler.sendEmptyMessage(0);
					}
				}.start();
				showDialog();
			}
		});

		webView.setProgressBar(progressbar);
		webView.setTitleView(centerTextView);
		webView.setDefaultTitle(title);
        // Nothing is loaded without appUrl. With an appId, the page is loaded with a second
        // argument built from JSAddress("a", appId).toString().
        if(appUrl!=null) {
            if (appId == null) {
                webView.loadUrl(appUrl);
            } else {
                JSAddress address = new JSAddress("a", appId);
                webView.loadUrl(appUrl, address.toString());
            }
        }

	}

	/**
	 * Runs before super.onCreate and setContentView. The views it looks up by id are kept in
	 * fields that the back and close logic and the title view rely on.
	 */
	private void initActionBar()
	{
		//通过SeuActionBarView.ActionBarBuilder设置ActionBar
		SeuActionBarView.ActionBarBuilder builder = new SeuActionBarView.ActionBarBuilder(this);
		builder.centerViewOptions(R.drawable.app_bg, null);
		builder.centerTextViewOptions(title, 0);
		if(hideCloseButton != 1){
		}
		builder.actionBarBackgroundOptions(R.drawable.actionbar_bg_app);

		// The three known types map to icons. Any other non-empty value is shown as white text on
		// the button. Every case uses rightListener, and a null or empty type adds no right
		// button.
		if(rightBtnType!=null && !rightBtnType.equals("")){
			if(rightBtnType.equals("addButton")){
				builder.rightViewOptions(R.drawable.app_html_addbutton, rightListener);
			}else if(rightBtnType.equals("settingButton")){
				builder.rightViewOptions(R.drawable.app_html_settingbutton, rightListener);
			}else if(rightBtnType.equals("moreButton")){
				builder.rightViewOptions(R.drawable.app_html_morebutton, rightListener);
			}else{
				builder.rightViewOptions(R.drawable.app_bg, rightListener);
				builder.rightTextViewOptions(rightBtnType, getResources().getColor(R.color.white_bg));
			}
		}

		SeuActionBarView actionBarView = new SeuActionBarView(HtmlAppActivity.this, null);
		actionBarView.init(builder);
		CommonActionBar.getInstance().setActionBar(this, actionBarView,this.getResources().getDrawable(R.drawable.actionbar_bg_app));

		centerTextView = (TextView) findViewById(R.id.title_actionbar_base);
		leftll = (LinearLayout)findViewById(R.id.left_actionbar_base);
		leftTextView = (TextView) findViewById(R.id.left_actionbar_text_base);
		leftImageView = (ImageView) findViewById(R.id.leftFun_actionbar_base);
		// The back arrow appears unless hideBackButton is 1. The close text is not added here but
		// after the first back click.
		if(hideBackButton != 1){
			leftll.setVisibility(View.VISIBLE);
			leftImageView.setImageResource(R.drawable.nav_back_white);
			leftImageView.setBackgroundResource(R.drawable.app_bg);
			leftImageView.setOnClickListener(backListener);
		}

	}

	// 触发back事件
	private static final String BACK_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');event.initEvent(\"iPortalBack\", false, false);"
			+ " event.cancelBehavior = false;"
			+ "try{window.dispatchEvent(event);"
			+ "}catch(e){} return event.cancelBehavior? \"true\":\"false\";})()";

	// 触发close事件
	private static final String CLOSE_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');event.initEvent(\"iPortalClose\", false, false);"
			+ " event.cancelBehavior = false;"
			+ "try{window.dispatchEvent(event);"
			+ "}catch(e){} return event.cancelBehavior? \"true\":\"false\";})()";

	// 触发右按钮click事件
	private static final String RIGHT_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');event.initEvent(\"iPortalRight\", false, false);"
			+ " event.cancelBehavior = false;"
			+ "try{window.dispatchEvent(event);"
			+ "}catch(e){} return event.cancelBehavior? \"true\":\"false\";})()";

	//Dialog中的所有Item
	private ArrayAdapter<String> adapter;
	//Dialog弹出的CustomDialog
	private CustomDialog mCustomDialog;
	//用户保存图片
	private String imgurl;
	//handler.sendEmptyMessage(0)为二维码意义
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 means decoding finished. A second item is added only when ImageUtil.isQR
			// is set, which makes position 1 in the dialog the QR action.
			switch (msg.what) {
				case 0:
					if(ImageUtil.isQR){
						//显示二维码扫描结果的item
						adapter.add("识别二维码");
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Builds a fresh adapter on each long press with the save item at position 0, and shows it in
	 * a CustomDialog whose ListView uses that adapter.
	 */
	private void showDialog(){
		adapter = new ArrayAdapter<String>(this,R.layout.item_dialog1);
		adapter.add("保存图片");
		//mCustomDialog在XML中定义一个显示Dialog中的所有item的ListView控件
		mCustomDialog = new CustomDialog(this, R.layout.custom_dialog) {
			@Override
			public void initViews() {
				//获得XML中定义的lv_dialog控件
				ListView mListView = findViewById(R.id.lv_dialog);
				//为ListView控件添加Adapter
				mListView.setAdapter(adapter);
				//为控件添加监听
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Position 0 saves the image at imgurl. Position 1 exists only after a QR
						// decode and opens ImageUtil.result as a URI through ACTION_VIEW.
						switch (position) {
							case 0:
								new SaveImage().execute();
								closeDialog();
								break;
							case 1:
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(ImageUtil.result.toString());
								intent.setData(content_url);
								HtmlAppActivity.this.startActivity(intent);
								closeDialog();
								break;
							default:
								break;
						}
					}
				});
			}
		};
		//显示Dialog窗口
		mCustomDialog.show();
	}

	// 异步一个线程用来保存网络路径的图片
	public class SaveImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Ignores params and downloads from the imgurl field. It returns the saved path or
			// null, and onPostExecute picks the success or failure toast from that.
			File mImageFile = null;
			HttpURLConnection connection = null;
			try {
				// 判断是否存在图片硬盘保存路径，没有先穿件保存路径
				File file = new File(FileUtil.WEBVIEW_PICTURE_SOURCE);
				if (!file.exists()) {
					file.mkdirs();
				}

				// 以当前时间命名图片文件
				mImageFile = new File(FileUtil.WEBVIEW_PICTURE_SOURCE+"/"+new Date().getTime()+".jpg");
				// 从网络读取图片的URL链接
				URL mUrl = new URL(imgurl);
				connection = (HttpURLConnection) mUrl.openConnection();
				connection.setRequestMethod("GET");
				// 设置超时时间
				connection.setConnectTimeout(20000);
				// 读取图片流；非200时不保存
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				byte[] buf = new byte[1024 * 4];
				int length = -1;

				// 将流写入到相应路径的文件中，结束时关闭两个流
				try (InputStream inputStream = connection.getInputStream();
						FileOutputStream fileOutputStream = new FileOutputStream(mImageFile)) {
					// Copies the body in 4 KB chunks. Try-with-resources closes both streams
					// before the path is returned.
					while (((length = inputStream.read(buf)) != -1)) {

						fileOutputStream.write(buf, 0, length);
					}
				}
				return mImageFile.getPath();
			} catch (Exception e) {
				SeuLogUtil.error(e);
				// 删除未写完的图片文件
				if (mImageFile != null) {
					mImageFile.delete();
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			ToastUtil.show(result != null ? "图片已保存到手机" : "图片保存失败");
		}

	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On the first back click, unless hideCloseButton is 1, a close text is shown 500 ms
			// later next to the back arrow. hasShow stops later clicks from scheduling it again.
			if(hideCloseButton != 1 && !hasShow){
				hasShow = true;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if(null!=leftll){
							leftTextView.setVisibility(View.VISIBLE);
							leftTextView.setText("关闭");
							leftTextView.setTextColor(getResources().getColor(R.color.white_bg));
							leftTextView.setOnClickListener(closeListener);
							leftTextView.setBackgroundResource(R.drawable.app_bg);
						}
					}
				}, 500);
			}
			// The script dispatches "iPortalBack" on window and returns "true" only if a listener
			// set event.cancelBehavior. Any other result, including a script error caught inside
			// it, runs goBack.
			webView.callJs(BACK_EVENT_JS, new JsInterface.JsReceiver() {
				@Override
				public void onResult(String result) {
					if (!"true".equals(result)) {
						goBack();
					}
				}
			});

		}
	};

	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches "iPortalRight" to the page. The returned result does not change native
			// behaviour.
			webView.callJs(RIGHT_EVENT_JS, new JsInterface.JsReceiver() {
				@Override
				public void onResult(String result) {
					if ("true".equals(result)) {
					} else {
					}
				}
			});

		}
	};

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches "iPortalClose". The activity finishes unless the page sets cancelBehavior
			// to true.
			webView.callJs(CLOSE_EVENT_JS, new JsInterface.JsReceiver() {
				@Override
				public void onResult(String result) {
					if (!"true".equals(result)) {
						finish();
					} else {
					}
				}
			});

		}
	};

	@Override
	public void finish() {
		// Clears the window's views and finishes, then blanks and destroys the web view. This runs
		// on every finish path, including the CLOSE_ACTIVITY broadcast.
		ViewGroup view = (ViewGroup)this.getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
		webView.loadUrl("about:blank");
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	public void onBackPressed() {
		// Routes the hardware back key through backListener with a null view, so the page's
		// iPortalBack handler and the close-text reveal apply to it as well.
		backListener.onClick(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume and only set when the requested orientation differs.
		if (!"sensor".equals(orientation)) {
			if ("landscape".equals(orientation)) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate. Without it the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(closeAll);
	}

	/**
	 * Steps back through the web history and finishes the activity when there is nowhere to go. A
	 * null URL finishes at once. On the error page it moves back two entries, so history [A, B,
	 * error] lands on A. Otherwise it moves back one entry.
	 */
	private void goBack() {
		String url = webView.getUrl();
		if (url == null) {
			finish();
		}
		else if(url.startsWith("file:///android_asset/www/error_app.html")){
			if(webView.canGoBackOrForward(-2)){
				webView.goBackOrForward(-2);
			}else{
				finish();
			}
		}
		else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}

	}


}
