/*
 * Base dialog without a title bar that shows the layout given to its constructor when created,
 * then lets the subclass bind that layout's views in initViews; closeDialog dismisses only while
 * the dialog is showing.
 */
package com.minonix.iportal.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * 自定义对话框: shows the given layout; subclasses look up and bind its views in initViews.
 */
public abstract class CustomDialog extends Dialog {

    private final int layoutId;

    public CustomDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        // The title feature has to be requested before any content is set, and setContentView only
        // runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        initViews();
    }

    public abstract void initViews();

    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
