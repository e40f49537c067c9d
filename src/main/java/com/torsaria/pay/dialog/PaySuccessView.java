/*
 * Builds, in code, the full-screen layout shown after a payment succeeds: a vertical column
 * holding a title bar, a success image, a line stating the paid amount and a confirm button at the
 * bottom. Drawables are looked up by name at runtime, using decoded resource keys within the app's
 * package. The confirm button gets a ConfirmClickListener that carries the order details and the
 * hosting fragment. The button is kept in a field, so each createView call replaces the one stored
 * by the previous call.
 */
package com.torsaria.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaria.pay.StringDecoder;
import com.torsaria.pay.PayResultListener;

/**
 * Builds the view shown after a payment has succeeded.
 */
public class PaySuccessView {

	public View createView(final Context mContext,
			final String orderNo, String payType, String description,
			String payChannel, float amount, String extra,
			PayResultListener resultListener, final Fragment dialog) {

		// content view
		LinearLayout contentLayout = new LinearLayout(mContext);
		int screenWidth;

		DisplayHelper.getInstance(mContext).getScreenWidth();

		int screenOrientation = DisplayHelper.getInstance(mContext).getScreenMode(mContext);

		// Mode 1 doubles the width and subtracts 50 before the halving below, so the column is 25
		// px narrower than the screen; every other mode gives half the width. For example, width
		// 720 in mode 1 gives (1440 - 50) / 2 = 695 px, and in mode 2 it gives 360 px.
		if (1 == screenOrientation) {
			screenWidth = DisplayHelper.getInstance(mContext).getScreenWidth() * 2 - 50;
		} else if (2 == screenOrientation) {
			screenWidth = DisplayHelper.getInstance(mContext).getScreenWidth();
		} else {
			screenWidth = DisplayHelper.getInstance(mContext).getScreenWidth();
		}

		contentLayout.setLayoutParams(new LayoutParams(screenWidth / 2,
				LayoutParams.MATCH_PARENT));

		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// getIdentifier returns 0 when no drawable of that name exists in the package, and
		// setBackgroundResource(0) then leaves the layout without a background.
		contentLayout.setBackgroundResource(mContext.getResources()
				.getIdentifier(StringDecoder.decode(ResourceKeys.PAY_BACKGROUND),
						StringDecoder.decode(ResourceKeys.RESOURCE_TYPE), mContext.getPackageName()));

		contentLayout.setPadding(0, LoginViewFactory.dpToPx(mContext, 16), 0, 0);
		contentLayout.addView(new LoginViewFactory(mContext).buildTitleBar("支付成功", false,
				new PaySuccessCallback(this), false, true));
		// divider line between Top and Content
		LinearLayout dividerLine0 = new LinearLayout(mContext);
		// An empty LinearLayout serves as an 8 dp vertical spacer; its width wraps nothing.
		dividerLine0.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(
						mContext, 8)));
		contentLayout.addView(dividerLine0);
		ImageView imgPaySuccess = new ImageView(mContext);
		imgPaySuccess.setBackgroundResource(mContext.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.PAY_SUCCESS_IMAGE), StringDecoder.decode(ResourceKeys.RESOURCE_TYPE), mContext.getPackageName()));
		contentLayout.addView(imgPaySuccess);
		LinearLayout dividerLine = new LinearLayout(mContext);
		dividerLine.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(
						mContext, 16)));
		contentLayout.addView(dividerLine);
		LinearLayout groupLayout = new LinearLayout(mContext);
		groupLayout.setOrientation(LinearLayout.VERTICAL);
		groupLayout.setGravity(Gravity.TOP);
		groupLayout.setWeightSum(1.0f);
		groupLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// These paddings are raw pixels, unlike the dp-converted spacing elsewhere, so their size
		// changes with screen density.
		groupLayout.setPadding(12, 0, 12, 0);
		TextView successTip = new TextView(mContext);
		successTip.setTextColor(Color.parseColor("#555555"));
		successTip.setTextSize(16);
		successTip.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		successTip.setPadding(12, 0, 12, 0);
		// The float is formatted by Java's default conversion, so 10 shows as "10.0" and 0.1f as
		// "0.1".
		successTip.setText("支付成功 " + amount	+ " 元");
		groupLayout.addView(successTip);
		contentLayout.addView(groupLayout);

		// bottom area holding the confirm button
		LinearLayout dividerLine2 = new LinearLayout(mContext);
		// The row is sized to its parent's height, and BOTTOM gravity places the button at its
		// lower edge rather than directly under the amount text.
		dividerLine2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dividerLine2.setGravity(Gravity.BOTTOM);
		dividerLine2.setOrientation(LinearLayout.HORIZONTAL);
		dividerLine2.setPadding(0, LoginViewFactory.dpToPx(mContext, 16), 0, 0);

		LinearLayout spaceQuickLogin1 = new LinearLayout(mContext);
		// Weight 1 inside the horizontal row lets the button holder take the row's full width, and
		// CENTER gravity centres the button within it.
		spaceQuickLogin1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		spaceQuickLogin1.setPadding(LoginViewFactory.dpToPx(mContext, 16), 0, LoginViewFactory.dpToPx(mContext, 16), LoginViewFactory.dpToPx(mContext, 16));
		spaceQuickLogin1.setGravity(Gravity.CENTER);
		confirmButton = new LoginViewFactory(mContext).buildQuickLoginButton("确    定", false);
		spaceQuickLogin1.addView(confirmButton);
		dividerLine2.addView(spaceQuickLogin1);

		LinearLayout dividerLine3 = new LinearLayout(mContext);
		dividerLine3.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(
						mContext, 16)));

		// dividerLine3 is added after the button row as a 16 dp bottom spacer.
		contentLayout.addView(dividerLine2);
		contentLayout.addView(dividerLine3);
		// full-screen container around the content
		RelativeLayout view = new RelativeLayout(mContext);
		// The cast requires mContext to be an Activity; any other Context throws
		// ClassCastException here.
		int phoneScreenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		int phoneScreenHeight = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();
		view.setLayoutParams(new RelativeLayout.LayoutParams(phoneScreenWidth,
				phoneScreenHeight));
		view.addView(contentLayout);

		// The listener is attached only after the layout is complete, and it receives the fragment
		// so the click can act on it.
		confirmButton.setOnClickListener(new ConfirmClickListener(this,
				dialog, payType, resultListener, mContext,
				orderNo, description, amount, extra));
		return view;
	}

	private Button confirmButton;
}
