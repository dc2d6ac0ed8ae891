/*
 * Static helpers for the SDK, in four groups. It keeps session values (user id, username,
 * encrypted password, alias, token, login type, bound email and phone) in the private "dps_prefs"
 * SharedPreferences file. It reads device and app identity (Android id with a pseudo-id fallback,
 * signing certificate, version, name, icon). It maps and applies locales. It checks user input.
 * The language helpers share process state: setAppLanguage changes the process default locale or
 * locale list, which getLanguage later reads back, while getLanguageCountry reads the system
 * configuration and is not affected. The writers call commit, so each save completes before the
 * method returns.
 */
package com.soltetec.globalsdk.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import app.log.Logger;
import app.inner.core.util.PrefsStore;
import crypto.internal.core.CipherHelper;

public class DpsUtil {
    /**
     * Preference keys used more than once; the other keys in "dps_prefs" are written inline as
     * literals.
     */
    private static final String usernameKey = "username";
    private static final String passwordKey = "password";
    private static final String aliasKey = "useralias";
    public Application application;

    /**
     * Hashes the UTF-8 bytes of the input and writes each byte as two lowercase hex digits, giving
     * a 32-character string. A null input throws NullPointerException.
     */
    public static String Md5(String inStr){
        byte[] bytes=new byte[0];
        try {
            bytes = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If either checked exception was caught, bytes is still the empty array, so the result is
        // "" rather than an exception.
        StringBuffer buffer = new StringBuffer(bytes.length*2);
        for(byte md5 : bytes)
        {
            // The mask turns a negative byte into 0..255, so -1 prints as "ff", not as a
            // sign-extended int. A value below 16, such as 10, needs the leading "0" to become
            // "0a".
            int i = md5&0xFF;
            if(i<16)
            {
                buffer.append("0");
            }
            String md5Str = Integer.toHexString(i);
            buffer.append(md5Str);
        }
        return buffer.toString();
    }

    /**
     * Runs "pm clear <pkgName>" through execRuntimeProcess. It returns the started Process without
     * waiting for it, or null if the process could not start.
     */
    public static Process clearAppUserData(String pkgName) {
        String command = "pm clear " + pkgName;
        return execRuntimeProcess(command);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values: at density
     * 2.75, 10 dip gives 27.5 + 0.5 = 28.0, which becomes 28.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Runtime.exec(String) splits the command on whitespace. An IOException is printed and yields
     * null, so callers must check for null before using the Process.
     */
    public static Process execRuntimeProcess(String command) {
        Process proc;
        try {
            proc = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            proc = null;
            e.printStackTrace();
        }
        return proc;
    }

    public static String getAccountAlias(Context cxt) {
        // Returns "" when no alias has been saved with setAccountAlias.
        SharedPreferences preferences = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
        return preferences.getString(aliasKey, "");
    }

    /**
     * Reads Settings.Secure.ANDROID_ID. The two all-zero forms, or any exception while reading,
     * fall back to getUniquePsuedoID.
     */
    public static String getAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ("0000000000000000".equals(androidId) || "00000000-0000-0000-0000-000000000000".equals(androidId)) {
                return getUniquePsuedoID();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return getUniquePsuedoID();
        }

        // A null from Settings does not match either zero string and is returned as null.
        return androidId;
    }

    /**
     * Same as getAndroidId, except that after an all-zero read it reads again when an
     * ActivityManager exists and the API level is KitKat or higher, and falls back to the pseudo
     * id only if that second read is also zero. Below KitKat, or with no ActivityManager, the zero
     * value is returned as read.
     */
    public static String getAndroidId2(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ("0000000000000000".equals(androidId) || "00000000-0000-0000-0000-000000000000".equals(androidId)) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if ("0000000000000000".equals(androidId) || "00000000-0000-0000-0000-000000000000".equals(androidId)) {
                        return getUniquePsuedoID();
                    }
                    return androidId;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return getUniquePsuedoID();
        }

        return androidId;
    }

    /**
     * Resolves the label string resource of this app's own package. The class-wide lock serialises
     * it with the other package lookups below.
     */
    public static String getAppName(Context context) {
        synchronized (DpsUtil.class) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // If the manifest label is plain text, labelRes is 0; getString then throws, and
                // the catch turns that into a null return.
                int stringId = packageInfo.applicationInfo.labelRes;
                return context.getResources().getString(stringId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the launcher icon as a Bitmap under the class lock, or null if the package lookup
     * fails.
     */
    public static Bitmap getAppIconBitmap(Context context) {
        synchronized (DpsUtil.class) {
            PackageManager packageManager = null;
            ApplicationInfo applicationInfo = null;
            try {
                packageManager = context.getApplicationContext().getPackageManager();
                // Only a missing package returns null early; any other failure propagates to the
                // caller.
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            Drawable icon = packageManager.getApplicationIcon(applicationInfo);
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // An adaptive or vector icon is drawn into a bitmap of its own size.
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Resources.getIdentifier returns 0 when no resource matches, so callers should treat 0 as not
     * found.
     */
    public static int getIdByName(String resName, String className, String packageName, Context cxt) {
        return cxt.getResources().getIdentifier(resName, className, packageName);
    }

    /**
     * Maps the first default locale to one of the SDK's language codes: zh-CN, zh-TW, ja, fr, pt,
     * de, and en for everything else.
     */
    public static String getLanguage(Context context){
        Locale systemLocale;
        String systemLanguageCountry;
        String returnLanguage;
        // On N and above this reads the default LocaleList, which createLocaleContext replaces.
        // Below N it reads Locale.getDefault, which updateResourceLocale replaces. So the result
        // follows the last setAppLanguage call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            systemLocale=LocaleList.getDefault().get(0);
        }else{
            systemLocale=Locale.getDefault();
        }
        systemLanguageCountry=getStringLanguage(systemLocale);
        // Chinese needs an exact match: zh-HK and zh-TW map to zh-TW, zh-CN stays, and zh-SG or a
        // bare "zh" ends in the final else as "en".
        if(systemLanguageCountry.equals("zh-CN")){
            returnLanguage="zh-CN";
        }else if(systemLanguageCountry.equals("zh-HK") || systemLanguageCountry.equals("zh-TW")){
            returnLanguage="zh-TW";
        }else{
            // Japanese matches on prefix alone, but fr, pt and de need a "-" after the code, so a
            // bare "fr" with no country maps to "en" while "fr-CA" maps to "fr".
            if(systemLanguageCountry.startsWith("ja")){
                returnLanguage="ja";
            }else if(systemLanguageCountry.contains("fr-")){
                returnLanguage="fr";
            }else if (systemLanguageCountry.contains("pt-")){
                returnLanguage="pt";
            }else if(systemLanguageCountry.contains("de-")){
                returnLanguage="de";
            }else{
                returnLanguage="en";
            }
        }
        return returnLanguage;
    }

    public static String getLanguageCountry(){

        // Reads the system Resources configuration rather than the process defaults, so it reports
        // the device language even after setAppLanguage has changed the app's locale.
        LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        return getStringLanguage(localeListCompat.get(0));//获取当前语种
    }

    /**
     * Turns a key such as "zh-TW" into new Locale("zh", "TW") and "ja" into new Locale("ja"). Only
     * the first two dash-separated parts are used, and an empty or null key gives English.
     */
    public static Locale getLocalLanguage(String key) {
        if (TextUtils.isEmpty(key)) {
            return Locale.ENGLISH;
        }
        Locale locale;
        String[] array = key.split("-");
        if (array.length > 1) {
            locale = new Locale(array[0], array[1]);
        } else {
            locale = new Locale(array[0]);
        }

        return locale;
    }

    public static String getLoginType(Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
        // Returns "dps" when no login type has been stored.
        return preferences.getString("login_type", "dps");
    }

    public static String getPackageName(Context context) {
        synchronized (DpsUtil.class) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static String getPassword(Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
        String password = preferences.getString(passwordKey, "");
        // An empty stored value is returned as is and is never passed to decrypt. Anything else is
        // assumed to have been written by setPassword.
        return password.isEmpty() ? password : passwordCipher().decrypt(password);
    }

    /**
     * Formats available and total memory as "<available>/<total>" after a fixed label. Formatter
     * picks units and number format from the context's locale.
     */
    public static String getRAMInfo(Context cxt) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        long totalSize = memInfo.totalMem;
        return "可用/总共：" + Formatter.formatFileSize(cxt, memInfo.availMem) + "/" + Formatter.formatFileSize(cxt, totalSize);
    }

    /**
     * Returns the SHA-1 fingerprint of the first signing certificate as uppercase hex pairs joined
     * by colons, or null if the package or algorithm is unavailable.
     */
    public static String getSHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // The 0xFF mask keeps negative bytes positive, and the single-digit check pads
                // values below 16, so each byte always takes exactly two characters.
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1) hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Every byte appends a trailing ":", so the last one is cut off: bytes 0x0A, 0xFF
            // build "0A:FF:" and return "0A:FF". A 20-byte digest gives 59 characters.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Concatenates the hex char form of every signature in order with no separator, and returns ""
     * only if the package lookup fails.
     */
    public static String getSignature(Context context) {
        try {
            @SuppressLint("PackageManagerGetSignatures") Signature[] sign = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder signBuilder = new StringBuilder();
            for (Signature signature : sign) {
                signBuilder.append(signature.toCharsString());
            }
            return signBuilder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Formats a locale as "language-COUNTRY", or just "language" when the country is empty. A null
     * locale gives "en". getLanguage, isLanguageSame and getLanguageCountry all compare using this
     * form.
     */
    public static String getStringLanguage(Locale locale){
        if (locale==null){
            return Locale.ENGLISH.getLanguage();
        }
        String systemLanguage=locale.getLanguage();
        String systemCountry=locale.getCountry();
        if (!TextUtils.isEmpty(systemCountry)){
            return systemLanguage + "-" + systemCountry;
        }
        return systemLanguage;
    }

    public static Locale[] getSystemLanguageList(){
        return Locale.getAvailableLocales();
    }

    public static String getToken(Context cxt){
        SharedPreferences preferences = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
        return preferences.getString("token", "");
    }

    public static String getTotalRAM(Context cxt) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        long totalSize = memInfo.totalMem;
        return Formatter.formatFileSize(cxt, totalSize);
    }

    /**
     * Builds a stable id from Build constants, so it stays the same across reinstalls on the same
     * build. The prefix "35" is followed by thirteen digits, each the length of one Build field
     * modulo 10; a BOARD of 12 characters contributes "2".
     */
    public static String getUniquePsuedoID() {
        // Device id built from the lengths of several Build fields
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        String serial = null;
        try {
            // The field is read by reflection. If get returns null, toString throws, and that
            // lands in the catch like any other failure.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            // Fixed fallback when the serial can't be read
            serial = "serial";
        }
        // Reached only after the catch. The fixed "serial" string then supplies the low half of
        // the UUID, so every device without a readable serial differs only by the Build-derived
        // high half.
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static String getUserBindEmail(Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
        // Stored email and phone default to "" when never set.
        return preferences.getString("bemail", "");
    }

    public static String getUserBindPhone(Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
        return preferences.getString("bphone", "");
    }

    public static String getUserid(Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
        // Returns "" when no user id has been stored with setUserid.
        return preferences.getString("userid", "");
    }

    public static String getUsername(Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
        return preferences.getString(usernameKey, "");
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        synchronized (DpsUtil.class) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Returns null if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        synchronized (DpsUtil.class) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * True when the app configuration's first locale and the locale built from key format the same
     * way through getStringLanguage. An empty key or a null configuration gives false.
     */
    public static boolean isLanguageSame(Configuration configuration,String key){
        boolean result=false;
        if (TextUtils.isEmpty(key)){
            return false;
        }
        if (configuration==null){
            return false;
        }
        Locale locale=getLocalLanguage(key);
        Locale appLocal;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            appLocal=configuration.getLocales().get(0);
        }else{
            appLocal=configuration.locale;
        }
        // The country must also match: a key of "zh" against an app locale of zh-CN compares "zh"
        // with "zh-CN" and returns false.
        if (getStringLanguage(appLocal).equals(getStringLanguage(locale))){
            result=true;
        }
        return result;
    }

    /**
     * An exact, case-sensitive string comparison. Either argument being empty or null gives false.
     */
    public static boolean isLanguageSame(String key,String key2){
        boolean result=false;
        if (TextUtils.isEmpty(key2)){
            return false;
        }
        if (TextUtils.isEmpty(key)){
            return false;
        }
        if (key.equals(key2)){
            result=true;
        }
        return result;
    }

    // 检测是否是合法的身份证
    public static boolean isLegalId(String id) {
        // 中国 15位或18位身份证
        return id.toUpperCase().matches("(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)");
    }

    // 检测是否是合法的姓名
    public static boolean isLegalName(String name) {
        // Accepts only CJK ideographs (U+4E00..U+9FA5). When the name contains a middle dot "·" or
        // a bullet "•", it must be exactly one such dot with at least one ideograph on each side.
        // A null name throws NullPointerException.
        boolean legal = false;
        if (name.contains("·") || name.contains("•")) {//检测是否包含点
            // If the name has two dots, a leading or trailing dot, or any non-ideograph next to a
            // dot, this fails and legal stays false.
            if (name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$"))
                legal = true;
        } else if (name.matches("^[\\u4e00-\\u9fa5]+$")) { legal = true; }
        return legal;
    }

    public static boolean isMobileNO(String mobiles) {
        // Checks only that the input is eleven ASCII or Unicode digits; there is no prefix check.
        // An empty string fails on length, and null throws.
        return mobiles.length()==11 && TextUtils.isDigitsOnly(mobiles);
    }

    /**
     * Returns the tag "push_on" or "push_off" rather than a boolean. An exception from the
     * notification manager counts as off.
     */
    public static String isNotificationEnabled(Context context) {
        String tag = "push_off";
        boolean isOpened = false;
        try {
            NotificationManagerCompat notification = NotificationManagerCompat.from(context);
            isOpened = notification.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isOpened) {
            tag = "push_on";
        }
        return tag;
    }

    public static boolean isTapTapInstalled(Context cxt) {
        boolean result = false;
        try {
            // getPackageInfo throws NameNotFoundException for a missing package rather than
            // returning null, so the catch is what yields false.
            PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo("com.taptap", 0);
            if (packageInfo != null) {
                result = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String loadAppLanguage(Context context){
        // The app language is stored through PrefsStore under "language", not in "dps_prefs", so
        // the session helpers here never touch it.
        return PrefsStore.getInstance(context).getString("language");
    }

    public static void saveAppLanguage(Context context,String language){
        PrefsStore.getInstance(context).putString("language",language);
    }

    public static void setAccountAlias(Context cxt, String alias) {
        // commit writes synchronously, so the alias is on disk before the method returns; its
        // boolean result is ignored.
        SharedPreferences.Editor editor = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).edit();
        editor.putString(aliasKey, alias);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static Context setAppLanguage(Context context, String key){
        // On N and above the locale is applied to a new configuration context, and only the
        // returned Context carries it. Below N the existing Resources are updated in place and the
        // same context is returned. Either way, callers should use the return value.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            return createLocaleContext(context, getLocalLanguage(key));
        }else{
            updateResourceLocale(context,getLocalLanguage(key));
        }
        return context;
    }

    public static Context setAppLanguage(Context context, Locale locale){
        return context;
    }

    @SuppressLint("ApplySharedPref")
    public static void setLoginType(Context cxt,String type){
        // Stores the type that getLoginType reads back, defaulting to "dps".
        SharedPreferences.Editor editor = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("login_type", type);
        editor.commit();
    }

    /**
     * The password is kept encrypted, under the same key as UserStore's accounts.
     */
    private static CipherHelper passwordCipher() {
        // A new helper is built on every call from the same arguments, so what setPassword
        // encrypts, getPassword can decrypt.
        return new CipherHelper("YOUR_CIPHER_PASSWORD", 128 * 2, "YOUR_CIPHER_SALT");
    }

    public static void setPassword(Context cxt, String password) {
        SharedPreferences.Editor editor = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).edit();
        // Only the encrypted form is stored; getPassword reverses it. A null password is passed
        // straight to encrypt.
        editor.putString(passwordKey, passwordCipher().encrypt(password));
        editor.commit();
    }

    public static void setToken(Context cxt,String token){
        SharedPreferences.Editor editor = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("token", token);
        editor.commit();
    }

    public static void setUserBindEmail(Context cxt, String email) {
        // The same synchronous write as the other setters, chained into one expression.
        cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).edit().putString("bemail", email).commit();
    }

    public static void setUserBindPhone(Context cxt, String phone) {
        SharedPreferences.Editor editor = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("bphone", phone);
        editor.commit();
    }

    public static void setUserid(Context cxt, String userid) {
        SharedPreferences.Editor editor = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("userid", userid);
        editor.commit();
    }

    public static void setUsername(Context cxt, String username) {
        SharedPreferences.Editor editor = cxt.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).edit();
        editor.putString(usernameKey, username);
        editor.commit();
    }

    /**
     * Converts a language tag to the underscore form used by the help service. Null gives "en".
     * Any tag starting with "zh" becomes zh_TW (for zh-HK or zh-TW) or zh_CN. Every other tag
     * keeps only its language part.
     */
    public static String toAiHelplanguage(String userLanguage){
        if (userLanguage==null){
            return Locale.ENGLISH.getLanguage();
        }
        if (userLanguage.trim().startsWith("zh"))
        {
            if (userLanguage.trim().equals("zh-HK") || userLanguage.trim().equals("zh-TW"))
                userLanguage = "zh-TW";
            else
                userLanguage = "zh-CN";
        }
        else
        {
            // Splitting on "-" keeps the part before the first dash, so "pt-BR" becomes "pt". A
            // tag with no dash passes through trimmed.
            String[] langs = userLanguage.trim().split("[-]");
            userLanguage = langs[0];
        }
        // Only the Chinese branch still contains a dash at this point, so "zh-TW" becomes "zh_TW".
        return userLanguage.replace("-", "_");
    }

    /**
     * Sets the locale on the current resources configuration and derives a new Context from it;
     * the context passed in keeps its old resources.
     */
    private static Context createLocaleContext(Context context, Locale locale){
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        // Replaces the process-wide default LocaleList, which is what getLanguage reads on N and
        // above.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    /**
     * True only when the first configured locale's language code is exactly "zh", whatever the
     * region; the code is logged at debug level.
     */
    private static boolean isChineseLanguage(Context context)
    {
        String lang = "";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        }else
            lang = context.getResources().getConfiguration().locale.getLanguage();

        Logger.debugArgs("language = " + lang);

        return TextUtils.equals("zh", lang);
    }

    /**
     * Pre-N path for setAppLanguage: mutates the context's own Resources, so views inflated from
     * it afterwards use the new locale.
     */
    private static void updateResourceLocale(Context context,Locale locale){
        Resources resource=context.getResources();
        // Changes the JVM default Locale for the whole process, which getLanguage reads below N.
        Locale.setDefault(locale);
        Configuration configuration=resource.getConfiguration();
        configuration.setLocale(locale);
        resource.updateConfiguration(configuration,resource.getDisplayMetrics());
    }
}
