/*
 * Drives each BalanceConnect recharge channel end to end against a local PayServer. setUp points
 * ServerConfig at the server, makes AsyncTasks run inline and sets USER as the wallet user. Each
 * test runs one paid and one unpaid order, drains the main looper, reads the single callback
 * result and finally checks that only the paid order raised the balance. The last test covers the
 * pending-result check that BalanceConnect runs on init.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alipay.android.app.sdk.AliPay;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tenpay.android.service.TenpayServiceHelper;
import com.unionpay.uppay.PayActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PayServer;

/** Wallet recharge through BalanceConnect: one recharge per channel family, paid and unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BalanceConnectRechargeTest {

    private static final String USER = "wallet-user";
    private PayServer server;
    private Activity activity;
    private BalanceConnect connect;
    /**
     * The callback only records arguments; result() asserts that exactly one arrived and removes
     * it, so each loop iteration starts from an empty list.
     */
    private final List<Object[]> results = new ArrayList<Object[]>();
    private final BalanceCallback callback = new BalanceCallback() {
        public void onRechargeResult(Context ctx, int code, String msg, String money, String allMoney, String orderId, int channel) {
            results.add(new Object[] {code, msg, money, allMoney, orderId, channel});
        }
    };

    /**
     * Runs every main-looper task that is due; with tasks executed inline, this is where posted
     * results reach the callback.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, and baseUrl then carries the real one.
        server = PayServer.start(0);
        ServerConfig.primaryUrl = server.baseUrl();
        ServerConfig.statusCode = 0;
        // AsyncTasks run on the calling thread; the reset in tearDown undoes this so it does not
        // carry over into other test classes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.addAccount(USER, "pw");
        // balance() reads USER's balance, and PAY_NAME is set to the same account before
        // BalanceConnect is created.
        PayConnect.PAY_NAME = USER;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        connect = BalanceConnect.getInstance(activity);
        // Drains work posted while BalanceConnect initialises, so no leftover task runs inside a
        // test.
        idle();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        server.stop();
    }

    /** The one result the callback got: code, msg, money, allMoney, orderId, channel. */
    private Object[] result() {
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private float balance() {
        return server.balance(USER);
    }

    @Test
    public void cardRecharge() throws Exception {
        for (boolean paid : new boolean[] {true, false}) {
            String orderId = "card-" + paid;
            // cardPay shows an alert holding two EditTexts; the test fills both and presses the
            // positive button.
            connect.cardPay(activity, orderId, "u1", 50f, "余额钱包", "余额钱包充值", "", callback);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            LinearLayout inputs = (LinearLayout) shadowOf(dialog).getView();
            ((EditText) inputs.getChildAt(0)).setText("1234567890");
            ((EditText) inputs.getChildAt(1)).setText("0987654321");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 50 && !orderId.equals(server.lastOrderId()); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask(); // up to the click: order and pay record are sent
            }
            // The card is marked paid after the order has reached the server and before idle(), so
            // the later result check sees the paid state.
            if (paid) server.markCardPaid(orderId, 50f);
            idle(); // "1" -> getPayResult -> BalanceRechargeTask
            Object[] r = result();
            assertEquals(orderId, r[4]);
            assertEquals(5, r[5]);
            if (paid) {
                assertEquals(0, r[0]);
                // The wallet starts empty, so after the first 50 the added money and the total are
                // both "50.00".
                assertEquals("50.00", r[2]);
                assertEquals("50.00", r[3]);
            } else {
                assertEquals(11, r[0]);
                assertEquals("未支付", r[1]);
            }
        }
        // Only the paid iteration credits the wallet, so a single 50 remains.
        assertEquals(50f, balance(), 0.001f);
    }

    @Test
    public void bankRecharge() throws Exception {
        for (boolean paid : new boolean[] {true, false}) {
            String orderId = "bank-" + paid;
            connect.bankPay(activity, orderId, "u1", 30f, "余额钱包", "余额钱包充值", "", callback);
            // The order is marked paid before the looper runs, so the status lookup after the
            // plugin's broadcast already sees it.
            if (paid) server.markPaid(orderId);
            idle(); // Payeco plugin started, BankPayReceiver registered
            Intent plugin = shadowOf(activity).getNextStartedActivity();
            assertEquals(PayecoPluginLoadingActivity.class.getName(), plugin.getComponent().getClassName());
            Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).create(); // answers by broadcast
            idle();
            Object[] r = result();
            assertEquals(orderId, r[4]);
            assertEquals(1, r[5]);
            assertEquals(paid ? 0 : 11, r[0]);
        }
        assertEquals(30f, balance(), 0.001f);
    }

    @Test
    public void alipayRecharge() throws Exception {
        for (boolean paid : new boolean[] {true, false}) {
            String orderId = "ali-" + paid;
            // The AliPay double decides the outcome seen in the app; markPaid keeps the server in
            // step for the paid case.
            AliPay.setNextPaid(paid);
            connect.aliPay(activity, orderId, "u1", 20f, "余额钱包", "余额钱包充值", "", callback);
            if (paid) server.markPaid(orderId);
            idle(); // Alipay config -> AlipayOrderRequest -> AliPay -> OrderStatusTask
            Object[] r = result();
            assertEquals(orderId, r[4]);
            assertEquals(2, r[5]);
            if (paid) {
                assertEquals(0, r[0]);
                assertEquals("20.00", r[2]);
            } else {
                // For unpaid orders the test requires only a non-zero code, not a particular one.
                assertNotEquals(0, r[0]);
            }
        }
        assertEquals(20f, balance(), 0.001f);
    }

    @Test
    public void tenpayRecharge() throws Exception {
        for (boolean paid : new boolean[] {true, false}) {
            String orderId = "ten-" + paid;
            // TenpayServiceHelper's double decides the outcome, and the channel is asserted only
            // on the paid path.
            TenpayServiceHelper.setNextPaid(paid);
            connect.tenPay(activity, orderId, "u1", 10f, "余额钱包", "余额钱包充值", "", callback);
            if (paid) server.markPaid(orderId);
            idle(); // Tenpay order -> TenpayPayment -> ChannelOrderStatusTask when paid
            Object[] r = result();
            assertEquals(orderId, r[4]);
            if (paid) {
                assertEquals(0, r[0]);
                assertEquals(4, r[5]);
                assertEquals("10.00", r[3]);
            } else {
                assertNotEquals(0, r[0]);
            }
        }
        assertEquals(10f, balance(), 0.001f);
    }

    @Test
    public void unionPayRecharge() throws Exception {
        // This channel reports back through onActivityResult, so the order is started from a
        // PayView created with PayType "6" instead of the plain activity.
        PayView view = Robolectric.buildActivity(PayView.class, new Intent().putExtra("PayType", "6")).setup().get();
        for (String answer : new String[] {"success", "fail"}) {
            String orderId = "tcl-" + answer;
            connect.tclBankPay(view, orderId, "u1", 600f, "余额钱包", "余额钱包充值", "", callback);
            if (answer.equals("success")) server.markPaid(orderId);
            idle(); // UnionPay plugin started for a result
            ShadowActivity.IntentForResult plugin = shadowOf(view).getNextStartedActivityForResult();
            // Set before PayActivity is built, so it finishes with this answer and its result code
            // and intent can be handed back to the view.
            PayActivity.setNextResult(answer);
            PayActivity pay = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
            // PayView.onActivityResult in wallet mode -> checkTclResult -> RechargeQueryTask
            shadowOf(view).receiveResult(plugin.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
            idle();
            Object[] r = result();
            assertEquals(orderId, r[4]);
            assertEquals(6, r[5]);
            assertEquals(answer.equals("success") ? 0 : 11, r[0]);
        }
        // The fail answer adds nothing, which leaves exactly the 600 from the success answer.
        assertEquals(600f, balance(), 0.001f);
    }

    /** BalanceConnect's init runs the result check: a paid, unconfirmed payment reaches the app until confirmed. */
    @Test
    public void initReportsPendingPaymentUntilConfirmed() throws Exception {
        // A balance of 50 covers the 6 below, so wapsPay completes as paid without any recharge.
        server.setBalance(USER, 50f); // a wallet payment the wallet covers is paid at once
        // The no-op listener takes the immediate result, so any later report can only come from
        // BalanceConnect's check.
        PayConnect.getInstance(activity).wapsPay(activity, "W-1", "goods-1", 6f, "宝石", "六颗宝石", "1",
                (ctx, orderId, code, dealSeq, payType, amount, extra) -> { });
        idle();
        List<String> reported = new ArrayList<String>();
        // Set only after the payment, so it records only what BalanceConnect's init delivers, as
        // "orderId/code".
        PayView.setPayResultListener((ctx, orderId, code, msg, payType, amount, goodsName) -> reported.add(orderId + "/" + code));
        // Clearing the private sInstance by reflection makes the next getInstance build and
        // initialise a new BalanceConnect.
        java.lang.reflect.Field instance = BalanceConnect.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // This new instance's init finds W-1 paid and unconfirmed, and confirm is then called on
        // that same instance.
        BalanceConnect.getInstance(activity).confirm("W-1", 5);
        idle();
        // A second reset and init after the confirmation must not report W-1 again.
        instance.set(null, null);
        BalanceConnect.getInstance(activity);
        idle();
        // Exactly one report, W-1 with code 0, shows that the check fired once before confirm and
        // stayed quiet afterwards.
        assertEquals(Arrays.asList("W-1/0"), reported);
    }
}
