/*
 * On click, strips every character except digits and hyphens from the clicked TextView's text and
 * opens the dialer through the PayView; for example "热线：12-34" becomes "tel:12-34".
 */
package com.torsaria.pay;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

// 客服电话：打开拨号界面
class PhoneClickListener implements View.OnClickListener {
    
    final PayView view;
    
    PhoneClickListener(PayView payView) {
        this.view = payView;
    }
    
    public void onClick(View v) {
        String number = ((TextView) v).getText().toString().replaceAll("[^0-9\\-]", "");
        this.view.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
