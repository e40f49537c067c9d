/*
 * Watches keys on a dialog from LoginViewFactory.showDialog; when a back key goes down while the
 * dialog shows, it installs a cancel listener that will run the caller's Action.
 */
package com.torsaria.pay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final Dialog dialog;
    final Action callback;
    final LoginViewFactory owner;

    DialogKeyListener(LoginViewFactory factory, Dialog dialog, Action action) {
        this.owner = factory;
        this.dialog = dialog;
        this.callback = action;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (this.dialog.isShowing() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.dialog.setOnCancelListener(new DialogCancelListener2(this));
        }
        // Returning false leaves the back key to the dialog's default handling, which cancels the
        // cancelable dialog and fires the listener set above.
        return false;
    }
}
