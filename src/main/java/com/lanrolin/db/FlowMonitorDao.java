package com.lanrolin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps FlowRecord entities, one per day, to "flow_monitor"; DATE holds the day key as text.
 */
public class FlowMonitorDao extends AbstractDao<FlowRecord, Long> {

    public static final String TABLENAME = "flow_monitor";

    /**
     * Ordinal n is column n in createTable, cursor offset n and bind index n + 1.
     */
    public static class Properties {
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property startColumn = new Property(1, Long.class, "start", false, "START");
        public final static Property downloadColumn = new Property(2, Long.class, "download", false, "DOWNLOAD");
        public final static Property endColumn = new Property(3, Long.class, "end", false, "END");
        public final static Property uploadColumn = new Property(4, Long.class, "upload", false, "UPLOAD");
        public final static Property dateColumn = new Property(5, String.class, "name", false, "DATE");
        public final static Property labelColumn = new Property(6, String.class, "label", false, "LABEL");
        public final static Property enabledColumn = new Property(7, Boolean.class, "enabled", false, "ENABLED");
    }

    public FlowMonitorDao(DaoConfig config, WifiDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"flow_monitor\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"START\" INTEGER," + // 1: start
                "\"DOWNLOAD\" INTEGER," + // 2: download
                "\"END\" INTEGER," + // 3: end
                "\"UPLOAD\" INTEGER," + // 4: upload
                "\"DATE\" TEXT," + // 5: name
                "\"LABEL\" TEXT," + // 6: label
                "\"ENABLED\" INTEGER);"); // 7: enabled
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"flow_monitor\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FlowRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(2, start);
        }
        Long download = entity.getDownload();
        if (download != null) {
            stmt.bindLong(3, download);
        }
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end);
        }
        Long upload = entity.getUpload();
        if (upload != null) {
            stmt.bindLong(5, upload);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(7, label);
        }
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            stmt.bindLong(8, enabled ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FlowRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(2, start);
        }
        Long download = entity.getDownload();
        if (download != null) {
            stmt.bindLong(3, download);
        }
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end);
        }
        Long upload = entity.getUpload();
        if (upload != null) {
            stmt.bindLong(5, upload);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(7, label);
        }
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            stmt.bindLong(8, enabled ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FlowRecord readEntity(Cursor cursor, int offset) {
        return new FlowRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0
        );
    }

    @Override
    public void readEntity(Cursor cursor, FlowRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStart(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDownload(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEnd(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUpload(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLabel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEnabled(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(FlowRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FlowRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FlowRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
