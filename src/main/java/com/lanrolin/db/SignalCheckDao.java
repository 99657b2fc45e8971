package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps SignalCheck entities to "signal_check"; both flags are nullable Booleans stored as INTEGER.
 */
public class SignalCheckDao extends org.b.a.a_2 {

    public static final String TABLENAME = "signal_check";

    /**
     * Ordinal n is cursor offset n and bind index n + 1.
     */
    public static class Properties {
        public final static org.b.a.g Id = new org.b.a.g(0, Long.class, "id", true, "_id");
        public final static org.b.a.g Ssid = new org.b.a.g(1, String.class, "ssid", false, "SSID");
        public final static org.b.a.g Bssid = new org.b.a.g(2, String.class, "bssid", false, "BSSID");
        public final static org.b.a.g IsSignalDetected = new org.b.a.g(3, Boolean.class, "is_signal_detected", false, "IS_SIGNAL_DETECTED");
        public final static org.b.a.g IsSignalBoosted = new org.b.a.g(4, Boolean.class, "is_signal_boosted", false, "IS_SIGNAL_BOOSTED");
    }


    public SignalCheckDao(org.b.a.c.a_2 config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public Object a(Object entity) {
        return getKey((SignalCheck) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((SignalCheck) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (SignalCheck) entity);
    }

    @Override
    protected void a(org.b.a.a.c_2 stmt, Object entity) {
        bindValues(stmt, (SignalCheck) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.b.a.a.a_2 db, boolean ifNotExists) {
        // An existing table is kept as is when ifNotExists is true.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"signal_check\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SSID\" TEXT," + // 1: ssid
                "\"BSSID\" TEXT," + // 2: bssid
                "\"IS_SIGNAL_DETECTED\" INTEGER," + // 3: is_signal_detected
                "\"IS_SIGNAL_BOOSTED\" INTEGER);"); // 4: is_signal_boosted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.b.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"signal_check\"";
        db.a(sql);
    }

    protected final void bindValues(org.b.a.a.c_2 stmt, SignalCheck entity) {
        // Clears bindings because null flags are skipped and must stay NULL, not keep a value from
        // an earlier bind.
        stmt.c();

        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.a(2, ssid);
        }

        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.a(3, bssid);
        }

        // True binds 1 and false binds 0; null leaves the column NULL, which differs from false.
        Boolean isSignalDetected = entity.getIsSignalDetected();
        if (isSignalDetected != null) {
            stmt.a(4, isSignalDetected ? 1L : 0L);
        }

        Boolean isSignalBoosted = entity.getIsSignalBoosted();
        if (isSignalBoosted != null) {
            stmt.a(5, isSignalBoosted ? 1L : 0L);
        }
    }

    protected final void bindValues(SQLiteStatement stmt, SignalCheck entity) {
        // Clears previous bindings before this entity's values are bound.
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Flags are read with getShort and compared with 0, so any nonzero stored value reads as true.
     */
    public SignalCheck readEntity(Cursor cursor, int offset) {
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
     * Stores the assigned row id on the entity after insert.
     */
    protected final Long updateKeyAfterInsert(SignalCheck entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(SignalCheck entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean a() {
        return true;
    }

}
