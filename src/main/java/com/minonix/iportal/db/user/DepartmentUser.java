package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录中部门与用户的关系.
 */
@DatabaseTable(tableName = "t_m_departmentuser")
public class DepartmentUser {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(index = true)
    private long departmentId;
    @DatabaseField
    private long userId;

    public long getId() {
        return id;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
