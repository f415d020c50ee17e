package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 头像显示: head image and type of conversation partners, by user id.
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
     * One result per numeric id (others are skipped): the portal's head image of that user, and
     * whether the user is a stored friend of the logged-in user.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Long, ShowHeadResult> queryShowHeadResult(String[] ids) {
        Map<Long, ShowHeadResult> result = new HashMap<Long, ShowHeadResult>();
        List<Long> numeric = new ArrayList<Long>();
        for (String id : ids) {
            try {
                numeric.add(Long.parseLong(id));
            } catch (NumberFormatException e) {
                // not a user id (e.g. a group): no head
            }
        }
        if (numeric.isEmpty()) return result;
        List<Long> friends = new ArrayList<Long>();
        try {
            for (Friend f : DBHelper.getInstance(context).getDao(Friend.class).queryBuilder().where()
                    .eq("userId", SeuMobileUtil.getCurrentUserId()).and().in("friendId", numeric).query()) {
                friends.add(f.getFriendId());
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        String base = SeuHttpClient.baseUrl != null ? SeuHttpClient.baseUrl : context.getString(R.string.portal_base_url);
        for (Long id : numeric) {
            String url = base + (base.endsWith("/") ? "" : "/") + Urls.User_Head_URL + "?id=" + id;
            result.put(id, new ShowHeadResult(url, friends.contains(id) ? ShowHeadResult.TYPE_FRIEND : ShowHeadResult.TYPE_OTHER));
        }
        return result;
    }
}
