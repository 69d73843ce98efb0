/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): a message to share, with its title,
 * description, thumbnail and media object (a web page or an image).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public final class WXMediaMessage {

    /** The content of a message; it writes its fields into the request's bundle. */
    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
        this(null);
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Sets the thumbnail to the bitmap compressed as JPEG. */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
