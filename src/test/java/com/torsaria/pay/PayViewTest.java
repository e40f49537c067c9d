/*
 * Tests PayView, the activity PayConnect.pay starts: its header, the pay-type rows it builds and
 * what a row click does. By default setUp queues AsyncTasks without running them, so opening the
 * screen sends no request. Tests that need the server call startServer, which starts a PayServer
 * and makes tasks run inline. setUp also clears the static fields of PayView and PayConnect,
 * because each open() builds a new screen that reads them. Rows are checked through the adapter's
 * keys, labels and icon map, and clicks go through the row view the adapter builds.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaria.pay.dialog.LoginCredentials;
import com.torsaria.pay.dialog.LoginTask;
import com.torsaria.pay.dialog.PayDialogFragment;
import com.torsaria.pay.recharge.BalanceCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PayServer;

/** The pay screen: PayConnect.pay opens PayView, its rows, and what a row click starts. */
@RunWith(RobolectricTestRunner.class)
public class PayViewTest {

    private final List<Object[]> results = new ArrayList<Object[]>();
    private PayServer server;
    private final PayResultListener listener = new PayResultListener() {
        public void onPayFinish(Context ctx, String orderId, int code, String msg, int payType, float amount, String goodsName) {
            results.add(new Object[] {orderId, code, msg, payType, amount, goodsName});
        }
    };

    @Before
    public void setUp() {
        // the tasks a screen starts are only queued, never run: no request leaves the test
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        // payLayout and titleView are static, so without this a previous test's views would still
        // be seen here.
        PayView.payLayout = null;
        PayView.titleView = null;
        PayView.setWxappid(null);
        PayConnect.PAY_NAME = null;
        PayConnect.PAY_BALANCE = 0;
        ServerConfig.statusCode = 0;
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        if (server != null) server.stop();
    }

    /** Opens PayView the way PayConnect.pay does and returns it. */
    private PayView open(String orderId, float price, String payTypes) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayConnect connect = PayConnect.getInstance("app-1", "pid-1", host);
        // payTypeOrder is the comma-separated list of pay type codes that the screen filters and
        // orders into rows.
        connect.payTypeOrder = payTypes;
        connect.pay(host, orderId, "goods-7", price, "金币", "100 金币", "1", listener);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PayView.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume; idling then lets posted UI work finish.
        ActivityController<PayView> c = Robolectric.buildActivity(PayView.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static List<String> labels(PayView view) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < view.adapter.getCount(); i++) out.add((String) view.adapter.getItem(i));
        return out;
    }

    private static String text(PayView view, String idName) {
        // Ids are looked up by name, so the tests need no generated resource class.
        int id = view.getResources().getIdentifier(idName, "id", view.getPackageName());
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row view the adapter builds for a position; its inner layout carries the click listener. */
    private static void clickRow(PayView view, int position) {
        int id = view.getResources().getIdentifier("listView", "id", view.getPackageName());
        ListView list = (ListView) view.findViewById(id);
        // With a null convertView, getView builds a fresh row for the position.
        View row = view.adapter.getView(position, null, list);
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsGoodsAmountAndFilteredRows() {
        // 12.5 is shown with two decimals, as ￥12.50.
        PayView view = open("order-1", 12.5f, "1,2,3,4,5,6,7");
        assertEquals("金币", text(view, "goodsName"));
        assertEquals("￥12.50", text(view, "amount"));
        // below 500 the TCL bank row (6) goes, and 7 goes without a WeChat app id
        assertEquals(Arrays.asList("银联", "支付宝", "充值卡", "财付通", "余额钱包"), labels(view));
        // keys hold the codes left after filtering, in payTypeOrder's order, one per label.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), view.adapter.keys);
        // Each shown type has a non-zero icon resource.
        for (Object key : view.adapter.keys) assertTrue((Integer) view.adapter.iconMap.get(key) != 0);
    }

    @Test
    public void fromFiveHundredTclBankComesFirstAndWeChatStaysWithAppId() {
        PayView.setWxappid("wx-app");
        // At 600, at least 500, code 6 is kept and moved first, 1 is not among the rows, and 7
        // stays because an app id is set.
        PayView view = open("order-2", 600f, "1,2,6,7");
        assertEquals(Arrays.asList(6, 2, 7), view.adapter.keys);
        assertEquals(Arrays.asList("银联", "支付宝", "微信支付"), labels(view));
    }

    @Test
    public void walletRowShowsBalance() {
        PayConnect.PAY_BALANCE = 8.5f;
        PayView view = open("order-3", 3f, "5,1,2"); // the server's default order puts the wallet first
        assertEquals(View.VISIBLE, PayView.payLayout.getVisibility());
        // The balance 8.5 is formatted to two decimals, followed by a closing bracket.
        assertEquals("￥8.50）", PayView.titleView.getText().toString());
    }

    @Test
    public void emptyListShowsPauseDialogWhoseOkCloses() {
        // The only type is dropped, leaving no rows, so a pause alert is shown; its OK finishes
        // the screen.
        PayView view = open("order-4", 3f, "7"); // WeChat only, but no app id
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付功能暂停，请稍后再试", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isFinishing());
    }

    @Test
    public void bankRowStartsBankPayTask() {
        PayView view = open("order-5", 3f, "2,1");
        PayConnect connect = PayConnect.getInstance(view);
        // Cleared first, so a non-null value after the click can only come from this click.
        connect.bankPayTask = null;
        connect.aliPayTask = null;
        // With order 2,1, position 1 is the bank row, code 1.
        clickRow(view, 1);
        assertNotNull(connect.bankPayTask);
        assertNull(connect.aliPayTask);
    }

    @Test
    public void walletRowOpensPayDialogFragment() {
        PayView view = open("order-6", 3f, "2,5");
        // Position 1 is the wallet row (code 5); its click shows a PayDialogFragment under tag df.
        clickRow(view, 1);
        assertTrue(view.getSupportFragmentManager().findFragmentByTag("df") instanceof PayDialogFragment);
    }

    @Test
    public void emptyOrderIdAsksToRetry() {
        // An empty order id is only checked on click, not when the screen opens.
        PayView view = open("", 3f, "2");
        clickRow(view, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单已超时，请返回重试", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isFinishing());
    }

    @Test
    public void unionPayCancelReachesListener() {
        PayView view = open("order-8", 3f, "6");
        // Request code 10 is the UnionPay plugin's; an intent without pay_result reports nothing,
        // so only the second call reaches the listener.
        view.onActivityResult(10, Activity.RESULT_CANCELED, new Intent()); // no pay_result: nothing reported
        Intent data = new Intent().putExtra("pay_result", "cancel");
        view.onActivityResult(10, Activity.RESULT_OK, data);
        assertEquals(1, results.size());
        // cancel maps to -1 支付取消, with type 6 and the order's amount and goods name.
        assertEquals(Arrays.asList("order-8", -1, "支付取消", 6, 3f, "金币"), Arrays.asList(results.get(0)));
    }

    /** Tasks run and reach the server stand-in. */
    private void startServer() throws Exception {
        server = PayServer.start(0);
        ServerConfig.primaryUrl = server.baseUrl();
        // Replaces the no-op executor from setUp, so tasks now run and reach the server.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A login through the wallet's login dialog: it stores the account as the last one. */
    private static void walletLogin(Context ctx, String user, String password) {
        LoginCredentials c = new LoginCredentials();
        c.setUserName(user);
        c.setPassword(password);
        // The task runs inline once startServer has been called; idle delivers its result on the
        // main looper.
        new LoginTask(ctx, c, null).execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resumeLogsInTheLastWalletAccount() throws Exception {
        startServer();
        server.addAccount("ann", "pw1");
        server.addAccount("bob", "pw2");
        server.setBalance("bob", 7.5f);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        walletLogin(host, "ann", "pw1");
        // With type 5 offered and no PAY_NAME, opening the screen logs in the last stored account.
        open("order-9", 3f, "5,2"); // logs in ann
        assertEquals("ann", PayConnect.PAY_NAME);
        walletLogin(host, "bob", "pw2");
        // Clearing PAY_NAME makes the next open log in again; the last stored account is now bob,
        // whose balance 7.5 appears in the title.
        PayConnect.PAY_NAME = null; // the app starts again
        open("order-10", 3f, "5,2");
        assertEquals("bob", PayConnect.PAY_NAME);
        assertEquals("￥7.50）", PayView.titleView.getText().toString());
    }

    @Test
    public void unionPayResultOfARechargeIsCheckedWithTheServer() throws Exception {
        startServer();
        PayConnect.PAY_NAME = "ann";
        server.addAccount("ann", "pw1");
        PayView view = open("order-11", 600f, "5,6");
        final List<Object> recharge = new ArrayList<Object>();
        // A wallet recharge by UnionPay started from the open screen, so its plugin result comes
        // back to the same PayView that an order's would.
        BalanceConnect.getInstance(view).tclBankPay(view, "R1", "ann", 600f, "余额钱包", "充值", "", new BalanceCallback() {
            public void onRechargeResult(Context ctx, int code, String msg, String money, String allMoney, String orderId, int channel) {
                recharge.add(orderId + "|" + code + "|" + allMoney);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Marked paid before the plugin result arrives, because a recharge's success is checked
        // with the server rather than taken from pay_result.
        server.markPaid("R1");
        view.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        shadowOf(Looper.getMainLooper()).idle();
        // The recharge callback gets code 0 and total 600.00, and the order listener gets nothing,
        // because the result went to the recharge and not the order-11 payment.
        assertEquals(Arrays.<Object>asList("R1|0|600.00"), recharge);
        assertTrue(results.isEmpty());
    }
}
