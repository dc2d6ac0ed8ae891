package soltetec.anysdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.soltetec.globalsdk.api.SoltetecAiHelp;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.callback.DpsGlobalInitCallback;
import com.soltetec.globalsdk.callback.DpsGlobalLoginCallback;
import com.soltetec.globalsdk.callback.DpsGlobalPayCallback;
import com.soltetec.globalsdk.callback.DpsGlobalPayInitCallback;
import com.soltetec.globalsdk.callback.DpsGlobalScoreCallback;
import com.soltetec.globalsdk.callback.DpsGlobalTranslateCallback;
import com.soltetec.globalsdk.googlepay.DpsPayParams;
import com.soltetec.globalsdk.model.AiHelpModel;
import com.soltetec.globalsdk.userinfo.DpsUserModel;
import com.soltetec.globalsdk.utils.DpsUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.cache.SharePreferencesCache;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import org.prirotix.device.MacAddressUtils;
import soltetec.anysdk.common.base.utils.JsonUtils;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.base.utils.ObjectUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import soltetec.anysdk.common.net.request.BaseRequestCallback;
import soltetec.anysdk.common.net.request.VolleyRequestManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DpsGlobalSDK extends Channel {
    private final String TAG = getClass().getSimpleName();
    private Activity mActivity;
    private Application mApplication;
    private SharePreferencesCache mShareCache;

    /**
     * SDK account id and token from the most recent login or switch callback; pay sends these, not
     * the backend uid and sdkToken that saveAccountInfo reports, and both stay empty strings until
     * a login succeeds.
     */
    private String uid = "";
    private String token = "";
    private String anySdkUrl; //后台域名
    private String thirdPid; //渠道标识
    /**
     * The true default only lasts until initChannel runs, since parseBoolean yields false for a
     * missing key or any text other than "true" in any letter case.
     */
    private boolean sdkIsDebug = true;//sdk是否打开debug模式
    /**
     * Set true by logout, switchAccount and the SDK's logout callback, and reset to false after a
     * successful login or switch; login reads it to choose between the UI login and the silent
     * login.
     */
    private boolean isLogout = false;//判断切换账号是否按钮还是注销按钮、以及登录是否是登录还是切换回调
    /**
     * Advertising id written on the main thread by GetGAIDTask.onPostExecute; it stays empty until
     * that task finishes, and also when ad tracking is limited or Play services are unavailable.
     */
    String GAID = "";

    /**
     * Replaced by every login, switchAccount and logout call; the SDK's logout callback and all
     * login, switch and backend-token results go to whichever listener was stored last.
     */
    private DPSCallBackListener mChannelAccountListener = null;//渠道账号回调
    /**
     * Saved by init and read only by payInit to deliver product-list results.
     */
    private DPSCallBackListener mGlobalListener = null;//渠道全局回调
    private DPSCallBackListener mPayListener = null;//渠道支付回调

    @Override
    protected void initChannel(HashMap<String, String> sdkInfo) {
        LogUtils.d(TAG, getClass().getSimpleName() + " has init");
        // Keys read from the channel's sdkInfo map; a missing key leaves anySdkUrl or thirdPid
        // null, and init skips the channel-id step when thirdPid is null or empty.
        anySdkUrl = sdkInfo.get("anySdkUrl");
        thirdPid = sdkInfo.get("thirdPid");
        sdkIsDebug = Boolean.parseBoolean(sdkInfo.get("sdkIsDebug"));
    }

    @Override
    public void initEnter(Activity activity, HashMap<String, Object> mapParams) {
        LogUtils.d(TAG, "initEnter");
    }

    @Override
    public void init(final Activity activity, HashMap<String, Object> initMap, final DPSCallBackListener globalListener, final DPSCallBackListener initListener) {
        // mActivity is later read by saveAccountInfo and onGpScore; payInit can overwrite it with
        // its own activity.
        mActivity = activity;
        mShareCache = new SharePreferencesCache(activity);//SP工具类
        mGlobalListener = globalListener;//Global全局回调
        if (!TextUtils.isEmpty(thirdPid)) {//设置渠道id
            // The channel ids are handed to the SDK before its init call, so a thirdPid of "a,b"
            // becomes the list ["a", "b"].
            List<String> thirdPidList = Arrays.asList(thirdPid.split(","));
            SoltetecApi.getInstance().setThirdPid(thirdPidList);
        }
        //SDK初始化   参数说明：activity，初始化回调，登录/切换账号/注销回调
        SoltetecApi.getInstance().init(mActivity, new DpsGlobalInitCallback() {
            @Override
            public void initSuccess() {//初始化完成调用
                // initListener receives success with no data, and the help-desk module is set up
                // only after the SDK reports its own init as done.
                handleOnSuccess(initListener, null);
                SoltetecAiHelp.getInstance().initAiHelp(activity); //初始化完成在初始化aiHelp
            }

            @Override
            public void onLogout() {//注销回调
                // Flagging a logout makes the next login call use the SDK's UI login; the account
                // listener gets outParams carrying oauth type 103.
                isLogout = true;
                HashMap<String, Object> outParams = new HashMap<>();
                outParams.put(PARAMS_OAUTH_TYPE, 103);
                handleOnSuccess(mChannelAccountListener, outParams);
            }

            @Override
            public void queryBindInfo(DpsUserModel bindModel) {//获取用户绑定状态回调
                Log.i("GameActivity", String.format("绑定Facebook：%b, 绑定Apple：%b, 绑定Google：%b", bindModel.isBindFacebook(), bindModel.isBindAppale(), bindModel.isBindGoogle()));
                // Bind info reaches the game only if getBindInfo stored a listener beforehand;
                // otherwise it is only logged. The result is a command event with eventType 1000
                // and the three bind flags.
                if (bindListener != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("cmd", "queryUserBindingInfo");
                    params.put("eventType", 1000);
                    params.put("isBindFacebook", bindModel.isBindFacebook());
                    params.put("isBindAppale", bindModel.isBindAppale());
                    params.put("isBindGoogle", bindModel.isBindGoogle());
                    handleOnSuccess(bindListener, params);
                }

            }
        }, new DpsGlobalLoginCallback() {
            @Override
            public void onLoginFail(String msg) {//登录失败 Toast提示失败信息
                // The message is both shown by the SDK and passed to the account listener with
                // code 1501.
                SoltetecApi.getInstance().showMsg(msg);
                handleOnFailure(mChannelAccountListener, 1501, msg);
            }

            @Override
            public void onLoginSuccess(DpsUserModel dpsUserModel) { //登录成功回调，数据使用jsonObject封装，按要求传递统一
                // The SDK aid and token are kept for pay, then exchanged for backend credentials;
                // getToken's type 100 comes back later as the oauth type of the login result.
                uid = dpsUserModel.getAid();
                token = dpsUserModel.getToken();
                JSONObject params = new JSONObject();
                try {
                    params.put("token", token);
                    params.put("uid", uid);
                    params.put("appId", AnyConfig.getAny_app_id());
                    params.put("sdkId", AnyConfig.getAny_sdk_id());
                    params.put("merchantId", AnyConfig.getAny_merchant_id());
                    getToken(params, 100);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared whether or not the params were built, so the following login call takes
                // the silent path.
                isLogout = false;
            }

            @Override
            public void onSwitchSuccess(DpsUserModel dpsUserModel) {//切换成功回调，数据使用jsonObject封装，按要求传递
                // Same as login success except for type 101, which getToken turns into failure
                // code 1503 and saveAccountInfo reports as the oauth type.
                uid = dpsUserModel.getAid();
                token = dpsUserModel.getToken();
                JSONObject params = new JSONObject();
                try {
                    params.put("token", token);
                    params.put("uid", uid);
                    params.put("appId", AnyConfig.getAny_app_id());
                    params.put("sdkId", AnyConfig.getAny_sdk_id());
                    params.put("merchantId", AnyConfig.getAny_merchant_id());
                    getToken(params, 101);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isLogout = false;
            }
        });
    }

    @Override
    public void switchAccount(final Activity activity, final DPSCallBackListener listener) {
        // The listener is stored before the UI-thread work so the SDK's later logout or switch
        // callbacks reach it.
        mChannelAccountListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SoltetecApi.getInstance().switchAccount();
                // Set after the SDK call inside the runnable; a following login call then opens
                // the UI login.
                isLogout = true;
            }
        });
    }

    @Override
    public void logout(final Activity activity, final DPSCallBackListener listener) {
        mChannelAccountListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SoltetecApi.getInstance().logout();
                // As with switchAccount, the next login call goes through the SDK's UI login.
                isLogout = true;
            }
        });
    }

    public void showUserCenter(final Activity activity, AnyHashMap<String, Object> hashMapExt, DPSCallBackListener listener) {
        // Opens the SDK's user center; nothing is reported back to a listener.
        SoltetecApi.getInstance().showUserCenter();
    }

    @Override
    public void pay(final Activity activity, final HashMap<String, Object> payMap, final DPSCallBackListener listener) {
        LogUtils.d("【pay】...");
        // payMap must carry a PayParams under "payParams"; its fields are copied one to one into
        // the SDK's pay model together with the stored SDK token and aid.
        PayParams payParams = (PayParams) payMap.get("payParams");
        DpsPayParams dpsPayParams = new DpsPayParams();
        // These are the SDK credentials from the last login callback, so paying before any login
        // sends empty strings.
        dpsPayParams.setAccess_token(token);
        dpsPayParams.setUid(uid);
        dpsPayParams.setRole_name(payParams.getRoleName()); //角色名
        dpsPayParams.setRole_id(payParams.getRoleId());// 角色id
        dpsPayParams.setServer_id(payParams.getServerId());// 角色所在的服务器ID
        dpsPayParams.setPay_time(payParams.getPayTime());//支付时间
        dpsPayParams.setPay_money(payParams.getPayMoney());//支付金额
        dpsPayParams.setGame_money(payParams.getGameMoney());//游戏币金额
        dpsPayParams.setTrade_no(payParams.getTradeNo());//商户系统内订单号
        dpsPayParams.setProduct_id(payParams.getProductId());//商品ID
        dpsPayParams.setProduct_name(payParams.getProductName());//商品名
        dpsPayParams.setProduct_desc(payParams.getProductDesc());//商品描述信息
        dpsPayParams.setExtension_info(payParams.getExtensionInfo());//开发商可自定义字段
        dpsPayParams.setTrade_sign(payParams.getSign());//签名 sign
        dpsPayParams.setNotify_url(payParams.getNotifyUrl());//支付结果回调地址
        //支付请求
        SoltetecApi.getInstance().pay(dpsPayParams, new DpsGlobalPayCallback() {

            @Override
            public void onFail(int code, String msg) {//支付失败回调
                // The SDK's own code is dropped; the listener always sees 1010 with the SDK
                // message.
                handleOnFailure(listener, 1010, msg);
            }

            @Override
            public void onSuccess(String orderId) {//支付成功回调
                // Success carries only the order id, under "orderId".
                HashMap<String, Object> outParams = new HashMap<>();
                outParams.put("orderId", orderId);
                handleOnSuccess(listener, outParams);
            }
        });
    }

    @Override
    public boolean isSupport(int funcType) {
        // Only function types 250 through 253 return true; every other value falls to the default
        // false.
        boolean isSupport = false;
        switch (funcType) {
            case 250:
                isSupport = true;
                break;
            case 251:
                isSupport = true;
                break;
            case 252:
                isSupport = true;
                break;
            case 253:
                isSupport = true;
                break;
            default:
                isSupport = false;
                break;
        }
        return isSupport;
    }

    @Override
    public void onAppCreate(Application app) {
        mApplication = app;
        // The debug flag must be set before the SDK's onAppCreate; its value is whatever
        // initChannel left, or true if initChannel has not run.
        SoltetecApi.getInstance().setDebug(sdkIsDebug);//SDK debug模式开关
        SoltetecApi.getInstance().onAppCreate(app);
        // Starts the advertising id lookup off the main thread; getDeviceID returns an empty
        // string until it completes.
        new GetGAIDTask().execute();
    }

    @Override
    public void onAppTerminate() {
    }

    @Override
    public void onAppConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onAppAttachBaseContext(Application app, Context base) {
    }

    @Override
    public void onRestart(Activity activity) {
        // Activity lifecycle events from here through onActivityResult are forwarded to the SDK
        // singleton one for one.
        SoltetecApi.getInstance().onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        SoltetecApi.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        SoltetecApi.getInstance().onPause();
    }

    @Override
    public void onDestroy(Activity activity) {
        SoltetecApi.getInstance().onDestroy();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        SoltetecApi.getInstance().onCreate(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SoltetecApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void getUserInfo(Activity activity, AnyHashMap<String, Object> mapParams, final DPSCallBackListener listener) {

    }

    @Override
    public void login(final Activity activity, HashMap<String, Object> loginParams, final DPSCallBackListener listener) {
        // The listener must be stored before the SDK runs, because both login paths report through
        // init's callbacks, which read this field.
        mChannelAccountListener = listener;//登录结果通过回调返回
        activity.runOnUiThread(new Runnable() {//在UI线程中执行
            @Override
            public void run() {
                // isLogout is false on a fresh start, so the first login is silent; after a logout
                // or switch the UI login is shown.
                if (isLogout) {//注销和切换账号登录走这个方法判断是是否使用方式的Activity登录
                    SoltetecApi.getInstance().uiLogin();
                } else {//无UI登录
                    SoltetecApi.getInstance().login();
                }

            }
        });
    }

    @Override
    public void exit(Activity activity, final DPSCallBackListener listener) {

    }

    /**
     * Exchanges the SDK aid and token for the backend's uid and sdkToken by posting to anySdkUrl +
     * "/login/". onSuccessData leads on to saveAccountInfo and the account listener; a failure
     * reaches the account listener as a failed login or switch.
     */
    public void getToken(JSONObject data, final int type) {
        // data holds token, uid, appId, sdkId and merchantId as put there by init's login and
        // switch callbacks.
        LogUtils.debug_d(TAG, "login data = \n " + data.toString());
        VolleyRequestManager mg = new VolleyRequestManager();
        mg.post(anySdkUrl + "/login/", ObjectUtils.jsonToHashMap(data), new BaseRequestCallback() {
            @Override
            public void onFailureData(int code, String msg) {
                // Reported as a failed login (1501) or switch (1503) with the backend's message.
                handleOnFailure(mChannelAccountListener, type == 101 ? 1503 : 1501, msg);
            }

            @Override
            public void onSuccessData(String data) {
                try {
                    // A reply such as {"uid":"u1","sdkToken":"t1"} yields u1 and t1; optString
                    // gives empty strings for missing keys, and an unparsable body ends in the
                    // catch with no listener call.
                    JSONObject jsondata = new JSONObject(data);
                    String uidStr = jsondata.optString("uid");
                    String sdkTokenStr = jsondata.optString("sdkToken");
                    saveAccountInfo(uidStr, sdkTokenStr, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The parameters shadow the fields, so the backend uid and sdkToken go to the listener while
     * the uid and token fields keep the SDK values that pay uses.
     */
    private void saveAccountInfo(String uid, String token, int type) {
        LogUtils.i(TAG, "token received");
        // Wiping the cache first leaves the new uid as the only value this method writes there.
        SharePreferencesCache.clear();
        SharePreferencesCache.putString("uid", uid);
        HashMap<String, Object> outParams = new HashMap<String, Object>();
        // The oauth type echoes getToken's 100 or 101 so the listener can tell a login from a
        // switch.
        outParams.put(PARAMS_OAUTH_TYPE, type);
        outParams.put("username", uid);
        outParams.put("uid", uid);
        outParams.put("token", token);
        JSONObject objOutParams = new JSONObject();
        try {
            // Device details are gathered into one JSON string under extension_info; the Android
            // id and MAC lookups use mActivity as set by init or payInit.
            objOutParams.put("memorySize", getTotalMemorySize(mActivity));
            objOutParams.put("localLanguage", Locale.getDefault().getLanguage());//系统当前语言
            objOutParams.put("UniquePsuedoId", DpsUtil.getUniquePsuedoID());
            // GADId comes from getDeviceID, so it is empty if the advertising id task has not
            // finished yet.
            objOutParams.put("GADId", getDeviceID());
            objOutParams.put("AndroidId", DpsUtil.getAndroidId(mActivity));
            objOutParams.put("MAC", MacAddressUtils.getMac(mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        outParams.put("extension_info", objOutParams.toString());
        LogUtils.d(TAG, "outParams keys are " + outParams.keySet().toString());
        handleOnSuccess(mChannelAccountListener, outParams);
    }


    /**
     * Looks up the Google advertising id on a background thread using the application saved in
     * onAppCreate, and hands the result to GAID on the main thread.
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String gaid = "";
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mApplication);
                if (adInfo.isLimitAdTrackingEnabled()) { //用户限制广告跟踪时不使用广告ID
                    return gaid;
                }
                gaid = adInfo.getId();
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                // Google Play 服务不可用
            }
            return gaid;
        }

        @Override
        protected void onPostExecute(String gaid) {
            GAID = gaid;
        }
    }

    @Override
    public String getDeviceID() {
        // Returns the advertising id, not a hardware id; it is empty until GetGAIDTask finishes.
        return GAID;
    }

    @Override
    public void showBindPhone(Activity activity) {

    }

    @Override
    public String getChannelID() {
        return "dpsGlobal_android";
    }

    /**
     * Reads only the first line of /proc/meminfo, normally the MemTotal line, and takes the text
     * between the colon and the first k. For "MemTotal: 3882316 kB" that is 3882316, times 1024
     * gives 3975491584 bytes. Any read or parse failure returns 0.
     */
    public static long getTotalMemorySize(Context ctx) {
        //获得内存大小文件
        String dir = "/proc/meminfo";
        try {
            File file = new File(dir);
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = br.readLine();
            br.close();
            int beginIndex = line.indexOf(':');
            int endIndex = line.indexOf('k');
            line = line.substring(beginIndex + 1, endIndex).trim();
            long size = Long.valueOf(line);
            return size * 1024;//换算为字节
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the Date header of an HTTP connection with 5 second connect and read timeouts,
     * falling back to the local clock on any exception; a response with no Date header makes
     * getDate give 0, which is the epoch.
     */
    private Date getNetTime() {
        URL url = null;//取得资源对象
        try {
            url = new URL("http://www.ntsc.ac.cn");
            URLConnection uc = url.openConnection();//生成连接对象
            uc.setReadTimeout(5000);
            uc.setConnectTimeout(5000);
            uc.connect(); //发出连接
            long ld = uc.getDate(); //取得网站日期时间

            return new Date(ld); //转换为标准时间对象
        } catch (Exception e) {
            return new Date();
        }
    }

    private Date getCurrentDate() {
        return new Date();
    }

    public void getBindInfo(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        // Stores the listener that init's queryBindInfo callback later reads; the request itself
        // returns nothing here.
        bindListener = listener;
        SoltetecApi.getInstance().getBindInfo();
    }

    public void bindFacebook(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {

    }

    //google
    public void bindGoogle(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {

    }

    /**
     * Package-private and null until getBindInfo runs; queryBindInfo forwards results only while
     * it is set.
     */
    DPSCallBackListener bindListener;

    @Override
    public void payIncomplete(Activity activity, HashMap<String, Object> mapParams) {
        // Asks the SDK to handle incomplete purchases through the SDK's own replenishment
        // callback, so nothing is reported to a listener here.
        SoltetecApi.getInstance().payIncomplete(SoltetecApi.getInstance().replenishmentCallback);
    }

    @Override
    public void payInit(Activity activity, HashMap<String, Object> initMap) {
        mActivity = activity;
        // Every value of initMap is cast to String and used as a product id; keys are ignored and
        // the order follows the map's iteration. A value that is not a String throws
        // ClassCastException.
        ArrayList productIds = new ArrayList();
        Iterator it = initMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            productIds.add((String)entry.getValue());
        }
        SoltetecApi.getInstance().payInit(productIds, new DpsGlobalPayInitCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Failure is also sent through handleOnSuccess, with oauth type 152 and an empty
                // "ids" string, so the caller can tell failure apart only by the empty ids.
                HashMap<String, Object> outParams = new HashMap<String, Object>();
                outParams.put("ids", "");
                outParams.put(PARAMS_OAUTH_TYPE, 152);
                if (mGlobalListener != null) {
                    handleOnSuccess(mGlobalListener, outParams);
                }
            }

            @Override
            public void payInitSuccess(HashMap<String, Object> productlist) {
                HashMap<String, Object> outParams = new HashMap<String, Object>();
                LogUtils.i("Productlist() is " + productlist.toString());
                // Here ids holds the product map itself, whereas getProductList sends its string
                // form.
                outParams.put("ids", productlist);
                outParams.put(PARAMS_OAUTH_TYPE, 152);
                if (mGlobalListener != null) {
                    handleOnSuccess(mGlobalListener, outParams);
                }
            }
        });
    }

    public void getProductList(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        LogUtils.i("【getProductList】");
        // Product ids come from the "list" entry, which must be an ArrayList of strings; results
        // go to the listener passed in rather than the global one.
        ArrayList<String> productList = (ArrayList<String>) mapParams.get("list");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SoltetecApi.getInstance().payInit(productList, new DpsGlobalPayInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        HashMap<String, Object> outParams = new HashMap<String, Object>();
                        outParams.put("ids", "");
                        outParams.put(PARAMS_OAUTH_TYPE, 152);
                        if (listener != null) {
                            handleOnSuccess(listener, outParams);
                        }
                    }

                    @Override
                    public void payInitSuccess(HashMap<String, Object> productlist) {
                        HashMap<String, Object> outParams = new HashMap<String, Object>();
                        LogUtils.i("Productlist() is " + productlist.toString());
                        outParams.put("ids", productlist.toString());
                        outParams.put(PARAMS_OAUTH_TYPE, 152);
                        if (listener != null) {
                            handleOnSuccess(listener, outParams);
                        }
                    }
                });
            }
        });
    }

    public void getCurrentOSLanguage(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("cmd", "getCurrentOSLanguage");
        eventValues.put("eventType", 1000);
        // Answered at once on the caller's thread with eventType 1000.
        eventValues.put("language", SoltetecApi.getInstance().getCurrentOSLanguage());
        handleOnSuccess(listener, eventValues);

    }

    public void getLocalLanguages(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Locale> locales = SoltetecApi.getInstance().getLocalLanguages();
                JSONArray jsonArray = new JSONArray();
                for (Locale locale : locales) {
                    // Each locale becomes a language tag from the SDK util, and only "zh-CN" is
                    // shortened to "zh"; if the util gives "en" and "zh-CN", the list sent is
                    // ["en","zh"].
                    String languageType = DpsUtil.getStringLanguage(locale);
                    Log.d("languageType_language", languageType);
                    if ("zh-CN".equals(languageType)) {
                        languageType = "zh";
                    }
                    jsonArray.put(languageType);
                }
                HashMap<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("cmd", "getLocalLanguages");
                eventValues.put("eventType", 1000);
                eventValues.put("localeList", jsonArray.toString());
                handleOnSuccess(listener, eventValues);
            }
        });
    }

    public void getPushNotificationDeviceToken(final Activity activity, AnyHashMap<String, Object> mapParams, final DPSCallBackListener listener) {
        // Fetches the Firebase Cloud Messaging registration token; on failure only a warning is
        // logged and the listener is never called.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Log.d(TAG, " FCM registration token is ： " + token);
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("cmd", "getPushNotificationDeviceToken");
                        result.put("eventType", 1000);
                        result.put("deviceToken", token);
                        handleOnSuccess(listener, result);
                    }
                });
    }

    public void appsflyerTrackEvent(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        // eventValue arrives as a JSON string and is parsed into a map; a missing or empty string
        // gives an empty map, which is still tracked after an error log.
        String eventName = (String) mapParams.get("eventName");
        String eventValueStr = (String) mapParams.get("eventValue");
        HashMap<String, Object> eventValue;
        if (eventValueStr != null && !"".equals(eventValueStr)) {
            eventValue = JsonUtils.jsonStrToMap(eventValueStr);
        } else {
            eventValue = new HashMap<>();
            LogUtils.e(TAG, "trackEventAf eventValue is null !");
        }
        // A missing or empty event name ends the call with only a log line; no path of this method
        // calls the listener.
        if (TextUtils.isEmpty(eventName)) {
            LogUtils.e(TAG, "trackEventAf eventName is null !");
            return;
        }
        if (eventValue.size() == 0) {
            LogUtils.e(TAG, "trackEventAf eventValue size is 0 !");
        }

        LogUtils.d(TAG, "eventName : " + eventName + " eventValue  : " + eventValue.toString());
        // The SDK call is posted to the UI thread, capturing eventName and eventValue as
        // effectively final locals.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SoltetecApi.getInstance().appsflyerTrackEvent(eventName, eventValue);
            }
        });
    }

    public void firebaseTrackEvent(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        // Same validation as appsflyerTrackEvent, including its log text, before the event goes to
        // the SDK's Firebase tracking on the UI thread.
        String eventName = (String) mapParams.get("eventName");
        String eventValueStr = (String) mapParams.get("eventValue");
        HashMap<String, Object> eventValue;
        if (eventValueStr != null && !"".equals(eventValueStr)) {
            eventValue = JsonUtils.jsonStrToMap(eventValueStr);
        } else {
            eventValue = new HashMap<>();
            LogUtils.e(TAG, "trackEventAf eventValue is null !");
        }
        if (TextUtils.isEmpty(eventName)) {
            LogUtils.e(TAG, "trackEventAf eventName is null !");
            return;
        }
        if (eventValue.size() == 0) {
            LogUtils.e(TAG, "trackEventAf eventValue size is 0 !");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SoltetecApi.getInstance().firebaseTrackEvent(eventName, eventValue);
            }
        });
    }

    @Override
    public void checkRealNameAuth(Activity activity, final DPSCallBackListener listener) {

    }

    @Override
    public void reportData(Activity activity, AnyHashMap<String, Object> mapParams) {
        mapParams.getString("reportType");
    }

    public void facebookTrackEvent(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        // Same validation as appsflyerTrackEvent, before the event goes to the SDK's Facebook
        // tracking on the UI thread.
        String eventName = (String) mapParams.get("eventName");
        String eventValueStr = (String) mapParams.get("eventValue");
        HashMap<String, Object> eventValue;
        if (eventValueStr != null && !"".equals(eventValueStr)) {
            eventValue = JsonUtils.jsonStrToMap(eventValueStr);
        } else {
            eventValue = new HashMap<>();
            LogUtils.e(TAG, "trackEventAf eventValue is null !");
        }
        if (TextUtils.isEmpty(eventName)) {
            LogUtils.e(TAG, "trackEventAf eventName is null !");
            return;
        }
        if (eventValue.size() == 0) {
            LogUtils.e(TAG, "trackEventAf eventValue size is 0 !");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SoltetecApi.getInstance().facebookTrackEvent(eventName, eventValue);
            }
        });
    }

    public void userCenterByPwrdView(Activity activity, AnyHashMap<String, Object> mapParams, final DPSCallBackListener listener) {

    }

    public void openAIHelpElva(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        AiHelpModel aiHelpModel = new AiHelpModel();
        // Role and server fields are set before the try, so they reach the help desk even if tag
        // or custom-data parsing fails.
        aiHelpModel.setRoleId(mapParams.getString("roleId"));
        aiHelpModel.setRoleName(mapParams.getString("roleName"));
        aiHelpModel.setServerId(mapParams.getString("serverId"));
        try {
            String userTag = mapParams.getString("userTags");
            LogUtils.i("userTags is " + userTag);
            // Only a JSON array string is used for tags, joined with commas, so ["vip","new"]
            // becomes vip,new. Any other text leaves tags unset, and an empty array throws in
            // get(0), which also skips customData.
            if (userTag.startsWith("[")) {
                JSONArray userTagArray = new JSONArray(userTag);
                LogUtils.i("userTagArray is " + userTagArray.toString());
                StringBuffer tempBuffer = new StringBuffer();
                tempBuffer.append(userTagArray.get(0));
                for (int i = 1; i < userTagArray.length(); i++) {
                    tempBuffer.append(",");
                    tempBuffer.append(userTagArray.get(i));
                }
                aiHelpModel.setUserTags(tempBuffer.toString());
            }
            String customDataStr = mapParams.getString("customData");
            // customData must be a JSON object string; a parse error is caught and the model is
            // opened without it.
            JSONObject jsonObject = new JSONObject(customDataStr);
            aiHelpModel.setCustomData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SoltetecApi.getInstance().openAIHelpElva(aiHelpModel);
    }

    public void onGpScore(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        // Uses mActivity from init or payInit rather than the activity argument; failure maps to
        // code 1 with the SDK status, and success sends the status under cmd onGpScore.
        SoltetecApi.getInstance().onGpScore(mActivity, new DpsGlobalScoreCallback() {
            @Override
            public void onFail(String status) {
                handleOnFailure(listener, 1, status);
            }

            @Override
            public void onSuccess(String status) {
                HashMap<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("cmd", "onGpScore");
                eventValues.put("status", status);
                handleOnSuccess(listener, eventValues);
            }
        },false);
    }

    public void requestReviewInApp(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Targets the Play Store app with a market URI for this package; if no activity
                // resolves it, the data is switched to the store's web details page while the
                // package target stays.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                String packageName = "com.android.vending";
                intent.setPackage(packageName);
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                }
                activity.startActivity(intent);
            }
        });
    }

    public void setLanguage(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The language value is read inside the runnable, on the UI thread, and passed to
                // the SDK along with the activity.
                String languageType=mapParams.getString("language");
                SoltetecApi.getInstance().setLanguage(activity,languageType);
            }
        });
    }


    public void translate(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing sourceStr is answered at once with eventType 10001 and no eventValues;
                // the SDK's failure also uses 10001 but carries its message.
                if(!mapParams.containsKey("sourceStr")){
                    HashMap<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("cmd", "translate");
                    eventValues.put("eventType", 10001);
                    handleOnSuccess(listener, eventValues);
                }else {
                    SoltetecApi.getInstance().translate((String) mapParams.get("sourceStr"), new DpsGlobalTranslateCallback() {
                        @Override
                        public void onSuccess(String targetString) {
                            HashMap<String, Object> eventValues = new HashMap<String, Object>();
                            eventValues.put("cmd", "translate");
                            eventValues.put("eventType", 1000);
                            // Success uses eventType 1000 and puts the translated text under
                            // eventValues; both outcomes go through handleOnSuccess.
                            eventValues.put("eventValues", targetString);
                            handleOnSuccess(listener, eventValues);
                        }

                        @Override
                        public void onFail(String message) {
                            HashMap<String, Object> eventValues = new HashMap<String, Object>();
                            eventValues.put("cmd", "translate");
                            eventValues.put("eventType", 10001);
                            eventValues.put("eventValues", message);
                            handleOnSuccess(listener, eventValues);
                        }
                    });
                }
            }
        });
    }

    public void getRoleInfos(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        // Hands the playerUrl value to the SDK; nothing is reported back to the listener.
        SoltetecApi.getInstance().getRoleInfos(mapParams.getString("playerUrl"));
    }
}
