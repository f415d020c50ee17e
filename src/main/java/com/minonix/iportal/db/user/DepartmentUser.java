/*
 * Entity for t_m_departmentuser linking a departmentId to a userId under a generated row id.
 * departmentId is indexed for lookups by department.
 */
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
}
