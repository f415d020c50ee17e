/*
 * Entity for t_m_navigationrss describing a news column by site id, column id, name and sort
 * order, under a generated row id. It is Serializable so it can be put into an Intent, and all its
 * fields are plain values.
 */
package com.minonix.iportal.db.rss;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * 新闻栏目; passed between screens as an Intent extra.
 */
@DatabaseTable(tableName = "t_m_navigationrss")
public class NavigationRss implements Serializable {

    /**
     * Fixed serial version, so serialized copies keep matching. Change it only when the fields
     * change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private long siteId;
    @DatabaseField
    private long columnId;
    @DatabaseField
    private String name;
    @DatabaseField
    private int sort;

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public void setColumnId(long columnId) {
        this.columnId = columnId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
