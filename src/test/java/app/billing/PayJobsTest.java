/*
 * Runs the billing commands end to end on PayHost: each test sends a Lua command, answers the
 * store's captured listeners, lets queued work finish with settle, then reads Lua's last answer
 * and the backend's recorded request params. The pay tests rely on name order: payCreates sorts
 * before payFails and payInit, so it runs first and its pay before login meets no logged-in user.
 */
package app.billing;

import static app.billing.PlayStore.purchase;
import static app.billing.PlayStore.result;
import static app.billing.PlayStore.sku;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import api.OssApi;
import backend.BackendServer;

/**
 * payInit / getProductList and pay, from the game's Lua commands to what Lua receives,
 * with the store's answers handed in at the listeners that PayManager registered. Statics live on
 * between the methods (one JVM): the not-logged-in case runs before any login (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayJobsTest {
    @Test
    public void payInitAndGetProductListAnswerTheStoresProducts() throws Exception {
        PayHost host = PayHost.start("dev-pay-init");
        PlayStore store = host.store;
        // payInit takes the product ids from the values of its JSON object; the keys a and b don't
        // appear in the query.
        host.command("payInit", "{\"a\":\"gem_100\",\"b\":\"gem_500\"}");
        store.setup.onBillingSetupFinished(result(BillingResponseCode.OK));
        // Compared as sets, so the order in which the ids reach the query doesn't matter.
        assertEquals(new TreeSet<>(Arrays.asList("gem_100", "gem_500")), new TreeSet<>(store.query.getSkusList()));
        store.details.onSkuDetailsResponse(result(BillingResponseCode.OK),
                Arrays.asList(sku("gem_100", "$0.99", 990000, "USD"), sku("gem_500", "4,99 €", 4990000, "EUR")));
        host.settle(300);
        JSONObject ids = GameHost.lua("payInit").getJSONObject("ids");
        assertEquals(2, ids.length());
        JSONObject gem = ids.getJSONObject("gem_500");
        assertEquals("€", gem.getString("symbol"));
        // The price 4.99 matches the 4990000 micros rather than the formatted text "4,99 €".
        assertEquals("4.99", gem.getString("price"));
        assertEquals("EUR", gem.getString("currencyCode"));
        assertEquals("Title gem_500", gem.getString("title"));
        assertEquals("Desc gem_500", gem.getString("desc"));
        assertEquals("0.99", ids.getJSONObject("gem_100").getString("price"));

        // A store error: the failure path's empty ids.
        host.command("getProductList", "{\"list\":[\"gem_100\"]}");
        assertEquals(Collections.singletonList("gem_100"), store.query.getSkusList());
        store.details.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE), null);
        host.settle(300);
        // On a store error Lua gets ids as an empty string, not an empty object.
        assertEquals("", GameHost.lua("getProductList").getString("ids"));
    }

    @Test
    public void payCreatesTheOrdersLaunchesTheFlowAndReportsTheVerifiedPurchase() throws Exception {
        PayHost host = PayHost.start("dev-pay");
        PlayStore store = host.store;
        BackendServer server = host.server;
        host.command("pay", "{\"productId\":\"gem_100\",\"payMoney\":\"199\",\"payTime\":\"1\",\"gameMoney\":\"100\",\"tradeNo\":\"T0\"}");
        // Before login the pay command is answered with eventType 1010 and no order is sent to
        // /order/create/.
        assertEquals(1010, GameHost.lua("pay").getInt("eventType"));
        assertNull("no order before login", server.lastParams("/order/create/"));

        String uid = host.login();
        String dpsTradeNo = host.payUpToTheFlow(uid, "T-PAID");
        assertEquals(1009, GameHost.lua("pay").getInt("eventType"));
        // The order's extensionInfo is the game's JSON text with productId added, so both vip from
        // the command and productId are expected.
        JSONObject extension = new JSONObject(server.lastParams("/order/create/").get("extensionInfo"));
        assertEquals("3", extension.getString("vip"));
        assertEquals("gem_100", extension.getString("productId"));
        assertEquals(Collections.singletonList("gem_100"), store.query.getSkusList());
        // realMoney is 1.99, the amount of the store's 1990000 micros, sent to the create-order
        // path.
        assertEquals("1.99", server.lastParams(OssApi.createOrderPath).get("realMoney"));
        // From here on the trade number is the one made for this order with a DPS prefix, not the
        // game's T-PAID.
        assertTrue(dpsTradeNo.startsWith("DPS"));

        // Behind the signature check: the verified purchase goes to the code's purchase callback.
        Purchase bought = purchase("gem_100", "GPA.1", "tok-1", dpsTradeNo);
        // Calling the registered PayCallback directly skips the store listener and its signature
        // check.
        PayManager.getCallback(PayManager.getInstance()).onPurchases(Collections.singletonList(bought));
        // The order stays pending through consumption; only the verified result below removes it.
        assertNotNull("pending until verified", PayManager.getInstance().getPayParams(dpsTradeNo));
        assertEquals("tok-1", store.consume.getPurchaseToken());
        // The consume is answered OK with the same token before settle lets the backend calls
        // complete.
        store.consumed.onConsumeResponse(result(BillingResponseCode.OK), "tok-1");
        host.settle(1500);

        assertEquals("tok-1", server.lastParams(OssApi.newVerifyPath).get("token"));
        JSONObject paid = GameHost.lua("pay");
        assertEquals(1012, paid.getInt("eventType"));
        // Lua's answer carries the game's own tradeNo, T-PAID, as orderId, and the pending order
        // is gone.
        assertEquals("T-PAID", paid.getString("orderId"));
        assertNull(PayManager.getInstance().getPayParams(dpsTradeNo));
    }

    @Test
    public void payFailsOnACancelledFlowARefusedVerificationAndAnUnsignedPurchase() throws Exception {
        PayHost host = PayHost.start("dev-pay-fail");
        PlayStore store = host.store;
        BackendServer server = host.server;
        String uid = host.login();

        host.payUpToTheFlow(uid, "T-CANCEL");
        // A USER_CANCELED update with no purchases ends the pay with 1010 and the game's tradeNo
        // as orderId.
        PayManager.getInstance().onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        host.settle(300);
        assertEquals(1010, GameHost.lua("pay").getInt("eventType"));
        assertEquals("T-CANCEL", GameHost.lua("pay").getString("orderId"));

        // The store delivers a purchase at the listener the code registered: the signature check
        // (no key here) refuses it, so nothing is kept or consumed.
        String dpsTradeNo = host.payUpToTheFlow(uid, "T-REFUSED");
        // Nulled so the assertNull below shows that no consume was requested for the unsigned
        // purchase.
        store.consume = null;
        PayManager.getInstance().onPurchasesUpdated(result(BillingResponseCode.OK),
                Collections.singletonList(purchase("gem_100", "GPA.2", "tok-2", dpsTradeNo)));
        assertNull(store.consume);
        // The refused purchase also drops the pending order for this trade number.
        assertNull(PayManager.getInstance().getPayParams(dpsTradeNo));

        // Behind the check, the backend refuses the verification.
        server.failNext(OssApi.newVerifyPath, 501, "支付验证失败");
        PayManager.getCallback(PayManager.getInstance()).onPurchases(Collections.singletonList(purchase("gem_100", "GPA.2", "tok-2", dpsTradeNo)));
        store.consumed.onConsumeResponse(result(BillingResponseCode.OK), "tok-2");
        host.settle(1500);
        assertEquals(1010, GameHost.lua("pay").getInt("eventType"));
        assertEquals("T-REFUSED", GameHost.lua("pay").getString("orderId"));
    }
}
