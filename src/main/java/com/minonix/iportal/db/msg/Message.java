package com.minonix.iportal.db.msg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息 as sent by the server (XMPP or push), read and written as JSON with fastjson.
 * xmppType 0 is a chat message; other types are explained by MessageExplainer.
 */
public class Message {

    private String id;
    /** 发送方地址, e.g. "u:12" */
    private String from;
    /** 接收方地址 */
    private String to;
    private String fromName;
    private String content;
    /** 0: 文本 */
    private int contentType;
    private long time;
    private int xmppType;
    /** 经推送收到 */
    private boolean pushed;
    /** attributes as JSON text, e.g. {"im_mute":1} */
    private String attributes;

    public static Message fromJson(String json) {
        return JSON.parseObject(json, Message.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getXmppType() {
        return xmppType;
    }

    public void setXmppType(int xmppType) {
        this.xmppType = xmppType;
    }

    public boolean isPushed() {
        return pushed;
    }

    public void setPushed(boolean pushed) {
        this.pushed = pushed;
    }

    @JSONField(name = "attributes", jsonDirect = true)
    public String getAttributesText() {
        return attributes;
    }

    @JSONField(name = "attributes")
    public void setAttributesText(String attributes) {
        this.attributes = attributes;
    }

    /**
     * The attributes as a JSON object; empty when the message has none.
     */
    @JSONField(serialize = false, deserialize = false)
    public JSONObject getAttributes() {
        if (attributes != null && attributes.length() > 0) {
            try {
                return new JSONObject(attributes);
            } catch (JSONException e) {
                // not an object: no attributes
            }
        }
        return new JSONObject();
    }
}
