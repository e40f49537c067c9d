/*
 * Action whose onAction does nothing; the login panel passes it to its title bar.
 */
package com.torsaria.pay.dialog;

class EmptyActionCallback implements Action {
    EmptyActionCallback(AccountLoginPanel paramAccountLoginPanel) {
        this.owner = paramAccountLoginPanel;
    }

    final AccountLoginPanel owner;
    public void onAction() {
    }
}
