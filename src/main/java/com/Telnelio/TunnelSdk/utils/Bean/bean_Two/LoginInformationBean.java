/*
 * Saved login details for controller type two. It has setters only, so its contents leave the
 * object only through serialization, for example when the details are stored or sent.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 保存的登录信息：帐号、加密后的密码、登录类型与加密密钥
 */
public class LoginInformationBean {
    private String account;
    /**
     * Holds the password only after encryption; the plain text is not stored here.
     */
    private String encryptedpassword;
    private String type;
    /**
     * The key used for that encryption, kept next to it so the saved password can be used again
     * later.
     */
    private String oldkey;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setEncryptedpassword(String encryptedpassword) {
        this.encryptedpassword = encryptedpassword;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOldkey(String oldkey) {
        this.oldkey = oldkey;
    }
}
