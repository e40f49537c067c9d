/*
 * Click handler for the login dialog's register button. It cancels the login dialog if it is shown
 * and opens a RegisterPanel. The order fields, the result listener and both callbacks are
 * forwarded unchanged. The owner is held only to reach its dialog.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.View;

import com.torsaria.pay.PayResultListener;

/**
 * 注册按钮点击事件
 */
class RegisterClickListener2 implements View.OnClickListener {
	/** 所属 LoginDialogBuilder */
	final LoginDialogBuilder owner;
	/** 上下文 */
	final Context context;
	/** 订单号 */
	final String orderNo;
	/** 产品名 */
	final String productName;
	/** 产品描述 */
	final String productDesc;
	/** 自定义数据 */
	final String extraData;
	/** 充值金额 */
	final float amount;
	/** 支付渠道 */
	final String channel;
	/** 支付结果监听器 */
	final PayResultListener listener;
	/** 传给注册面板的回调 */
	final PayCallback callBack;
	/** 传给注册面板的回调2 */
	final PayCallback2 callBack2;
	
	RegisterClickListener2(LoginDialogBuilder owner,Context context, String orderNo, String productName, String productDesc, String extraData,
					final float amount, String channel, PayResultListener listener, PayCallback callBack, final PayCallback2 callBack2) {
		this.owner = owner;
		this.context = context;
		this.orderNo = orderNo;
		this.productName = productName;
		this.productDesc = productDesc;
		this.extraData = extraData;
		this.amount = amount;
		this.channel = channel;
		this.listener = listener;
		this.callBack = callBack;
		this.callBack2 = callBack2;
	}

	@Override
	public void onClick(View v) {
		// Cancelled before the panel opens so the two dialogs do not stack; nothing is cancelled
		// when the dialog field is null, as when the view was built without showLogin.
		if(owner.dialog != null && owner.dialog.isShowing())
			owner.dialog.cancel();
		//注册
		RegisterPanel registerPanel = new RegisterPanel();
		// A new panel is created on every click.
		registerPanel.show(context, orderNo, productName, productDesc, extraData, amount, channel, listener, callBack,callBack2);
		
	}
}
