package com.minonix.iportal.msg.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 文件选择页面
 */
public class MsgFileSelectActivity extends SudyActivity {

    /**
     * @param type     the page's mode, passed on as the "type" extra
     * @param targetId the conversation a chosen file is for, or null when there is none
     */
    public static void startActivity(Activity activity, int type, String targetId) {
        Intent intent = new Intent(activity, MsgFileSelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("targetId", targetId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, getString(R.string.msg_my_file)));
    }
}
