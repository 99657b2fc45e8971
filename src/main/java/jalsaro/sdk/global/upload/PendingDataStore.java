/*
 * Stores, lists and deletes upload records in the p_info table through the shared DatabaseHelper.
 * Each method is synchronized on the single instance and opens and closes the database itself, so
 * calls from the upload pools and the retry thread don't overlap.
 */
package jalsaro.sdk.global.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class PendingDataStore {

    private static PendingDataStore instance = null;
    private static DatabaseHelper dbHelper = null;

    private PendingDataStore() {
        dbHelper = DatabaseHelper.getInstance();
    }

    static PendingDataStore getInstance() {
        // A new instance is also made when dbHelper is null, since only the constructor sets it.
        if (null == instance || null == dbHelper) {
            synchronized (PendingDataStore.class) {
                instance = new PendingDataStore();
            }
        }
        return instance;
    }

    synchronized void deleteById(int rowId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from p_info where _id =? ",new Object[]{rowId});
        db.close();
    }

    synchronized void insert(UploadRecord dataInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into  p_info(u,d,k)values(?,?,?)", new Object[]{dataInfo.getUrl(), dataInfo.getBody(), dataInfo.getContentType()});
        db.close();
    }

    /**
     * Returned records carry their _id as row id, so a later success deletes the row and a failure
     * does not insert it twice.
     */
    synchronized ArrayList<UploadRecord> loadAll() {
        ArrayList<UploadRecord> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("p_info",null,null,null,null,null,null);
        while(cursor.moveToNext()) {
            UploadRecord dataInfo = new UploadRecord();
            dataInfo.setRowId(cursor.getInt(cursor.getColumnIndex("_id")));
            dataInfo.setUrl(cursor.getString(cursor.getColumnIndex("u")));
            dataInfo.setBody(cursor.getString(cursor.getColumnIndex("d")));
            dataInfo.setContentType(cursor.getString(cursor.getColumnIndex("k")));
            list.add(dataInfo);
        }
        cursor.close();
        db.close();
        return list;
    }
}
