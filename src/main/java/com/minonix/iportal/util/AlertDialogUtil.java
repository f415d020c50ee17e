/*
 * Builds alert dialogs for an activity and routes their buttons to an AlertDialogConfirmListener.
 * alert shows a single confirm button. confirm fills missing texts with defaults through text and
 * passes them to dialog. dialog always attaches the confirm handler, and it attaches the cancel
 * handlers only when the dialog is not forced.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示框工具类
 */
public class AlertDialogUtil {

    /**
     * One-button notice. The listener may be null.
     */
    public static void alert(Activity activity, final AlertDialogConfirmListener listener, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }).show();
    }

    public static void confirm(Activity activity, AlertDialogConfirmListener listener, String... texts) {
        // The short form makes the dialog cancelable.
        confirm(activity, listener, true, texts);
    }

    /**
     * texts: message, title, confirm label, cancel label. An empty or missing title shows none; empty
     * or missing labels are "确定" and "取消".
     */
    public static void confirm(Activity activity, AlertDialogConfirmListener listener, boolean cancelable, String... texts) {
        // Example: confirm(a, l, "Delete?") gives message "Delete?", no title and the buttons "确定"
        // and "取消"; force is false here, so there is always a cancel button.
        dialog(activity, listener, cancelable, false, text(texts, 0, ""), text(texts, 1, ""),
                text(texts, 2, "确定"), text(texts, 3, "取消"));
    }

    /**
     * A forced dialog has no cancel button and cannot be cancelled.
     */
    public static void dialog(Activity activity, final AlertDialogConfirmListener listener, boolean cancelable, boolean force,
                              String message, String title, String confirmText, String cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        // cancelable only counts for unforced dialogs: with force true, the back key cannot cancel
        // even when cancelable is true.
        builder.setCancelable(cancelable && !force);
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On this path the listener must not be null, because both buttons call it
                // directly; only alert checks for null.
                listener.onConfirm();
            }
        });
        if (!force) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onCancel();
                }
            });
            // The back key, when the dialog is cancelable, reports through the same onCancel as
            // the cancel button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCancel();
                }
            });
        }
        builder.show();
    }

    private static String text(String[] texts, int index, String defaultText) {
        // The length check comes before the index, so asking index 3 of a two-element array
        // returns the default instead of throwing.
        if (texts == null || texts.length <= index || texts[index] == null || texts[index].length() == 0) {
            return defaultText;
        }
        return texts[index];
    }
}
