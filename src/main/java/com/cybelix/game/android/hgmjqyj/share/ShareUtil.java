package com.cybelix.game.android.hgmjqyj.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareUtil {

    /** The bitmap compressed as PNG; the bitmap is recycled afterwards when recycle is true. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the result is lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            // Recycled only after compress has read the pixels.
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
