/*
 * Assembles the key/value maps the SDK sends to its backend for guest, third-party and plain
 * login, account binding, role lookup, translation, orders, Google Play purchases, device reports
 * and event tracking. init caches a device id, merchant id, game id and context in static fields
 * that the builders read, so it has to run first; refreshDeviceId later swaps the device id
 * through a second lookup. Several builders take the current user's aid from UserStore slot 0. The
 * signed builders add a random number right before computing sign over the map, and
 * buildEventParams also passes its map to SessionTracker.
 */
package app.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.googlepay.DpsPayParams;
import com.soltetec.globalsdk.userinfo.DpsUserModel;
import com.soltetec.globalsdk.utils.DpsUtil;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.internal.core.user.UserStore;
import app.inner.core.util.ResourceHelper;
import app.inner.core.util.SdkUtils;
import app.inner.core.util.SessionTracker;

public class RequestParamBuilder {
    /**
     * These four statics stay null until init runs, so a builder called earlier puts null values
     * under their keys; being static, one init serves every instance.
     */
    private static String deviceId;
    private static String merchantId;
    private static String gameId;
    private static Context appContext;
    /**
     * Each build method assigns a fresh HashMap here and returns that same object, so the field
     * points only at the latest result while earlier callers keep their own maps.
     */
    private HashMap<String, Object> paramMap;

    /**
     * merchantId and appId are looked up as string resources by name through ResourceHelper, so
     * both must exist in the app's resources; the context is kept for refreshDeviceId and for
     * signing.
     */
    public static void init(Context context) {
        appContext = context;
        deviceId = DpsUtil.getAndroidId(context);
        merchantId = context.getString(ResourceHelper.getStringId(context, "merchantId"));
        gameId = context.getString(ResourceHelper.getStringId(context, "appId"));
    }

    /**
     * Replaces the cached device id with DpsUtil's second lookup, using the context stored by
     * init; maps built before this call keep the old value, later ones carry the new one.
     */
    public static void refreshDeviceId() {
        deviceId = DpsUtil.getAndroidId2(appContext);
    }

    /**
     * The minimal identity set of game, merchant and device that most other builders also start
     * from.
     */
    public Map<String, Object> buildGuestLoginParams() {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("devId", deviceId);
        return paramMap;
    }

    /**
     * mcc is always sent as an empty string, and vpnStatus carries whatever SdkUtils.isVpnActive
     * reports at call time.
     */
    public Map<String, Object> buildLoginParams(String aid, String thirdUID, String bindType) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("devId", deviceId);
        paramMap.put("aid", aid);
        paramMap.put("thirdUid", thirdUID);
        paramMap.put("bindType", bindType);
        paramMap.put("mcc", "");
        paramMap.put("vpnStatus", SdkUtils.isVpnActive());
        return paramMap;
    }

    public Map<String, Object> buildExchangeUidParams(String bindType, String thirdUid) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("thirdUid", thirdUid);
        paramMap.put("bindType", bindType);
        return paramMap;
    }

    public Map<String, Object> buildRoleInfosParams(String str) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("url", str);
        paramMap.put("devId", deviceId);
        return paramMap;
    }

    /**
     * tarLanguage is read from the SDK's current language on each call, so a language change
     * applies to the next request.
     */
    public Map<String, Object> buildTranslateParams(String text) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("text", text);
        paramMap.put("tarLanguage", SoltetecApi.getInstance().getSdkLanguage());
        return paramMap;
    }

    /**
     * The aid comes from the user in UserStore slot 0, and the token and id from the Google
     * account; deviceId is sent twice, as devId and dpsUid, and bindType is fixed to "3" here.
     */
    public Map<String, Object> buildGoogleBindParams(GoogleSignInAccount acc) {
        DpsUserModel dpsUserModel = UserStore.getInstance().getUser(0);
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("devId", deviceId);
        paramMap.put("aid", dpsUserModel.getAid());
        paramMap.put("dpsUid", deviceId);
        paramMap.put("thirdToken", acc.getIdToken());
        paramMap.put("thirdUid", acc.getId());
        paramMap.put("bindType", "3");
        return paramMap;
    }

    /**
     * Same shape as the Google bind minus dpsUid: the Facebook access token string and user id
     * fill thirdToken and thirdUid, and bindType is fixed to "1".
     */
    public Map<String, Object> buildFacebookBindParams(AccessToken accessToken) {
        DpsUserModel dpsUserModel = UserStore.getInstance().getUser(0);
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("devId", deviceId);
        paramMap.put("aid", dpsUserModel.getAid());
        paramMap.put("thirdToken", accessToken.getToken());
        paramMap.put("thirdUid", accessToken.getUserId());
        paramMap.put("bindType", "1");
        return paramMap;
    }

    public Map<String, Object> buildAvailableAidsParams() {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("devId", deviceId);
        return paramMap;
    }

    public Map<String, Object> buildBindInfoParams() {
        DpsUserModel dpsUserModel = UserStore.getInstance().getUser(0);
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("aid", dpsUserModel.getAid());
        return paramMap;
    }

    /**
     * confirm is stored as an int under isConfirm, unlike the string values most other entries
     * use.
     */
    public Map<String, Object> buildRegisterParams(int confirm) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("devId", deviceId);
        paramMap.put("isConfirm", confirm);
        paramMap.put("mcc", "");
        paramMap.put("vpnStatus", SdkUtils.isVpnActive());
        return paramMap;
    }

    public Map<String, Object> buildThirdLoginParams(String thirdUID, String thirdToken, String bindType) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("devId", deviceId);
        paramMap.put("thirdUid", thirdUID);
        paramMap.put("thirdToken", thirdToken);
        paramMap.put("bindType", bindType);
        paramMap.put("mcc", "");
        paramMap.put("vpnStatus", SdkUtils.isVpnActive());
        return paramMap;
    }

    public Map<String, Object> buildRecoverAccountParams(String aid) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("aid", aid);
        paramMap.put("devId", deviceId);
        // random value is part of the signed content
        paramMap.put("random", "" + ((int) ((Math.random() * 9999) + 100000)));
        // buildSignature sees the map before sign is added, so sign is not part of its own input;
        // a key put after this line would not be covered, so new fields belong above it.
        paramMap.put("sign", SdkUtils.buildSignature(appContext, paramMap));
        return paramMap;
    }

    public Map<String, Object> buildLastLoginTypeParams(String aid) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("aid", aid);
        return paramMap;
    }

    /**
     * Pay and game money are turned into strings with "" +, while realMoney goes in as returned;
     * random and sign come last in the same order as in buildRecoverAccountParams.
     */
    public Map<String, Object> buildCreateOrderParams(DpsPayParams params) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("aid", params.getUid());
        paramMap.put("devId", deviceId);
        paramMap.put("serverId", params.getServer_id());
        paramMap.put("roleId", params.getRole_id());
        paramMap.put("roleName", params.getRole_name());
        paramMap.put("tradeNo", params.getTrade_no());
        paramMap.put("productId", params.getProduct_id());
        paramMap.put("productName", params.getProduct_name());
        paramMap.put("productDesc", params.getProduct_desc());
        paramMap.put("payMoney", "" + params.getPay_money());
        paramMap.put("gameMoney", "" + params.getGame_money());
        paramMap.put("realMoney", params.getReal_money());
        paramMap.put("equipmentType", "android");
        paramMap.put("random", "" + ((int) ((Math.random() * 9999) + 100000)));
        paramMap.put("sign", SdkUtils.buildSignature(appContext, paramMap));
        return paramMap;
    }

    public Map<String, Object> buildCancelAccountParams(String aid) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("aid", aid);
        paramMap.put("devId", deviceId);
        paramMap.put("random", "" + ((int) ((Math.random() * 9999) + 100000)));
        paramMap.put("sign", SdkUtils.buildSignature(appContext, paramMap));
        return paramMap;
    }

    /**
     * Unlike the create-order map, this one gets no random value and no sign; the Google order id
     * and purchase token from params travel as transactionId and token.
     */
    public Map<String, Object> buildOrderParams(DpsPayParams params) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("extensionInfo", params.getExtension_info());
        paramMap.put("productId", params.getProduct_id());
        paramMap.put("packageName", params.getGoogle_package());
        paramMap.put("moneyType", params.getMoney_type());
        paramMap.put("realMoney", params.getReal_money());
        paramMap.put("transactionId", params.getGoogle_orrderId());
        paramMap.put("token", params.getGoogle_token());
        paramMap.put("gameMoney", "" + params.getGame_money());
        paramMap.put("equipmentType", "android");
        paramMap.put("payChannel", "googlePlay");
        paramMap.put("serverId", params.getServer_id());
        paramMap.put("tradeNo", params.getTrade_no());
        paramMap.put("roleName", params.getRole_name());
        paramMap.put("payTime", "" + params.getPay_time());
        paramMap.put("roleId", params.getRole_id());
        paramMap.put("payMoney", "" + params.getPay_money());
        paramMap.put("aid", params.getUid());
        paramMap.put("devId", deviceId);
        return paramMap;
    }

    public Map<String, Object> buildSignedGooglePayParams(DpsPayParams params) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("aid", params.getUid());
        paramMap.put("devId", deviceId);
        paramMap.put("dpsTradeNo", params.getDps_trade_no());
        paramMap.put("realMoney", params.getReal_money());
        // A null money type becomes an empty string so the signature input holds a string for this
        // key; other getters such as realMoney are put as returned.
        if (params.getMoney_type() == null) {
            paramMap.put("moneyType", "");
        } else {
            paramMap.put("moneyType", params.getMoney_type());
        }
        paramMap.put("equipmentType", "android");
        paramMap.put("payChannel", "googlePlay");
        paramMap.put("transactionId", params.getGoogle_orrderId());
        paramMap.put("token", params.getGoogle_token());
        paramMap.put("random", "" + ((int) ((Math.random() * 9999) + 100000)));
        paramMap.put("sign", SdkUtils.buildSignature(appContext, paramMap));
        return paramMap;
    }

    public Map<String, Object> buildSignedTokenParams(String aid, String token) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("aid", aid);
        paramMap.put("devId", deviceId);
        paramMap.put("token", token);
        paramMap.put("random", "" + ((int) ((Math.random() * 9999) + 100000)));
        paramMap.put("sign", SdkUtils.buildSignature(appContext, paramMap));
        return paramMap;
    }

    /**
     * The aid is read from UserStore slot 0 rather than passed in, and the product id, name and
     * description come from the SkuDetails.
     */
    public Map<String, Object> buildPurchaseParams(Purchase purchaseData, SkuDetails skuData) {
        paramMap = new HashMap<>();
        paramMap.put("gameId", gameId);
        paramMap.put("merchantId", merchantId);
        paramMap.put("aid", UserStore.getInstance().getUser(0).getAid());
        paramMap.put("devId", deviceId);
        paramMap.put("equipmentType", "android");
        paramMap.put("productId", skuData.getSku());
        paramMap.put("productName", skuData.getTitle());
        paramMap.put("productDesc", skuData.getDescription());
        paramMap.put("payChannel", "googlePlay");
        // Play Billing reports prices in micros, millionths of the currency unit, so a 0.99 price
        // arrives as 990000; formatPrice turns that into the payMoney value.
        long originalPrice = skuData.getPriceAmountMicros();
        paramMap.put("payMoney", SoltetecApi.getInstance().formatPrice(originalPrice));
        paramMap.put("token", purchaseData.getPurchaseToken());
        paramMap.put("random", "" + ((int) ((Math.random() * 9999) + 100000)));
        paramMap.put("sign", SdkUtils.buildSignature(appContext, paramMap));
        return paramMap;
    }

    public Map<String, Object> buildDeviceInfoParams(Context context, String event, String advertisingId) {
        // aid is added only when the SDK reports a login and slot 0 holds a non-empty aid;
        // otherwise the key is absent rather than mapped to null.
        int isLogin = SoltetecApi.getInstance().isLogin() ? 1 : 0;
        paramMap = new HashMap<>();
        if (isLogin > 0 && !TextUtils.isEmpty(UserStore.getInstance().getUser(0).getAid())) {
            paramMap.put("aid", UserStore.getInstance().getUser(0).getAid());
        }
        paramMap.put("type", event);
        paramMap.put("os", "android " + Build.VERSION.RELEASE);
        // The same cached device id goes out under androidId, devId, did and distinct_id.
        paramMap.put("androidId", deviceId);
        paramMap.put("gameId", gameId);
        paramMap.put("uniquepsuedold", DpsUtil.getUniquePsuedoID());
        paramMap.put("gadId", advertisingId);
        paramMap.put("language", DpsUtil.getLanguageCountry());
        paramMap.put("devId", deviceId);
        paramMap.put("did", deviceId);
        // String concatenation turns a null version name into the text "null" instead of leaving
        // the value null.
        paramMap.put("ver", "" + DpsUtil.getVersionName(context));
        paramMap.put("channel", "google");
        paramMap.put("distinct_id", deviceId);
        paramMap.put("account_id","10000");
        paramMap.put("ram", DpsUtil.getTotalRAM(context));
        return paramMap;
    }

    public Map<String, Object> buildEventParams(Context context, String action, String result, String param) {
        // Android's JSONObject.put removes the key when the value is null, so a null action,
        // result or param leaves that field out of extensionInfo.
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("status", result);
            json.put("msg", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int isLogin = SoltetecApi.getInstance().isLogin() ? 1 : 0;
        paramMap = new HashMap<>();
        if (isLogin > 0 && !TextUtils.isEmpty(UserStore.getInstance().getUser(0).getAid())) {
            paramMap.put("aid", UserStore.getInstance().getUser(0).getAid());
        }
        // The type is fixed here, and the three caller strings travel only inside extensionInfo as
        // one JSON string.
        paramMap.put("type", "sdk_to_af");
        paramMap.put("extensionInfo", json.toString());
        paramMap.put("language", SoltetecApi.getInstance().getSdkLanguage());
        paramMap.put("ver", "" + DpsUtil.getVersionName(context));
        paramMap.put("os", "android " + Build.VERSION.RELEASE);
        paramMap.put("devId", deviceId);
        paramMap.put("gameId", gameId);
        // The map's toString form goes to SessionTracker before returning, so this report happens
        // on every call even if the caller never sends the map.
        SessionTracker.report(paramMap.toString());
        return paramMap;
    }

}
