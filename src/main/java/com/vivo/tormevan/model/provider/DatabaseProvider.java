/*
 * Exposes the bluetooth_aov_config table through a content provider, with every call going through
 * one DBHelper built in onCreate. Each operation first matches the URI, and only the table URI
 * (match code 1) reaches the database. Every other URI is logged and gets 0, null or no row back.
 * Exceptions never reach callers. They are logged and turned into the same empty results, so
 * callers must treat 0 or null as a possible failure.
 */
package com.vivo.tormevan.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

import app.util.TormeVanLog;

public class DatabaseProvider extends ContentProvider {

    /**
     * Any URI not added in the static block matches UriMatcher.NO_MATCH, which drops it to the
     * default branches.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Base URI that insert appends new row ids to, and the same path that the matcher maps to code
     * 1.
     */
    public static final Uri contentUri =
            Uri.parse("content://com.vivo.tormevan.model.provider.DatabaseProvider" +
                    "/bluetooth_aov_config");

    private Context context = null;
    private DBHelper dbHelper = null;

    static {
        uriMatcher.addURI("com.vivo.tormevan.model.provider.DatabaseProvider",
                "bluetooth_aov_config", 1);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Runs each insert inside one transaction so all rows are committed together. The result
        // is values.length even when a single insert fails, because insert catches its own errors
        // and returns null. If values is null, reading length throws, the catch logs it and the
        // call returns 0.
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            count = values.length;
            for (int i = 0; i < count; i++) {
                insert(uri, values[i]);
            }
            db.setTransactionSuccessful();
            return count;
        } catch (Exception e) {
            TormeVanLog.logError("DatabaseProvider", "bulkInsert, e = " + e);
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case 1:
                    // Returns the number of rows removed. A null selection deletes every row in
                    // the table.
                    return db.delete("bluetooth_aov_config", selection, selectionArgs);

                default:
                    TormeVanLog.logInfo("DatabaseProvider", "delete unknown uri :" + uri);
                    break;
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("DatabaseProvider", "delete error!!!", e);
        }

        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Starts at -1 so that an unknown URI or a thrown exception both take the null branch
        // below, the same as a failed SQLite insert.
        long rowId = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case 1:
                    // Passing "_id" as the null-column hack lets an empty ContentValues still
                    // insert a row with all other columns null.
                    rowId = db.insert("bluetooth_aov_config", "_id", values);
                    break;

                default:
                    TormeVanLog.logInfo("DatabaseProvider", "insert unknown uri :" + uri);
                    break;
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("DatabaseProvider", "insert Error!", e);
        }

        // A successful insert gives a positive row id. For example, id 5 returns contentUri with
        // /5 appended.
        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(contentUri, rowId);
            return insertUri;
        } else {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        // The helper only opens the database lazily on the first getWritableDatabase call, so
        // onCreate does no disk I/O for the table itself.
        dbHelper = new DBHelper(context);

        File databasePath = context.getDatabasePath("TormeVan.db");
        if (!databasePath.exists()) {
            dbHelper = new DBHelper(context);
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sort) {
        Cursor cursor = null;
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        try {
            // For an unknown URI no table is set, so the query below cannot name a table. Any
            // exception it throws is caught and the cursor stays null.
            switch (uriMatcher.match(uri)) {
                case 1:
                    sqLiteQueryBuilder.setTables("bluetooth_aov_config");
                    break;

                default:
                    TormeVanLog.logInfo("DatabaseProvider", "query unknown uri :" + uri);
                    break;
            }

            // Reads also use the writable database, so the first query can create or upgrade the
            // file through DBHelper.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            sqLiteQueryBuilder.setStrict(true);

            cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs,
                    null, null, sort);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("DatabaseProvider", "query Error!", e);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case 1:
                    // Returns the number of rows changed. An unknown URI or an exception gives 0
                    // instead.
                    return db.update("bluetooth_aov_config", values, selection, selectionArgs);

                default:
                    TormeVanLog.logInfo("DatabaseProvider", "update unknown uri :" + uri);
                    break;
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("DatabaseProvider", "updateError!", e);
        }

        return 0;
    }
}
