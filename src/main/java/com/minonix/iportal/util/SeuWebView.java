package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.service.js.JsInterface;

/**
 * The app's web view: JavaScript with the iPortal bridge ({@link JsInterface}), links kept inside,
 * the given (else the page's) title shown in a title view, load progress in a progress bar, long
 * press on an image handed to a callback. A page loaded with a window id (a {@link JSAddress}) is
 * that window.
 */
public class SeuWebView extends WebView {
    private String curWindowId;
    private String defaultTitle;
    private TextView titleView;
    private ProgressBar progressBar;
    private LongClickCallBack mCallBack;

    public SeuWebView(Context context) {
        super(context);
        init();
    }

    public SeuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new JsInterface(this), JsInterface.NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) return;
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's title shows only when no title was given; a page without a title
                // reports its URL, which is not shown.
                boolean given = defaultTitle != null && defaultTitle.length() > 0;
                if (titleView != null && !given && title != null && !title.equals(view.getUrl())) {
                    titleView.setText(title);
                }
            }
        });
    }

    /** Loads the page as the window windowId (e.g. "a:12" for app 12). */
    public void loadUrl(String url, String windowId) {
        this.curWindowId = windowId;
        loadUrl(url);
    }

    public String getCurWindowId() {
        return curWindowId;
    }

    /**
     * Runs the script in the page; the receiver gets its value as text (a string result without
     * its JSON quotes, e.g. "true").
     */
    public void callJs(String js, final JsInterface.JsReceiver receiver) {
        evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (receiver == null) return;
                if (value != null && value.startsWith("\"")) {
                    value = (String) JSON.parse(value);
                }
                receiver.onResult(value);
            }
        });
    }

    /**
     * The page asked to close its window with this result. A widget embedded in a page (a window
     * that is not an app window) hides itself and answers true: its host stays open. An app window
     * answers false and is closed by the caller.
     */
    public boolean closeWebview(String result) {
        if (curWindowId == null || JSAddress.TYPE_APP.equals(new JSAddress(curWindowId).getType())) {
            return false;
        }
        setVisibility(View.GONE);
        return true;
    }

    /** The title shown; when it is null or empty, the page's own title shows instead. */
    public void setDefaultTitle(String title) {
        this.defaultTitle = title;
        if (titleView != null && title != null) titleView.setText(title);
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
        if (titleView != null && defaultTitle != null) titleView.setText(defaultTitle);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** Long press on an image (or an image link) hands the image's URL to the callback. */
    public void setmCallBack(LongClickCallBack callBack) {
        this.mCallBack = callBack;
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult hit = getHitTestResult();
                if (mCallBack == null || hit == null) return false;
                if (hit.getType() != HitTestResult.IMAGE_TYPE && hit.getType() != HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }
                mCallBack.onLongClickCallBack(hit.getExtra());
                return true;
            }
        });
    }

    public interface LongClickCallBack {
        void onLongClickCallBack(String imgUrl);
    }
}
