/*
 * Toggles the account drop-down under the account field, reading the stored accounts on each call.
 * An existing popup is reused with the list it was built from. Without one, a popup is built
 * first, and with no stored accounts a toast is shown instead.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

/**
 * 显示/隐藏账号下拉列表的Action实现
 */
class UserPopupToggleAction implements Action {
	/** 所属 LoginDialogBuilder */
	final LoginDialogBuilder owner;
	/** 上下文 */
	final Context context;
	
	UserPopupToggleAction(LoginDialogBuilder owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onAction() {
		
		List accounts = new AccountStore(context).listAccounts(new AccountStore(context).load());
		// An existing popup is only toggled while the store still has accounts; once the store is
		// empty the toast path runs.
		if (owner.userPopup != null && accounts.size() > 0) {
			if (!owner.userPopup.isShowing()) {
				owner.userPopup.showAsDropDown(owner.accountInput);
			} else {
				owner.userPopup.dismiss();
			}
		}else{
			if(accounts.size() > 0){
				
				// showUserPopup assigns owner.userPopup, so the following isShowing check sees the
				// new popup, which is not yet showing and therefore opens.
				owner.showUserPopup(context, accounts, owner.accountInput, owner.passwordInput);
				if (!owner.userPopup.isShowing()) {
					owner.userPopup.showAsDropDown(owner.accountInput);
				} else {
					owner.userPopup.dismiss();
				}
			}else{
				Toast.makeText(context, "您好，暂时没有用户供您选择", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
