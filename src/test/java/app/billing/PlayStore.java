/*
 * Test double that replaces the client in PayManager's static billingClient field. It keeps the
 * params and listeners of the asynchronous calls in public fields, so a test can inspect a request
 * and later call the code's own listener with a chosen result. Every other call goes on to the
 * wrapped client. install is only meaningful after PayManager has built its client, and reset
 * clears both static fields so that the next start begins from nothing. The static helpers build
 * results, SkuDetails and Purchase objects from JSON, the same way the billing library parses
 * them.
 */
package app.billing;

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

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Test-side, not a test: the Play client that PayManager built (held in its static billingClient
 * field), with the listeners that the code hands it for connecting, product queries and consumes
 * kept here, so that a test answers for the store at the code's own listeners. It answers nothing
 * itself; the synchronous calls get the real client's answers (the store is unreachable here).
 */
public class PlayStore extends BillingClient {
    /**
     * This is the client PayManager had built; every call that this class does not record goes on
     * to it.
     */
    public final BillingClient play;
    /**
     * Each recorded field holds only the latest call and stays null until that call happens.
     * PendingOrdersTest relies on this when it checks consume before login.
     */
    public BillingClientStateListener setup;
    public SkuDetailsParams query;
    public SkuDetailsResponseListener details;
    public BillingFlowParams launched;
    public ConsumeParams consume;
    public ConsumeResponseListener consumed;

    private PlayStore(BillingClient play) {
        this.play = play;
    }

    /** Puts itself in front of the client that PayManager.init built. */
    public static PlayStore install() throws Exception {
        Field field = PayManager.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        // The old value is read before the field is overwritten, so play is the earlier client. A
        // second install would wrap the first PlayStore.
        PlayStore store = new PlayStore((BillingClient) field.get(null));
        field.set(null, store);
        return store;
    }

    /** A fresh process: no PayManager and no client yet. */
    public static void reset() throws Exception {
        // Both fields are static, so get and set take a null target.
        for (String name : new String[]{"instance", "billingClient"}) {
            Field field = PayManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Only the response code is set; everything else keeps the builder's defaults.
     */
    public static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * These are the keys SkuDetails reads. price_amount_micros is the price times one million, so
     * "$4.99" goes with 4990000. Title and description are derived from the id.
     */
    public static SkuDetails sku(String id, String price, long micros, String currency) throws JSONException {
        return new SkuDetails(new JSONObject().put("productId", id).put("type", "inapp").put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", currency)
                .put("title", "Title " + id).put("description", "Desc " + id).toString());
    }

    /** A purchase as Play delivers it; accountId is the flow's obfuscated account id (or null). */
    public static Purchase purchase(String productId, String orderId, String token, String accountId) throws JSONException {
        JSONObject json = new JSONObject().put("productId", productId).put("purchaseToken", token)
                .put("purchaseState", 1).put("purchaseTime", 1700000000000L);
        if (orderId != null) json.put("orderId", orderId);
        if (accountId != null) json.put("obfuscatedAccountId", accountId);
        return new Purchase(json.toString(), "c2lnbmF0dXJl");
    }

    /**
     * Nothing is called back here, so the code under test waits until the test calls the stored
     * listener itself.
     */
    @Override public void startConnection(BillingClientStateListener listener) { setup = listener; }
    @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { query = params; details = listener; }
    /**
     * Always reports OK and shows nothing; the params are kept so a test can read what was
     * launched.
     */
    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { launched = params; return result(BillingResponseCode.OK); }
    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { consume = params; consumed = listener; }

    /**
     * These pass through to the wrapped client, which cannot reach any store in this environment.
     */
    @Override public boolean isReady() { return play.isReady(); }
    @Override public int getConnectionState() { return play.getConnectionState(); }
    @Override public BillingResult isFeatureSupported(String feature) { return play.isFeatureSupported(feature); }
    @Override public Purchase.PurchasesResult queryPurchases(String type) { return play.queryPurchases(type); }
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { play.acknowledgePurchase(p, l); }
    @Override public void endConnection() { play.endConnection(); }
    @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { play.launchPriceChangeConfirmationFlow(a, p, l); }
    @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { play.queryPurchaseHistoryAsync(type, l); }
    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { play.queryPurchasesAsync(type, l); }
}
