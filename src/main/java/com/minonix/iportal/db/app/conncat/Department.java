/*
 * Entity for t_m_department with its own id as key, plus a parentId and a name. It has no
 * accessors, so ORMLite reads and writes the fields directly.
 */
package com.minonix.iportal.db.app.conncat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录部门.
 */
@DatabaseTable(tableName = "t_m_department")
public class Department {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private long parentId;
    @DatabaseField
    private String name;
}
