/*
 * Serves one fixed file in the cache folder under a content URI, so the camera app can write a
 * photo there and GameActivityBase can read it back; every other provider operation does nothing.
 */
package com.cybelix.game.android.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the camera app the one file that a portrait photo is taken into, through a content URI
 * (Android 7 and later refuse file:// URIs in intents).
 */
public class PortraitPhotoProvider extends ContentProvider {

    private static final String FILE_NAME = "portrait_photo.jpg";

    public static Uri getPhotoUri(Context context) {
        // The authority is the package name plus ".portrait"; the provider must be registered
        // under it for the URI to resolve.
        return Uri.parse("content://" + context.getPackageName() + ".portrait/" + FILE_NAME);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI is not examined: any URI opens the same cache file.
        File file = new File(getContext().getCacheDir(), FILE_NAME);
        // parseMode turns the caller's "w" or "rw" into open flags; write modes include create, so
        // the camera can make the file.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
