/*
 * Opens the gameinfo.db SQLite database and keeps its schema current through numbered migration
 * steps. onCreate and onUpgrade both delegate to upgradeTo, which applies the change for one
 * version: step 0 creates the gameinfo and mygame tables, and later steps add integer flag columns
 * to mygame or create the mycheat table. A fresh install runs every step in order, while an
 * existing database runs only the steps above its stored version.
 */
package com.zenverex.bigeyes.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenverex.sdk.utils.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases stored at a lower version.
     * A new step needs a matching case in upgradeTo and a higher bound in the onCreate loop.
     */
    private static final int DB_VERSION = 7;//数据库版本


    public DBHelper(Context context) {
        super(context, "gameinfo.db", null, DB_VERSION);
    }

    /*依次执行每个版本的建表和升级步骤*/
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i("liushen", "数据库onCreate");
        // The literal 7 matches DB_VERSION, so a new database gets every step an upgraded one
        // would. Step 0 must run first because the later ALTER statements need mygame to exist.
        for (int i = 0; i <= 7; i++) {
            upgradeTo(db, i);
        }
    }

    /*创建表*/
    private void createTable0(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("create table gameinfo(_id integer PRIMARY KEY AUTOINCREMENT,");
        sb.append("bad TEXT,");
        sb.append("categoryid TEXT,");
        sb.append("categoryshortname TEXT,");
        sb.append("description TEXT,");
        sb.append("downloads TEXT,");
        sb.append("emulatorid TEXT,");
        sb.append("emulatorshortname TEXT,");
        sb.append("fee TEXT,");
        sb.append("gameid TEXT,");
        sb.append("gamename TEXT,");
        sb.append("good TEXT,");
        sb.append("icon TEXT,");
        sb.append("language TEXT,");
        sb.append("orgname TEXT,");
        sb.append("package_name TEXT,");
        sb.append("playurl TEXT,");
        sb.append("rating TEXT,");
        sb.append("size TEXT,");
        sb.append("start_sell_time TEXT,");
        sb.append("storeurl TEXT,");
        sb.append("uid TEXT,");
        sb.append("updatedtime TEXT,");
        sb.append("username TEXT,");
        sb.append("version TEXT,");
        sb.append("screens TEXT)");
        db.execSQL(sb.toString());

        StringBuffer sb1 = new StringBuffer();
        sb1.append("create table mygame(_id integer PRIMARY KEY AUTOINCREMENT,");
        sb1.append("gameid TEXT,");
        sb1.append("icon TEXT,");
        sb1.append("size TEXT,");
        sb1.append("package_name TEXT,");
        sb1.append("gamename TEXT,");
        sb1.append("emulatorType TEXT,");
        sb1.append("description TEXT,");
        sb1.append("fileName TEXT,");
        sb1.append("filePath TEXT,");
        sb1.append("downloadId TEXT,");
        sb1.append("playtime TEXT,");
        sb1.append("isplay TEXT)");
        db.execSQL(sb1.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i("liushen", "数据库更新");
        // Runs each step after the stored version up to the target. For example, upgrading from 4
        // to 7 runs steps 5, 6 and 7: it adds is_vr, adds max, then creates mycheat.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            upgradeTo(db, i);
        }
    }

    //执行单个版本的表结构变更
    private void upgradeTo(SQLiteDatabase db, int version) {
        // Versions with no case here, such as 1, match nothing in the switch and change nothing.
        // Step 3 only logs.
        switch (version) {
            case 0:
                LogUtil.i("liushen", "数据库更新0");
                createTable0(db);
                break;
            case 2:
                LogUtil.i("liushen", "数据库更新2");
                // SQLite only allows adding a NOT NULL column when it has a non-null default, so
                // existing rows get -1 here.
                db.execSQL("ALTER TABLE mygame ADD COLUMN is_pk INTEGER NOT NULL DEFAULT -1");
                db.execSQL("ALTER TABLE mygame ADD COLUMN is_ol INTEGER NOT NULL DEFAULT -1");
                break;
            case 3:
                LogUtil.i("liushen", "数据库更新3");
                break;
            case 4:
                LogUtil.i("liushen", "数据库更新4");
                db.execSQL("ALTER TABLE mygame ADD COLUMN is_handle INTEGER NOT NULL DEFAULT -1");
                break;
            case 5:
                LogUtil.i("liushen", "数据库更新5");
                db.execSQL("ALTER TABLE mygame ADD COLUMN is_vr INTEGER NOT NULL DEFAULT -1");
                break;
            case 6:
                LogUtil.i("liushen", "数据库更新6");
                db.execSQL("ALTER TABLE mygame ADD COLUMN max INTEGER NOT NULL DEFAULT -1");
                break;
            case 7:
                LogUtil.i("liushen", "数据库更新3");
                StringBuffer sb1 = new StringBuffer();
                sb1.append("create table mycheat(_id integer PRIMARY KEY AUTOINCREMENT,");
                sb1.append("md5 TEXT,");
                sb1.append("cheat_name TEXT,");
                sb1.append("cheat_content TEXT,");
                sb1.append("gameid TEXT,");
                sb1.append("download TEXT,");
                sb1.append("share_time TEXT)");
                db.execSQL(sb1.toString());
                break;
        }
    }
}
