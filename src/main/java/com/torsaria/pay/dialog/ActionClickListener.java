/*
 * Forwards a tap on the register button to the PageListener, asking it to show the page named by
 * the decoded REGISTER_PAGE key; with a null listener the tap does nothing.
 */
package com.torsaria.pay.dialog;

import android.view.View;


class ActionClickListener implements android.view.View.OnClickListener {
    ActionClickListener(AccountLoginPanel paramAccountLoginPanel, PageListener paramPageListener) {
        this.owner = paramAccountLoginPanel;
        this.listener = paramPageListener;
    }

    final AccountLoginPanel owner;
    PageListener listener;
    public void onClick(View view) {
        if (this.listener != null) {
            this.listener.showPage(com.torsaria.pay.StringDecoder.decode(ResourceKeys.REGISTER_PAGE));
        }
    }
}
