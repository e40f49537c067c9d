/*
 * Runs when the delete-confirmation dialog is clicked, for the account at the holder's adapter
 * position. It removes that account from AccountStore, clears the stored current account and
 * session if they belonged to it, and dismisses the popup. It then reloads the store: if accounts
 * remain, it prefills the newest one and rebuilds and shows a new popup; otherwise it clears both
 * fields and drops the popup.
 */
package com.torsaria.pay.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torsaria.pay.StringDecoder;

import java.util.List;

class DeleteAccountListener implements DialogInterface.OnClickListener {
    
    DeleteAccountListener(AccountDeleteClickListener2 paramAccountDeleteClickListener2) {
        this.holder = paramAccountDeleteClickListener2;
    }
    

    final AccountDeleteClickListener2 holder;
    public void onClick(DialogInterface dialog, int which) {
        // Deletes only when the store still holds at least one account.
        if (new AccountStore(this.holder.adapter.context).listAccounts(new AccountStore(this.holder.adapter.context).load()).size() > 0) {
            new AccountStore(this.holder.adapter.context).removeAccount(this.holder.adapter.accounts.get(this.holder.position));
                        SharedPreferences msharedPreferences = this.holder.adapter.context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Activity.MODE_PRIVATE);
                        String key = com.torsaria.pay.StringDecoder.decode(ResourceKeys.CURRENT_ACCOUNT);
                        String payerId = msharedPreferences.getString(key, "");
                        // The comparison still works after removal because the adapter's list, not
                        // the store, supplies the name.
                        if (this.holder.adapter.accounts.get(this.holder.position).equals(payerId)) {
                        	//если удаленная учетная запись является активной - очистить данные
                            SharedPreferences.Editor edit = msharedPreferences.edit();
                            edit.putString(com.torsaria.pay.StringDecoder.decode(ResourceKeys.CURRENT_ACCOUNT), "");
                            edit.putString(com.torsaria.pay.StringDecoder.decode(ResourceKeys.CURRENT_SESSION), "");
                            // commit writes synchronously, so later reads of the preferences in
                            // showAccountPopup already see the cleared current account.
                            edit.commit();
                        }
            this.holder.adapter.owner.accountPopup.dismiss();
        }

        List<String> localList2;
        if ((localList2 = new AccountStore(this.holder.adapter.context).listAccounts(new AccountStore(this.holder.adapter.context).load())).size() > 0) {
            // The newest remaining account becomes the field value, with its stored password.
            this.holder.adapter.accountInput.setText(localList2.get(localList2.size() - 1));
            this.holder.adapter.passwordInput.setText(new AccountStore(this.holder.adapter.context).getPassword(localList2.get(localList2.size() - 1)));
            // showAccountPopup creates a new PopupWindow over localList2 and may remove the
            // current account from it; the following line shows it under the account field.
            this.holder.adapter.owner.showAccountPopup(this.holder.adapter.context, localList2, this.holder.adapter.owner.accountInput, this.holder.adapter.owner.passwordInput);
            this.holder.adapter.owner.accountPopup.showAsDropDown(this.holder.adapter.owner.accountInput);
        } else {
            this.holder.adapter.accountInput.setText("");
            this.holder.adapter.passwordInput.setText("");
            this.holder.adapter.owner.accountPopup.dismiss();
            // Setting the field to null makes ToggleAccountListCallback build a fresh popup next
            // time.
            this.holder.adapter.owner.accountPopup = null;
        }
    }
}
