/*
 * getInstance creates one shared handler on first use and returns it afterwards; handleFailure
 * only shows a short toast on the context it is given.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 支付未完成（失败或取消）后的处理：提示用户支付失败
 */
class PayFailureHandler {
	private static PayFailureHandler instance;

	static PayFailureHandler getInstance(Context context) {
		if (instance == null) {
			instance = new PayFailureHandler();
		}
		return instance;
	}

	void handleFailure(Context context) {
		Toast.makeText(context, "支付失败！", Toast.LENGTH_SHORT).show();
	}
}
