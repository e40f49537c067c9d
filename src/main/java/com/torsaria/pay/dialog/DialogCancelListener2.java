/*
 * Cancel listener that runs the callback held by its DialogKeyListener, so cancelling the dialog
 * after a back press reaches the caller.
 */
package com.torsaria.pay.dialog;

import android.content.DialogInterface;

class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final DialogKeyListener parent;

    DialogCancelListener2(DialogKeyListener dialogKeyListener) {
        this.parent = dialogKeyListener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.parent.callback.onAction();
    }
}
