/*
 * No-op Action holding a PayDialog reference; running it has no effect.
 */
package com.torsaria.pay.dialog;

class EmptyCallbackB implements Action {
    final PayDialog owner;

    EmptyCallbackB(PayDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onAction() {
    }
}
