/*
 * Background task that submits a wallet payment request and reports the server's XML reply.
 * doInBackground builds the encoded post data, sends it through PayConnect.networkStateHandler
 * with retries, and leaves the raw reply in the response field. onPostExecute then calls
 * handleResult, which parses that field on the UI thread, cancels the progress dialog if set, and
 * either calls the PaymentStarter callback or shows an info dialog.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.torsaria.pay.dialog.PaymentStarter;

import org.w3c.dom.Document;

class PayRequestTask2 extends AsyncTask<Void, Void, Boolean> {

	public PayRequestTask2(PayConnect connect,
			Context context, PaymentStarter callback,
			String aUserId, String aOrderNo, String aProductName,
			String aExtra) {
		super();
		payConnect = connect;
		this.context = context;
		userId = aUserId;
		orderNo = aOrderNo;
		productName = aProductName;
		extra = aExtra;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		// Posts ProgressDialogRunnable to a Handler created on the thread running onPreExecute, so
		// it runs after this method returns.
		new Handler().post(new ProgressDialogRunnable(this));
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean submitResult = false;
		// Each field is a decoded parameter name followed by the value encoded by
		// PayTools.getDesEncodeString with the same decoded key, appended in the order userId,
		// productName, orderNo, appPid.
		try {
			// 拼装参数
			String postData = ""
					+ StringDecoder.decode(StringKeys.userIdParam)
					+ PayTools.getDesEncodeString(userId,
							StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			postData += StringDecoder.decode(StringKeys.productNameParam)
					+ PayTools.getDesEncodeString(productName,
							StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			postData += StringDecoder.decode(StringKeys.orderNoParam)
					+ PayTools.getDesEncodeString(orderNo,
							StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			postData += StringDecoder.decode(StringKeys.appPidParam)
					+ PayTools.getDesEncodeString(payConnect.appPid,
							StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			// Makes up to 20 attempts; an empty or "0" reply waits 10 s after attempts 0 to 4, 20
			// s after 5 to 9 and 30 s after that, so a server that never answers holds the task
			// for 50 + 100 + 300 = 450 s of sleep alone.
			int tryTimes = 20;
			for (int i = 0; i < tryTimes; i++) {
				try {
					response = PayConnect.networkStateHandler
						.post(ServerConfig.getValueR(), postData);
				} catch (Exception e) {
					// A thrown post counts as an empty reply, so it is retried like any other
					// failure.
					response = "";
					e.printStackTrace();
				}
				// 重试
				if (PayTools.isNull(response) || "0".equals(response)) {
					if (i < 5)
						Thread.sleep(10000);
					else if (i < 10)
						Thread.sleep(20000);
					else
						Thread.sleep(30000);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return submitResult;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	protected void handleResult(Boolean result) {
		try {
			if (progressDialog != null)
				progressDialog.cancel();

			if (!PayTools.isNull(response)) {
				Document doc = PayTools.buildDocument(response);
				if (!(doc != null && doc.getElementsByTagName(StringDecoder.decode(StringKeys.resultTag)) != null
						|| doc.getElementsByTagName(StringDecoder.decode(StringKeys.resultTagAlt)) != null)) {
					return;
				}
				// Each value is read from its primary tag and falls back to the alternate tag only
				// when the first yields null.
				String resultCode = PayTools.getNodeTrimValue(doc
						.getElementsByTagName(StringDecoder.decode(StringKeys.resultTag)));
				if (resultCode == null) {
					resultCode = PayTools.getNodeTrimValue(doc
							.getElementsByTagName(StringDecoder.decode(StringKeys.resultTagAlt)));
				}
				String dealSeq = PayTools
						.getNodeTrimValue(doc
								.getElementsByTagName(StringDecoder.decode(StringKeys.dealSeqTag)));
				if (dealSeq == null) {
					dealSeq = PayTools
							.getNodeTrimValue(doc
									.getElementsByTagName(StringDecoder.decode(StringKeys.dealSeqTagAlt)));
				}
				String price = PayTools
						.getNodeTrimValue(doc
								.getElementsByTagName(StringDecoder.decode(StringKeys.priceTag)));
				if (price == null) {
					price = PayTools
							.getNodeTrimValue(doc
									.getElementsByTagName(StringDecoder.decode(StringKeys.priceTagAlt)));
				}
				String message = PayTools
						.getNodeTrimValue(doc
								.getElementsByTagName(StringDecoder.decode(StringKeys.messageTag)));
				if (message == null) {
					message = PayTools
							.getNodeTrimValue(doc
									.getElementsByTagName(StringDecoder.decode(StringKeys.messageTagAlt)));
				}
				// A reply without a result code or deal sequence is treated as a server failure
				// before the success code is checked.
				if (PayTools.isNull(resultCode) || PayTools.isNull(dealSeq)) {
					PayTools.showDialog(context, "提示", "请求支付服务器失败！",
							android.R.drawable.ic_dialog_info);
				} else if (StringDecoder.decode(StringKeys.successCode).equals(resultCode)) {
					// 支付成功
					if (callback != null) {
						// Success reports status 1 and 5 with the parsed price; a missing or
						// malformed price throws here and ends in the catch below, which shows the
						// retry message.
						callback.onRechargeResult(context, orderNo,
								1, dealSeq,
								5, Float.parseFloat(price),
								extra);
					} else {
						PayTools.showDialog(context, "提示", "无法回调！",
								android.R.drawable.ic_dialog_info);
					}
				} else {
					// 钱包失败
					if (callback != null) {
						// Any other result code reports status 11, 5, a zero amount and a fixed
						// label instead of the caller's extra.
						callback.onRechargeResult(context, orderNo,
								11, dealSeq,
								5, 0.0f,
								"余额钱包");
					} else {
						PayTools.showDialog(context, "提示", "无法回调！",
								android.R.drawable.ic_dialog_info);
					}
				}
			} else {
				// An empty reply after all retries ends here with the connection failure message.
				PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。",
						android.R.drawable.ic_dialog_info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null)
				progressDialog.cancel();
			PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！",
					android.R.drawable.ic_dialog_info);
		}
	}

	String orderNo = "";
	String response = "";
	Context context;
	ProgressDialog progressDialog;
	String extra = "";
	String userId = "";
	String productName;
	PaymentStarter callback;
	final PayConnect payConnect;
}
