/*
 * Returning false from both touch hooks means the pager never intercepts or consumes a touch, so
 * swipes do not move it and only setCurrentItem changes pages.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 分页对话框的 ViewPager：页面只由代码切换（登录、注册、返回键），不响应滑动。
 */
public class PayViewPager extends ViewPager {

	public PayViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
