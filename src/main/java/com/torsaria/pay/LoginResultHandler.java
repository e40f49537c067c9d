/*
 * Handles a login result. On code 0 it saves the user name to private shared preferences, records
 * the name and balance in PayConnect's static fields, and shows or hides the pay layout depending
 * on whether the balance is zero.
 */
package com.torsaria.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.torsaria.pay.dialog.PayCallback;

class LoginResultHandler implements PayCallback {
    
    final PayView view;
    
    LoginResultHandler(PayView payView) {
        this.view = payView;
    }
    
    public void onLoginResult(int resultCode, String userName,
            String balance) {
        // Non-zero result codes are ignored entirely.
        if (resultCode == 0) {
            SharedPreferences.Editor editor = this.view
                    .getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE).edit();
            // The name is written before the empty check below, so an empty name is still stored.
            editor.putString("last_paylogin_username", userName);
            editor.commit();
            if ((PayTools.isNull(userName))
                    || (PayTools.isNull(balance)))
                return;
            try {
                // PAY_NAME is set before the balance is parsed, so a bad balance leaves the new
                // name paired with the old balance.
                PayConnect.PAY_NAME = userName;
                PayConnect.PAY_BALANCE = Float.parseFloat(balance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses exact float equality, so a balance of "0.00" parses to 0.0 and hides the
            // layout.
            if (PayConnect.PAY_BALANCE == 0.0F) {
                PayView.payLayout.setVisibility(View.GONE);
            } else {
                PayView.payLayout.setVisibility(View.VISIBLE);
                if (PayView.titleView != null) {
                    PayView.titleView.setText("￥"
                            + PayTools.getDecFormat(PayConnect.PAY_BALANCE) + "）");
                    this.view.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
