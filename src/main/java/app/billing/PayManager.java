/*
 * Wraps the Google Play Billing client in one process-wide instance that connects on demand,
 * launches purchase flows, consumes purchase tokens, queries owned purchases and keeps an
 * encrypted, persisted record of pending payment parameters. init must run first: it builds the
 * shared BillingClient, stores the Activity and PayCallback that later steps read, connects, and
 * then reports onConnected and queries purchases. Purchase, consume, SKU and purchase-query
 * requests go through runWhenConnected, which runs them at once or connects first. Results from
 * both launched flows and purchase queries end in onPurchasesUpdated, which keeps only
 * signature-verified purchases and hands the callback a copy. Pending DpsPayParams live in
 * paySPModel, which saveSPModel and loadSPModel turn into JSON, encrypt with cryptor and keep
 * under one preferences key.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.googlepay.DpsGlobalPaySPModel;
import com.soltetec.globalsdk.googlepay.DpsPayParams;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.inner.core.util.Codec;
import app.inner.core.util.PrefsStore;
import app.inner.core.util.ResourceHelper;
import app.log.DeviceInfo;
import app.log.Logger;
import crypto.internal.core.CipherHelper;

/**
 * init registers this object as the client's purchases listener, so the outcome of every launched
 * billing flow arrives in onPurchasesUpdated here.
 */
public class PayManager implements PurchasesUpdatedListener {
    /**
     * Static, so every caller shares it; init builds a new client only while this is null, so a
     * repeated init reuses the first client and its listener.
     */
    private static BillingClient billingClient;
    private static PayManager instance;
    /**
     * Sentinel -1 held by billingResponseCode and payId until a real value is stored.
     */
    public static final int UNSET =-1;
    /**
     * Verified purchases from the most recent update; it is cleared before each refill, and
     * getPurchases returns this live list rather than a copy.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Set true only by a successful setup and false on a disconnect or a SERVICE_DISCONNECTED
     * result; runWhenConnected reads it to decide whether to reconnect first.
     */
    private boolean connected;
    /**
     * Created on the first consumeAsync call; no code here removes a token, so each token is sent
     * for consumption at most once while this instance lives.
     */
    private Set<String> consumingTokens;
    private Activity activity;
    private PayCallback callback;
    private int billingResponseCode = UNSET;
    private int payId = UNSET;
    /**
     * Used both for single pay params and for the whole stored model, so data written under one
     * key and salt can only be read back with the same constructor arguments.
     */
    private CipherHelper cryptor = new CipherHelper("CIPHER_PASSWORD_PLACEHOLDER",256,"CIPHER_SALT_PLACEHOLDER");
    private DpsGlobalPaySPModel paySPModel = new DpsGlobalPaySPModel();

    private PayManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PayManager getInstance() {
        if (null == instance)
            instance = new PayManager();
        return instance;
    }

    public DpsGlobalPaySPModel getPaySPModel() {
        return paySPModel;
    }

    public int getPendingCount(){
        return paySPModel.size();
    }

    /**
     * Serializes with Gson and then encrypts; decryptPayParams reverses the two steps in the
     * opposite order and needs the same cryptor.
     */
    public String toEncryptedJson(DpsPayParams dpsPayParams){
        Gson gson = new Gson();
        String re = gson.toJson(dpsPayParams);
        return cryptor.encrypt(re);
    }

    public DpsPayParams decryptPayParams(String s){
        Gson gson = new Gson();
        String res = cryptor.decrypt(s);
        return gson.fromJson(res, DpsPayParams.class);
    }

    /**
     * Valid indexes run from 0 to count - 1; with 3 pending entries, index 3 or -1 throws before
     * any lookup, otherwise the product id at that position is resolved through getPayParams.
     */
    public DpsPayParams getPayParamsAt(int index) {
        int count = getPendingCount();
        if (index >= count || index < 0) {
            throw new IndexOutOfBoundsException("GETUserModelByIndex  count:" + count + "   index:" + index);
        }
        return getPayParams(paySPModel.getProductIdList().get(index));
    }

    /**
     * A null id returns null before the model's map is touched.
     */
    public DpsPayParams getPayParams(String id) {
        if (id == null) {
            return null;
        }
        return paySPModel.getPayModelMap().get(id);
    }

    /**
     * Receives onConnected after the connection started by init succeeds, onPurchases with the
     * verified purchases (or null), and onConsumed only for consumptions that return OK.
     */
    public interface PayCallback {
        void onConnected();

        void onPurchases(List<Purchase> purchases);

        public void onConsumed(String token, int resultCode) ;
    }

    public void removePayParams(DpsPayParams dpsPayParams) {
        paySPModel.remove(dpsPayParams);
    }

    /**
     * Static setter that also returns the stored value; connect uses it to record the response
     * code of every setup attempt, successful or not.
     */
    public static int setBillingResponseCode(PayManager payManager, int billingResponseCode){
        payManager.billingResponseCode = billingResponseCode;
        return billingResponseCode;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public static BillingClient getBillingClient() {
        return billingClient;
    }

    public static PayCallback getCallback(PayManager payManager) {
        return payManager.callback;
    }

    /**
     * Stops on a missing client or a non-OK query code; otherwise it passes the queried list to
     * onPurchasesUpdated under a built OK result, so queried purchases follow the same
     * verification and callback path as live updates.
     */
    private void handlePurchasesResult(Purchase.PurchasesResult purchasesResult) {
        if (billingClient == null || purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.debug("Billing client was null or result code (" + purchasesResult.getResponseCode()
                    + ") was bad - quitting");
            return;
        }
        Logger.debug("Query inventory was successful.");
        purchases.clear();
        final BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        onPurchasesUpdated(billingResult, purchasesResult.getPurchasesList());
    }

    /**
     * Purchases whose signature fails verification are logged and dropped, so the callback never
     * receives them.
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.debug("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        Logger.debug("Got a verified purchase: " + purchase);
        purchases.add(purchase);
    }

    /**
     * No queue is kept: while disconnected, each call starts its own connection, and its runnable
     * runs only if that setup returns OK; otherwise it is dropped without any callback.
     */
    private void runWhenConnected(final Runnable runnable) {
        DeviceInfo.reportAction("actioncheckService","");
        if (connected) {
            DeviceInfo.reportAction("actionSendRequest","");
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    /**
     * Reads the public key from the string resource google_pay_base64_key through the Activity
     * stored by init; a key containing CONSTRUCT_YOUR throws, and an IOException from
     * Security.verify counts as a failed check, so the purchase is skipped.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        String key = activity.getString(ResourceHelper.getStringId(activity,"google_pay_base64_key"));
        if (key.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException(
                    "Please update your app's public key at: "
                            + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            return Security.verify(key, signedData, signature);
        } catch (IOException e) {
            Logger.debug("Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * On an OK setup the flag is set before the runnable runs, so requests issued from inside it
     * see a connected state and skip another connection.
     */
    private void connect(final Runnable runnable) {
        DeviceInfo.reportAction("actionConnectService","");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    DeviceInfo.reportAction("actionConnectSuccess","");
                    connected = true;
                    runnable.run();
                }
                // Runs after the runnable and for every setup result, so billingResponseCode
                // always holds the latest setup outcome.
                setBillingResponseCode(PayManager.this,billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clears the flag so the next request reconnects, and shows the
                // connect_google_error text through the Activity stored by init.
                DeviceInfo.reportAction("actionConnectFail","");
                connected = false;
                SoltetecApi.getInstance().showError(getActivity(PayManager.this).getString(ResourceHelper.getStringId(getActivity(PayManager.this),"connect_google_error")));
            }
        });
    }

    /**
     * Callback and Activity are replaced on every call, and connect is called directly rather than
     * through runWhenConnected, so each init starts a new connection attempt even when already
     * connected.
     */
    public void init(final Activity activity, final PayCallback pCallback) {
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        this.callback = pCallback;
        this.activity = activity;
        connect(new Runnable() {
            @Override
            public void run() {
                // onConnected comes before queryPurchases, so the caller is told of the connection
                // before onPurchases delivers the owned purchases.
                getCallback(PayManager.this).onConnected();
                queryPurchases();
            }
        });
    }

    public static Activity getActivity(PayManager payManager) {
        return payManager.activity;
    }

    /**
     * Delegates with no old SKUs.
     */
    public void beginPurchase(Activity activity,SkuDetails skuDetails,String paramId) {
        Logger.debug("activity 1===================="+activity);
        beginPurchase(activity,skuDetails, null,paramId);
    }

    public void beginPurchase(final Activity activity, final SkuDetails skuDetails, final ArrayList<String> oldSkus,String paramId) {
        DeviceInfo.reportAction("actionCreatePayRequest","");
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Order data comes from the current pay params held by the SDK singleton, so those
                // params must be set before a purchase begins.
                DpsPayParams dpsPayParams = SoltetecApi.getInstance().getPayParams();
                // Order details are passed along encoded in the obfuscated profile id
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("Money",dpsPayParams.getReal_money());
                hashMap.put("Type",dpsPayParams.getMoney_type());
                hashMap.put("uid",dpsPayParams.getUid());
                Logger.debug("Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                Logger.debug("activity 2===================="+activity);
                Logger.debug("skuDetails===================="+skuDetails.getSku());
                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(dpsPayParams.getDps_trade_no()).setObfuscatedProfileId(Codec.encode(hashMap)).setSkuDetails(skuDetails).build();
                getBillingClient().launchBillingFlow(getActivity(PayManager.this), billingFlowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        Logger.debug("onPurchasesUpdated()  resultCode: " + billingResult.getResponseCode());
        Logger.debug("onPurchasesUpdated()  DebugMessage: " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                // With an OK result but no list, the callback receives null and the stored list is
                // left as it was.
                callback.onPurchases(purchases);
            } else {
                this.purchases.clear();
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                // A copy is passed so that the next clear of the stored list does not change what
                // the callback holds.
                callback.onPurchases(new ArrayList<>(this.purchases));
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            SoltetecApi.getInstance().payFailCallback( payId,activity.getString(ResourceHelper.getStringId(activity,"pay_cancel")));
            Logger.debug("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            // Marks the client disconnected so the next request goes through connect again.
            connected = false;
            SoltetecApi.getInstance().payFailCallback(payId, activity.getString(ResourceHelper.getStringId(activity, "connect_google_error")));

            Logger.debug("onPurchasesUpdated() - google play  - SERVICE_DISCONNECTED-");
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // The item is still owned: report it again and consume the pending purchase
            DpsPayParams dpsPayParams = SoltetecApi.getInstance().getPayParams();
            // Each cached purchase whose SKUs include the current product id gets its token and
            // order id copied into the pay params, which are stored, put at the front of the
            // pending model and saved before the purchase is consumed.
            String productId = dpsPayParams.getProduct_id();
            List<Purchase> purchasestemp = SoltetecApi.getInstance().getPurchasestemp();
            if (purchases != null) {
                Logger.debugArgs("onPurchasesUpdated purchases(0).getPurchaseToken： %s",purchases.get(0).getPurchaseToken());
            }
            if (purchasestemp != null) {
                // Iterates over a copy because matching purchases are removed from the cached list
                // inside the loop.
                for (Purchase purchase : new ArrayList<>(SoltetecApi.getInstance().getPurchasestemp())) {
                    if(purchase.getSkus().contains(productId)){
                        dpsPayParams.setGoogle_token(purchase.getPurchaseToken());
                        dpsPayParams.setGoogle_orrderId(purchase.getOrderId());
                        SoltetecApi.getInstance().setPayParams(dpsPayParams);
                        addPayParams(dpsPayParams);
                        saveSPModel();

                        SoltetecApi.getInstance().showMsg(activity.getString(ResourceHelper.getStringId(activity,"be_replenishment")));
                        SoltetecApi.getInstance().consumeAsync(purchase);
                        SoltetecApi.getInstance().getPurchasestemp().remove(purchase);
                    }
                }
            } else {
                // With no cached purchases to match, the replenishment callback is told of the
                // failure with the ITEM_ALREADY_OWNED code.
                SoltetecApi.getInstance().replenishmentCallback.onFail(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,"purchasestemp is null");
            }
        } else {
            // The numeric code is appended to the localized text, so a result code of 6 ends the
            // message with 6.
            SoltetecApi.getInstance().payFailCallback(payId, activity.getString(ResourceHelper.getStringId(activity, "pay_fail")) + billingResult.getResponseCode());
            if (purchases != null){
                Logger.debugArgs("onPurchasesUpdated purchases(0).getPurchaseToken： %s",purchases.get(0).getPurchaseToken());
            } else {
                Logger.debug("onPurchasesUpdated purchases is null");
            }

        }
    }


    /**
     * Only changes the in-memory model; saveSPModel must be called to persist the change.
     */
    public void addPayParams(DpsPayParams dpsPayParams) {
        paySPModel.addFirst(dpsPayParams);
    }

    /**
     * Replaces the stored callback, so onConsumed and later onPurchases calls go to pCallback.
     */
    public void consumeAsync(final ConsumeParams consumeParams,final PayCallback pCallback) {
        this.callback =pCallback;
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(consumeParams.getPurchaseToken())) {
            SoltetecApi.getInstance().payFailCallback( payId,activity.getString(ResourceHelper.getStringId(activity,"google_token_consumeAsynced")));
            Logger.debug("Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The token is recorded before the request is sent, so a second call for the same token is
        // rejected while the first is still running.
        consumingTokens.add(consumeParams.getPurchaseToken());
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, final String purchaseToken) {
                // Only an OK consumption reaches the callback; other results produce no callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getCallback(PayManager.this).onConsumed(purchaseToken, billingResult.getResponseCode());
                }

            }
        };
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    /**
     * Connects if needed, then forwards the SKU details result unchanged to the caller's listener.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);

                            }
                        });
            }
        });
    }

    public void destroy() {
        Logger.debug("Destroying the manager.");
        // The client is ended and cleared only when ready; a client that is not ready is kept, and
        // a later init reuses it.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Serializes the whole pending model, encrypts it and overwrites the single stored value;
     * PrefsStore is reached through the Activity set by init.
     */
    public void saveSPModel() {
        Gson gson = new Gson();
        String mambaPaySPModel = gson.toJson(paySPModel);
        Logger.debug("mambaPaySPModel: " + mambaPaySPModel);
        String encrypt = cryptor.encrypt(mambaPaySPModel);
        PrefsStore.getInstance(activity).putString("prodect", encrypt);
    }

    public void loadSPModel() {
        String encrypt = PrefsStore.getInstance(activity).getString("prodect");
        // A missing or empty stored value leaves the current in-memory model unchanged.
        if (encrypt != null && !encrypt.isEmpty()) {
            String decryptString = cryptor.decrypt(encrypt);
            Logger.debug("decryptString :" + decryptString);
            Gson gson = new Gson();
            paySPModel = gson.fromJson(decryptString, DpsGlobalPaySPModel.class);
        }
        // A null parse result is replaced by an empty model, so size and lookups keep working
        // afterwards.
        if (paySPModel == null) {
            paySPModel = new DpsGlobalPaySPModel();
        }
        Logger.debug("PayInfoStoregeModel size:" + paySPModel.size());
    }

    public boolean areSubscriptionsSupported() {
        // Called directly on billingClient without runWhenConnected, so init must have built the
        // client first.
        final BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.debug("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Queries in-app purchases and, when subscriptions are supported, appends subscription
     * purchases to the same list, then sends the merged result through handlePurchasesResult and
     * onPurchasesUpdated.
     */
    public void queryPurchases() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // The start time is used only for the elapsed-time log lines.
                final long time = System.currentTimeMillis();
                final Purchase.PurchasesResult purchasesResult = getBillingClient().queryPurchases(BillingClient.SkuType.INAPP);
                Logger.debug("Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                Logger.debugArgs("purchasesResult.purchases is %s ",purchasesResult.getPurchasesList());
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    final Purchase.PurchasesResult subscriptionResult
                            = getBillingClient().queryPurchases(BillingClient.SkuType.SUBS);
                    Logger.debug("Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    Logger.debug("------------->" + subscriptionResult.getPurchasesList().size());
                    // Subscription purchases are appended only when that query returns OK with at
                    // least one purchase; otherwise only the in-app list is passed on.
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && subscriptionResult.getPurchasesList().size()!= 0) {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());

                    } else {
                        Logger.debug("Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.debug("Skipped subscription purchases query since they are not supported");
                } else {
                    Logger.debug("queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }
                // A non-OK in-app result stops inside handlePurchasesResult, so no subscription
                // purchases reach the callback in that case either.
                handlePurchasesResult(purchasesResult);

            }
        });
    }


}
