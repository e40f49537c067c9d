/*
 * Pays with a prepaid card in two server requests and then hands over to the result query.
 * doInBackground sends the card order, stops for login if no wallet user name is set, and then
 * sends the pay record. onPostExecute reads the card order's result code and either starts
 * PayConnect.getPayResult or shows the server's message. The progress dialog is created through a
 * posted runnable and kept in a field, so each ending path either cancels it or passes it on.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.w3c.dom.Document;

// 充值卡支付：提交充值卡订单和支付记录，再查询支付结果
class CardPayTask extends AsyncTask<Void, Integer, Boolean> {

    @Override
    protected void onPreExecute() {
        // The dialog is made by a runnable on connect.mainHandler, so progressDialog may still be
        // null when it is checked.
        connect.mainHandler.post(new CardPayProgressRunnable(this));
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean flag = false;
        try {
            // Both requests start from the cached encrypted base parameters, which are built on
            // demand when empty.
            String orderUrl = connect.encryptedParams;
            if (PayTools.isNull(orderUrl)) {
                orderUrl = connect.buildEncryptedParams(context);
            }
            orderUrl += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            orderUrl += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            // amount is the int card value; priceValue, the float price, is used only for the
            // result query and the login dialog.
            orderUrl += "&amount=" + PayTools.getDesEncodeString(amount + "", "12345678");
            orderUrl += "&card_num=" + PayTools.getDesEncodeString(cardNum + "", "12345678");
            orderUrl += "&card_pwd=" + PayTools.getDesEncodeString(cardPwd + "", "12345678");
            orderUrl += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
            orderUrl += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            orderUrl += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            orderResponse = PayConnect.networkStateHandler.post(ServerConfig.getCardOrderUrl(), orderUrl);

            String payUrl = connect.encryptedParams;
            if (PayTools.isNull(payUrl)) {
                payUrl = connect.buildEncryptedParams(context);
            }
            // With no PAY_NAME, the login dialog is shown from the UI thread and the task returns
            // false; this cast requires context to be an Activity.
            if (PayTools.isNull(PayConnect.PAY_NAME)) {
                ((Activity) context).runOnUiThread(new CardPayLoginRunnable(this));
                return false;
            }
            payUrl += "&username=" + PayTools.getDesEncodeString(PayConnect.PAY_NAME, "12345678");
            payUrl += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            payUrl += "&amount=" + PayTools.getDesEncodeString(amount + "", "12345678");
            // pay_type "3" matches the type passed to getPayResult in onPostExecute.
            payUrl += "&pay_type=" + PayTools.getDesEncodeString("3", "12345678");
            payUrl += "&user_type=" + PayTools.getDesEncodeString("1", "12345678");
            payUrl += "&app_id=" + PayTools.getDesEncodeString(PayConnect.appId, "12345678");
            payUrl += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            payUrl += "&udid=" + PayTools.getDesEncodeString(connect.deviceIdCache, "12345678");
            payUrl += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            payUrl += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            payResponse = PayConnect.networkStateHandler.post(ServerConfig.getPayRecordUrl(), payUrl);
            // true only when both requests completed without an exception; their replies are
            // checked in onPostExecute.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    protected void onPostExecute(Boolean flag) {
        try {
            // A false result returns at once; on the login path, CardPayLoginRunnable has already
            // closed the progress dialog.
            if (!flag)
                return;
            if (!PayTools.isNull(orderResponse) && !PayTools.isNull(payResponse)) {
                Document orderDoc = PayTools.buildDocument(orderResponse);
                if (orderDoc != null && orderDoc.getElementsByTagName("Result_Code") != null) {
                    String resultCode = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Result_Code"));
                    String resultMessage = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Result_String"));
                    // A reply missing either tag closes the progress dialog without showing a
                    // message.
                    if (PayTools.isNull(resultCode) || PayTools.isNull(resultMessage)) {
                        if (progressDialog != null)
                            progressDialog.cancel();
                        return;
                    }
                    if ("1".equals(resultCode)) {
                        Toast.makeText(context, resultMessage + "，正在充值，请稍后...", Toast.LENGTH_LONG).show();
                        // On success, the progress dialog is handed to getPayResult instead of
                        // being cancelled here, and the card dialog is closed.
                        connect.getPayResult(context, priceValue, userId, orderId, goodsName, goodsDesc, "3",
                                progressDialog, listener);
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
                // Either reply being empty counts as a failed connection.
                if (progressDialog != null)
                    progressDialog.cancel();
                PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
            }
        } catch (Exception e) {
            if (progressDialog != null)
                progressDialog.cancel();
            e.printStackTrace();
            PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    final PayConnect connect;
    Context context = null;
    PayResultListener listener;

    String orderId = "";
    String userId = "";
    String cardNum = "";
    String cardPwd = "";
    /**
     * The card value, sent as the amount field in both requests.
     */
    int amount = 0;
    String goodsName = "";
    String goodsDesc = "";
    String syncUrl = "";

    String orderResponse = "";
    String payResponse = "";
    ProgressDialog progressDialog;
    /**
     * The original float price, used for the result query and the login dialog.
     */
    float priceValue;
    /**
     * The card-entry dialog, closed only after a successful order.
     */
    Dialog dialog;

    public CardPayTask(PayConnect connect, Context context, Dialog dialog, String orderId, String userId,
            String cardNum, String cardPwd, int amount, String goodsName, String goodsDesc, String syncUrl,
            float priceValue, PayResultListener listener) {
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
        this.listener = listener;
        this.dialog = dialog;
        this.priceValue = priceValue;
    }
}
