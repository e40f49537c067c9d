/*
 * Runs a Tenpay recharge in the background: it posts an order request and a pay-record request to
 * the server, parses both XML replies on the UI thread, and starts a TenpayPayment when the order
 * reply carries code "0000". The constructor only stores order data, and onPreExecute posts a
 * progress runnable through the connection's handler. doInBackground does both HTTP posts in order
 * and keeps the raw replies in resultXml and uuidXml, which onPostExecute then reads. The pay_uuid
 * from the second reply is passed into the payment together with the partner and Tenpay id from
 * the first.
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

class TenpayTask extends AsyncTask<Void, Integer, Boolean> {
    float amount;
    final BalanceConnect connect;
    Context context;
    BalanceCallback callback = null;
    /**
     * Only cancelled in this class and never assigned here, so a dialog exists only if
     * TenpayProgressRunnable stores one through the task reference it receives.
     */
    ProgressDialog progressDialog = null;
    String orderId = "";
    String userId = "";
    String goodsName = "";
    String goodsDesc = "";
    String syncUrl = "";
    String payUuid = "";
    /**
     * Raw XML replies, filled by doInBackground and read by onPostExecute; they stay empty strings
     * until the matching post returns.
     */
    String resultXml = "";
    String uuidXml = "";

    public TenpayTask(BalanceConnect balanceConnect, Context context, String orderId, String userId, float amount, String goodsName, String goodsDesc, String syncUrl, BalanceCallback balanceCallback) {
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
        this.connect.handler.post(new TenpayProgressRunnable(this));
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false if any step throws, including URL encoding, DES encoding, either post or the
        // Activity cast below; onPostExecute then only cancels the dialog and shows nothing.
        boolean success = false;
        try {
            StringBuilder append = new StringBuilder().append(this.connect.baseParams);
            // Cached base parameters are used when present; otherwise they are built from the
            // context.
            if (PayTools.isNull(this.connect.baseParams)) {
                append = new StringBuilder().append(this.connect.buildBaseParams(this.context));
            }
            StringBuilder append2 = append.append("&order_id=").append(PayTools.getDesEncodeString(this.orderId, "YOUR_DES_KEY"));
            StringBuilder append3 = append2.append("&user_id=").append(PayTools.getDesEncodeString(this.userId, "YOUR_DES_KEY"));
            // The float becomes text by string concatenation before encoding, so 12.5f is sent as
            // "12.5" and 10f as "10.0".
            StringBuilder append4 = append3.append("&amount=").append(PayTools.getDesEncodeString(this.amount + "", "YOUR_DES_KEY"));
            StringBuilder append5 = append4.append("&sync_url=").append(PayTools.getDesEncodeString(this.syncUrl, "YOUR_DES_KEY"));
            // Goods fields are URL-encoded as UTF-8 rather than DES-encoded.
            StringBuilder append6 = append5.append("&goodsName=").append(URLEncoder.encode(this.goodsName, "UTF-8"));
            StringBuilder append7 = append6.append("&goodsDesc=").append(URLEncoder.encode(this.goodsDesc, "UTF-8"));
            String sb = append7.toString();
            this.resultXml = BalanceConnect.httpConnection.post(ServerConfig.getTenpayOrderUrl(), sb);
            // A fresh builder is needed because append already holds the order parameters from the
            // first request.
            StringBuilder append8 = new StringBuilder().append(this.connect.baseParams);
            if (PayTools.isNull(this.connect.baseParams)) {
                append8 = new StringBuilder().append(this.connect.buildBaseParams(this.context));
            }
            // Without a pay name, the second request is skipped and a login runnable runs on the
            // UI thread, although the order post above has already been sent. The cast requires
            // the context to be an Activity; otherwise the exception is caught and false is
            // returned.
            if (PayTools.isNull(PayConnect.PAY_NAME)) {
                ((Activity) this.context).runOnUiThread(new OrderLoginRunnable(this));
                return false;
            }
            StringBuilder append9 = append8.append("&username=").append(PayTools.getDesEncodeString(PayConnect.PAY_NAME, "YOUR_DES_KEY"));
            StringBuilder append10 = append9.append("&user_id=").append(PayTools.getDesEncodeString(this.userId, "YOUR_DES_KEY"));
            StringBuilder append11 = append10.append("&amount=").append(PayTools.getDesEncodeString(this.amount + "", "YOUR_DES_KEY"));
            StringBuilder append12 = append11.append("&pay_type=").append(PayTools.getDesEncodeString("4", "YOUR_DES_KEY"));
            StringBuilder append13 = append12.append("&user_type=").append(PayTools.getDesEncodeString("1", "YOUR_DES_KEY"));
            StringBuilder append14 = append13.append("&app_id=").append(PayTools.getDesEncodeString("YOUR_APP_ID", "YOUR_DES_KEY"));
            StringBuilder append15 = append14.append("&order_id=").append(PayTools.getDesEncodeString(this.orderId, "YOUR_DES_KEY"));
            StringBuilder append16 = append15.append("&udid=").append(PayTools.getDesEncodeString(this.connect.udid, "YOUR_DES_KEY"));
            StringBuilder append17 = append16.append("&goodsName=").append(URLEncoder.encode(this.goodsName, "UTF-8"));
            String sb2 = append17.append("&goodsDesc=").append(URLEncoder.encode(this.goodsDesc, "UTF-8")).toString();
            // Sent only after the order post returns, so uuidXml is set only when resultXml
            // already was.
            this.uuidXml = BalanceConnect.httpConnection.post(ServerConfig.getPayRecordUrl(), sb2);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
            }
            if (success) {
                // If either reply is null or empty, a retry dialog is shown and no payment starts.
                if (PayTools.isNull(this.resultXml) || PayTools.isNull(this.uuidXml)) {
                    PayTools.showDialog(this.context, "提示", "连接充值服务器失败，请重试。", android.R.drawable.ic_dialog_info);
                    return;
                }
                Document buildDocument = PayTools.buildDocument(this.uuidXml);
                if (buildDocument != null && buildDocument.getElementsByTagName("Result_Code") != null) {
                    this.payUuid = PayTools.getNodeTrimValue(buildDocument.getElementsByTagName("pay_uuid"));
                }
                Document buildDocument2 = PayTools.buildDocument(this.resultXml);
                if (buildDocument2 != null && buildDocument2.getElementsByTagName("Result_Code") != null) {
                    String nodeTrimValue = PayTools.getNodeTrimValue(buildDocument2.getElementsByTagName("Result_Code"));
                    String nodeTrimValue2 = PayTools.getNodeTrimValue(buildDocument2.getElementsByTagName("Result_String"));
                    String nodeTrimValue3 = PayTools.getNodeTrimValue(buildDocument2.getElementsByTagName("Partner"));
                    String nodeTrimValue4 = PayTools.getNodeTrimValue(buildDocument2.getElementsByTagName("Tenpay_Id"));
                    // Only code "0000" starts the payment; any other code shows the server's
                    // Result_String as a long toast, or a busy dialog when that string is empty.
                    if (!PayTools.isNull(nodeTrimValue) && "0000".equals(nodeTrimValue)) {
                        new TenpayPayment(this.context, this.callback).startPayWithExtra(this.userId, this.orderId, this.amount, this.goodsName, this.goodsDesc, nodeTrimValue4, nodeTrimValue3, BalanceConnect.clientSource, this.connect.appName, this.connect.returnUrl, "YOUR_APP_ID", this.payUuid);
                    } else if (!PayTools.isNull(nodeTrimValue2)) {
                        Toast.makeText(this.context, nodeTrimValue2, Toast.LENGTH_LONG).show();
                    } else {
                        PayTools.showDialog(this.context, "提示", "充值服务器繁忙，请稍后再试！", android.R.drawable.ic_dialog_info);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while parsing or starting the payment cancels the dialog again and shows a
            // connection-failure dialog.
            e.printStackTrace();
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
            }
            PayTools.showDialog(this.context, "提示", "连接充值服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }
}
