/*
 * Opens a database file that comes pre-filled from the app's assets. The constructor copies the
 * asset of the given name to the platform's database path once. The create and upgrade callbacks
 * only call GallipotDaoMaster.createAllTables with true and never drop anything.
 */
package com.lanrolin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanrolin.utils.Logger;

import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the offline password database, which ships pre-built as an asset of the same name and is
 * copied to the databases folder on first use. Without that asset the constructor throws
 * IOException and the caller goes on without offline passwords.
 */
public class GallipotOpenHelper extends GallipotDaoMaster.GallipotDevOpenHelper {

    public GallipotOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
            throws IOException {
        super(context, name, factory);
        File dbFile = context.getDatabasePath(name);
        // Copies only when nothing is at the path, so an existing file and its rows are never
        // overwritten.
        if (!dbFile.exists()) {
            // The databases folder may be missing on a fresh install, and FileOutputStream cannot
            // create it.
            dbFile.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(dbFile);
            boolean copied = false;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Closed inside the try so a failing flush counts as a failed copy. The second
                // close in finally has no effect on a stream already closed.
                out.close();
                copied = true;
            } finally {
                // A partial file is removed, so the next construction copies again instead of
                // opening a truncated database.
                if (!copied) {
                    dbFile.delete();
                }
                in.close();
                out.close();
            }
            Logger.info("GallipotOpenHelper", "copied " + name + " size = " + dbFile.length());
        }
    }

    /**
     * The shipped database already holds its table.
     */
    @Override
    public void onCreate(Database db) {
        GallipotDaoMaster.createAllTables(db, true);
    }

    /**
     * The shipped rows are kept whatever version the file carries.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        GallipotDaoMaster.createAllTables(db, true);
    }
}
