package com.zenverex.bigeyes.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds one shared writable database for the whole process.
 */
public class DbUtil {
    private DbUtil() {
    }

    private static SQLiteDatabase db = null;

    public static SQLiteDatabase getDb(Context ctx) {
        // The lock is taken only on first use. The database is opened once from the first context
        // passed in; later contexts are ignored.
        if (null == db) {
            synchronized (DbUtil.class) {
                if (null == db) {
                    DBHelper helper = new DBHelper(ctx);
                    db = helper.getWritableDatabase();
                }
            }
        }

        return db;
    }

    public static void closeDb() {
        if (db != null) {
            db.close();
            // Clearing the field makes the next getDb call open the database again.
            db = null;
        }
    }
}
