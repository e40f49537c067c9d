/*
 * Cancel-button handler for RegisterFormBuilder: it clears the builder's editing flag and, when a
 * PageListener was supplied, asks it to show the page named by a decoded resource key; with a null
 * listener only the flag is reset.
 */
package com.torsaria.pay.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.torsaria.pay.StringDecoder;

class FormCancelListener implements OnClickListener {
	final RegisterFormBuilder owner;
	final PageListener listener;

    FormCancelListener(RegisterFormBuilder builder, PageListener pageListener) {
		this.owner = builder;
		this.listener = pageListener;
	}

	public void onClick(View v) {
		this.owner.editing = false;
		if (this.listener != null) {
			listener.showPage(StringDecoder.decode(ResourceKeys.PREVIOUS_PAGE));
		}
	}
}
