/*
 * Handles the positive button of the delete-account confirmation. It removes the chosen account
 * from the stored list and clears the remembered last login if it pointed at that account. It then
 * refills the login fields from the accounts that remain. The row's adapter and position come in
 * through AccountDeleteClickListener, and the builder's popup is either rebuilt or dropped to
 * match the new list.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torsaria.pay.StringDecoder;

import java.util.List;

class AccountDeleteConfirmListener implements DialogInterface.OnClickListener {
	/** 所属 AccountDeleteClickListener */
	final AccountDeleteClickListener parent;
	
	AccountDeleteConfirmListener(AccountDeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Deletion only runs while the store still holds at least one account; the position
		// indexes the adapter's own list, not the store.
		if(new AccountStore(parent.adapter.context).listAccounts(new AccountStore(parent.adapter.context).load()).size() > 0){
			new AccountStore(parent.adapter.context).removeAccount((String)parent.adapter.accounts.get(parent.position));
			SharedPreferences sp = parent.adapter.context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
			
			String lastAccount = sp.getString(StringDecoder.decode(ResourceKeys.LAST_ACCOUNT), "");
			// Only when the deleted name equals the saved last account are its name and password
			// blanked, so the next login view falls back to the newest stored account.
			if(parent.adapter.accounts.get(parent.position).equals(lastAccount)){
				SharedPreferences.Editor ep = sp.edit();
				ep.putString(StringDecoder.decode(ResourceKeys.LAST_ACCOUNT), "");
				ep.putString(StringDecoder.decode(ResourceKeys.LAST_PASSWORD), "");
				ep.commit();
			}
			parent.adapter.owner.userPopup.dismiss();
		}
		
		// Reloaded after removal; the last entry becomes the new prefill, e.g. with [a, b, c]
		// left, c and its password are shown.
		List accounts = new AccountStore(parent.adapter.context).listAccounts(new AccountStore(parent.adapter.context).load());
		if(accounts.size() > 0){
			parent.adapter.userInput.setText((CharSequence)accounts.get(accounts.size()-1));
			parent.adapter.passwordInput.setText(new AccountStore(parent.adapter.context).getPassword((String)accounts.get(accounts.size()-1)));
			parent.adapter.owner.showUserPopup(parent.adapter.context, accounts, parent.adapter.owner.accountInput, parent.adapter.owner.passwordInput);
			parent.adapter.owner.userPopup.showAsDropDown(parent.adapter.owner.accountInput);
		}else{
			parent.adapter.userInput.setText("");
			parent.adapter.passwordInput.setText("");
			parent.adapter.owner.userPopup.dismiss();
			// Nulling the popup makes UserPopupToggleAction build a fresh one on the next tap
			// instead of reusing a popup holding the old list.
			parent.adapter.owner.userPopup = null;
		}
		
		
	}
}
