/*
 * Click handler for the RegisterPanel's register button that validates both inputs and, when every
 * check passes, starts a RegisterTask. Account checks run first (non-empty, no special characters,
 * 6 to 30 characters), then password checks (non-empty, 6 to 30 characters, letters or digits
 * only). The first failure shakes the offending field and shows a long toast, and nothing is sent.
 * The values given to the constructor are forwarded unchanged, so after a successful registration
 * RegisterTask can hand them on to LoginTask.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.torsaria.pay.PayResultListener;

class RegisterClickListener3 implements OnClickListener {
	final Context context;
	/**
	 * These values are captured at construction and only passed through to RegisterTask; this
	 * listener never reads them itself.
	 */
	final String account;
	final String password;
	final String phone;
	final String verifyCode;
	final float amount;
	final String nickname;
	final PayResultListener listener;
	final PayCallback payInfo;
	final PayCallback2 callback;
	/**
	 * Panel whose accountField, passwordField and dialog are read, and whose accountText and
	 * passwordText are overwritten on each click.
	 */
	final RegisterPanel owner;

    RegisterClickListener3(RegisterPanel panel, Context context,
			String account, String password, String phone,
			String verifyCode, float amount, String nickname,
			PayResultListener listener, PayCallback payInfo,
			PayCallback2 callback) {
		this.owner = panel;
		this.context = context;
		this.account = account;
		this.password = password;
		this.phone = phone;
		this.verifyCode = verifyCode;
		this.amount = amount;
		this.nickname = nickname;
		this.listener = listener;
		this.payInfo = payInfo;
		this.callback = callback;
	}

	public void onClick(View v) {
		// Shake effect: a 10-pixel horizontal translation over 1000 ms, with CycleInterpolator(10)
		// swinging it back and forth ten times. The one instance is started on whichever field
		// fails.
		TranslateAnimation translateanimation = new TranslateAnimation(
                0.0F, 10F, 0.0F, 0.0F);
		translateanimation.setDuration(1000L);
		translateanimation.setInterpolator(new CycleInterpolator(10F));
		// Fresh text is read on every click, because other panel listeners also overwrite these
		// shared fields.
		this.owner.accountText = (this.owner.accountField).getText().toString();
		this.owner.passwordText = (this.owner.passwordField).getText().toString();
		if (!DisplayHelper.getInstance(this.context)
				.isNotEmpty(this.owner.accountText)) {
			this.owner.accountField
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01",
					Toast.LENGTH_LONG).show();
		} else if (!DisplayHelper.getInstance(this.context)
				.hasNoSpecialChars(this.owner.accountText)) {
			this.owner.accountField
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u4e2d\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_LONG).show();
		} else if (this.owner.accountText.length() < 6) {
			// Reached only when the account is non-empty and free of special characters. Both
			// bounds are inclusive: exactly 6 or 30 characters passes, while 5 or 31 stops here or
			// in the next branch.
			this.owner.accountField
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u957f\u5ea6\u81f3\u5c116\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01",
					Toast.LENGTH_LONG).show();
		} else if (this.owner.accountText.length() > 30) {
			this.owner.accountField
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u957f\u5ea6\u6700\u591a30\u4f4d,\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_LONG).show();
		} else if (!DisplayHelper.getInstance(this.context)
				.isNotEmpty(this.owner.passwordText)) {
			// Password checks run only after the account has passed every check, so each click
			// produces at most one toast.
			this.owner.passwordField
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01",
					Toast.LENGTH_LONG).show();
		} else if (this.owner.passwordText.length() < 6) {
			this.owner.passwordField
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u5bc6\u7801\u957f\u5ea6\u81f3\u5c116\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01",
					Toast.LENGTH_LONG).show();
		} else if (this.owner.passwordText.length() > 30) {
			this.owner.passwordField
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u5bc6\u7801\u957f\u5ea6\u6700\u591a30\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_LONG).show();
		} else if (!DisplayHelper.getInstance(this.context)
				.isLettersOrDigits(this.owner.passwordText)) {
			// This is the last check before submission, and it runs only once the password length
			// is within 6 to 30.
			this.owner.passwordField
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u5bc6\u7801\u53ea\u80fd\u4e3a\u6570\u5b57\u6216\u5b57\u6bcd\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_LONG).show();
		} else {
			// The credentials come from the on-screen text, while the constructor's account and
			// password travel separately to RegisterTask. The panel's dialog is passed along so
			// RegisterTask can dismiss it on success.
			LoginCredentials loginCredentials = new LoginCredentials();
			loginCredentials.setUserName(this.owner.accountText);
			loginCredentials.setPassword(this.owner.passwordText);
			// execute runs the request on a background thread, and RegisterTask reports the result
			// back on the UI thread.
			new RegisterTask(this.owner.dialog,
					this.context, loginCredentials, this.account,
					this.password, this.phone, this.verifyCode, this.amount,
					this.nickname, this.listener, this.payInfo, this.callback)
					.execute(new Void[0]);
		}
	}
}
