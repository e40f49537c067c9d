/*
 * Queries the device's balance on a background thread and reports it to a CheckResultListener.
 * queryBalance encodes the session id, prefixes it and polls the server until a usable reply
 * arrives. handleResult then parses the stored reply as XML on the UI thread, passes the balance
 * on success or an empty string otherwise, and closes the loading dialog on every path.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.torsaria.pay.recharge.CheckResultListener;
import com.torsaria.pay.dialog.LoadingDialog;

import org.w3c.dom.Document;

public class BalanceQueryTask extends AsyncTask<Void, Void, Boolean>{

	final PayConnect connect;
	LoadingDialog loadingDialog;
	CheckResultListener resultListener;
	String response = "";
	Context context;

	public BalanceQueryTask(PayConnect payConnect, Context context,
			CheckResultListener resultListener) {
		super();
		this.connect = payConnect;
		this.context = context;
		this.resultListener = resultListener;
		this.loadingDialog = new LoadingDialog();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This Handler is bound to the calling thread's looper; AsyncTask calls onPreExecute on
		// the thread that called execute.
		new Handler().post(new ShowLoadingRunnable(this));
	}

	protected Boolean queryBalance(Void... params) {
		boolean success = false;
		try {
			String requestParams = PayTools.getDesEncodeString(PayConnect.SESSIONID, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			requestParams = StringDecoder.decode(StringKeys.sessionPrefix) + requestParams;
			// 最多重试20次，每次间隔2秒
			for (int i = 0; i < 20; i++) {
				try {
					response = PayConnect.networkStateHandler.post(ServerConfig.getValueS(), requestParams.trim());
				} catch (Exception e) {
					// A failed attempt clears response, so the loop treats it as empty and tries
					// again.
					response = "";
					e.printStackTrace();
				}
				if(!PayTools.isNull(response) && !"0".equals(response)){
					break;
				}
				if(i < 20)
					Thread.sleep(2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	protected void handleResult(Boolean b) {
		try {
			if(!PayTools.isNull(response)){
				Document document = PayTools.buildDocument(response);
				if(document != null && document.getElementsByTagName(StringDecoder.decode(StringKeys.resultCodeTag)) != null) {
					String result = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.resultCodeTag)));
					String data = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.resultDataTag)));
					String balance = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.balanceTag)));
					// The listener is called only when both the result code and data tags are
					// non-empty; a code other than the success action yields an empty balance.
					if(!PayTools.isNull(result) && !PayTools.isNull(data)){
						if(StringDecoder.decode(StringKeys.successAction).equals(result)){
							if(resultListener!=null){
								resultListener.onCheckResult(context, balance);
							}
						}else{
							if(resultListener!=null){
								resultListener.onCheckResult(context, "");
							}
						}
					}
				}
				if(loadingDialog!=null)
					loadingDialog.dismiss();
			}else{
				if(loadingDialog!=null)
					loadingDialog.dismiss();
				// An empty reply after all retries ends here.
				PayTools.showDialog(context, "提示", "设备余额查询失败！", android.R.drawable.ic_dialog_info);
			}
		} catch (Exception e) {
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			e.printStackTrace();
			PayTools.showDialog(context, "提示", "设备余额查询失败！", android.R.drawable.ic_dialog_info);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return queryBalance(params);
	}

}
