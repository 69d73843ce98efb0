package com.cybelix.game.android.utils;

import com.mimeren.dpaylib.Util;

public class SecurityUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String md5Hash(String text) {
        // The same as Util.sign: 32 lower-case hex characters.
        return Util.sign(text);
    }
}
