package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import org.w3c.dom.Document;

/**
 * Internal class for querying balance.
 * 
 */
public class BalanceQueryTask extends AsyncTask<Void, Integer, Boolean>
{

    Context context;

    String response = "";

    com.torsaria.pay.login.BalanceCallback2 callback;
    
    com.torsaria.pay.login.LoadingDialog loading;

    final PayConnect connect;

    public BalanceQueryTask(PayConnect connect, Context context, com.torsaria.pay.login.BalanceCallback2 balanceCallback)
    {

        this.connect = connect;
        this.context = context;
        this.callback = balanceCallback;
        loading = new com.torsaria.pay.login.LoadingDialog();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        Handler mHandler = new Handler();
        mHandler.post(new BalanceQueryStartRunnable(this));
    }

    protected Boolean requestBalance(Void... arg0)
    {

        boolean isOrderSuccess = false;

        try
        {

            String connectURLParams = "";

            connectURLParams += "user_id=" + PayTools.getDesEncodeString(PayConnect.SESSIONID, "12345678");

            for (int i = 0; i < 20; i++)
            {

                try
                {

                    response = PayConnect.httpClient.sendRequest(ServerConfig.getValueS(), connectURLParams.trim());
                }
                catch (Exception e)
                {

                    response = "";

                    e.printStackTrace();
                }

                if (!PayTools.isNull(response) && !"0".equals(response))
                {
                    break;
                }
                else
                {
                    if (i < 20)
                    {
                        Thread.sleep(2000L);

                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isOrderSuccess;
    }

    protected void handleBalance(Boolean result)
    {
        try
        {
            if (!PayTools.isNull(response))
            {

                Document document = PayTools.buildDocument(response);

                if ((document != null) && (document.getElementsByTagName("Result_Code") != null))
                {

                    String Result_Code = PayTools.getNodeTrimValue(document.getElementsByTagName("Result_Code"));
                    String Result_String = PayTools.getNodeTrimValue(document.getElementsByTagName("Result_String"));
                    String Result_money = PayTools.getNodeTrimValue(document.getElementsByTagName("Result_money"));
                    if (PayTools.isNull(Result_Code) || PayTools.isNull(Result_String))
                    {
                    }
                    else
                    {
                        if ("success".equals(Result_Code))
                        {

                            if (callback != null)
                            {

                                callback.onBalanceResult(context, Result_money);

                            }

                        }
                        else
                        {
                            if (callback != null)
                            {

                                callback.onBalanceResult(context, "");

                            }
                        }
                    }
                }
                // Close processing dialog
                if(loading != null)
                    loading.dismiss();
            }
            else
            {
                if (loading != null)
                    loading.dismiss();
                PayTools.showDialog(context, "提示", "设备余额查询失败！", android.R.drawable.ic_dialog_info);

            }
        }
        catch (Exception e)
        {
            if(loading != null){
            	loading.dismiss();
            }
            e.printStackTrace();
            PayTools.showDialog(context, "提示", "设备余额查询失败！", android.R.drawable.ic_dialog_info);
        }
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        handleBalance(result);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return requestBalance(params);
    }

}
