/*
 * Handles a balance-wallet login result: it saves the user name, updates the shared PayConnect
 * name and balance, and shows or hides the wallet entry on the PayView.
 */
package com.torsaria.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;

import com.torsaria.pay.dialog.PayCallback;

// 余额回调方法
class LoginCallback implements PayCallback{

	@Override
	public void onLoginResult(int type, String userName,
			String balance) {
		// Only type 0 is handled; any other type leaves everything unchanged.
		if (type == 0) {
			SharedPreferences sp = payView.getSharedPreferences(
					StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
			
			Editor editor = sp.edit();
			// The name is saved before the null checks below, so an empty or null name is also
			// written.
			editor.putString(StringDecoder.decode(StringKeys.payNameKey), userName);
			editor.commit();
			if (PayTools.isNull(userName)
					|| PayTools.isNull(balance)) {
				return;
			}
			try {
				PayConnect.PAY_NAME = userName;
				// If parsing fails, PAY_BALANCE keeps its previous value and the visibility check
				// below uses that.
				PayConnect.PAY_BALANCE = Float
						.parseFloat(balance);

			} catch (Exception e) {
				e.printStackTrace(); // 余额出错要处理
			}
			// A zero balance hides the wallet row; otherwise it is shown and the title is
			// refreshed, so for example 12.5 is shown as "￥12.50）".
			if (PayConnect.PAY_BALANCE == 0) {
				PayView.payLayout.setVisibility(View.GONE);
			} else {
				PayView.payLayout.setVisibility(View.VISIBLE);

				if (PayView.titleView != null) {
					PayView.titleView.setText("￥"
							+ PayTools
									.getDecFormat(PayConnect.PAY_BALANCE)
							+ "）");
					// The list is refreshed only when titleView exists.
					payView.adapter.notifyDataSetChanged();
				}
			}
		}
		
		
	}
	LoginCallback(PayView payView){
		this.payView=payView;
	}
	final PayView payView;
}
