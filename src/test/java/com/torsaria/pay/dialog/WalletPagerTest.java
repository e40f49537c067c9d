/*
 * Shows PayDialogFragment inside a FragmentActivity against an in-process PayServer and follows
 * its pager, whose items are register (0), login (1), wallet (2) and result (3). The fragment
 * keeps its pager and pages in static fields, so the tests read them after each idle of the main
 * looper. The first page shown depends on PayConnect.PAY_NAME: null opens the login page, and a
 * wallet name opens the wallet page. payFromWallet runs one whole wallet payment per call and
 * returns what its listener got as "order|code|payType|amount".
 */
package com.torsaria.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayView;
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

/** The pager dialog: login page first, register + login opens the wallet page; paying from the wallet balance. */
@RunWith(RobolectricTestRunner.class)
public class WalletPagerTest {

	private PayServer server;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start(0);
		ServerConfig.primaryUrl = server.baseUrl();
		// PAY_NAME is static, and these tests set it (directly or by registering); clearing it in
		// both setUp and tearDown keeps it from leaking across tests.
		PayConnect.PAY_NAME = null;
		// AsyncTask work runs inline: requests go out at once, and results wait on the main looper
		// until it is idled.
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
		// PAY_NAME is null here, so the dialog opens on item 1, the login page.
		assertTrue(df.getDialog().isShowing());
		assertEquals(1, PayDialogFragment.pageView.getCurrentItem());
		// The progress page's view exists even though it is not the current item.
		assertTrue(PayDialogFragment.progressPage.getView() != null);

		PayDialogFragment.getPageSwitcher().showPage(ResourceKeys.REGISTER_PAGE);
		assertEquals(0, PayDialogFragment.pageView.getCurrentItem());

		RegisterFormBuilder form = new RegisterFormBuilder();
		// The form is built on its own but wired to the pager's channel page, result handler and
		// page switcher, so its register result moves the dialog that is shown.
		form.buildView(host, PayDialogFragment.getChannelPage(), PayDialogFragment.getResultHandler(), PayDialogFragment.getPageSwitcher());
		// Set before the account exists: the server's addAccount keeps an existing balance, so the
		// login that follows register reports 8 rather than 0.
		server.setBalance("pageruser1", 8f);
		form.accountInput.setText("pageruser1");
		form.passwordInput.setText("abc123");
		new RegisterSubmitListener(form, host, PayDialogFragment.getChannelPage(), PayDialogFragment.getResultHandler()).onClick(null);
		shadowOf(Looper.getMainLooper()).idle();

		// Registering signs the account in, which sets PAY_NAME and switches the pager to the
		// wallet page.
		assertEquals("pageruser1", PayConnect.PAY_NAME);
		assertEquals(2, PayDialogFragment.pageView.getCurrentItem());
		// the wallet page shows the balance the server gave at login
		View wallet = ((android.support.v4.app.Fragment) PayDialogFragment.pages.get(2)).getView();
		TextView balance = (TextView) wallet.findViewById(host.getResources().getIdentifier("recharge_balance", "id", host.getPackageName()));
		// 8f reaches the page as the server's "8.00", shown with the ￥ sign.
		assertEquals("￥8.00", balance.getText().toString());
	}

	/** The wallet page's pay button: PayConnect.wapsPay -> PayRequestTask(2) -> the result page; its OK reports and closes. */
	@Test
	public void payingFromTheWalletBalance() {
		server.addAccount("payer1", "abc123");
		server.setBalance("payer1", 10f);
		// Setting a wallet name before the dialog opens makes it open on the wallet page, as
		// payFromWallet asserts.
		PayConnect.PAY_NAME = "payer1";
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Creates the PayConnect instance that the wallet page's pay path uses; it is closed at
		// the end of the test.
		PayConnect.getInstance("app-1", "pid-1", host);
		// Balance 10 covers 6: the server takes 6 off, and the listener gets code 0, pay type 5
		// and amount 6.0.
		assertEquals("[order-2|0|5|6.0]", payFromWallet(host, "order-2", false));
		assertEquals(4f, server.balance("payer1"), 0.001f);
		// Balance 4 is short of 6: the server refuses with 余额不足, the listener gets code 11 and
		// amount 0.0, and the balance is left alone.
		assertEquals("[order-3|11|5|0.0]", payFromWallet(host, "order-3", false));
		// with no listener of its own, the unpaid result reaches the app's global listener
		assertEquals("[order-4|11|5|0.0]", payFromWallet(host, "order-4", true));
		assertEquals(4f, server.balance("payer1"), 0.001f);
		PayConnect.getInstance(host).close();
	}

	/**
	 * Both listener paths report into results, and only one of them is set, so each result is
	 * counted once.
	 */
	private String payFromWallet(FragmentActivity host, String orderId, boolean globalListener) {
		final List<String> results = new ArrayList<String>();
		PayResultListener listener = new PayResultListener() {
			public void onPayFinish(Context ctx, String orderId, int code, String msg, int payType, float amount, String goodsName) {
				results.add(orderId + "|" + code + "|" + payType + "|" + amount);
			}
		};
		// Set on every call so that a global listener from an earlier call never reports this
		// order too.
		PayView.setPayResultListener(globalListener ? listener : null);
		PayDialogFragment df = PayDialogFragment.newInstance(host, orderId, "金币", 6f, "goods", "100 金币", "", globalListener ? null : listener);
		host.getSupportFragmentManager().beginTransaction().add(df, "df").commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, PayDialogFragment.pageView.getCurrentItem());

		View wallet = ((android.support.v4.app.Fragment) PayDialogFragment.pages.get(2)).getView();
		// Layout ids belong to the app package, so they are looked up by name at run time.
		wallet.findViewById(host.getResources().getIdentifier("recharge_pay", "id", host.getPackageName())).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, PayDialogFragment.pageView.getCurrentItem());
		View page = ((android.support.v4.app.Fragment) PayDialogFragment.pages.get(3)).getView();
		// The label, with its four spaces, must match exactly; otherwise findButton returns null
		// and the click throws.
		findButton(page, "确    定").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the result page also removes the fragment and clears the static pager, so the
		// next call builds a fresh one.
		assertFalse(df.isAdded());
		assertNull(PayDialogFragment.pageView); // the closed dialog's pager is released
		return results.toString();
	}

	/**
	 * Searches depth-first and returns the first Button whose whole text equals text.
	 */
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
