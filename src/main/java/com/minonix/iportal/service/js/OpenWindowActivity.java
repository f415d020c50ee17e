package com.minonix.iportal.service.js;

import android.content.Intent;
import android.os.Bundle;

import com.minonix.iportal.app.HtmlAppActivity;

/**
 * JS openWindow打开的窗口: the web page of the "url" extra, with the window options of
 * HtmlAppActivity. Its result goes to the opener's callback (handler "handlerId") and, as the
 * "webViewResult" extra, to an opener that started it for a result.
 */
public class OpenWindowActivity extends HtmlAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(AppUrl, getIntent().getStringExtra("url"));
        super.onCreate(savedInstanceState);
    }

    public void finishWithResult(String result) {
        WindowServiceCall.CallbackHandler handler = WindowServiceCall.getHandlers().remove(getIntent().getStringExtra("handlerId"));
        if (handler != null) {
            handler.doCallback(result);
        }
        Intent data = new Intent();
        data.putExtra("webViewResult", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
