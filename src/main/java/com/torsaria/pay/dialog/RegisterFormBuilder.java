/*
 * Builds the standalone registration form view and wires its listeners to state held in this
 * object. buildView stacks a title bar, a logo, account and password input rows, and a back/submit
 * bar in a vertical LinearLayout. It then wraps that column in a RelativeLayout sized to the whole
 * display. The listeners keep a reference to this builder: they read accountInput and
 * passwordInput, write accountText and passwordText, and reset editing, which gates the password
 * field's touch check. The fields are only assigned inside buildView, so it must run before any
 * listener fires, and context must be an Activity.
 */
package com.torsaria.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torsaria.pay.StringDecoder;

import java.util.List;

public class RegisterFormBuilder {
	/**
	 * Assigned in buildView from LoginViewFactory rows, so both are null until buildView has run.
	 */
	EditText accountInput;
	EditText passwordInput;
	private View accountRow;
	private View passwordRow;
	/**
	 * While true, PasswordInputTouchListener skips validation; the handlers wired in buildView
	 * only ever set it back to false.
	 */
	boolean editing = false;
	/**
	 * Snapshots of the input text, rewritten by the listeners before each validation.
	 */
	String accountText;
	String passwordText;

	/**
	 * Returns the outer RelativeLayout. payInfo and callback are passed through
	 * RegisterSubmitListener to RegisterTask, and pageListener is used only by the cancel button.
	 */
	public View buildView(final Context context, final PayCallback payInfo, final PayCallback2 callback, final PageListener pageListener) {
		
		float[] lvec=new float[]{5,5,5,5,5,5,5,5};
		RoundRectShape orc=new RoundRectShape(lvec, null, null);
		ShapeDrawable lsd=new ShapeDrawable(orc);
		lsd.getPaint().setColor(Color.parseColor("#99FF00FF"));
		
		
		
		LinearLayout lly_register = new LinearLayout(context);
		// The panel width is half of maxPanelWidth. In mode 1 it becomes 2*screenWidth-50, so on a
		// 1080-pixel screen the panel is (2160-50)/2 = 1055 pixels wide; any other mode gives 540.
		int maxPanelWidth = DisplayHelper.getInstance(context).getScreenWidth();
		int displayMode = DisplayHelper.getInstance(context).getScreenMode(context);
		if (1 == displayMode) {
			maxPanelWidth = 2
					* DisplayHelper.getInstance(context).getScreenWidth() - 50;
		} else if (2 == displayMode) {
			maxPanelWidth = DisplayHelper.getInstance(context).getScreenWidth();
		} else {
			maxPanelWidth = DisplayHelper.getInstance(context).getScreenWidth();
		}
		ViewGroup.LayoutParams leftRegisterPanel = new ViewGroup.LayoutParams(
				maxPanelWidth / 2, -2);
		lly_register.setLayoutParams(leftRegisterPanel);
		lly_register.setOrientation(LinearLayout.VERTICAL);
		// The background drawable is looked up by name at run time. If getIdentifier finds no
		// match it returns 0, and setBackgroundResource(0) leaves the panel with no background.
		lly_register.setBackgroundResource(context.getResources().getIdentifier(
				(StringDecoder.decode(ResourceKeys.REGISTER_BACKGROUND)),
				(StringDecoder.decode(ResourceKeys.DRAWABLE)), context.getPackageName()));
		
		lly_register.setPadding(0, LoginViewFactory.dpToPx(context,16), 0, 0);
		LoginViewFactory factory_register = new LoginViewFactory(context);

		// The FormResetCallback given to the title bar only clears editing.
		View titleBar_register = factory_register.buildTitleBar("余额钱包账号注册",false, new FormResetCallback(this), false,true);
		lly_register.addView(titleBar_register);

		LinearLayout.LayoutParams layoutTitleBar = new LinearLayout.LayoutParams(
				-2, LoginViewFactory.dpToPx(context,8));
		// Empty LinearLayouts act as fixed-height spacers between the stacked rows.
		LinearLayout blankLinearlayout0 = new LinearLayout(context);
		blankLinearlayout0.setLayoutParams(layoutTitleBar);
		lly_register.addView(blankLinearlayout0);

		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(context.getResources().getIdentifier(
				(StringDecoder.decode(ResourceKeys.REGISTER_LOGO)), (StringDecoder.decode(ResourceKeys.DRAWABLE)),
				context.getPackageName()));
		lly_register.addView(imageView);
		
		LinearLayout.LayoutParams layoutImage = new LinearLayout.LayoutParams(
				-2, LoginViewFactory.dpToPx(context,16));
		LinearLayout blankLinearlayout = new LinearLayout(context);
		blankLinearlayout.setLayoutParams(layoutImage);
		lly_register.addView(blankLinearlayout);
		
		LoginViewFactory factory = new LoginViewFactory(context);
		// Each input row list holds the row container at index 0 and its EditText at index 1. The
		// casts below depend on that order, just as the button bar's indices 0 to 2 do.
		List<View> userNameInputBar = factory.buildUserInputRow(true);
		List<View> passwordInputBar = factory.buildUserInputRow(false);

		accountRow = userNameInputBar.get(0);
		passwordRow = passwordInputBar.get(0);
		accountInput = (EditText) userNameInputBar.get(1);
		passwordInput = (EditText) passwordInputBar.get(1);
		// Index 0 of the bar is added to the column whole; indices 1 and 2 are its cancel and
		// register buttons.
		List<View> nextCancelBar = factory.buildBackAndSubmitBar(16, false);
		Button cancelBtn=(Button) nextCancelBar.get(1);
		Button registerBtn = (Button) nextCancelBar.get(2);
		lly_register.addView(accountRow);

		LinearLayout blankLinearlayout1 = new LinearLayout(context);
		// Unlike the dpToPx spacers, this gap between the two input rows is a fixed 30 pixels.
		LinearLayout.LayoutParams blankParams = new LinearLayout.LayoutParams(
				-2, 30);
		blankLinearlayout1.setLayoutParams(blankParams);
		lly_register.addView(blankLinearlayout1);

		lly_register.addView(passwordRow);
		lly_register.addView(nextCancelBar.get(0));

		LinearLayout.LayoutParams layoutButton = new LinearLayout.LayoutParams(
				-2, LoginViewFactory.dpToPx(context,16));
		LinearLayout blankLinearlayout2 = new LinearLayout(context);
		blankLinearlayout2.setLayoutParams(layoutButton);
		lly_register.addView(blankLinearlayout2);

		// The outer layout takes the full display size from the Activity's window manager, so a
		// context that is not an Activity makes this cast throw ClassCastException.
		RelativeLayout.LayoutParams relLayoutRegisterPanel = new RelativeLayout.LayoutParams(
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getWidth(), ((Activity) context).getWindowManager()
						.getDefaultDisplay().getHeight());
		RelativeLayout rel_layout_register_main_panel = new RelativeLayout(
				context);
		rel_layout_register_main_panel
				.setLayoutParams(relLayoutRegisterPanel);
		rel_layout_register_main_panel.addView(lly_register);
		
		// Listeners are attached last, after the input fields are assigned, because each one reads
		// them through this builder.
		accountInput.addTextChangedListener(new FormTextWatcher(this));
		passwordInput.setOnTouchListener(new PasswordInputTouchListener(this, context));
		cancelBtn.setOnClickListener(new FormCancelListener(this, pageListener));
		registerBtn.setOnClickListener(new RegisterSubmitListener(this, context, payInfo, callback));
		
		
		return rel_layout_register_main_panel;
	}

}
