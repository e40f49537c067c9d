/*
 * Runs an Alipay order in the background for one of two sources, a PayRequest or an
 * AlipayOrderRequest; exactly one of the two fields is non-null and decides every branch.
 * doInBackground builds the order string, signs it, calls AliPay.pay and posts the result to the
 * source's handler. onPostExecute acts only when credentials were missing: it closes the source's
 * progress dialog and shows a notice.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

import java.net.URLEncoder;

// 支付宝下单：拼订单串、RSA 签名、调用支付宝，结果交给 handler（PayRequest 与 AlipayOrderRequest 共用）
class PayPostTask extends AsyncTask<Void, Void, Boolean> {
	private final PayRequest request;
	private final AlipayOrderRequest order;

	PayPostTask(PayRequest request) {
		this.request = request;
		this.order = null;
	}

	PayPostTask(AlipayOrderRequest order) {
		this.request = null;
		this.order = order;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The context must be an Activity, because it is cast for the AliPay constructor below.
		Context context = request != null ? request.context : order.context;
		Handler handler = request != null ? request.handler : order.handler;
		// Returning false is the only path to the error notice; the credential check happens
		// before any signing or network work.
		if (request != null ? !request.hasCredentials() : !order.isConfigured()) {
			return false;// 缺少 partner 或 seller
		}
		String result = null;
		try {
			String orderInfo;
			if (request != null) {
				String requestParams0 = request.buildRequestParams();
				String sign = request.encryptParams(requestParams0, requestParams0);
				// The signature is URL-encoded and wrapped in double quotes, for example a built
				// string P becomes P&sign="<encoded>" followed by the fixed parameters.
				orderInfo = requestParams0 + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"" + request.buildFixedParams();
			} else {
				String content = order.buildOrderParams();
				String sign = order.signContent(content, content);
				// The order variant adds an ampersand and the sign-type fragment instead of fixed
				// parameters.
				orderInfo = content + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&" + order.getSignType();
			}
			result = new AliPay((Activity) context, handler).pay(orderInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler gets a message with what 1 even after an exception, in which case obj is
		// null, so the handler must accept a null result.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		handler.sendMessage(msg);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// After a successful call true is returned and nothing more happens here; the handler
		// message carries the outcome.
		if (!result) {
			if (request != null) request.dismissProgress(); else order.dismissDialog();
			PayTools.showDialog(request != null ? request.context : order.context, "提示", "缺少partner或者seller，请重试！", android.R.drawable.ic_dialog_info);
		}
	}
}
