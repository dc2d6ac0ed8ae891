/*
 * Acts as the single entry point a host game uses for account login (stored account, device id,
 * Facebook, Google or guest), binding third-party accounts, Google Play in-app purchases, UI
 * language, event tracking and several dialogs. onAppCreate prepares the application-wide
 * services, then init stores the activity context and callbacks, builds the Google sign-in client,
 * connects the billing manager to consumeListener and replays stored pending orders. A purchase
 * runs pay, then a sku query, then server order creation, then beginPurchase; the billing manager
 * reports purchases to consumeListener.onPurchases, which fills payParams and consumes, and
 * onConsumed then reports the payment to the server. payParams, payCallback, loggedIn and bound
 * are shared state read by these asynchronous callbacks, and context must be an Activity because
 * several methods cast it. Google and Facebook sign-in results only arrive if the host activity
 * forwards them to onActivityResult.
 */
package com.soltetec.globalsdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soltetec.globalsdk.callback.DpsGlobalBaseCallback;
import com.soltetec.globalsdk.callback.DpsGlobalCreatOrderCallback;
import com.soltetec.globalsdk.callback.DpsGlobalDeviceUidCallback;
import com.soltetec.globalsdk.callback.DpsGlobalInitCallback;
import com.soltetec.globalsdk.callback.DpsGlobalLoginCallback;
import com.soltetec.globalsdk.callback.DpsGlobalPayCallback;
import com.soltetec.globalsdk.callback.DpsGlobalPayInitCallback;
import com.soltetec.globalsdk.callback.DpsGlobalScoreCallback;
import com.soltetec.globalsdk.callback.DpsGlobalTranslateCallback;
import com.soltetec.globalsdk.googlepay.DpsPayParams;
import com.soltetec.globalsdk.model.AiHelpModel;
import com.soltetec.globalsdk.model.CreateOrderModel;
import com.soltetec.globalsdk.model.RoleInfosModel;
import com.soltetec.globalsdk.ui.DpsLoginActivity;
import com.soltetec.globalsdk.ui.DpsLoginNewActivity;
import com.soltetec.globalsdk.ui.DpsUserCenterActivity;
import com.soltetec.globalsdk.ui.view.SwitchGuestDialog;
import com.soltetec.globalsdk.userinfo.DpsUserModel;
import com.soltetec.globalsdk.utils.DpsUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONObject;

import app.account.AdConfig;
import app.account.AdManager;
import app.sdk.core.account.RequestManager;
import app.account.RequestParamBuilder;
import app.billing.PayManager;
import app.inner.core.billing.ScoreHelper;
import app.log.DeviceInfo;
import app.log.Logger;
import app.inner.core.track.EventTracker;
import app.ui.LoadingDialog;
import app.ui.account.AgreementDialog;
import sdk.internal.core.user.UserStore;
import app.inner.core.util.Codec;
import app.inner.core.util.PrefsStore;
import app.inner.core.util.ResourceHelper;
import app.inner.core.util.SessionTracker;

public class SoltetecApi {
    /**
     * Created lazily by getInstance; nothing else in this class assigns it.
     */
    private static SoltetecApi instance;
    public boolean isDebug = false;
    /**
     * The order currently being paid or replayed: set by pay after the server creates the order,
     * by onPurchases, and by payIncomplete for each pending entry; onConsumed reads it to decide
     * whether to report to the server.
     */
    private DpsPayParams payParams;

    /**
     * Double-checked creation under the static lock. The new instance gets a pay callback that
     * ignores both outcomes, so payFailCallback has a non-null callback even before the host ever
     * calls pay.
     */
    public static SoltetecApi getInstance() {
        if (instance == null) {
            // lock is declared further down, but static fields are initialized when the class
            // loads, so it is non-null by the time this runs.
            synchronized (lock) {
                if (instance == null) {
                    instance = new SoltetecApi();
                    instance.setPayCallback(new DpsGlobalPayCallback() {
                        @Override
                        public void onSuccess(String msg) {

                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }
                    });
                }

            }
        }


        return instance;
    }




    public static boolean isInitialized = false;
    private static final String TAG = "DpsGlobal";

    /**
     * Set by onAppCreate; AdvertisingIdTask uses it to look up the advertising id, so onAppCreate
     * must run before that task starts.
     */
    private Application application;
    /**
     * Expected to be the host Activity: init and onCreate assign it, and init, pay, showError,
     * loginFacebook and loginGoogle cast it to Activity, so any other Context type makes those
     * casts throw.
     */
    public Context context = null;
    /**
     * init and onCreate each replace this with a new manager. onActivityResult forwards non-Google
     * results to it, which is how Facebook login results reach the callback registered in login().
     */
    public CallbackManager callbackManager;
    private DpsGlobalLoginCallback loginCallback;
    public DpsGlobalInitCallback initCallback;
    public GoogleSignInClient googleSignInClient;
    private DpsGlobalPayInitCallback payInitCallback;
    private String userName = "";
    private String photo = "";
    private String fcmToken = "";
    private String roleInfoUrl;
    private RoleInfosModel roleInfosModel;

    private AdConfig adConfig;
    private String baseUrl;
    /**
     * cancelTime and cancelStatus are plain holders; this class only writes and reads them through
     * their accessors.
     */
    public long cancelTime;
    public int cancelStatus;
    private LoadingDialog loadingDialog;
    /**
     * Request code for the Google sign-in intent; onActivityResult uses it to split Google results
     * from everything else, which goes to Facebook.
     */
    private final static int REQUEST_CODE = 1;
    /**
     * Gates pay: when false, pay only stores the callback and reports an action. It is changed
     * only through setLogin.
     */
    private boolean loggedIn = false;
    /**
     * When true, a successful Facebook or Google sign-in binds that account instead of logging in.
     * login() resets it to false.
     */
    private boolean bound = false;
    /**
     * Cache of every SkuDetails returned by any query in this class; entries are appended only
     * when contains (SkuDetails.equals) finds no match, so repeated queries do not duplicate them.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();

    /**
     * Holds a purchase of a product listed in thirdPids that arrived with an empty order id.
     * onPurchases does not consume it; createPreRegisterOrder does.
     */
    private Purchase thirdPurchase;//第三方的支付
    /**
     * Product ids registered through setThirdPid. onPurchases replaces null with an empty list,
     * and an empty list sends every purchase down the general recovery branch.
     */
    private List<String> thirdPids;
    private String sdkLanguage;

    /**
     * The whole purchase list from the onPurchases call in which an order had to be rebuilt from
     * profile data.
     */
    private List<Purchase> purchasesTemp;


    public static String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Zero-length array used only as the monitor for getInstance.
     */
    public static byte[] lock = new byte[0];

    /**
     * Must run after onAppCreate and with an Activity, since the context is cast below. The
     * dialog, callback manager and billing wiring are set up before payIncomplete, which shows a
     * toast and submits orders. initSuccess fires synchronously, before the FCM token arrives and
     * before replayed orders finish, so getFcmToken can still return "" right after init.
     */
    public void init(final Context context, DpsGlobalInitCallback dpsInitListener, DpsGlobalLoginCallback dpsLoginListener) {
        this.context = context;
        this.initCallback = dpsInitListener;
        this.loginCallback = dpsLoginListener;
        loadingDialog = new LoadingDialog(context);
        callbackManager = CallbackManager.Factory.create();

        // The web client id is looked up by resource name and requested as both the ID token
        // audience and the server auth code client; googleLogin later sends account.getIdToken()
        // to the server.
        String google_web_client_id = context.getString(ResourceHelper.getStringId(context, "google_web_client_id"));
        Logger.debugArgs("getSHA1 == %s", DpsUtil.getSHA1(context));
        Logger.debugArgs("google_web_client_id === %s",google_web_client_id);
        Logger.debugArgs("-------------------->global sdk versionName %s", "1.3.3");

        // Requests profile, email and id scopes in addition to the ID token, so
        // handleGoogleAccount can read the display name and photo URL.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(google_web_client_id)
                .requestServerAuthCode(google_web_client_id)
                .requestProfile()
                .requestEmail()
                .requestId()
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);

        final Activity activity = (Activity) context;
        // The billing manager gets consumeListener here, so all purchase and consume events come
        // back through it. loadSPModel restores persisted pending orders and must run before
        // payIncomplete reads getPendingCount.
        PayManager.getInstance().init(activity, consumeListener);
        PayManager.getInstance().loadSPModel();

        // Replays orders left pending from earlier sessions. The results go to
        // replenishmentCallback, which shows a toast or an error dialog instead of notifying the
        // host.
        payIncomplete(replenishmentCallback);

        dpsInitListener.initSuccess();
        sdkTrackEvent("sdk_initSDKSuccess");

        // The token arrives asynchronously. On failure fcmToken keeps its previous value, which
        // starts as "".
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        setFcmToken(token);

                        Log.d(TAG, " FCM registration token is ： " + fcmToken);
                    }
                });

        // Lets Play services prompt the user to install or update when the device lacks a usable
        // version; the call's returned Task is not observed.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
    }

    /**
     *   谷歌支付的回调
     */
    private PayManager.PayCallback consumeListener = new PayManager.PayCallback() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onConsumed(String token, int result) {
            if (getPayParams() != null) {
                RequestManager.getInstance().pay(getPayParams());
                sdkTrackEvent("sdk_pay");
            }else {
                SessionTracker.log("ThirdPurchase onConsumeFinished");
            }

        }

        @Override
        public void onPurchases(List<Purchase> purchases) {

            for (Purchase purchase : purchases) {
                String product_id = purchase.getSkus().get(0);
                // Lazily replaced with an empty list so the size check below cannot fail on null.
                if (thirdPids == null) {
                    thirdPids = new ArrayList<>();
                }
                if (thirdPids.size() > 0) {//兼容针对具体的商品二次购买的情况
                    // Only a listed product whose purchase has an empty order id is held back; a
                    // listed product with an order id is treated like any other purchase.
                    if (thirdPids.contains(product_id) && TextUtils.isEmpty(purchase.getOrderId())) {
                        setThirdPurchase(purchase);
                    } else {
                        //当前商品是二次确定的商品,需要走二次逻辑
                        String order_id = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        // When a pending order matches, its stored params replace payParams. There
                        // is no break, so with duplicate ids the last match wins. When nothing
                        // matches, payParams keeps whatever pay() or an earlier purchase left
                        // there.
                        if (PayManager.getInstance().getPendingCount() > 0 && order_id != null) {
                            List<String> ids = PayManager.getInstance().getPaySPModel().getProductIdList();
                            for (String id : ids) {
                                if (order_id.equals(id)) {
                                    setPayParams(PayManager.getInstance().getPayParams(order_id));
                                }
                            }
                        }
                        DpsPayParams params = getPayParams();//第三方的信息
                        if (params == null) {
                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                            Map profileMap = Codec.parseProfile(accountIdentifiers.getObfuscatedProfileId());
                            String uid = (String) profileMap.get("uid");
                            String real_money = (String) profileMap.get("Money");
                            String money_type = (String) profileMap.get("Type");

                            showError(context.getResources().getString(ResourceHelper.getStringId(context, "consume_fail")));
                            setPayCallback(SoltetecApi.this.replenishmentCallback);//标记二次成功回调
                            params = new DpsPayParams();
                            params.setReal_money(real_money);
                            params.setMoney_type(money_type);
                            params.setDps_trade_no(order_id);
                            params.setUid(uid);

                            setPurchasestemp(purchases);//当订单不存的时候需要
                        }
                        // The Google token and order id are attached before persisting, so if the
                        // app dies before the server acknowledges, the next init replays this
                        // entry through payIncomplete.
                        params.setGoogle_token(purchase.getPurchaseToken());
                        params.setGoogle_orrderId(purchase.getOrderId());
                        setPayParams(params);
                        PayManager.getInstance().addPayParams(params);
                        PayManager.getInstance().saveSPModel();
                        // The consume result arrives in onConsumed, which then sends these
                        // payParams to the server.
                        SoltetecApi.this.consumeAsync(purchase);
                    }


                } else //兼容所有一次性的情况
                {
                    // Same lookup, rebuild, persist and consume sequence as above, applied to
                    // every purchase when no product ids were registered with setThirdPid.
                    String order_id = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    if (PayManager.getInstance().getPendingCount() > 0 && order_id != null) {
                        List<String> ids = PayManager.getInstance().getPaySPModel().getProductIdList();
                        for (String id : ids) {
                            if (order_id.equals(id)) {
                                setPayParams(PayManager.getInstance().getPayParams(order_id));
                            }
                        }
                    }
                    DpsPayParams params = getPayParams();

                    if (params == null) {
                        //兼容停电或者灵异情况下出现应用重启的情况,此时参数为中转数据
                        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        // Same profile keys as in the branch above: "uid", "Money" and "Type"
                        // become the uid, real money and currency of the rebuilt params.
                        Map profileMap = Codec.parseProfile(accountIdentifiers.getObfuscatedProfileId());
                        String uid = (String) profileMap.get("uid");
                        String real_money = (String) profileMap.get("Money");
                        String money_type = (String) profileMap.get("Type");

                        showError(context.getResources().getString(ResourceHelper.getStringId(context, "consume_fail")));
                        setPayCallback(SoltetecApi.this.replenishmentCallback);//标记二次成功回调
                        params = new DpsPayParams();
                        params.setReal_money(real_money);
                        params.setMoney_type(money_type);
                        params.setDps_trade_no(order_id);
                        params.setUid(uid);

                        setPurchasestemp(purchases);//当订单不存的时候需要
                    }

                    params.setGoogle_token(purchase.getPurchaseToken());
                    params.setGoogle_orrderId(purchase.getOrderId());

                    // Persisting before consumeAsync means a crash between the two steps still
                    // leaves the order in the pending list for the next payIncomplete.
                    setPayParams(params);
                    PayManager.getInstance().addPayParams(params);
                    PayManager.getInstance().saveSPModel();
                    SoltetecApi.this.consumeAsync(purchase);
                }
            }
        }
    };

    /**
     * The result is delivered to consumeListener.onConsumed.
     */
    public void consumeAsync(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        PayManager.getInstance().consumeAsync(consumeParams, consumeListener);
    }


    
    /**
     * getAdvertisingIdInfo blocks, so it runs in doInBackground, and the result is stored in
     * onPostExecute on the main thread. Until then advertisingId is "" and sdkTrackEvent sends "".
     */
    public class AdvertisingIdTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... params) {
            String adId = "";
            // 取得广告id
            AdvertisingIdClient.Info adInfo;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);
                //是否拒绝广告定制
                if (adInfo.isLimitAdTrackingEnabled()) {
                    adId = "";
                } else {
                    adId = adInfo.getId();
                }
            } catch (IOException | GooglePlayServicesNotAvailableException |
                     GooglePlayServicesRepairableException e) {
                // Unrecoverable error connecting to Google Play services (e.g.,
                // the old version of the service doesn't support getting AdvertisingId).
            }
            // If any of the caught exceptions occurred, the initial "" is returned.
            return adId;
        }

        @Override
        public void onPostExecute(String s) {
            advertisingId = s;
        }
    }

    public String advertisingId = "";

    /**
     *  用来记录 渠道上传订单的结果
      */
    public DpsGlobalPayCallback replenishmentCallback =new DpsGlobalPayCallback() {
        @Override
        public void onSuccess(String msg) {

            showMsg(context.getString(ResourceHelper.getStringId(context, "replenishment_success")));
            hideLoading();
        }

        @Override
        public void onFail(int code, String msg) {
            hideLoading();
            // The server message is appended directly after the localized prefix, with no
            // separator.
            showError(context.getString(ResourceHelper.getStringId(context, "replenishment_fail"))+""+msg);

        }
    };

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }


    public DpsGlobalPayCallback getPayCallback() {
        return this.payCallback;
    }


    /**
     * Resets bind mode, registers the Facebook handlers, then logs in silently: a stored account
     * whose aid is non-empty logs in with its saved third uid and type; otherwise the device uid
     * is fetched. A missing uid registers a new account with type 0, and a fetch failure is passed
     * to the host's login callback.
     */
    public void login() {

        setBind(false);
        this.sdkTrackEvent("sdk_login");
        DeviceInfo.reportAction("actionLoginRequest", "");


        // init and onCreate each create a new callbackManager, so login() must run after them for
        // these handlers to sit on the manager that onActivityResult feeds.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Profile fetch and login or bind run in parallel; getFacebookInfo writes
                        // into whichever user is current when its response arrives.
                        getFacebookInfo(loginResult);
                        if (isBind()) {
                            //绑定第三方
                            facebookBind(loginResult.getAccessToken());
                        } else {
                            facebookLogin(loginResult.getAccessToken());
                        }

                    }

                    @Override
                    public void onCancel() {
                        /*facebook取消*/
                        if (!isBind()) {
                            openLoginNew();
                        }

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        /*facebook失败*/
                        showMsg(exception.toString());
                        LoginManager.getInstance().logOut();
                        // The session is logged out first, then a dialog offers either a new login
                        // or the saved-account screen.
                        showThirdLoginDialog();
                    }
                });

        int size = UserStore.getInstance().size();
        DeviceInfo.reportAction("actionCheckUid", "");

        // The size check comes first, so getCurrentUser is only called when at least one user is
        // stored.
        if (size > 0 && !TextUtils.isEmpty(UserStore.getInstance().getCurrentUser().getAid())) {


            DpsUserModel user = UserStore.getInstance().getCurrentUser();

            // An empty login type defaults to "0", the same type used for device-uid login below;
            // in this class Facebook uses "1" and Google "3".
            if (TextUtils.isEmpty(user.getLoginType())) {
                user.setLoginType("0");

            }
            DeviceInfo.reportAction("actionLoginExecute", "");
            accountLogin(user.getAid(), user.getThirdUid(), user.getLoginType());

        } else {
            getDeviceUid(new DpsGlobalDeviceUidCallback() {
                @Override
                public void onGetSuccess(String deviceUid) {
                    Logger.debugArgs("DpsDeviceUidCallback： %s", deviceUid);
                    DeviceInfo.reportAction("actionCheckUserId", "");
                    accountLogin(deviceUid, "", "0");
                }

                @Override
                public void onGetFail(String errorMsg) {
                    Logger.debugArgs("DpsDeviceUidCallback : onGetFail");
                    loginCallback.onLoginFail(errorMsg);
                    SoltetecApi.getInstance().sdkTrackEvent("sdk_loginError");
                }

                @Override
                public void onNullUid() {
                    DeviceInfo.reportAction("actionUidNull", "");
                    Logger.debugArgs("DpsDeviceUidCallback : onNullUid");

                    // A null uid means the device has no account yet, so a new account is
                    // registered with type 0.
                    accountRegiest(0);
                }
            });

        }

    }

    /**
     * Any existing token, expired or not, is logged out so the Facebook dialog always appears.
     * Results reach the handlers registered in login() through onActivityResult.
     */
    public void loginFacebook() {

        // hasToken is true whenever a token exists, expired or not. Any existing session is logged out so
        // the Facebook dialog always runs.
        boolean hasToken = AccessToken.getCurrentAccessToken() != null;
        Logger.debugArgs("facebook token isExpired : %s", hasToken);
        if (hasToken){
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions((Activity)context, Arrays.asList("public_profile", "email"));
    }

    /**
     * The context cast requires an Activity; the result comes back through onActivityResult with
     * REQUEST_CODE.
     */
    public void loginGoogle() {
        googleSignIn((Activity)context);
    }

    public void loginGuest() {
        SoltetecApi.getInstance().sdkTrackEvent("sdk_loginNew");
        RequestManager.getInstance().guestLogin(loginCallback);
    }

    /**
     * Tells the host through initCallback.onLogout, resets the help component's user data and
     * tracks the logout event.
     */
    public void logout() {
        initCallback.onLogout();
        SoltetecAiHelp.getInstance().resetUserInfo();
        SoltetecApi.getInstance().sdkTrackEvent("sdk_loginLogout");

        DeviceInfo.reportAction("actionLogout", "");
    }

    /**
     * Performs the same logout steps as logout, then opens the saved-account screen when any
     * account ids are stored, otherwise the new-login screen.
     */
    public void switchAccount() {
        DeviceInfo.reportAction("actionSwitchAccount", "");

        initCallback.onLogout();
        SoltetecAiHelp.getInstance().resetUserInfo();
        SoltetecApi.getInstance().sdkTrackEvent("sdk_loginLogout");

        if (UserStore.getInstance().getStore().getAids().size() > 0) {
            context.startActivity(new Intent(context, DpsLoginActivity.class));
        } else {
            context.startActivity(new Intent(context, DpsLoginNewActivity.class));
        }
    }

    public void getDeviceUid(DpsGlobalDeviceUidCallback callback) {
        RequestManager.getInstance().fetchDeviceUid(callback);
    }


    /**
     * Sends a Graph "me" request for id, name, email and picture. When a profile comes back, the
     * name and picture URL are stored both on this object and on the current stored user, and the
     * user store is saved. A null object, as on a failed request, leaves everything unchanged.
     */
    public void getFacebookInfo(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        if (object == null) {
                            return;
                        }

                        String loginID = object.optString("id");
                        String loginUserName = object.optString("name");
                        String loginEmail = object.optString("email");
                        JSONObject jsonObject = object.optJSONObject("picture");
                        // The picture URL sits under picture.data.url in the Graph response.
                        JSONObject jsonDataObject = jsonObject.optJSONObject("data");
                        String loginUserPhoto = jsonDataObject.optString("url");
                        setUserName(loginUserName);
                        setPhoto(loginUserPhoto);

                        DpsUserModel userModel = UserStore.getInstance().getCurrentUser();
                        userModel.setPhoto(loginUserPhoto);
                        userModel.setUserName(loginUserName);
                        UserStore.getInstance().saveUserInfo();


                        Logger.debugArgs("facebook url = %s", loginUserPhoto);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * An unexpired cached account is signed out first so the account chooser always appears, then
     * the sign-in intent is started with REQUEST_CODE so onActivityResult can route the result.
     */
    private void googleSignIn(Activity activity) {

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        boolean signedIn = account != null && !account.isExpired();
        Logger.debugArgs("google token isLoginIn : %s", signedIn);
        if (signedIn) {
            googleSignInClient.signOut();

        }
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, REQUEST_CODE);


    }

    /**
     * Both outcomes of the bind request are ignored here.
     */
    private void facebookBind(final AccessToken accessToken) {
        RequestManager.getInstance().bindFacebook(accessToken, new DpsGlobalBaseCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Both outcomes of the bind request are ignored here.
     */
    private void googleBind(GoogleSignInAccount google) {
        RequestManager.getInstance().bindGoogle(google, new DpsGlobalBaseCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * getResult throws ApiException when sign-in did not succeed. A cancel mirrors the Facebook
     * cancel: a toast during bind, the third-party login screen during login. Every other status
     * code shows the exception message as a toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleGoogleAccount(account);
        } catch (ApiException e) {
            Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
            int result = e.getStatusCode();
            switch (result) {
                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                    if (isBind()){
                        showMsg("bind cancel");
                    }else {
                        openLoginNew();
                    }
                    break;
                case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                default:
                    showMsg(e.getMessage());
                    break;


            }
        }

    }

    private void setSdkLanguage(String language) {
        Logger.debugArgs("setSdkLanguage %s", language);

        sdkLanguage = language;
    }

    /**
     * The callback is passed to the request manager together with the text; the result arrives
     * through that callback.
     */
    private void translateText(String text, DpsGlobalTranslateCallback callback) {
        RequestManager.getInstance().translate(callback, text);
    }

    private void switchAccountTo(String userId, String thirdUid) {

        RequestManager.getInstance().switchUser(userId, thirdUid);

    }

    /**
     * payInitCallback must be set first, as payInit does. On success the host gets a map keyed by
     * sku whose values are maps with "symbol", "price", "currencyCode", "title" and "desc"; on
     * failure it gets the billing response code.
     */
    private void queryProductDetails(List<String> product_list) {
        List<String> skusList = new ArrayList<String>(product_list);
        PayManager.getInstance().querySkuDetails("inapp", skusList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    Logger.debugArgs("checkBilling ok ： %s", skuDetailsList.size());
                    HashMap<String, Object> hashMap = new HashMap();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        HashMap productInfo = new HashMap();
                        if (!SoltetecApi.this.skuDetails.contains(skuDetails)) {
                            SoltetecApi.this.skuDetails.add(skuDetails);
                        }

                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        String currencyCode = skuDetails.getPriceCurrencyCode();
                        long priceAmountMicros = skuDetails.getPriceAmountMicros();
                        Logger.debugArgs("skuDetails == %s", skuDetails.toString());

                        // The symbol is what remains after removing digits, spaces, dots and
                        // commas: "US$1,234.00" becomes "US$,." after the digit removal and then
                        // "US$".
                        productInfo.put("symbol", price.replaceAll("\\d+", "").replace(" ", "").replace(".", "").replace(",", ""));

                        // The price comes from micros, not from the display string: 1990000 gives
                        // "1.99".
                        productInfo.put("price", formatPrice(priceAmountMicros));
                        productInfo.put("currencyCode", currencyCode);
                        productInfo.put("title", skuDetails.getTitle());
                        productInfo.put("desc", skuDetails.getDescription());


                        hashMap.put(sku, productInfo);


                    }
                    payInitCallback.payInitSuccess(hashMap);
                } else {
                    Logger.debugArgs("checkBilling error ： %d", billingResult.getResponseCode());
                    payInitCallback.onFail(billingResult.getResponseCode(), "pay init fall");
                }
            }
        });
    }


    private void beginPurchase(Activity activity, SkuDetails productDetail) {
        DeviceInfo.reportAction("actionBeginPay","");
        PayManager.getInstance().beginPurchase(activity, productDetail, "inapp");
    }


    /**
     * Only writes a log line; it does not restart anything.
     */
    private void restartApp(Context context) {
        Logger.debugArgs("restartApp =============================================>>>>");
    }

    /**
     * Only stores the URL for getRoleInfoUrl; no request is made here.
     */
    public void getRoleInfos(String url) {
        this.setRoleInfoUrl(url);
    }

    public void setThirdPid(List<String> thirdPid) {
        this.thirdPids = thirdPid;
    }

    public void translate(String text, DpsGlobalTranslateCallback callback) {
        translateText(text, callback);
    }

    public void onPause() {
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    /**
     * The callback is stored first, so even the silent not-logged-in case replaces the previous
     * one. When logged in, the product is queried, params are filled from its details, the server
     * creates an order, and on success its trade number goes into payParams before the billing
     * flow starts. Query or order failures go through payFailCallback.
     */
    public void pay(final DpsPayParams params, DpsGlobalPayCallback callback) {

        setPayCallback( callback);
        DeviceInfo.reportAction("actionCheckIsLogin", loggedIn);
        if (loggedIn) {
            final Activity activity = (Activity)context;
            // pay may be called off the UI thread, so the loading dialog is shown through
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });

            List<String> product_list = new ArrayList<>();
            product_list.add(params.getProduct_id());
            DeviceInfo.reportAction("actionCheckProduct", "");


            PayManager.getInstance().querySkuDetails("inapp", product_list, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        DeviceInfo.reportAction("actionCheckProductSuccess","");
                        // A single product id was queried, so normally one entry is returned; each
                        // returned entry would create its own server order with the same params
                        // object.
                        for (final SkuDetails skuDetails : skuDetailsList) {
                            if (!SoltetecApi.this.skuDetails.contains(skuDetails)) {
                                SoltetecApi.this.skuDetails.add(skuDetails);
                            }
                            long priceAmountMicros = skuDetails.getPriceAmountMicros();
                            params.setPriceAmountMicros(priceAmountMicros);
                            // real_money is derived from micros: 4990000 gives "4.99". The
                            // currency code goes into money_type.
                            String real_money = formatPrice(priceAmountMicros);
                            String money_type = skuDetails.getPriceCurrencyCode();


                            params.setReal_money(real_money);
                            params.setMoney_type(money_type);
                            params.setGoogle_package(DpsUtil.getPackageName(context));
                            params.setProduct_name(skuDetails.getTitle());
                            params.setProduct_desc(skuDetails.getDescription());


                            RequestManager.getInstance().createOrder(params, new DpsGlobalCreatOrderCallback() {
                                    @Override
                                    public void onFail(int errorCode, String msg) {
                                        getInstance().payFailCallback(errorCode, msg);
                                    }

                                    @Override
                                    public void onSuccess(CreateOrderModel response) {
                                        // The server's trade number must be in payParams before
                                        // beginPurchase, because onPurchases and onConsumed later
                                        // read and report it.
                                        String dps_trade_no = response.getData().getDpsTradeNo();
                                        params.setDps_trade_no(dps_trade_no);
                                        setPayParams(params);
                                        beginPurchase(activity, skuDetails);
                                    }
                                });
                        }
                    } else {
                        // The debug message and code are reported, but the user sees the generic
                        // network-error string.
                        DeviceInfo.reportAction("actionCheckProductError", "msg：" + billingResult.getDebugMessage() + "\n" + "code：" + responseCode);
                        payFailCallback(billingResult.getResponseCode(), context.getString(ResourceHelper.getStringId(context, "pay_check_net_error")));
                    }
                }
            });
        }
    }

    //支付过程中的错误回调
    public void payFailCallback(int code, String msg ) {
        // The spinner is hidden and a blocking error dialog is shown before the pay callback runs;
        // the null check only matters if the host sets the callback to null.
        hideLoading();
        showError(msg);
        if (payCallback != null) {
            payCallback.onFail(code, msg);
        }
    }

    /**
     * A single slot shared by pay, payFailCallback and the onPurchases recovery path, so the last
     * setter decides who hears the next result.
     */
    public void setPayCallback(DpsGlobalPayCallback payCallback) {
        this.payCallback = payCallback;
    }
    private DpsGlobalPayCallback payCallback;

    public void setPayParams(final DpsPayParams params) {
        this.payParams = params;
    }

    public DpsPayParams getPayParams() {

        return this.payParams;
    }
    public void setThirdPurchase(Purchase purchase) {
        this.thirdPurchase = purchase;
    }
    public Purchase getThirdPurchase() {
        return this.thirdPurchase;
    }
    public void setPurchasestemp(List<Purchase> purchasestemp) {
        this.purchasesTemp = purchasestemp;
    }
    public List<Purchase> getPurchasestemp() {
        return this.purchasesTemp;
    }
    /**
     * Runs only when an unconsumed purchase was held back with a non-empty token. All registered
     * thirdPids are queried, and the purchase is handed to the request manager together with the
     * details whose sku equals its first sku. A failed query does nothing.
     */
    public void createPreRegisterOrder() {
        if (getThirdPurchase() != null && !TextUtils.isEmpty(getThirdPurchase().getPurchaseToken())) {

            final String purchasedSku = getThirdPurchase().getSkus().get(0);
            //查询需要补单的产品信息
            PayManager.getInstance().querySkuDetails("inapp", thirdPids, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                        Logger.debugArgs("checkBilling ok ： %s", skuDetailsList.size());
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (!SoltetecApi.this.skuDetails.contains(skuDetails)) {
                                SoltetecApi.this.skuDetails.add(skuDetails);
                            }
                            String sku = skuDetails.getSku();
                            if (sku.equals(purchasedSku)) {
                                RequestManager.getInstance().consumePurchase(SoltetecApi.this.getThirdPurchase(),skuDetails);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Replaces context and callbackManager, so the Facebook handlers registered in login() must be
     * registered again on the new manager.
     */
    public void onCreate(Context context) {
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
        RequestParamBuilder.init(context);
    }

    /**
     * The returned account is discarded; the call only queries the cached sign-in.
     */
    public void onStart() {
        GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Tracks "sdk_open" on every resume, not only on first launch.
     */
    public void onResume() {
		sdkTrackEvent("sdk_open");
    }

    public void share() {
    }

    public void onRestart() {

    }

    public void onStop() {
    }

    /**
     * Requires init to have run, because loadingDialog is created there. Pending requests are
     * disposed, an ad is shown, and the billing manager is destroyed.
     */
    public void onDestroy() {
        RequestManager.getInstance().dispose();
        AdManager.getInstance().showAd();
        if (loadingDialog.isShowing()) loadingDialog.dismiss();

        PayManager.getInstance().destroy();

    }

    /**
     * Requires init to have created loadingDialog; the isShowing guard makes repeated calls
     * harmless.
     */
    public void hideLoading() {
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Requires init to have created loadingDialog; the isShowing guard prevents showing it twice.
     */
    public void showLoading() {
        if (!loadingDialog.isShowing()) loadingDialog.show();

    }

    /**
     * The first attempt covers the usual case. The fallback shows the toast from the main thread,
     * for when it cannot be built on the calling thread, which has no Looper.
     */
    public void showMsg(final String msg) {
        try {
                ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT).show();

        } catch (Exception ignored) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns early when context is null; otherwise it builds a non-cancelable dialog on the UI
     * thread, so it can be called from billing or network threads. The neutral button only closes
     * the dialog.
     */
    public void showError(final String errorMsg) {
        Activity activity = (Activity)this.context;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Error");
                builder.setMessage(errorMsg);
                builder.setCancelable(false);
                builder.setNeutralButton(ResourceHelper.getStringId(context, "dps_enter"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

    }

    /**
     * Not cancelable: confirming ends the process, and cancelling only closes the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(ResourceHelper.getStringId(this.context, "dps_exit"))
                .setMessage(ResourceHelper.getStringId(this.context, "dps_exit_content"))
                .setCancelable(false)
                .setPositiveButton(ResourceHelper.getStringId(this.context, "dps_enter"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton(ResourceHelper.getStringId(this.context, "dps_cancal"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * An informational, non-cancelable dialog whose only button closes it.
     */
    public void showPayfailedDialog(final DpsPayParams params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResourceHelper.getStringId(context, "pay_net_error"))
                .setMessage(ResourceHelper.getStringId(context, "pay_net_reconnect_fail"))
                .setCancelable(false)
                .setNeutralButton(ResourceHelper.getStringId(context, "dps_enter"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();


    }

    /**
     * Non-cancelable, so the reconnect button is the only way out; it shows the loading dialog and
     * resubmits the same params to the server.
     */
    public void showPayRetryDialog(final DpsPayParams params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResourceHelper.getStringId(context, "pay_net_error"))
                .setMessage(ResourceHelper.getStringId(context, "pay_net_reconnect"))
                .setCancelable(false)
                .setNeutralButton(ResourceHelper.getStringId(context, "pay_reconnect"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //重新尝试连接
                        showLoading();

                        RequestManager.getInstance().pay(params);

                    }
                });
        builder.create().show();

    }
    /**
     * Shown after a Facebook login error with the token-expired text. Confirm opens the new-login
     * screen, and cancel goes to uiLogin, which picks the saved-account or the new-login screen.
     */
    public void showThirdLoginDialog() {
        final SwitchGuestDialog dialog = new SwitchGuestDialog(context, ResourceHelper.getStyleId(context, "dpsglobal_Dialog"), true);
        dialog.setEnsureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiLoginNew();
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiLogin();
                dialog.dismiss();
            }
        });
        dialog.setHintContent(context.getString(ResourceHelper.getStringId(context, "dpsglobal_token_expired")));
        dialog.show();
    }

    public void showPublicDialog() {

        new AgreementDialog(context).show();
    }

    /**
     * Confirming switches to the given user and third uid through the request manager; the
     * negative button only dismisses. Titles and labels use localized strings rather than raw
     * resource ids.
     */
    public void showSwitchAccount(final String userId, final String thirdUId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResourceHelper.getLocalizedString(context, "dpsglobal_bind_fail"))
                .setMessage(ResourceHelper.getLocalizedString(context, "dpsglobal_bind_to_switch"))
                .setIcon(ResourceHelper.getDrawableRes(context, "ic_launcher"))
                .setCancelable(false)
                .setPositiveButton(ResourceHelper.getLocalizedString(context, "dps_enter"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switchAccountTo(userId, thirdUId);
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(ResourceHelper.getLocalizedString(context, "dpsglobal_create_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 取消按钮事件
                        dialog.dismiss();

                    }
                });


        // The show and cancel listeners only write log lines.
        AlertDialog dialog = builder.create();
        //设置对话框显示事件处理程序
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.e(TAG, "对话框显示了");
            }
        });

        //设置监听器，用来监听对话框消失事件
        dialog.setOnCancelListener((new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Log.e(TAG, "对话框消失了");
            }

        }));
        dialog.show();


    }

    /**
     * Starts loading bind info before opening the user center screen.
     */
    public void showUserCenter() {
        DeviceInfo.reportAction("actionOpenUserCenter", "");

        getBindInfo();
        Intent intent = new Intent(context, DpsUserCenterActivity.class);
        context.startActivity(intent);
    }

    public void getBindInfo() {
        RequestManager.getInstance().loadBindInfo();
    }

    public void setCancelTime(long time) {
        this.cancelTime = time;
    }

    public void setCancelStatus(int status) {
        this.cancelStatus = status;
    }

    public long getCancelTime() {
        return this.cancelTime;
    }

    public int getCancelStatus() {
        return this.cancelStatus;
    }

    /**
     * Reports and tracks the deletion request, then passes the aid and callback to the request
     * manager; the result goes only to the caller's callback.
     */
    public void cancelAccount(String aid, DpsGlobalBaseCallback callback) {
        DeviceInfo.reportAction("actionToDelete", "");
        SoltetecApi.getInstance().sdkTrackEvent("sdk_accountDelete");

        RequestManager.getInstance().cancelAccount(aid, callback);
    }

    /**
     * Reports and tracks the recovery request, then passes the aid and callback to the request
     * manager; the result goes only to the caller's callback.
     */
    public void recoverAccount(String aid, DpsGlobalBaseCallback callback) {
        DeviceInfo.reportAction("actionToRecover", "");
        SoltetecApi.getInstance().sdkTrackEvent("sdk_accountRecover");
        RequestManager.getInstance().recoverAccount(aid, callback);
    }

    /**
     * type is the login type string; this class passes "0" for device and stored accounts without
     * a type.
     */
    public void accountLogin(String accountId, String thirdUid, String type) {
        RequestManager.getInstance().loginWithAccount(loginCallback, accountId, thirdUid, type);
    }

    /**
     * login() passes 0 when the device has no uid; the result goes to the host's login callback.
     */
    public void accountRegiest(int type) {
        DeviceInfo.reportAction("actionToRegister", "");
        SoltetecApi.getInstance().sdkTrackEvent("sdk_loginNew");

        RequestManager.getInstance().registAccount(this.loginCallback,type);
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void setLogin(boolean isLogin) {
        this.loggedIn = isLogin;
    }

    public void setBind(boolean isBind) {
        this.bound = isBind;
    }

    public boolean isBind() {
        return bound;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getFcmToken() {
        return this.fcmToken;
    }

    private void openLoginNew() {
        uiLoginNew();
    }

    /**
     * Sends the Google account id and ID token with login type "3".
     */
    public void googleLogin(GoogleSignInAccount account) {
        RequestManager.getInstance().thirdLogin(this.loginCallback, account.getId(), account.getIdToken(), "3");
    }

    /**
     * Sends the Facebook user id and access token with login type "1".
     */
    public void facebookLogin(AccessToken accessToken) {
        RequestManager.getInstance().thirdLogin(this.loginCallback, accessToken.getUserId(), accessToken.getToken(), "1");
    }

    public void loadRoleInfos(DpsGlobalBaseCallback callback, String accountId) {
        RequestManager.getInstance().loadRoleInfos(callback, accountId);
    }

    /**
     * The inverse of the mapping in setLanguage: "zh-CN" is reported as "zh", and any other code
     * is returned unchanged.
     */
    public String getCurrentOSLanguage() {

        String language = DpsUtil.getLanguage(context);
        return "zh-CN".equals(language) ? "zh" : language;
    }

    public String getOSLanguageCountry() {
        return DpsUtil.getLanguageCountry();
    }

    public String getSdkLanguage() {
        return sdkLanguage;
    }

    /**
     * "zh" is stored as "zh-CN". sdkLanguage is updated on every call, but the app locale, the
     * saved setting and the help component's language change only when the saved language differs.
     */
    public void setLanguage(Context context, String language) {

        language = "zh".equals(language) ? "zh-CN" : language;
        setSdkLanguage(language);
        String oldLanguage = DpsUtil.loadAppLanguage(context);
        Logger.debugArgs("oldLanguage language： %s", oldLanguage);
        if (!DpsUtil.isLanguageSame(oldLanguage, sdkLanguage)) {
            //动态设置应用程序界面语言
            DpsUtil.setAppLanguage(context, sdkLanguage);
            //保存区域信息
            DpsUtil.saveAppLanguage(context, sdkLanguage);
            SoltetecAiHelp.getInstance().updateLanguage(sdkLanguage);
            Logger.debugArgs("updateLanguage language： %s", sdkLanguage);
        }



    }

    /**
     * A fixed list of four locales: simplified Chinese, traditional Chinese, English and Japanese.
     */
    public List<Locale> getLocalLanguages() {
        List localeList = new ArrayList();

        localeList.add(Locale.CHINESE);
        localeList.add(Locale.TRADITIONAL_CHINESE);
        localeList.add(Locale.ENGLISH);
        localeList.add(Locale.JAPANESE);


        return localeList;
    }

    public String getRoleInfoUrl() {
        return roleInfoUrl;
    }

    public void setRoleInfoUrl(String roleInfoUrl) {
        this.roleInfoUrl = roleInfoUrl;
    }

    public RoleInfosModel getRoleInfosModel() {
        return roleInfosModel;
    }

    public void setRoleInfosModel(RoleInfosModel roleInfosModel) {
        this.roleInfosModel = roleInfosModel;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Meant for Application.onCreate, before init. application is set before the advertising id
     * task starts because the task reads it. The user store initialized here is what login()
     * reads.
     */
    public void onAppCreate(Application application) {
        Logger.init();
        this.application = application;
        new AdvertisingIdTask().execute();
        this.setBaseUrl(application.getString(ResourceHelper.getStringId(application, "SDKBaseUrl")));

        /*
           获取当前语言
         */
       String language = DpsUtil.loadAppLanguage(application);
       Logger.debugArgs("application language is ： %s",language);
        // A null or empty saved language falls back to the OS language.
        String currentOSLanguage = language == null || TextUtils.isEmpty(language) ? DpsUtil.getLanguage(application) :  language;

        setSdkLanguage(currentOSLanguage);

        EventTracker.getInstance().init(application);
        EventTracker.getInstance().start();
        EventTracker.getInstance().startTracking();
        EventTracker.getInstance().startSession();

        UserStore.getInstance().init(application);


        RequestParamBuilder.init(application);
        // 首次安装时只上报一次
        if (PrefsStore.getInstance(application).getInt("isInstall") == 0) {
            PrefsStore.getInstance(application).putInt("isInstall", 1);
            sdkTrackEvent("sdk_install");
            //facebook的安装回调
            EventTracker.getInstance().logEvent("fb_mobile_activate_app");
        }
    }

    public void onAppConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The host must forward its results here. REQUEST_CODE marks Google sign-in; every other code
     * goes to the Facebook callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {//谷歌返回结果
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * A null account is ignored. Otherwise the name and photo are stored, then the account is
     * bound or logged in depending on the bound flag.
     */
    private void handleGoogleAccount(GoogleSignInAccount account) {

        if (account != null) {
            setUserName(account.getDisplayName());
            setPhoto(account.getPhotoUrl().toString());
            if (isBind()) {
                //绑定第三方
                googleBind(account);
            } else {
                //第三方账号登录
                googleLogin(account);
            }
        }
    }

    /**
     * The callback is stored before the query because the query's result handler reads it.
     */
    public void payInit(List<String> product_list, DpsGlobalPayInitCallback payInitCallback) {
        this.payInitCallback = payInitCallback;
        this.queryProductDetails(product_list);
    }

    /**
     * 商品补单
     */
    public void payIncomplete(final DpsGlobalPayCallback realcallback) {

        // The count is read once. A background thread then walks indices 0 to count-1, setting
        // each entry as payParams and submitting it with realcallback, so after the loop payParams
        // holds the last entry. With 0 pending nothing is shown or started.
        int count = PayManager.getInstance().getPendingCount();
        Logger.debugArgs("count is %d", count);
        if (count > 0) {
            Logger.debugArgs("count  %d", count);

            showMsg(context.getString(ResourceHelper.getStringId(context, "be_replenishment")));
            // The submissions run on a new thread, so init continues without waiting for them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < count; i++) {
                        DpsPayParams params = PayManager.getInstance().getPayParamsAt(i);
                        SoltetecApi.this.setPayParams(params);
                        Logger.debugArgs(params.toString());

                        RequestManager.getInstance().payWithCallback(params, realcallback);
                    }
                }
            }).start();

        }


    }

    /**
     * Divides micros by one million as a double: 990000 gives "0.99", and 12000000 gives "12.0"
     * because the double keeps a trailing ".0".
     */
    public String formatPrice(long priceAmountMicros) {
        return priceAmountMicros / 1000000.0 + "";
    }

    /**
     * Removes everything except digits and dots: "US$1,234.50" becomes "1234.50".
     */
    public String getNumber(String string) {
        String regEx = "[^0-9.]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(string);
        return matcher.replaceAll("").trim();
    }

    /**
     * Sends the current advertisingId, which is "" until AdvertisingIdTask finishes or when
     * tracking is limited.
     */
    public void sdkTrackEvent(String event) {
        EventTracker.getInstance().trackEvent(event,advertisingId);
    }
    /**
     * Forwards the event name and values to the tracker's Facebook channel.
     */
    public void facebookTrackEvent(String event, Map<String, Object> eventValues) {
        EventTracker.getInstance().trackFacebook(event,eventValues);
    }

    /**
     * Forwards the event name and values to the tracker's AppsFlyer channel.
     */
    public void appsflyerTrackEvent(String event, Map<String, Object> eventValues) {
        EventTracker.getInstance().trackAppsFlyer(event,eventValues);
    }

    /**
     * Forwards the event name and values to the tracker's Firebase channel.
     */
    public void firebaseTrackEvent(String event, Map<String, Object> eventValues) {
        EventTracker.getInstance().trackFirebase(event,eventValues);
    }

    /**
     * Delegates to the score helper for this activity; showToast is passed when the helper is
     * obtained.
     */
    public void onGpScore(Activity activity, DpsGlobalScoreCallback callback,boolean showToast) {
        ScoreHelper.getScoreHelper(activity,showToast).submitScore(activity,callback);
    }

    public void openGooglePlayToScore(Activity activity) {
        ScoreHelper.openScore(activity);
    }

    /**
     * Opens the saved-account screen when any account ids are stored, otherwise falls through to
     * the new-login screen.
     */
    public void uiLogin() {
        DeviceInfo.reportAction("actionUILoginRequest", "");
        if (UserStore.getInstance().getStore().getAids().size() > 0) {
            context.startActivity(new Intent(context, DpsLoginActivity.class));
        } else {
            uiLoginNew();
        }
    }

    public void uiLoginNew() {
        DeviceInfo.reportAction("actionToThirdLogin", "");
        Intent intent = new Intent(context, DpsLoginNewActivity.class);
        context.startActivity(intent);
    }

    /**
     * The help component's user info is updated before it is opened, so it shows the given model's
     * data.
     */
    public void openAIHelpElva(AiHelpModel model) {
        SoltetecAiHelp.getInstance().updateUserInfo(model);
        SoltetecAiHelp.getInstance().openAIHelpElva();
    }

}
