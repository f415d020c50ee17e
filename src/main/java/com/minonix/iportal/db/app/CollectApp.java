/*
 * ORMLite entity for t_m_collectapp: an app a user collected, with the chosen version, its sort
 * position and a fixed marker. Rows get a generated id, and appId and userId are indexed for
 * lookups by app and by user.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户收藏的应用, one row per user and app (appId = orginAppId of the app).
 */
@DatabaseTable(tableName = "t_m_collectapp")
public class CollectApp {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(index = true)
    private long appId;
    @DatabaseField
    private long appVersionId;
    @DatabaseField(index = true)
    private long userId;
    @DatabaseField
    private int sort;
    /**
     * Same meaning as IportalApp.fixed, where 1 marks the app as pinned in the collection.
     */
    @DatabaseField
    private int fixed;

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppVersionId(long appVersionId) {
        this.appVersionId = appVersionId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }
}
