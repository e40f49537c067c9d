// Stand-in for the WeChat SDK (com.tencent.mm.sdk): no WeChat app here. sendReq "pays" by starting the SDK's
// callback activity com.torsaria.pay.WXActivity, whose handleIntent hands it a pay response (type 5) with
// errCode -2 (cancelled), unless a test called setNextPayResult(0) (paid) or (-1) (failed) for the next request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static int nextErrCode = -2;

    /** Test control: the errCode the next pay request answers with. */
    public static void setNextPayResult(int errCode) {
        nextErrCode = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            // This always returns true and registers nothing, whereas the WeChat SDK's registerApp
            // can return false.
            public boolean registerApp(String id) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent().setClassName(context, "com.torsaria.pay.WXActivity");
                intent.putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", nextErrCode);
                nextErrCode = -2;
                context.startActivity(intent);
                return true;
            }

            // This always returns true and calls onResp, even for an intent without these extras
            // (type 0, errCode -2), whereas the WeChat SDK returns false for intents it did not
            // send.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                final int type = intent.getIntExtra("_wxapi_command_type", 0);
                BaseResp resp = new BaseResp() {
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
