/*
 * ContentProvider for MediaStore.AUTHORITY that keeps file rows in memory. Insert gives each _data
 * path an increasing id, and query lists all rows or only those matching one path. Update only
 * reports whether an id exists, and delete drops the row and then removes the file. The data
 * methods are synchronized, so cleaner worker threads can call them concurrently.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the system's media provider, which the Robolectric host lacks: MediaStore.Files rows
 * of _id and _data. Deleting a row deletes its file (a folder only once empty), as the real one does.
 */
public class MediaProviderStandIn extends ContentProvider {

    /**
     * Insertion-ordered, so query returns rows in the order they were added.
     */
    private final Map<Long, String> rows = new LinkedHashMap<>();
    /**
     * Ids start at 1 and are never reused, even after a delete.
     */
    private long nextId = 1;

    /**
     * Registers a fresh provider under the media authority.
     */
    public static void register() {
        // Each call sets up a new instance, with no rows and ids starting again from 1.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
        for (Map.Entry<Long, String> row : rows.entrySet()) {
            // The uri and the selection text are ignored; when arguments are given, only the first
            // is compared, as an exact path.
            if (selectionArgs == null || row.getValue().equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{row.getKey(), row.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, values.getAsString("_data"));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and ignores values; returns 1 only for an id that is still present.
        return rows.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = rows.remove(ContentUris.parseId(uri));
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // Returns 1 if the file was already missing or is deleted now. File.delete fails on a
        // folder that is not empty, which yields 0 even though the row has already been removed.
        return !file.exists() || file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
