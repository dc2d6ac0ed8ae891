/*
 * Every public method follows one pattern. It builds the body with RequestParamBuilder, calls the
 * matching OssApi endpoint, and passes the Observable with an ApiObserver to subscribe. Success
 * handlers write users into UserStore, each change followed by saveUserInfo. They push login and
 * cancel state into SoltetecApi before calling the caller's callback. Login flows chain requests:
 * guestLogin goes on to loginWithAccount or registAccount, and switchUser goes on to loadBindInfo.
 * All requests share one container, so dispose ends them together.
 */
package app.sdk.core.account;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.callback.DpsGlobalBaseCallback;
import com.soltetec.globalsdk.callback.DpsGlobalCreatOrderCallback;
import com.soltetec.globalsdk.callback.DpsGlobalDeviceUidCallback;
import com.soltetec.globalsdk.callback.DpsGlobalLoginCallback;
import com.soltetec.globalsdk.callback.DpsGlobalPayCallback;
import com.soltetec.globalsdk.callback.DpsGlobalTranslateCallback;
import com.soltetec.globalsdk.googlepay.DpsPayParams;
import com.soltetec.globalsdk.model.BaseModel;
import com.soltetec.globalsdk.model.BindInfoModel;
import com.soltetec.globalsdk.model.CheckPayModel;
import com.soltetec.globalsdk.model.CreateOrderModel;
import com.soltetec.globalsdk.model.DeviceUidList;
import com.soltetec.globalsdk.model.RoleInfosModel;
import com.soltetec.globalsdk.model.SwitchUserModel;
import com.soltetec.globalsdk.model.UserModel;
import com.soltetec.globalsdk.userinfo.DpsUserModel;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import api.ApiObserver;
import api.ErrorCode;
import api.OssApi;
import api.RetrofitClient;
import app.billing.PayManager;
import app.log.DeviceInfo;
import app.account.RequestParamBuilder;
import sdk.internal.core.user.UserStore;

/**
 * Singleton that sends the account, binding, order and payment requests and copies the results
 * into the stored user and into SoltetecApi state.
 */
public class RequestManager {

    private int loginState = 0;

    private CompositeDisposable disposables;

    private static RequestManager instance;

    private RequestManager() {
    }

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Bind type "1" sets the Facebook flag, "2" Appale and "3" Google, each only with status 1.
     * Flags are only set to true here, so a stored true is never cleared. Every entry needs a
     * non-null bind type, because equals is called on it.
     */
    private void syncBindInfo(BindInfoModel bindInfo, String thirdUid, String loginType) {
        // Reads the current user and overwrites its name, third uid, photo and login type. Name
        // and photo come from SoltetecApi's current values, not from the bind response.
        DpsUserModel user = UserStore.getInstance().getCurrentUser();
        user.setUserName(SoltetecApi.getInstance().getUserName());
        user.setThirdUid(thirdUid);
        user.setPhoto(SoltetecApi.getInstance().getPhoto());
        user.setLoginType(loginType);
        // Example: entries [type "1" status 1, type "3" status 0] set only the Facebook flag, and
        // the Google flag keeps whatever was stored.
        for (BindInfoModel.DataBean dataBean : bindInfo.getData()) {
            if (dataBean.getBindType().equals("1") && dataBean.getStatus() == 1) {
                user.setBindFacebook(true);
            } else if (dataBean.getBindType().equals("2") && dataBean.getStatus() == 1) {
                user.setBindAppale(true);
            } else if (dataBean.getBindType().equals("3") && dataBean.getStatus() == 1) {
                user.setBindGoogle(true);
            }
        }
        // Every addFirst or removeById in this class is followed by saveUserInfo, so the stored
        // list is saved after each change.
        UserStore.getInstance().addFirst(user);
        UserStore.getInstance().saveUserInfo();
    }

    /**
     * Fire-and-forget: both outcomes are ignored.
     */
    private void uploadFcmToken(String aid, String fcmToken) {
        // The body pairs the account's aid with the push token.
        Map<String, Object> body = new RequestParamBuilder().buildSignedTokenParams(aid, fcmToken);
        // The empty observer still goes through subscribe, so dispose cancels it along with the
        // rest.
        subscribe(api.updateRegistToken(body), new ApiObserver<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * After this the CompositeDisposable stays disposed, and subscribe never replaces it. Any
     * later request is therefore disposed as soon as it is added, and its observer is never
     * called.
     */
    public void dispose() {
        // A dispose before any request finds no container and does nothing.
        if (null != disposables) {
            disposables.dispose();
        }
    }

    /**
     * Refreshes the stored user's bind flags from the server. Flags are only set, never cleared,
     * and a failure leaves the user unchanged.
     */
    public void loadBindInfo() {
        // No argument is passed; the body comes wholly from RequestParamBuilder.
        Map<String, Object> body = new RequestParamBuilder().buildBindInfoParams();
        subscribe(api.getBindInfo(body), new ApiObserver<BaseModel<BindInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<BindInfoModel> bindAccount) {
                // bindAccount is the whole response, and the inner getData() is its list of
                // binding entries.
                BindInfoModel responseData = bindAccount.getData();
                // Only bind flags change on this user; its name, token and photo are written back
                // as they were.
                DpsUserModel user = UserStore.getInstance().getCurrentUser();
                for (BindInfoModel.DataBean dataBean : responseData.getData()) {
                    // Constant-first equals skips entries with a null bind type instead of
                    // throwing.
                    if ("1".equals(dataBean.getBindType()) && dataBean.getStatus() == 1) {
                        user.setBindFacebook(true);
                    } else if ("2".equals(dataBean.getBindType()) && dataBean.getStatus() == 1) {
                        user.setBindAppale(true);
                    } else if ("3".equals(dataBean.getBindType()) && dataBean.getStatus() == 1) {
                        user.setBindGoogle(true);
                    }
                }
                UserStore.getInstance().addFirst(user);
                UserStore.getInstance().saveUserInfo();
                // initCallback receives the user after saving, so it sees the flags as stored.
                SoltetecApi.getInstance().initCallback.queryBindInfo(user);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }


    /**
     * The purchase is consumed only after the server accepts the pre-register order. On failure it
     * stays unconsumed.
     */
    public void consumePurchase(Purchase purchase, SkuDetails skuDetails) {
        // The body is built from both the purchase and its SkuDetails.
        Map<String, Object> body = new RequestParamBuilder().buildPurchaseParams(purchase, skuDetails);
        subscribe(api.createPreRegisterOrder(body), new ApiObserver<BaseModel<CheckPayModel>>() {
            @Override
            public void onSuccess(BaseModel<CheckPayModel> checkPayModelBaseModel) {
                // The response data is not read; any successful response consumes the purchase.
                SoltetecApi.getInstance().consumeAsync(purchase);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    public void loadRoleInfos(final DpsGlobalBaseCallback callback, String cpid) {
        // cpid is the only argument of the request body.
        Map<String, Object> body = new RequestParamBuilder().buildRoleInfosParams(cpid);
        subscribe(api.getRoleInfos(body), new ApiObserver<BaseModel<RoleInfosModel>>() {
            @Override
            public void onSuccess(BaseModel<RoleInfosModel> roleInfosModelBaseModel) {
                RoleInfosModel rtn = roleInfosModelBaseModel.getData();
                // No list or an empty one fails with "RoleInfo is null". Otherwise only the first
                // entry's aid decides success.
                if (rtn == null || rtn.getData() == null || rtn.getData().size() == 0) {
                    callback.onFail("RoleInfo is null");
                    return;
                }
                if (rtn.getData() != null && !TextUtils.isEmpty(rtn.getData().get(0).getAid())) {
                    // The whole model is kept, every entry included, though only the first entry
                    // was checked.
                    SoltetecApi.getInstance().setRoleInfosModel(rtn);
                    callback.onSuccess();
                } else {
                    callback.onFail("Get RoleInfo Fail");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // -9 is reported with a fixed message; other codes pass the server message
                // through.
                if (code == ErrorCode.UID_NOT_EXIST) {
                    callback.onFail("Get RoleInfo Fail");
                } else {
                    callback.onFail(message);
                }
            }
        });
    }

    public void fetchDeviceUid(final DpsGlobalDeviceUidCallback callback) {
        Map<String, Object> body = new RequestParamBuilder().buildAvailableAidsParams();
        subscribe(api.getAvailableAids(body), new ApiObserver<BaseModel<DeviceUidList>>() {
            @Override
            public void onSuccess(BaseModel<DeviceUidList> deviceUidListBaseModel) {
                ArrayList<String> list = deviceUidListBaseModel.getData().getData();
                if (list.size() > 0) {
                    // Reverses the server list in place, so the last entry is returned: for ["a",
                    // "b", "c"] the callback gets "c".
                    Collections.reverse(list);
                    callback.onGetSuccess(list.get(0));
                } else {
                    // An empty list is its own outcome, onNullUid, kept apart from request errors,
                    // which go to onGetFail.
                    callback.onNullUid();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onGetFail(message);
            }
        });
    }

    public void guestLogin(final DpsGlobalLoginCallback callback) {
        Map<String, Object> body = new RequestParamBuilder().buildGuestLoginParams();
        subscribe(api.guessAccount(body), new ApiObserver<BaseModel<CheckPayModel>>() {
            @Override
            public void onSuccess(BaseModel<CheckPayModel> checkPayModelBaseModel) {
                // A non-empty id logs in as type "0" with an empty third-party uid. Otherwise a
                // new account is registered with flag 0, which reports onLoginSuccess.
                String devId = checkPayModelBaseModel.getData().getData();
                if (!TextUtils.isEmpty(devId)) {
                    // loginWithAccount then runs as a second request, with the returned id as the
                    // aid.
                    loginWithAccount(callback, devId, "", "0");
                } else {
                    registAccount(callback, 0);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed lookup ends the flow, and no registration is tried.
                callback.onLoginFail(message);
                SoltetecApi.getInstance().sdkTrackEvent("sdk_loginNewError");

            }
        });
    }

    /**
     * flagSwitch goes into the request body and also decides which callback method reports the new
     * user.
     */
    public void registAccount(final DpsGlobalLoginCallback callback, final int flagSwitch) {
        Map<String, Object> body = new RequestParamBuilder().buildRegisterParams(flagSwitch);
        subscribe(api.regist(body), new ApiObserver<BaseModel<UserModel>>() {
            @Override
            public void onSuccess(BaseModel<UserModel> userModelBaseModel) {
                UserModel user = userModelBaseModel.getData();
                // Builds a fresh record. The aid doubles as the name, token and login time come
                // from the response, all bind flags start false, and the login type is "0".
                DpsUserModel dpsUser = new DpsUserModel();
                dpsUser.setAid(user.getAid());
                dpsUser.setUserName(user.getAid());
                dpsUser.setToken(user.getToken());
                dpsUser.setBindFacebook(false);
                dpsUser.setBindAppale(false);
                dpsUser.setBindGoogle(false);
                dpsUser.setUserName(user.getAid());
                // The response's login time becomes the stored update time.
                dpsUser.setUpdateTime(user.getLoginTime());
                dpsUser.setLoginType("0");


                // Stored and committed before setLogin and the callback, so both already see the
                // new user.
                UserStore.getInstance().addFirst(dpsUser);
                UserStore.getInstance().saveUserInfo();

                // Login and cancel state are set before the callback, so the callback already sees
                // the new account as logged in.
                SoltetecApi.getInstance().setLogin(true);
                SoltetecApi.getInstance().setCancelStatus(user.getCancelStatus());
                SoltetecApi.getInstance().setCancelTime(user.getCancelTime());
                // Flag 1 reports a switch; any other value reports a login.
                if (flagSwitch == 1) {
                    // With flag 1 the same fresh record goes to onSwitchSuccess; everything before
                    // and after is the same.
                    callback.onSwitchSuccess(dpsUser);
                } else {
                    callback.onLoginSuccess(dpsUser);
                }
                SoltetecApi.getInstance().sdkTrackEvent("sdk_loginNewSuccess");
                // A pre-register order is requested after every successful registration.
                SoltetecApi.getInstance().createPreRegisterOrder();
                DeviceInfo.reportAction("actionRegisterSuccess", "");

                // The purchase list is emptied for the newly registered account.
                PayManager.getInstance().getPurchases().clear();
                String fcmToken = SoltetecApi.getInstance().getFcmToken();
                // sdk_push_switch is tracked whether or not a push token exists.
                SoltetecApi.getInstance().sdkTrackEvent("sdk_push_switch");
                // Unlike the login paths, no server token is compared here; any non-empty local
                // token is uploaded.
                if (!TextUtils.isEmpty(fcmToken)) {
                    uploadFcmToken(dpsUser.getAid(), fcmToken);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the callback runs first, then the event and the action report.
                callback.onLoginFail(message);
                SoltetecApi.getInstance().sdkTrackEvent("sdk_loginNewError");
                DeviceInfo.reportAction("actionRegisterError", message);
            }
        });
    }

    /**
     * thirdUid and loginType are stored as passed in; only aid, token, devId and login time come
     * from the response.
     */
    public void loginWithAccount(final DpsGlobalLoginCallback callback, final String aid, String thirdUid, final String loginType) {
        Map<String, Object> body = new RequestParamBuilder().buildLoginParams(aid, thirdUid, loginType);
        subscribe(api.login(body), new ApiObserver<BaseModel<UserModel>>() {
            @Override
            public void onSuccess(BaseModel<UserModel> userModelBaseModel) {
                // Read before any state changes, for the upload check at the end.
                String fcmToken = SoltetecApi.getInstance().getFcmToken();
                // Reported on every server success, cancel status 2 included.
                DeviceInfo.reportAction("actionLoginsuccess", "");
                UserModel userModel = userModelBaseModel.getData();
                // Status 2 drops the local record and reopens the login UI. The callback gets
                // neither success nor failure.
                if (userModel.getCancelStatus() == 2) {
                    // Removes by the requested aid, whereas thirdLogin removes by the aid in the
                    // response.
                    UserStore.getInstance().removeById(aid);
                    UserStore.getInstance().saveUserInfo();

                    SoltetecApi.getInstance().uiLogin();
                    return;
                } else {
                    // Updating an existing record keeps the fields this response does not carry,
                    // such as bind flags and photo.
                    DpsUserModel origin = UserStore.getInstance().getUser(aid);
                    // An aid never stored on this device starts from an empty record.
                    if (null == origin) {
                        origin = new DpsUserModel();
                    }
                    // Only guest login ("0") names the user after the aid; other types keep the
                    // stored name.
                    if ("0".equals(loginType)) {
                        // Example: a guest login with aid "A1" stores "A1" as the name. A Facebook
                        // login ("1") keeps the existing record's name, or no name for a new
                        // record.
                        origin.setUserName(userModel.getAid());
                    }
                    // The record was found by the requested aid, but the response's aid is written
                    // into it, so it is saved under the response's aid.
                    origin.setAid(userModel.getAid());
                    origin.setToken(userModel.getToken());
                    origin.setDevId(userModel.getDevId());
                    origin.setThirdUid(thirdUid);
                    origin.setLoginType(loginType);
                    origin.setUpdateTime(userModel.getLoginTime());
                    UserStore.getInstance().addFirst(origin);
                    UserStore.getInstance().saveUserInfo();

                    // Cancel state and the login flag are set before onLoginSuccess, as in
                    // registAccount.
                    SoltetecApi.getInstance().setCancelStatus(userModel.getCancelStatus());
                    SoltetecApi.getInstance().setCancelTime(userModel.getCancelTime());
                    SoltetecApi.getInstance().setLogin(true);
                    callback.onLoginSuccess(origin);
                    SoltetecApi.getInstance().sdkTrackEvent("sdk_loginSuccess");
                    SoltetecApi.getInstance().sdkTrackEvent("sdk_push_switch");
                    // Uploads only when a local token exists and differs from the one the server
                    // returned.
                    if (!TextUtils.isEmpty(fcmToken) && !fcmToken.equals(userModel.getFcmToken())) {
                        uploadFcmToken(origin.getAid(), fcmToken);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Tracked for every failed call, guest logins from guestLogin included, before the
                // -9 and -107 branches below.
                SoltetecApi.getInstance().sdkTrackEvent("sdk_thirdLoginError");
                DeviceInfo.reportAction("actionLoginError", message);

                // -9 drops the stored account and reopens the login UI, but onLoginFail is still
                // called below. -107 also still reaches onLoginFail, unlike in thirdLogin, where
                // it returns.
                if (code == ErrorCode.UID_NOT_EXIST) {
                    UserStore.getInstance().removeById(aid);
                    UserStore.getInstance().saveUserInfo();
                    SoltetecApi.getInstance().uiLogin();
                }

                if (code == ErrorCode.VERITY_ERROR) {
                    SoltetecApi.getInstance().showThirdLoginDialog();
                }
                callback.onLoginFail(message);
            }
        });

    }

    public void translate(final DpsGlobalTranslateCallback callback, String text) {
        // The text to translate is the only argument of the body.
        Map<String, Object> body = new RequestParamBuilder().buildTranslateParams(text);
        subscribe(api.detectTranslate(body), new ApiObserver<BaseModel<CheckPayModel>>() {
            @Override
            public void onSuccess(BaseModel<CheckPayModel> checkPayModelBaseModel) {
                CheckPayModel rtn = checkPayModelBaseModel.getData();
                // The result arrives as CheckPayModel's data string and is passed on unchanged.
                String data = rtn.getData();
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFail(message);
            }
        });
    }

    /**
     * Stores a fresh user holding only the aid and the server's last login type, with all bind
     * flags false, then opens the new login UI. On failure the UI still opens, but nothing is
     * stored.
     */
    public void quickLogin(final String aid) {
        Map<String, Object> body = new RequestParamBuilder().buildLastLoginTypeParams(aid);
        subscribe(api.getLastLoginType(body), new ApiObserver<BaseModel<CheckPayModel>>() {
            @Override
            public void onSuccess(BaseModel<CheckPayModel> checkPayModelBaseModel) {
                CheckPayModel rtn = checkPayModelBaseModel.getData();
                // The server's data string is taken as the login type.
                String loginType = rtn.getData();
                DpsUserModel dpsUser = new DpsUserModel();
                dpsUser.setBindFacebook(false);
                dpsUser.setBindAppale(false);
                dpsUser.setBindGoogle(false);
                dpsUser.setAid(aid);
                dpsUser.setLoginType(loginType);
                // The record has no token, name or photo yet; only the aid, the login type and the
                // false flags are stored.
                UserStore.getInstance().addFirst(dpsUser);
                UserStore.getInstance().saveUserInfo();

                // Runs after saving, so the record is already in the store when the UI opens.
                SoltetecApi.getInstance().uiLoginNew();
                DeviceInfo.reportAction("actionToQuickLogin", "");

            }

            @Override
            public void onFailure(int code, String message) {
                SoltetecApi.getInstance().uiLoginNew();
                // Failure is reported under the same action as success, with the server message
                // where success passes an empty text.
                DeviceInfo.reportAction("actionToQuickLogin", message);
            }
        });
    }

    public void pay(DpsPayParams payParams) {
        // Null params return at once, so neither the pay callback nor the loading state is
        // touched.
        if (null == payParams) {
            return;
        }
        Map<String, Object> body = new RequestParamBuilder().buildSignedGooglePayParams(payParams);
        // This is the same newVerify endpoint that payWithCallback uses. The two differ only in
        // who hears the result and in loginState.
        subscribe(api.newVerify(body), new ApiObserver<BaseModel<CheckPayModel>>() {

            @Override
            public void onSuccess(BaseModel<CheckPayModel> response) {
                // Removing the params from the pending orders and saving run for every server
                // response, including codes other than 1, before the result is reported.
                PayManager.getInstance().removePayParams(payParams);
                PayManager.getInstance().saveSPModel();
                CheckPayModel rtn = response.getData();
                int code = response.getCode();
                // Any code other than 1 reports failure with the trade number instead of the
                // server data.
                if (ErrorCode.SUCCESS != code) {
                    // Example: code 0 calls onFail(0, trade number), and the server data is
                    // dropped.
                    SoltetecApi.getInstance().getPayCallback().onFail(code, payParams.getTrade_no());
                } else {
                    // Code 1 passes the server's data string to onSuccess.
                    SoltetecApi.getInstance().getPayCallback().onSuccess(rtn.getData());
                }
                // loginState is reset only on this success path.
                loginState = 0;
                // Loading is hidden only on this path; the failure path does not call hideLoading
                // itself.
                SoltetecApi.getInstance().hideLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                // For -999 the params are neither removed nor saved.
                if (-999 != code) {
                    PayManager.getInstance().removePayParams(payParams);
                    PayManager.getInstance().saveSPModel();

                }
                // payFailCallback receives every failure, -999 included.
                SoltetecApi.getInstance().payFailCallback(code, message);
            }
        });
    }

    public void createOrder(DpsPayParams payParams, final DpsGlobalCreatOrderCallback callback) {
        DeviceInfo.reportAction("actionCreateOrder", "");
        // With null params the start and the failure are reported, but the callback is never
        // called.
        if (null == payParams) {
            DeviceInfo.reportAction("actionCreateOrderFail", "");
            return;
        }
        Map<String, Object> body = new RequestParamBuilder().buildCreateOrderParams(payParams);
        subscribe(api.createOrder(body), new ApiObserver<BaseModel<CreateOrderModel>>() {
            @Override
            public void onSuccess(BaseModel<CreateOrderModel> basemodelCreateOrderModel) {
                CreateOrderModel rtn = basemodelCreateOrderModel.getData();
                callback.onSuccess(rtn);
                // Runs after the callback and requires rtn.getData() to be non-null.
                DeviceInfo.reportAction("actionCreateOrderSuccess", rtn.getData().getTradeNo());

            }

            @Override
            public void onFailure(int code, String message) {
                DeviceInfo.reportAction("actionCreateOrderFail", message);
                // On failure the report comes before the callback, the reverse of the success
                // order.
                callback.onFail(code, message);
            }
        });
    }

    /**
     * Same verification as pay, but success and non-1 codes go to the given callback, and
     * loginState is untouched.
     */
    public void payWithCallback(DpsPayParams params, final DpsGlobalPayCallback payCallback) {
        // Null params return at once, and neither payCallback nor replenishmentCallback is called.
        if (null == params) {
            return;
        }
        Map<String, Object> body = new RequestParamBuilder().buildSignedGooglePayParams(params);
        subscribe(api.newVerify(body), new ApiObserver<BaseModel<CheckPayModel>>() {

            @Override
            public void onSuccess(BaseModel<CheckPayModel> response) {
                // Pending params are removed and saved on every server response, as in pay.
                PayManager.getInstance().removePayParams(params);
                PayManager.getInstance().saveSPModel();
                CheckPayModel rtn = response.getData();
                int code = response.getCode();
                if (ErrorCode.SUCCESS != code) {
                    payCallback.onFail(code, params.getTrade_no());
                } else {
                    payCallback.onSuccess(rtn.getData());
                }
                // Loading is hidden on this path only, as in pay.
                SoltetecApi.getInstance().hideLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                // Failures go to replenishmentCallback, not to payCallback. For -999 it receives
                // the message in place of the trade number.
                if (-999 != code) {
                    PayManager.getInstance().removePayParams(params);
                    PayManager.getInstance().saveSPModel();
                    SoltetecApi.getInstance().replenishmentCallback.onFail(code, params.getTrade_no());
                } else {
                    SoltetecApi.getInstance().replenishmentCallback.onFail(code, message);
                }
            }
        });
    }

    public void bindFacebook(final AccessToken token, final DpsGlobalBaseCallback callback) {
        Map<String, Object> body = new RequestParamBuilder().buildFacebookBindParams(token);
        subscribe(api.bindAccount(body), new ApiObserver<BaseModel<BindInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<BindInfoModel> bindAccount) {
                // The Facebook user id becomes the stored third uid, with login type "1".
                syncBindInfo(bindAccount.getData(), token.getUserId(), "1");
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                // Tracked for every bind failure, -104 included.
                SoltetecApi.getInstance().sdkTrackEvent("sdk_loginError");
                // -104 opens the switch-account prompt for type "1" with this Facebook user id;
                // the callback is not called in that case.
                if (code == ErrorCode.THIRD_UID_EXIST) {
                    SoltetecApi.getInstance().showSwitchAccount("1", token.getUserId());
                    return;
                }
                callback.onFail(message);
            }
        });
    }

    public void bindGoogle(GoogleSignInAccount account, final DpsGlobalBaseCallback callback) {
        Map<String, Object> body = new RequestParamBuilder().buildGoogleBindParams(account);
        subscribe(api.bindAccount(body), new ApiObserver<BaseModel<BindInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<BindInfoModel> bindAccount) {
                // The Google account id becomes the stored third uid, with login type "3".
                syncBindInfo(bindAccount.getData(), account.getId(), "3");
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                SoltetecApi.getInstance().sdkTrackEvent("sdk_loginError");
                // -104 opens the switch-account prompt for type "3" with this Google account id;
                // the callback is not called in that case.
                if (code == ErrorCode.THIRD_UID_EXIST) {
                    SoltetecApi.getInstance().showSwitchAccount("3", account.getId());
                    return;
                }
                callback.onFail(message);
            }
        });
    }

    /**
     * ApiObserver must be a Disposable, since the observer that subscribeWith returns is added to
     * the container.
     */
    public void subscribe(Observable<?> observable, ApiObserver observer) {
        // Created on first use. Every request of this class is tracked here so that dispose() can
        // drop them all at once.
        if (null == disposables) {
            disposables = new CompositeDisposable();
        }

        // Network work runs on the io scheduler, and every onSuccess/onFailure below runs on the
        // Android main thread.
        disposables.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(observer)
        );
    }

    /**
     * Field initializers run in the constructor, so api is ready as soon as getInstance returns.
     */
    public OssApi api = RetrofitClient.getInstance().createApi();

    /**
     * Moves the current stored user to the aid the server returns for this third-party identity.
     * Failure is ignored, and the stored user is left as it was.
     */
    public void switchUser(final String loginType, final String thirdId) {
        // The login type and third-party id are sent, and the response data is the aid to use.
        Map<String, Object> body = new RequestParamBuilder().buildExchangeUidParams(loginType, thirdId);
        subscribe(api.exchangeUid(body), new ApiObserver<BaseModel<SwitchUserModel>>() {
            @Override
            public void onSuccess(BaseModel<SwitchUserModel> response) {
                DpsUserModel user = UserStore.getInstance().getCurrentUser();
                // Only the aid is replaced on the current record; token and update time stay those
                // of the old account.
                user.setAid(response.getData().getData());
                // Bind flags are reset here and refilled by loadBindInfo.
                user.setBindFacebook(false);
                user.setBindAppale(false);
                user.setBindGoogle(false);
                // Name and photo come from SoltetecApi, as in syncBindInfo.
                user.setUserName(SoltetecApi.getInstance().getUserName());
                user.setPhoto(SoltetecApi.getInstance().getPhoto());
                user.setThirdUid(thirdId);
                user.setLoginType(loginType);
                UserStore.getInstance().addFirst(user);
                UserStore.getInstance().saveUserInfo();
                // Must run after commit, because loadBindInfo reads the stored user and should
                // update the one with the new aid.
                loadBindInfo();
                // onLogout runs right after loadBindInfo is sent and before its answer, so the
                // stored flags are still all false at this point.
                SoltetecApi.getInstance().initCallback.onLogout();
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * Fire-and-forget: both outcomes are ignored.
     */
    public void appendAnalytics(Map<String, Object> body) {
        // EventTracker sends every analytics payload through this method.
        subscribe(api.appendAnalytics(body), new ApiObserver<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * loginType must be non-null, since equals is called on it. The stored record is looked up by
     * the aid the server returns, not by thirdUid.
     */
    public void thirdLogin(final DpsGlobalLoginCallback callback,
                           final String thirdUid,
                           final String accessToken,
                           final String loginType) {
        // The body carries the third-party uid, its access token and the login type.
        Map<String, Object> body = new RequestParamBuilder().buildThirdLoginParams(thirdUid, accessToken, loginType);
        subscribe(api.thirdLogin(body), new ApiObserver<BaseModel<UserModel>>() {
            @Override
            public void onSuccess(BaseModel<UserModel> response) {
                UserModel userModel = response.getData();
                // Looked up before the status check, though only the success branch uses it.
                DpsUserModel origin = UserStore.getInstance().getUser(userModel.getAid());
                // Status 2 drops the local record and reopens the login UI without calling the
                // callback.
                if (userModel.getCancelStatus() == 2) {
                    UserStore.getInstance().removeById(userModel.getAid());
                    UserStore.getInstance().saveUserInfo();
                    SoltetecApi.getInstance().uiLogin();
                    return;
                } else {
                    // A new record is made when this aid was never stored.
                    if (origin == null) {
                        origin = new DpsUserModel();
                    }

                    // Facebook ("1") and Google ("3") take name and photo from SoltetecApi; any
                    // other type is named after the aid.
                    if (loginType.equals("1")) {
                        // Both third-party branches do the same thing: they take whatever name and
                        // photo SoltetecApi holds when the response arrives.
                        origin.setUserName(SoltetecApi.getInstance().getUserName());
                        origin.setPhoto(SoltetecApi.getInstance().getPhoto());
                    } else if (loginType.equals("3")) {
                        origin.setUserName(SoltetecApi.getInstance().getUserName());
                        origin.setPhoto(SoltetecApi.getInstance().getPhoto());
                    } else {
                        origin.setUserName(userModel.getAid());
                    }
                    origin.setAid(userModel.getAid());
                    // Token, device id and login time come from the response, as in
                    // loginWithAccount.
                    origin.setToken(userModel.getToken());
                    origin.setDevId(userModel.getDevId());
                    origin.setUpdateTime(userModel.getLoginTime());
                    // The third uid is stored as passed in, not taken from the response.
                    origin.setThirdUid(thirdUid);
                    origin.setLoginType(loginType);

                    UserStore.getInstance().addFirst(origin);
                    UserStore.getInstance().saveUserInfo();

                    SoltetecApi.getInstance().setCancelStatus(userModel.getCancelStatus());
                    SoltetecApi.getInstance().setCancelTime(userModel.getCancelTime());
                    SoltetecApi.getInstance().setLogin(true);
                    callback.onLoginSuccess(origin);
                    SoltetecApi.getInstance().sdkTrackEvent("sdk_loginSuccess");
                    SoltetecApi.getInstance().sdkTrackEvent("sdk_push_switch");
                    // Read after the login state changes, unlike in loginWithAccount, which reads
                    // it first.
                    String fcmToken = SoltetecApi.getInstance().getFcmToken();
                    if (!TextUtils.isEmpty(fcmToken) && !fcmToken.equals(userModel.getFcmToken())) {
                        uploadFcmToken(origin.getAid(), fcmToken);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Tracked for every failure, -107 included.
                SoltetecApi.getInstance().sdkTrackEvent("sdk_loginError");
                // -107 shows the dialog and returns without calling the callback.
                if (code == ErrorCode.VERITY_ERROR) {
                    SoltetecApi.getInstance().showThirdLoginDialog();
                    return;
                }
                callback.onLoginFail(message);
            }
        });
    }

    public void recoverAccount(String aid, final DpsGlobalBaseCallback callback) {
        Map<String, Object> body = new RequestParamBuilder().buildRecoverAccountParams(aid);
        subscribe(api.recoverAccount(body), new ApiObserver<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {
                // Clears both the cancel status and the cancel time.
                SoltetecApi.getInstance().setCancelStatus(0);
                SoltetecApi.getInstance().setCancelTime(0L);
                // The callback runs after the local cancel state is cleared.
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                // The error is shown before the report and before the callback.
                SoltetecApi.getInstance().showError(message);
                DeviceInfo.reportAction("actionRecoverAccount", message);
                callback.onFail(message);
            }
        });
    }

    public void cancelAccount(String aid, final DpsGlobalBaseCallback callback) {
        Map<String, Object> body = new RequestParamBuilder().buildCancelAccountParams(aid);
        subscribe(api.cancelAccount(body), new ApiObserver<BaseModel<CheckPayModel>>() {
            @Override
            public void onSuccess(BaseModel<CheckPayModel> response) {
                // The response's data string holds the cancel time.
                CheckPayModel rtn = response.getData();
                // Only status 1 is set locally. Login treats status 2 from the server as removal
                // of the local account.
                SoltetecApi.getInstance().setCancelStatus(1);
                // The server data must be a decimal long, or Long.parseLong throws
                // NumberFormatException.
                SoltetecApi.getInstance().setCancelTime(Long.parseLong(rtn.getData()));
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                // Same failure order as recoverAccount: show the error, report it, then call the
                // callback.
                SoltetecApi.getInstance().showError(message);
                DeviceInfo.reportAction("actionCancelAccount", message);
                callback.onFail(message);
            }
        });
    }

}
