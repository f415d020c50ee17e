// Stand-in for the YiBan sign-in SDK's token (sign-in stand-in: no user, so no token is stored).
package com.yiban.sso.sdk;

import android.content.Context;

public class Token {
    public String token;

    /** The saved sign-in token, or null: the stand-in never signs anyone in. */
    public static Token loadToken(Context context) {
        return null;
    }
}
