/*
 * Entity for t_m_microapp, the locally installed apps. It adds a download flag, a state number and
 * an update time string to the shared app columns. The two list marker flags have no
 * @DatabaseField, so they are not mapped to columns.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地已安装(或虚拟安装)的应用.
 */
@DatabaseTable(tableName = "t_m_microapp")
public class MicroApp extends IportalApp {

    /** 网页应用 */
    public static final int AppType_URL = 1;
    /** 外部 native 应用 (APK) */
    public static final int AppType_NativeApk = 2;
    /** 客户端内置应用, mainUrl is an activity class of this APK */
    public static final int AppType_PreApk = 3;
    /** 本地网页应用 */
    public static final int AppType_LocalHtml = 4;

    @DatabaseField
    private boolean download;
    @DatabaseField
    private int state;
    @DatabaseField
    private String updateTime;

    /** 列表中的空白占位项, not stored */
    private boolean isNull;
    /** 列表末尾的"添加"项, not stored */
    private boolean isLast;

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isNull() {
        return isNull;
    }

    public boolean isLast() {
        return isLast;
    }

    /**
     * Marks the trailing add entry of a list. The field is not stored, so a row read back from the
     * table has it false.
     */
    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }
}
