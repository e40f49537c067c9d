// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members the pay SDK calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 paid, -1 failed, -2 cancelled */
    public int errCode;

    /** 5 = pay response */
    public abstract int getType();
}
