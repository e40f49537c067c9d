/*
 * Thin wrappers over the Context's resources, its connectivity service and regular expressions.
 * getInstance builds a fresh object on every call, and that object holds only the given context.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 屏幕尺寸、屏幕方向、网络状态与输入校验的工具类
 */
public class DisplayHelper {
	private final Context context;

	private DisplayHelper(Context context) {
		this.context = context;
	}

	public static DisplayHelper getInstance(Context context) {
		return new DisplayHelper(context);
	}

	/** 屏幕宽度（像素） */
	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 屏幕方向：1 竖屏，2 横屏 */
	public int getScreenMode(Context context) {
		// Reads the passed context, not the stored one; Configuration can also report 0 when the
		// orientation is undefined.
		return context.getResources().getConfiguration().orientation;
	}

	/** 网络是否可用 */
	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 非空（去掉首尾空格后） */
	public boolean isNotEmpty(String str) {
		// Whitespace-only text counts as empty, and a null str throws NullPointerException.
		return !"".equals(str.trim());
	}

	/** 只含字母、数字、汉字和下划线 */
	public boolean hasNoSpecialChars(String str) {
		// The star also matches the empty string, so "" passes both this check and
		// isLettersOrDigits.
		return str.matches("[A-Za-z0-9_\u4e00-\u9fa5]*");
	}

	/** 只含字母或数字 */
	public boolean isLettersOrDigits(String str) {
		return str.matches("[A-Za-z0-9]*");
	}
}
