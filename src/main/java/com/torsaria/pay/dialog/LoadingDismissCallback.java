/*
 * Action that cancels the owner LoadingDialog's dialog when it exists and is showing;
 * LoadingDialog.show passes it to showDialog.
 */
package com.torsaria.pay.dialog;

class LoadingDismissCallback implements Action {
    LoadingDismissCallback(LoadingDialog paramLoadingDialog) {
        this.owner = paramLoadingDialog;
    }

    final LoadingDialog owner;
    public void onAction() {
        if ((this.owner.dialog != null) && (this.owner.dialog.isShowing())) {
            this.owner.dialog.cancel();
        }
    }
}
