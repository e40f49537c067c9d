/*
 * Sends a confirmation for one order and pay type in the background, then asks the shared
 * PayConnect to confirm again once if the server returned nothing. requestConfirm reuses the
 * connection's cached encrypted parameters or builds them, appends the order fields and stores the
 * server's reply in response. handleConfirm reads that reply on the UI thread.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Internal class for confirming the order.
 * 
 */
class PayConfirmTask extends AsyncTask<Void, Integer, Boolean>
{

    Context context;

    String orderId = "";

    int payType = 0;

    String response = "";

    final PayConnect connect;

    public PayConfirmTask(PayConnect connect, Context context, String orderId, int payType)
    {

        this.connect = connect;
        this.context = context;
        this.orderId = orderId;
        this.payType = payType;
    }

    protected Boolean requestConfirm(Void... arg0)
    {

        boolean isOrderSuccess = false;

        try
        {

            // The cached parameter string is rebuilt here only when it is empty. The appends below
            // create new strings, so the value cached on connect is not changed.
            String connectURLParams = connect.encryptedParams;

            if (PayTools.isNull(connectURLParams))
            {

                connectURLParams = connect.buildEncryptedParams(context);
            }

            connectURLParams += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            // The pay type is converted to text before encoding, so 3 is sent as the encoded form
            // of "3".
            connectURLParams += "&pay_type=" + PayTools.getDesEncodeString(payType + "", "12345678");

            response = PayConnect.networkStateHandler.post(ServerConfig.getValueM(), connectURLParams);

            Log.e("connectURLParams", connectURLParams);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isOrderSuccess;
    }

    protected void handleConfirm(Boolean result)
    {
        try
        {

            Log.e("tagg", response);

            if (!PayTools.isNull(response))
            {

                // A reply of "0", like any other non-empty reply, leads to no further action.
                if ("0".equals(response))
                {
                }
            }
            else
            {
                // confirmPending gates a single retry. It is cleared after confirm() is called, so
                // an empty reply to the retried request finds it false and stops, unless something
                // sets it again.
                if (connect.confirmPending)
                {

                    // retry
                    connect.confirm(orderId, payType);
                    connect.confirmPending = false;
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        handleConfirm(result);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return requestConfirm(params);
    }

}
