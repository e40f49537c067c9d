/*
 * Action behind the account field's dropdown icon. It reloads the stored accounts and shows a
 * toast when there are none. Otherwise it toggles the popup, first creating it through
 * showAccountPopup when accountPopup is null. An existing popup is reused with its old list; only
 * a null popup causes a rebuild.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

class ToggleAccountListCallback implements Action {
    Context context;
  ToggleAccountListCallback(AccountLoginPanel paramAccountLoginPanel, Context content) {
    this.owner = paramAccountLoginPanel;
      this.context = content;
  }

  final AccountLoginPanel owner;
  public void onAction() {
      List<String> accounts = new AccountStore(this.context).listAccounts(new AccountStore(this.context).load());
      // Reusing the existing popup means accounts changed since it was built do not show until
      // DeleteAccountListener rebuilds it or sets it to null.
      if ((this.owner.accountPopup != null) && (accounts.size() > 0)) {
          if (!this.owner.accountPopup.isShowing()) {
              this.owner.accountPopup.showAsDropDown(this.owner.accountInput);
          } else {
              this.owner.accountPopup.dismiss();
          }
      } else if (accounts.size() > 0) {
          // showAccountPopup may drop the current account from this fresh list; right after
          // creation the popup is not showing, so the next branch shows it.
          this.owner.showAccountPopup(this.context, accounts, this.owner.accountInput, this.owner.passwordInput);
          if (!this.owner.accountPopup.isShowing()) {
              this.owner.accountPopup.showAsDropDown(this.owner.accountInput);
          } else {
              this.owner.accountPopup.dismiss();
          }
      } else {
          Toast.makeText(this.context, "您好，暂时没有用户供您选择", Toast.LENGTH_SHORT).show();
      }
  }
}
