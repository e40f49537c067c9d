/*
 * Posts the connection's base parameters to a server endpoint on a background thread, then on the
 * UI thread parses the XML reply and reports a finished payment to the listener when resultCode is
 * "1". checkOrder only stores the raw reply in response, and handleResult reads that field later,
 * so the two methods share state through it. This relies on AsyncTask running doInBackground
 * before onPostExecute. Failures in either stage are logged and swallowed and are never thrown to
 * the caller.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class BalanceCheckTask extends AsyncTask {
    /**
     * Raw server reply. It stays empty when the post throws, and handleResult treats an empty
     * value as a failed check.
     */
    String response = "";
    Context context;
    PayResultListener listener;
    final BalanceConnect connect;
    
    public BalanceCheckTask(BalanceConnect balanceConnect, Context context,
            PayResultListener payResultListener) {
        this.connect = balanceConnect;
        this.context = context;
        this.listener = payResultListener;
    }
    
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    protected Boolean checkOrder(Void[] params) {
        boolean result=false;
        try {
            // Reuses the base parameters cached on the shared connect object and builds them only
            // when that cache is empty.
            String str = this.connect.baseParams;
            if (PayTools.isNull(str))
                str = this.connect.buildBaseParams(this.context);
            // httpConnection is static on BalanceConnect, so every task uses the same connection
            // helper.
            this.response = BalanceConnect.httpConnection.post(ServerConfig.getValueN(), str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // result is never reassigned, so every path returns false; the outcome reaches
        // handleResult only through response.
        return result;
    }
    
    protected void handleResult(Boolean result) {
        try {
            if (!PayTools.isNull(this.response)) {
                Document document = PayTools
                        .buildDocument(this.response);
                // A missing document or tag list ends the check silently, without the "check
                // server failed" log.
                if (document == null)
                    return;
                NodeList nodeList = document
                        .getElementsByTagName("resultCode");
                if (nodeList == null)
                    return;
                String orderId = PayTools.getNodeTrimValue(document
                        .getElementsByTagName("order_id"));
                String resultCode = PayTools.getNodeTrimValue(document
                        .getElementsByTagName("resultCode"));
                String resultString = PayTools.getNodeTrimValue(document
                        .getElementsByTagName("resultString"));
                String goodsName = PayTools.getNodeTrimValue(document
                        .getElementsByTagName("Goods_Name"));
                String payTypeValue = PayTools.getNodeTrimValue(document
                        .getElementsByTagName("Pay_Type"));
                if ("1".equals(resultCode)) {
                    if (this.listener == null)
                        return;
                    // Defaults to 0 when Pay_Type is missing or not numeric, so a bad type still
                    // lets the payment be reported.
                    int payType = 0;
                    try {
                        payType = Integer.parseInt(payTypeValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unlike payType, a missing or non-numeric pay_bill throws here. That skips
                    // onPayFinish and lands in the outer catch, which logs "check server failed".
                    float payBill = Float.parseFloat(PayTools
                            .getNodeTrimValue(document
                                    .getElementsByTagName("pay_bill")));
                    this.listener.onPayFinish(this.context, orderId, 0, resultString,
                            payType, payBill, goodsName);
                }
            } else {
                Log.w("LOGIN_PAY_SDK", "check server failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("LOGIN_PAY_SDK", "check server failed");
        }
    }
    
    protected void onPostExecute(Object result) {
        handleResult((Boolean)result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Casts the untyped params array to Void[]; checkOrder ignores it.
        return checkOrder((Void[])params);
    }
}
