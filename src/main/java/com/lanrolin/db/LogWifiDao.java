package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps LogWifi entities to the "log_wifi" table; property ordinals, create-table column order,
 * bind indexes and cursor offsets must stay in step.
 */
public class LogWifiDao extends org.b.a.a_2 {

    public static final String TABLENAME = "log_wifi";

    /**
     * Ordinal n here is column n in createTable and cursor offset n in readEntity, and it is bind
     * index n + 1 in bindValues.
     */
    public static class Properties {
        public final static org.b.a.g Id = new org.b.a.g(0, Long.class, "id", true, "_id");
        public final static org.b.a.g Ssid = new org.b.a.g(1, String.class, "ssid", false, "SSID");
        public final static org.b.a.g Bssid = new org.b.a.g(2, String.class, "bssid", false, "BSSID");
        public final static org.b.a.g Capabilities = new org.b.a.g(3, String.class, "capabilities", false, "CAPABILITIES");
        public final static org.b.a.g Timestamp = new org.b.a.g(4, Long.class, "timestamp", false, "TIMESTAMP");
        public final static org.b.a.g Level = new org.b.a.g(5, Integer.class, "level", false, "LEVEL");
        public final static org.b.a.g Longitude = new org.b.a.g(6, String.class, "longitude", false, "LONGITUDE");
        public final static org.b.a.g Latitude = new org.b.a.g(7, String.class, "latitude", false, "LATITUDE");
        public final static org.b.a.g Eip = new org.b.a.g(8, String.class, "eip", false, "EIP");
        public final static org.b.a.g Password = new org.b.a.g(9, String.class, "password", false, "PASSWORD");
        public final static org.b.a.g Brand = new org.b.a.g(10, String.class, "brand", false, "BRAND");
        /**
         * Stored as INTEGER 0 or 1; readEntity turns any nonzero value back into true.
         */
        public final static org.b.a.g IsUpload = new org.b.a.g(11, Boolean.class, "is_upload", false, "IS_UPLOAD");
        public final static org.b.a.g Channel = new org.b.a.g(12, Integer.class, "channel", false, "CHANNEL");
    }


    public LogWifiDao(org.b.a.c.a_2 config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public Object a(Object entity) {
        return getKey((LogWifi) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((LogWifi) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (LogWifi) entity);
    }

    @Override
    protected void a(org.b.a.a.c_2 stmt, Object entity) {
        bindValues(stmt, (LogWifi) entity);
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
        // With ifNotExists true, an existing table is left untouched, so new columns never reach
        // it this way.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"log_wifi\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SSID\" TEXT," + // 1: ssid
                "\"BSSID\" TEXT," + // 2: bssid
                "\"CAPABILITIES\" TEXT," + // 3: capabilities
                "\"TIMESTAMP\" INTEGER," + // 4: timestamp
                "\"LEVEL\" INTEGER," + // 5: level
                "\"LONGITUDE\" TEXT," + // 6: longitude
                "\"LATITUDE\" TEXT," + // 7: latitude
                "\"EIP\" TEXT," + // 8: eip
                "\"PASSWORD\" TEXT," + // 9: password
                "\"BRAND\" TEXT," + // 10: brand
                "\"IS_UPLOAD\" INTEGER," + // 11: is_upload
                "\"CHANNEL\" INTEGER);"); // 12: channel
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.b.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"log_wifi\"";
        db.a(sql);
    }

    protected final void bindValues(org.b.a.a.c_2 stmt, LogWifi entity) {
        // Bindings are cleared first because null fields are skipped rather than bound; a reused
        // statement would otherwise keep the previous entity's value and write it in place of
        // NULL.
        stmt.c();

        // A null id leaves parameter 1 unbound, so the INTEGER PRIMARY KEY AUTOINCREMENT column
        // gets a new row id on insert.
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

        String capabilities = entity.getCapabilities();
        if (capabilities != null) {
            stmt.a(4, capabilities);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.a(5, timestamp);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.a(6, level);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.a(7, longitude);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.a(8, latitude);
        }

        String eip = entity.getEip();
        if (eip != null) {
            stmt.a(9, eip);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.a(10, password);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.a(11, brand);
        }

        // True binds 1 and false binds 0; null stays unbound and is stored as NULL, so three
        // states survive the round trip.
        Boolean isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.a(12, isUpload ? 1L : 0L);
        }

        Integer channel = entity.getChannel();
        if (channel != null) {
            stmt.a(13, channel);
        }
    }

    protected final void bindValues(SQLiteStatement stmt, LogWifi entity) {
        // Same clearing rule as the other overload: skipped nulls must not inherit an earlier
        // entity's bindings.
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

        String capabilities = entity.getCapabilities();
        if (capabilities != null) {
            stmt.bindString(4, capabilities);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(5, timestamp);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(6, level);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(7, longitude);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(8, latitude);
        }

        String eip = entity.getEip();
        if (eip != null) {
            stmt.bindString(9, eip);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(10, password);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(11, brand);
        }

        Boolean isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindLong(12, isUpload ? 1L : 0L);
        }

        Integer channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(13, channel);
        }
    }

    /**
     * offset is where this entity's columns start in the cursor, so joined queries can place them
     * past other columns.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Each column is checked with isNull so SQL NULL comes back as Java null, not 0 or false.
     */
    public LogWifi readEntity(Cursor cursor, int offset) {
        LogWifi entity = new LogWifi(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ssid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bssid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // capabilities
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // timestamp
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // level
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // longitude
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // latitude
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // eip
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // password
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // brand
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // is_upload
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // channel
        );
        return entity;
    }

    /**
     * Writes the row id SQLite assigned back into the entity, so a later update or delete targets
     * that same row.
     */
    protected final Long updateKeyAfterInsert(LogWifi entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key instead of throwing.
     */
    public Long getKey(LogWifi entity) {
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
