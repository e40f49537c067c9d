package com.torsaria.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PayServer;

/** The pager dialog: login page first, register + login opens the wallet page; the result page OK reports and closes. */
@RunWith(RobolectricTestRunner.class)
public class WalletPagerTest {

	private PayServer server;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start(0);
		ServerConfig.primaryUrl = server.baseUrl();
		PayConnect.PAY_NAME = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		server.stop();
		PayConnect.PAY_NAME = null;
	}

	@Test
	public void registerInThePagerOpensTheWalletPage() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PayDialogFragment df = PayDialogFragment.newInstance(host, "order-1", "金币", 6f, "goods-1", "100 金币", "", null);
		host.getSupportFragmentManager().beginTransaction().add(df, "df").commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(df.getDialog().isShowing());
		assertEquals(1, PayDialogFragment.pageView.getCurrentItem());
		assertTrue(PayDialogFragment.progressPage.getView() != null);

		PayDialogFragment.getPageSwitcher().showPage(ResourceKeys.REGISTER_PAGE);
		assertEquals(0, PayDialogFragment.pageView.getCurrentItem());

		RegisterFormBuilder form = new RegisterFormBuilder();
		form.buildView(host, PayDialogFragment.getChannelPage(), PayDialogFragment.getResultHandler(), PayDialogFragment.getPageSwitcher());
		form.accountInput.setText("pageruser1");
		form.passwordInput.setText("abc123");
		new RegisterSubmitListener(form, host, PayDialogFragment.getChannelPage(), PayDialogFragment.getResultHandler()).onClick(null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("pageruser1", PayConnect.PAY_NAME);
		assertEquals(2, PayDialogFragment.pageView.getCurrentItem());
		assertTrue(((android.support.v4.app.Fragment) PayDialogFragment.pages.get(2)).getView() != null);
	}

	@Test
	public void resultPageOkReportsToTheListener() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<String> results = new ArrayList<String>();
		PayResultListener listener = new PayResultListener() {
			public void onPayFinish(Context ctx, String orderId, int code, String msg, int payType, float amount, String goodsName) {
				results.add(orderId + "|" + code + "|" + payType + "|" + amount);
			}
		};
		PayDialogFragment df = PayDialogFragment.newInstance(host, "order-2", "金币", 6f, "goods-2", "100 金币", "", listener);
		host.getSupportFragmentManager().beginTransaction().add(df, "df").commit();
		shadowOf(Looper.getMainLooper()).idle();

		// the wallet payment's result (PayRequestTask2 -> RechargeConfig) opens the result page
		PayDialogFragment.paymentStarter.onRechargeResult(host, "order-2", 1, "seq-1", 5, 6f, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, PayDialogFragment.pageView.getCurrentItem());
		View page = ((android.support.v4.app.Fragment) PayDialogFragment.pages.get(3)).getView();
		findButton(page, "确    定").performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[order-2|0|5|6.0]", results.toString());
		assertFalse(df.isAdded());
	}

	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
