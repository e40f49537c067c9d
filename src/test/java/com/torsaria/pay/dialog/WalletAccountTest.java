/*
 * Exercises the wallet sign-in views of this package under Robolectric against a PayServer started
 * in-process on a free port, with ServerConfig.primaryUrl pointed at it. AsyncTask work runs
 * inline on the calling thread, so a direct listener call sends its request at once, and idle()
 * then delivers the results that were posted back to the main looper. Each test checks three
 * places: what the server recorded (accounts, sign-in fields, balances), what AccountStore kept on
 * the device, and what the views show (fields, popups, toasts, the newest dialog). Every login
 * result lands in logins, in call order, as "code|user|balance".
 */
package com.torsaria.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
	/**
	 * Filled only by loginCallback, and tests read it by index, so an attempt that never produces
	 * a login result (the empty password) adds no entry and shifts nothing.
	 */
	private final List<String> logins = new ArrayList<String>();
	private final PayCallback loginCallback = new PayCallback() {
		public void onLoginResult(int code, String userName, String balance) {
			logins.add(code + "|" + userName + "|" + balance);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; baseUrl() reads the bound port, so primaryUrl
		// can only be set after start returns.
		server = PayServer.start(0);
		ServerConfig.primaryUrl = server.baseUrl();
		// PAY_NAME is static and other tests set it to a signed-in name; clearing it makes each
		// test begin signed out.
		PayConnect.PAY_NAME = null;
		// The background part of each AsyncTask now runs at once on the thread that executes it,
		// which leaves only the work posted to the main looper for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Puts back the default AsyncTask executor before the next test; stop also shuts down the
		// server's thread pool.
		ShadowPausedAsyncTask.reset();
		server.stop();
	}

	/**
	 * Runs every task queued on the main looper, where task results, toasts and dialog shows wait
	 * after a click.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the login page (AccountLoginPanel) and presses 登录. */
	private AccountLoginPanel login(String user, String password) {
		// A fresh panel on every call: buildView prefills the last saved account (see
		// savedAccountListedAndDeleted), and the idle lets that prefill finish before the typed
		// values replace it.
		AccountLoginPanel panel = new AccountLoginPanel();
		activity.setContentView(panel.buildView(activity, loginCallback, null));
		idle();
		panel.accountInput.setText(user);
		panel.passwordInput.setText(password);
		// The listener is called directly with a null view instead of through a button click.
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

		// The server's register route stores the account with addAccount, which also gives it a 0
		// balance.
		assertTrue(server.hasAccount("walletuser1"));
		// register is followed by a login with the same account
		assertTrue(logins.get(logins.size() - 1).startsWith("0|walletuser1|"));
		// A successful login is what saves the account and its password on the device; getPassword
		// gives back the password as typed.
		AccountStore store = new AccountStore(activity);
		assertTrue(store.listAccounts(store.load()).contains("walletuser1"));
		assertEquals("abc123", store.getPassword("walletuser1"));

		// the same name again is refused by the server
		new RegisterSubmitListener(form, activity, loginCallback, null).onClick(null);
		idle();
		// The server refuses the taken name with status 0 and its 用户名已存在 message;
		// lastLoadingMessage reads the newest dialog, so this check must come right after the idle
		// that showed it.
		assertEquals("用户名已存在!", lastLoadingMessage());
	}

	@Test
	public void wrongPasswordIsRefused() {
		// Seeds the account on the server only; nothing is saved on the device until a login
		// succeeds.
		server.addAccount("walletuser2", "abc123");
		login("walletuser2", "wrong99");
		// The first entry has code 1 with an empty user and balance, which is how a refused login
		// reports.
		assertEquals("1||", logins.get(0));
		AccountStore store = new AccountStore(activity);
		// The store is still empty: only a successful login saves an account.
		assertTrue(store.listAccounts(store.load()).isEmpty());
		assertEquals("密码错误", lastLoadingMessage());

		login("walletuser2", "");
		// The empty password is refused on the device with a toast before any request is sent, so
		// logins keeps its single entry.
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, logins.size());

		login("walletuser2", "abc123");
		// Index 1, not 2, because the empty-password attempt added no entry.
		assertTrue(logins.get(1).startsWith("0|walletuser2|"));
		// no telephony id here: the wifi MAC stands in for it
		assertEquals("mac020000000000", server.sessionParam("udid2"));
	}

	@Test
	public void savedAccountListedAndDeleted() {
		server.addAccount("walletuser3", "abc123");
		server.addAccount("walletuser4", "def456");
		login("walletuser3", "abc123");
		login("walletuser4", "def456");
		AccountStore store = new AccountStore(activity);
		// Accounts are listed in the order they were first saved.
		assertEquals("[walletuser3, walletuser4]", store.listAccounts(store.load()).toString());
		String kept = activity.getSharedPreferences("N4kRni0VTlMDaYTBtLmr5b_BY6YBxCs6", 0).getString("last_paylogin_password", "");
		// The password kept under last_paylogin_password is stored in a form other than the typed
		// text; the check only needs it to be non-empty and free of def456.
		assertTrue(kept.length() > 0 && !kept.contains("def456"));

		// the login dialog's list: each row carries its delete icon, which asks first
		LoginDialogBuilder builder = new LoginDialogBuilder();
		// Empty order fields and a 0 amount, because only the account and password views of this
		// dialog are used.
		activity.setContentView(builder.buildLoginView(activity, "", "", "", "", 0, "", null, loginCallback, null));
		builder.showUserPopup(activity, store.listAccounts(store.load()), builder.accountInput, builder.passwordInput);
		// showUserPopup has filled builder.userPopup; its content is the ListView of saved
		// accounts, with walletuser3 in row 0.
		ListView list = (ListView) builder.userPopup.getContentView();
		deleteIcon(list.getAdapter().getView(0, null, list)).performClick();
		assertEquals("确定删除账号 walletuser3 吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Dismissed without confirming, so walletuser3 stays saved for the panel checks below.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the login page opens on the last account; the arrow lists the saved accounts
		AccountLoginPanel panel = new AccountLoginPanel();
		activity.setContentView(panel.buildView(activity, loginCallback, null));
		idle();
		// A new panel opens on the last account that logged in, password included.
		assertEquals("walletuser4", panel.accountInput.getText().toString());
		assertEquals("def456", panel.passwordInput.getText().toString());
		new ToggleAccountListCallback(panel, activity).onAction();
		idle();
		// onAction plus the idle opens the panel's account popup, whose adapter holds the saved
		// accounts.
		assertTrue(panel.accountPopup.isShowing());
		AccountListAdapter2 adapter = (AccountListAdapter2) ((ListView) panel.accountPopup.getContentView()).getAdapter();
		assertTrue(adapter.accounts.contains("walletuser3"));
		// The row is found by name rather than assumed to be 0.
		int row = adapter.accounts.indexOf("walletuser3");

		// picking one fills both fields
		new AccountItemClickListener(adapter, row).onClick(null);
		assertEquals("walletuser3", panel.accountInput.getText().toString());
		assertEquals("abc123", panel.passwordInput.getText().toString());

		// delete asks first, then removes it from the store
		deleteIcon(adapter.getView(row, null, null)).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		// Only the positive button deletes; the earlier dismiss left the account in place.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[walletuser4]", store.listAccounts(store.load()).toString());
		// Both fields held walletuser3 from the pick above; deleting that account puts
		// walletuser4, the one left, back into them.
		assertEquals("walletuser4", panel.accountInput.getText().toString());
		assertEquals("def456", panel.passwordInput.getText().toString());
	}

	/** The login dialog reports the order's amount, cents included, when its result dialog closes. */
	@Test
	public void loginDialogKeepsTheFractionalAmount() {
		server.addAccount("walletuser5", "abc123");
		final List<String> results = new ArrayList<String>();
		PayResultListener listener = new PayResultListener() {
			public void onPayFinish(Context ctx, String orderId, int code, String msg, int payType, float amount, String goodsName) {
				results.add(orderId + "|" + code + "|" + amount);
			}
		};
		LoginDialogBuilder builder = new LoginDialogBuilder();
		// 6.5f is a fractional amount, and the final assertion checks that it comes back
		// unchanged.
		builder.showLogin(activity, "order-9", "1", "已支付", "5", 6.5f, "金币", listener, loginCallback, null);
		builder.accountInput.setText("walletuser5");
		builder.passwordInput.setText("abc123");
		// The order-taking LoginButtonListener carries the same order details that were passed to
		// showLogin.
		new LoginButtonListener(builder, activity, "order-9", "1", "已支付", "5", 6.5f, "金币", listener, loginCallback).onClick(null);
		idle();
		// After the login, the newest dialog is the result dialog; a Back key down and up close
		// it, and onPayFinish is called only then.
		Dialog result = ShadowDialog.getLatestDialog();
		result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// Code 0 with amount 6.5: the fraction survives from showLogin to onPayFinish.
		assertEquals("[order-9|0|6.5]", results.toString());
	}

	/** An account field is not masked; a message dialog shows its third (link) text. */
	@Test
	public void dialogViewsShowWhatTheyAreGiven() {
		// Item 1 of the list buildPasswordField returns is the text field; with these flags it
		// must carry no password mask.
		TextView account = (TextView) new LoginViewFactory(activity).buildPasswordField("", true, false).get(1);
		account.setText("walletuser6");
		assertFalse(account.getTransformationMethod() instanceof PasswordTransformationMethod);
		View message = new PayDialog().createMessageView(activity, "提示", "余额不足", "详见", "help.html");
		// The fourth argument's text is searched for anywhere in the view tree, not at a fixed
		// position.
		assertTrue(hasText(message, "help.html"));
	}

	/** The delete icon's container in an account row. */
	private static View deleteIcon(View row) {
		// Tied to the row layout: child 1 of the row is a container whose first child is the icon;
		// with another layout the cast fails or the result is null.
		return ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
	}

	/**
	 * Searches depth-first for any TextView, buttons included, whose whole text equals text.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The message line of the latest LoadingDialog (the task's result text). */
	private static String lastLoadingMessage() {
		// Takes the newest dialog at the time of the call and searches its decor view from the
		// top.
		return firstText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String firstText(View view) {
		// Buttons are skipped so a dialog's button labels are never taken for its message; the
		// result is null when no other TextView exists.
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
