/*
 * Maps LogWifi objects to rows of the log_wifi SQLite table through greenDAO's AbstractDao, with a
 * Long primary key. Properties lists the thirteen columns in order. That order is shared by
 * createTable, by the 1-based bind indexes in both bindValues overloads and by the 0-based cursor
 * offsets in readKey and readEntity, so adding or moving a column means changing all of them
 * together. On insert, a null id lets SQLite pick the key, and updateKeyAfterInsert writes that
 * key back into the entity.
 */
package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LogWifiDao extends AbstractDao<LogWifi, Long> {

    /**
     * Equals the table name written literally in createTable and dropTable, so renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "log_wifi";

    /**
     * Property metadata for queries: the first number is the column position, the boolean marks
     * the primary key, and the last string is the SQL column name. Query conditions built from
     * these constants refer to that column name. Only Id is a key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ssid = new Property(1, String.class, "ssid", false, "SSID");
        public final static Property bssid = new Property(2, String.class, "bssid", false, "BSSID");
        public final static Property Capabilities = new Property(3, String.class, "capabilities", false, "CAPABILITIES");
        /**
         * Timestamp is a raw Long in an INTEGER column rather than a Date, so it is read back
         * exactly as written.
         */
        public final static Property Timestamp = new Property(4, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Level = new Property(5, Integer.class, "level", false, "LEVEL");
        public final static Property Longitude = new Property(6, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(7, String.class, "latitude", false, "LATITUDE");
        public final static Property Eip = new Property(8, String.class, "eip", false, "EIP");
        public final static Property Password = new Property(9, String.class, "password", false, "PASSWORD");
        public final static Property Brand = new Property(10, String.class, "brand", false, "BRAND");
        /**
         * isUpload is a nullable Boolean kept in an INTEGER column; bindValues and readEntity map
         * it to and from 1 and 0.
         */
        public final static Property isUpload = new Property(11, Boolean.class, "is_upload", false, "IS_UPLOAD");
        public final static Property Channel = new Property(12, Integer.class, "channel", false, "CHANNEL");
    }


    public LogWifiDao(DaoConfig config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, SQLite skips the statement when the table already exists; with
        // false, an existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id means SQLite assigns a new, never-reused key whenever the id is
        // bound as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"log_wifi\" (" +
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
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"log_wifi\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, LogWifi entity) {
        // Bindings are cleared first because a statement may be reused for several entities. A
        // null field is then left unbound, which SQLite treats as NULL, instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL, so on insert SQLite generates the key.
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
            // Integer values are widened to long because bindLong is the only integer binding the
            // statement offers.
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
            // true is stored as 1 and false as 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(12, isUpload ? 1L : 0L);
        }

        Integer channel = entity.getChannel();
        if (channel != null) {
            // Index 13 is the last column: Properties.Channel ordinal 12 plus one.
            stmt.bindLong(13, channel);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for a raw Android statement. Both must
     * keep the same index-to-field mapping, or one insert path would write fields into the wrong
     * columns.
     */
    protected final void bindValues(SQLiteStatement stmt, LogWifi entity) {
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

    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so _id is read correctly even
        // when other columns come first; a NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public LogWifi readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow the column order. Each column is checked for SQL NULL
        // first, so a missing value stays null in the entity instead of becoming whatever number
        // the primitive getter returns.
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
     * Fills an existing entity in place using the same column mapping as the constructing
     * overload, so any change to one must be mirrored in the other.
     */
    @Override
    public void readEntity(Cursor cursor, LogWifi entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBssid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCapabilities(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLevel(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLongitude(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEip(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPassword(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBrand(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // For example, a stored 1 becomes true, 0 becomes false and NULL stays null.
        entity.setIsUpload(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setChannel(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
    }

    protected final Long updateKeyAfterInsert(LogWifi entity, long rowId) {
        // Receives the row id SQLite assigned on insert. For example, inserting an entity with a
        // null id when the highest key ever used is 41 gives rowId 42, which is copied into the
        // entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(LogWifi entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LogWifi entity) {
        // An entity with a null id counts as not yet stored; entity itself must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
