/*
 * Builds the account login panel and creates the dropdown of saved accounts. buildView prefills
 * the account and password, preferring the current account in SharedPreferences and falling back
 * to the last stored account. It sizes the card from the screen width and wires the login and
 * register buttons. The account field's icon runs ToggleAccountListCallback, which calls
 * showAccountPopup to build accountPopup on top of AccountListAdapter2. The fields accountInput,
 * passwordInput, accountPopup and popupYOffset are package-visible and shared with those
 * listeners. showAccountPopup only creates the popup; callers show it with showAsDropDown.
 */
package com.torsaria.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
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

import java.util.List;

public class AccountLoginPanel {
	/**
	 * Null until showAccountPopup runs; DeleteAccountListener sets it back to null once the last
	 * account is removed, which makes ToggleAccountListCallback rebuild it.
	 */
	PopupWindow accountPopup;
	EditText accountInput;
	EditText passwordInput;
	private Button registerButton;
	private Button loginButton;
	/**
	 * Set by showAccountPopup to the account field height plus 8, and read by AccountListAdapter2
	 * as the row height.
	 */
	int popupYOffset;

	/**
	 * context must be an Activity, because it is cast below to read the window size; any other
	 * Context throws ClassCastException.
	 */
	public View buildView(Context context, PayCallback payCallback,PageListener pageListener) {
		String oldAccount = "";
		String oldPassword = "";
		// Order matters: the last element of this list is the fallback account.
		List<String> accounts = new AccountStore(context).listAccounts(new AccountStore(context).load());
		SharedPreferences msharedPreferences = context
				.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Activity.MODE_PRIVATE);

		String key = com.torsaria.pay.StringDecoder.decode(ResourceKeys.CURRENT_ACCOUNT);
		String account;
		// A stored current account wins; an empty string means none is stored.
		if ((account = msharedPreferences.getString(key, "")) != null && !"".equals(account)) {
			oldAccount = account;
			oldPassword = new AccountStore(context)
					.getPassword(oldAccount);
		} else {
			// Falls back to the newest stored account; with no accounts, both fields start as "".
			if (accounts.size() > 0) {
				oldAccount = accounts.get(accounts.size() - 1);
				oldPassword = new AccountStore(context)
						.getPassword(oldAccount);
			}
		}

		LinearLayout v_root = new LinearLayout(context);
		DisplayHelper.getInstance(context).getScreenWidth();
		// Width trace: when the mode is 1, y = width·2 − 50, so a 720 px screen gives (1440 −
		// 50)/2 = 695 px; any other mode gives width/2, for example 360 px.
		int density = DisplayHelper.getInstance(context).getScreenMode(context);
		int y;
		if (1 == density) {
			y = DisplayHelper.getInstance(context).getScreenWidth() * 2 - 50;
		} else if (2 == density) {
			y = DisplayHelper.getInstance(context).getScreenWidth();
		} else {
			y = DisplayHelper.getInstance(context).getScreenWidth();
		}
		v_root.setLayoutParams(new ViewGroup.LayoutParams(y / 2, LayoutParams.WRAP_CONTENT));
		v_root.setOrientation(LinearLayout.VERTICAL);
		v_root.setBackgroundResource(context.getResources().getIdentifier(com.torsaria.pay.StringDecoder.decode(ResourceKeys.PANEL_BACKGROUND),
				com.torsaria.pay.StringDecoder.decode(ResourceKeys.DRAWABLE_TYPE), context.getPackageName()));
		v_root.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);
		
		LinearLayout v_loginpanel = new LinearLayout(context);
		v_loginpanel.setOrientation(LinearLayout.VERTICAL);
		v_loginpanel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The title bar gets EmptyActionCallback, so its action does nothing.
		v_root.addView(new LoginViewFactory(context).buildTitleBar("余额钱包账号登录", false, new EmptyActionCallback(this), false, true));
		LinearLayout blankVrewLinearLayout0 = new LinearLayout(context);
		blankVrewLinearLayout0.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8)));
		v_root.addView(blankVrewLinearLayout0);
		
		ImageView v_pay_logo = new ImageView(context);
		v_pay_logo.setBackgroundResource(context.getResources().getIdentifier(com.torsaria.pay.StringDecoder.decode(ResourceKeys.LOGIN_LOGO),
				com.torsaria.pay.StringDecoder.decode(ResourceKeys.DRAWABLE_TYPE), context.getPackageName()));
		v_root.addView(v_pay_logo);
		

		LinearLayout blankVrewLinearLayout1 = new LinearLayout(context);
		blankVrewLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16)));
		v_root.addView(blankVrewLinearLayout1);
		
		v_root.addView(v_loginpanel);

		LinearLayout v_input_panel = new LinearLayout(context);
		v_input_panel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		v_input_panel.setOrientation(LinearLayout.VERTICAL);

		boolean ifShowRightIconButton = false;
		// Reloads the store: the dropdown icon is shown only when more than one account is stored.
		if (new AccountStore(context).listAccounts(new AccountStore(context).load()).size() > 1) {
			ifShowRightIconButton = true;
		}

		// The password row is built first so its EditText paddings can be handed to the account
		// field to match the insets; index 0 is the row container and index 1 is the EditText.
		List<View> pwdGroup = new LoginViewFactory(context).buildPasswordField(oldPassword, false, false);
		passwordInput = (EditText) pwdGroup.get(1);
		passwordInput.setText(oldPassword);
		// ClearPasswordCallback empties the password field when invoked, and
		// ToggleAccountListCallback opens or closes the dropdown; buildAccountField decides when
		// each one runs.
		List<View> accountInputGroup = new LoginViewFactory(context).buildAccountField(
				oldAccount,new ClearPasswordCallback(this) ,new ToggleAccountListCallback(this, context), ifShowRightIconButton,
				pwdGroup.get(1).getPaddingLeft(),
				pwdGroup.get(1).getPaddingTop(),
				pwdGroup.get(1).getPaddingBottom());
		accountInput = (EditText) accountInputGroup.get(1);
		accountInput.setText(oldAccount);
		v_input_panel.addView(accountInputGroup.get(0));

		LinearLayout blankVrewLinearLayout2 = new LinearLayout(context);
		blankVrewLinearLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16)));
		v_input_panel.addView(blankVrewLinearLayout2);
		
		v_input_panel.addView(pwdGroup.get(0));

		v_loginpanel.addView(v_input_panel);

		passwordInput.setText(oldPassword);

		LinearLayout v_bottom_action_panel = new LinearLayout(context);
		v_bottom_action_panel.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		v_bottom_action_panel.setOrientation(LinearLayout.HORIZONTAL);
		v_bottom_action_panel.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);

		LinearLayout v_quick_regist = new LinearLayout(context);
		v_quick_regist.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
		// Register and login halves each have weight 1, with mirrored 16/8 dp side padding, so
		// register sits at the left edge and login at the right.
		v_quick_regist.setPadding(LoginViewFactory.dpToPx(context, 16), 0, LoginViewFactory.dpToPx(context, 8), 0);

		v_quick_regist.setGravity(Gravity.LEFT);

		LinearLayout v_account__login = new LinearLayout(context);
		v_account__login.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
		v_account__login.setPadding(LoginViewFactory.dpToPx(context, 8), 0, LoginViewFactory.dpToPx(context, 16), 0);
		v_account__login.setGravity(Gravity.RIGHT);

		this.registerButton = new LoginViewFactory(context).buildQuickRegistButton("注    册", false);
		this.loginButton = new LoginViewFactory(context).buildQuickLoginButton("登    录", false);
		v_quick_regist.addView(registerButton);
		v_account__login.addView(loginButton);
		v_bottom_action_panel.addView(v_quick_regist);
		v_bottom_action_panel.addView(v_account__login);
		v_root.addView(v_bottom_action_panel);
		
		LinearLayout blankVrewLinearLayout3 = new LinearLayout(context);
		blankVrewLinearLayout3.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16)));
		v_root.addView(blankVrewLinearLayout3);

		// 顶层relative
		RelativeLayout v_container = new RelativeLayout(context);
		// 获取Activity窗口宽度、高度
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int screenHeight = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
		v_container.setLayoutParams(new RelativeLayout.LayoutParams(
				screenWidth, screenHeight));

		v_container.addView(v_root);

		// Login sends payCallback through LoginButtonListener; register routes through
		// ActionClickListener to pageListener.
		loginButton.setOnClickListener(new LoginButtonListener(this, context, payCallback));
		registerButton.setOnClickListener(new ActionClickListener(this, pageListener));

		return v_container;
	}

	/**
	 * Creates but does not show the popup. accountInput must already be laid out, because its
	 * height sets the row height and its width sets the popup width, and both are 0 before layout.
	 */
	final void showAccountPopup(final Context context, List<String> accounts, final EditText accountInput,final EditText passwordInput) {

        this.popupYOffset = accountInput.getHeight() + 8;
		
		
		
		// Only with more than one account is the saved current account removed, so a single
		// account still leaves one row. This changes the caller's list in place.
		if (accounts.size() > 1) {
			// 排除已保存的当前账号
			SharedPreferences msharedPreferences = context.getSharedPreferences(
					StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Activity.MODE_PRIVATE);
			String key = com.torsaria.pay.StringDecoder.decode(ResourceKeys.CURRENT_ACCOUNT);
			String payerId = "";
			if (!"".equals(payerId = msharedPreferences.getString(key, ""))) {
				// remove(Object) drops the first matching name; if the name is not in the list,
				// nothing changes.
				accounts.remove(payerId);
			}
		}

		AccountListAdapter2 accountItemAdapter = new AccountListAdapter2(this,
				context, accounts, accountInput, passwordInput);

		ListView accountListView = new ListView(context);
		accountListView.setCacheColorHint(Color.parseColor("#00000000"));
        accountListView.setDivider(null);
		accountListView.setAdapter(accountItemAdapter);

		// The new PopupWindow replaces any earlier one held in accountPopup.
		accountPopup = new PopupWindow(accountListView,
				accountInput.getWidth(), LayoutParams.WRAP_CONTENT, true);
		accountPopup.setFocusable(true);
		// 设置允许在外点击消失
		accountPopup.setOutsideTouchable(true);
        // All eight radii are 0, so the background has square corners.
        float[] outerR = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        RoundRectShape rr = new RoundRectShape(outerR, null, null);// 创建圆角矩形要画的形状
        ShapeDrawable drawable = new ShapeDrawable(rr);
        // 设置颜色
        drawable.getPaint().setColor (Color.parseColor("#fcfcfc"));
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions, which supports setOutsideTouchable above.
        accountPopup.setBackgroundDrawable(drawable);
	}
}
