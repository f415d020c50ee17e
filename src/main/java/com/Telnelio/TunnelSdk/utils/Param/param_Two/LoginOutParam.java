/*
 * Carries a version-two logout body of user ID and username; it has the same shape as the
 * version-one class but is a separate type.
 */
package com.Telnelio.TunnelSdk.utils.Param.param_Two;

/**
 * 注销参数（类型二）
 */
public class LoginOutParam {
    private String userId;
    private String username;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
