/*
 * Action that empties the owner panel's password field when invoked.
 */
package com.torsaria.pay.dialog;

class ClearPasswordCallback implements Action {
  ClearPasswordCallback(AccountLoginPanel paramAccountLoginPanel) {
    this.owner = paramAccountLoginPanel;
  }

  final AccountLoginPanel owner;
  public void onAction() {
    this.owner.passwordInput.setText("");
  }
}
