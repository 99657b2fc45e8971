package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps UsageRecord entities, the monthly consumption per package, to "data_consume"; MONTH holds epoch milliseconds.
 */
public class DataConsumeDao extends AbstractDao<UsageRecord, Long> {

    public static final String TABLENAME = "data_consume";

    /**
     * Ordinal n is column n in createTable, cursor offset n and bind index n + 1.
     */
    public static class Properties {
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property pNameColumn = new Property(1, String.class, "pName", false, "P_NAME");
        public final static Property saveColumn = new Property(2, Long.class, "save", false, "SAVE");
        public final static Property monthColumn = new Property(3, java.util.Date.class, "month", false, "MONTH");
    }

    public DataConsumeDao(DaoConfig config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"data_consume\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"P_NAME\" TEXT," + // 1: pName
                "\"SAVE\" INTEGER," + // 2: save
                "\"MONTH\" INTEGER);"); // 3: month
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"data_consume\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UsageRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String pName = entity.getPName();
        if (pName != null) {
            stmt.bindString(2, pName);
        }
        Long save = entity.getSave();
        if (save != null) {
            stmt.bindLong(3, save);
        }
        java.util.Date month = entity.getMonth();
        if (month != null) {
            stmt.bindLong(4, month.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UsageRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String pName = entity.getPName();
        if (pName != null) {
            stmt.bindString(2, pName);
        }
        Long save = entity.getSave();
        if (save != null) {
            stmt.bindLong(3, save);
        }
        java.util.Date month = entity.getMonth();
        if (month != null) {
            stmt.bindLong(4, month.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UsageRecord readEntity(Cursor cursor, int offset) {
        return new UsageRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3))
        );
    }

    @Override
    public void readEntity(Cursor cursor, UsageRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSave(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMonth(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    }

    @Override
    protected final Long updateKeyAfterInsert(UsageRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UsageRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UsageRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
