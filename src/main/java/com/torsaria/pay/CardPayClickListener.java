/*
 * Checks the card fields when pay is clicked and, if both are filled, starts the card payment
 * through the PayConnect singleton. The number and password are trimmed first, and an empty one
 * shows a short toast and stops the click. The card value is taken from
 * RechargeCardView.selectedAmount rather than from this listener.
 */
package com.torsaria.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// “确定支付”：检查卡号和密码已填写，再提交充值卡订单
class CardPayClickListener implements View.OnClickListener {
	
	final EditText cardInput;
	final EditText pwdInput;
	/**
	 * The float price, passed to startCardPayTask separately from the selected card value.
	 */
	final float amount;
	final Context context;
	final Dialog dialog;
	final String tradeId;
	final String extra1;
	final String productName;
	final String productDesc;
	final String callbackUrl;
	final PayResultListener listener;
	
	CardPayClickListener(EditText cardInput, EditText pwdInput, float amount, Context context, Dialog dialog,
			String tradeId, String extra1, String productName, String productDesc, String callbackUrl,
			PayResultListener listener) {
		this.cardInput = cardInput;
		this.pwdInput = pwdInput;
		this.amount = amount;
		this.context = context;
		this.dialog = dialog;
		this.tradeId = tradeId;
		this.extra1 = extra1;
		this.productName = productName;
		this.productDesc = productDesc;
		this.callbackUrl = callbackUrl;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		String cardNum = cardInput.getText().toString().trim();
		String cardPwd = pwdInput.getText().toString().trim();
		// The number is checked before the password, so only the first missing field is reported.
		if (PayTools.isNull(cardNum)) {
			Toast.makeText(context, "请输入充值卡序列号", Toast.LENGTH_SHORT).show();
		} else if (PayTools.isNull(cardPwd)) {
			Toast.makeText(context, "请输入充值卡密码", Toast.LENGTH_SHORT).show();
		} else {
			PayConnect.getInstance(context).startCardPayTask(context, dialog, tradeId, extra1, cardNum, cardPwd,
					RechargeCardView.selectedAmount, productName, productDesc, callbackUrl, amount, listener);
		}
	}
}
