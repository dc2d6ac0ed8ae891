/*
 * Keeps the single account state of the SDK. login and switchAccount turn a parameter map into an
 * AccountBean and feed it to the internal login callback. That callback stores the bean, writes
 * the player fields into BaseCache and reports an event map to the listener set by
 * setLoginCallBackLister. logout and clearLoginInfo wipe the stored bean and the cache. The
 * isSwitchAccount flag is set by switchAccount and cleared after a successful switch or by logout;
 * it decides whether a result is reported as a login or as an account switch.
 */
package soltetec.anysdk.api.account;

import android.app.Activity;
import android.text.TextUtils;

import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.api.account.bean.AccountBeanCallBackListener;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.base.cache.BaseCache;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

/*************************************************************
 *
 *     功能：	账号模块管理实现类
 *
 *************************************************************/
public class AccountManager {

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there never hands
     * another thread a partly built object.
     */
    private volatile static AccountManager INSTANCE = null;
    //日志标签
    public static final String TAG = "AccountManager";
    //Activity
    private Activity mActivity;
    //登录信息bean
    private AccountBean mLoginInfo;
    //是否切换账号
    private boolean isSwitchAccount = false;
    /**
     * Receives every event map built by CallBackToProject; while it is null, events are dropped
     * without error.
     */
    private DPSCallBackListener mAccountManagerListener;

    private AccountManager() {
    }


    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static AccountManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AccountManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountManager();
                }
            }
        }
        return INSTANCE;
    }

    // 事件: 100 登录, 101 切换账号, 103 注销; 状态码 1000 成功, 1002 账号已注销
    private AccountBeanCallBackListener mAnyLoginCallBack = new AccountBeanCallBackListener() {

        // mLoginInfo is assigned before setLoginSuccess so that the cached is_login flag reads the
        // new bean's state, which is true for beans built in this class. A switch reports event
        // 101 and clears the flag; any other call reports event 100, both with code 1000.
        @Override
        public void onSuccess(AccountBean loginInfo) {
            LogUtils.d(TAG, "loginInfo：" + loginInfo.toString());
            mLoginInfo = loginInfo;
            setLoginSuccess(loginInfo);
            if (isSwitchAccount) {
                CallBackToProject(101,
                        1000,
                        loginInfo,
                        "user switchAccount success");
                isSwitchAccount = false;
            } else {
                CallBackToProject(100,
                        1000,
                        loginInfo,
                        "user login success");
            }
        }

        // On failure the bean is dropped. During a switch, error 1002 is reported as a successful
        // logout (event 103, code 1000), and any other error as event 101 with that error and
        // message. Outside a switch it is reported as event 100. The switch flag stays set on this
        // path.
        @Override
        public void onFailure(int error, String msg) {
            mLoginInfo = null;
            if (isSwitchAccount) {
                if (error == 1002) {
                    CallBackToProject(103,
                            1000,
                            null,
                            "user logout success");
                } else {
                    CallBackToProject(101,
                            error,
                            null,
                            msg);
                }
            } else {
                CallBackToProject(100,
                        error,
                        null,
                        msg);
            }
        }
    };


    /****************************************************
     *
     *     功能：	回调函数给游戏方
     *
     ****************************************************/
    private void CallBackToProject(int event, int code, AccountBean accountBean, String msg) {
        // Packs the result under the keys event, code, accountBean and msg; accountBean is null
        // for every failure and for logout.
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", event);
        map.put("code", code);
        map.put("accountBean", accountBean);
        map.put("msg", msg);
        if (mAccountManagerListener != null) {
            mAccountManagerListener.onSuccess(map);
        }
    }


    /*************************************************************
     *
     *     功能：               清理缓存登录信息
     *     参数：
     *          activity：      Activity实例
     *
     *************************************************************/
    private void clearLoginInfo(Activity activity) {
        // mLoginInfo is null from here on, so the is_login entry written below is always false.
        // After logout, for example, the cache holds empty player_id, player_name and player_token
        // values and is_login false.
        mLoginInfo = null;
        BaseCache.getInstance().put("player_id","");
        BaseCache.getInstance().put("player_name","");
        BaseCache.getInstance().put("player_token","");
        BaseCache.getInstance().put("is_login",getLoginState());
    }


    /*************************************************************
     *
     *     功能：               获取登录状态
     *
     *************************************************************/
    public boolean getLoginState() {
        // Reflects the stored bean's own flag, not merely whether a bean exists.
        if (mLoginInfo != null) {
            return mLoginInfo.isLoginState();
        } else {
            return false;
        }
    }


    /*************************************************************
     *
     *     功能：               登录
     *     参数：
     *          activity：     Activity实例
     *
     *************************************************************/
    public void login(final Activity activity, HashMap<String, Object> map) {

        // The map is taken as given: the bean is marked logged in and handed straight to the
        // success path, so this reports a success event unless a cast or parse below throws.
        this.mActivity = activity;
        AccountBean loginInfo = new AccountBean();
        loginInfo.setLoginState(true);
        loginInfo.setToken((String) map.get("token"));
        loginInfo.setUid((String) map.get("uid"));
        loginInfo.setUsername((String) map.get("username"));
        // loginType must be a numeric string when present, for example "2" becomes 2. A
        // non-numeric value throws NumberFormatException and a non-String value throws
        // ClassCastException. An empty or missing value leaves the bean's default.
        if(!TextUtils.isEmpty((String)map.get("loginType"))){
            loginInfo.setLoginType(Integer.parseInt((String) map.get("loginType")));
        }
        // The sdk, app and merchant ids come from AnyConfig, not from the caller's map.
        loginInfo.setSdk_id(AnyConfig.getAny_sdk_id());
        loginInfo.setApp_id(AnyConfig.getAny_app_id());
        // isNewUser is read only when the key exists, and a value that is not an Integer throws
        // ClassCastException.
        if(map.containsKey("isNewUser")){
            loginInfo.setIsNewUser((Integer) map.get("isNewUser"));
        } 
        loginInfo.setMerchant_id(AnyConfig.getAny_merchant_id());
        loginInfo.setUa((String) map.get("ua"));
        loginInfo.setClient_app_id((String) map.get("client_app_id"));
        loginInfo.setExtension_info((String) map.get("extension_info"));
        loginInfo.setChannel((String) map.get("channel"));
        loginInfo.setPackageChannel((String) map.get("packageChannel"));
        mAnyLoginCallBack.onSuccess(loginInfo);
    }


    /*************************************************************
     *
     *     功能：               注销
     *     参数：
     *          activity：     Activity实例
     *
     *************************************************************/
    public void logout(final Activity activity) {
        // Clears the switch flag so a later login is reported as event 100, then wipes the cache
        // and reports event 103 even when nobody was logged in.
        this.mActivity = activity;
        mLoginInfo = null;
        isSwitchAccount = false;
        clearLoginInfo(activity);
        CallBackToProject(103,
                1000,
                null,
                "user logout success");
    }


    /*************************************************************
     *
     *     功能：               设置登录状态回调监听
     *     参数：
     *          callBackLister：回调监听实例
     *
     *************************************************************/
    public void setLoginCallBackLister(DPSCallBackListener callBackLister) {
        // Replaces any earlier listener; passing null silences account events.
        mAccountManagerListener = callBackLister;
    }


    /*************************************************************
     *
     *     功能：               切换账号
     *     参数：
     *          activity：     Activity实例
     *
     *************************************************************/
    public void switchAccount(Activity activity, HashMap<String, Object> map) {
        // The flag is set before the success call so the result goes out as event 101. The cache
        // is emptied first and then refilled from the new bean.
        this.mActivity = activity;
        mLoginInfo = null;
        isSwitchAccount = true;
        clearLoginInfo(activity);
        AccountBean loginInfo = new AccountBean();
        loginInfo.setLoginState(true);
        loginInfo.setToken((String) map.get("token"));
        loginInfo.setUid((String) map.get("uid"));
        loginInfo.setUsername((String) map.get("username"));
        if(!TextUtils.isEmpty((String)map.get("loginType"))){
            loginInfo.setLoginType(Integer.parseInt((String) map.get("loginType")));
        }
        loginInfo.setSdk_id(AnyConfig.getAny_sdk_id());
        loginInfo.setApp_id(AnyConfig.getAny_app_id());
        if(map.containsKey("isNewUser")){
            loginInfo.setIsNewUser((Integer) map.get("isNewUser"));
        }
        loginInfo.setMerchant_id(AnyConfig.getAny_merchant_id());
        loginInfo.setUa((String) map.get("ua"));
        loginInfo.setClient_app_id((String) map.get("client_app_id"));
        loginInfo.setExtension_info((String) map.get("extension_info"));
        loginInfo.setChannel((String) map.get("channel"));
        loginInfo.setPackageChannel((String) map.get("packageChannel"));
        mAnyLoginCallBack.onSuccess(loginInfo);
    }

    /*************************************************************
     *
     *     功能：               设置登录缓存信息
     *     参数：
     *          loginInfo：     用户信息bean
     *
     *************************************************************/
    private void setLoginSuccess(AccountBean loginInfo) {
        // A null bean leaves the cache untouched.
        if (loginInfo != null){
            BaseCache.getInstance().put("player_id",loginInfo.getUid());
            BaseCache.getInstance().put("player_name",loginInfo.getUsername());
            BaseCache.getInstance().put("player_token",loginInfo.getToken());
            BaseCache.getInstance().put("is_login",getLoginState());
        }
    }

}
