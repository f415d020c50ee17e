/*
 * Runs the Android VPN consent step and passes the result on: onCreate keeps the caller's
 * start-source extra and calls requestVpnPermission, whose outcome arrives in onActivityResult
 * either directly or from the system dialog. Utils.ISAUTHORIZATION is 0 while consent is pending,
 * then becomes 1 with TelnelioVpnService started, or -1 with UserCancleVpn posted.
 */
package com.Telnelio.TunnelSdk.service;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;

import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请VPN权限的空Activity，授权后启动TelnelioVpnService，用户拒绝时发送UserCancleVpn事件。
 */
public class TelnelioUtilActivity extends Activity {
    private String extraValue;

    private void requestVpnPermission() {
        Intent intent = VpnService.prepare(this);
        Utils.ISAUTHORIZATION = 0;
        if (intent != null) {
            Log.i("EnSDK_VPN", "postEvent: 2.5");
            startActivityForResult(intent, 15);
        } else {
            Log.i("EnSDK_VPN", "postEvent: 3");
            // Consent already exists, so the granted path runs at once with request code 15 and no
            // dialog is shown.
            onActivityResult(15, Activity.RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("EnSDK_VPN", "postEvent: 4");
        if (requestCode == 15 && resultCode == RESULT_OK) {
            Log.i("EnSDK_VPN", "postEvent: 4.5");
            Utils.ISAUTHORIZATION = 1;
            Intent mIntent = new Intent(this, TelnelioVpnService.class);
            // Hands the start-source value read in onCreate on to the service.
            mIntent.putExtra(TelnelioVpnService.startFromWhereKey, extraValue);
            startService(mIntent);
        } else if (requestCode == 15 && resultCode != RESULT_OK) {
            Log.i("EnSDK_VPN", "postEvent: 5");
            Utils.ISAUTHORIZATION = -1;
            EventBus.getDefault().post(new ReceiveBean.UserCancleVpn());
        }
        // Runs for any request code, so the activity closes after one result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extraValue = getIntent().getStringExtra(TelnelioVpnService.startFromWhereKey);
        Log.i("EnSDK_VPN", "postEvent: 2");
        requestVpnPermission();
    }
}
