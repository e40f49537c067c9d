/*
 * Submits an order to the server in the background and, when the server accepts it, starts the
 * UnionPay payment screen with the transaction number it returns. onPreExecute posts a progress
 * dialog through the main handler. doInBackground builds the request from PayConnect's shared
 * encrypted parameters plus the order fields and keeps the raw reply in response. onPostExecute
 * passes control to handleResult, which parses that reply as XML on the main thread and chooses
 * the payment launch, a listener callback or an error dialog.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

class OrderSubmitTask extends AsyncTask<Void, String, Boolean> {
	ProgressDialog progressDialog;
	Context context;
	/**
	 * response stays "" when the request throws, and handleResult treats an empty response as a
	 * failed connection.
	 */
	String response = "", orderId = "", userId = "", goodsName = "", goodsDesc = "", syncUrl = "", outTradeNo = "", reserved = "", merchantId = "", orderTime = "",
			errorMessage = "";
	final PayConnect payConnect;
	PayResultListener resultListener;
	float amount = 0f;

	public OrderSubmitTask(PayConnect payConnect, Context context, String orderId, String userId, float amount, String goodsName, String goodsDesc, String syncUrl,
			PayResultListener resultListener) {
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
		// The dialog is created inside a posted Runnable, so it appears only after this method
		// returns; handleResult therefore checks progressDialog for null before cancelling it.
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
			// Reuses the cached parameter string from PayConnect and builds it from context only
			// when the cache is null or empty.
			String url = payConnect.encryptedParams;
			if (PayTools.isNull(url)) {
				url = payConnect.buildEncryptedParams(context);
			}

			merchantId = ServerConfig.getMerchantId();

			outTradeNo = PayTools.getOutTradeNo();
			// Fourteen digits from year down to second, taken from the device clock at send time.
			orderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			url += "&orderTime=" + PayTools.getDesEncodeString(orderTime, "12345678");
			url += "&merId=" + PayTools.getDesEncodeString(merchantId, "12345678");
		    url += "&merchantOrderId=" + PayTools.getDesEncodeString(outTradeNo, "12345678");

			url += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
			url += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
			// amount + "" uses Float.toString, so 10f is sent as "10.0" and 0.5f as "0.5" before
			// encoding.
			url += "&amount=" + PayTools.getDesEncodeString(amount + "", "12345678");
			url += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
			// Goods name and description are URL-encoded as UTF-8 rather than passed through
			// getDesEncodeString, so a space becomes "+".
			url += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
			url += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            // Any exception while building or posting skips this assignment, leaving response
            // empty and copying the exception message into errorMessage.
            response = PayConnect.networkStateHandler.post(ServerConfig.getUnionPayOrderUrl(), url);
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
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
				if (doc != null && doc.getElementsByTagName("Result_Code") != null) {

					String resultCode = PayTools.getNodeTrimValue(doc.getElementsByTagName("Result_Code"));
					String resultString = PayTools.getNodeTrimValue(doc.getElementsByTagName("Result_String"));
					String goodsName = PayTools.getNodeTrimValue(doc.getElementsByTagName("Goods_Name"));

					String tn = PayTools.getNodeTrimValue(doc.getElementsByTagName("TransNumber"));
					// Only the exact code "0000" counts as accepted, and a payment starts only if
					// a TransNumber also came back. The cast requires context to be an Activity;
					// otherwise the ClassCastException lands in the catch below.
					if (!PayTools.isNull(resultCode) && "0000".equals(resultCode)) {
						if (!PayTools.isNull(tn)) {
							UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null, tn, "00");

						} else {
							PayTools.showDialog(context, "提示", "提交订单失败,请重试！", android.R.drawable.ic_dialog_info);
						}

					} else {
						if (resultListener != null) {
							// For any other code, resultCode is parsed as an int, e.g. "1001"
							// becomes 1001; an empty or non-numeric code throws and ends in the
							// catch dialog.
							resultListener.onPayFinish(context, orderId, Integer.parseInt(resultCode), resultString, 6, 0f, goodsName);
						}
					}

				} else {
					// Reached when the reply could not be parsed into a document.
					Toast.makeText(context, "->null", Toast.LENGTH_LONG).show();
				}
			} else {
				PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// Any failure while handling the reply, including parse errors, shows the same
			// connection-failure dialog after making sure the progress dialog is gone.
			PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
		}
	}
}
