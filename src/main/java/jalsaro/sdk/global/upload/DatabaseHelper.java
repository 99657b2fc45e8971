/*
 * Opens the local SQLite database that holds uploads waiting for a retry, made once on the SDK
 * context.
 */
package jalsaro.sdk.global.upload;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jalsaro.sdk.global.FDSdk;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;

    private DatabaseHelper() {
        super(FDSdk.CTX, "android_jalsaro.db", null, 1);
    }

    static DatabaseHelper getInstance() {
        if (null == instance) {
            synchronized (DatabaseHelper.class) {
                instance = new DatabaseHelper();
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns u, d and k hold the URL, body and content type; _id starts at 1, so a stored row
        // never has the -1 of a new record.
        db.execSQL("CREATE TABLE p_info (_id INTEGER PRIMARY KEY AUTOINCREMENT ,u text,d text,k text) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
