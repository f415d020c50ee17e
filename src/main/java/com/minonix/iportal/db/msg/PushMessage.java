/*
 * Entity for t_m_pushmessage keyed by the message id, so each id can be stored only once.
 * timeStamp has no getter here.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已收到的推送消息的id, so a message pushed twice is handled once.
 */
@DatabaseTable(tableName = "t_m_pushmessage")
public class PushMessage {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private long timeStamp;

    public void setId(String id) {
        this.id = id;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
