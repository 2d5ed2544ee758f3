/*
 * In-memory ContentProvider for the tests. Inserted values are kept in a list as given and get
 * increasing ids from 1, and a delete compares one column against the first selection argument.
 * query and update do nothing.
 */
package com.gartalin.onlineringtone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store as a device gives it to an app that targets API 25, which Robolectric's
 * own (API 35) one refuses: a row keeps the _data path that the app gives, and a delete of
 * "column=?" that matches no row deletes none.
 */
public class LegacyMediaStore extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();
    private int nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The first insert returns its uri with /1 appended and the second with /2, whichever uri
        // each one used.
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The column is the text before '=', so "_data=?" selects the _data column, and the rows
        // whose value equals selectionArgs[0] are removed.
        String column = selection.substring(0, selection.indexOf('='));
        int before = rows.size();
        rows.removeIf(row -> selectionArgs[0].equals(row.getAsString(column)));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
