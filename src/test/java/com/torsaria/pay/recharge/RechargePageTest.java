/*
 * Checks the recharge channels of the wallet page (RechargeFragment) under Robolectric against an
 * in-process PayServer. setUp creates USER on the server with a 0 balance, signs it in through
 * PayConnect.PAY_NAME, and adds the fragment to a FragmentActivity synchronously, so every test
 * starts with the channel list on screen. A test clicks a row built straight from the list's
 * adapter, fills the dialog that row opens, and lets the server's state (markPaid, or no mark at
 * all) decide the outcome. Results are read both from the page's recharge_balance text and from
 * server.balance.
 */
package com.torsaria.pay.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.torsaria.pay.PayConnect;
import com.torsaria.pay.ServerConfig;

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

/** The wallet page's channel rows and the recharge amount dialog (RechargeFragment / RechargeDialog). */
@RunWith(RobolectricTestRunner.class)
public class RechargePageTest {

    private static final String USER = "wallet-user";
    private PayServer server;
    private FragmentActivity activity;
    private RechargeFragment page;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        server = PayServer.start(0);
        ServerConfig.primaryUrl = server.baseUrl();
        // ServerConfig's fields are static, so they are set again before every test.
        ServerConfig.statusCode = 0;
        // The background work of each AsyncTask runs inline; its result waits on the main looper
        // until idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.addAccount(USER, "pw");
        PayConnect.PAY_NAME = USER;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = RechargeFragment.newInstance("order-1", "goods-1", 5f, "游戏金币", "", "", null, null, USER, 0f);
        activity.getSupportFragmentManager().beginTransaction().add(page, "wallet").commit();
        // Runs the add now, so the fragment's view exists for byName.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        ShadowPausedAsyncTask.reset();
        server.stop();
    }

    private View byName(String name) {
        // Ids are looked up by name in the app package; recharge_channels and recharge_balance are
        // the ones used here.
        return page.getView().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Clicks channel row 0 (银联, the first of "1,2,4,3") and returns the amount dialog it opens. */
    private Dialog openBankRow() {
        ListView channels = (ListView) byName("recharge_channels");
        // Guards the positions the tests rely on: row 0 is the bank row and row 3 is the card row.
        assertEquals(4, channels.getAdapter().getCount());
        // The row view is built straight from the adapter and clicked, so no ListView item click
        // is dispatched.
        channels.getAdapter().getView(0, null, channels).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title shows that this is the bank row's amount dialog and not another one.
        assertNotNull(find(dialog.getWindow().getDecorView(), TextView.class, "银联手机充值"));
        return dialog;
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // text is compared only when it is non-null, and then the view is cast to TextView, so a
        // text search needs a TextView type such as Button or EditText.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        Dialog dialog = openBankRow();
        find(dialog.getWindow().getDecorView(), Button.class, "确    定").performClick();
        idle();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        // The empty amount is refused on the device: the dialog stays open and no order reaches
        // the server.
        assertTrue(dialog.isShowing());
        assertNull(server.lastOrderId());
    }

    @Test
    public void channelRowRechargesThroughBalanceConnect() throws Exception {
        Dialog dialog = openBankRow();
        View root = dialog.getWindow().getDecorView();
        // The first EditText in the dialog is the amount field.
        find(root, EditText.class, null).setText("30");
        find(root, Button.class, "确    定").performClick(); // RechargeDialog.pay -> BalanceConnect.bankPay
        // Marked between the click and the idle: the submit has already run on the inline
        // executor, and the server adds the 30 to USER's wallet here because it recorded that
        // order as a recharge for USER.
        server.markPaid(server.lastOrderId());
        idle(); // Payeco plugin started, its broadcast answers
        // Robolectric only records the started activity; building it from the captured intent and
        // calling create is what runs it.
        Intent plugin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayecoPluginLoadingActivity.class.getName(), plugin.getComponent().getClassName());
        Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).create();
        idle();
        // ResultListener shows the new balance
        assertEquals("￥30.00", ((TextView) byName("recharge_balance")).getText().toString());
        // The page and the server agree on 30, the amount the markPaid above added.
        assertEquals(30f, server.balance(USER), 0.001f);
    }

    @Test
    public void bankRowFrom500GoesToUnionPay() throws Exception {
        Dialog dialog = openBankRow();
        View root = dialog.getWindow().getDecorView();
        // An amount of 500 on the same bank row takes a different path than 30 did.
        find(root, EditText.class, null).setText("500");
        find(root, Button.class, "确    定").performClick(); // RechargeDialog.pay -> BalanceConnect.tclBankPay
        idle();
        // The activity is started for a result, and only the end of its class name is checked.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("uppay.PayActivity"));
    }

    @Test
    public void cardRowRefusalShowsItsMessage() throws Exception {
        ListView channels = (ListView) byName("recharge_channels");
        channels.getAdapter().getView(3, null, channels).performClick(); // 充值卡 goes straight to BalanceConnect.cardPay
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        // The card dialog's own view holds the two inputs as its first two children.
        LinearLayout inputs = (LinearLayout) shadowOf(card).getView();
        ((EditText) inputs.getChildAt(0)).setText("1234567890");
        ((EditText) inputs.getChildAt(1)).setText("0987654321");
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // order "1" -> BalanceRechargeTask: not paid -> ResultListener
        // The card order was never marked paid, so the server answers 未支付; the page shows that
        // text and keeps the balance at 0.00.
        assertEquals("未支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("￥0.00", ((TextView) byName("recharge_balance")).getText().toString());
    }
}
