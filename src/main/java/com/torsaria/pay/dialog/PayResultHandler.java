/*
 * When the reported status equals the decoded success code, refreshes every pager page and scrolls
 * to page 1; any other status is ignored.
 */
package com.torsaria.pay.dialog;

import com.torsaria.pay.StringDecoder;

public class PayResultHandler implements PayCallback2
{

	
	public void onFailure(String orderNumber, String orderAmount,
			String status)
	{
		String success = StringDecoder.decode(ResourceKeys.successResultCode);
		if (status.equals(success))
		{
			PayDialogFragment.pagerAdapter.notifyDataSetChanged();
			PayDialogFragment.pageView.setCurrentItem(1, true);
		} 
	}
}
