package com.torsaria.pay.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.torsaria.pay.KeyResolver;
import com.torsaria.pay.ResourceKeys;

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
			listener.onPageChange(KeyResolver.resolve(ResourceKeys.PREVIOUS_PAGE));
		}
	}
}
