/*
 * Drives the game through GameHost for the billing tests: start brings up a fresh PayManager and
 * game on a named device, then login and payUpToTheFlow send Lua commands, answer the PlayStore
 * fake's captured listeners by hand and read back what Lua received.
 */
package app.billing;

import static app.billing.PlayStore.result;
import static app.billing.PlayStore.sku;
import static org.junit.Assert.assertNotNull;


import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.soltetec.globalsdk.api.SoltetecApi;

import org.cocos2dx.lua.GameHost;

import java.util.Collections;

import backend.BackendServer;

/** Test-side, not a test: the game started on a device of its own, with PlayStore in front of PayManager's client. */
public class PayHost extends GameHost {
    public BackendServer server;
    public PlayStore store;

    /** A fresh PayManager (as in a new process), the game started, the store installed. */
    public static PayHost start(String device) throws Exception {
        // Reset before the host starts, so listeners captured by an earlier test are gone before
        // PayManager registers new ones.
        PlayStore.reset();
        PayHost host = new PayHost();
        host.startOn(device);
        host.server = GameHost.server();
        host.store = PlayStore.install();
        return host;
    }

    /** The login command; the channel uid that Lua receives. */
    public String login() throws Exception {
        command("login", "{}");
        return GameHost.lua("login").getJSONObject("playerInfo").getString("uid");
    }

    /** The pay command up to the launched billing flow, answering the store's connect and product check; the dpsTradeNo. */
    public String payUpToTheFlow(String uid, String tradeNo) throws Exception {
        // Cleared so the assertNotNull below proves this call launched the flow.
        store.launched = null;
        command("pay", "{\"productId\":\"gem_100\",\"productName\":\"Gems\",\"payMoney\":\"199\",\"payTime\":\"1700000000\","
                + "\"gameMoney\":\"100\",\"uid\":\"" + uid + "\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\","
                + "\"tradeNo\":\"" + tradeNo + "\",\"extensionInfo\":\"{\\\"vip\\\":\\\"3\\\"}\"}");
        // A pending connect, if any, is answered OK and then cleared, so a later pay that finds
        // setup null goes straight to the product check.
        if (store.setup != null) {
            store.setup.onBillingSetupFinished(result(BillingResponseCode.OK));
            store.setup = null;
        }
        // The product answer gives gem_100 at 1990000 micros, that is 1.99 USD.
        store.details.onSkuDetailsResponse(result(BillingResponseCode.OK), Collections.singletonList(sku("gem_100", "$1.99", 1990000, "USD")));
        settle(1500);
        assertNotNull(store.launched);
        return SoltetecApi.getInstance().getPayParams().getDps_trade_no();
    }
}
