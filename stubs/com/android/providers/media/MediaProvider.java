/*
 * Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for the
 * authority "media" that keeps the images table in SQLite. Like a device, it fills an image's
 * bucket columns from its file's folder on insert, and gives a file in the storage root no album
 * name. The start class and the tests register it.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;

public class MediaProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE images (" + ImageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ImageColumns.DATA + " TEXT, "
                + ImageColumns.BUCKET_ID + " TEXT, " + ImageColumns.BUCKET_DISPLAY_NAME + " TEXT, " + ImageColumns.DATE_TAKEN + " INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(values.getAsString(ImageColumns.DATA)).getParentFile();
        ContentValues row = new ContentValues(values);
        row.put(ImageColumns.BUCKET_ID, String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()));
        row.put(ImageColumns.BUCKET_DISPLAY_NAME, folder.equals(Environment.getExternalStorageDirectory()) ? null : folder.getName());
        return ContentUris.withAppendedId(uri, database.insert("images", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored, so an id in it filters nothing.
        return database.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes no row and returns 0, unlike the device's store.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
