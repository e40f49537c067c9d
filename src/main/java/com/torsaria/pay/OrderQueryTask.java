/*
 * Polls a server in the background for the outcome of a balance recharge and reports it to a
 * BalanceCallback. onPreExecute posts a progress runnable to the BalanceConnect handler.
 * doInBackground builds DES-encoded query parameters and posts them repeatedly until a usable
 * reply arrives. onPostExecute parses that reply as XML and maps Result_Code to a callback status.
 * The raw reply passes between these phases through the result field, not through the Boolean
 * return value.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torsaria.pay.recharge.BalanceCallback;

import org.w3c.dom.Document;

class OrderQueryTask extends AsyncTask<Void, Void, Boolean> {
	String result = "";
	Context context;
	String orderId = "";
	String payUuid = "";
	ProgressDialog progressDialog;
	final BalanceConnect connect;
	
	BalanceCallback balanceListener;  //用于余额支付

	public OrderQueryTask(final BalanceConnect connect, Context context, final BalanceCallback callBack, String payUuid, String orderId) {
		this.connect = connect;
		this.context = context;
    	this.payUuid = payUuid;
		this.orderId = orderId;
		this.balanceListener = callBack; //用于余额支付的结果回调
	}

	@Override
	protected void onPreExecute() {
    	
    	connect.handler.post(new ProgressShowRunnable(this));
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean a = false;
		try {
			String paramString = "";
			// Each parameter value is DES-encoded with the same key before it is appended.
			paramString += "pay_uuid=" + PayTools.getDesEncodeString(payUuid, "12345678");
			paramString += "&" + "app_id=" + PayTools.getDesEncodeString("YOUR_APP_ID", "12345678");
			paramString += "&" + "order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
			paramString += "&" + "channel=" + PayTools.getDesEncodeString(connect.channel, "12345678");
			
			//查询失败时重试，间隔逐步加长
			for(int i=0;i<20;i++){
				try {
					result = BalanceConnect.httpConnection.post(ServerConfig.getValueR(), paramString);
				} catch (Exception e) {
					// A failed post resets result to empty, so the loop retries; if every attempt
					// fails, onPostExecute shows the connection-failure dialog.
					result = "";
					e.printStackTrace();
				}
				if (!PayTools.isNull(result) && !"0".equals(result)) {
					break;
				}
				if(i<5){
					Thread.sleep(5000);
				}else if(i<10){
					Thread.sleep(10000);
				}else{
					Thread.sleep(20000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always false; onPostExecute ignores this value and reads the result field instead.
		return a;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if(PayTools.isNull(this.result)){
				PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试。", android.R.drawable.ic_dialog_info);
				return;
			}
			Document doc = PayTools.buildDocument(this.result);
			if(doc==null || doc.getElementsByTagName("Result_Code")==null){
				return;
			}
			String ResultCode = PayTools.getNodeTrimValue(doc.getElementsByTagName("Result_Code"));//获取服务器操作结果
			String ResultString = PayTools.getNodeTrimValue(doc.getElementsByTagName("Result_String"));//获取服务器交易结果信息
			String resultMoney = PayTools.getNodeTrimValue(doc.getElementsByTagName("Result_money"));//本次操作金额
			String allMoney = PayTools.getNodeTrimValue(doc.getElementsByTagName("All_money"));//账户总金额
			// A missing code or message ends without any callback. "success" reports status 0 with
			// the returned amounts; any other code reports status 11 with "0" amounts; the last
			// argument is 1 in both cases.
			if (PayTools.isNull(ResultCode) || PayTools.isNull(ResultString)) {
				return;
			} else if ("success".equals(ResultCode)) {// 充值成功
				if(null != balanceListener){
					balanceListener.onRechargeResult(context, 0, ResultString, resultMoney, allMoney, orderId,1);
				}
				return;
			} else{//充值失败
				if(null != balanceListener){
					balanceListener.onRechargeResult(context, 11, ResultString, "0", "0", orderId,1);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			PayTools.showDialog(context, "提示", "连接充值服务器失败，请重试！", android.R.drawable.ic_dialog_info);
		}
	}
}
