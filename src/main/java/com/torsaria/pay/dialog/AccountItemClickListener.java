/*
 * Fills the page's account field with the name at this row's fixed position and the password field
 * with that name's saved password ("" when none is stored), then closes the owner's accountPopup.
 */
package com.torsaria.pay.dialog;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 登录页账号下拉列表：选中账号，填入账号和保存的密码
 */
class AccountItemClickListener implements OnClickListener {
	final AccountListAdapter2 adapter;
	final int position;

	AccountItemClickListener(AccountListAdapter2 adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		String account = adapter.accounts.get(position);
		adapter.accountInput.setText(account);
		adapter.passwordInput.setText(new AccountStore(adapter.context).getPassword(account));
		adapter.owner.accountPopup.dismiss();
	}
}
