/*
 * Works like the login dialog's delete prompt but for the login page list (AccountListAdapter2);
 * confirming hands this listener, with its adapter and fixed position, to DeleteAccountListener.
 */
package com.torsaria.pay.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 登录页账号下拉列表：删除账号前确认
 */
class AccountDeleteClickListener2 implements OnClickListener {
	final AccountListAdapter2 adapter;
	final int position;

	AccountDeleteClickListener2(AccountListAdapter2 adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(adapter.context).setTitle("提示")
				.setMessage("确定删除账号 " + adapter.accounts.get(position) + " 吗？")
				.setPositiveButton("确  定", new DeleteAccountListener(this))
				.setNegativeButton("取  消", null).create().show();
	}
}
