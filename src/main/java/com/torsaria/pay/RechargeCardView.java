/*
 * Builds the scrollable form for paying with a phone top-up card entirely in code. It contains a
 * title bar, the amount, a notice, a denomination spinner, numeric fields for card serial and
 * password, a warning and a confirm button. createRechargeView assembles the view tree and hands
 * the input fields and order details to the button's click listener. wrapWithBorder and the two
 * createRoundedDrawable overloads supply the rounded backgrounds and orange frames. selectedAmount
 * is static and package-visible, so its value outlives the view.
 */
package com.torsaria.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RechargeCardView {

	/**
	 * Starts at 0 and is reset to 100 on every createRechargeView call, matching the spinner's
	 * preselected index 4.
	 */
	static int selectedAmount = 0;

	/**
	 * Returns the root ScrollView, or null after printing the stack trace if any step throws, so
	 * callers must handle null. The dialog, listener and order fields are not used for layout;
	 * they are only passed on to the click listener.
	 */
	protected static View createRechargeView(final Context context,
			final Dialog dialog, final String tradeId,
			final String extra1, final float amount, final String productName,
			final String productDesc, final String callbackUrl,
			final PayResultListener listener) {
		try {
			int displaysize = PayTools.getDisplaySize(context);

			// Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
			// this array rounds only the top corners by 7 and roundnessBottom rounds only the
			// bottom ones.
			float[] roundnessTop = new float[] { 7, 7, 7, 7, 0, 0, 0, 0 };
			float[] roundnessBottom = new float[] { 0, 0, 0, 0, 7, 7, 7, 7 };
			// A grey-white-grey top-to-bottom gradient, shared by the 3-pixel line under the tip
			// and the 5-pixel mid line.
			int[] colorsForMidLine = new int[] { Color.parseColor("#dddddd"),
					Color.parseColor("#ffffff"), Color.parseColor("#dddddd") };
			GradientDrawable midLineDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, colorsForMidLine);

			final ScrollView scrollView = new ScrollView(context);
			scrollView.setVerticalScrollBarEnabled(false);
			ShapeDrawable tmpWhiteDrawable = createRoundedDrawable(7, "#FFFFFF");
			scrollView.setBackgroundDrawable(tmpWhiteDrawable);
			LinearLayout scrollWrapLayout = new LinearLayout(context);
			// 1 is LinearLayout.VERTICAL, so the title, body and button container stack from top
			// to bottom.
			scrollWrapLayout.setOrientation(1);

			TextView topTitleLayout = new TextView(context);
			// 17 is Gravity.CENTER; a text colour of -1 is opaque white, which shows on the dark
			// title background.
			topTitleLayout.setGravity(17);
			topTitleLayout.setText("充值卡支付");
			topTitleLayout.setTextSize(20);
			topTitleLayout.setTextColor(-1);

			// 标题背景设为上圆角深灰色
			ShapeDrawable greydarkDrawable = createRoundedDrawable(
					roundnessTop, "#4D586E");
			topTitleLayout.setBackgroundDrawable(greydarkDrawable);

			LinearLayout innerLayout = new LinearLayout(context);
			innerLayout.setOrientation(1);
			innerLayout.setBackgroundColor(-1);

			LinearLayout textViewlayout = new LinearLayout(context);
			TextView statelabel = new TextView(context);
			statelabel.setText("支付金额：");
			statelabel.setTextSize(16);
			statelabel.setTextColor(Color.BLACK);
			statelabel.setFocusableInTouchMode(true);
			TextView statevalue = new TextView(context);
			statevalue.setText("￥" + amount);
			statevalue.setTextSize(16);
			statevalue.setTextColor(Color.parseColor("#FF8C00"));
			statevalue.setFocusableInTouchMode(true);
			textViewlayout.addView(statelabel);
			textViewlayout.addView(statevalue);

			TextView tip = new TextView(context);
			tip.setText("该支付方式仅适用中国移动、中国联通、中国电信手机话费充值卡。");
			tip.setTextSize(15);
			tip.setTextColor(Color.BLACK);

			LinearLayout tiplayout = new LinearLayout(context);
			// -1 is MATCH_PARENT and 3 is the height in pixels, giving a thin full-width
			// separator.
			LinearLayout.LayoutParams tipparams = new LinearLayout.LayoutParams(
					-1, 3);
			tiplayout.setLayoutParams(tipparams);
			tiplayout.setBackgroundDrawable(midLineDrawable);

			LinearLayout layoutForspinner = new LinearLayout(context);
			layoutForspinner.setOrientation(1);

			TextView cardsLabel = new TextView(context);
			cardsLabel.setText("充值卡面额：");
			cardsLabel.setTextSize(16);
			cardsLabel.setTextColor(Color.BLACK);
			cardsLabel.setFocusableInTouchMode(true);

			RelativeLayout spinnerFrame = new RelativeLayout(context);

			ImageView imageView = new ImageView(context);
			RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
					-2, -2);
			// Rules 11 and 15 are ALIGN_PARENT_RIGHT and CENTER_VERTICAL. Because the icon is
			// added to spinnerFrame after the spinner, it sits over the spinner's right edge.
			imgparams.addRule(11);
			imgparams.addRule(15);
			imageView.setLayoutParams(imgparams);
			imageView.setImageResource(17301506);

			Spinner spinner = new Spinner(context);
			spinner.setBackgroundResource(17301526);
			spinner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			spinner.setPrompt("请选择充值卡相应面额");

			int[] cardAmounts = { 10, 20, 30, 50, 100, 200, 300 };
			// getIdentifier returns 0 when the app has no array resource of that name, which
			// selects the built-in list below.
			int stringArrayId = context.getResources().getIdentifier(
					StringDecoder.decode(StringKeys.CARD_AMOUNT_ARRAY_NAME), "array",
					context.getPackageName());
			if (stringArrayId != 0) {
				ArrayAdapter adapter = ArrayAdapter.createFromResource(context,
						stringArrayId, 17367048);
				adapter.setDropDownViewResource(17367049);
				spinner.setAdapter(adapter);
			} else {
				// The fallback labels come from cardAmounts in order, "10元" through "300元", so
				// list position i matches cardAmounts[i].
				List<String> adapter = new ArrayList<String>();
				adapter.add(cardAmounts[0] + "元");
				adapter.add(cardAmounts[1] + "元");
				adapter.add(cardAmounts[2] + "元");
				adapter.add(cardAmounts[3] + "元");
				adapter.add(cardAmounts[4] + "元");
				adapter.add(cardAmounts[5] + "元");
				adapter.add(cardAmounts[6] + "元");
				ArrayAdapter spinnerAdapter = new ArrayAdapter(context, 17367048,
						adapter);
				spinnerAdapter.setDropDownViewResource(17367049);
				spinner.setAdapter(spinnerAdapter);
			}

			// Index 4 is the fifth entry, 100 in cardAmounts. selectedAmount is set directly so it
			// already holds 100 before any callback reaches the listener attached below.
			spinner.setSelection(4, true);
			selectedAmount = cardAmounts[4];
			// getSelectedView can return null before the spinner is laid out; this try block keeps
			// that exception from aborting the whole build.
			try {
				TextView tv = (TextView) spinner.getSelectedView();
				tv.setTextColor(Color.RED);
			} catch (Exception e) {
				e.printStackTrace();
			}
			spinner.setOnItemSelectedListener(new CardAmountSelectedListener(cardAmounts,
					context));

			// Replaces the background resource set earlier, so only the orange frame from
			// wrapWithBorder shows around the spinner.
			spinner.setBackgroundColor(Color.TRANSPARENT);
			spinnerFrame.addView(spinner);
			spinnerFrame.addView(imageView);

			LinearLayout borderlayout = new LinearLayout(context);
			LinearLayout borderlayoutSpinner = wrapWithBorder(context,
					spinnerFrame);
			borderlayout.addView(borderlayoutSpinner);

			layoutForspinner.addView(cardsLabel);
			layoutForspinner.addView(borderlayout);

			LinearLayout idlayout = new LinearLayout(context);
			idlayout.setOrientation(1);

			final EditText idValue = new EditText(context);
			LinearLayout.LayoutParams idparams = new LinearLayout.LayoutParams(
					-1, -2);
			idValue.setLayoutParams(idparams);
			idValue.setHint("充值卡序列号");
			// Input type 2 is TYPE_CLASS_NUMBER, so both the serial and password fields accept
			// digits from a numeric keyboard.
			idValue.setInputType(2);
			idValue.setTextColor(Color.BLACK);
			idValue.setBackgroundColor(Color.TRANSPARENT);

			LinearLayout iddLayout = wrapWithBorder(context, idValue);
			idlayout.addView(iddLayout);

			LinearLayout passlayout = new LinearLayout(context);
			passlayout.setOrientation(1);

			final EditText pass = new EditText(context);
			pass.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams passparams = new LinearLayout.LayoutParams(
					-1, -2);
			pass.setLayoutParams(passparams);
			pass.setHint("充值卡密码");
			pass.setInputType(2);
			pass.setTextColor(Color.BLACK);
			pass.setBackgroundColor(Color.TRANSPARENT);

			LinearLayout passLayout = wrapWithBorder(context, pass);
			passlayout.addView(passLayout);

			LinearLayout layoutForMidLine = new LinearLayout(context);
			LinearLayout.LayoutParams paramsForMidLine = new LinearLayout.LayoutParams(
					-1, 5);
			layoutForMidLine.setLayoutParams(paramsForMidLine);
			layoutForMidLine.setBackgroundDrawable(midLineDrawable);

			TextView midTextView = new TextView(context);
			midTextView
					.setText("*注意：请确保所选面额与卡实际面额一致，否则将可能导致充值失败、意外销卡或者资金损失。");
			midTextView.setTextSize(15);
			midTextView.setTextColor(Color.parseColor("#FF8C00"));

			LinearLayout layoutForButtonContainer = new LinearLayout(context);
			layoutForButtonContainer.setGravity(17);
			// 使button容器下圆角 设置白色
			ShapeDrawable bottomRoundDrawable = createRoundedDrawable(
					roundnessBottom, "#FFFFFF");
			layoutForButtonContainer.setBackgroundDrawable(bottomRoundDrawable);
			Button button = new Button(context);
			button.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			button.setText("确定支付");
			button.setTextSize(18);
			// The listener receives the EditText views themselves, not their text, so it reads
			// whatever has been typed at click time.
			button.setOnClickListener(new CardPayClickListener(
					idValue, pass, amount, context, dialog, tradeId,
					extra1, productName, productDesc, callbackUrl, listener));

			// Three padding sets are used: 320 and 240 get scaled-down values, for example
			// innerLayout padding 7 and 5 instead of 10. Any other displaysize gets the largest
			// set.
			if (displaysize == 320) {
				topTitleLayout.setPadding(0, 8, 0, 8);
				innerLayout.setPadding(7, 7, 7, 7);
				textViewlayout.setPadding(7, 0, 0, 0);
				tip.setPadding(7, 7, 7, 7);
				layoutForspinner.setPadding(10, 7, 10, 7);
				imageView.setPadding(0, 0, 13, 0);
				idlayout.setPadding(10, 7, 10, 7);
				passlayout.setPadding(10, 7, 10, 7);
				midTextView.setPadding(7, 0, 10, 0);
				layoutForButtonContainer.setPadding(13, 7, 13, 13);
			} else if (displaysize == 240) {
				topTitleLayout.setPadding(0, 6, 0, 6);
				innerLayout.setPadding(5, 5, 5, 5);
				textViewlayout.setPadding(5, 0, 0, 0);
				tip.setPadding(5, 5, 5, 5);
				layoutForspinner.setPadding(8, 5, 8, 5);
				imageView.setPadding(0, 0, 10, 0);
				idlayout.setPadding(8, 5, 8, 5);
				passlayout.setPadding(8, 5, 8, 5);
				midTextView.setPadding(5, 0, 5, 0);
				layoutForButtonContainer.setPadding(10, 5, 10, 10);
			} else {
				topTitleLayout.setPadding(0, 12, 0, 12);
				innerLayout.setPadding(10, 10, 10, 10);
				textViewlayout.setPadding(10, 0, 0, 0);
				tip.setPadding(10, 10, 10, 10);
				layoutForspinner.setPadding(15, 10, 15, 10);
				imageView.setPadding(0, 0, 20, 0);
				idlayout.setPadding(15, 10, 15, 10);
				passlayout.setPadding(15, 10, 15, 10);
				midTextView.setPadding(10, 0, 10, 0);
				layoutForButtonContainer.setPadding(20, 10, 20, 20);
			}

			// The order of these addView calls fixes the on-screen order from top to bottom.
			layoutForButtonContainer.addView(button);
			innerLayout.addView(tip);
			innerLayout.addView(tiplayout);
			innerLayout.addView(layoutForspinner);
			innerLayout.addView(idlayout);
			innerLayout.addView(passlayout);
			innerLayout.addView(midTextView);
			scrollWrapLayout.addView(topTitleLayout);
			scrollWrapLayout.addView(innerLayout);
			scrollWrapLayout.addView(layoutForButtonContainer);
			scrollView.addView(scrollWrapLayout);
			return scrollView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Produces a 2-pixel orange rounded frame around wrappedView. The outer radius-7 orange
	 * background shows through its 2-pixel padding around an inner white layout of radius 6. The
	 * inner layout's bottom padding of -2 lets the content reach 2 pixels lower.
	 */
	private static LinearLayout wrapWithBorder(Context context, View wrappedView) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				-1, -1);
		LinearLayout borderLT = new LinearLayout(context);
		borderLT.setGravity(Gravity.CENTER);
		borderLT.setPadding(2, 2, 2, 2);
		ShapeDrawable orangeDrawable = createRoundedDrawable(7,
				"#FF8C00");
		borderLT.setBackgroundDrawable(orangeDrawable);

		LinearLayout borderLB = new LinearLayout(context);
		borderLB.setGravity(Gravity.CENTER);
		borderLB.setPadding(0, 0, 0, -2);
		borderLB.setLayoutParams(params);
		ShapeDrawable whiteDrawable = createRoundedDrawable(6,
				"#FFFFFF");
		borderLB.setBackgroundDrawable(whiteDrawable);
		borderLB.addView(wrappedView);
		borderLT.addView(borderLB);
		return borderLT;
	}

	/**
	 * Uses the same radius for all eight x/y values, so every corner rounds equally. Null inset
	 * arrays make the shape solid, and Color.parseColor throws IllegalArgumentException on an
	 * unparseable colour string.
	 */
	private static ShapeDrawable createRoundedDrawable(float facet, String color) {
		float[] roundness = new float[] { facet, facet, facet, facet, facet,
				facet, facet, facet };
		Shape rectShape = new RoundRectShape(roundness, null, null);
		ShapeDrawable innerShape = new ShapeDrawable(rectShape);
		innerShape.getPaint().setColor(Color.parseColor(color));

		return innerShape;
	}

	/**
	 * Takes the eight radii as given, so callers can round only some corners, as with roundnessTop
	 * and roundnessBottom.
	 */
	private static ShapeDrawable createRoundedDrawable(float[] roundness,
			String color) {
		Shape rectShape = new RoundRectShape(roundness, null, null);
		ShapeDrawable innerShape = new ShapeDrawable(rectShape);
		innerShape.getPaint().setColor(Color.parseColor(color));

		return innerShape;
	}
}
