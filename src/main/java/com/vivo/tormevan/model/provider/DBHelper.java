/*
 * Creates and versions the SQLite database that holds one table, bluetooth_aov_config, with one
 * row per device pair keyed by left and right MAC text plus an aovconfig value, an enabled flag
 * and a last update time. An upgrade from below version 2 creates the table. A downgrade drops and
 * recreates it, so it keeps no rows.
 */
package com.vivo.tormevan.model.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 唤醒词数据库
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // The version number 2 is compared with the stored one; a lower stored version runs
        // onUpgrade and a higher one runs onDowngrade.
        super(context, "TormeVan.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table bluetooth_aov_config(_id integer primary key autoincrement not null," +
                " leftMac text, rightMac text, aovconfig integer, enabled integer, lastUpdateTime integer)";
        db.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate is needed because onCreate uses a plain create table, which
        // would fail if the table already existed.
        String sql = "drop table if exists bluetooth_aov_config";
        db.execSQL(sql);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql;
        // Only a database from before version 2 lacks the table; at version 2 or later this does
        // nothing.
        if (oldVersion < 2) {
            sql = "create table bluetooth_aov_config(_id integer primary key autoincrement not null," +
                    " leftMac text, rightMac text, aovconfig integer, enabled integer, lastUpdateTime integer)";
            db.execSQL(sql);
        }
    }
}
