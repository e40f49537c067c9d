/*
 * Builds the success dialog of a payment out of Android views made in code, then shows it. show
 * picks one of two builders, hands the view to LoginViewFactory.showDialog along with a
 * PayFinishCallback, and keeps the returned Dialog in the dialog field. The click listeners and
 * PayFinishCallback hold this instance and cancel that Dialog through it before they act, so
 * dialog is the state they share. Both builders lay out the same column: a title bar, a success
 * image, three amount lines, a red note and a button row, all wrapped in a RelativeLayout the size
 * of the screen.
 */
package com.torsaria.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import com.torsaria.pay.PayTools;

public class PayDialog2 {
	/**
	 * Set by show and read by the listeners and PayFinishCallback, which cancel it if it is still
	 * showing. It stays null until show has run.
	 */
	Dialog dialog;
	/**
	 * Both button fields are replaced on each build, so they hold the buttons of the latest view.
	 */
	private Button registerButton;
	private Button loginButton;

	/**
	 * isLoggedIn picks the layout: true shows the recharge view with a single confirm button, false
	 * the result view with register and login buttons.
	 */
	public void show(Context context, boolean isLoggedIn, String transId,
			String result, String name, String orderNum, float price,
			float accountPrice, String desc, PayResultListener callback,
			PayCallback paymentInfo, PayCallback2 payConfig) {

		View view = null;
		if (isLoggedIn) {
			view = buildRechargeView(context, transId, result, name, orderNum,
					price, accountPrice, desc, callback);
		} else {
			view = buildResultView(context, transId, result, name, orderNum,
					price, accountPrice, desc, callback, paymentInfo,
					payConfig);
		}
		// showDialog gets the built view and a PayFinishCallback that carries result, transId,
		// name, price and desc. The returned Dialog is stored after the listeners are created,
		// which works because they read owner.dialog only when clicked.
		dialog = new LoginViewFactory(context).showDialog(view, new PayFinishCallback(this, result, callback, context, transId, name, price, desc));

	}

	/**
	 * Returns the view for a user who is not logged in. It carries a payment-success title, the
	 * amount breakdown and register and login buttons, and each button's listener closes the
	 * dialog and opens its own panel. context must be an Activity, because the method casts it to
	 * read the display size.
	 */
	public View buildResultView(Context context, String name, String payType,
			String transId, String result, float price, float accountPrice,
			String desc, PayResultListener callback, PayCallback paymentInfo,
			PayCallback2 payConfig) {

		LinearLayout rootLayout = new LinearLayout(context);
		// The root width is half of maxwidth. When getScreenMode returns 1, maxwidth is first
		// doubled less 50, so a screen width of 720 gives (720*2-50)/2 = 695 pixels; every other
		// mode gives 720/2 = 360.
		int maxwidth = DisplayHelper.getInstance(context).getScreenWidth();
		int maxheight = DisplayHelper.getInstance(context).getScreenWidth();
		int orientation = DisplayHelper.getInstance(context).getScreenMode(context);
		if (1 == orientation) {
			maxwidth = maxwidth * 2 - 50;
		} else if (2 == orientation) {
			maxwidth = maxwidth;
		} else {
			maxwidth = maxwidth;
		}
		LayoutParams rootParams = new LayoutParams(maxwidth / 2,
				LayoutParams.WRAP_CONTENT);

		rootLayout.setLayoutParams(rootParams);

		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// The drawable is found by name at run time with getIdentifier in the app's own package. A
		// name that does not match gives id 0, and the view then has no background.
		rootLayout
				.setBackgroundResource(context.getResources().getIdentifier(
						StringDecoder.decode(ResourceKeys.DIALOG_BACKGROUND),
						StringDecoder.decode(ResourceKeys.RES_TYPE_DRAWABLE),
						context.getPackageName()));
		// Paddings passed through dpToPx scale with screen density, while the raw 12 values on the
		// message rows below are plain pixels.
		rootLayout.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);

		LoginViewFactory factory = new LoginViewFactory(context);
		// The title reads "payment succeeded", and the action given to the title bar is
		// SuccessCallback, whose onAction has an empty body.
		View titleBar = factory.buildTitleBar("支付成功", false, new SuccessCallback(
				this), false, false);
		rootLayout.addView(titleBar);
		// for space
		LinearLayout contLayout = new LinearLayout(context);
		contLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8)));
		rootLayout.addView(contLayout);

		ImageView imgv = new ImageView(context);
		imgv.setBackgroundResource(context.getResources().getIdentifier(
				StringDecoder.decode(ResourceKeys.SUCCESS_IMAGE),
				StringDecoder.decode(ResourceKeys.RES_TYPE_DRAWABLE), context.getPackageName()));
		rootLayout.addView(imgv);

		// for space
		LinearLayout phoneSpaceLayout = new LinearLayout(context);
		phoneSpaceLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16)));
		rootLayout.addView(phoneSpaceLayout);

		// Stacks the three amount lines and then the nested note layout, in that order, centered.
		LinearLayout msgLayout = new LinearLayout(context);
		msgLayout.setOrientation(LinearLayout.VERTICAL);
		msgLayout.setGravity(Gravity.CENTER);
		msgLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgLayout.setPadding(12, 0, 12, 0);

		TextView msgInfo1 = new TextView(context);
		msgInfo1.setTextColor(Color.parseColor("#555555"));
		msgInfo1.setTextSize(16);
		msgInfo1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgInfo1.setPadding(12, 0, 12, 0);
		// The amounts are joined as raw floats, so a price of 50 shows as "50.0", while the
		// difference on the third line goes through PayTools.getDecFormat.
		msgInfo1.setText("总共扣除 " + price + " 元，其中：");

		TextView msgInfo2 = new TextView(context);
		msgInfo2.setTextColor(Color.parseColor("#555555"));
		msgInfo2.setTextSize(16);
		msgInfo2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgInfo2.setPadding(12, 0, 12, 0);
		msgInfo2.setText("购买的商品价格为 " + accountPrice + " 元");

		TextView msgInfo3 = new TextView(context);
		msgInfo3.setTextColor(Color.parseColor("#555555"));
		msgInfo3.setTextSize(16);
		msgInfo3.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgInfo3.setPadding(12, 0, 12, 0);

		// Shows price minus accountPrice: a price of 50 and an accountPrice of 30 format as 20,
		// which this layout says went into a temporary account.
		msgInfo3.setText("存入余额钱包临时账户 "
				+ PayTools.getDecFormat(price - accountPrice) + " 元！");

		LinearLayout msgLayout2 = new LinearLayout(context);
		msgLayout2.setOrientation(LinearLayout.VERTICAL);
		msgLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgLayout2.setPadding(0, 12, 0, 0);

		TextView msgInfo4 = new TextView(context);
		msgInfo4.setTextSize(14);
		msgInfo4.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgInfo4.setPadding(12, 0, 12, 0);
		msgInfo4.setTextColor(Color.RED);
		// The red note says the leftover stays in a temporary account until login moves it to the
		// balance wallet, and the register and login buttons below lead to that step.
		msgInfo4
				.setText("注：为了避免您的经济损失，已将充值卡余额存入到您的临时账户，登录后会将临时账户下的金额转入您的余额钱包！");

		msgLayout2.addView(msgInfo4);

		msgLayout.addView(msgInfo1);
		msgLayout.addView(msgInfo2);
		msgLayout.addView(msgInfo3);
		msgLayout.addView(msgLayout2);

		rootLayout.addView(msgLayout);

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);

		// Both button cells take weight 1, so the row splits evenly. The 16/8 and 8/16 dp paddings
		// leave 16 dp at each outer edge and 16 dp between the buttons.
		LinearLayout registBtnLayout = new LinearLayout(context);
		registBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		registBtnLayout.setPadding(LoginViewFactory.dpToPx(context, 16), 0, LoginViewFactory.dpToPx(context, 8), 0);
		registBtnLayout.setGravity(Gravity.LEFT);

		LinearLayout loginBtnLayout = new LinearLayout(context);
		loginBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		loginBtnLayout.setPadding(LoginViewFactory.dpToPx(context, 8), 0, LoginViewFactory.dpToPx(context, 16), 0);
		loginBtnLayout.setGravity(Gravity.RIGHT);

		factory = new LoginViewFactory(context);
		// These assignments overwrite any buttons kept from an earlier build.
		registerButton = factory.buildQuickRegistButton("注    册", false);
		loginButton = new LoginViewFactory(context).buildQuickLoginButton("登    录", false);

		registBtnLayout.addView(registerButton);
		loginBtnLayout.addView(loginButton);

		btnLayout.addView(registBtnLayout);
		btnLayout.addView(loginBtnLayout);

		// for space
		LinearLayout space2Layout = new LinearLayout(context);
		space2Layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16)));

		// space2Layout is added after the button row, which leaves 16 dp below the buttons.
		rootLayout.addView(btnLayout);
		rootLayout.addView(space2Layout);

		RelativeLayout frameLayout = new RelativeLayout(context);
		// The outer layout takes the full default display size, and the cast throws
		// ClassCastException unless context is an Activity.
		int dialogWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int dialogHeight = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(dialogWidth,
				dialogHeight);

		frameLayout.setLayoutParams(contentParams);
		frameLayout.addView(rootLayout);
		// The login and register listeners get the same arguments and this owner. Each one cancels
		// the dialog when clicked and passes the data on to its own panel.
		loginButton.setOnClickListener(new LoginClickListener(this, context,
				name, payType, transId, price, desc, callback, paymentInfo,
				payConfig));
		registerButton.setOnClickListener(new RegisterClickListener(this,
				context, name, payType, transId, price, desc, callback,
				paymentInfo, payConfig));
		return frameLayout;
	}

	/**
	 * Returns the view for a logged-in user. It repeats the layout of buildResultView, but the
	 * title reads "recharge succeeded", the text says the leftover went straight into the balance
	 * wallet, and there is a single confirm button. It also needs an Activity context for the
	 * display-size cast.
	 */
	public View buildRechargeView(Context context, String name, String payType,
			String transId, String result, float price, float accountPrice,
			String desc, PayResultListener callback) {

		LinearLayout rootLayout = new LinearLayout(context);
		// Uses the same width rule as buildResultView: half of maxwidth, with maxwidth doubled
		// less 50 when getScreenMode returns 1.
		int maxwidth = DisplayHelper.getInstance(context).getScreenWidth();
		int maxheight = DisplayHelper.getInstance(context).getScreenWidth();
		int orientation = DisplayHelper.getInstance(context).getScreenMode(context);
		if (1 == orientation) {
			maxwidth = maxwidth * 2 - 50;
		} else if (2 == orientation) {
			maxwidth = maxwidth;
		} else {
			maxwidth = maxwidth;
		}
		LayoutParams rootParams = new LayoutParams(maxwidth / 2,
				LayoutParams.WRAP_CONTENT);

		rootLayout.setLayoutParams(rootParams);

		rootLayout.setOrientation(LinearLayout.VERTICAL);

		rootLayout
				.setBackgroundResource(context.getResources().getIdentifier(
						StringDecoder.decode(ResourceKeys.DIALOG_BACKGROUND),
						StringDecoder.decode(ResourceKeys.RES_TYPE_DRAWABLE),
						context.getPackageName()));
		rootLayout.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);

		LoginViewFactory factory = new LoginViewFactory(context);
		// The title-bar action is RechargeSuccessCallback, whose onAction has an empty body.
		View titleBar = factory.buildTitleBar("充值成功", false,
				new RechargeSuccessCallback(this), false, false);
		rootLayout.addView(titleBar);
		// for space
		LinearLayout contLayout = new LinearLayout(context);
		contLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8)));
		rootLayout.addView(contLayout);

		ImageView imgv = new ImageView(context);
		imgv.setBackgroundResource(context.getResources().getIdentifier(
				StringDecoder.decode(ResourceKeys.SUCCESS_IMAGE),
				StringDecoder.decode(ResourceKeys.RES_TYPE_DRAWABLE), context.getPackageName()));
		rootLayout.addView(imgv);

		// for space
		LinearLayout phoneSpaceLayout = new LinearLayout(context);
		phoneSpaceLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16)));
		rootLayout.addView(phoneSpaceLayout);

		LinearLayout msgLayout = new LinearLayout(context);
		msgLayout.setOrientation(LinearLayout.VERTICAL);
		msgLayout.setGravity(Gravity.CENTER);
		msgLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgLayout.setPadding(12, 0, 12, 0);

		TextView msgInfo1 = new TextView(context);
		msgInfo1.setTextColor(Color.parseColor("#555555"));
		msgInfo1.setTextSize(16);
		msgInfo1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgInfo1.setPadding(12, 0, 12, 0);
		msgInfo1.setText("总共扣除 " + price + " 元，其中：");

		TextView msgInfo2 = new TextView(context);
		msgInfo2.setTextColor(Color.parseColor("#555555"));
		msgInfo2.setTextSize(16);
		msgInfo2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgInfo2.setPadding(12, 0, 12, 0);
		msgInfo2.setText("购买的商品价格为 " + accountPrice + " 元");

		TextView msgInfo3 = new TextView(context);
		msgInfo3.setTextColor(Color.parseColor("#555555"));
		msgInfo3.setTextSize(16);
		msgInfo3.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgInfo3.setPadding(12, 0, 12, 0);
		// Uses the same difference as the result view, so 50 minus 30 formats 20, but here it is
		// reported as already in the balance wallet.
		msgInfo3.setText("存入余额钱包 "
				+ PayTools.getDecFormat(price - accountPrice) + " 元！");

		LinearLayout msgLayout2 = new LinearLayout(context);
		msgLayout2.setOrientation(LinearLayout.VERTICAL);
		msgLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgLayout2.setPadding(0, 12, 0, 0);

		TextView msgInfo4 = new TextView(context);
		msgInfo4.setTextSize(14);
		msgInfo4.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		msgInfo4.setPadding(12, 0, 12, 0);
		msgInfo4.setTextColor(Color.RED);
		msgInfo4.setText("注：为了避免您的经济损失，已将充值卡余额存入到您的余额钱包！");

		msgLayout2.addView(msgInfo4);

		msgLayout.addView(msgInfo1);
		msgLayout.addView(msgInfo2);
		msgLayout.addView(msgInfo3);
		msgLayout.addView(msgLayout2);

		rootLayout.addView(msgLayout);

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);

		LinearLayout loginBtnLayout = new LinearLayout(context);
		loginBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		// The single cell keeps weight 1 and 16 dp on both sides, and its right gravity pushes the
		// confirm button to the right edge.
		loginBtnLayout.setPadding(LoginViewFactory.dpToPx(context, 16), 0, LoginViewFactory.dpToPx(context, 16), 0);
		loginBtnLayout.setGravity(Gravity.RIGHT);

		// The confirm button reuses the loginButton field, and this builder leaves registerButton
		// as it was.
		this.loginButton = new LoginViewFactory(context).buildQuickLoginButton("确    定", false);

		loginBtnLayout.addView(loginButton);

		btnLayout.addView(loginBtnLayout);

		// for space
		LinearLayout space2Layout = new LinearLayout(context);
		space2Layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16)));

		rootLayout.addView(btnLayout);
		rootLayout.addView(space2Layout);

		RelativeLayout frameLayout = new RelativeLayout(context);
		int dialogWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int dialogHeight = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(dialogWidth,
				dialogHeight);

		frameLayout.setLayoutParams(contentParams);
		frameLayout.addView(rootLayout);
		// The confirm button goes to RechargeConfirmClickListener rather than to the login flow.
		loginButton.setOnClickListener(new RechargeConfirmClickListener(this, payType, callback, context,
				name, transId, price, desc));
		return frameLayout;
	}
}
