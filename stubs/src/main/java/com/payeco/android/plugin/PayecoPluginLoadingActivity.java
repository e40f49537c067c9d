// Stand-in for the Payeco bank-card plugin: takes the order (extra "upPay.Req") and answers at once through the
// broadcast "com.wppay.bankpay.receiver". The SDK reads nothing from that answer: it then asks its payment server,
// whose stand-in keeps the order unpaid unless a test's own call (PayServer.markPaid) says paid.
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayecoPluginLoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent("com.wppay.bankpay.receiver"));
        finish();
    }
}
