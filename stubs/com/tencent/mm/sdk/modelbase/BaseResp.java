/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the answer the WeChat app hands back to an
 * app, with its error code (0 when it went through) and text.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;
}
