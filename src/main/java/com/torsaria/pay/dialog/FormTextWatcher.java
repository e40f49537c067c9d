/*
 * Watches the account input and clears RegisterFormBuilder.editing on every text change.
 * PasswordInputTouchListener skips its checks while that flag is set, so each edit makes the next
 * press run them again.
 */
package com.torsaria.pay.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class FormTextWatcher implements TextWatcher {
	final RegisterFormBuilder owner;

    FormTextWatcher(RegisterFormBuilder builder) {
		this.owner = builder;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.owner.editing = false;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void afterTextChanged(Editable s) {
		this.owner.editing = false;

	}
}
