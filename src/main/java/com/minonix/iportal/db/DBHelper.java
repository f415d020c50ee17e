/*
 * Opens the client's SQLite database through ORMLite, creates each entity table listed in TABLES
 * when the database is first opened and when its version changes, and hands out typed DAOs.
 * getInstance keeps one shared helper tied to the application context. It replaces that helper
 * when a different context arrives or the helper is closed. Table creation only adds missing
 * tables, so onCreate and onUpgrade share one routine and never drop rows.
 */
package com.minonix.iportal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.CollectApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.app.conncat.Department;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Cluster;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.PushMessage;
import com.minonix.iportal.db.rss.NavigationRss;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.SeuLogUtil;

import java.sql.SQLException;

/**
 * 客户端数据库 (ORMLite). One helper per application; after close() the next getInstance opens
 * the database again.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "seu_mobile.db";
    /**
     * Raising this number makes the platform call onUpgrade, which only adds tables that do not
     * exist yet. Columns of existing tables are not altered.
     */
    private static final int DATABASE_VERSION = 1;

    /** Every table of the client, created with the database. */
    private static final Class<?>[] TABLES = {CacheApp.class, CollectApp.class, MicroApp.class, UpdateApp.class,
            Department.class, Component.class, Chat.class, Cluster.class, Conversation.class, PushMessage.class,
            NavigationRss.class, DepartmentUser.class, Friend.class, Group.class, User.class};

    /**
     * The shared helper, read and replaced only inside the synchronized getInstance.
     */
    private static DBHelper instance;

    private final Context context;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DBHelper getInstance(Context context) {
        // Prefers the application context so the helper does not hold an activity. Falls back to
        // the given context when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Builds a new helper on first use, when a different context is passed, or once the old
        // one is no longer open. The old object is simply dropped, so callers still holding it
        // keep using it.
        if (instance == null || instance.context != appContext || !instance.isOpen()) {
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Same routine as onCreate. createTableIfNotExists leaves existing tables and their rows
        // untouched and only adds the missing ones.
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // Tables are created in TABLES order. An exception stops the loop, so later tables
                // in the array are not created.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            SeuLogUtil.error(e);
            // Rethrown unchecked because these ORMLite callbacks cannot throw SQLException, so
            // opening the database fails instead of going on without tables.
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDao returns ORMLite's DAO for the class. The Long or String key type must match the type
     * of the entity's id field.
     */
    public Dao<CollectApp, Long> getCollectDao() throws SQLException {
        return getDao(CollectApp.class);
    }

    public Dao<MicroApp, Long> getMicroAppDao() throws SQLException {
        return getDao(MicroApp.class);
    }

    public Dao<UpdateApp, Long> getUpdateAppDao() throws SQLException {
        return getDao(UpdateApp.class);
    }

    public Dao<Component, Long> getComponentDao() throws SQLException {
        return getDao(Component.class);
    }

    public Dao<Chat, String> getChatDao() throws SQLException {
        return getDao(Chat.class);
    }

    public Dao<Cluster, String> getClusterDao() throws SQLException {
        return getDao(Cluster.class);
    }

    public Dao<Conversation, Long> getConversationDao() throws SQLException {
        return getDao(Conversation.class);
    }

    public Dao<PushMessage, String> getPushDao() throws SQLException {
        return getDao(PushMessage.class);
    }
}
