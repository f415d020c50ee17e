package com.minonix.iportal.service.xmpp;

import android.content.Context;
import android.content.Intent;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

/**
 * 消息连接: starts the message connection of the logged-in user (PersistentService) when the build
 * has messages.
 */
public class XMPPManager {
    private static final XMPPManager INSTANCE = new XMPPManager();

    public static XMPPManager getInstance() {
        return INSTANCE;
    }

    /** Does nothing without a logged-in user or when messages are off (Urls.NeedMsg 0). */
    public void start() {
        Context context = SeuMobileUtil.getContext();
        if (context == null || Urls.NeedMsg == 0 || SeuMobileUtil.getCurrentUser() == null) return;
        try {
            context.startService(new Intent(context, PersistentService.class));
        } catch (IllegalStateException e) {
            // the app is in the background: it starts again with the main screen
            SeuLogUtil.error(e);
        }
    }
}
