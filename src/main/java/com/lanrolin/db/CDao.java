package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps TrafficRecord entities, the connection counts per network and day, to "connected_info".
 */
public class CDao extends AbstractDao<TrafficRecord, Long> {

    public static final String TABLENAME = "connected_info";

    /**
     * Ordinal n is column n in createTable, cursor offset n and bind index n + 1.
     */
    public static class Properties {
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property sColumn = new Property(1, String.class, "ssid", false, "SSID");
        public final static Property bColumn = new Property(2, String.class, "bssid", false, "BSSID");
        public final static Property timeColumn = new Property(3, Long.class, "time", false, "TIME");
        public final static Property countColumn = new Property(4, Long.class, "count", false, "COUNT");
        public final static Property updateCountColumn = new Property(5, Integer.class, "updateCount", false, "UPDATE_COUNT");
    }

    public CDao(DaoConfig config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"connected_info\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SSID\" TEXT," + // 1: ssid
                "\"BSSID\" TEXT," + // 2: bssid
                "\"TIME\" INTEGER," + // 3: time
                "\"COUNT\" INTEGER," + // 4: count
                "\"UPDATE_COUNT\" INTEGER);"); // 5: updateCount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"connected_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrafficRecord entity) {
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
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(4, time);
        }
        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(5, count);
        }
        Integer updateCount = entity.getUpdateCount();
        if (updateCount != null) {
            stmt.bindLong(6, updateCount);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TrafficRecord entity) {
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
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(4, time);
        }
        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(5, count);
        }
        Integer updateCount = entity.getUpdateCount();
        if (updateCount != null) {
            stmt.bindLong(6, updateCount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TrafficRecord readEntity(Cursor cursor, int offset) {
        return new TrafficRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5)
        );
    }

    @Override
    public void readEntity(Cursor cursor, TrafficRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBssid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCount(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdateCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(TrafficRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TrafficRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TrafficRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
