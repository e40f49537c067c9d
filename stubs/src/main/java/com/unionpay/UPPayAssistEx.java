// Stand-in for the UnionPay plugin (com.unionpay): starts the stand-in pay screen uppay.PayActivity for a result.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn).putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
