/*
 * Maps Traffic objects to the traffic_save SQLite table through greenDAO's AbstractDao, keyed by a
 * Long id. Four columns in a fixed order are shared by Properties, createTable, both bindValues
 * overloads and readEntity. The date field is stored as epoch milliseconds and rebuilt as a
 * java.util.Date on read, while save is a plain Long.
 */
package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TrafficDao extends AbstractDao<Traffic, Long> {

    /**
     * The table is named traffic_save, not after the class; the same name appears literally in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "traffic_save";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The property name is p_name and the column is P_NAME, while the entity accessors are
         * getPName and setPName.
         */
        public final static Property pName = new Property(1, String.class, "p_name", false, "P_NAME");
        public final static Property save = new Property(2, Long.class, "save", false, "SAVE");
        public final static Property date = new Property(3, java.util.Date.class, "date", false, "DATE");
    }


    public TrafficDao(DaoConfig config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table makes SQLite skip the statement; otherwise
        // execSQL fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"traffic_save\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"P_NAME\" TEXT," + // 1: p_name
                "\"SAVE\" INTEGER," + // 2: save
                "\"DATE\" INTEGER);"); // 3: date
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"traffic_save\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, Traffic entity) {
        // Cleared because a statement may be reused; an unset field then stays NULL instead of
        // keeping an earlier value.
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

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as getTime() milliseconds; a Date 1500 ms after the epoch becomes 1500.
            stmt.bindLong(4, date.getTime());
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw Android statement; both must bind the same
     * indexes.
     */
    protected final void bindValues(SQLiteStatement stmt, Traffic entity) {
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

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
    }

    /**
     * offset is the first cursor column of this entity; a NULL _id yields null.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Traffic readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, and each column is checked for SQL NULL so unset
        // values stay null.
        Traffic entity = new Traffic(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // p_name
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // save
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Traffic entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSave(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // A NULL DATE gives null, but a stored 0 becomes the epoch instant.
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    }

    protected final Long updateKeyAfterInsert(Traffic entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity after insert and returns it as the
        // key.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(Traffic entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Traffic entity) {
        // A null id marks an entity not yet stored; entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
