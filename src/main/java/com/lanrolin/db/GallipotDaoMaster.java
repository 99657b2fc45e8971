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
 * Entry to the "offline_gallipot" database of offline passwords.
 */
public class GallipotDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates all tables of this schema.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        GallipotDao.createTable(db, ifNotExists);
    }

    /**
     * Drops all tables of this schema.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        GallipotDao.dropTable(db, ifExists);
    }

    public GallipotDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public GallipotDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GallipotDao.class);
    }

    public GallipotDaoSession newSession() {
        return new GallipotDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public GallipotDaoSession newSession(IdentityScopeType type) {
        return new GallipotDaoSession(db, type, daoConfigMap);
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
            createAllTables(db, false);
        }
    }

    /**
     * Drops and recreates all tables on a schema upgrade, so stored rows are lost.
     */
    public static class GallipotDevOpenHelper extends OpenHelper {
        public GallipotDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Logger.info("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
