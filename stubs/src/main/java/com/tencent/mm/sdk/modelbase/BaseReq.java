// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members the pay SDK calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
