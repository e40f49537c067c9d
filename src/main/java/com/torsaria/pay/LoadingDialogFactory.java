/*
 * Builds an untitled full-screen dialog whose only content is a WebView that has JavaScript
 * enabled and is already loading the given URL; the caller must show it.
 */
package com.torsaria.pay;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 微信 H5 支付页：在对话框里用 WebView 打开 h5url
class LoadingDialogFactory {

	Dialog create(Context context, String h5Url) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing links
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(h5Url);
		dialog.setContentView(webView);
		return dialog;
	}
}
