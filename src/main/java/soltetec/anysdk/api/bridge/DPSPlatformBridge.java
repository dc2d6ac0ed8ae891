/*
 * Turns string commands from the game into SDK calls and sends results back as JSONObjects to the
 * listener set by setBridgeListener. commandAPI parses the JSON parameters into a map and
 * dispatches by name, either to DPSAPI or to local helpers. Results return through three paths:
 * mCommandCallBack for command replies, mAccountCallBackLister for account events, and a per-call
 * purchase listener in callPay. init passes the init and account listeners to DPSAPI, and
 * mRunCommand records the last command for stamping replies.
 */
package soltetec.anysdk.api.bridge;

import android.app.Activity;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.JsonUtils;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DPSPlatformBridge {

    /**
     * Evaluates to the simple class name, DPSPlatformBridge, which is used as the log tag.
     */
    private final String TAG = getClass().getSimpleName();
    private volatile static DPSPlatformBridge INSTANCE = null;
    private Activity mActivity;

    /**
     * All command replies pass through here. A reply without a cmd key is stamped with
     * mRunCommand, the last command passed to commandAPI, which differs from the command that
     * produced the reply if another command ran in between. The map itself is modified and then
     * converted as is, so its keys reach the game unchanged; with no listener set, the reply is
     * dropped.
     */
    private DPSCallBackListener mCommandCallBack = new DPSCallBackListener() {
        @Override
        public void onSuccess(HashMap<String, Object> mapParams) {

            if(!mapParams.containsKey("cmd")){
                mapParams.put("cmd",mRunCommand);
            }

            JSONObject jsonObject = new JSONObject(mapParams);
            if (mBridgeListener != null) {
                mBridgeListener.onSuccess(jsonObject);
            }

        }

        @Override
        public void onFailure(int error, String msg) {
            // Failures are reshaped by failureReply and sent through onSuccess, so they get the
            // same cmd stamping and reach the game as ordinary replies.
            onSuccess(failureReply(error, msg));
        }
    };

    /**
     * A failure as the game receives it: eventType 1001 with its statusCode and msg, as a failed
     * login.
     */
    private static HashMap<String, Object> failureReply(int error, String msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("eventType", 1001);
        map.put("statusCode", error);
        map.put("msg", msg);
        return map;
    }

    /**
     * Written by setBridgeListener; the command and account paths check it for null, but the pay
     * callbacks do not.
     */
    private DPSBridgeListener mBridgeListener = null;
    /**
     * Holds the name passed to the most recent commandAPI call.
     */
    private String mRunCommand = "";

    /**
     * Init results always carry cmd init, set explicitly so that mRunCommand cannot replace it.
     * Success sends eventType 999; failure sends the 1001 reply with the error code and message.
     */
    private InitCallBackLister mInitCallBackLister = new InitCallBackLister() {
        @Override
        public void onSuccess() {
            LogUtils.d(TAG, "DPSANY初始化成功");
            HashMap<String, Object> map = new HashMap<>();
            map.put("cmd", "init");
            // 初始化完成事件
            map.put("eventType", 999);
            mCommandCallBack.onSuccess(map);
        }

        @Override
        public void onFailure(int error, String msg) {
            LogUtils.d(TAG, "DPSANY初始化失败\n错误码:\n" + error + "\n错误信息:\n" + msg);
            HashMap<String, Object> map = failureReply(error, msg);
            map.put("cmd", "init");
            mCommandCallBack.onSuccess(map);
        }
    };

    /**
     * Account events arrive as a JSON string and are forwarded after parsing. Malformed JSON is
     * printed and dropped, as is any event that arrives while no listener is set.
     */
    private AccountCallBackLister mAccountCallBackLister = new AccountCallBackLister() {

        @Override
        public void onAccountEventCallBack(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (mBridgeListener != null) {
                    mBridgeListener.onSuccess(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Double-checked locking on the class; INSTANCE is volatile, so a thread never sees a partly
     * built bridge.
     */
    public static DPSPlatformBridge getInstance() {
        if (INSTANCE == null) {
            synchronized (DPSPlatformBridge.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DPSPlatformBridge();
                }
            }
        }
        return INSTANCE;
    }

    private DPSPlatformBridge() {
    }

    /**
     * Replies synchronously with cmd getDeviceID and the id from DPSAPI under deviceId.
     */
    private void getDeviceID() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", "getDeviceID");
        map.put("deviceId", DPSAPI.getInstance().getDeviceID());
        mCommandCallBack.onSuccess(map);
    }

    /**
     * tag and msg must be strings or absent; they go to the info log, and nothing is sent back to
     * the game.
     */
    private void sendLog(HashMap<String,Object> mapParams) {
        String tag = (String)mapParams.get("tag");
        String msg = (String)mapParams.get("msg");
        LogUtils.i(tag,msg);
    }

    /**
     * Registers the account and init listeners with DPSAPI along with the activity; the init
     * command, separately, calls initEnter with the game's parameters.
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        DPSAPI.getInstance().init(activity, mAccountCallBackLister, mInitCallBackLister);
    }

    /**
     * mRunCommand is set before parsing so that every reply from this call, including synchronous
     * ones, can be stamped with the command.
     */
    public void commandAPI(String command, String paramsJson) {
        LogUtils.d(TAG, "!!!!!!====commandAPI===\ncmd: " + command + "\n" + "params: " + paramsJson);
        mRunCommand = command;
        HashMap<String, Object> mapParams = null;
        // Null or empty params become an empty AnyHashMap, so each branch gets a non-null map.
        if (paramsJson == null || "".equals(paramsJson)) {
            mapParams = new AnyHashMap<>();
        } else {
            mapParams = JsonUtils.jsonStrToMap(paramsJson);
        }

        // A null command throws NullPointerException at this switch, because a switch on a String
        // calls its hashCode.
        switch (command) {

            case "init":
                DPSAPI.getInstance().initEnter(mapParams);
                break;

            case "getDeviceID":
                getDeviceID();
                break;

            case "login":
                DPSAPI.getInstance().login(mapParams);
                break;

            case "pay":
                // getInstance() returns this same singleton, so this calls callPay on the current
                // object.
                getInstance().callPay(mapParams);
                break;

            case "switchAccount":
                DPSAPI.getInstance().switchAccount();
                break;

            case "exit":
                DPSAPI.getInstance().exit(null);
                break;

            case "logout":
                DPSAPI.getInstance().logout();
                break;

            case "showBindPhone":
                DPSAPI.getInstance().showBindPhone();
                break;

            case "showFloatView":
                DPSAPI.getInstance().showFloatView();
                break;

            case "hideFloatView":
                DPSAPI.getInstance().hideFloatView();
                break;

            case "reportData":
                // The cast succeeds when params were empty, because that map is an AnyHashMap. For
                // parsed JSON it depends on the map type that JsonUtils returns.
                DPSAPI.getInstance().reportData((AnyHashMap<String, Object>) mapParams);
                break;

            case "checkRealNameAuth":
                DPSAPI.getInstance().checkRealNameAuth();
                break;

            case "payInit":
                DPSAPI.getInstance().payInit(mapParams);
                break;

            case "payIncomplete":
                DPSAPI.getInstance().payIncomplete(mapParams);
                break;

            case "sendLog":
                sendLog(mapParams);
                break;

            default:
                // Any unrecognized command is handed to DPSAPI with mCommandCallBack, so its reply
                // follows the same path and cmd stamping as the other commands.
                DPSAPI.getInstance().exturnFunction(command, (AnyHashMap<String, Object>) mapParams,mCommandCallBack);
                break;

        }
    }

    public void setBridgeListener(DPSBridgeListener listen) {
        mBridgeListener = listen;
    }

    // 支付事件: 1009 下单, 1010 失败, 1011 取消, 1012 成功, 1013 完成
    public void callPay(final HashMap<String, Object> mapParams) {

        // One JSONObject is shared by all five callbacks below. Each event overwrites eventType,
        // orderId and cmd in it, so a listener that keeps the object sees it change on the next
        // event.
        final JSONObject jsonObject = new JSONObject();
        PayParams payParams = new PayParams();
        String app_id = (String) mapParams.get("appId");
        String merchantId = (String) mapParams.get("merchantId");
        String productName = (String) mapParams.get("productName");
        String productDesc = (String) mapParams.get("productDesc");
        String productId = (String) mapParams.get("productId");
        String payMoney = (String) mapParams.get("payMoney");
        String payTime = (String) mapParams.get("payTime");
        String gameMoney = (String) mapParams.get("gameMoney");
        String uid = (String) mapParams.get("uid");
        String roleId = (String) mapParams.get("roleId");
        String roleName = (String) mapParams.get("roleName");
        String roleLevel = (String) mapParams.get("roleLevel");
        String serverId = (String) mapParams.get("serverId");
        String serverName = (String) mapParams.get("serverName");
        String notifyUrl = (String) mapParams.get("notifyUrl");
        String extensionInfo = (String) mapParams.get("extensionInfo");
        String tradeNo = (String) mapParams.get("tradeNo");
        String sign = (String) mapParams.get("sign");
        payParams.setAppId(app_id);
        payParams.setMerchantId(merchantId);
        payParams.setProductName(productName);
        payParams.setProductDesc(productDesc);
        payParams.setProductId(productId);
        // The money and time fields arrive as strings and are parsed here. For example, payMoney
        // "600" becomes 600, while a missing or non-numeric value throws NumberFormatException
        // before any pay request is made.
        payParams.setPayMoney(Integer.valueOf(payMoney));
        payParams.setPayTime(Integer.valueOf(payTime));
        payParams.setGameMoney(Integer.valueOf(gameMoney));
        payParams.setUid(uid);
        payParams.setRoleId(roleId);
        payParams.setRoleName(roleName);
        payParams.setRoleLevel(roleLevel);
        payParams.setServerId(serverId);
        payParams.setServerName(serverName);
        payParams.setNotifyUrl(notifyUrl);
        payParams.setExtensionInfo(extensionInfo);
        payParams.setTradeNo(tradeNo);
        payParams.setSign(sign);

        // Each callback calls mBridgeListener without a null check, so setBridgeListener must run
        // before pay; otherwise a NullPointerException is thrown when the callback fires.
        DPSAPI.getInstance().pay(payParams, new PurchaseCallBackListener() {

            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "支付成功");
                try {
                    jsonObject.put("eventType", 1012);
                    jsonObject.put("orderId", mapParams.get("tradeNo"));
                    jsonObject.put("cmd", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jsonObject);
            }

            @Override
            public void onComplete() {
                LogUtils.d(TAG, "支付完成\n");
                try {
                    jsonObject.put("eventType", 1013);
                    jsonObject.put("orderId", mapParams.get("tradeNo"));
                    jsonObject.put("cmd", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jsonObject);
            }

            // The orderId argument is only logged; the reply carries the request's tradeNo as
            // orderId, like every other pay event.
            @Override
            public void onOrderId(String orderId) {
                LogUtils.d(TAG, orderId);
                try {
                    jsonObject.put("eventType", 1009);
                    jsonObject.put("orderId", mapParams.get("tradeNo"));
                    jsonObject.put("cmd", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jsonObject);
            }

            // The error code is logged, but neither it nor msg goes into the reply, which carries
            // only eventType 1010, orderId and cmd.
            @Override
            public void onFailure(int error, String msg) {
                LogUtils.d(TAG, "支付失败\n:\n" + "错误:\n" + error);
                try {
                    jsonObject.put("eventType", 1010);
                    jsonObject.put("orderId", mapParams.get("tradeNo"));
                    jsonObject.put("cmd", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jsonObject);
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "支付取消\n:\n" + "错误:\n");
                try {
                    jsonObject.put("eventType", 1011);
                    jsonObject.put("orderId", mapParams.get("tradeNo"));
                    jsonObject.put("cmd", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jsonObject);
            }
        });

    }

}
