package com.torsaria.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PayServer;

/** The pager dialog: opens on the login page, 注册 goes to the register page, register + login opens the wallet page. */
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
}
