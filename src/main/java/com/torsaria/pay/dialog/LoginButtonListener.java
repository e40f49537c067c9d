/*
 * Validates the two fields and starts a LoginTask. The constructor used decides the behaviour: the
 * panel constructor leaves builder null and the order fields unset, the dialog constructor leaves
 * panel null, and onClick picks the inputs and the LoginTask form by testing panel.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;

import com.torsaria.pay.PayResultListener;

/**
 * 登录按钮：账号、密码不能为空，然后用 LoginTask 登录。
 * 分页登录页（AccountLoginPanel）只回调 PayCallback；登录对话框（LoginDialogBuilder）还带订单信息，登录成功后关闭对话框并显示支付结果。
 */
class LoginButtonListener implements OnClickListener {
	final AccountLoginPanel panel;
	final LoginDialogBuilder builder;
	final Context context;
	final PayCallback callback;
	/**
	 * Only the dialog constructor sets these order fields, and they go to LoginTask only in dialog
	 * mode.
	 */
	String orderNo;
	String productName;
	String productDesc;
	String extraData;
	float amount;
	String channel;
	PayResultListener listener;

	LoginButtonListener(AccountLoginPanel panel, Context context, PayCallback callback) {
		this.panel = panel;
		this.builder = null;
		this.context = context;
		this.callback = callback;
	}

	LoginButtonListener(LoginDialogBuilder builder, Context context, String orderNo, String productName,
			String productDesc, String extraData, float amount, String channel, PayResultListener listener,
			PayCallback callback) {
		this.panel = null;
		this.builder = builder;
		this.context = context;
		this.orderNo = orderNo;
		this.productName = productName;
		this.productDesc = productDesc;
		this.extraData = extraData;
		this.amount = amount;
		this.channel = channel;
		this.listener = listener;
		this.callback = callback;
	}

	public void onClick(View v) {
		EditText accountInput = panel != null ? panel.accountInput : builder.accountInput;
		EditText passwordInput = panel != null ? panel.passwordInput : builder.passwordInput;
		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();
		// One shared shake moves the field 10 px right and back. CycleInterpolator(10) repeats it
		// ten times over 1000 ms, about 100 ms per swing.
		TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 10F, 0.0F, 0.0F);
		translateanimation.setDuration(1000L);
		translateanimation.setInterpolator(new CycleInterpolator(10F));
		// The account is checked first, so when both fields are blank only the account field
		// shakes and one toast appears.
		if (!DisplayHelper.getInstance(context).isNotEmpty(account)) {
			accountInput.startAnimation(translateanimation);
			Toast.makeText(context, "\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
		} else if (!DisplayHelper.getInstance(context).isNotEmpty(password)) {
			passwordInput.startAnimation(translateanimation);
			Toast.makeText(context, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
		} else {
			// Trimming is used only for the emptiness check; the credentials get the untrimmed
			// text.
			LoginCredentials credentials = new LoginCredentials();
			credentials.setUserName(account);
			credentials.setPassword(password);
			if (panel != null) {
				new LoginTask(context, credentials, callback).execute();
			} else {
				// In dialog mode LoginTask also receives builder.dialog and the stored order
				// fields, in the constructor's parameter order.
				new LoginTask(context, builder.dialog, credentials, orderNo, productName, productDesc, extraData,
						amount, channel, listener, callback).execute();
			}
		}
	}
}
