/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the request that sends a message to a WeChat
 * chat or to the timeline.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("scene", scene);
            bundle.putString("title", message.title);
            bundle.putString("description", message.description);
            bundle.putByteArray("thumbData", message.thumbData);
            if (message.mediaObject != null) {
                message.mediaObject.serialize(bundle);
            }
        }
    }
}
