/*
 * Checks PayConnect's server-facing duties under Robolectric. These are init reading pay types and
 * building connect params, the balance lookup, reporting a paid wallet order on the next pay call
 * until it is confirmed, the confirm retry, and close. Each test starts with the private static
 * sInstance cleared by reflection and with connectParams and PAY_NAME reset, so connect() really
 * runs init against that test's PayServer. AsyncTasks run inline and idle() drains the main
 * looper, where queued callbacks and retries run.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PayServer;

/** PayConnect's core jobs (init, balance, result query, confirm, close) as an app calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayConnectTest {

    private final List<List<Object>> results = new ArrayList<List<Object>>();
    private final PayResultListener listener = new PayResultListener() {
        public void onPayFinish(Context ctx, String orderId, int code, String msg, int payType, float amount, String goodsName) {
            results.add(Arrays.<Object>asList(orderId, code, msg, payType, amount, goodsName));
        }
    };
    private PayServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = PayServer.start(0);
        ServerConfig.primaryUrl = server.baseUrl();
        PayConnect.PAY_NAME = null;
        // other test classes leave an instance behind in the shared sandbox: start from none
        java.lang.reflect.Field instance = PayConnect.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Cleared so the assertions see only what this test's init writes.
        PayConnect.connectParams = "";
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.finish();
        // After close, getInstance(host) yields a new instance (see the last test), so this closes
        // whichever one is current.
        PayConnect.getInstance(host).close();
        server.stop();
        ShadowPausedAsyncTask.reset();
    }

    private PayConnect connect() {
        PayConnect connect = PayConnect.getInstance("app-1", "pid-1", host);
        idle();
        return connect;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initTakesPayTypesAndFailedCheckResetsParams() {
        // Set before connect(), since init reads the order from the server during getInstance.
        server.setPayTypes("5,3,1");
        PayConnect connect = connect();
        assertEquals("5,3,1", PayConnect.payTypeOrder);
        assertTrue(PayConnect.connectParams.contains("app_id=app-1"));
        // The udid the server received equals the instance's deviceId, and sdk_version equals
        // LIBRARY_VERSION_NUMBER.
        assertEquals(connect.deviceId, server.connectParam("udid"));
        assertEquals(PayConnect.LIBRARY_VERSION_NUMBER, server.connectParam("sdk_version"));

        // Closing and building a new host makes the next connect() run init again, now against a
        // port with no listener.
        host.finish();
        connect.close();
        ServerConfig.primaryUrl = "http://127.0.0.1:1/"; // nothing answers
        host = Robolectric.buildActivity(Activity.class).setup().get();
        connect = connect();
        // A failed init leaves both the static and the per-instance params empty rather than
        // keeping the earlier values.
        assertEquals("", PayConnect.connectParams);
        assertEquals("", connect.encryptedParams);
    }

    @Test
    public void balanceReachesListenerAndNoNetworkShowsDialog() {
        server.setDeviceBalance("12.50");
        List<String> balances = new ArrayList<String>();
        connect().wapsCheck(host, (ctx, balance) -> balances.add(balance));
        idle();
        assertEquals(Arrays.asList("12.50"), balances);

        // With no active network, wapsCheck shows an alert instead of asking the server, so the
        // balance list keeps its single entry.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        connect().wapsCheck(host, (ctx, balance) -> balances.add(balance));
        idle();
        assertEquals("网络连接异常，请检查", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, balances.size());
    }

    @Test
    public void payReportsPaidOrderUntilConfirmed() {
        PayConnect connect = connect();
        connect.pay(host, "P-0", "goods-1", 1f, "宝石", "一颗宝石", "1", listener);
        idle();
        assertEquals(0, results.size()); // nothing paid yet

        // a wallet payment the wallet covers is paid at once
        server.addAccount("wallet-1", "pw");
        server.setBalance("wallet-1", 50f);
        PayConnect.PAY_NAME = "wallet-1";
        List<Integer> walletCodes = new ArrayList<Integer>();
        // PAY_NAME selects the wallet account; balance 50 covers price 6, so the wallet callback
        // reports code 1 at once.
        connect.wapsPay(host, "W-1", "goods-1", 6f, "宝石", "六颗宝石", "1",
                (ctx, orderId, code, dealSeq, payType, amount, extra) -> walletCodes.add(code));
        idle();
        assertEquals(Arrays.asList(1), walletCodes);

        // The next pay call, for P-1, reports the unconfirmed paid wallet order W-1 to the
        // listener, with pay type 5 and W-1's own amount and name.
        connect.pay(host, "P-1", "goods-1", 1f, "宝石", "一颗宝石", "1", listener);
        idle();
        assertEquals(Arrays.asList(Arrays.<Object>asList("W-1", 0, "支付成功", 5, 6f, "宝石")), results);

        // Once W-1 is confirmed, a further pay call reports nothing, so the count stays at 1.
        connect.confirm("W-1", 0);
        idle();
        connect.pay(host, "P-2", "goods-1", 1f, "宝石", "一颗宝石", "1", listener);
        idle();
        assertEquals(1, results.size());
    }

    @Test
    public void confirmRetriesOnceWithoutReply() {
        PayConnect connect = connect();
        ServerConfig.primaryUrl = "http://127.0.0.1:1/";
        // The first confirm goes to a closed port and sets confirmPending; the URL is restored
        // before idle() so the retry queued on the looper reaches the server.
        connect.confirm("W-9", 0);
        assertTrue(connect.confirmPending);
        ServerConfig.primaryUrl = server.baseUrl();
        idle(); // no reply: one retry, which reaches the server, clears the flag, and no further one
        // The retry's request carries pay_type, and its reply clears confirmPending.
        assertTrue(server.lastRequest(), server.lastRequest().contains("pay_type="));
        assertFalse(connect.confirmPending);
    }

    @Test
    public void closeClearsInstanceAndClosePayViewFinishes() {
        PayConnect connect = connect();
        connect.pay(host, "P-3", "goods-1", 1f, "宝石", "一颗宝石", "1", listener);
        Intent started = shadowOf(host).getNextStartedActivity();
        PayView view = Robolectric.buildActivity(PayView.class, started).setup().get();
        connect.closePayView(view);
        assertTrue(view.isFinishing());

        // A static value and a session id in shared preferences are set so close can be seen to
        // clear them.
        PayConnect.alipayPartner = "partner";
        // The file name must match the one PayConnect stores the session in.
        android.content.SharedPreferences prefs = host.getSharedPreferences("N4sKwb1RDpN1eimqpm8uH5KAkGiB0Baq", Context.MODE_PRIVATE);
        prefs.edit().putString(StringKeys.KEY_SESSION_ID, "s-1").commit();
        host.finish();
        connect.close();
        assertNull(PayConnect.alipayPartner);
        assertFalse(prefs.contains(StringKeys.KEY_SESSION_ID));
        // close drops the singleton, so getInstance returns a new object.
        assertNotSame(connect, PayConnect.getInstance(host));
    }
}
