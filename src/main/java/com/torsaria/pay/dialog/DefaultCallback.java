/*
 * An Action whose onAction does nothing; it only keeps its PayDialog owner.
 */
package com.torsaria.pay.dialog;

/**
 * Callback that does nothing.
 */
class DefaultCallback implements Action {

	final PayDialog owner;

	DefaultCallback(PayDialog instance) {
		this.owner = instance;
	}

	@Override
	public void onAction() {

	}
}
