/*
 * Replaces PayManager's static client with a Store double that connects at once, sets an order on
 * SoltetecApi as the pay path would, and runs beginPurchase. The test then reads the launched
 * BillingFlowParams' private string fields by reflection. Apart from fields equal to the trade
 * number, exactly one non-null string must remain: a profile id of at most 64 characters that
 * Codec.parseProfile turns back into money, currency and uid. The earlier client is restored in
 * finally, so the static field is left as it was found for other tests in the JVM.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.googlepay.DpsPayParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.inner.core.util.Codec;

/**
 * The order details that PayManager packs into the billing flow's profile id come back from it,
 * as SoltetecApi reads them from a purchase that arrives without its order in memory.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseProfileTest {

    /** The store's side: connects at once and keeps the flow it is asked to launch. */
    static class Store extends BillingClient {
        /**
         * Holds the params of the last launchBillingFlow and stays null until beginPurchase
         * launches.
         */
        BillingFlowParams launched;

        private static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        }

        /**
         * Setup is answered synchronously with OK, so beginPurchase never waits for a connection.
         */
        @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(ok()); }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { launched = params; return ok(); }
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { return ok(); }
        /**
         * The store reports no owned purchases, so none can interfere with the launched flow.
         */
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return new Purchase.PurchasesResult(ok(), new ArrayList<Purchase>()); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
    }

    /** The flow's string fields other than the account id (the trade number): the profile id. */
    private static List<String> otherIds(BillingFlowParams params, String accountId) throws Exception {
        // Collects non-null instance String fields whose value differs from accountId; the static
        // check skips constants. getDeclaredFields has no fixed order, so the caller relies only
        // on the count and on the single element.
        List<String> ids = new ArrayList<>();
        for (Field field : BillingFlowParams.class.getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                Object value = field.get(params);
                if (value != null && !value.equals(accountId)) {
                    ids.add((String) value);
                }
            }
        }
        return ids;
    }

    @Test
    public void profileIdOfALaunchedPurchaseParsesBackToTheOrder() throws Exception {
        // The activity is handed to onCreate first, because beginPurchase later launches the flow
        // with it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // AnyApplication has run SoltetecApi.onAppCreate; the game's activity arrives as the
        // channel's onCreate hands it on.
        SoltetecApi.getInstance().onCreate(game);
        Field client = PayManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        // The current client is kept so finally can put it back whether the asserts pass or fail.
        Object playClient = client.get(null);
        Store store = new Store();
        client.set(null, store);
        try {
            DpsPayParams order = new DpsPayParams();
            order.setDps_trade_no("DPS20240101000001");
            order.setReal_money("19.99");
            order.setMoney_type("USD");
            order.setUid("1000123456789");
            // As SoltetecApi.pay does once the backend has created the order.
            SoltetecApi.getInstance().setPayParams(order);
            // The price of 19990000 micros matches real_money "19.99". The JSON has no description
            // key.
            SkuDetails gem = new SkuDetails("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$19.99\","
                    + "\"price_amount_micros\":19990000,\"price_currency_code\":\"USD\",\"title\":\"Gems\"}");
            PayManager.getInstance().beginPurchase(game, gem, "inapp");

            assertNotNull(store.launched);
            List<String> ids = otherIds(store.launched, "DPS20240101000001");
            // A count of one means that, besides the trade number, only the profile id is set.
            assertEquals(1, ids.size());
            assertTrue(ids.get(0).length() <= 64);
            Map<String, String> expected = new HashMap<>();
            expected.put("Money", "19.99");
            expected.put("Type", "USD");
            expected.put("uid", "1000123456789");
            // For example, money "19.99", type "USD" and uid "1000123456789" must come back as
            // exactly these three keys, with no extras.
            assertEquals(expected, Codec.parseProfile(ids.get(0)));
        } finally {
            client.set(null, playClient);
        }
    }
}
