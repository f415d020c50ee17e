/*
 * Probe request run after the tunnel starts: the target address, the HTTP method as text and the
 * timeout.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 通道启动后的探测请求：地址、请求方式、超时(毫秒)
 */
public class DetctDataBean {
    private String url;
    private String method;
    /**
     * A primitive, so it reads 0 until set; what 0 means is up to the code that runs the probe.
     */
    private int timeout;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
