/*
 * Register-button handler for RegisterFormBuilder. It snapshots both inputs into the builder,
 * validates them, and when all checks pass starts a RegisterTask with no dialog and no order
 * details. Account checks cover non-empty, special characters and a length of 6 to 30. Password
 * checks cover non-empty, a length of 6 to 30, and letters or digits only. The first failing check
 * shakes its field and shows a short toast, and the remaining checks and the request are skipped.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

class RegisterSubmitListener implements OnClickListener {
	/**
	 * Builder supplying the input fields; its accountText and passwordText are overwritten on
	 * every click.
	 */
	final RegisterFormBuilder owner;
	final Context context;
	/**
	 * Passed through to RegisterTask without being read here.
	 */
	final PayCallback payInfo;
	final PayCallback2 callback;

    RegisterSubmitListener(RegisterFormBuilder builder, Context context, PayCallback payInfo, PayCallback2 callback2) {
		this.owner = builder;
		this.context = context;
		this.payInfo = payInfo;
		this.callback = callback2;
	}

	public void onClick(View v) {
		// A new shake animation per click: a 10-pixel horizontal swing, ten cycles within 1000 ms
		// via CycleInterpolator(10), started only on the field that fails.
		TranslateAnimation translateanimation = new TranslateAnimation(0.0F,
				10F, 0.0F, 0.0F);
		translateanimation.setDuration(1000L);
		translateanimation.setInterpolator(new CycleInterpolator(10F));
		// Both texts are stored before any check, so the password snapshot is updated even when an
		// account check ends the click early.
		this.owner.accountText = (this.owner.accountInput).getText()
				.toString();
		this.owner.passwordText = (this.owner.passwordInput).getText()
				.toString();

		if (!DisplayHelper.getInstance(this.context).isNotEmpty(
				this.owner.accountText)) {
			this.owner.accountInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01",
					Toast.LENGTH_SHORT).show();
		} else if (!DisplayHelper.getInstance(this.context)
				.hasNoSpecialChars(this.owner.accountText)) {
			this.owner.accountInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u4e2d\u5305\u542b\u7279\u6b8a\u5b57\u7b26\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_SHORT).show();
		} else if (this.owner.accountText.length() < 6) {
			// The bounds are inclusive: a 6-character account passes, while a 5-character one ends
			// here.
			this.owner.accountInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u957f\u5ea6\u81f3\u5c116\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01",
					Toast.LENGTH_SHORT).show();
		} else if (!DisplayHelper.getInstance(this.context)
				.hasNoSpecialChars(this.owner.accountText)) {
			this.owner.accountInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u4e2d\u5305\u542b\u7279\u6b8a\u5b57\u7b26\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_SHORT).show();
		} else if (this.owner.accountText.length() > 30) {
			this.owner.accountInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u8d26\u53f7\u957f\u5ea6\u6700\u591a30\u4f4d,\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_SHORT).show();
		} else if (!DisplayHelper.getInstance(this.context)
				.isNotEmpty(this.owner.passwordText)) {
			// Password checks are reached only after every account check has passed.
			this.owner.passwordInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01",
					Toast.LENGTH_SHORT).show();
		} else if (this.owner.passwordText.length() < 6) {
			this.owner.passwordInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u5bc6\u7801\u957f\u5ea6\u81f3\u5c116\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01",
					Toast.LENGTH_SHORT).show();
		} else if (this.owner.passwordText.length() > 30) {
			this.owner.passwordInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u5bc6\u7801\u957f\u5ea6\u6700\u591a30\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_SHORT).show();
		} else if (!DisplayHelper.getInstance(this.context).isLettersOrDigits(
				this.owner.passwordText)) {
			this.owner.passwordInput
					.startAnimation(translateanimation);
			Toast.makeText(this.context,
			"\u5bc6\u7801\u53ea\u80fd\u4e3a\u6570\u5b57\u6216\u5b57\u6bcd\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_SHORT).show();
		} else {
			// The typed text, not any stored value, becomes the registration credentials.
			LoginCredentials localLoginCrd = new LoginCredentials();
			localLoginCrd.setUserName(this.owner.accountText);
			localLoginCrd.setPassword(this.owner.passwordText);
			// With a null dialog, RegisterTask skips its dismiss step. Because this constructor
			// sets no PayResultListener, a successful registration is followed by the short
			// LoginTask form.
			new RegisterTask(null, this.context,
					localLoginCrd, this.payInfo, this.callback)
					.execute(new Void[0]);
		}
	}
}
