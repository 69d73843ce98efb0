/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): what IWXAPI.handleIntent hands the requests
 * and answers of the WeChat app to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
