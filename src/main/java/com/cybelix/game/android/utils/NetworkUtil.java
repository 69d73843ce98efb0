/*
 * Checks connectivity and moves whole files over plain HttpURLConnection requests, each with the
 * same connect and read timeouts. uploadFile and downloadFile both stream through the private copy
 * helper with an 8 KB buffer. Each one reports the outcome as a boolean and logs it, without
 * throwing. Each one closes its streams and disconnects in a finally block.
 */
package com.cybelix.game.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mimeren.dpaylib.IOUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state, and plain HTTP upload and download of files.
 */
public class NetworkUtil {

    private static final String TAG = NetworkUtil.class.getSimpleName();
    /**
     * In milliseconds, applied separately to connecting and to each read, so a slow transfer can
     * take longer than 15 seconds in all.
     */
    private static final int TIMEOUT = 15000;

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * POSTs the file's bytes as the request body; true on a 2xx answer, false for a missing
     * file or a failed request.
     */
    public static boolean uploadFile(String path, String url) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so neither reaches the
        // network.
        if (!file.isFile()) {
            Log.e(TAG, "upload: no file " + path);
            return false;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            in = new FileInputStream(file);
            // Opening the output stream starts the request; the file's bytes are copied straight
            // into the body.
            OutputStream out = conn.getOutputStream();
            copy(in, out);
            out.close();
            // getResponseCode waits for the server's answer; for example, 201 returns true, while
            // 304 or 500 return false.
            int code = conn.getResponseCode();
            Log.d(TAG, "upload %s to %s: %d", path, url, code);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Log.e(TAG, "upload to " + url + " failed: " + e);
            return false;
        } finally {
            // Runs on every path, including the early IOException, since closeStream passes over a
            // null stream.
            IOUtilities.closeStream(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GETs url and writes the body to saveTo; true when it was written, false on an error
     * answer or a failure (a partly written file is removed).
     */
    public static boolean downloadFile(String url, String saveTo) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = new File(saveTo);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // The status is checked before any file is opened, so an error answer leaves an
            // existing file at saveTo untouched.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, "download " + url + ": HTTP " + code);
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            copy(in, out);
            out.close();
            // Nulling out after a successful close keeps the finally block from closing it again
            // and keeps the catch from deleting a complete file.
            out = null;
            Log.d(TAG, "downloaded %s to %s", url, saveTo);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed: " + e);
            // out is non-null only when the file was opened but copying or closing it failed, so
            // only then is the partial file removed.
            if (out != null) {
                IOUtilities.closeStream(out);
                out = null;
                file.delete();
            }
            return false;
        } finally {
            IOUtilities.closeStream(in);
            IOUtilities.closeStream(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads until read reports no more bytes, writing exactly the n bytes each read filled.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
    }
}
