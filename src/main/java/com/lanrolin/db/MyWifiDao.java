/*
 * Maps MyWifi objects to rows of the my_wifi SQLite table through greenDAO's AbstractDao, keyed by
 * a Long id. The thirteen columns keep one order across Properties, createTable, the 1-based bind
 * indexes of both bindValues overloads and the 0-based cursor offsets of readEntity, so every
 * change must touch all of them. The date field is the only converted value: it is stored as epoch
 * milliseconds and rebuilt as a java.util.Date when read. Null fields stay SQL NULL, and a null id
 * lets SQLite assign the key that updateKeyAfterInsert copies back.
 */
package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MyWifiDao extends AbstractDao<MyWifi, Long> {

    /**
     * Equals the table name written literally in createTable and dropTable; a rename must change
     * all three.
     */
    public static final String TABLENAME = "my_wifi";

    /**
     * Here bssid is column 1 and ssid is column 2, the reverse of the log_wifi order, so bind and
     * read code cannot be copied between the two DAOs without renumbering.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property bssid = new Property(1, String.class, "bssid", false, "BSSID");
        public final static Property ssid = new Property(2, String.class, "ssid", false, "SSID");
        public final static Property Lp = new Property(3, String.class, "lp", false, "LP");
        public final static Property Sp = new Property(4, String.class, "sp", false, "SP");
        public final static Property Brand = new Property(5, String.class, "brand", false, "BRAND");
        /**
         * Backed by an INTEGER column holding milliseconds since the epoch.
         */
        public final static Property Date = new Property(6, java.util.Date.class, "date", false, "DATE");
        public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
        public final static Property Capabilities = new Property(8, String.class, "capabilities", false, "CAPABILITIES");
        /**
         * Wifi_id is an ordinary Integer column, separate from the primary key Id.
         */
        public final static Property Wifi_id = new Property(9, Integer.class, "wifi_id", false, "WIFI_ID");
        public final static Property Rid = new Property(10, String.class, "rid", false, "RID");
        public final static Property SpsString = new Property(11, String.class, "spsString", false, "SPS_STRING");
        public final static Property Score = new Property(12, Integer.class, "score", false, "SCORE");
    }


    public MyWifiDao(DaoConfig config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table makes SQLite skip the statement; otherwise
        // execSQL fails on it.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id gives each row bound with a NULL id a new, never-reused key.
        db.execSQL("CREATE TABLE " + constraint + "\"my_wifi\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BSSID\" TEXT," + // 1: bssid
                "\"SSID\" TEXT," + // 2: ssid
                "\"LP\" TEXT," + // 3: lp
                "\"SP\" TEXT," + // 4: sp
                "\"BRAND\" TEXT," + // 5: brand
                "\"DATE\" INTEGER," + // 6: date
                "\"UID\" TEXT," + // 7: uid
                "\"CAPABILITIES\" TEXT," + // 8: capabilities
                "\"WIFI_ID\" INTEGER," + // 9: wifi_id
                "\"RID\" TEXT," + // 10: rid
                "\"SPS_STRING\" TEXT," + // 11: spsString
                "\"SCORE\" INTEGER);"); // 12: score
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"my_wifi\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, MyWifi entity) {
        // Cleared first because a statement may serve several entities; a null field then stays
        // unbound (NULL) instead of inheriting the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left NULL so SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(2, bssid);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(3, ssid);
        }

        String lp = entity.getLp();
        if (lp != null) {
            stmt.bindString(4, lp);
        }

        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(5, sp);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(6, brand);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Dates are bound as getTime() milliseconds. For example, a Date 1500 ms after the
            // epoch is stored as 1500, and readEntity rebuilds the same instant from it.
            stmt.bindLong(7, date.getTime());
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }

        String capabilities = entity.getCapabilities();
        if (capabilities != null) {
            stmt.bindString(9, capabilities);
        }

        Integer wifi_id = entity.getWifi_id();
        if (wifi_id != null) {
            // Integer values are widened to long for bindLong.
            stmt.bindLong(10, wifi_id);
        }

        String rid = entity.getRid();
        if (rid != null) {
            stmt.bindString(11, rid);
        }

        String spsString = entity.getSpsString();
        if (spsString != null) {
            stmt.bindString(12, spsString);
        }

        Integer score = entity.getScore();
        if (score != null) {
            // Index 13 is the last column, Properties.Score ordinal 12 plus one.
            stmt.bindLong(13, score);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw Android statement; the two must bind
     * identical indexes and conversions.
     */
    protected final void bindValues(SQLiteStatement stmt, MyWifi entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(2, bssid);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(3, ssid);
        }

        String lp = entity.getLp();
        if (lp != null) {
            stmt.bindString(4, lp);
        }

        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(5, sp);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(6, brand);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(7, date.getTime());
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }

        String capabilities = entity.getCapabilities();
        if (capabilities != null) {
            stmt.bindString(9, capabilities);
        }

        Integer wifi_id = entity.getWifi_id();
        if (wifi_id != null) {
            stmt.bindLong(10, wifi_id);
        }

        String rid = entity.getRid();
        if (rid != null) {
            stmt.bindString(11, rid);
        }

        String spsString = entity.getSpsString();
        if (spsString != null) {
            stmt.bindString(12, spsString);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(13, score);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset is the first cursor column belonging to this entity; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public MyWifi readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Each column is tested for SQL NULL before its getter
        // is called, so unset values stay null rather than turning into 0 or an epoch Date.
        MyWifi entity = new MyWifi(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bssid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ssid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lp
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sp
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // brand
                cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // date
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uid
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // capabilities
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // wifi_id
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // rid
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // spsString
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // score
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity with the same mapping as the constructing
     * overload; keep the two in step.
     */
    @Override
    public void readEntity(Cursor cursor, MyWifi entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBssid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSsid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBrand(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // A NULL DATE gives a null Date, but any stored number, including 0, becomes a Date, so 0
        // reads back as the epoch instant.
        entity.setDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCapabilities(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWifi_id(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setRid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSpsString(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setScore(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
    }

    protected final Long updateKeyAfterInsert(MyWifi entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity after insert and returns it as the
        // key.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(MyWifi entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MyWifi entity) {
        // A null id marks an entity not yet stored; entity itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
