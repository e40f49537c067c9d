/*
 * Sends the activation request on a background thread and reports whether BalanceConnect accepts
 * it. doInBackground posts the shared activeParams to the primary server and returns
 * connect.parseActiveResult's verdict. onPostExecute hands that verdict to handleResult, which
 * does nothing with it.
 */
package com.torsaria.pay;

import android.os.AsyncTask;

class ActiveConnectTask extends AsyncTask {

    protected Boolean checkConnect(Void... arg0) {
        boolean flag = false;
        String result = BalanceConnect.httpConnection.post(ServerConfig.getPrimaryUrl() + "connect/active?", BalanceConnect.activeParams);
        PayTools payTools = new PayTools(connect.appContext);
        if (payTools.isConnect()) {
            // online but not activated: drop the cached parameters
            if ((result == null) || (!result.contains("Success"))) {
                ServerConfig.rewriteConfig();
                // Emptying both cached strings makes the order tasks see baseParams as empty, so
                // they rebuild it through buildBaseParams.
                BalanceConnect.activeParams = "";
                connect.baseParams = "";
            }
        }

        // A null reply means false without calling the parser, whether or not the device is
        // online.
        if (result == null)
            flag = false;
        else
            flag = connect.parseActiveResult(result);
        return flag;
    }

    protected void handleResult(Boolean flag) {
    }

    final BalanceConnect connect;

    ActiveConnectTask(BalanceConnect connect) {
        this.connect = connect;
    }

    protected void onPostExecute(Object obj) {
        handleResult((Boolean) obj);
    }

    protected Object doInBackground(Object aobj[]) {
        return checkConnect((Void[]) aobj);
    }
}
