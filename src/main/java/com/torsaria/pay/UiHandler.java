/*
 * Handles the Alipay result message that arrives in msg.obj. It dismisses the caller's progress
 * UI, checks the result signature, and parses the result string into a code and a message. It then
 * reports to the pay listener or the balance callback. Each constructor sets one of request and
 * order and leaves the other null, and that choice selects the verifier and the source fields.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torsaria.pay.recharge.BalanceCallback;

import org.json.JSONObject;

// 支付宝支付结果回调（PayRequest 与 AlipayOrderRequest 共用）
class UiHandler extends Handler {
	private final PayRequest request;
	private final AlipayOrderRequest order;

	UiHandler(PayRequest request) {
		this.request = request;
		this.order = null;
	}

	UiHandler(AlipayOrderRequest order) {
		this.request = null;
		this.order = order;
	}

	@Override
	public void handleMessage(Message msg) {
		String result = (String) msg.obj;// 支付宝返回的结果串
		Context context;
		String orderId;
		float amount;
		String goodsName;
		PayResultListener listener;
		BalanceCallback balanceListener;
		int signResult;
		if (request != null) {
			request.dismissProgress();
			context = request.context;
			orderId = request.subject;
			amount = request.amount;
			goodsName = request.body;
			listener = request.payResultListener;
			balanceListener = request.balanceListener;
			// The verifier is told whether this is a balance recharge or an ordinary payment,
			// based only on whether a balance callback is set.
			signResult = new PayResultVerifier(result, balanceListener != null ? StringDecoder.decode(StringKeys.BALANCE_TYPE) : StringDecoder.decode(StringKeys.PAY_TYPE)).verifyResult();
		} else {
			order.dismissDialog();
			context = order.context;
			orderId = order.userId;
			amount = order.totalFee;
			goodsName = order.subject;
			listener = order.resultListener;
			balanceListener = order.balanceListener;
			signResult = new SignCheckResult(result, balanceListener != null ? "balance" : "normal").checkSign();
		}

		// These defaults survive whenever parsing throws, for example a missing resultStatus key
		// or a non-numeric status, so the result is reported as -1 with 支付失败.
		int code = -1;
		String message = "支付失败";
		try {
			JSONObject json = PayTools.string2JSON(result, ";");
			// Braces are stripped so that a raw value such as {9000} compares as 9000.
			String status = json.getString("resultStatus").replace("{", "").replace("}", "");
			String memo = json.has("memo") ? json.getString("memo").replace("{", "").replace("}", "") : "";
			// A signature mismatch keeps code -1 whatever the status says, so a forged 9000 is
			// still reported as a failure.
			if (signResult == 1) {// 签名不符
				message = "支付结果验证失败";
			} else if ("9000".equals(status)) {// 9000 代表支付成功
				code = 0;
				message = "支付成功";
			} else {
				// A failure status such as 6001 becomes code 6001, and the memo replaces the
				// default message only when it is non-empty.
				code = Integer.parseInt(status);
				if (!PayTools.isNull(memo))
					message = memo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The pay listener takes priority; the balance callback is used only when no pay listener
		// is set.
		if (listener != null) {
			listener.onPayFinish(context, orderId, code, message, 2, amount, goodsName);
		} else if (balanceListener != null) {
			// A successful order-based recharge is confirmed by OrderStatusTask instead of being
			// reported here; request-based or failed results go straight to the callback with
			// "0","0" and channel 2.
			if (code == 0 && order != null) {
				new OrderStatusTask(order, context, balanceListener, order.payUuid, orderId).execute();
			} else {
				balanceListener.onRechargeResult(context, code, message, "0", "0", orderId, 2);
			}
		}
	}
}
