/*
 * Bridges text edits to an Action: onTextChanged runs the callback on every change to the watched
 * text, insertions and deletions alike, and the before and after hooks do nothing.
 */
package com.torsaria.pay.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class TextChangeWatcher implements TextWatcher {
    final Action callback;
    final LoginViewFactory owner;

    TextChangeWatcher(LoginViewFactory factory, Action action) {
        this.owner = factory;
        this.callback = action;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Programmatic setText on the field also counts as a change and runs the callback.
        this.callback.onAction();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
