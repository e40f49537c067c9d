/*
 * Runs a UnionPay recharge in two background posts: an order request to the UnionPay order URL,
 * then a pay-record request to the pay-record URL, both built on the connection's base parameters.
 * On the main thread it copies pay_uuid from the record reply into connect.currentPayUuid and
 * checks the order reply's Result_Code. On 0000 with a TransNumber it launches the UnionPay plugin
 * and leaves the order id and callback on connect as pending. A progress dialog is posted to
 * connect's handler beforehand and cancelled when results are handled.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.torsaria.pay.recharge.BalanceCallback;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

class UnionPayOrderTask extends AsyncTask<Void, Integer, Boolean> {
    float amount;
    final BalanceConnect connect;
    Context context;
    BalanceCallback callback = null;
    ProgressDialog progressDialog = null;
    String orderId = "";
    String userId = "";
    String goodsName = "";
    String goodsDesc = "";
    String syncUrl = "";
    String payUuid = "";
    /**
     * Raw reply of the order post; an empty value makes onPostExecute show a connection-failure
     * dialog.
     */
    String resultXml = "";
    String errorMessage = "";
    /**
     * Reply of the pay-record post; it stays null when the order post throws, because the record
     * post is then skipped.
     */
    String uuidXml = null;
    String outTradeNo = "";
    String merchantId = "";
    String orderTime = "";

    public UnionPayOrderTask(BalanceConnect balanceConnect, Context context, String orderId, String userId, float amount, String goodsName, String goodsDesc, String syncUrl, BalanceCallback balanceCallback) {
        // These defaults are overwritten by the arguments just below; context ends up as the
        // argument.
        this.amount = 0.0f;
        this.context = null;
        this.connect = balanceConnect;
        this.context = context;
        this.orderId = orderId;
        this.userId = userId;
        this.amount = amount;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.syncUrl = syncUrl;
        this.callback = balanceCallback;
    }

    @Override
    protected void onPreExecute() {
        // Dialog creation is posted to connect's handler; the runnable stores the dialog in
        // progressDialog, which onPostExecute cancels.
        this.connect.handler.post(new ProgressShowRunnable2(this));
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        try {
            // The cached baseParams are used when non-empty, otherwise they are rebuilt from
            // context; order fields are appended after them.
            StringBuilder append = new StringBuilder().append(this.connect.baseParams);
            if (PayTools.isNull(this.connect.baseParams)) {
                append = new StringBuilder().append(this.connect.buildBaseParams(this.context));
            }
            this.merchantId = ServerConfig.getUnionPayMerchantId();
            this.outTradeNo = PayTools.getOutTradeNo();
            // orderTime is 14 digits, year through second, from the device clock; it is kept along
            // with merchantId and outTradeNo on the task.
            this.orderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Every value except goodsName and goodsDesc is DES-encoded with the same key string;
            // the two names are only URL-encoded as UTF-8.
            StringBuilder append2 = append.append("&orderTime=").append(PayTools.getDesEncodeString(this.orderTime, "YOUR_DES_KEY"));
            StringBuilder append3 = append2.append("&merId=").append(PayTools.getDesEncodeString(this.merchantId, "YOUR_DES_KEY"));
            StringBuilder append4 = append3.append("&merchantOrderId=").append(PayTools.getDesEncodeString(this.outTradeNo, "YOUR_DES_KEY"));
            StringBuilder append5 = append4.append("&order_id=").append(PayTools.getDesEncodeString(this.orderId, "YOUR_DES_KEY"));
            StringBuilder append6 = append5.append("&user_id=").append(PayTools.getDesEncodeString(this.userId, "YOUR_DES_KEY"));
            // amount + "" uses Float.toString, so an amount of 10 is sent as "10.0" and 0.5 as
            // "0.5".
            StringBuilder append7 = append6.append("&amount=").append(PayTools.getDesEncodeString(this.amount + "", "YOUR_DES_KEY"));
            StringBuilder append8 = append7.append("&sync_url=").append(PayTools.getDesEncodeString(this.syncUrl, "YOUR_DES_KEY"));
            StringBuilder append9 = append8.append("&goodsName=").append(URLEncoder.encode(this.goodsName, "UTF-8"));
            StringBuilder append10 = append9.append("&goodsDesc=").append(URLEncoder.encode(this.goodsDesc, "UTF-8"));
            String sb = append10.toString();
            // Blocks on the network; if it throws, the record post below is skipped and
            // errorMessage holds the exception message.
            this.resultXml = BalanceConnect.httpConnection.post(ServerConfig.getUnionPayOrderUrl(), sb);
            // A fresh builder is needed because the first one already holds the order fields,
            // which the record request must not carry.
            StringBuilder append11 = new StringBuilder().append(this.connect.baseParams);
            if (PayTools.isNull(this.connect.baseParams)) {
                append11 = new StringBuilder().append(this.connect.buildBaseParams(this.context));
            }
            StringBuilder append12 = append11.append("&username=").append(PayTools.getDesEncodeString(PayConnect.PAY_NAME, "YOUR_DES_KEY"));
            StringBuilder append13 = append12.append("&user_id=").append(PayTools.getDesEncodeString(this.userId, "YOUR_DES_KEY"));
            StringBuilder append14 = append13.append("&amount=").append(PayTools.getDesEncodeString(this.amount + "", "YOUR_DES_KEY"));
            StringBuilder append15 = append14.append("&pay_type=").append(PayTools.getDesEncodeString("6", "YOUR_DES_KEY"));
            StringBuilder append16 = append15.append("&user_type=").append(PayTools.getDesEncodeString("1", "YOUR_DES_KEY"));
            StringBuilder append17 = append16.append("&app_id=").append(PayTools.getDesEncodeString("YOUR_APP_ID", "YOUR_DES_KEY"));
            StringBuilder append18 = append17.append("&order_id=").append(PayTools.getDesEncodeString(this.orderId, "YOUR_DES_KEY"));
            StringBuilder append19 = append18.append("&udid=").append(PayTools.getDesEncodeString(this.connect.udid, "YOUR_DES_KEY"));
            StringBuilder append20 = append19.append("&goodsName=").append(URLEncoder.encode(this.goodsName, "UTF-8"));
            String sb2 = append20.append("&goodsDesc=").append(URLEncoder.encode(this.goodsDesc, "UTF-8")).toString();
            // The reply only supplies pay_uuid; an empty or failed reply here does not stop
            // onPostExecute from handling the order reply.
            this.uuidXml = BalanceConnect.httpConnection.post(ServerConfig.getPayRecordUrl(), sb2);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        }
        // Always false on every path; onPostExecute relies on resultXml and uuidXml, not on this
        // flag.
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        try {
            // Cancelled first so the dialog closes before any branch returns or shows another
            // dialog.
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
            }
            // An empty order reply ends with a retry dialog, and the callback is not notified.
            if (PayTools.isNull(this.resultXml)) {
                PayTools.showDialog(this.context, "提示", "连接充值服务器失败，请重试。", android.R.drawable.ic_dialog_info);
                return;
            }
            // pay_uuid is read before the order reply is checked, so connect.currentPayUuid is
            // updated even when the order later fails.
            Document buildDocument = PayTools.buildDocument(this.uuidXml);
            if (buildDocument != null && buildDocument.getElementsByTagName("Result_Code") != null) {
                this.payUuid = PayTools.getNodeTrimValue(buildDocument.getElementsByTagName("pay_uuid"));
                this.connect.currentPayUuid = this.payUuid;
            }
            Document buildDocument2 = PayTools.buildDocument(this.resultXml);
            if (buildDocument2 == null || buildDocument2.getElementsByTagName("Result_Code") == null) {
                Toast.makeText(this.context, "->null", Toast.LENGTH_LONG).show();
                return;
            }
            String nodeTrimValue = PayTools.getNodeTrimValue(buildDocument2.getElementsByTagName("Result_Code"));
            String nodeTrimValue2 = PayTools.getNodeTrimValue(buildDocument2.getElementsByTagName("Result_String"));
            String nodeTrimValue3 = PayTools.getNodeTrimValue(buildDocument2.getElementsByTagName("TransNumber"));
            // Only Result_Code 0000 with a non-empty TransNumber launches the plugin; 0000 without
            // one shows a retry dialog, and any other code goes to the callback as code 11 with
            // Result_String as its message.
            if (!PayTools.isNull(nodeTrimValue) && "0000".equals(nodeTrimValue)) {
                if (!PayTools.isNull(nodeTrimValue3)) {
                    // The payment finishes after this task returns, so the order id and callback
                    // are stored on connect as pendingOrderId and pendingCallback.
                    UPPayAssistEx.startPayByJAR((Activity) this.context, PayActivity.class, null, null, nodeTrimValue3, "00");
                    this.connect.pendingOrderId = this.orderId;
                    this.connect.pendingCallback = this.callback;
                    return;
                }
                PayTools.showDialog(this.context, "提示", "连接充值服务器失败,请重试！", android.R.drawable.ic_dialog_info);
            } else if (this.callback != null) {
                this.callback.onRechargeResult(this.context, 11, nodeTrimValue2, "0", "0", this.orderId, 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cancelled again because the exception may have come before the first cancel ran.
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
            }
            PayTools.showDialog(this.context, "提示", "连接充值服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }
}
