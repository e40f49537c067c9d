/*
 * Row click in the login dialog list: the name at the fixed position goes into userInput, its
 * saved password ("" when none) into passwordInput, and userPopup is dismissed.
 */
package com.torsaria.pay.dialog;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 登录对话框账号下拉列表：选中账号，填入账号和保存的密码
 */
class AccountSelectClickListener implements OnClickListener {
	final AccountListAdapter adapter;
	final int position;

	AccountSelectClickListener(AccountListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		String account = (String) adapter.accounts.get(position);
		adapter.userInput.setText(account);
		adapter.passwordInput.setText(new AccountStore(adapter.context).getPassword(account));
		adapter.owner.userPopup.dismiss();
	}
}
