package com.minonix.iportal.util;

/**
 * AlertDialogUtil对话框的按钮回调
 */
public abstract class AlertDialogConfirmListener {

    public abstract void onConfirm();

    /**
     * Called when the dialog is cancelled (cancel button or back key). Nothing to do by default.
     */
    public void onCancel() {
    }
}
