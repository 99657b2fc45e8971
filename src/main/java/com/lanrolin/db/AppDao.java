/*
 * Maps BaseRecord rows of app_list for greenDAO. createTable and dropTable manage the schema; both
 * bindValues write id, name and count to statement positions 1 to 3; readKey and both readEntity
 * read them back from cursor offset + 0 to + 2. The key is the autoincrement _id, copied into the
 * entity after insert. The two bindValues overloads must stay identical.
 */
package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps the data-saver app list: a BaseRecord per package (name) with its status (count): 0 managed, 1 known, -1 new.
 */
public class AppDao extends AbstractDao<BaseRecord, Long> {

    public static final String TABLENAME = "app_list";

    /**
     * Ordinal n is column n in createTable, cursor offset n and bind index n + 1.
     */
    public static class Properties {
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property pNameColumn = new Property(1, String.class, "name", false, "P_NAME");
        /**
         * The entity property count is stored in the STATUS column.
         */
        public final static Property statusColumn = new Property(2, Integer.class, "count", false, "STATUS");
    }

    public AppDao(DaoConfig config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this runs CREATE TABLE IF NOT EXISTS "app_list" (...), which
        // leaves an existing table untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"app_list\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"P_NAME\" TEXT," + // 1: name
                "\"STATUS\" INTEGER);"); // 2: count
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"app_list\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BaseRecord entity) {
        // A reused statement is reset to NULL, so a null field is written as NULL, not as the last
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves position 1 NULL, so SQLite assigns the next autoincrement value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BaseRecord entity) {
        // The same binding as the DatabaseStatement overload above, for plain SQLiteStatement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start later in a joined cursor; offset 0 reads _id from
        // the first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BaseRecord readEntity(Cursor cursor, int offset) {
        // Constructor order is id, name, count, which matches columns 0, 1, 2.
        return new BaseRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, BaseRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(BaseRecord entity, long rowId) {
        // Copies the new row id into the entity, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BaseRecord entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(BaseRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Existing rows can be updated in place by key.
        return true;
    }

}
