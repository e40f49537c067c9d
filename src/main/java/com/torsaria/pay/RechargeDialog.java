/*
 * Builds and shows the recharge dialog: an amount field with cancel and confirm buttons under a
 * title bar, wrapped in a window-sized container. show builds the view with buildView and keeps
 * the resulting Dialog in the dialog field, which DialogCancelListener reads to close it. The
 * confirm and cancel buttons hand this object to ConfirmClickListener and CancelClickListener
 * along with the payment arguments. pay picks a BalanceConnect method from the option at index
 * from and passes RechargeFragment's pay callback to every branch.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaria.pay.dialog.LoadingDialog;
import com.torsaria.pay.recharge.BalanceCallback;
import com.torsaria.pay.dialog.LoginViewFactory;
import com.torsaria.pay.recharge.RechargeFragment;
import com.torsaria.pay.dialog.DisplayHelper;

import java.util.List;

public class RechargeDialog {
	/**
	 * Null until show runs; DialogCancelListener checks it before cancelling.
	 */
	Dialog dialog;
	LoadingDialog loadingDialog;
	public void show(Context context,final String appId, String aPrivateKey,
			final float price, final String productName,String userName, String userPass,
			BalanceCallback payCallback,final int from,
			List payOptions, String title){
		// The view is built before the dialog exists, so its listeners can reach the dialog later
		// only through this object's dialog field.
		View v=buildView(context,appId, aPrivateKey,
			 price, productName,userName,  userPass,payCallback,from,payOptions,title);
		LoginViewFactory modal=new LoginViewFactory(context); 
		dialog=modal.showDialog(v, new DialogCancelListener(this));
		dialog.setCanceledOnTouchOutside(true); // 是否点背景取消
		
	}
	/**
	 * context must be an Activity, since the window size is read through a cast near the end; any
	 * other Context throws ClassCastException.
	 */
	public View buildView(Context context,final String appId, String aPrivateKey,
			 final float price, final String productName,final String userName, final String userPass,
			final BalanceCallback payCallback,final int from,final List payOptions, String title){
		LinearLayout mainLayout=new LinearLayout(context);
		DisplayHelper.getInstance(context).getScreenWidth();
		int mode = DisplayHelper.getInstance(context)
		.getScreenMode(context);

		
		int width = DisplayHelper.getInstance(context).getScreenWidth();
		
		// Screen mode 1 widens the panel, whose width is half of layoutWidth: a 720-pixel screen
		// gives (720 * 2 - 50) / 2 = 695 in mode 1 and 720 / 2 = 360 in every other mode.
		int layoutWidth = 0;
		if (mode == 1)
		{
			layoutWidth = width * 2 - 50;
		}
		else if (mode == 2)
		{
			layoutWidth = width;
		}
		else
		{
			layoutWidth = width;
		}
		mainLayout.setLayoutParams(new LayoutParams(layoutWidth/2,
				LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// This background and the divider image below are looked up by decoded resource names in
		// the app's own package at run time, not through generated ids.
		mainLayout.setBackgroundResource(context.getResources()
				.getIdentifier(
						StringDecoder.decode(StringKeys.dialogBackground),
						StringDecoder.decode(StringKeys.resourceType),
						context.getPackageName()));
		mainLayout.setPadding(0,LoginViewFactory.dpToPx(context, 16f), 0, 0);
		
		LoginViewFactory modal=  new LoginViewFactory(context);
		// The title bar's action is a no-op listener.
		View titleLayout=modal.buildTitleBar(title, false, new EmptyDialogListener(this), false, false);
		mainLayout.addView(titleLayout);
		
		// Fixed-height empty layouts act as vertical spacers: 8 dp here, then 16 dp after the
		// divider and after the buttons.
		LinearLayout interval=new LinearLayout(context);
		LinearLayout.LayoutParams inL = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8f));
		interval.setLayoutParams(inL);
		mainLayout.addView(interval);
		
		// 横线
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(context.getResources()
				.getIdentifier(
						StringDecoder.decode(StringKeys.lineImage),
						StringDecoder.decode(StringKeys.resourceType),
						context.getPackageName()));
	
		mainLayout.addView(imageView);
		
		LinearLayout interval2=new LinearLayout(context);
		LinearLayout.LayoutParams inL2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16f));
		interval2.setLayoutParams(inL2);
		mainLayout.addView(interval2);


		LinearLayout inputAmountLayout=new LinearLayout(context);
		
		inputAmountLayout.setOrientation(LinearLayout.HORIZONTAL);
		inputAmountLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		inputAmountLayout.setPadding(LoginViewFactory.dpToPx(context, 16f), 0, 0, 0);
		inputAmountLayout.setGravity(Gravity.LEFT);
		
		TextView leftName=new TextView(context);
		leftName.setText("充值金额： ");
		leftName.setTextSize(16);
		leftName.setTextColor(Color.BLACK);
		
		 // Kept in a package-visible field rather than a local; its width is pinned to 100 dp by
		 // equal minimum and maximum.
		 amountInput=new EditText(context);
		amountInput.setMaxLines(1);
		amountInput.setInputType(8192);
		amountInput.setMinWidth(LoginViewFactory.dpToPx(context, 100f));
		amountInput.setMaxWidth(LoginViewFactory.dpToPx(context, 100f));
		
		TextView rightName=new TextView(context);
		rightName.setText(" 元");
		rightName.setTextSize(16);
		rightName.setTextColor(Color.BLACK);
		
		inputAmountLayout.addView(leftName);
		inputAmountLayout.addView(amountInput);
		inputAmountLayout.addView(rightName);
		mainLayout.addView(inputAmountLayout);
		
		LinearLayout btnLayout=new LinearLayout(context);
		btnLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setPadding(0, LoginViewFactory.dpToPx(context, 16f), 0, 0);

		LinearLayout leftBtnLayout=new LinearLayout(context);
		// Both button halves take weight 1, splitting the row evenly; the outer padding is 16 dp
		// and the gap between the buttons is 8 + 8 dp.
		leftBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		leftBtnLayout.setPadding(LoginViewFactory.dpToPx(context, 16f), 0, LoginViewFactory.dpToPx(context, 8f), 0);
		leftBtnLayout.setGravity(Gravity.LEFT);
		
		LinearLayout rightBtnLayout=new LinearLayout(context);
		rightBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		rightBtnLayout.setPadding(LoginViewFactory.dpToPx(context, 8f), 0, LoginViewFactory.dpToPx(context, 16f), 0);
		rightBtnLayout.setGravity(Gravity.RIGHT);
		
		
		 cancelButton=new  LoginViewFactory(context).buildQuickRegistButton("取    消", false);
		 confirmButton=new  LoginViewFactory(context).buildQuickLoginButton("确    定", false);
		
		leftBtnLayout.addView(cancelButton);
		rightBtnLayout.addView(confirmButton);
		btnLayout.addView(leftBtnLayout);
		btnLayout.addView(rightBtnLayout);
		mainLayout.addView(btnLayout);
		
		
		LinearLayout interview2=new LinearLayout(context);
		LinearLayout.LayoutParams in2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16f));
		interview2.setLayoutParams(in2);
		mainLayout.addView(interview2);
		
		
		
		RelativeLayout relativeLayout=new RelativeLayout(context);
		// The outer RelativeLayout takes the full window size from the Activity's default display,
		// with the panel added as its only child.
		int winWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		int winHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(winWidth,winHeight));
		relativeLayout.addView(mainLayout);
		
		
		// Listeners are attached last, after both buttons exist; the confirm listener receives the
		// option list and index along with the payment and user arguments.
		confirmButton.setOnClickListener(new ConfirmClickListener(this,context,payOptions,from,appId,aPrivateKey,productName,userName,userPass,payCallback));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		
		return relativeLayout;
	}
	EditText amountInput;
	private Button confirmButton;
	private Button cancelButton;
	
	public void pay(Context context,final String appId, String aPrivateKey,
			 final float price, final String productName,String userName, String userPass,
			BalanceCallback payCallback,final int from,
			List payOptions){
		// payOptions holds Integer pay types, and from indexes into it; a non-Integer entry or an
		// out-of-range index throws before any payment starts, and a type other than 1, 2, 4 or 6
		// starts none.
		int payType = (Integer) payOptions.get(from);
		if (payType == 1) // 银行卡支付
		{
			// Type 1 switches on price: 500 or more goes to tclBankPay, and anything less, for
			// example 499.99, goes to bankPay; type 6 always uses tclBankPay.
			if (price >= 500) {
				BalanceConnect.getInstance(context).tclBankPay(context, appId, aPrivateKey, price, productName,
						userName, userPass,RechargeFragment.getPayCallback());
			} else {
				BalanceConnect.getInstance(context).bankPay(context, appId, aPrivateKey, price, productName,
						userName, userPass,RechargeFragment.getPayCallback());
			}

		} else if (payType == 2) // 支付宝支付
		{
			BalanceConnect.getInstance(context).aliPay(context, appId, aPrivateKey, price, productName,
					userName, userPass,RechargeFragment.getPayCallback());
		} else if (payType == 4) // 财付通支付
		{
			BalanceConnect.getInstance(context).tenPay(context, appId, aPrivateKey, price, productName,
					userName, userPass,RechargeFragment.getPayCallback());
		}else if (payType == 6)
		{
			BalanceConnect.getInstance(context).tclBankPay(context, appId, aPrivateKey, price, productName,
					userName, userPass,RechargeFragment.getPayCallback());
		}
		
		loadingDialog.dismiss();
	}
	
}
