/*
 * Polls the server for the outcome of a channel order and reports it through a BalanceCallback.
 * onPreExecute posts OrderQueryStartRunnable to a Handler, queryOrder runs the polling loop in the
 * background and leaves the last reply in response, and handleResult parses that reply as XML on
 * the UI thread. handleResult also cancels any progressDialog and calls onRechargeResult with type
 * 4. The channel value sent with the query comes from the owning TenpayPayment.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.torsaria.pay.recharge.BalanceCallback;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class ChannelOrderStatusTask extends AsyncTask {

    String response = "";
    
    Context context;

    /**
     * Cancelled in handleResult when set; nothing in this class creates it.
     */
    ProgressDialog progressDialog;

    String orderId = "";

    String payUuid = "";

    BalanceCallback callback;
    
    final TenpayPayment owner;

    public ChannelOrderStatusTask(TenpayPayment cardPayConfig, Context context, BalanceCallback callback,
            String payUuid, String orderId) {
        this.owner=cardPayConfig;
        this.context = context;
        this.payUuid = payUuid;
        this.orderId = orderId;
        this.callback = callback;
    }

    protected void onPreExecute() {
        // new Handler() binds to the looper of the calling thread, which is the UI thread when
        // execute is called from there.
        new Handler().post(new OrderQueryStartRunnable(this));
        super.onPreExecute();
    }

    protected Boolean queryOrder(Void[] params) {
        boolean result=false;
        try {
            String str = "";
            // The form body is built once, before the loop, and every field is encoded the same
            // way.
            str = str + "pay_uuid=" + PayTools.getDesEncodeString(this.payUuid, "12345678");
            str = str + "&app_id=" + PayTools.getDesEncodeString("YOUR_APP_ID", "12345678");
            str = str + "&order_id=" + PayTools.getDesEncodeString(this.orderId, "12345678");
            str = str + "&channel=" + PayTools.getDesEncodeString(owner.channel, "12345678");
            // Poll the server up to 20 times, waiting longer between later attempts
            for (int i = 0;; i++) {
                // Worst-case sleep is 5×5 s + 5×10 s + 10×20 s = 275 s, plus request time. After
                // the 20th attempt the loop exits and response holds the last reply.
                if (i >= 20)
                    return result;
                try {
                    this.response = new HttpHelper(this.context).post(ServerConfig.getValueR(), str);
                } catch (Exception e) {
                    // A failed request counts as an empty reply, so polling continues.
                    this.response = "";
                    e.printStackTrace();
                }
                // Any non-empty reply other than "0" ends polling; a reply of "0" is treated as
                // not ready yet.
                if ((!PayTools.isNull(this.response)) && (!"0".equals(this.response))) {
                    return result;
                }
                if (i < 5)
                    Thread.sleep(5000L);
                else if (i < 10)
                    Thread.sleep(10000L);
                else
                    Thread.sleep(20000L);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void handleResult(Boolean result) {
        try {

            if (this.progressDialog != null)
                this.progressDialog.cancel();
            if (PayTools.isNull(this.response)) {
                // Shown when the last attempt produced an empty reply: "Notice" / "Failed to
                // connect to the recharge server, please retry."
                PayTools.showDialog(this.context, "提示", "连接充值服务器失败，请重试。",
                        android.R.drawable.ic_dialog_info);
                return;
            }
            Document document = PayTools.buildDocument(this.response);

            // This return and the ones below exit without calling the callback or showing a
            // dialog.
            if (document == null)
                return;
            NodeList nodeList = document
                    .getElementsByTagName("Result_Code");
            if (nodeList == null)
                return;
            String resultCode = PayTools.getNodeTrimValue(document
                    .getElementsByTagName("Result_Code"));
            String resultMsg = PayTools.getNodeTrimValue(document
                    .getElementsByTagName("Result_String"));
            String resultMoney = PayTools.getNodeTrimValue(document
                    .getElementsByTagName("Result_money"));
            String totalMoney = PayTools.getNodeTrimValue(document
                    .getElementsByTagName("All_money"));
            if (PayTools.isNull(resultCode))
                return;
            if (PayTools.isNull(resultMsg))
                return;
            
            // Only the exact code "success" reports status 0 with the returned amounts. Any other
            // code reports 11 with both amounts set to "0".
            if ("success".equals(resultCode)) {
                this.callback.onRechargeResult(this.context,
                        0, resultMsg,
                        resultMoney, totalMoney, this.orderId,
                        4);
                return;
            } else{
                this.callback.onRechargeResult(this.context,
                        11, resultMsg, "0",
                        "0", this.orderId, 4);
                return;
            }            

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception escapes the try block, since every path inside it
        // returns.
        if (this.progressDialog != null)
            this.progressDialog.cancel();
        PayTools.showDialog(this.context, "提示", "连接充值服务器失败，请重试！",
                android.R.drawable.ic_dialog_info);
    }

    protected void onPostExecute(Object result) {
        handleResult((Boolean)result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Ignores params and passes an empty array.
        return queryOrder(new Void[0]);
    }
}
