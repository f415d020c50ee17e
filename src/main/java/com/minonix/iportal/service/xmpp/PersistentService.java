package com.minonix.iportal.service.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.SeuMobileUtil;

/**
 * Keeps the message store of the logged-in user in step with the portal while the app runs
 * (started by XMPPManager, stopped when MainActivity leaves): each start fetches the user's
 * conversations.
 */
public class PersistentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (SeuMobileUtil.getCurrentUser() != null) {
            ChatOperationUtil.httpQueryCons(this, "" + SeuMobileUtil.getCurrentUserId());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
