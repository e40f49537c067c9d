/*
 * Builds a new AccountLoginPanel view on each onCreateView, wired to PayDialogFragment's static
 * channel page, which takes the login result, and its page switcher.
 */
package com.torsaria.pay.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分页对话框第 1 页：余额钱包账号登录（AccountLoginPanel）
 */
public class ProgressPage extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new AccountLoginPanel().buildView(getActivity(), PayDialogFragment.getChannelPage(),
				PayDialogFragment.getPageSwitcher());
	}
}
