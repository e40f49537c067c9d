/*
 * No-op Action holding a PayDialog reference; running it has no effect.
 */
package com.torsaria.pay.dialog;

class EmptyCallbackA implements Action {
    final PayDialog owner;

    EmptyCallbackA(PayDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onAction() {
    }
}
