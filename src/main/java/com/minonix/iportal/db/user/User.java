package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户. The logged-in user is also kept as JSON in the preferences (SeuMobileUtil);
 * the table holds the users of the address book.
 */
@DatabaseTable(tableName = "t_m_user")
public class User {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String uxid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String device;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUxid() {
        return uxid;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
