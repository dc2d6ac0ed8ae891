/*
 * Builds one analytics report for each SDK action. reportAction starts from a fresh map of device
 * and app fields, adds the action name, its code from the static actionIds table and a message,
 * logs a debug line through Logger, then passes the map to RequestManager.appendAnalytics.
 * networkType classifies the active connection for the deviceNetwork field. localIp finds the
 * first non-loopback address.
 */
package app.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.utils.DpsUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import app.sdk.core.account.RequestManager;
import app.inner.core.util.ResourceHelper;
import app.log.Constants.ActionKeys;
import app.log.Constants.LoginActions;
import app.log.Constants.LoginIds;
import app.log.Constants.PayActions;
import app.log.Constants.PayIds;
import app.log.Constants.ReportKeys;
import app.log.Constants.UserCenterActions;
import app.log.Constants.UserCenterIds;

/**
 * Builds the common device fields for action reports and hands each report to RequestManager.
 */
public class DeviceInfo {

    /**
     * Maps Constants action strings to the numeric id sent as sdkActionId, taken from LoginIds,
     * PayIds and UserCenterIds. The static block fills it once and it is only read afterwards.
     */
    private static Map<String, String> actionIds = new HashMap<>();

    static {
        // Login actions get codes 10001 to 10019, the pay block 20001 to 20016 and the user-center
        // block 30000 to 30006, so codes stay distinct although all groups share one map.
        actionIds.put(LoginActions.LOGIN_REQUEST, LoginIds.LOGIN_REQUEST);
        actionIds.put(LoginActions.CHECK_UID, LoginIds.CHECK_UID);
        actionIds.put(LoginActions.LOGIN_EXECUTE, LoginIds.LOGIN_EXECUTE);
        actionIds.put(LoginActions.LOGIN_SUCCESS, LoginIds.LOGIN_SUCCESS);
        actionIds.put(LoginActions.LOGIN_ERROR, LoginIds.LOGIN_ERROR);
        actionIds.put(LoginActions.UID_NULL, LoginIds.UID_NULL);
        actionIds.put(LoginActions.TO_REGISTER, LoginIds.TO_REGISTER);
        actionIds.put(LoginActions.REGISTER_SUCCESS, LoginIds.REGISTER_SUCCESS);
        actionIds.put(LoginActions.REGISTER_ERROR, LoginIds.REGISTER_ERROR);
        actionIds.put(LoginActions.UI_LOGIN_REQUEST, LoginIds.UI_LOGIN_REQUEST);
        actionIds.put(LoginActions.CHECK_USER_ID, LoginIds.CHECK_USER_ID);
        actionIds.put(LoginActions.TO_QUICK_LOGIN, LoginIds.TO_QUICK_LOGIN);
        actionIds.put(LoginActions.TO_THIRD_LOGIN, LoginIds.TO_THIRD_LOGIN);
        actionIds.put(LoginActions.CHECK_OTHER_ACCOUNT, LoginIds.CHECK_OTHER_ACCOUNT);
        actionIds.put(LoginActions.GUEST_LOGIN, LoginIds.GUEST_LOGIN);
        actionIds.put(LoginActions.GP_LOGIN, LoginIds.GP_LOGIN);
        actionIds.put(LoginActions.FB_LOGIN, LoginIds.FB_LOGIN);
        actionIds.put(LoginActions.SWITCH_ACCOUNT, LoginIds.SWITCH_ACCOUNT);
        actionIds.put(LoginActions.LOGOUT, LoginIds.LOGOUT);
        actionIds.put(PayActions.CHECK_IS_LOGIN, PayIds.CHECK_IS_LOGIN);
        actionIds.put(PayActions.CHECK_PRODUCT, PayIds.CHECK_PRODUCT);
        actionIds.put(PayActions.CHECK_PRODUCT_SUCCESS, PayIds.CHECK_PRODUCT_SUCCESS);
        actionIds.put(PayActions.CHECK_PRODUCT_ERROR, PayIds.CHECK_PRODUCT_ERROR);
        actionIds.put(PayActions.CREATE_ORDER, PayIds.CREATE_ORDER);
        actionIds.put(PayActions.CREATE_ORDER_SUCCESS, PayIds.CREATE_ORDER_SUCCESS);
        actionIds.put(PayActions.CREATE_ORDER_FAIL, PayIds.CREATE_ORDER_FAIL);
        actionIds.put(PayActions.BEGIN_PAY, PayIds.BEGIN_PAY);
        actionIds.put(PayActions.CREATE_PAY_REQUEST, PayIds.CREATE_PAY_REQUEST);
        actionIds.put(PayActions.CHECK_SERVICE, PayIds.CHECK_SERVICE);
        actionIds.put(PayActions.SEND_REQUEST, PayIds.SEND_REQUEST);
        actionIds.put(PayActions.CONNECT_SERVICE, PayIds.CONNECT_SERVICE);
        actionIds.put(PayActions.CONNECT_SUCCESS, PayIds.CONNECT_SUCCESS);
        actionIds.put(PayActions.CONNECT_FAIL, PayIds.CONNECT_FAIL);
        actionIds.put(PayActions.PAY_SUCCESS, PayIds.PAY_SUCCESS);
        actionIds.put(PayActions.PAY_FAIL, PayIds.PAY_FAIL);
        actionIds.put(UserCenterActions.OPEN_USER_CENTER, UserCenterIds.OPEN);
        actionIds.put(UserCenterActions.CLOSE_USER_CENTER, UserCenterIds.CLOSE);
        actionIds.put(UserCenterActions.CLICK_SWITCH_ACCOUNT, UserCenterIds.SWITCH_ACCOUNT);
        actionIds.put(UserCenterActions.CLICK_BIND, UserCenterIds.BIND);
        actionIds.put(UserCenterActions.CLICK_BIND_GP, UserCenterIds.GP_BIND);
        actionIds.put(UserCenterActions.CLICK_BIND_FB, UserCenterIds.FB_BIND);
        actionIds.put(UserCenterActions.CLICK_CREATE_NEW_ACCOUNT, UserCenterIds.CREATE_NEW_ACCOUNT);

    }

    /**
     * Needs a Context that can supply the connectivity service; the result is always one of none,
     * wifi or GPRS, which the internal codes below collapse into.
     */
    public static String networkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            // NetworkInfo对象为空 则代表没有网络
            return "none";
        } else {
            // 0 none, 1 wifi, 2 other mobile, 3 3G, 4 LTE
            int nType = 2;
            // 有网络 判断WIFI网络
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                nType = 1;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 有网络 判断是否为移动数据
                int mobileNetType = activeNetworkInfo.getSubtype();

                // The telephony service is fetched only for mobile connections, where roaming
                // decides between the LTE and 3G codes.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Worked case: LTE without roaming sets nType to 4, which the switch maps to GPRS;
                // roaming LTE fails every check below and keeps 2, also GPRS.
                if (mobileNetType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                    nType = 4;
                } else if (mobileNetType == TelephonyManager.NETWORK_TYPE_UMTS
                        || mobileNetType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || (mobileNetType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
                    // UMTS and HSDPA give 3 whether roaming or not, while EVDO_0 gives 3 only when
                    // not roaming.
                    nType = 3;
                } else if (mobileNetType == TelephonyManager.NETWORK_TYPE_CDMA) {
                    // The roaming result is discarded here, so a CDMA connection keeps the initial
                    // value 2.
                    telephonyManager.isNetworkRoaming();
                }
            } else {
                // Connections that are neither Wi-Fi nor mobile, such as Ethernet, get 0 and are
                // reported as none, the same string as having no network.
                nType = 0;
            }
            // Codes 3 and 4 have no case of their own and reach the default branch, so every
            // mobile subtype yields GPRS.
            switch (nType) {
                case 0:
                    return "none";
                case 1:
                    return "wifi";
                case 2:
                    return "GPRS";
                default:
                    return "GPRS";
            }
        }
    }


    /**
     * Reads SoltetecApi's context on every call, so that context must be set before any report. A
     * new map is built each time, so callers can add keys without affecting other reports.
     */
    private static Map<String, Object> buildBaseParams() {
        HashMap map = new HashMap();
        map.put(ReportKeys.TYPE, "sdk_action");
        // Concatenating with an empty string forces a String, so a null version name is sent as
        // the text null.
        map.put(ReportKeys.VER, "" + DpsUtil.getVersionName(SoltetecApi.getInstance().getContext()));
        map.put(ReportKeys.DEV_ID, DpsUtil.getAndroidId(SoltetecApi.getInstance().getContext()));
        map.put(ReportKeys.AID, Build.ID);
        map.put(ReportKeys.OS, "1");
        map.put(ReportKeys.LANGUAGE, SoltetecApi.getInstance().getSdkLanguage());
        map.put(ReportKeys.DEVICE_BRAND, Build.BRAND);
        map.put(ReportKeys.DEVICE_MODEL, Build.MODEL);
        map.put(ReportKeys.DEVICE_VERSION, Build.VERSION.RELEASE);
        map.put(ReportKeys.DEVICE_NETWORK, DeviceInfo.networkType(SoltetecApi.getInstance().getContext()));
        // Looks up the id of the string resource named appId through ResourceHelper and reads its
        // text; if that id has no resource, Context.getString throws and the exception leaves
        // reportAction before anything is sent.
        map.put( "gameId",  SoltetecApi.getInstance().getContext().getString(ResourceHelper.getStringId(SoltetecApi.getInstance().getContext(), "appId")) );
        return map;
    }


    /**
     * key must be a String or null because the log line casts it; any other type throws
     * ClassCastException before the send. For example, reportAction(PayActions.PAY_FAIL,
     * "timeout") sends sdkActionId 20016 with errorMsg timeout, while an unmapped key sends a null
     * sdkActionId.
     */
    public static void reportAction(Object key, Object msg) {
        Map<String, Object> map = buildBaseParams();
        map.put(ActionKeys.SDK_ACTION_TYPE,key);
        map.put(ActionKeys.SDK_ACTION_ID, actionIds.get(key));
        map.put(ActionKeys.ERROR_MSG, msg);
        // Logger.debug also copies this line into the Crashlytics log, so each report leaves a
        // trace there too.
        Logger.debug("action   --------->>>>>>>>>>>>> " + (String) key  + "  Msg -------->>>>>>>>>>>" + msg);
        RequestManager.getInstance().appendAnalytics(map);
    }


    /**
     * Walks every interface and each of its addresses in enumeration order and returns the first
     * address that is not loopback, which may be IPv4 or IPv6 depending on that order.
     */
    private static String localIp() {
        String hostIP = "";
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis
                        .nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();

                    // 过滤掉回环地址
                    if (!ia.isLoopbackAddress()) {
                        hostIP = ia.getHostAddress().toString();
                        return hostIP;
                    }
                }
            }
        } catch (SocketException e) {
        }
        // Reached when no non-loopback address exists or when the interface query throws a
        // SocketException, which is swallowed; either way the initial hostIP value is returned.
        return hostIP;
    }
}
