package com.cybelix.game.android.app;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.cybelix.game.android.utils.Log;

/**
 * Downloads APK files with the system DownloadManager into the public downloads folder.
 */
public class ApkDownloader {

    private static final String TAG = ApkDownloader.class.getSimpleName();
    /** The status (and the id) answered for a download that DownloadManager does not know. */
    public static final int UNKNOWN = -1;

    /**
     * Queues the download of url into the public downloads folder, named after the URL's file;
     * returns DownloadManager's id for it.
     */
    public static long downloadApk(Context context, String url) {
        Uri uri = Uri.parse(url);
        // The last path segment names both the saved file and the notification; a URL with no path
        // segment gives null here.
        String fileName = uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The APK MIME type lets the completed download open in the package installer.
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(fileName);
        // The notification shows while downloading and stays after completion.
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = getDownloadManager(context).enqueue(request);
        Log.d(TAG, "download %d: %s", id, url);
        return id;
    }

    /**
     * DownloadManager's STATUS_* value for the download id, or UNKNOWN (-1) for an id it does
     * not know.
     */
    public static int getApkDownloadStatus(Context context, long id) {
        Cursor cursor = getDownloadManager(context).query(
                new DownloadManager.Query().setFilterById(id));
        try {
            // An empty cursor means DownloadManager has no such id, for example one never queued
            // or one removed.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
            return UNKNOWN;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The id of the latest download of url, or UNKNOWN (-1) when DownloadManager has none.
     */
    public static int queryDownload(Context context, String url) {
        // Starts at UNKNOWN (-1), so any real id, which is never negative, replaces it.
        long found = UNKNOWN;
        // Unfiltered, so every download that DownloadManager lists is scanned.
        Cursor cursor = getDownloadManager(context).query(new DownloadManager.Query());
        try {
            int uriColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
            int idColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                // The match is on the exact string passed to downloadApk; the largest matching id
                // is taken as the latest download.
                if (url.equals(cursor.getString(uriColumn)) && id > found) {
                    found = id;
                }
            }
        } finally {
            cursor.close();
        }
        // Narrowed to int, so an id above Integer.MAX_VALUE would not survive; UNKNOWN stays -1.
        return (int) found;
    }

    private static DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
