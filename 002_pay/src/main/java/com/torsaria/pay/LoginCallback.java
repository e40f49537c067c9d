package com.torsaria.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;

import com.torsaria.pay.recharge.CryptoUtil2;
import com.torsaria.pay.recharge.LoginResultListener;

// 余额回调方法
class BalanceCallback implements LoginResultListener{

	@Override
	public void onBalanceResult(int type, String userName,
			String balance) {
		if (type == 0) {
			SharedPreferences sp = payView.getSharedPreferences(
					CryptoUtil2.decrypt("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
			
			Editor editor = sp.edit();
			editor.putString(StringDecoder.decode(StringKeys.payNameKey), userName);
			editor.commit();
			if (PayTools.isNull(userName)
					|| PayTools.isNull(balance)) {
				return;
			}
			try {
				PayConnect.PAY_NAME = userName;
				PayConnect.PAY_BALANCE = Float
						.parseFloat(balance);

			} catch (Exception e) {
				e.printStackTrace(); // 余额出错要处理
			}
			if (PayConnect.PAY_BALANCE == 0) {
				PayView.rootLayout.setVisibility(View.GONE);
			} else {
				PayView.rootLayout.setVisibility(View.VISIBLE);

				if (PayView.noticeView != null) {
					PayView.noticeView.setText("￥"
							+ PayTools
									.getDecFormat(PayConnect.PAY_BALANCE)
							+ "）");
					payView.payTypeAdapter.notifyDataSetChanged();
				}
			}
		}
		
		
	}
	BalanceCallback(PayView payView){
		this.payView=payView;
	}
	final PayView payView;
}
