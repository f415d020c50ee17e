package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 待升级的应用: the new version of the installed app whose id is oldAppId.
 */
@DatabaseTable(tableName = "t_m_updateapp")
public class UpdateApp extends IportalApp {

    @DatabaseField(index = true)
    private long oldAppId;

    public long getOldAppId() {
        return oldAppId;
    }

    public void setOldAppId(long oldAppId) {
        this.oldAppId = oldAppId;
    }
}
