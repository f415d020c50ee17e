package com.minonix.iportal.util;

import android.content.Context;

import com.minonix.iportal.db.app.MicroApp;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间判断.
 */
public class DateUtil {

    /**
     * True when current is less than the given minutes after last (and not before it).
     */
    public static boolean isInMinutes(long last, long current, int minutes) {
        return current >= last && current - last < minutes * 60L * 1000L;
    }

    /**
     * True when both times fall on the same calendar day.
     */
    public static boolean isInOneDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when time is less than twenty minutes ago.
     */
    public static boolean isInTwentyMinutes(long time) {
        return isInMinutes(time, System.currentTimeMillis(), 20);
    }

    /**
     * True when the app's stored code ("<appId>_code_<userId>") is still valid: its "timestamp" is
     * the time it expires in milliseconds, and a code without one (or with 0) does not expire.
     */
    public static boolean isValidTimeStamp(Context context, MicroApp app) {
        String code = PreferenceUtil.getInstance(context).queryCacheSysString(app.getId() + "_code_" + SeuMobileUtil.getCurrentUserId());
        if (code == null || code.length() <= 1) {
            return false;
        }
        try {
            long expires = new JSONObject(code).optLong("timestamp", 0L);
            return expires == 0L || System.currentTimeMillis() < expires;
        } catch (JSONException e) {
            SeuLogUtil.error(e);
            return false;
        }
    }
}
