// Stand-in for the YiBan sign-in SDK's user (sign-in stand-in: there is never a signed-in user).
package com.yiban.sso.sdk;

public class YiBanUser {
}
