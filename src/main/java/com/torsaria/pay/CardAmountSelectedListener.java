/*
 * Maps the chosen spinner position to a card value and writes it to the static
 * RechargeCardView.selectedAmount, which CardPayClickListener later reads.
 */
package com.torsaria.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

// 充值卡面额选择：记下所选面额，选中项标红
class CardAmountSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final int[] amounts;
	
	CardAmountSelectedListener(int[] amounts, Context context) {
		this.amounts = amounts;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position must be below amounts.length; for example, position 2 with amounts {10, 20, 30}
		// stores 30.
		RechargeCardView.selectedAmount = amounts[position];
		if (view instanceof TextView)
			((TextView) view).setTextColor(Color.RED);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
