/*
 * Stand-in for the maker's unified-config service, another app that serves configuration files
 * pushed from the maker's servers through content://com.vivo.abe.unifiedconfig.provider/configs.
 * The host (a test or the start driver) registers it under that authority and inserts the config
 * files (values appname, filetype, identifier, fileversion, filecontent as bytes). A query takes
 * its filter as selectionArgs {app name, file version, file type, identifier}, as the service
 * does, and answers the matching files of that version or newer with the columns id, identifier,
 * fileversion and filecontent.
 */
package com.vivo.abe.unifiedconfig;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UnifiedConfigProvider extends ContentProvider {
    private final List<ContentValues> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static int version(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "identifier", "fileversion", "filecontent"});
        if (selectionArgs == null || selectionArgs.length < 4) {
            return cursor;
        }
        for (int i = 0; i < files.size(); i++) {
            ContentValues file = files.get(i);
            if (selectionArgs[0].equals(file.getAsString("appname"))
                    && selectionArgs[2].equals(file.getAsString("filetype"))
                    && selectionArgs[3].equals(file.getAsString("identifier"))
                    && version(file.getAsString("fileversion")) >= version(selectionArgs[1])) {
                cursor.addRow(new Object[]{String.valueOf(i + 1), file.getAsString("identifier"),
                        file.getAsString("fileversion"), file.getAsByteArray("filecontent")});
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        files.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = files.size();
        files.clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
