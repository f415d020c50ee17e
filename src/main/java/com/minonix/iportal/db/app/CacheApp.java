package com.minonix.iportal.db.app;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 服务器应用列表的本地缓存; AppCollectUtil.listCollect joins it to t_m_collectapp by orginAppId.
 */
@DatabaseTable(tableName = "t_m_cacheapp")
public class CacheApp extends IportalApp {
}
