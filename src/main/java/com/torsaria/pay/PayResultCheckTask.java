/*
 * Asks the payment server for the latest pay result in the background and, on a confirmed payment,
 * reports it to a PayResultListener on the UI thread. checkOrder posts the cached or freshly built
 * PayConnect parameters and keeps the raw reply in response. handleOrderResult parses that reply
 * as XML and reads the order id, result code, message, goods name, pay type and billed amount.
 * Only a result code of "1" with a listener present produces a callback; other replies are
 * dropped, and empty replies or parse errors are only logged.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.w3c.dom.Document;

/**
 * Internal class for checking pay result
 * 
 * 
 */
class PayResultCheckTask extends AsyncTask<Void, Integer, Boolean>
{

    Context context;

    PayResultListener listener;

    String response = "";

    final PayConnect connect;

    public PayResultCheckTask(PayConnect connect, Context context, PayResultListener listener)
    {

        this.connect = connect;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    protected Boolean checkOrder(Void... params)
    {

        boolean isOrderSuccess = false;

        try
        {

            // No order fields are appended; the request carries only the connection's shared
            // parameters.
            String connectURLParams = connect.encryptedParams;

            if (PayTools.isNull(connectURLParams))
            {

                connectURLParams = connect.buildEncryptedParams(context);
            }

            response = PayConnect.networkStateHandler.post(ServerConfig.getValueN(), connectURLParams);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isOrderSuccess;
    }

    protected void handleOrderResult(Boolean result)
    {
        try
        {
            if (!PayTools.isNull(response))
            {

                Document document = PayTools.buildDocument(response);

                if ((document != null) && (document.getElementsByTagName("resultCode") != null))
                {

                    String orderId = PayTools.getNodeTrimValue(document.getElementsByTagName("order_id"));
                    String resultCode = PayTools.getNodeTrimValue(document.getElementsByTagName("resultCode"));
                    String resultString = PayTools.getNodeTrimValue(document.getElementsByTagName("resultString"));
                    String goodsName = PayTools.getNodeTrimValue(document.getElementsByTagName("Goods_Name"));

                    String PAY_TYPE = PayTools.getNodeTrimValue(document.getElementsByTagName("Pay_Type"));
                    // Pay Success
                    if ("1".equals(resultCode) && listener != null)
                    {
                        // Defaults to 0 when Pay_Type is missing or not an integer. For example,
                        // "" leaves payType at 0, while "3" gives 3.
                        int payType = 0;
                        try
                        {
                            payType = Integer.parseInt(PAY_TYPE);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Unlike the pay type, a bad amount gets no default. A missing or
                        // non-numeric pay_bill throws, which skips the callback and ends in the
                        // outer catch's log line.
                        float cost = Float.parseFloat(PayTools.getNodeTrimValue(document.getElementsByTagName("pay_bill")));
                        // Status 0 signals success. The amount is a float, so "12.50" arrives as
                        // 12.5.
                        listener.onPayFinish(context, orderId, 0, resultString, payType, cost, goodsName);
                    }
                }
            }
            else
            {
                Log.w("LOGIN_PAY_SDK", "check server failed");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.w("LOGIN_PAY_SDK", "check server failed");
        }

    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        handleOrderResult(result);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return checkOrder(params);
    }

}
