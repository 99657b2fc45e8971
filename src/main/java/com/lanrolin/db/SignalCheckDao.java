/*
 * Maps SignalCheck objects to the five-column signal_check SQLite table through greenDAO's
 * AbstractDao, keyed by a Long id. Column order is shared by Properties, createTable, both
 * bindValues overloads (1-based indexes) and readEntity (0-based offsets). The two flags are
 * nullable Booleans kept as INTEGER 1 or 0, so each has three states: true, false and unset (SQL
 * NULL).
 */
package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SignalCheckDao extends AbstractDao<SignalCheck, Long> {

    /**
     * Matches the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "signal_check";

    /**
     * Query conditions built from these constants use the last string as the column name; Id is
     * the only key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ssid = new Property(1, String.class, "ssid", false, "SSID");
        public final static Property bssid = new Property(2, String.class, "bssid", false, "BSSID");
        public final static Property IsSignalDetected = new Property(3, Boolean.class, "is_signal_detected", false, "IS_SIGNAL_DETECTED");
        public final static Property IsSignalBoosted = new Property(4, Boolean.class, "is_signal_boosted", false, "IS_SIGNAL_BOOSTED");
    }


    public SignalCheckDao(DaoConfig config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table makes SQLite skip the statement; otherwise
        // execSQL fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT assigns a new key when _id is bound as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"signal_check\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SSID\" TEXT," + // 1: ssid
                "\"BSSID\" TEXT," + // 2: bssid
                "\"IS_SIGNAL_DETECTED\" INTEGER," + // 3: is_signal_detected
                "\"IS_SIGNAL_BOOSTED\" INTEGER);"); // 4: is_signal_boosted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"signal_check\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, SignalCheck entity) {
        // Cleared because a statement may be reused; an unset field then becomes NULL rather than
        // keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL so SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }

        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(3, bssid);
        }

        Boolean isSignalDetected = entity.getIsSignalDetected();
        if (isSignalDetected != null) {
            // true binds 1 and false binds 0. A null flag is left unbound and stays NULL, which
            // keeps unset apart from false.
            stmt.bindLong(4, isSignalDetected ? 1L : 0L);
        }

        Boolean isSignalBoosted = entity.getIsSignalBoosted();
        if (isSignalBoosted != null) {
            stmt.bindLong(5, isSignalBoosted ? 1L : 0L);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw Android statement; both must keep the same
     * indexes.
     */
    protected final void bindValues(SQLiteStatement stmt, SignalCheck entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }

        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(3, bssid);
        }

        Boolean isSignalDetected = entity.getIsSignalDetected();
        if (isSignalDetected != null) {
            stmt.bindLong(4, isSignalDetected ? 1L : 0L);
        }

        Boolean isSignalBoosted = entity.getIsSignalBoosted();
        if (isSignalBoosted != null) {
            stmt.bindLong(5, isSignalBoosted ? 1L : 0L);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public SignalCheck readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. For the flags, NULL is checked first and stays null;
        // otherwise getShort(...) != 0 maps 1 to true and 0 to false.
        SignalCheck entity = new SignalCheck(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ssid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bssid
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // is_signal_detected
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // is_signal_boosted
        );
        return entity;
    }

    /**
     * Fills an existing entity in place using the same mapping as the constructing overload; keep
     * both in step.
     */
    @Override
    public void readEntity(Cursor cursor, SignalCheck entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBssid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsSignalDetected(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIsSignalBoosted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    protected final Long updateKeyAfterInsert(SignalCheck entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(SignalCheck entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SignalCheck entity) {
        // An entity with a null id counts as not yet stored; entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
