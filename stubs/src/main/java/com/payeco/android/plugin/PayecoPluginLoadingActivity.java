// Stand-in for the Payeco bank-card plugin: takes the order (extra "upPay.Req") and answers at once through the
// broadcast "com.wppay.bankpay.receiver" (extra "upPay.Rsp", respCode W101 = not paid), unless a test called
// setNextPaid(true) (respCode 0000). The SDK then asks its server whether the order is paid.
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayecoPluginLoadingActivity extends Activity {
    private static boolean nextPaid = false;

    /** Test control: whether the next payment answers paid. */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = nextPaid ? "0000" : "W101";
        nextPaid = false;
        Intent answer = new Intent("com.wppay.bankpay.receiver");
        answer.putExtra("upPay.Rsp", "<upPay.Rsp><respCode>" + code + "</respCode></upPay.Rsp>");
        sendBroadcast(answer);
        finish();
    }
}
