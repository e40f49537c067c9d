/*
 * Touch listener that checks the owning RegisterPanel's account text when a press begins, unless
 * the panel's enabled flag is set. Each touch first copies both field texts into the panel's
 * shared accountText and passwordText. On ACTION_DOWN it then runs the account checks in order:
 * emptiness, special characters, at least 6 characters, at most 30. A long toast is shown for the
 * first check that fails.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Toast;

class AccountFocusListener implements OnTouchListener {
	final Context context;
	final RegisterPanel owner;

	AccountFocusListener(RegisterPanel panel, Context context) {
		this.owner = panel;
		this.context = context;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// Both texts are refreshed on every touch event, before the early return, so accountText
		// and passwordText always reflect the fields as last touched.
		this.owner.accountText = (owner.accountField).getText().toString();
		this.owner.passwordText = (owner.passwordField).getText().toString();
		// Only a fresh press is validated, and while enabled is true the checks are skipped
		// altogether.
		if ((event.getAction() != MotionEvent.ACTION_DOWN)
				|| (this.owner.enabled)) {
			return false;
		}
		if (!DisplayHelper.getInstance(this.context).isNotEmpty(this.owner.accountText)) {
			Toast.makeText(this.context,
			"\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01",
					Toast.LENGTH_LONG).show();
		} else if (!DisplayHelper.getInstance(this.context).hasNoSpecialChars(this.owner.accountText)) {
			Toast.makeText(this.context,
			"\u8d26\u53f7\u4e2d\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_LONG).show();
		} else if (this.owner.accountText.length() < 6) {
			Toast.makeText(this.context,
			"\u8d26\u53f7\u957f\u5ea6\u81f3\u5c11\u516d\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01",
					Toast.LENGTH_LONG).show();
		} else if (this.owner.accountText.length() > 30) {
			Toast.makeText(this.context,
			"\u8d26\u53f7\u957f\u5ea6\u6700\u591a30\u4f4d,\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_LONG).show();
		}
		// Returning false leaves the event unconsumed, so the EditText still takes focus and
		// handles the touch normally.
		return false;
	}
}
