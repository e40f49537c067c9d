/*
 * Validates the typed recharge amount, closes the amount dialog, shows a loading dialog and starts
 * the recharge through RechargeDialog.pay with the values captured at construction. The listener
 * holds no state of its own; everything it needs is passed in once, and the recharge dialog's
 * fields are read and written on each click.
 */
package com.torsaria.pay;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.torsaria.pay.dialog.LoadingDialog;
import com.torsaria.pay.recharge.BalanceCallback;

import java.util.List;

/**
 * 充值金额对话框的“确定”：金额为空或不是正数时拒绝，否则关闭对话框并发起充值
 */
class ConfirmClickListener implements View.OnClickListener {
	final RechargeDialog recharge;
	final Context context;
	final List payOptions;
	final int from;
	final String appId;
	final String aPrivateKey;
	final String productName;
	final String userName;
	final String userPass;
	final BalanceCallback payCallback;

	ConfirmClickListener(RechargeDialog recharge, Context context, List payOptions, int from, String appId,
			String aPrivateKey, String productName, String userName, String userPass, BalanceCallback payCallback) {
		this.recharge = recharge;
		this.context = context;
		this.payOptions = payOptions;
		this.from = from;
		this.appId = appId;
		this.aPrivateKey = aPrivateKey;
		this.productName = productName;
		this.userName = userName;
		this.userPass = userPass;
		this.payCallback = payCallback;
	}

	public void onClick(View v) {
		// Trimming first means input made only of spaces counts as empty and gets the "enter an
		// amount" message.
		String amountText = recharge.amountInput.getText().toString().trim();
		if (PayTools.isNull(amountText)) {
			Toast.makeText(context, "请输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		float price;
		try {
			price = Float.parseFloat(amountText);
		} catch (NumberFormatException e) {
			// An unparsable entry falls through to zero, so text such as "abc" gets the same
			// rejection as "0", while "0.5" is accepted.
			price = 0;
		}
		if (price <= 0) {
			Toast.makeText(context, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// The amount dialog is cancelled only when it exists and is still showing, so a repeated
		// click does not fail on a dismissed dialog.
		if (recharge.dialog != null && recharge.dialog.isShowing()) {
			recharge.dialog.cancel();
		}
		// The loading dialog is kept in recharge.loadingDialog so other RechargeDialog code can
		// reach the same instance after pay starts.
		recharge.loadingDialog = new LoadingDialog();
		recharge.loadingDialog.show(context, "加载中,请稍后...");
		recharge.pay(context, appId, aPrivateKey, price, productName, userName, userPass, payCallback, from, payOptions);
	}
}
