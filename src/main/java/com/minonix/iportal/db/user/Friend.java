/*
 * Entity for t_m_friend: one row pairs a userId with a friendId under a generated id, indexed by
 * userId. Nothing makes the pair unique, so saving the same pair twice gives two rows.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 好友: friendId is a friend of the user userId.
 */
@DatabaseTable(tableName = "t_m_friend")
public class Friend {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(index = true)
    private long userId;
    @DatabaseField
    private long friendId;
    @DatabaseField
    private String name;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
