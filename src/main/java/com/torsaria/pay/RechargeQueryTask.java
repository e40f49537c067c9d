/*
 * Polls the recharge-status endpoint for one order, as BalanceRechargeTask does, but it first
 * announces its start through the connection's handler and normalizes a comma in the total balance
 * before reporting. onPreExecute posts a RechargeQueryStartRunnable. requestStatus then retries
 * the DES-encoded query until a usable reply arrives and keeps that reply in response.
 * handleResult parses the XML and either calls the BalanceCallback with source code 6 or shows a
 * failure dialog. The Boolean from requestStatus is false on every path, so the outcome travels
 * only through response.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.w3c.dom.Document;

/**
 * Internal class for monitoring recharge payment information.
 * 
 */
class RechargeQueryTask extends AsyncTask<Void, Integer, Boolean>
{

    Context context;

    com.torsaria.pay.recharge.BalanceCallback callback;

    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask orders these two phases.
     */
    String response = "";

    String orderId = "";

    String payUuid = "";

    /**
     * The constructor does not set this field, so it stays null unless assigned elsewhere in the
     * package, and the cancel steps below are then skipped.
     */
    ProgressDialog progressDialog;

    final BalanceConnect connect;

    public RechargeQueryTask(BalanceConnect connect, Context context, com.torsaria.pay.recharge.BalanceCallback balanceCallback, String uuid,
            String orderId)
    {

        this.connect = connect;
        this.context = context;
        this.payUuid = uuid;
        this.orderId = orderId;
        this.callback = balanceCallback;
    }

    @Override
    protected void onPreExecute()
    {

        // Posted through connect.handler rather than run directly; the runnable receives this
        // task.
        connect.handler.post(new RechargeQueryStartRunnable(this));

        super.onPreExecute();
    }

    protected Boolean requestStatus(Void... arg0)
    {

        boolean isOrderSuccess = false;

        try
        {

            String connectURLParams = "";

            // Each value is DES-encoded with the same key. Only the first pair has no leading
            // ampersand, so these four lines must keep this order.
            connectURLParams += "pay_uuid=" + PayTools.getDesEncodeString(payUuid, "12345678");
            connectURLParams += "&app_id=" + PayTools.getDesEncodeString("YOUR_APP_ID", "12345678");
            connectURLParams += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            connectURLParams += "&channel=" + PayTools.getDesEncodeString(connect.channel, "12345678");

            // Makes up to 20 posts, waiting 5 s after each of the first five failures, 10 s after
            // each of the next five and 20 s after each of the last ten. A run that never gets a
            // usable reply waits 275 s in total.
            for (int i = 0; i < 20; i++)
            {

                try
                {

                    response = BalanceConnect.httpConnection.post(ServerConfig.getValueR(), connectURLParams);

                }
                catch (Exception e)
                {

                    // Clears any earlier value, so a failed post counts as an empty reply.
                    response = "";

                    e.printStackTrace();
                }

                // A non-empty reply other than "0" ends polling; "0" means not ready yet.
                if (!PayTools.isNull(response) && !"0".equals(response))
                {
                    break;
                }
                else
                {

                    if (i < 5)
                    {
                        Thread.sleep(5000L);

                    }
                    else if (i < 10)
                    {
                        Thread.sleep(10000L);

                    }
                    else
                    {
                        Thread.sleep(20000L);
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Also reached when a sleep is interrupted, which ends polling with response holding
            // the last attempt's value.
            e.printStackTrace();
        }

        return isOrderSuccess;
    }

    protected void handleResult(Boolean result)
    {

        try
        {
            if (this.progressDialog != null)
            {

                this.progressDialog.cancel();
            }

            if (!PayTools.isNull(response))
            {

                Document document = PayTools.buildDocument(response);

                if ((document != null) && (document.getElementsByTagName("Result_Code") != null))
                {

                    String Result_Code = PayTools.getNodeTrimValue(document.getElementsByTagName("Result_Code"));

                    String Result_String = PayTools.getNodeTrimValue(document.getElementsByTagName("Result_String"));

                    String Result_money = PayTools.getNodeTrimValue(document.getElementsByTagName("Result_money"));

                    String All_money = PayTools.getNodeTrimValue(document.getElementsByTagName("All_money"));

                    // Joins the first two comma-separated pieces: "1,234" becomes "1234", and
                    // "1,234,567" also becomes "1234" because later pieces are dropped. A value
                    // such as "1234," splits into one piece, so indexing the second piece throws
                    // and the outer catch shows the failure dialog.
                    if (!PayTools.isNull(All_money) && All_money.contains(","))
                    {

                        String[] all_moneys = All_money.split(",");
                        All_money = all_moneys[0] + all_moneys[1];
                    }

                    // A reply missing either field produces no callback and no dialog.
                    if (PayTools.isNull(Result_Code) || PayTools.isNull(Result_String))
                    {

                    }
                    else
                    {

                        if ("success".equals(Result_Code))
                        {
                            if (callback != null)
                            {

                                // Code 0 marks success and passes the server's amounts through.
                                // The trailing 6 identifies this task type to the callback;
                                // BalanceRechargeTask passes 5.
                                callback.onRechargeResult(this.context, 0, Result_String, Result_money, All_money, orderId, 6);

                            }
                        }
                        else
                        {

                            if (callback != null)
                            {

                                // Any other result code reports 11 with zero amounts, including
                                // when the total was normalized above.
                                callback.onRechargeResult(this.context, 11, Result_String, "0", "0", orderId, 6);

                            }

                        }
                    }
                }

            }
            else
            {
                // Only an empty response reaches this dialog. It reports that connecting to the
                // recharge server failed and asks the user to retry.
                PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试。", android.R.drawable.ic_dialog_info);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Repeated because the exception may have been thrown before the first cancel ran.
            if (this.progressDialog != null)
            {

                this.progressDialog.cancel();
            }

            PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }

    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        handleResult(result);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return requestStatus(params);
    }

}
