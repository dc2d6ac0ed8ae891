/*
 * Delivers purchases to PayManager through its billing callback and answers for the Play store at
 * the listeners that the PlayStore double records. It then checks the orders and accounts kept by
 * the backend double, the toasts shown and PayManager's pending count. Statics outlive each
 * method, and NAME_ASCENDING runs the "a…" method first, so its login is the first in the JVM. The
 * second method calls PayHost.start again with the same name to stand for a new process, which
 * must find the order that the earlier start left pending.
 */
package app.billing;

import static app.billing.PlayStore.purchase;
import static app.billing.PlayStore.result;
import static app.billing.PlayStore.sku;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.soltetec.globalsdk.api.SoltetecApi;

import org.cocos2dx.lua.GameHost;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import api.OssApi;
import backend.BackendServer;

/**
 * Pending orders across a restart, retried on init and on the payIncomplete command, and a
 * pre-register purchase submitted after the next registration. Statics live on between the
 * methods (one JVM): the pre-register case needs the JVM's first login to register (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PendingOrdersTest {

    @Test
    public void aPreRegisterPurchaseIsKeptAndSubmittedAfterTheNextRegistration() throws Exception {
        PayHost host = PayHost.start("dev-pre-register");
        // As DpsGlobalSDK.init hands on the channel config's thirdPid.
        SoltetecApi.getInstance().setThirdPid(Collections.singletonList("pre_pack"));
        // The purchase has no order id and no account id, so no trade number ties it to a flow of
        // this process. Its product is the one listed in thirdPid just above.
        Purchase reward = purchase("pre_pack", null, "tok-pre", null);
        // Delivered before any login. The API holds the same Purchase instance, no consume is
        // requested and nothing counts as pending, so the purchase waits for a logged-in account.
        PayManager.getCallback(PayManager.getInstance()).onPurchases(Collections.singletonList(reward));
        assertSame(reward, SoltetecApi.getInstance().getThirdPurchase());
        assertNull(host.store.consume);
        assertEquals(0, PayManager.getInstance().getPendingCount());

        host.login();
        assertEquals(1000, GameHost.lua("login").getInt("eventType"));
        // The test plays the store step by step: it finishes setup with OK, then the product query
        // must ask for exactly pre_pack. That query is answered with 4990000 micros, which later
        // appears as payMoney "4.99".
        host.store.setup.onBillingSetupFinished(result(BillingResponseCode.OK));
        assertEquals(Collections.singletonList("pre_pack"), host.store.query.getSkusList());
        host.store.details.onSkuDetailsResponse(result(BillingResponseCode.OK), Collections.singletonList(sku("pre_pack", "$4.99", 4990000, "USD")));
        host.settle(1500);

        // get() fails the test when no preRegister order exists. The token becomes the transaction
        // id, the order's aid must name a stored account, and the consume uses that same token.
        BackendServer.Order order = host.server.getOrders().stream().filter(o -> o.kind.equals("preRegister")).findFirst().get();
        assertEquals("tok-pre", order.transactionId);
        assertEquals("4.99", order.params.get("payMoney"));
        assertNotNull(host.server.getAccount(order.aid));
        assertEquals("tok-pre", host.store.consume.getPurchaseToken());
    }

    @Test
    public void pendingOrderOutlivesARestartAndIsRetriedOnInitAndOnPayIncomplete() throws Exception {
        PayHost host = PayHost.start("dev-pending");
        String dpsTradeNo = host.payUpToTheFlow(host.login(), "T-PENDING");
        // Behind the signature check; the order is kept, and the process ends before the store
        // answers the consume.
        PayManager.getCallback(PayManager.getInstance()).onPurchases(Collections.singletonList(purchase("gem_100", "GPA.9", "tok-9", dpsTradeNo)));
        // A consume was requested, but its listener is never called, so the order is still pending
        // when the host is replaced.
        assertNotNull(host.store.consume);

        // The next start finds no network for the retry.
        host.server.failNext(OssApi.newVerifyPath, -999, "连接错误");
        // failNext fails only the next verify call, so the retry on this start gets the error. It
        // must still send the same dpsTradeNo and keep the order's pay params, with real_money
        // "1.99".
        host = PayHost.start("dev-pending");
        assertEquals(dpsTradeNo, host.server.lastParams(OssApi.newVerifyPath).get("dpsTradeNo"));
        assertTrue(ShadowToast.showedToast("An earlier purchase is being delivered."));
        assertEquals("1.99", PayManager.getInstance().getPayParams(dpsTradeNo).getReal_money());

        // payIncomplete triggers a second retry. This time verify succeeds, so the order is marked
        // verified and the pending count drops to 0.
        host.command("payIncomplete", "{}");
        assertTrue(host.server.getOrders().stream().anyMatch(o -> o.id.equals(dpsTradeNo) && o.verified));
        assertTrue(ShadowToast.showedToast("Your earlier purchase has been delivered."));
        assertEquals(0, PayManager.getInstance().getPendingCount());
    }
}
