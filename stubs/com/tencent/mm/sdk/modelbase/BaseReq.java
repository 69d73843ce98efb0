/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the base of the requests an app sends to the
 * WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    /** Writes the request's fields into the bundle that goes to the WeChat app. */
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
