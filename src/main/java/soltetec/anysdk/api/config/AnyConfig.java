/*
 * Keeps the channel settings in static fields that start as empty strings and false until
 * initAnyInfo overwrites all five at once. Reads before that call get those defaults.
 */
package soltetec.anysdk.api.config;

/**
 * The loaded channel's ids and backend settings, set once the channel's init succeeded.
 */
public class AnyConfig {

    private static String any_sdk_id = "";
    private static String any_app_id = "";
    private static String any_merchant_id = "";
    private static String anySdkUrl = "";
    private static boolean sdkIsDebug = false;

    public static void initAnyInfo(String sdkId, String appId, String merchantId, String sdkUrl, String isDebug) {
        any_sdk_id = sdkId;
        any_app_id = appId;
        any_merchant_id = merchantId;
        anySdkUrl = sdkUrl;
        // parseBoolean gives true only for "true" in any letter case, so "1", "yes" or null all
        // leave debug off.
        sdkIsDebug = Boolean.parseBoolean(isDebug);
    }

    public static String getAny_sdk_id() {
        return any_sdk_id;
    }

    public static String getAny_app_id() {
        return any_app_id;
    }

    public static String getAny_merchant_id() {
        return any_merchant_id;
    }

    /**
     * Base URL of the channel's backend (the SDK info's anySdkUrl).
     */
    public static String getAnySdkUrl() {
        return anySdkUrl;
    }
}
