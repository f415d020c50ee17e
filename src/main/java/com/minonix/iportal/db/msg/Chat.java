/*
 * ORMLite entity for t_m_chat holding one chat message per row. It is keyed by the message id, so
 * storing the same id again with createOrUpdate replaces that row. userId and targetId are indexed
 * for lookups by either party. Fields are write-only in this class, except summary, which has a
 * getter.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 聊天消息, keyed by the message id; summary is shown in the notification when set.
 */
@DatabaseTable(tableName = "t_m_chat")
public class Chat {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(index = true)
    private String userId;
    @DatabaseField(index = true)
    private String targetId;
    @DatabaseField
    private String fromName;
    @DatabaseField
    private String content;
    @DatabaseField
    private String summary;
    @DatabaseField
    private long time;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
