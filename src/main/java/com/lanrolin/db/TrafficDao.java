package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Traffic entities to the "traffic_save" table, whose table name differs from the class name.
 */
public class TrafficDao extends org.b.a.a_2 {

    public static final String TABLENAME = "traffic_save";

    /**
     * Ordinal n is cursor offset n and bind index n + 1.
     */
    public static class Properties {
        public final static org.b.a.g Id = new org.b.a.g(0, Long.class, "id", true, "_id");
        public final static org.b.a.g PName = new org.b.a.g(1, String.class, "p_name", false, "P_NAME");
        public final static org.b.a.g Save = new org.b.a.g(2, Long.class, "save", false, "SAVE");
        /**
         * DATE holds epoch milliseconds as INTEGER.
         */
        public final static org.b.a.g Date = new org.b.a.g(3, java.util.Date.class, "date", false, "DATE");
    }


    public TrafficDao(org.b.a.c.a_2 config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public Object a(Object entity) {
        return getKey((Traffic) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((Traffic) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Traffic) entity);
    }

    @Override
    protected void a(org.b.a.a.c_2 stmt, Object entity) {
        bindValues(stmt, (Traffic) entity);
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
        // When ifNotExists is true, an existing table is not recreated.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"traffic_save\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"P_NAME\" TEXT," + // 1: p_name
                "\"SAVE\" INTEGER," + // 2: save
                "\"DATE\" INTEGER);"); // 3: date
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.b.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"traffic_save\"";
        db.a(sql);
    }

    protected final void bindValues(org.b.a.a.c_2 stmt, Traffic entity) {
        // Clears bindings so skipped nulls do not reuse earlier values.
        stmt.c();

        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }

        String pName = entity.getPName();
        if (pName != null) {
            stmt.a(2, pName);
        }

        Long save = entity.getSave();
        if (save != null) {
            stmt.a(3, save);
        }

        // Stored as getTime milliseconds; readEntity rebuilds the Date from that long.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.a(4, date.getTime());
        }
    }

    protected final void bindValues(SQLiteStatement stmt, Traffic entity) {
        // Same clearing rule as the other overload.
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

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * NULL columns map to null; a non-null DATE becomes new Date(millis).
     */
    public Traffic readEntity(Cursor cursor, int offset) {
        Traffic entity = new Traffic(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // p_name
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // save
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // date
        );
        return entity;
    }

    /**
     * Writes the inserted row id back into the entity.
     */
    protected final Long updateKeyAfterInsert(Traffic entity, long rowId) {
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
    protected final boolean a() {
        return true;
    }

}
