/*
 * Carries a user ID and a feature code through setters only; both fields start null and nothing in
 * this class reads them back.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 推送连接参数
 */
public class MQTTIDBean {
    private String userId;
    private String featureCode;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFeatureCode(String featureCode) {
        this.featureCode = featureCode;
    }
}
