/*
 * Holds only a code and a message, so a response logged through it drops every other field.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * 打印含凭证的应答时使用：只保留状态码与信息，不输出凭证
 */
public class LogBean {
    private String code;
    private String messages;

    @Override
    public String toString() {
        return "LogBean{code='" + code + "', messages='" + messages + "'}";
    }
}
