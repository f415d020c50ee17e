/*
 * Carries a version-two login body: account, passwd and type, each with a getter and a setter and
 * no checks, so null or empty values pass through unchanged.
 */
package com.Telnelio.TunnelSdk.utils.Param.param_Two;

/**
 * 登录参数（类型二），passwd 为AES加密后的密码
 */
public class LOGINParam {
    private String account;
    private String passwd;
    private String type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
