/*
 * Creates an Alipay-path order, records the payment, then starts the Alipay request using merchant
 * settings sent back by the server. submitOrder generates a fresh out_trade_no and posts the
 * order. It then posts a pay record with pay_type "2" and keeps both raw replies. handleResult
 * DES-decodes the partner, seller, key and notify URL fields into static BalanceConnect fields. It
 * then starts AlipayOrderRequest when Pay_Flag is "true", or reports the server's message
 * otherwise. Those static fields are overwritten only with non-empty values, so a field missing
 * from a reply keeps whatever an earlier order stored there.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torsaria.pay.recharge.BalanceCallback;

import java.net.URLEncoder;

import org.w3c.dom.Document;

class OrderSubmitTask2 extends AsyncTask {

    @Override
    protected void onPreExecute() {
        // The progress UI is posted through connect.handler. progressDialog is never assigned in
        // this class, which is why each use is null-checked.
        connect.handler.post(new OrderProgressRunnable(this));
        super.onPreExecute();
    }

    protected Boolean submitOrder(Void... arg0) {
        boolean flag = false;
        try {
            String orderUrl = connect.baseParams;
            if (PayTools.isNull(orderUrl)) {
                orderUrl = connect.buildBaseParams(context);
            }
            // A new trade number is generated on every run and kept in outTradeNo, because the
            // same value must later reach startPayWithNotify.
            outTradeNo = PayTools.getOutTradeNo();
            orderUrl += "&out_trade_no=" + PayTools.getDesEncodeString(outTradeNo, "12345678");
            orderUrl += "&cp_order_no=" + PayTools.getDesEncodeString(cpOrderNo, "12345678");
            orderUrl += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            // price is a float, so 12.5f is sent as the encoded form of "12.5" and 10f as "10.0".
            orderUrl += "&price=" + PayTools.getDesEncodeString(price + "", "12345678");
            orderUrl += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
            orderUrl += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            orderUrl += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            // The order is posted before the login check, so with no PAY_NAME the order goes out
            // but no pay record is written.
            orderResponse = BalanceConnect.httpConnection.post(ServerConfig.getAlipayOrderUrl(), orderUrl);
            String payUrl = connect.baseParams;
            if (PayTools.isNull(payUrl)) {
                payUrl = connect.buildBaseParams(context);
            }
            // Running the login prompt on the UI thread requires context to be an Activity. The
            // false result ends handleResult after it closes the progress dialog.
            if (PayTools.isNull(PayConnect.PAY_NAME)) {
                ((Activity) context).runOnUiThread(new OrderLoginRunnable(this));
                return false;
            }
            payUrl += "&username=" + PayTools.getDesEncodeString(PayConnect.PAY_NAME, "12345678");
            payUrl += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            // The pay record sends the same price under the name amount, and uses cpOrderNo, not
            // outTradeNo, as order_id.
            payUrl += "&amount=" + PayTools.getDesEncodeString(price + "", "12345678");
            payUrl += "&pay_type=" + PayTools.getDesEncodeString("2", "12345678");
            payUrl += "&user_type=" + PayTools.getDesEncodeString("1", "12345678");
            payUrl += "&app_id=" + PayTools.getDesEncodeString("YOUR_APP_ID", "12345678");
            payUrl += "&order_id=" + PayTools.getDesEncodeString(cpOrderNo, "12345678");
            payUrl += "&udid=" + PayTools.getDesEncodeString(connect.udid, "12345678");
            payUrl += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            payUrl += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            payResponse = BalanceConnect.httpConnection.post(ServerConfig.getPayRecordUrl(), payUrl);
            // flag is true only when both posts finish without throwing.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag ;
    }

    protected void handleResult(Boolean flag) {
        try {
            // Unlike the card task, the progress dialog is closed first on every outcome,
            // including false.
            if (progressDialog != null)
                progressDialog.cancel();
            if (!flag)
                return;
            // An empty reply from either call is treated as a connection failure.
            if (!PayTools.isNull(orderResponse) && !PayTools.isNull(payResponse)) {
                Document payDoc = PayTools.buildDocument(payResponse);
                if (payDoc != null && payDoc.getElementsByTagName("Result_Code") != null) {
                    payUuid = PayTools.getNodeTrimValue(payDoc.getElementsByTagName("pay_uuid"));
                }
                Document orderDoc = PayTools.buildDocument(orderResponse);
                // This branch tests Partner, not Result_Code. If the order reply can't be parsed,
                // nothing at all is shown.
                if (orderDoc != null && orderDoc.getElementsByTagName("Partner") != null) {
                    String partner = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Partner"));
                    String alipayPublic = PayTools.getNodeTrimValue(orderDoc
                            .getElementsByTagName("Rsa_alipay_public"));
                    String rsaPrivate = PayTools.getNodeTrimValue(orderDoc
                            .getElementsByTagName("Rsa_private"));
                    String seller = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Seller"));
                    String notifyUrl = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Notice_Url"));
                    String payFlag = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Pay_Flag"));
                    String errorMsg = PayTools.getNodeTrimValue(orderDoc.getElementsByTagName("Check_Message"));
                    // Each value arrives DES-encoded with the same key used for the request
                    // fields, and is decoded before being stored in the static fields on
                    // BalanceConnect.
                    if (!PayTools.isNull(partner)) {
                        BalanceConnect.alipayPartner = PayTools.getDesDecodeString(partner, "12345678");
                    }
                    if (!PayTools.isNull(seller)) {
                        BalanceConnect.alipaySeller = PayTools.getDesDecodeString(seller, "12345678");
                    }
                    if (!PayTools.isNull(rsaPrivate)) {
                        BalanceConnect.alipayPrivateKey = PayTools.getDesDecodeString(rsaPrivate, "12345678");
                    }
                    if (!PayTools.isNull(alipayPublic)) {
                        BalanceConnect.alipayPublicKey = PayTools.getDesDecodeString(alipayPublic, "12345678");
                    }
                    if (!PayTools.isNull(notifyUrl)) {
                        BalanceConnect.alipayNotifyUrl = PayTools.getDesDecodeString(notifyUrl, "12345678");
                    }
                    // Only the exact lowercase text "true" starts payment. payExtra, appName,
                    // channel and the payUuid from the record reply go along with the order data.
                    if (!PayTools.isNull(payFlag) && "true".equals(payFlag)) {
                        AlipayOrderRequest alipayRequest = new AlipayOrderRequest(context, callback);
                        alipayRequest.startPayWithNotify(userId, cpOrderNo, outTradeNo, price, goodsName, goodsDesc
                                , BalanceConnect.payExtra, connect.appName, connect.channel
                                ,"YOUR_APP_ID", payUuid);
                    } else {
                        // A Check_Message from the server is shown as a toast; without one, a
                        // generic busy dialog appears.
                        if (!PayTools.isNull(errorMsg)) {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                        } else {
                            PayTools
                                    .showDialog(context, "提示", "充值服务器繁忙，请稍后再试！", android.R.drawable.ic_dialog_info);
                        }
                    }
                }
            } else {
                PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试。", android.R.drawable.ic_dialog_info);
            }
        } catch (Exception e) {
            // Any exception, such as a decode failure, ends in the connection-failure dialog.
            e.printStackTrace();
            if (progressDialog != null)
                progressDialog.cancel();
            PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    final BalanceConnect connect;
    Context context = null;
    BalanceCallback callback;

    String cpOrderNo = "";
    String userId = "";
    float price = 0.0f;
    String goodsName = "";
    String goodsDesc = "";
    String syncUrl = "";

    String payUuid = "";
    String orderResponse = "";
    String payResponse = "";
    ProgressDialog progressDialog;
    String outTradeNo = "";

    public OrderSubmitTask2(BalanceConnect connect, Context context, String cpOrderNo, String userId, float price,
            String goodsName, String goodsDesc, String syncUrl, BalanceCallback callback) {
        this.connect = connect;
        this.context = context;
        this.cpOrderNo = cpOrderNo;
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
