/*
 * Text watcher that resets the owning RegisterPanel's enabled flag on every change.
 * AccountFocusListener skips its checks while that flag is set, so each edit makes them run again
 * on the next press.
 */
package com.torsaria.pay.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class InputChangeWatcher implements TextWatcher {
	final RegisterPanel owner;

    InputChangeWatcher(RegisterPanel panel) {
		this.owner = panel;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.owner.enabled = false;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
		this.owner.enabled = false;
	}
}
