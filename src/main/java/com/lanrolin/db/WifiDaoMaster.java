/*
 * Ties nine greenDAO DAOs to one database. The constructor registers each DAO class with the base
 * master, which keeps their configs in daoConfigMap. newSession passes that map to WifiDaoSession,
 * which builds the DAO instances. The static helpers create or drop every table in one call for
 * the open helpers below.
 */
package com.lanrolin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanrolin.utils.Logger;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry to the "offline" database: registers its DAOs and hands out sessions.
 */
public class WifiDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the base master and to the platform open helper. Raising it makes
     * WifiDevOpenHelper drop and recreate every table, which empties them on devices that already
     * have the file.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates all tables of this schema.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Keep this list, dropAllTables and the constructor's registrations covering the same nine
        // DAOs. A DAO left out here gets no table.
        FlowMonitorDao.createTable(db, ifNotExists);
        MyWifiDao.createTable(db, ifNotExists);
        LogWifiDao.createTable(db, ifNotExists);
        SignalCheckDao.createTable(db, ifNotExists);
        AppDao.createTable(db, ifNotExists);
        TrafficDao.createTable(db, ifNotExists);
        DataConsumeDao.createTable(db, ifNotExists);
        BlackListDao.createTable(db, ifNotExists);
        CDao.createTable(db, ifNotExists);
    }

    /**
     * Drops all tables of this schema.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        FlowMonitorDao.dropTable(db, ifExists);
        MyWifiDao.dropTable(db, ifExists);
        LogWifiDao.dropTable(db, ifExists);
        SignalCheckDao.dropTable(db, ifExists);
        AppDao.dropTable(db, ifExists);
        TrafficDao.dropTable(db, ifExists);
        DataConsumeDao.dropTable(db, ifExists);
        BlackListDao.dropTable(db, ifExists);
        CDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the platform database, so the rest of the master only deals with greenDAO's Database
     * interface.
     */
    public WifiDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public WifiDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FlowMonitorDao.class);
        registerDaoClass(MyWifiDao.class);
        registerDaoClass(LogWifiDao.class);
        registerDaoClass(SignalCheckDao.class);
        registerDaoClass(AppDao.class);
        registerDaoClass(TrafficDao.class);
        registerDaoClass(DataConsumeDao.class);
        registerDaoClass(BlackListDao.class);
        registerDaoClass(CDao.class);
    }

    /**
     * Session scope: within one session, loading the same key twice yields the same entity object.
     */
    public WifiDaoSession newSession() {
        return new WifiDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public WifiDaoSession newSession(IdentityScopeType type) {
        return new WifiDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Logger.info("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because a fresh file has no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * Drops and recreates all tables on a schema upgrade, so stored rows are lost.
     */
    public static class WifiDevOpenHelper extends OpenHelper {
        public WifiDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Logger.info("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a table missing from the old file does not stop the drop.
            // onCreate then rebuilds all of them.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
