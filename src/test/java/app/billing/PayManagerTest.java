/*
 * Checks that pending orders written by saveSPModel come back through loadSPModel in a new
 * PayManager, and that a removed order stays removed after the next save.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.googlepay.DpsPayParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Pending orders outlive the process: saved, then loaded back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A new process, started as SoltetecApi.init starts billing: init, then the stored orders. */
    private PayManager restart() throws Exception {
        // SoltetecApi gets the activity as context first, as in SoltetecApi.init's start.
        SoltetecApi.getInstance().context = activity;
        // Clearing the singleton first makes getInstance build a new PayManager, with only what
        // was saved in storage to load.
        tearDown();
        PayManager payManager = PayManager.getInstance();
        payManager.init(activity, new PayManager.PayCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onPurchases(List<Purchase> purchases) {
            }

            @Override
            public void onConsumed(String token, int resultCode) {
            }
        });
        // loadSPModel runs after init, the order this helper copies from the real start.
        payManager.loadSPModel();
        return payManager;
    }

    @After
    public void tearDown() throws Exception {
        // Reflection nulls the private static instance after each test too, so no PayManager
        // carries over.
        Field instance = PayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static DpsPayParams order(String dpsTradeNo, String realMoney) {
        DpsPayParams params = new DpsPayParams();
        params.setDps_trade_no(dpsTradeNo);
        params.setReal_money(realMoney);
        params.setUid("a1");
        return params;
    }

    @Test
    public void savesPendingOrdersAndLoadsThemBackAfterARestart() throws Exception {
        PayManager payManager = restart();
        payManager.addPayParams(order("T1", "1.99"));
        payManager.addPayParams(order("T2", "4.99"));
        payManager.saveSPModel();

        payManager = restart();
        assertEquals(2, payManager.getPendingCount());
        // After loading, index 0 holds T2, the order added last.
        assertEquals("T2", payManager.getPayParamsAt(0).getDps_trade_no());
        assertEquals("1.99", payManager.getPayParams("T1").getReal_money());

        // A verified order is dropped and the store rewritten, as RequestManager.pay does.
        payManager.removePayParams(payManager.getPayParams("T1"));
        payManager.saveSPModel();
        // getProductIdList of the saved model lists trade numbers: only T2 remains once T1 is
        // removed and the store rewritten.
        assertEquals(Arrays.asList("T2"), restart().getPaySPModel().getProductIdList());
    }
}
