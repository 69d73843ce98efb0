package com.cybelix.game.android.utils;

/**
 * The game's logging, onto android.util.Log; d() takes a format and its arguments.
 */
public class Log {

    public static void d(String tag, String format, Object... args) {
        // Without arguments the text is logged as is, so a '%' in it is not parsed as a format.
        android.util.Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
