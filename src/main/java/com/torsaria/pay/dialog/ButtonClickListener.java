/*
 * Adapts an Action to view clicks: each click on the attached view runs the action, whatever view
 * is passed in.
 */
package com.torsaria.pay.dialog;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final Action callback;
    final LoginViewFactory owner;

    ButtonClickListener(LoginViewFactory factory, Action action) {
        this.owner = factory;
        this.callback = action;
    }

    @Override
    public void onClick(View view) {
        this.callback.onAction();
    }
}
