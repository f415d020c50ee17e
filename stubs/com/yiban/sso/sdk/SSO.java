// Stand-in for the YiBan sign-in SDK (sign-in stand-in: no sign-in app, so no user ever signs in).
package com.yiban.sso.sdk;

import android.content.Context;
import android.content.Intent;

public class SSO {

    public static void init(Context context) {
    }

    /** Starts a sign-in: without the sign-in app nothing answers, so no user ever comes back. */
    public static void login() {
    }

    /** The user carried by a sign-in answer: the stand-in never sends one. */
    public static YiBanUser parserUserData(Intent intent) {
        return null;
    }
}
