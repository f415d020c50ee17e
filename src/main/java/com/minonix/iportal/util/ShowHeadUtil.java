package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.minonix.iportal.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 头像显示: head image of conversation partners, by user id.
 */
public class ShowHeadUtil {
    private static ShowHeadUtil instance;
    private final Context context;

    private ShowHeadUtil(Context context) {
        this.context = context;
    }

    public static synchronized ShowHeadUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new ShowHeadUtil(appContext);
        }
        return instance;
    }

    /**
     * One result per numeric id (others are skipped): the portal's head image of that user.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Long, ShowHeadResult> queryShowHeadResult(String[] ids) {
        Map<Long, ShowHeadResult> result = new HashMap<Long, ShowHeadResult>();
        String base = SeuHttpClient.baseUrl != null ? SeuHttpClient.baseUrl : context.getString(R.string.portal_base_url);
        for (String id : ids) {
            try {
                long userId = Long.parseLong(id);
                result.put(userId, new ShowHeadResult(base + (base.endsWith("/") ? "" : "/") + Urls.User_Head_URL + "?id=" + userId));
            } catch (NumberFormatException e) {
                // not a user id (e.g. a group): no head
            }
        }
        return result;
    }
}
