/*
 * Checks that the payment server is reachable, off the UI thread: it posts the shared connection
 * parameters to the primary check path. If the device has a connection but gets no valid reply, it
 * resets the configuration. It passes the verdict to the overridable onCheckResult hook on the UI
 * thread.
 */
package com.torsaria.pay;

import android.os.AsyncTask;
import android.util.Log;

// 连接检测异步任务
class CheckConnectTask extends AsyncTask<Void, Integer, Boolean> {
		
	final PayConnect connect;

	CheckConnectTask(PayConnect connect) {
		this.connect = connect;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String postdata = PayConnect.connectParams;

		Log.e("+++++", 	"url = "+ ServerConfig.getPrimaryUrl()+StringDecoder.decode(PayStringIds.checkConnectPath));
		String resultString = PayConnect.networkStateHandler.post(ServerConfig.getPrimaryUrl()+StringDecoder.decode(PayStringIds.checkConnectPath), postdata);
		
		// 网络可用但检测失败时重置连接参数
		PayTools payTools = new PayTools(connect.context);
		// Resetting happens only when PayTools reports a connection, so an offline device keeps
		// its cached parameters for the next attempt.
		if(payTools.isConnect()&&(resultString==null||!resultString.contains(StringDecoder.decode(PayStringIds.checkConnectMarker)))){
			ServerConfig.rewriteConfig();
			
			PayConnect.connectParams = "";
			this.connect.encryptedParams = "";
		}
		
		// A null reply returns false without parsing; otherwise isPayResultSuccess decides from
		// the reply text.
		return resultString!=null?this.connect.isPayResultSuccess(resultString):false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onCheckResult(result);
	}
	
	protected void onCheckResult(Boolean result) {
	}
}
