/*
 * Carries a version-one login body of username, password and key; only key can be read back, and
 * unset fields stay null.
 */
package com.Telnelio.TunnelSdk.utils.Param.param_One;

/**
 * 登录参数（类型一），password 为AES加密后的密码
 */
public class LOGINParam {
    private String username;
    private String password;
    private String key;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
