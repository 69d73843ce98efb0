/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): an image to share, by its file path.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    private String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("imagePath", imagePath);
    }
}
