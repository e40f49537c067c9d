/*
 * Submits an order to the server's order endpoint in the background. On a "0000" reply it hands
 * the returned Tenpay_Id and Partner values to TenpayPayment.startPay, together with PayConnect's
 * app identity. onPreExecute posts a progress dialog through the main handler. doInBackground
 * appends the order fields to the shared encrypted parameters, posts them and keeps the reply in
 * response. handleResult parses that reply on the main thread. An exception during the request
 * leaves response empty, which leads to the connection-failure dialog.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.w3c.dom.Document;

class TenpayOrderTask extends AsyncTask<Void, String, Boolean> {
	ProgressDialog progressDialog;
	Context context;
	String response = "", orderId = "", userId = "", goodsName = "", goodsDesc = "", syncUrl = "";
	final PayConnect payConnect;
	PayResultListener resultListener;
	float amount = 0f;

	public TenpayOrderTask(PayConnect payConnect, Context context, String orderId, String userId, float amount, String goodsName, String goodsDesc,
			String syncUrl, PayResultListener resultListener) {
		super();
		this.payConnect = payConnect;
		this.context = context;
		this.orderId = orderId;
		this.userId = userId;
		this.amount = amount;
		this.goodsName = goodsName;
		this.goodsDesc = goodsDesc;
		this.syncUrl = syncUrl;
		this.resultListener = resultListener;
	}

	@Override
	protected void onPreExecute() {
		// Creation is deferred through the handler, so progressDialog may still be null later,
		// which is why every cancel is null-checked.
		payConnect.mainHandler.post(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在连接支付服务...");
				progressDialog.show();
			}
		});
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String url = payConnect.encryptedParams;
			if (PayTools.isNull(url)) {
				url = payConnect.buildEncryptedParams(context);
			}
			// Ids, amount and sync URL go through getDesEncodeString with the same key string as
			// the other tasks, while the goods texts are only URL-encoded as UTF-8; amount is sent
			// as Float.toString text such as "10.0".
			url += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
			url += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
			url += "&amount=" + PayTools.getDesEncodeString(amount + "", "12345678");
			url += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
			url += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
			url += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
			// On any exception this assignment is skipped and response keeps its initial empty
			// value.
			response = PayConnect.networkStateHandler.post(ServerConfig.getTenpayOrderUrl(), url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	protected void handleResult(Boolean result) {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			if (!PayTools.isNull(response)) {
				Document doc = PayTools.buildDocument(response);
				// If the reply cannot be parsed into a document, the only visible effect is the
				// cancelled progress dialog.
				if (doc != null && doc.getElementsByTagName("Result_Code") != null) {

					String resultCode = PayTools.getNodeTrimValue(doc.getElementsByTagName("Result_Code"));
					String resultString = PayTools.getNodeTrimValue(doc.getElementsByTagName("Result_String"));
					String partner = PayTools.getNodeTrimValue(doc.getElementsByTagName("Partner"));

					String tenpayId = PayTools.getNodeTrimValue(doc.getElementsByTagName("Tenpay_Id"));
					if (!PayTools.isNull(resultCode) && "0000".equals(resultCode)) {
						// The user, order, amount and goods values come from this task's own
						// fields; only the payment id and partner come from the reply.
						new TenpayPayment(context, resultListener).startPay(userId, orderId, amount, goodsName, goodsDesc, tenpayId, partner, PayConnect.appId,
								payConnect.appName, payConnect.packageName, PayConnect.sdkVersion);

					} else {
						// A rejected order shows the server's Result_String as a toast when
						// present, otherwise a generic server-busy dialog.
						if (!PayTools.isNull(resultString)) {
							Toast.makeText(context, resultString, Toast.LENGTH_LONG).show();
						} else {
							PayTools.showDialog(context, "提示", "支付服务器繁忙，请稍后再试！", android.R.drawable.ic_dialog_info);
						}
					}

				}
			} else {
				PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// Parsing or payment-start failures all end in the same retry dialog after the
			// progress dialog is cancelled.
			PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
		}
	}
}
