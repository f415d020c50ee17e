package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 应答校验失败时改写的结果
 */
public class HttpResult {
    private String code;
    @SerializedName("messages") // the key the SDK's beans read
    private String message;
    private JsonElement data; // the answer's data, kept through the round-trip

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
