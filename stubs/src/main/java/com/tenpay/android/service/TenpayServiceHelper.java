// Stand-in for the Tenpay (财付通) service SDK: counts as installed; pay answers through the given Handler
// (message what = the request code, obj = JSON {resultCode, retmsg, result}) with "-1" (not paid),
// unless a test called setNextPaid(true) ("0") for the next payment.
package com.tenpay.android.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.Map;

public class TenpayServiceHelper {
    private static boolean nextPaid = false;

    /** Test control: whether the next payment answers paid. */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public TenpayServiceHelper(Context context) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public boolean isTenpayServiceInstalled(int version) {
        return true;
    }

    public void installTenpayService(DialogInterface.OnCancelListener listener, String title) {
    }

    /**
     * The params are never read, so the answer depends only on setNextPaid, unlike a real payment,
     * which is built from them.
     */
    public void pay(Map<String, String> params, Handler handler, int what) {
        String json = nextPaid ? "{\"resultCode\":\"0\",\"retmsg\":\"支付成功\",\"result\":\"\"}"
                : "{\"resultCode\":\"-1\",\"retmsg\":\"支付未完成\",\"result\":\"\"}";
        nextPaid = false;
        handler.obtainMessage(what, json).sendToTarget();
    }
}
