/*
 * Builds the login dialog for the payment flow: the view is assembled in code from stored accounts
 * and preferences, then shown through LoginViewFactory with a result action. The builder keeps the
 * account and password fields, the drop-down popup and the dialog as package fields. The action
 * and listener classes reach these through their owner reference to toggle the popup, clear or
 * fill fields and cancel the dialog. buildLoginView must run before showUserPopup is reached,
 * since the popup is sized from the fields it creates.
 */
package com.torsaria.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torsaria.pay.StringDecoder;
import com.torsaria.pay.PayResultListener;

import java.util.List;

public class LoginDialogBuilder {

	/** 账号输入框 */
	EditText accountInput;
	/** 密码输入框 */
	EditText passwordInput;
	/** 用户列表下拉框 */
	PopupWindow userPopup;
	/**
	 * Set by showLogin; LoginResultAction and RegisterClickListener2 cancel it, and it stays null
	 * when only buildLoginView is used.
	 */
	Dialog dialog;
	
	
	private Button loginButton,registerButton;

	/**
	 * Row height for the drop-down, read by AccountListAdapter.getView.
	 */
	int itemHeight;
	
	/**
	 * 用户下拉框
	 * 
	 * @param context
	 * @param accounts
	 * @param accountInput
	 * @param passwordInput
	 */
	final void showUserPopup(Context context,
			final List accounts, final EditText accountInput,
			final EditText passwordInput) {

		// getHeight is 0 before layout, so a field that has not been laid out yet gives 8 px rows.
		this.itemHeight = accountInput.getHeight() + 8;
		// With two or more accounts the remembered last account is removed from the passed list
		// itself, so the drop-down offers only the other names; a single account is always listed.
		if (accounts.size() > 1) {
			SharedPreferences shared = context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
			String lastAccount = shared.getString(StringDecoder.decode(ResourceKeys.LAST_ACCOUNT), "");
			if (!"".equals(lastAccount)) {
				accounts.remove(lastAccount);
			}
		}
		AccountListAdapter adapter = new AccountListAdapter(this,context,
				accounts, accountInput, passwordInput);
		ListView codeListView = new ListView(context);
		codeListView.setCacheColorHint(Color.parseColor("#00000000"));
		codeListView.setDivider(null);
		codeListView.setAdapter(adapter);
		// Popup width matches the account field so the list drops down flush under it; focusable
		// plus outside-touchable lets a tap elsewhere close it.
		this.userPopup = new PopupWindow(codeListView,
				accountInput.getWidth(), LayoutParams.WRAP_CONTENT, true);
		this.userPopup.setFocusable(true);
		this.userPopup.setOutsideTouchable(true);

		// 设置背景
		float[] outerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(Color.parseColor("#fcfcfc"));
		this.userPopup.setBackgroundDrawable(drawable);
	}

	/**
	 * 显示登录对话框
	 * 
	 * @param context
	 * @param orderNo
	 * @param productName
	 * @param productDesc
	 * @param extraData
	 * @param amount
	 * @param channel
	 * @param listener
	 * @param callBack 登录结果回调
	 * @param callBack2 传给注册面板的回调
	 */
	public void showLogin(Context context, final String orderNo, final String productName,
			final String productDesc, final String extraData, final float amount,
			final String channel, PayResultListener listener,
			PayCallback callBack, PayCallback2 callBack2) {

		// The view is built first so its fields exist before the dialog is shown.
		View view = buildLoginView(context, orderNo, productName,productDesc,extraData,amount,channel,listener,callBack,callBack2);

		LoginViewFactory factory = new LoginViewFactory(context);
		// The returned dialog is kept in the dialog field; LoginResultAction holds this builder so
		// it can cancel that same dialog.
		dialog = factory.showDialog(view, new LoginResultAction(this,productName,listener,context,orderNo,productDesc,amount,channel));
		

	}

	/**
	 * 创建登录框body()
	 * 
	 * @param context
	 * @param orderNo
	 * @param productName
	 * @param productDesc
	 * @param extraData
	 * @param amount
	 * @param channel
	 * @param listener
	 * @param callBack 登录结果回调
	 * @param callBack2 传给注册面板的回调
	 * @return 登录页面视图
	 */
	public View buildLoginView(Context context, final String orderNo, final String productName, 
			final String productDesc, final String extraData, final float amount,
			final String channel, PayResultListener listener, PayCallback callBack, final PayCallback2 callBack2) {

		
		String accountStr = "";
		String passwordStr = "";
		List accounts = new AccountStore(context).listAccounts(new AccountStore(context).load());
		SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
		String lastLoginAccount = sharedPreferences.getString(StringDecoder.decode(ResourceKeys.LAST_ACCOUNT), "");
		// Prefill rule: the remembered last account wins; without one, the newest stored account
		// (last in the list) is used, and with no accounts both fields stay empty.
		if(lastLoginAccount == null || "".equals(lastLoginAccount)){
			if(accounts.size() > 0){
				accountStr = (String)accounts.get(accounts.size()-1);
				passwordStr = new AccountStore(context).getPassword(accountStr);
			}
		}else{
			accountStr = lastLoginAccount;
			passwordStr = new AccountStore(context).getPassword(lastLoginAccount);
		}
		
		
		
		
		LinearLayout loginWindow = new LinearLayout(context);
		
		DisplayHelper.getInstance(context).getScreenWidth();
		int screenType = DisplayHelper.getInstance(context).getScreenMode(context);
		// 按屏幕类型计算登录框宽度（屏幕宽度）
		int windowWidth;
		// Mode 1 doubles the width before halving below, e.g. a 720 px screen gives (1440 - 50) /
		// 2 = 695 px; every other mode gives half the screen, 360 px.
		if(1 == screenType){
			windowWidth = 2*DisplayHelper.getInstance(context).getScreenWidth() - 50;
		}else if(2 == screenType){
			windowWidth = DisplayHelper.getInstance(context).getScreenWidth();
		}else{
			windowWidth = DisplayHelper.getInstance(context).getScreenWidth();
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(windowWidth/2,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		loginWindow.setLayoutParams(params);
		loginWindow.setOrientation(LinearLayout.VERTICAL);
		loginWindow.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.LOGIN_BACKGROUND), StringDecoder.decode(ResourceKeys.DRAWABLE), context.getPackageName()));
		
		loginWindow.setPadding(0, LoginViewFactory.dpToPx(context, 16.0F), 0, 0);

		
		loginWindow.addView(new LoginViewFactory(context).buildTitleBar("\u4f59\u989d\u94b1\u5305\u8d26\u53f7\u767b\u5f55", false, new NoopAction(this), false, false));
		LinearLayout tempView = new LinearLayout(context);
		tempView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LoginViewFactory.dpToPx(context, 8.0F)));
		loginWindow.addView(tempView);
		
		
		
		ImageView logoView = new ImageView(context);
		logoView.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.LOGIN_LOGO), StringDecoder.decode(ResourceKeys.DRAWABLE), context.getPackageName()));
		loginWindow.addView(logoView);
		
		tempView = new LinearLayout(context);
		tempView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LoginViewFactory.dpToPx(context, 16.0F)));
		loginWindow.addView(tempView);
		
		LinearLayout upLayout = new LinearLayout(context);
		upLayout.setOrientation(LinearLayout.VERTICAL);
		upLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout subLayout = new LinearLayout(context);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		subLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 用户名
		boolean hasListToggle = false;
		List userList = new AccountStore(context).listAccounts(new AccountStore(context).load());
		// The drop-down toggle is only offered when more than one account is stored.
		if (userList.size() > 1) {
			// 保存多个账号，有下拉列表
			hasListToggle = true;
		}

		// 密码
		List passwordComments = new LoginViewFactory(context).buildPasswordField(passwordStr, false, false);
		// Index 1 of the returned list is the EditText and index 0 the container added to the
		// layout; the password field is built before the account field because its paddings are
		// copied into the account field.
		this.passwordInput = (EditText) passwordComments.get(1);
		this.passwordInput.setText(passwordStr);

		// 账号
		List accountComments = new LoginViewFactory(context).buildAccountField(accountStr,
				new ClearPasswordAction(this), new UserPopupToggleAction(this,context),
					hasListToggle,
				this.passwordInput.getPaddingLeft(),
				this.passwordInput.getPaddingTop(),
				this.passwordInput.getPaddingBottom());
		this.accountInput = (EditText) accountComments.get(1);
		// Account row goes in first, then a 16 dp spacer, then the password row, fixing their
		// top-to-bottom order.
		subLayout.addView((View) accountComments.get(0));
		
		
		LinearLayout temp = new LinearLayout(context);
		temp.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16.0F)));
		subLayout.addView(temp);
		
		subLayout.addView((View) passwordComments.get(0));


		upLayout.addView(subLayout);
		loginWindow.addView(upLayout);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setLayoutParams(new LayoutParams(-1, -2));
		// 0 is horizontal; gravities 3 and 5 below are LEFT and RIGHT, putting register in the
		// left half and login in the right half, each with weight 1.
		buttonLayout.setOrientation(0);
		buttonLayout.setPadding(0, LoginViewFactory.dpToPx(context, 16.0F), 0, 0);

		LinearLayout leftLayout = new LinearLayout(context);
		leftLayout.setLayoutParams(new LayoutParams(-1, -2, 1.0F));
		leftLayout.setPadding(LoginViewFactory.dpToPx(context, 16.0F), 0, LoginViewFactory.dpToPx(context, 8.0F), 0);
		leftLayout.setGravity(3);
		LinearLayout rightLayout = new LinearLayout(context);
		rightLayout.setLayoutParams(new LayoutParams(-1, -2, 1.0F));
		rightLayout.setPadding(LoginViewFactory.dpToPx(context, 8.0F), 0, LoginViewFactory.dpToPx(context, 16.0F), 0);
		rightLayout.setGravity(5);

		registerButton = new LoginViewFactory(context).buildQuickRegistButton("\u6ce8    \u518c", false);
		this.loginButton = new LoginViewFactory(context).buildQuickLoginButton("\u767b    \u5f55",false);
		
		leftLayout.addView(registerButton);
		rightLayout.addView(loginButton);
		buttonLayout.addView(leftLayout);
		buttonLayout.addView(rightLayout);
		
		// This spacer is created here but added after the button row, leaving 16 dp below the
		// buttons.
		LinearLayout temp1 = new LinearLayout(context);
		temp1.setLayoutParams(new LayoutParams(		LayoutParams.WRAP_CONTENT,LoginViewFactory.dpToPx(context, 16.0F)));
		
		loginWindow.addView(buttonLayout);

		loginWindow.addView(temp1);
		
		// 登录页面
		RelativeLayout contentLayout = new RelativeLayout(context);
		// The cast needs an Activity context; any other Context throws ClassCastException here.
		// The outer RelativeLayout is sized to the whole display, with the login window placed at
		// its top-left.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		contentLayout.setLayoutParams(layoutParams);

		contentLayout.addView(loginWindow);

		// 设置登录按钮事件
		this.loginButton.setOnClickListener(new LoginButtonListener(this,context,orderNo,productName,productDesc,extraData,amount,channel,listener,callBack));
		registerButton.setOnClickListener(new RegisterClickListener2(this,context,orderNo,productName,productDesc,extraData,amount,channel,listener,callBack,callBack2));

		return contentLayout;
	}

}
