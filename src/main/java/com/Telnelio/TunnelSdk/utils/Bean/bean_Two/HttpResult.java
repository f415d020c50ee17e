package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 应答校验失败时改写的结果
 */
public class HttpResult {
    private String code;
    private String message;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
