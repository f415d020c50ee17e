/*
 * ORMLite entity for t_m_conversation summarising one conversation: its target and name, the
 * unread count, and the latest message with its id and time. Rows get a generated id, while the
 * pair of userId and targetId is unique, so a second insert for the same pair fails.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 会话: one per user ("u:<id>") and target address.
 */
@DatabaseTable(tableName = "t_m_conversation")
public class Conversation {

    @DatabaseField(generatedId = true)
    private long id;
    /**
     * uniqueCombo on both fields makes the pair unique, not each field alone, so one user can have
     * many targets and one target many users.
     */
    @DatabaseField(uniqueCombo = true)
    private String userId;
    @DatabaseField(uniqueCombo = true)
    private String targetId;
    @DatabaseField
    private String targetName;
    @DatabaseField
    private int unreadCount;
    /**
     * lastMessageId, lastMessage and time are set separately. Nothing in this class keeps them
     * consistent.
     */
    @DatabaseField
    private String lastMessageId;
    @DatabaseField
    private String lastMessage;
    @DatabaseField
    private long time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
