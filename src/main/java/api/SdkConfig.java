/*
 * Holds static device details and the test and production base URLs; RetrofitClient uses
 * testBaseUrl in debug mode.
 */
package api;

import android.os.Build;

public class SdkConfig {
    public static final String deviceModel = Build.MODEL;
    public static final String systemVersion ="android+" + Build.VERSION.RELEASE;
    public static String testBaseUrl = "http://test.sdk.example:20005/";
    public static String baseUrl = "https://api.sdk.example/";

}
