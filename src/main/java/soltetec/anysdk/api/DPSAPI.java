/*
 * Connects a game Activity to one channel plugin through a single shared instance. The Application
 * hooks load the channels, write game settings into BaseCache and pick the main channel. init()
 * then starts that channel and sets the init flag that gates almost every other entry point. For
 * accounts, a login, switch or logout request goes to the channel, whose result reaches
 * mChannelAccountListener. That listener passes it to AccountManager, which reports back to
 * mAccountManagerListener, and the outcome is mapped to event codes and sent to the game as Gson
 * JSON. The system share keeps its request in fields so that permission and activity results can
 * resume it or report on it.
 */
package soltetec.anysdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.api.account.bean.AccountEventResultInfo;
import com.soltetec.globalsdk.utils.DpsUtil;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.api.listener.ExitCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.PurchaseManager;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.api.share.DpsSystemShareUtil;
import soltetec.anysdk.common.base.cache.BaseCache;
import soltetec.anysdk.common.base.cache.SharePreferencesCache;
import com.google.gson.Gson;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import app.inner.core.util.ResourceHelper;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.base.utils.ObjectUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.channel.ChannelManager;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class DPSAPI implements DpsSystemShareUtil.OnShareListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DPSAPI INSTANCE = null;

    /**
     * Main channel chosen at the end of initApplication and null before that; channel calls behind
     * getInitState only run after its init has succeeded.
     */
    private Channel mChannel;

    /**
     * Set by init and onCreate; every channel call, dialog and toast uses it, so one of those must
     * run first.
     */
    private Activity mActivity;

    /**
     * Game's account listener, which receives every account and channel event as a JSON string;
     * each use is null-checked, so with no listener the events are dropped.
     */
    private AccountCallBackLister mActivityAccountListener;

    private final String gameid = "1111111111";

    private final String gamekey = "1111111111";

    /**
     * Becomes true only in a channel init success callback and false on init failure; most public
     * methods return early while it is false.
     */
    private Boolean mInitState = false;

    /**
     * Overwritten on every AccountManager event, including failures built by
     * AccountOnFailCallBack, which carry no "accountBean" and so leave it null.
     */
    private AccountBean loginInfo;

    //sdk 回调
    private DPSCallBackListener mGlobalListener = new DPSCallBackListener() {
        // Channel-level failures are sent through the channel account listener, so they get the
        // same error-code translation as login failures.
        @Override
        public void onFailure(int errCode, String errMsg) {
            mChannelAccountListener.onFailure(errCode, errMsg);
        }

        @Override
        public void onSuccess(HashMap<String, Object> mapParams) {
            // A null map is ignored.
            if (mapParams == null)
                return;
            // The map must hold PARAMS_OAUTH_TYPE as an Integer; the cast unboxes it, and type 0
            // ends handling at once.
            int type = (int) mapParams.get(Channel.PARAMS_OAUTH_TYPE);
            if (type == 0) {     //如果不是account回调返回消息
                return;
            }
            // Types 100, 101 and 103 go back through the channel account listener and on to
            // AccountManager. Every other type is turned into JSON for the game, with a "cmd" tag
            // added for some types. For example, a map of type 102 gains cmd "showBindPhone" and
            // eventType 1021 before it is serialized.
            switch (type) {
                case 100://登录
                case 101://切换
                case 103://注销
                    // mChannelAccountListener.onSuccess hands this map to AccountManager's login,
                    // switchAccount or logout.
                    mChannelAccountListener.onSuccess(mapParams);
                    break;
                case 102://绑定手机号
                    mapParams.put("cmd", "showBindPhone");
                    mapParams.put("eventType", 1021);
                    String accountEventResultInfoStr = new Gson().toJson(mapParams);
                    if (mActivityAccountListener != null) {
                        mActivityAccountListener.onAccountEventCallBack(accountEventResultInfoStr);
                    }
                    break;
                case 152://payInit
                    mapParams.put("cmd", "payInit");
                    String payInitResult = new Gson().toJson(mapParams);
                    if (mActivityAccountListener != null) {
                        mActivityAccountListener.onAccountEventCallBack(payInitResult);
                    }
                    break;
                case 153://payIncomplete
                    mapParams.put("cmd", "payIncomplete");
                    mapParams.put("eventType", 1015);
                    String payIncompleteResult = new Gson().toJson(mapParams);
                    if (mActivityAccountListener != null) {
                        mActivityAccountListener.onAccountEventCallBack(payIncompleteResult);
                    }
                    break;
                case 254://checkRealNameAuth
                    // Type 254 is forwarded unchanged, with no cmd or eventType added.
                    String checkRealNameAuthResult = new Gson().toJson(mapParams);
                    if (mActivityAccountListener != null) {
                        mActivityAccountListener.onAccountEventCallBack(checkRealNameAuthResult);
                    }
                    break;
                default:
                    // Any unlisted type is forwarded as raw JSON of the channel's map.
                    String other = new Gson().toJson(mapParams);
                    if (mActivityAccountListener != null) {
                        mActivityAccountListener.onAccountEventCallBack(other);
                    }
                    break;
            }
        }
    };

    //渠道回调
    private DPSCallBackListener mChannelAccountListener = new DPSCallBackListener() {
        // Maps a channel error code to an (event, code) pair and feeds it through
        // AccountOnFailCallBack, so channel failures reach the game the same way AccountManager
        // results do. For example, 1502 becomes event 100 with code 1002, which loginEventCallBack
        // turns into eventType 1002 under cmd "login". An unlisted errorCode produces no callback.
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            LogUtils.debug_d(TAG, mChannel.getClass().getSimpleName() + errorMsg);
            switch (errorCode) {
                case 1501:   //1501-登录取消
                    AccountOnFailCallBack(100, 1001, errorMsg);
                    break;
                case 1502:   //1502-登录失败
                    AccountOnFailCallBack(100, 1002, errorMsg);
                    break;
                case 1503:   //1503-切换取消
                    AccountOnFailCallBack(101, 1001, errorMsg);
                    break;
                case 1504:   //1504-切换失败
                    AccountOnFailCallBack(101, 1002, errorMsg);
                    break;
                case 1505:   //1505-注销取消
                    AccountOnFailCallBack(103, 1001, errorMsg);
                    break;
                case 1506:   //1506-注销失败
                    AccountOnFailCallBack(103, 1002, errorMsg);
                    break;
                case 1014: //1014-实名认证通过
                    AccountOnFailCallBack(153, 1014, errorMsg);
                    break;
                case 1016:   //1016-实名认证不通过
                    AccountOnFailCallBack(153, 1016, errorMsg);
                    break;
            }
        }

        @Override
        public void onSuccess(HashMap<String, Object> loginAuthData) {
            //等待渠道返回code，发起登录的sdk请求
            LogUtils.debug_d(TAG, mChannel.getClass().getSimpleName() + " = " + loginAuthData.toString());
            int type = (int) loginAuthData.get(Channel.PARAMS_OAUTH_TYPE);
            if (100 == type) {
                AccountManager.getInstance().login(mActivity, loginAuthData);
            } else if (101 == type) {
                AccountManager.getInstance().switchAccount(mActivity, loginAuthData);
            } else if (103 == type) {
                AccountManager.getInstance().logout(mActivity);
            }
        }
    };

    //账号事件回调，转发给游戏界面
    private DPSCallBackListener mAccountManagerListener = new DPSCallBackListener() {
        // Left empty, so only results that AccountManager delivers through onSuccess reach the
        // game.
        @Override
        public void onFailure(int errCode, String errorMsg) {
        }

        @Override
        public void onSuccess(HashMap<String, Object> mapParams) {
            // The map must carry Integer "event" and "code". "accountBean" may be absent, which
            // leaves loginInfo null and makes accountCallBack send an empty AccountBean.
            int event = (int) mapParams.get("event");
            int code = (int) mapParams.get("code");
            loginInfo = (AccountBean) mapParams.get("accountBean");
            String message = (String) mapParams.get("msg");
            // Events other than 100, 101 and 103 update loginInfo but send nothing to the game.
            switch (event) {
                case 100://登陆回调
                    loginEventCallBack(code, loginInfo, message);
                    break;
                case 101://切换回调
                    switchEventCallBack(code, loginInfo, message);
                    break;
                case 103://注销回调
                    logoutEventCallBack(code, message);
                    break;
            }
        }
    };

    /**
     * Builds the same map shape that AccountManager sends (event, code, msg, no accountBean) and
     * feeds it to mAccountManagerListener directly. Failures detected locally, such as "not logged
     * in" or channel error codes, therefore pass through the same event mapping.
     */
    private void AccountOnFailCallBack(int event, int code, String msg) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("event", event);
        errorMap.put("code", code);
        errorMap.put("msg", msg);
        mAccountManagerListener.onSuccess(errorMap);
    }

    /**
     * Wraps the result in an AccountEventResultInfo, serializes it with Gson and hands the string
     * to the game listener. A null bean is replaced by a new AccountBean so that playerInfo is
     * always present in the JSON.
     */
    private void accountCallBack(String cmd, int eventType, int errorCode, String errorMsg, AccountBean dpsInfo) {
        AccountEventResultInfo accountEventResultInfo = new AccountEventResultInfo();
        accountEventResultInfo.setEventType(eventType);
        accountEventResultInfo.setStatusCode(errorCode);
        accountEventResultInfo.setMsg(errorMsg);
        accountEventResultInfo.setCmd(cmd);
        if (dpsInfo != null) {
            accountEventResultInfo.setPlayerInfo(dpsInfo);
        } else {
            accountEventResultInfo.setPlayerInfo(new AccountBean());
        }
        String result = new Gson().toJson(accountEventResultInfo);
        if (mActivityAccountListener != null) {
            mActivityAccountListener.onAccountEventCallBack(result);
        }
    }
    /**
     * 通用扩展接口
     *
     * @param cmd
     * @param mapParams
     * @param listener
     */
    public void exturnFunction(String cmd, AnyHashMap<String, Object> mapParams, final DPSCallBackListener listener) {
        // Calls a channel method named by cmd through reflection. The channel found under
        // "strawberry_cloud" is tried first, if loaded. Once init has succeeded, the two share
        // commands go to systemShare and every other cmd goes to a public method of the same name
        // on mChannel. Example: cmd "foo" invokes mChannel.foo(mActivity, mapParams, listener).
        // Any exception, including a method the main channel lacks, is reported as
        // listener.onFailure(-1, e.toString()).
        LogUtils.d(TAG, "exturnFunction");
        try {
            //云麓渠道自定义通用扩展接口
            Channel mStrawberryCloudChannel = ChannelManager.getInstance().getChannel("strawberry_cloud");
            if (mStrawberryCloudChannel != null) {
                // A command that this channel lacks still reaches the main channel below.
                try {
                    // getMethod matches only a public method whose declared parameters are exactly
                    // Activity, HashMap and DPSCallBackListener. The main channel lookup below
                    // uses AnyHashMap instead. An exception other than NoSuchMethodException skips
                    // the main channel and goes to the outer catch.
                    mStrawberryCloudChannel.getClass()
                            .getMethod(cmd, new Class[]{Activity.class, HashMap.class, DPSCallBackListener.class})
                            .invoke(mStrawberryCloudChannel, mActivity, mapParams, listener);
                } catch (NoSuchMethodException e) {
                    LogUtils.d(TAG, "strawberry_cloud has no " + cmd);
                }
            }

            // The check comes after the strawberry_cloud call, so that channel gets the command
            // even before init. An uninitialised call gives the listener no callback.
            if (!getInitState()) {
                LogUtils.d(TAG, "请先初始化");
                return;
            }
            if (cmd.equals("shareWithTitle") || cmd.equals("systemShare")) {
                systemShare(mActivity, mapParams, listener);
            } else {
                // Exceptions thrown inside the invoked method arrive wrapped in an
                // InvocationTargetException and end up in the catch below.
                mChannel.getClass()
                        .getMethod(cmd, new Class[]{Activity.class, AnyHashMap.class, DPSCallBackListener.class})
                        .invoke(mChannel, mActivity, mapParams, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure(-1, e.toString());
        }
    }

    //监听登录回调并做对应处理，接入sdk自己的登录接口
    private void loginEventCallBack(int code, AccountBean dpsInfo, String errorMessage) {
        // Login code to eventType: 1000 gives 1000, 1002 gives 1002, and any other code gives
        // 1001; every branch overwrites the initial value.
        int eventType = 1001;
        switch (code) {
            case 1000:               //登录成功
                eventType = 1000;
                break;
            case 1002:        //登录取消
                eventType = 1002;
                break;
            default:
                eventType = 1001;
                break;
        }
        accountCallBack("login", eventType, code, errorMessage, dpsInfo);
    }

    //监听切换回调并做对应处理，接入sdk自己的登录接口
    private void switchEventCallBack(int code, AccountBean dpsInfo, String message) {
        // Switch code to eventType: 1000 gives 1003, 1002 gives 1005, and any other code gives
        // 1004. For example, the 1005 "not logged in" failure from switchAccount becomes eventType
        // 1004.
        int eventType = 1001;
        switch (code) {
            case 1000:   //切换成功
                eventType = 1003;
                break;
            case 1002:    //切换取消
                eventType = 1005;
                break;
            default:
                eventType = 1004;
                break;
        }
        accountCallBack("switchAccount", eventType, code, message, dpsInfo);

    }

    //监听注销回调并做对应处理
    private void logoutEventCallBack(int code, String message) {
        // Logout code to eventType: 1000 gives 1006, 1002 gives 1008, and any other code gives
        // 1007. No player info is passed, so the JSON carries an empty AccountBean.
        int eventType = 1001;
        switch (code) {
            case 1000: //注销成功
                eventType = 1006;
                break;
            case 1002:    //注销取消
                eventType = 1008;
                break;
            default:
                eventType = 1007;
                break;
        }
        accountCallBack("logout", eventType, code, message, null);
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private DPSAPI() {
    }

    /**
     * Needs only a selected channel, not a finished init, so it works right after initApplication;
     * before that it returns "".
     */
    public String getChannelID() {
        if (mChannel != null) {
            return mChannel.getChannelID();
        }

        return "";
    }

    public static DPSAPI getInstance() {
        // The first check skips the lock once the instance exists; the second stops two threads
        // that both saw null from each creating one.
        if (INSTANCE == null) {
            synchronized (DPSAPI.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DPSAPI();
                }
            }
        }
        return INSTANCE;
    }

    public boolean getInitState() {
        return mInitState;
    }

    /**
     * Like getChannelID, this needs only a selected channel and returns "" before initApplication.
     */
    public String getSdkSource() {
        String sdkSource = "";
        if (mChannel != null) {
            sdkSource = mChannel.getSdkSource();
        }
        return sdkSource;
    }

    /**
     * Reads the same mChannel.getChannelID() as getChannelID, but returns "" until init has
     * succeeded.
     */
    public String getChildChannelID() {
        String childChannelID = "";
        if (!getInitState()) {
            return childChannelID;
        }
        childChannelID = mChannel.getChannelID();
        return childChannelID;
    }

    public String getDeviceID() {
        String deviceId = "";
        if (!getInitState()) {
            return deviceId;
        }
        deviceId = mChannel.getDeviceID();
        return deviceId;
    }

    /**
     * Returns 0 until init has succeeded; getGameId below follows the same rule.
     */
    public int getPlayerId() {
        int playerId = 0;
        if (!getInitState()) {
            return playerId;
        }
        playerId = mChannel.getPlayerId();
        return playerId;
    }

    public int getGameId() {
        int gameId = 0;
        if (!getInitState()) {
            return gameId;
        }
        gameId = mChannel.getGameId();
        return gameId;
    }

    /**
     * The latest share request. systemShare overwrites these fields on every call.
     * onRequestPermissionsResult replays the request from them after permission is granted, and
     * the share callbacks report to shareListener.
     */
    private Activity shareActivity = null;
    private HashMap<String, Object> shareMap = null;
    private DPSCallBackListener shareListener = null;

    @Override
    public void onShareSuccess(int type) {
        // Both types are also the request codes checked in onActivityResult. Both report under
        // "shareWithTitle".
        if (type == DpsSystemShareUtil.SHARE_TEXT || type == DpsSystemShareUtil.SHARE_IMAGE) {
            callbakShareSuccess("shareWithTitle");
        }
    }

    @Override
    public void onShareFail(int type, int errorCode, String errorMsg) {
        if (type == DpsSystemShareUtil.SHARE_TEXT || type == DpsSystemShareUtil.SHARE_IMAGE) {
            callbakShareFail("shareWithTitle", errorCode, errorMsg);
        }
    }

    /**
     * Does nothing when no share has been started. Otherwise it sends the listener cmd, eventType
     * 1000, an empty dpsInfo and a channelInfo whose activityType is "".
     */
    private void callbakShareSuccess(String cmd) {
        if (shareListener == null) {
            return;
        }
        JSONObject dpsInfo = new JSONObject();
        JSONObject channelInfo = new JSONObject();
        HashMap<String, Object> shareResult = new HashMap<>();
        try {
            shareResult.put("cmd", cmd);
            shareResult.put("eventType", 1000);
            shareResult.put("dpsInfo", dpsInfo);

            channelInfo.put("activityType", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareResult.put("channelInfo", channelInfo);
        shareListener.onSuccess(shareResult);
    }

    /**
     * The listener receives only errorCode and errorMsg through onFailure. The codes used are
     * -2002 for missing parameters, -1001 for an exception in startShare, -2001 and -2004 for a
     * non-OK text or image activity result, -3001 from the permission denial paths and -3002 when
     * a permission dialog is cancelled.
     */
    private void callbakShareFail(String cmd, int errorCode, String errorMsg) {
        if (shareListener == null) {
            return;
        }
        JSONObject dpsInfo = new JSONObject();
        JSONObject channelInfo = new JSONObject();
        HashMap<String, Object> shareResult = new HashMap<>();
        try {
            dpsInfo.put("errorCode", errorCode);
            dpsInfo.put("errorMsg", errorMsg);

            shareResult.put("cmd", cmd);
            shareResult.put("eventType", 1001);
            shareResult.put("channelCode", -9999);
            shareResult.put("dpsInfo", dpsInfo);

            channelInfo.put("activityType", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareResult.put("channelInfo", channelInfo);
        shareListener.onFailure(errorCode, errorMsg);
    }

    /**
     * 系统分享 SystemShare
     *
     * @param mapParams
     */
    public void systemShare(Activity activity, HashMap<String, Object> mapParams, final DPSCallBackListener listener) {
        // The state is stored before the checks, so a null Activity or an empty map returns with
        // no callback while still replacing the previous request. On API 23 to 29 the storage
        // permission must be granted first. If it is missing, a tip dialog is shown instead, and
        // the share resumes in onRequestPermissionsResult under request code 1002. On other
        // levels, for example 30, the share starts at once.
        DpsSystemShareUtil dpsSystemShareUtil = new DpsSystemShareUtil();
        shareListener = listener;
        shareActivity = activity;
        shareMap = mapParams;
        if (activity == null) {
            return;
        }
        if (mapParams == null || mapParams.size() == 0) {
            return;
        }
        // Seeded with the title only; startShare adds the content.
        HashMap<String, Object> hashMap = new HashMap<>();
        if (mapParams.containsKey("title")) {
            hashMap.put("title", mapParams.get("title"));
        }
        int sdkLevel = Build.VERSION.SDK_INT;
        if (sdkLevel >= 23 && sdkLevel <= 29) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startShare(activity, mapParams, hashMap);
            } else {
                showPermissionTipDialog();
            }
        } else {
            LogUtils.d("TAG", "【shareWithTitle】<shareUrl> ->  no have permission " + sdkLevel);
            startShare(activity, mapParams, hashMap);
        }
    }

    private void showPermissionTipDialog() {
        // The dialog is built on mActivity's UI thread, not on the Activity passed to systemShare.
        // Its positive button requests the permission with code 1002, the branch of
        // onRequestPermissionsResult that replays the share. Its negative button reports -3002.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog tipDialog = new AlertDialog.Builder(mActivity).create();
                tipDialog.setCanceledOnTouchOutside(false);
                tipDialog.setMessage(mActivity.getString(ResourceHelper.getStringId(mActivity, "dpsanysdk_tip_permission_write")));
                tipDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(ResourceHelper.getStringId(mActivity, "dpsanysdk_tip_permission_ok")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
                        dialog.dismiss();
                    }
                });
                tipDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(ResourceHelper.getStringId(mActivity, "dpsanysdk_tip_cencel")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbakShareFail("shareWithTitle", -3002, "");
                        dialog.dismiss();
                    }
                });
                tipDialog.show();

            }
        });
    }

    /**
     * Picks the share mode by key: "shareUrl" comes first, then "imagePath", then plain "content".
     * For a URL share, "content" is also required, and the text sent is the content, a blank line
     * and the URL. For example, content "Hi" with shareUrl "u" gives "Hi\n\nu". Each mode reports
     * back through this object's OnShareListener methods.
     */
    private void startShare(Activity activity, HashMap<String, Object> mapParams, HashMap<String, Object> hashMap) {
        try {
            if (mapParams == null || mapParams.size() == 0) {
                callbakShareFail("shareWithTitle", -2002, "HashMap is null!");
                return;
            }
            if (mapParams.containsKey("title")) {
                hashMap.put("title", mapParams.get("title"));
            }
            if (mapParams.containsKey("shareUrl")) {
                LogUtils.d(TAG, "【shareWithTitle】<shareUrl>");
                if (mapParams.containsKey("content")) {
                    LogUtils.d(TAG, "【shareWithTitle】<shareUrl> -> ok text+url");
                    hashMap.put("content", mapParams.get("content") + "\n\n" + mapParams.get("shareUrl"));
                } else {
                    LogUtils.d(TAG, "【shareWithTitle】<> -> ok url");
                    hashMap.put("content", mapParams.get("shareUrl"));
                }
                if (!mapParams.containsKey("content")) {
                    callbakShareFail("shareWithTitle", -2002, "分享内容不能为空");
                    return;
                }
                String title = "";
                if (mapParams.containsKey("title")) {
                    title = (String) mapParams.get("title");
                }
                new DpsSystemShareUtil().shareText(activity, title, (String) hashMap.get("content"), this);
            } else if (mapParams.containsKey("imagePath")) {
                LogUtils.d(TAG, "【shareWithTitle】<shareImage>");
                if (!mapParams.containsKey("imagePath")) {
                    callbakShareFail("shareWithTitle", -2002, "图片路径不存在");
                    return;
                }
                String title = "";
                if (mapParams.containsKey("title")) {
                    title = (String) mapParams.get("title");
                }
                new DpsSystemShareUtil().shareImage(activity, title, (String) mapParams.get("imagePath"), this);
            } else {
                LogUtils.d(TAG, "【shareWithTitle】<shareText>");
                if (!mapParams.containsKey("content")) {
                    callbakShareFail("shareWithTitle", -2002, "分享内容不能为空");
                    return;
                }
                String title = "";
                if (mapParams.containsKey("title")) {
                    title = (String) mapParams.get("title");
                }
                new DpsSystemShareUtil().shareText(activity, title, (String) mapParams.get("content"), this);
            }
        } catch (Exception e) {
            callbakShareFail("shareWithTitle", -1001, "分享异常");
            e.printStackTrace();
        }
    }

    /**
     * @param mApplication
     * @param appContext
     * @param isDebug      !!!请在attach 中 调用initApplication
     */
    public void initApplication(Application mApplication, Context appContext, boolean isDebug) {
        // Must run before init, and onAppAttachBaseContext does call it. BaseCache.init has to
        // precede BaseCache.getInstance, and ChannelManager.init has to precede
        // ChannelManager.getInstance. mChannel is assigned last, from the channel selected by
        // loadChannel.
        LogUtils.setDebugLogModel(isDebug);
        BaseCache.init(mApplication);
        //初始化game信息
        BaseCache.getInstance().put("game_id", gameid);
        BaseCache.getInstance().put("game_key", gamekey);

        // init channels
        ChannelManager.init(appContext).loadAllChannels();
        ChannelManager.getInstance().loadChannel();

        new SharePreferencesCache(appContext).init();
        mChannel = ChannelManager.getInstance().getChannel();
    }

    /**
     * 初始化
     */
    public void init(final Activity activity, final AccountCallBackLister accountListener, final InitCallBackLister initListener) {
        /**
         * 传入上下文以及渠道回调，初始化
         */
        LogUtils.d(TAG, "初始化渠道接口");
        // The Activity and listener are stored before the null check, so they stay set even when
        // no channel was loaded. In that case initListener is never called.
        mActivity = activity;
        mActivityAccountListener = accountListener;
        if (mChannel == null) {
            LogUtils.e(TAG, "没有读取到渠道类");
            return;
        }
        // mGlobalListener receives events the channel raises by itself, and the second listener
        // receives the init result. On success AnyConfig is filled before mInitState becomes true,
        // so pay finds the app, merchant and SDK ids in place.
        mChannel.init(activity, null, mGlobalListener, new DPSCallBackListener() {
            @Override
            public void onFailure(int errCode, String msg) {
                mInitState = false;
                initListener.onFailure(errCode, msg);
            }

            @Override
            public void onSuccess(HashMap<String, Object> mapParams) {
                // The "anySdkUrl" and "sdkIsDebug" entries of the SDK info map are cast to String.
                AnyConfig.initAnyInfo(mChannel.getChannelBean().getAny_sdk_id(), mChannel.getChannelBean().getAny_app_id(), mChannel.getChannelBean().getAny_merchant_id(), (String) mChannel.getChannelBean().getSDKInfo().get("anySdkUrl"), (String) mChannel.getChannelBean().getSDKInfo().get("sdkIsDebug"));
                mInitState = true;
                initListener.onSuccess();
            }
        });

        /**
         * 登陆回调接口 IAccountManagerLister
         */
        AccountManager.getInstance().setLoginCallBackLister(mAccountManagerListener);
    }

    /**
     * SDK初始化以后才能调用
     */
    public void initEnter(HashMap<String, Object> extsInfo) {
        // Does nothing until init has succeeded.
        LogUtils.d(TAG, "initEnter");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        mChannel.initEnter(mActivity, extsInfo);
    }

    /**
     * 未初始化时先初始化再登录
     *
     * @param loginParams
     */
    public void login(final HashMap<String, Object> loginParams) {
        // When init has not succeeded, the channel init is run again with the same callbacks and
        // the login follows on success. The failure branch is empty, so a failed retry drops the
        // login without any callback. This path relies on mActivity from an earlier init or
        // onCreate.
        LogUtils.d(TAG, "login");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            InitCallBackLister initListener = new InitCallBackLister() {
                @Override
                public void onSuccess() {
                    mChannel.login(mActivity, loginParams, mChannelAccountListener);//登录调用
                }

                @Override
                public void onFailure(int errCode, String msg) {

                }
            };
            mChannel.init(mActivity, null, mGlobalListener, new DPSCallBackListener() {
                @Override
                public void onFailure(int errCode, String msg) {
                    mInitState = false;
                    initListener.onFailure(errCode, msg);
                }

                @Override
                public void onSuccess(HashMap<String, Object> mapParams) {
                    AnyConfig.initAnyInfo(mChannel.getChannelBean().getAny_sdk_id(), mChannel.getChannelBean().getAny_app_id(), mChannel.getChannelBean().getAny_merchant_id(),
                            (String) mChannel.getChannelBean().getSDKInfo().get("anySdkUrl"), (String) mChannel.getChannelBean().getSDKInfo().get("sdkIsDebug"));

                    mInitState = true;
                    initListener.onSuccess();
                }
            });
            return;
        }
        // The channel answers through mChannelAccountListener, which hands the auth data to
        // AccountManager.login.
        mChannel.login(mActivity, loginParams, mChannelAccountListener);//登录调用
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        // Needs a finished init and a logged-in account. Not being logged in is reported as event
        // 101 with code 1005, which reaches the game as eventType 1004. A channel that does not
        // support 250 only gets a toast.
        LogUtils.d(TAG, "switchAccount");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        //先判断是登录状态
        if (!AccountManager.getInstance().getLoginState()) {
            AccountOnFailCallBack(101, 1005, "account has not login");
            return;
        }
        if (isSupport(250)) {
            mChannel.switchAccount(mActivity, mChannelAccountListener);
        } else {
            ToastCompat.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注销
     */
    public void logout() {
        // Same checks as switchAccount. Not being logged in becomes event 103 with code 1005,
        // which reaches the game as eventType 1007 under cmd "logout".
        LogUtils.d(TAG, "logout");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        //先判断是登录状态
        if (!AccountManager.getInstance().getLoginState()) {
            AccountOnFailCallBack(103, 1005, "account has not login");
            return;
        }
        if (isSupport(251)) {
            mChannel.logout(mActivity, mChannelAccountListener);
        } else {
            ToastCompat.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param type
     * @description 是否支持该功能
     */
    public boolean isSupport(int type) {
        // Returns false before init, so it can be called at any time without touching the channel.
        if (!getInitState()) {
            return false;
        }
        return mChannel.isSupport(type);
    }

    /**
     * 开始充值渠道逻辑
     *
     * @param mPayParams
     * @param mPurchaseCallBackListener
     */
    public void pay(final PayParams mPayParams, final PurchaseCallBackListener mPurchaseCallBackListener) {
        // Silent before init; when not logged in, the purchase listener gets 1005. The order map
        // from PayParams gains device, config and channel fields. It is then flattened into one
        // JSON object: every entry except extensionInfo is copied, the keys of the extensionInfo
        // JSON string are merged in at top level, and the result replaces extensionInfo. For
        // example, extensionInfo "{\"role\":\"a\"}" puts role:"a" next to the other order fields.
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        //调用入款之前先判断是登录状态
        if (!AccountManager.getInstance().getLoginState()) {
            mPurchaseCallBackListener.onFailure(1005, "account has not login");
            return;
        }
        HashMap<String, Object> orderMap = ObjectUtils.objectToMap(mPayParams);

        orderMap.put("deviceId", DpsUtil.getUniquePsuedoID());//deviceId
        orderMap.put("appId", AnyConfig.getAny_app_id());               //appId
        orderMap.put("merchantId", AnyConfig.getAny_merchant_id());     //merchantId
        orderMap.put("sdkId", AnyConfig.getAny_sdk_id());               // sdk id
        orderMap.put("channel", mChannel.getSDKSubID());    //渠道名称
        orderMap.put("unUsualInfo", mChannel.unUsualInfo());            //reason 不正常真机
        orderMap.put("equipmentType", "android");       //equipmentType
        JSONObject resultParams = new JSONObject();
        // orderMap is a HashMap with no set iteration order, so when an extensionInfo key repeats
        // an order key, whichever put comes last wins.
        for (Map.Entry<String, Object> entry : orderMap.entrySet()) {
            if (!entry.getKey().equals("extensionInfo")) {
                try {
                    resultParams.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // A non-String or malformed extensionInfo is caught, so nothing is merged but
                    // the other fields are kept.
                    JSONObject extensionInfo = new JSONObject((String) entry.getValue());
                    Iterator<String> it = extensionInfo.keys();
                    // 遍历extensionInfo数据，平铺到resultParams
                    while (it.hasNext()) {
                        String key = it.next();
                        try {
                            resultParams.put(key, extensionInfo.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        orderMap.put("extensionInfo", resultParams.toString());

        // Works in two stages. PurchaseManager creates the order, and on failure the errCode is
        // kept but the message is replaced. On success the game is told through onOrderId, the
        // original PayParams is added to the returned map, and the channel's pay result goes
        // straight to the purchase listener.
        PurchaseManager.getInstance().createOrderId(mActivity, orderMap, new DPSCallBackListener() {
            @Override
            public void onFailure(int errCode, String msg) {
                //创建订单失败
                mPurchaseCallBackListener.onFailure(errCode, "create orderId fail");
            }

            @Override
            public void onSuccess(HashMap<String, Object> mapParams) {
                mPurchaseCallBackListener.onOrderId("order create sign success");
                mapParams.put("payParams", mPayParams);

                mChannel.pay(mActivity, mapParams, new DPSCallBackListener() {

                    @Override
                    public void onSuccess(HashMap<String, Object> mapParams) {
                        mPurchaseCallBackListener.onSuccess();
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        mPurchaseCallBackListener.onFailure(errCode, msg);

                    }
                });
            }
        });
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloatView() {
        // The explicit init check keeps uninitialised calls silent; isSupport would return false
        // and show the toast. showFloatView does the same with 252.
        LogUtils.d(TAG, "hideFloatView");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        if (isSupport(253)) {
            mChannel.hideFloatView(mActivity);
        } else {
            ToastCompat.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示悬浮球
     */
    public void showFloatView() {
        LogUtils.d(TAG, "showFloatView");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        if (isSupport(252)) {
            mChannel.showFloatView(mActivity);
        } else {
            ToastCompat.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 退出游戏
     */
    public void exit(final ExitCallBackLister exitCallBackLister) {
        // Gives no callback before init. A channel failure with 1002 calls onExitDialogCancel, and
        // every other failure code, 1007 included, calls onNotExitDialog.
        LogUtils.d(TAG, "exit");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        mChannel.exit(mActivity, new DPSCallBackListener() {
            @Override
            public void onFailure(int errCode, String msg) {
                if (errCode == 1002) {
                    exitCallBackLister.onExitDialogCancel();
                } else if (errCode == 1007) {
                    exitCallBackLister.onNotExitDialog();
                } else {
                    exitCallBackLister.onNotExitDialog();
                }
            }

            @Override
            public void onSuccess(HashMap<String, Object> mapParams) {
                exitCallBackLister.onExitDialogSuccess();
            }
        });
    }

    /**
     * 显示绑定手机号窗口
     */
    public void showBindPhone() {
        // Not being logged in is reported through the logout path, event 103 with code 1005, so
        // the game sees eventType 1007 under cmd "logout". mGlobalListener turns a channel event
        // of type 102 into a "showBindPhone" message.
        LogUtils.d(TAG, "payIncomplete");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }

        //先判断是登录状态
        if (!AccountManager.getInstance().getLoginState()) {
            AccountOnFailCallBack(103, 1005, "account has not login");
            return;
        }

        if (isSupport(102)) {
            mChannel.showBindPhone(mActivity);
        } else {
            ToastCompat.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 1 only when a channel is selected and its init has succeeded, otherwise 0.
     */
    public int getInitResult() {
        if (mChannel != null && mInitState) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 未完成订单处理
     */
    public void payIncomplete(HashMap<String, Object> mapParams) {
        // Forwarded only after init; mGlobalListener tags a channel event of type 153 as
        // "payIncomplete", and payInit's type 152 as "payInit".
        LogUtils.d(TAG, "payIncomplete");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }

        mChannel.payIncomplete(mActivity, mapParams);
    }

    /**
     * 主要用于第三方初始化
     */
    public void payInit(HashMap<String, Object> mapParams) {
        LogUtils.d(TAG, "payInit");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        LogUtils.d(TAG, mapParams);
        mChannel.payInit(mActivity, mapParams);
    }

    /**
     * 实名认证
     */
    public void checkRealNameAuth() {
        // The channel gets a null listener, so any result can only come back through
        // mGlobalListener, where type 254 is forwarded as raw JSON.
        LogUtils.d(TAG, "checkRealNameAuth");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        if (isSupport(254)) {
            mChannel.checkRealNameAuth(mActivity, null);
        } else {
            ToastCompat.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 额外的数据上传接口，只有在初始化成功后可用
     */
    public void reportData(AnyHashMap<String, Object> mapParams) {
        // The strawberry_cloud channel receives the data even before init; the main channel only
        // receives it after init has succeeded.
        LogUtils.d(TAG, "reportData");

        //自定义额外数据上传接口
        Channel mStrawberryCloudChannel = ChannelManager.getInstance().getChannel("strawberry_cloud");
        if (mStrawberryCloudChannel != null) {
            mStrawberryCloudChannel.reportData(mActivity, mapParams);
        }

        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        LogUtils.d(TAG, mapParams);
        mChannel.reportData(mActivity, mapParams);
    }

    /**
     * 同onActivityResult 生命周期
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the channel before any init check, so only a selected channel is needed.
        // The share request codes are then compared against requestCode: RESULT_OK reports
        // success, otherwise text gives -2001 and image gives -2004.
        LogUtils.d(TAG, "onActivityResult");
        mChannel.onActivityResult(mActivity, requestCode, resultCode, data);

        int success = resultCode == Activity.RESULT_OK ? 1 : 0;

        if (requestCode == DpsSystemShareUtil.SHARE_TEXT) {
            if (success != 0) {
                callbakShareSuccess("shareWithTitle");
            } else {
                callbakShareFail("shareWithTitle", -2001, "Activity is call Fail Text");
            }
        } else if (requestCode == DpsSystemShareUtil.SHARE_IMAGE) {
            if (success != 0) {
                callbakShareSuccess("shareWithTitle");
            } else {
                callbakShareFail("shareWithTitle", -2004, "Activity is call Fail Image");
            }
        }
    }

    /**
     * 同onRequestPermissionsResult 生命周期
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as with an interrupted request, is ignored. For code 1001
        // only a denial is handled: -3001 if the system would still show a rationale, otherwise
        // the settings dialog. For code 1002, a grant replays the stored systemShare, which now
        // passes its permission check and shares.
        LogUtils.d(TAG, "onRequestPermissionsResult : " + requestCode);
        mChannel.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);

        //原生系统分享--文本分享
        if (requestCode == 1001 && grantResults.length > 0) {
            if ((grantResults[0] != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                callbakShareFail("shareWithTitle", -3001, "");
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog();
            }
        }

        //图片分享
        if (requestCode == 1002 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                systemShare(shareActivity, shareMap, shareListener);
            } else if ((grantResults[0] != PackageManager.PERMISSION_GRANTED) && ((ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)))) {
                callbakShareFail("shareWithTitle", -3001, "");
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        // The positive button opens this app's details page in system settings as a new task and
        // reports -3001 first, because the pending share cannot continue from there. The negative
        // button reports -3002.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(mActivity.getString(ResourceHelper.getStringId(mActivity, "dpsanysdk_permission_write")));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(ResourceHelper.getStringId(mActivity, "dpsanysdk_permission_ok")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                intent.setData(uri);
                callbakShareFail("shareWithTitle", -3001, "");
                try {
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(ResourceHelper.getStringId(mActivity, "dpsanysdk_cencel")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbakShareFail("shareWithTitle", -3002, "");

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * ***********************以下生命周期函数必须在activity中对应设置
     ****************************/
    public void onConfigurationChanged(Configuration newConfig) {
        // Activity lifecycle calls reach the channel only after init has succeeded, so a channel
        // misses any that arrive earlier; the methods down to onStop follow the same rule.
        LogUtils.d(TAG, "onConfigurationChanged");
        if (getInitState()) {
            mChannel.onConfigurationChanged(mActivity, newConfig);
        }
    }

    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        if (getInitState()) {
            mChannel.onDestroy(mActivity);
        }
    }

    public void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "onNewIntent");
        if (getInitState()) {
            mChannel.onNewIntent(mActivity, intent);
        }
    }

    public void onPause() {
        LogUtils.d(TAG, "onPause");
        if (getInitState()) {
            mChannel.onPause(mActivity);
        }
    }

    public void onRestart() {
        LogUtils.d(TAG, "onDestroy");
        if (getInitState()) {
            mChannel.onRestart(mActivity);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onConfigurationChanged");
        if (getInitState()) {
            mChannel.onRestoreInstanceState(mActivity, savedInstanceState);
        }
    }

    public void onResume() {
        LogUtils.d(TAG, "onResume");
        if (getInitState()) {
            mChannel.onResume(mActivity);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onConfigurationChanged");
        if (getInitState()) {
            mChannel.onSaveInstanceState(mActivity, outState);
        }
    }

    public void onStart() {
        LogUtils.d(TAG, "onStart");
        if (getInitState()) {
            mChannel.onStart(mActivity);
        }
    }

    public void onStop() {
        LogUtils.d(TAG, "onStop");
        if (getInitState()) {
            mChannel.onStop(mActivity);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Unlike the lifecycle methods above, this stores the Activity and forwards to any
        // selected channel without waiting for init.
        mActivity = activity;
        LogUtils.d(TAG, "onCreate");
        if (this.mChannel != null) {
            this.mChannel.onCreate(this.mActivity, savedInstanceState);
        }
    }

    /**
     * ****************************在Application中对应声明周期函数中调用
     *************************************/
    public void onAppAttachBaseContext(Application mApplication, Context appContext) {
        // The channels' classes may sit in a secondary dex, so it is installed before they load.
        MultiDex.install(appContext);
        // Runs initApplication with debug logging switched on, so the channel is selected before
        // its own attach hook is called below.
        initApplication(mApplication, appContext, true);
        if (this.mChannel != null) {
            this.mChannel.onAppAttachBaseContext(mApplication, appContext);
        }
    }

    public void onAppCreate(Application mApplication) {
        // The Application hooks need only a selected channel, not a finished init.
        if (this.mChannel != null) {
            this.mChannel.onAppCreate(mApplication);
        }
    }

    public void onAppTerminate() {
        if (this.mChannel != null) {
            this.mChannel.onAppTerminate();
        }
    }

    public void onAppConfigurationChanged(Configuration newConfig) {
        if (this.mChannel != null) {
            this.mChannel.onAppConfigurationChanged(newConfig);
        }
    }
}
