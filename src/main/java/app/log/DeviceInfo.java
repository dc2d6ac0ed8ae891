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
import app.log.Constants.ErrorKeys;
import app.log.Constants.LoginActions;
import app.log.Constants.PayActions;
import app.log.Constants.ReportKeys;
import app.log.Constants.UserCenterActions;

/**
 * Builds the common device fields for action reports and hands each report to RequestManager.
 */
public class DeviceInfo {

    /**
     * Maps Constants action strings to the numeric id sent as sdkActionId. The numbers repeat
     * LoginIds, PayIds and UserCenterIds as literals, so change both places together. The static
     * block fills it once and it is only read afterwards.
     */
    private static Map<String, String> actionIds = new HashMap<>();

    static {
        actionIds.put(LoginActions.LOGIN_REQUEST, "10001");
        actionIds.put(LoginActions.CHECK_UID, "10002");
        actionIds.put(LoginActions.LOGIN_EXECUTE, "10003");
        actionIds.put(LoginActions.LOGIN_SUCCESS, "10004");
        actionIds.put(LoginActions.LOGIN_ERROR, "10005");
        actionIds.put(LoginActions.UID_NULL, "10006");
        actionIds.put(LoginActions.TO_REGISTER, "10007");
        actionIds.put(LoginActions.REGISTER_SUCCESS, "10008");
        actionIds.put(LoginActions.REGISTER_ERROR, "10009");
        actionIds.put(LoginActions.UI_LOGIN_REQUEST, "10010");
        actionIds.put(LoginActions.CHECK_USER_ID, "10011");
        actionIds.put(LoginActions.TO_QUICK_LOGIN, "10012");
        actionIds.put(LoginActions.TO_THIRD_LOGIN, "10013");
        actionIds.put(LoginActions.CHECK_OTHER_ACCOUNT, "10014");
        actionIds.put(LoginActions.GUEST_LOGIN, "10015");
        actionIds.put(LoginActions.GP_LOGIN, "10016");
        actionIds.put(LoginActions.FB_LOGIN, "10017");
        actionIds.put(LoginActions.SWITCH_ACCOUNT, "10018");
        actionIds.put(LoginActions.LOGOUT, "10019");
        actionIds.put(PayActions.CHECK_IS_LOGIN, "20001");
        actionIds.put(PayActions.CHECK_PRODUCT, "20002");
        actionIds.put(PayActions.CHECK_PRODUCT_SUCCESS, "20003");
        actionIds.put(PayActions.CHECK_PRODUCT_ERROR, "20004");
        actionIds.put(PayActions.CREATE_ORDER, "20005");
        actionIds.put(PayActions.CREATE_ORDER_SUCCESS, "20006");
        actionIds.put(PayActions.CREATE_ORDER_FAIL, "20007");
        actionIds.put(PayActions.BEGIN_PAY, "20008");
        actionIds.put(PayActions.CREATE_PAY_REQUEST, "20009");
        actionIds.put(PayActions.CHECK_SERVICE, "20010");
        actionIds.put(PayActions.SEND_REQUEST, "20011");
        actionIds.put(PayActions.CONNECT_SERVICE, "20012");
        actionIds.put(PayActions.CONNECT_SUCCESS, "20013");
        actionIds.put(PayActions.CONNECT_FAIL, "20014");
        actionIds.put(PayActions.PAY_SUCCESS, "20015");
        actionIds.put(PayActions.PAY_FAIL, "20016");
        actionIds.put(UserCenterActions.OPEN_USER_CENTER, "30000");
        actionIds.put(UserCenterActions.CLOSE_USER_CENTER, "30001");
        actionIds.put(UserCenterActions.CLICK_SWITCH_ACCOUNT, "30002");
        actionIds.put(UserCenterActions.CLICK_BIND, "30003");
        actionIds.put(UserCenterActions.CLICK_BIND_GP, "30004");
        actionIds.put(UserCenterActions.CLICK_BIND_FB, "30005");
        actionIds.put(UserCenterActions.CLICK_CREATE_NEW_ACCOUNT, "30006");

    }

    /**
     * Returns only "none", "wifi" or "GPRS".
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

                // TelephonyManager is looked up only for mobile connections.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (mobileNetType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                    nType = 4;
                } else if (mobileNetType == TelephonyManager.NETWORK_TYPE_UMTS
                        || mobileNetType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || (mobileNetType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
                    nType = 3;
                } else if (mobileNetType == TelephonyManager.NETWORK_TYPE_CDMA) {
                    telephonyManager.isNetworkRoaming();
                }
            } else {
                // Any active type other than wifi or mobile, such as ethernet, is reported as
                // "none".
                nType = 0;
            }
            // Only 0 and 1 have their own labels, and 2, 3 and 4 all map to "GPRS". So the mobile
            // subtype checks above never change the result: LTE without roaming sets 4 and still
            // returns "GPRS".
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
        map.put(ReportKeys.VER, "" + DpsUtil.getVersionName(SoltetecApi.getInstance().getContext()));
        map.put(ReportKeys.DEV_ID, DpsUtil.getAndroidId(SoltetecApi.getInstance().getContext()));
        // AID holds Build.ID, the system build identifier, which is the same on every device with
        // that build.
        map.put(ReportKeys.AID, Build.ID);
        map.put(ReportKeys.OS, "1");
        map.put(ReportKeys.LANGUAGE, SoltetecApi.getInstance().getSdkLanguage());
        map.put(ReportKeys.DEVICE_BRAND, Build.BRAND);
        map.put(ReportKeys.DEVICE_MODEL, Build.MODEL);
        map.put(ReportKeys.DEVICE_VERSION, Build.VERSION.RELEASE);
        map.put(ReportKeys.DEVICE_NETWORK, DeviceInfo.networkType(SoltetecApi.getInstance().getContext()));
        // This literal key must stay equal to ReportKeys.GAME_ID.
        map.put( "gameId",  SoltetecApi.getInstance().getContext().getString(ResourceHelper.getStringId(SoltetecApi.getInstance().getContext(), "appId")) );
        return map;
    }


    /**
     * key must be a String, because the debug line casts it and any other type throws
     * ClassCastException before the report is sent. Actions with no entry in actionIds are
     * reported with a null sdkActionId. msg is stored as given.
     */
    public static void reportAction(Object key, Object msg) {
        Map<String, Object> map = buildBaseParams();
        map.put(ErrorKeys.SDK_ACTION_TYPE,key);
        map.put(ErrorKeys.SDK_ACTION_ID, actionIds.get(key));
        map.put(ErrorKeys.ERROR_MSG, msg);
        Logger.debug("action   --------->>>>>>>>>>>>> " + (String) key  + "  Msg -------->>>>>>>>>>>" + msg);
        RequestManager.getInstance().appendAnalytics(map);
    }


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
        return hostIP;
    }
}
