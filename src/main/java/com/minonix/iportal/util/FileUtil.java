/*
 * Hands a downloaded APK to the system package installer.
 */
package com.minonix.iportal.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 文件.
 */
public class FileUtil {

    /** 网页中保存的图片的目录 */
    public static final String WEBVIEW_PICTURE_SOURCE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seu_mobile/picture";

    /**
     * Hands the APK file to the system installer.
     */
    public static void openApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a non-Activity context; the read grant lets the installer
        // open the file URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no app handles the intent, the ActivityNotFoundException is only logged and the
            // caller is not told.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SeuLogUtil.error(e);
        }
    }
}
