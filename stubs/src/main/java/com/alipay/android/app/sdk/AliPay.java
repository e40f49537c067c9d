// Stand-in for the Alipay mobile SDK: pay(orderInfo) answers "resultStatus={6001};memo={...};result={}"
// (cancelled), unless a test called setNextPaid(true): then "resultStatus={9000}" with the order's signed part
// and its signature handed back in result={...&sign_type="RSA"&sign="..."} (no Alipay key here to sign with).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.net.URLDecoder;

public class AliPay {
    private static boolean nextPaid = false;
    /** The order string the last pay call was handed (for tests to read). */
    public static String lastOrderInfo;

    /** Test control: whether the next payment answers paid. */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public AliPay(Activity activity, Handler handler) {
    }

    /**
     * The activity and handler are never used: no payment screen opens and the answer returns at
     * once, where Alipay's SDK blocks on its own pay screen.
     */
    public String pay(String orderInfo) {
        lastOrderInfo = orderInfo;
        boolean paid = nextPaid;
        nextPaid = false;
        if (!paid) return "resultStatus={6001};memo={用户中途取消支付操作};result={}";
        int start = orderInfo.indexOf("&sign=\"");
        String content = orderInfo.substring(0, start);
        String sign = "";
        try {
            sign = URLDecoder.decode(orderInfo.substring(start + 7, orderInfo.indexOf('"', start + 7)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
    }
}
