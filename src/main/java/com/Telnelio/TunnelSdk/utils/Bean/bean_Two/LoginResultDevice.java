/*
 * Login answer for the case where a device must be unbound; only code and messages are read, and
 * nothing else in the answer is kept.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 需解绑设备时的登录应答
 */
public class LoginResultDevice {
    private String code;
    private String messages;

    public String getCode() {
        return code;
    }

    public String getMessages() {
        return messages;
    }
}
