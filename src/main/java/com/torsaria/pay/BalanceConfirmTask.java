/*
 * Sends an order confirmation in the background by appending the encoded order id and payment type
 * to the shared base parameters. If no reply comes back, it asks the connection to confirm once
 * more. The retry flag lives on BalanceConnect, so every confirm task created from that connection
 * shares it.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;

class BalanceConfirmTask extends AsyncTask {
    String response = "";
    Context context;
    String orderId = "";
    int payType = 0;
    final BalanceConnect connect;

    public BalanceConfirmTask(BalanceConnect balanceConnect, Context context,
            String orderId, int payType) {
        this.connect = balanceConnect;
        this.context = context;
        this.orderId = orderId;
        this.payType = payType;
    }

    protected Boolean confirmOrder(Void[] params) {
        boolean result=false;
        try {
            String str = this.connect.baseParams;
            if (PayTools.isNull(str))
                str = this.connect.buildBaseParams(this.context);
            // Each value goes through PayTools.getDesEncodeString before it is appended as a form
            // field, giving for example "...&order_id=<encoded id>&pay_type=<encoded type>".
            str = str + "&order_id="
                    + PayTools.getDesEncodeString(this.orderId, "12345678");
            str = str + "&pay_type="
                    + PayTools.getDesEncodeString(this.payType + "", "12345678");
            this.response = BalanceConnect.httpConnection
                    .post(ServerConfig.getValueM(), str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void handleResult(Boolean result) {
        try {
            if (!PayTools.isNull(this.response)) {
                if ("0".equals(this.response));
            } else if (this.connect.confirmRetry) {
                // No response: retry the confirmation once
                this.connect.confirm(this.orderId, this.payType);
                // The flag is cleared right after confirm starts the next task, and before that
                // task's handleResult can run on the UI thread. So the second attempt sees false
                // and does not retry again.
                this.connect.confirmRetry = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onPostExecute(Object result) {
        handleResult((Boolean)result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirmOrder((Void[])params);
    }
}
