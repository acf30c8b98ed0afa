/*
 * Holds one shared writable database opened through DBHelper. After closeDb, the next getDb opens
 * a fresh one.
 */
package com.zenverex.bigeyes.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {
    private DbUtil() {
    }

    private static volatile SQLiteDatabase db = null;

    public static SQLiteDatabase getDb(Context ctx) {
        // Uses double-checked locking: the volatile field is read once into a local, and the
        // context is only used when the database is first opened.
        SQLiteDatabase local = db;
        if (null == local) {
            synchronized (DbUtil.class) {
                local = db;
                if (null == local) {
                    DBHelper helper = new DBHelper(ctx);
                    local = helper.getWritableDatabase();
                    db = local;
                }
            }
        }

        return local;
    }

    public static synchronized void closeDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
