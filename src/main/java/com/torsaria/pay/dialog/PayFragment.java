/*
 * Passes payment details to a PaySuccessView through static fields: a factory method stores them,
 * and onCreateView reads them back when the fragment builds its view. The fields are static, so
 * every instance shares them, and the latest create call decides what all fragments show.
 * createWithAmount sets only the context and amount. The other fields keep whatever values an
 * earlier create call gave them, or stay at empty strings and a null listener.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsaria.pay.PayResultListener;

public class PayFragment extends Fragment {
	static String orderNo = "";
	static String description = "";
	static String extra = "";
	static float amount = 0;
	static String reserved1 = "";
	static String reserved2 = "";
	static String reserved3 = "";
	static String payType = "";
	static String payKey = "";
	static String payChannel = "";
	static PayResultListener resultListener;
	static Context appContext;

	public static PayFragment createWithAmount(Context context,
			float amount) {
		PayFragment fragment = new PayFragment();
		appContext = context;
		PayFragment.amount = amount;
		return fragment;
	}

	public static PayFragment create(Context context, String orderNo,
			String payType, String payKey, String payChannel,
			float amount, String extra, PayResultListener resultListener) {
		PayFragment fragment = new PayFragment();
		appContext = context;
		PayFragment.payType = payType;
		PayFragment.payKey = payKey;
		PayFragment.payChannel = payChannel;
		PayFragment.amount = amount;
		PayFragment.extra = extra;
		PayFragment.resultListener = resultListener;
		PayFragment.orderNo = orderNo;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// payKey is passed in the view's description slot, so it is the value that reaches
		// ConfirmClickListener as the description.
		return new PaySuccessView().createView(appContext, orderNo, payType,
				payKey, payChannel, amount, extra, resultListener, this);
	}
}
