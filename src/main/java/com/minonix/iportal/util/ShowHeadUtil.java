package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 头像显示: how conversation partners are shown, by user id.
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
     * One result per numeric id (others are skipped).
     */
    @SuppressLint("UseSparseArrays")
    public Map<Long, ShowHeadResult> queryShowHeadResult(String[] ids) {
        Map<Long, ShowHeadResult> result = new HashMap<Long, ShowHeadResult>();
        for (String id : ids) {
            try {
                long userId = Long.parseLong(id);
                result.put(userId, new ShowHeadResult());
            } catch (NumberFormatException e) {
                // not a user id (e.g. a group): no head
            }
        }
        return result;
    }
}
