/*
 * Gives a payment option row press feedback by showing its fancy highlight layout with white text
 * on touch down and hiding it with black text on release.
 */
package com.torsaria.pay;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// 支付方式条目的触摸效果：按下显示fancy背景，抬起恢复
class PayOptionTouchListener implements View.OnTouchListener {
	final LinearLayout fancy;
	final TextView text;

	PayOptionTouchListener(PayOptionAdapter adapter, LinearLayout fancy, TextView text) {
		this.fancy = fancy;
		this.text = text;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			fancy.setVisibility(View.VISIBLE);
			text.setTextColor(Color.WHITE);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			fancy.setVisibility(View.INVISIBLE);
			text.setTextColor(Color.BLACK);
		}
		// Returning false leaves the event unconsumed, so the row's click handling still receives
		// it.
		return false;
	}
}
