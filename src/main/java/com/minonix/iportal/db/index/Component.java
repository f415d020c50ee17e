package com.minonix.iportal.db.index;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 首页组件 (a widget web window); its height is set from the page.
 */
@DatabaseTable(tableName = "t_m_component")
public class Component {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private int height;

    public void setId(long id) {
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
