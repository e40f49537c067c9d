/*
 * Submits a prepaid-card recharge in two server calls, then acts on the order reply on the UI
 * thread. submitOrder first posts the card order, with the order id, user, amount, card number,
 * password and sync URL DES-encoded and the goods text URL-encoded. It then posts a pay record
 * tagged pay_type "3" and stores both raw replies in fields. handleResult reads pay_uuid from the
 * record reply and Result_Code and Result_String from the order reply. On code "1" it passes the
 * progress dialog and callback to connect.getPayResult to carry on. A logged-in
 * PayConnect.PAY_NAME is needed, because without it the second call is never made.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torsaria.pay.recharge.BalanceCallback;

import java.net.URLEncoder;

import org.w3c.dom.Document;

class CardRechargeTask extends AsyncTask {

    @Override
    protected void onPreExecute() {
        // The progress UI is posted through connect.handler instead of being built here. Nothing
        // in this class assigns progressDialog, which is why every use is null-checked.
        connect.handler.post(new CardProgressRunnable(this));
        super.onPreExecute();
    }

    protected Boolean submitOrder(Void... arg0) {
        boolean flag = false;
        try {
            // baseParams lives on the shared connect object and may have been cleared to empty, so
            // it is rebuilt from context. Each request starts from it and appends its own fields.
            String orderUrl = connect.baseParams;
            if (PayTools.isNull(orderUrl)) {
                orderUrl = connect.buildBaseParams(context);
            }
            orderUrl += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            orderUrl += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            // amount is turned into text before encoding, so 50 is sent as the encoded form of
            // "50".
            orderUrl += "&amount=" + PayTools.getDesEncodeString(amount + "", "12345678");
            orderUrl += "&card_num=" + PayTools.getDesEncodeString(cardNum + "", "12345678");
            orderUrl += "&card_pwd=" + PayTools.getDesEncodeString(cardPwd + "", "12345678");
            orderUrl += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
            orderUrl += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            orderUrl += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            // The card order is posted before the login check below, so with no PAY_NAME the order
            // goes out but the pay record does not.
            orderResponse = BalanceConnect.httpConnection.post(ServerConfig.getCardOrderUrl(), orderUrl);

            String payUrl = connect.baseParams;
            if (PayTools.isNull(payUrl)) {
                payUrl = connect.buildBaseParams(context);
            }
            // Running the login prompt on the UI thread requires context to be an Activity.
            // Returning false makes handleResult return at once.
            if (PayTools.isNull(PayConnect.PAY_NAME)) {
                ((Activity) context).runOnUiThread(new OrderLoginRunnable(this));
                return false;
            }
            payUrl += "&username=" + PayTools.getDesEncodeString(PayConnect.PAY_NAME, "12345678");
            payUrl += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            payUrl += "&amount=" + PayTools.getDesEncodeString(amount + "", "12345678");
            payUrl += "&pay_type=" + PayTools.getDesEncodeString("3", "12345678");
            payUrl += "&user_type=" + PayTools.getDesEncodeString("1", "12345678");
            payUrl += "&app_id=" + PayTools.getDesEncodeString("YOUR_APP_ID", "12345678");
            payUrl += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            payUrl += "&udid=" + PayTools.getDesEncodeString(connect.udid, "12345678");
            payUrl += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            payUrl += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            payResponse = BalanceConnect.httpConnection.post(ServerConfig.getPayRecordUrl(), payUrl);
            // flag becomes true only when both posts finish without throwing. Any exception,
            // including one from URLEncoder or the Activity cast, leaves it false.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag ;
    }

    protected void handleResult(Boolean flag) {
        try {
            // On false nothing is shown and the progress dialog is left as it is.
            if (!flag)
                return;
            // An empty reply from either call is treated as a connection failure.
            if (!PayTools.isNull(orderResponse) && !PayTools.isNull(payResponse)) {
                Document payDoc = PayTools.buildDocument(payResponse);
                if (payDoc != null && payDoc.getElementsByTagName("Result_Code") != null) {
                    // payUuid keeps its initial empty string when the record reply can't be
                    // parsed, and that empty value is still passed to getPayResult.
                    payUuid = PayTools.getNodeTrimValue(payDoc.getElementsByTagName("pay_uuid"));
                }
                Document orderDoc = PayTools.buildDocument(orderResponse);
                if (orderDoc != null && orderDoc.getElementsByTagName("Result_Code") != null) {
                    String resultCode = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Result_Code"));
                    String resultMessage = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Result_String"));
                    if (PayTools.isNull(resultCode) || PayTools.isNull(resultMessage)) {
                        if (progressDialog != null)
                            progressDialog.cancel();
                        return;
                    }
                    // Code "1" means the order was accepted. The progress dialog is not cancelled
                    // here; it is handed to getPayResult together with the callback, and the card
                    // entry dialog is closed.
                    if ("1".equals(resultCode)) {
                        Toast.makeText(context, resultMessage + "，正在充值，请稍后...", Toast.LENGTH_LONG).show();
                        connect.getPayResult(context, userId, orderId, goodsName, goodsDesc, BalanceConnect.payExtra,
                                payUuid, callback, progressDialog);
                        if (dialog != null && dialog.isShowing())
                            dialog.cancel();
                    } else if ("10123".equals(resultCode)) {
                        if (progressDialog != null)
                            progressDialog.cancel();
                        Toast.makeText(context, resultMessage + "，请核查序列号和密码是否正确", Toast.LENGTH_LONG).show();
                    } else {
                        if (progressDialog != null)
                            progressDialog.cancel();
                        Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (progressDialog != null)
                    progressDialog.cancel();
                PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试。", android.R.drawable.ic_dialog_info);
            }
        } catch (Exception e) {
            if (progressDialog != null)
                progressDialog.cancel();
            e.printStackTrace();
            PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    final BalanceConnect connect;
    Context context = null;
    BalanceCallback callback;

    String orderId = "";
    String userId = "";
    String cardNum = "";
    String cardPwd = "";
    int amount = 0;
    String goodsName = "";
    String goodsDesc = "";
    String syncUrl = "";

    String payUuid = "";
    String orderResponse = "";
    String payResponse = "";
    ProgressDialog progressDialog;
    Float priceValue;
    Dialog dialog;

    public CardRechargeTask(BalanceConnect connect, Context context, Dialog dialog, String orderId, String userId,
            String cardNum, String cardPwd, int amount, String goodsName, String goodsDesc, String syncUrl,
            Float priceValue, BalanceCallback callback) {
        this.connect = connect;
        this.context = context;
        this.orderId = orderId;
        this.userId = userId;
        this.cardNum = cardNum;
        this.cardPwd = cardPwd;
        this.amount = amount;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.syncUrl = syncUrl;
        this.callback = callback;
        this.dialog = dialog;
        this.priceValue = priceValue;
    }

    protected void onPostExecute(Object obj) {
        handleResult((Boolean) obj);
    }

    protected Object doInBackground(Object aobj[]) {
        return submitOrder((Void[]) aobj);
    }
}
