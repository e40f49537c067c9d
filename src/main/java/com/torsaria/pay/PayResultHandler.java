/*
 * Handles message 100, whose object is a JSON payment-result string, and reports the outcome
 * through the fields of the held payment. Three fields are read using decoded key names. A result
 * code of "0" counts as success; anything else counts as failure. Other message codes are ignored,
 * and any exception is printed and swallowed.
 */
package com.torsaria.pay;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

//财付通支付结果回调
class PayResultHandler extends Handler {
	/**
	 * Supplies the context, order number, amount, product name, listener and callback that each
	 * report uses.
	 */
	private final TenpayPayment payment;

	PayResultHandler(TenpayPayment payment) {
		this.payment = payment;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 100:
				String resultstring = (String) msg.obj;// 支付请求返回信息
				// Fields read before a JSONException keep their values; any later ones stay null.
				String retcode = null;
				String retmsg = null;
				String finalinfo = null;
				try {
					JSONObject json = new JSONObject(resultstring);
					if (null != json) {
						retcode = json
								.getString(StringDecoder.decode(StringKeys.RESULT_CODE_KEY));
						retmsg = json
								.getString(StringDecoder.decode(StringKeys.RESULT_MESSAGE_KEY));
						finalinfo = json.getString(StringDecoder.decode(StringKeys.RESULT_INFO_KEY));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String reportInfo = "" + StringDecoder.decode(StringKeys.RESULT_CODE_KEY) + " = " + retcode + ", "
						+ StringDecoder.decode(StringKeys.RESULT_MESSAGE_KEY) + " = " + retmsg + ", " + StringDecoder.decode(StringKeys.RESULT_INFO_KEY) + " = "
						+ finalinfo;

				boolean paysuccess = false;
				// A null code from failed parsing falls through to the failure branch.
				if (!PayTools.isNull(retcode)) {
					if ("0".equals(retcode)) {// 0 代表支付成功
						paysuccess = true;
					}
				}
				if (paysuccess) {// 支付成功--------------------
					if (payment.listener != null) {
						payment.listener.onPayFinish(payment.context,
								payment.orderNo, 0, "支付成功", 4,
								payment.amount, payment.productName);
					}else if (payment.payCallback != null) {
						new ChannelOrderStatusTask(payment, payment.context, payment.payCallback, payment.extraInfo5,
								payment.orderNo).execute();
					}

				} else {// 支付失败--------------------
					// Stays -1 when the code is null or not numeric, for example "abc".
					int retcodeInt = -1;
					try {
						retcodeInt = Integer.parseInt(retcode);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (payment.listener != null) {
						payment.listener.onPayFinish(payment.context,
								payment.orderNo, retcodeInt, retmsg, 4,
								payment.amount, payment.productName);
					}
					// On failure the listener and the callback are both notified when set.
					if (payment.payCallback != null)
						payment.payCallback.onRechargeResult(payment.context, retcodeInt, retmsg, "0", "0",
								payment.orderNo, 5);
				}

				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
