/*
 * Entity for t_m_group keyed by its own id, with a name. It has no accessors.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 群组.
 */
@DatabaseTable(tableName = "t_m_group")
public class Group {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String name;
}
