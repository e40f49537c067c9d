/*
 * Requests Alipay order parameters from the server on a background thread and, when the server
 * allows it, hands the order to PayRequest. doInBackground builds a form body from PayConnect's
 * encrypted base parameters plus the order fields, and stores the raw reply in response.
 * handleResult runs on the UI thread: it parses that reply as XML, copies the decoded Alipay
 * settings into PayConnect's static fields, and then either starts the payment or shows the
 * server's message. The progress dialog opened in onPreExecute is closed on every path of
 * handleResult.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.w3c.dom.Document;

// 支付宝支付：向服务器取支付宝参数，再交给 PayRequest 下单
class AliPayTask extends AsyncTask<Void, String, Boolean> {
	/**
	 * Created on the main looper by the runnable posted in onPreExecute, so it can still be null;
	 * every cancel checks for that first.
	 */
	ProgressDialog progressDialog;
	Context context;
	/**
	 * outTradeNo is generated in doInBackground and reused in handleResult, so the same trade
	 * number goes to the server and to PayRequest.
	 */
	String response = "", cpOrderNo = "", userId = "", goodsName = "", goodsDesc = "", syncUrl = "", outTradeNo = "";
	final PayConnect payConnect;
	PayResultListener resultListener;
	float price = 0f;

	public AliPayTask(PayConnect payConnect, Context context, String cpOrderNo, String userId, float price, String goodsName, String goodsDesc,
			String syncUrl, PayResultListener resultListener) {
		super();
		this.payConnect = payConnect;
		this.context = context;
		this.cpOrderNo = cpOrderNo;
		this.userId = userId;
		this.price = price;
		this.goodsName = goodsName;
		this.goodsDesc = goodsDesc;
		this.syncUrl = syncUrl;
		this.resultListener = resultListener;
	}

	@Override
	protected void onPreExecute() {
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
			// Reuses the cached encrypted base parameters when present and builds them only when
			// empty; the order fields are then appended as further &key=value pairs.
			String url = payConnect.encryptedParams;
			if (PayTools.isNull(url)) {
				url = payConnect.buildEncryptedParams(context);
			}
			outTradeNo = PayTools.getOutTradeNo();
			// Order identifiers and the price are encoded with the same fixed key; goods name and
			// description are only URL-encoded as UTF-8, so Chinese text survives the form body.
			url += "&out_trade_no=" + PayTools.getDesEncodeString(outTradeNo, "12345678");
			url += "&cp_order_no=" + PayTools.getDesEncodeString(cpOrderNo, "12345678");
			url += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
			// price + "" uses Java's float formatting, e.g. 6f becomes "6.0".
			url += "&price=" + PayTools.getDesEncodeString(price + "", "12345678");
			url += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
			url += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
			url += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
			// Any exception leaves response at its previous value ("" on a first run), which
			// handleResult treats as a connection failure.
			response = PayConnect.networkStateHandler.post(ServerConfig.getAlipayOrderUrl(), url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// handleResult does not read this Boolean; the outcome travels in response.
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
				if (doc != null && doc.getElementsByTagName("Partner") != null) {
					String partner = PayTools.getNodeTrimValue(doc.getElementsByTagName("Partner"));
					String seller = PayTools.getNodeTrimValue(doc.getElementsByTagName("Seller"));
					String rsaPrivate = PayTools.getNodeTrimValue(doc.getElementsByTagName("Rsa_private"));
					String alipayPublic = PayTools.getNodeTrimValue(doc.getElementsByTagName("Rsa_alipay_public"));
					String notifyUrl = PayTools.getNodeTrimValue(doc.getElementsByTagName("Notice_Url"));
					String payFlag = PayTools.getNodeTrimValue(doc.getElementsByTagName("Pay_Flag"));
					String errorMsg = PayTools.getNodeTrimValue(doc.getElementsByTagName("Check_Message"));
					// Each setting is decoded with the same key and overwrites the process-wide
					// PayConnect field only when the server sent it, so a missing tag keeps the
					// earlier value.
					if (!PayTools.isNull(partner)) {
						PayConnect.alipayPartner = PayTools.getDesDecodeString(partner, "12345678");
					}
					if (!PayTools.isNull(seller)) {
						PayConnect.alipaySeller = PayTools.getDesDecodeString(seller, "12345678");
					}
					if (!PayTools.isNull(rsaPrivate)) {
						PayConnect.alipayPrivateKey = PayTools.getDesDecodeString(rsaPrivate, "12345678");
					}
					if (!PayTools.isNull(alipayPublic)) {
						PayConnect.alipayPublicKey = PayTools.getDesDecodeString(alipayPublic, "12345678");
					}
					if (!PayTools.isNull(notifyUrl)) {
						PayConnect.alipayNotifyUrl = PayTools.getDesDecodeString(notifyUrl, "12345678");
					}
					// Payment starts only when Pay_Flag is exactly "true"; otherwise Check_Message
					// is shown as a toast, falling back to a generic busy dialog when it is empty.
					if (!PayTools.isNull(payFlag) && "true".equals(payFlag)) {
						new PayRequest(context, resultListener).startPay(userId, cpOrderNo, outTradeNo, price, goodsName, goodsDesc, syncUrl,
								PayConnect.appName, payConnect.appPid, PayConnect.appId);
					} else {
						if (!PayTools.isNull(errorMsg)) {
							Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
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
			PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
		}
	}
}
