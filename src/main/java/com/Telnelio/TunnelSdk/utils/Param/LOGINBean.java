/*
 * Carries login input: username, password, a type string and a tunnelFlag boolean. Only username
 * and password have setters. type and tunnelFlag can be read but are never assigned in this class,
 * so they stay null and false unless written directly.
 */
package com.Telnelio.TunnelSdk.utils.Param;

/**
 * 登录参数；tunnelFlag 为 true 时只登录不建立通道
 */
public class LOGINBean {
    private String username;
    private String password;
    private String type;
    private boolean tunnelFlag;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public boolean isTunnelFlag() {
        return tunnelFlag;
    }
}
