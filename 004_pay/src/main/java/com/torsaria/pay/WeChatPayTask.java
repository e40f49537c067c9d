package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

class WeChatPayTask extends AsyncTask<Void, String, Boolean> {
	ProgressDialog progressDialog;
	Context context;
	String response = "", orderId = "", userId = "", goodsName = "", goodsDesc = "", syncUrl = "", outTradeNo = "",
			reserved = "", orderTime = "", errorMessage = "";
	final PayConnect payConnect;
	PayResultListener resultListener;
	float amount = 0f;

	public WeChatPayTask(PayConnect payConnect, Context context, String orderId, String userId, float amount,
			String goodsName, String goodsDesc, String syncUrl, PayResultListener resultListener) {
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
		payConnect.handler.post(new ShowConnectingDialog(this));
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String url = payConnect.baseParams;
			if (PayTools.isNull(url)) {
				url = payConnect.buildBaseParams(context);
			}

			outTradeNo = PayTools.getOutTradeNo();
			orderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			url += "&orderTime=" + PayTools.getDesEncodeString(orderTime, "12345678");
			url += "&merchantOrderId=" + PayTools.getDesEncodeString(outTradeNo, "12345678");

			url += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
			url += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
			url += "&amount=" + PayTools.getDesEncodeString(amount + "", "12345678");
			url += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
			url += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
			url += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
			response = PayConnect.connector.request(ServerConfig.getWeChatPayOrderUrl(), url);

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
				SharedPreferences settings = context.getSharedPreferences("PaySettings", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("orderId", orderId);
				editor.putFloat("amount", amount);
				editor.putString("goodsName", goodsName);
				editor.commit();

				Document doc = PayTools.buildDocument(response);
				if (doc != null && doc.getElementsByTagName("ConnectReturnObject") != null) {

					String returnCode = PayTools.getNodeTrimValue(doc.getElementsByTagName("return_code"));
					String returnMsg = PayTools.getNodeTrimValue(doc.getElementsByTagName("return_msg"));
					if (PayTools.isNull(returnMsg)) {
						returnMsg = PayTools.getNodeTrimValue(doc.getElementsByTagName("return_msg"));
					}
					String resultCode = PayTools.getNodeTrimValue(doc.getElementsByTagName("result_code"));

					if (returnCode.equals("SUCCESS") && resultCode.equals("SUCCESS")) {
						String prepayId = PayTools.getNodeTrimValue(doc.getElementsByTagName("prepayid"));
						String appid = PayTools.getNodeTrimValue(doc.getElementsByTagName("appid"));
						String partnerid = PayTools.getNodeTrimValue(doc.getElementsByTagName("partnerid"));
						String packageValue = PayTools.getNodeTrimValue(doc.getElementsByTagName("package"));
						String nonceStr = PayTools.getNodeTrimValue(doc.getElementsByTagName("noncestr"));
						String timeStamp = PayTools.getNodeTrimValue(doc.getElementsByTagName("timestamp"));
						String sign = PayTools.getNodeTrimValue(doc.getElementsByTagName("sign"));

						if (!PayTools.isNull(appid)) {
							SharedPreferences.Editor sharedPreferenceEditor = settings.edit();
							sharedPreferenceEditor.putString("appid", appid);
							sharedPreferenceEditor.commit();
						}

						IWXAPI api = WXAPIFactory.createWXAPI(context, appid, false);
						api.registerApp(appid);
						PayReq req = new PayReq();
						req.appId = appid;
						req.partnerId = partnerid;
						req.prepayId = prepayId;
						req.packageValue = packageValue;
						req.nonceStr = nonceStr;
						req.timeStamp = timeStamp;
						req.sign = sign;

						WXActivity.setPayResultListener(resultListener);
						WXActivity.setPayViewContext(context);
						if (!api.sendReq(req)) {
							PayTools.showDialog(context, "提示", "提交订单失败", 17301659);
						}

					} else {
						PayTools.showDialog(context, "提示", returnMsg, 17301659);
					}

				} else {
					Toast.makeText(context, "->null", Toast.LENGTH_LONG).show();
				}
			} else {
				PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", 17301659);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", 17301659);
		}
	}
}
