/*
 * Click handler that cancels the owning RegisterPanel's dialog if it is present and showing, then
 * sets the panel's enabled flag to false even when there is no dialog.
 */
package com.torsaria.pay.dialog;

import android.view.View;
import android.view.View.OnClickListener;

class DialogCancelListener implements OnClickListener {
	final RegisterPanel owner;

    DialogCancelListener(RegisterPanel panel) {
		this.owner = panel;
	}

	public void onClick(View v) {
		if ((this.owner.dialog != null) && (this.owner.dialog.isShowing())) {
			this.owner.dialog.cancel();
		}
		this.owner.enabled = false;
	}
}
