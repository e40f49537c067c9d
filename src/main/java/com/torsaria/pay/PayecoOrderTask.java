/*
 * Orders a bank-card payment, records it, and opens the Payeco plugin with the order data the
 * server returns. submitOrder posts the order to the bank order URL and a pay record with pay_type
 * "1". It keeps both replies and the text of any exception. When Result_Code is "0000",
 * handleResult decrypts and URL-decodes Result_Xml and renames its request tag. It then starts
 * PayecoPluginLoadingActivity and registers a BankPayReceiver for the plugin's broadcast. Any
 * other code goes straight to the callback.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.torsaria.pay.recharge.BalanceCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.w3c.dom.Document;

class PayecoOrderTask extends AsyncTask {

    @Override
    protected void onPreExecute() {
        // The progress UI is posted through connect.handler. progressDialog is never assigned in
        // this class, so each use is null-checked.
        connect.handler.post(new PayecoProgressRunnable(this));
        super.onPreExecute();
    }

    protected Boolean submitOrder(Void... arg0) {
        boolean flag = false;
        try {
            // baseParams may have been cleared on the shared connect object, in which case it is
            // rebuilt from context.
            String orderUrl = connect.baseParams;
            if (PayTools.isNull(orderUrl)) {
                orderUrl = connect.buildBaseParams(context);
            }
            orderUrl += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            orderUrl += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            // The float price is sent as text, so 30f becomes "30.0" before encoding.
            orderUrl += "&amount=" + PayTools.getDesEncodeString(price + "", "12345678");
            orderUrl += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
            orderUrl += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            orderUrl += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            // The order is posted before the login check, so with no PAY_NAME the order goes out
            // but no pay record does.
            orderResponse = BalanceConnect.httpConnection.post(ServerConfig.getBankOrderUrl(), orderUrl);
            String payUrl = connect.baseParams;
            if (PayTools.isNull(payUrl)) {
                payUrl = connect.buildBaseParams(context);
            }
            // Running the login prompt on the UI thread requires context to be an Activity.
            if (PayTools.isNull(PayConnect.PAY_NAME)) {
                ((Activity) context).runOnUiThread(new OrderLoginRunnable(this));
                return false;
            }
            payUrl += "&username=" + PayTools.getDesEncodeString(PayConnect.PAY_NAME, "12345678");
            payUrl += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            payUrl += "&amount=" + PayTools.getDesEncodeString(price + "", "12345678");
            payUrl += "&pay_type=" + PayTools.getDesEncodeString("1", "12345678");
            payUrl += "&user_type=" + PayTools.getDesEncodeString("1", "12345678");
            payUrl += "&app_id=" + PayTools.getDesEncodeString("YOUR_APP_ID", "12345678");
            payUrl += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            payUrl += "&udid=" + PayTools.getDesEncodeString(connect.udid, "12345678");
            payUrl += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            payUrl += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            payResponse = BalanceConnect.httpConnection.post(ServerConfig.getPayRecordUrl(), payUrl);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            // errorMessage keeps the exception text. handleResult never reads it, and a false flag
            // just ends handling.
            errorMessage = e.getMessage();
        }
        return flag;
    }

    protected void handleResult(Boolean flag) {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
            if (!flag)
                return;
            // Only orderResponse is tested here; payResponse is still parsed next so pay_uuid can
            // be read.
            if (!PayTools.isNull(orderResponse)) {
                Document payDoc = PayTools.buildDocument(payResponse);
                if (payDoc != null && payDoc.getElementsByTagName("Result_Code") != null) {
                    payUuid = PayTools.getNodeTrimValue(payDoc.getElementsByTagName("pay_uuid"));
                }
                Document orderDoc = PayTools.buildDocument(orderResponse);
                if (orderDoc != null && orderDoc.getElementsByTagName("Result_Code") != null) {
                    String resultCode = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Result_Code"));
                    String resultMessage = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Result_String"));
                    // This local goodsName hides the field, so the receiver below gets the
                    // Goods_Name from the reply, while goodsDesc and userId come from the task.
                    String goodsName = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Goods_Name"));
                    // A missing code or message ends handling silently, after the progress dialog
                    // has already been closed.
                    if (PayTools.isNull(resultCode) || PayTools.isNull(resultMessage)) {
                        return;
                    }
                    if ("0000".equals(resultCode)) {
                        String payInfo = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Result_Xml"));
                        if (!PayTools.isNull(resultMessage)) {
                            String des = "12345678";
                            DesCipher desCipher = new DesCipher(des);
                            // Result_Xml is DES-decrypted with a DesCipher on the same key and
                            // then URL-decoded, in that order.
                            payInfo = desCipher.decrypt(payInfo);
                            payInfo = URLDecoder.decode(payInfo, "UTF-8");
                            // The plugin receives the XML under the extra "upPay.Req", and each
                            // "SubmitOrder.Req" in it is renamed to that name first.
                            payInfo = payInfo.replaceAll("SubmitOrder.Req", "upPay.Req");
                            Intent intent = new Intent(context, PayecoPluginLoadingActivity.class);
                            intent.putExtra("upPay.Req", payInfo);
                            context.startActivity(intent);
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.wppay.bankpay.receiver");
                            // The receiver is registered only when a pay_uuid came back. Without
                            // one the plugin still opens, but no result broadcast is handled here.
                            if (!PayTools.isNull(payUuid)) {
                                context.registerReceiver(
                                        new BankPayReceiver(connect, orderId, callback, price, goodsName
                                                , goodsDesc, userId, BalanceConnect.payExtra
                                                , payUuid), filter);
                            }
                        }
                    } else {
                        if (callback != null) {
                            // The numeric code is passed on, so "0001" becomes 1, together with
                            // the string "0" twice and 1 as the last argument. A non-numeric code
                            // throws NumberFormatException, which ends in the failure dialog
                            // below.
                            callback.onRechargeResult(context, Integer.parseInt(resultCode), resultMessage, "0"
                                    , "0", orderId, 1);
                        }
                    }
                }
            } else {
                PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试。", android.R.drawable.ic_dialog_info);
            }
        } catch (Exception e) {
            // Any exception, including a decrypt failure or a failed activity start, cancels the
            // progress dialog and shows the connection-failure dialog.
            e.printStackTrace();
            if (progressDialog != null)
                progressDialog.cancel();
            PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    final BalanceConnect connect;
    Context context = null;
    BalanceCallback callback;

    String orderId = "";
    String userId = "";
    float price = 0.0f;
    String goodsName = "";
    String goodsDesc = "";
    String syncUrl = "";
    String payUuid = "";
    String orderResponse = "";
    String payResponse;
    ProgressDialog progressDialog;
    String errorMessage = "";

    public PayecoOrderTask(BalanceConnect connect, Context context, String orderId, String userId, float price,
            String goodsName, String goodsDesc, String syncUrl, BalanceCallback callback) {
        this.connect = connect;
        this.context = context;
        this.orderId = orderId;
        this.userId = userId;
        this.price = price;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.syncUrl = syncUrl;
        this.callback = callback;
    }

    protected void onPostExecute(Object obj) {
        handleResult((Boolean) obj);
    }

    protected Object doInBackground(Object aobj[]) {
        return submitOrder((Void[]) aobj);
    }
}
