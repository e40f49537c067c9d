/*
 * Moves the shared pager to page 0 or page 1 with smooth scrolling when the tag equals one of two
 * decoded page tags; a null tag or any other tag leaves the current page unchanged.
 */
package com.torsaria.pay.dialog;

import com.torsaria.pay.StringDecoder;

public class PageSwitcher implements PageListener
{

	/**
	 * 通过TAG切换ViewPager的页面
	 * @param tag 页面的Tag
	 * @see com.torsaria.pay.dialog.PageListener#showPage(java.lang.String)
	 */
	public void showPage(String tag)
	{
		if (tag != null)
		{
			if (tag.equals(StringDecoder.decode(ResourceKeys.methodPageTag))) {
				PayDialogFragment.pageView.setCurrentItem(0, true);
			} else if (tag.equals(StringDecoder.decode(ResourceKeys.progressPageTag))) {
				PayDialogFragment.pageView.setCurrentItem(1, true);
			}
		}
	}
}
