/*
 * Entity for t_m_cluster keyed by box id, so each message box has at most one settings row.
 * msgToggle is 0 in a newly built object.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 群消息盒子的设置: msgToggle 1 turns the group notices on.
 */
@DatabaseTable(tableName = "t_m_cluster")
public class Cluster {

    @DatabaseField(id = true)
    private String boxId;
    @DatabaseField
    private int msgToggle;

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public int getMsgToggle() {
        return msgToggle;
    }

    public void setMsgToggle(int msgToggle) {
        this.msgToggle = msgToggle;
    }
}
