/*
 * Base class holding the columns shared by the app tables. ORMLite maps these annotated fields
 * into each subclass's own table, while this class carries no @DatabaseTable itself. Each row is
 * one app version, keyed by the version id, with orginAppId tying the versions of one app
 * together. Getters and setters only read and write fields, without checks or conversion, so any
 * value is stored as given, including null strings and zero ids.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;

/**
 * 门户应用的公共字段. The cached app list (CacheApp), the installed apps (MicroApp) and the pending
 * updates (UpdateApp) are all apps of the portal and share these columns; each subclass is its
 * own table.
 */
public class IportalApp {

    /** 应用版本id */
    @DatabaseField(id = true)
    private long id;
    /** 应用id, the same for every version of one app */
    @DatabaseField(index = true)
    private long orginAppId;
    /**
     * name and title are separate columns. Nothing here derives one from the other, so the code
     * filling a row must set both.
     */
    @DatabaseField
    private String name;
    @DatabaseField
    private String title;
    /** 网页地址、类名或 native 应用的入口 */
    @DatabaseField
    private String mainUrl;
    /** 安装地址, for native apps the target package name */
    @DatabaseField
    private String installUrl;
    /**
     * Kept apart from installUrl, which for native apps holds the target package name. Neither
     * field is filled from the other.
     */
    @DatabaseField
    private String packageName;
    /**
     * Plain int with no range check. MicroApp declares the type values 1 to 4.
     */
    @DatabaseField
    private int type;
    @DatabaseField
    private int authType;
    /** 1: 固定在收藏中 */
    @DatabaseField
    private int fixed;
    @DatabaseField
    private int installCount;
    /**
     * The hide settings are ints rather than booleans, so each keeps whatever number it is given.
     * Any test on them happens in the code that reads them.
     */
    @DatabaseField
    private int hideActionbar;
    @DatabaseField
    private int hideStatusBar;
    @DatabaseField
    private int hideBackButton;
    @DatabaseField
    private int hideCloseButton;
    /**
     * Free text, with no allowed values checked here; the same holds for rightButtonType.
     */
    @DatabaseField
    private String orientation;
    @DatabaseField
    private String rightButtonType;
    @DatabaseField
    private String transactionCountUrl;
    /** JS 权限 of the app's pages, comma separated, e.g. "pay" (JSCheckPermission) */
    @DatabaseField
    private String jsPermission;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        // Because id is the primary key and is not generated, setting it decides which row a save
        // creates or replaces.
        this.id = id;
    }

    public long getOrginAppId() {
        return orginAppId;
    }

    public void setOrginAppId(long orginAppId) {
        // Several rows may share one orginAppId, one per version, so the column is indexed but not
        // unique.
        this.orginAppId = orginAppId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public int getInstallCount() {
        return installCount;
    }

    public void setInstallCount(int installCount) {
        this.installCount = installCount;
    }

    public int getHideActionbar() {
        return hideActionbar;
    }

    public void setHideActionbar(int hideActionbar) {
        this.hideActionbar = hideActionbar;
    }

    public int getHideStatusBar() {
        return hideStatusBar;
    }

    public void setHideStatusBar(int hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    public int getHideBackButton() {
        return hideBackButton;
    }

    public void setHideBackButton(int hideBackButton) {
        this.hideBackButton = hideBackButton;
    }

    public int getHideCloseButton() {
        return hideCloseButton;
    }

    public void setHideCloseButton(int hideCloseButton) {
        this.hideCloseButton = hideCloseButton;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRightButtonType() {
        return rightButtonType;
    }

    public void setRightButtonType(String rightButtonType) {
        this.rightButtonType = rightButtonType;
    }

    public String getTransactionCountUrl() {
        return transactionCountUrl;
    }

    public void setTransactionCountUrl(String transactionCountUrl) {
        this.transactionCountUrl = transactionCountUrl;
    }

    public String getJsPermission() {
        return jsPermission;
    }

    public void setJsPermission(String jsPermission) {
        this.jsPermission = jsPermission;
    }
}
