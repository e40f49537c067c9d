package com.torsaria.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.PayServer;

/** Wallet accounts against the server stand-in: register then log in, a wrong password, saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class WalletAccountTest {

	private PayServer server;
	private Activity activity;
	private final List<String> logins = new ArrayList<String>();
	private final PayCallback loginCallback = new PayCallback() {
		public void onLoginResult(int code, String userName, String balance) {
			logins.add(code + "|" + userName + "|" + balance);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = PayServer.start(0);
		ServerConfig.primaryUrl = server.baseUrl();
		PayConnect.PAY_NAME = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		server.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the login page (AccountLoginPanel) and presses 登录. */
	private AccountLoginPanel login(String user, String password) {
		AccountLoginPanel panel = new AccountLoginPanel();
		activity.setContentView(panel.buildView(activity, loginCallback, null));
		idle();
		panel.accountInput.setText(user);
		panel.passwordInput.setText(password);
		new LoginButtonListener(panel, activity, loginCallback).onClick(null);
		idle();
		return panel;
	}

	@Test
	public void registerThenLogIn() {
		RegisterFormBuilder form = new RegisterFormBuilder();
		activity.setContentView(form.buildView(activity, loginCallback, new PayResultHandler(), null));
		form.accountInput.setText("walletuser1");
		form.passwordInput.setText("abc123");
		new RegisterSubmitListener(form, activity, loginCallback, null).onClick(null);
		idle();

		assertTrue(server.hasAccount("walletuser1"));
		// register is followed by a login with the same account
		assertTrue(logins.get(logins.size() - 1).startsWith("0|walletuser1|"));
		AccountStore store = new AccountStore(activity);
		assertTrue(store.listAccounts(store.load()).contains("walletuser1"));
		assertEquals("abc123", store.getPassword("walletuser1"));

		// the same name again is refused by the server
		new RegisterSubmitListener(form, activity, loginCallback, null).onClick(null);
		idle();
		assertEquals("用户名已存在!", lastLoadingMessage());
	}

	@Test
	public void wrongPasswordIsRefused() {
		server.addAccount("walletuser2", "abc123");
		login("walletuser2", "wrong99");
		assertEquals("1||", logins.get(0));
		AccountStore store = new AccountStore(activity);
		assertTrue(store.listAccounts(store.load()).isEmpty());
		assertEquals("密码错误", lastLoadingMessage());

		login("walletuser2", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, logins.size());

		login("walletuser2", "abc123");
		assertTrue(logins.get(1).startsWith("0|walletuser2|"));
	}

	@Test
	public void savedAccountListedAndDeleted() {
		server.addAccount("walletuser3", "abc123");
		server.addAccount("walletuser4", "def456");
		login("walletuser3", "abc123");
		login("walletuser4", "def456");
		AccountStore store = new AccountStore(activity);
		assertEquals("[walletuser3, walletuser4]", store.listAccounts(store.load()).toString());

		// the login page opens on the last account; the arrow lists the saved accounts
		AccountLoginPanel panel = new AccountLoginPanel();
		activity.setContentView(panel.buildView(activity, loginCallback, null));
		idle();
		assertEquals("walletuser4", panel.accountInput.getText().toString());
		assertEquals("def456", panel.passwordInput.getText().toString());
		new ToggleAccountListCallback(panel, activity).onAction();
		idle();
		assertTrue(panel.accountPopup.isShowing());
		AccountListAdapter2 adapter = (AccountListAdapter2) ((ListView) panel.accountPopup.getContentView()).getAdapter();
		assertTrue(adapter.accounts.contains("walletuser3"));
		int row = adapter.accounts.indexOf("walletuser3");

		// picking one fills both fields
		new AccountItemClickListener(adapter, row).onClick(null);
		assertEquals("walletuser3", panel.accountInput.getText().toString());
		assertEquals("abc123", panel.passwordInput.getText().toString());

		// delete asks first, then removes it from the store
		new AccountDeleteClickListener2(adapter, row).onClick(null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[walletuser4]", store.listAccounts(store.load()).toString());
		assertEquals("walletuser4", panel.accountInput.getText().toString());
		assertEquals("def456", panel.passwordInput.getText().toString());
	}

	/** The message line of the latest LoadingDialog (the task's result text). */
	private static String lastLoadingMessage() {
		return firstText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String firstText(View view) {
		if (view instanceof TextView && !(view instanceof Button)) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = firstText(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
