package com.zenvalin.magazine.utils.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.models.ShelfStatus;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class AppConfiguration {

    private static final String TAG = "AppConfiguration";

    // App bundle properties
    public static String getAppVersion(){
        return "5.7.0";
    }
    /**
     * Fixed strings returned as written, independent of device or settings.
     */
    public static String getBuildType(){ return "production";}
    public static String getPlatform(){ return "android"; }
    public static String getStore(){ return "google"; }
    public static String getSignupSource(){ return "signup"; }

    /**
     * Only null is checked, so an empty Bundle id still wins over Settings; returns null when
     * neither has one.
     */
    public static String getAppId(){
        String id = null;
        if (Bundle.getInstance().getAppId() != null){
            id = Bundle.getInstance().getAppId();
        } else if (Settings.getInstance().getAppId() != null){
            id = Settings.getInstance().getAppId();
        }
        return id;
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * Example: an empty shelf update falls back to the Bundle default, and when both are null the
     * result is "".
     */
    public static String getAppBundleVersion(){
        String shelfLastUpdate = ShelfStatus.getInstance().getShelfLastUpdate();
        String defaultVersion = Bundle.getInstance().getAppBundleDefaultVersion();
        String version = shelfLastUpdate;
        if (shelfLastUpdate == null || shelfLastUpdate.length() <= 0) {
            version = defaultVersion;
        }
        return (version != null ? version : "");
    }

    /**
     * Builds 16 characters, each chosen independently with a new Random, giving 62^16 possible
     * results.
     */
    public static String generateUniqueHash(){
        StringBuilder stringBuilder = new StringBuilder( 16 );

        for (int i=0; i< 16; i++){
            // Each character is one of the 62 digits and letters.
            stringBuilder.append( "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(new Random().nextInt(62)) );
        }
        return stringBuilder.toString();
    }

    /**
     * On first use the user id is seeded from getAndroidID and saved, so both return the same
     * string until user_id is stored with another value.
     */
    public static String getUserId(){
        String userId = SharedPreferenceManager.getInstance().getStringWithKey("user_id");
        if (userId == null){
            userId = getAndroidID();
            SharedPreferenceManager.getInstance().saveStringWithKey("user_id", userId);
        }
        return userId;
    }

    public static String getDeviceType(){
        int screenLayout = ApplicationManager.getInstance().getApplicationContext().getResources().getConfiguration().screenLayout;
        // The mask isolates the size bits; since the test is >=, both LARGE and XLARGE screens
        // report as tablet.
        boolean tabletSize = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (tabletSize) {
            return "tablet";
        } else {
            return "phone";
        }
    }

    private static Locale getDeviceLocale(){
        // Reads system resources, so the result follows device settings and ignores any app-level
        // locale; on N and later the first preferred locale is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    /**
     * Tries the SIM country, then the network country, then the locale country, and falls back to
     * the fixed "at"; only values two characters long are accepted. Example: an empty SIM ISO and
     * a network ISO of "de" give "de".
     */
    private static String getDeviceCountryCode() {
        TelephonyManager tm = (TelephonyManager) ApplicationManager.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Try simcardiso
            String countrycode = tm.getSimCountryIso();
            if(countrycode != null && countrycode.length() == 2){
                return countrycode;
            }
            // Try network code
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countrycode = tm.getNetworkCountryIso();
            }
            if(countrycode != null && countrycode.length() == 2){
                return countrycode;
            }
        }
        // Try locale
        String countrycode = getDeviceLocale().getCountry();
        if(countrycode != null && countrycode.length() == 2){
            return countrycode;
        }

        return "at";
    }

    public static String getDeviceLanguage(){
        return getDeviceLocale().getLanguage();
    }

    public static String getDeviceCountry(){
        return getDeviceCountryCode();
    }

    public static String getAppEnvironment(){
        String env = "production";
        // The environment depends only on the Settings flag.
        if (Settings.getInstance().isDevelopmentApp()){
            env = "development";
        }
        return env;
    }

    public static String getAndroidID() {
        // Cached under "android_id" so the secure setting is queried once per install.
        String androidId = SharedPreferenceManager.getInstance().getStringWithKey("android_id");
        if (androidId == null){
            androidId = android.provider.Settings.Secure.getString(ApplicationManager.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            SharedPreferenceManager.getInstance().saveStringWithKey("android_id", androidId);
        }
        return androidId;
    }

    // Keys
    public static String getAccessToken(){
        // The Bundle token wins even when empty; the Settings token is used only when non-empty;
        // otherwise "" is returned.
        String token = "";
        // Prefer bundle access token.
        if (Bundle.getInstance().getAccessToken() != null){
            token = Bundle.getInstance().getAccessToken();
        } else if (Settings.getInstance().getZenvalinAccessToken() != null && Settings.getInstance().getZenvalinAccessToken().length() > 0){
            token = Settings.getInstance().getZenvalinAccessToken();
        }
        return token;
    }


    /**
     * Backend setting: when the system property "zenvalin.backend" holds a base URL such as
     * http://127.0.0.1:8080/, every outside host the app names (the www and api hosts, Cloud
     * Functions, the sign-in pages, reactBundleUrl, the connectivity probe and the URLs the server
     * returns) is replaced by that server; unset, every URL, host and port stays as written.
     */
    public static final String KEY_BACKEND = "zenvalin.backend";

    /** Replaces the scheme, host and port of an http(s) URL with the backend's; other URLs pass unchanged. */
    public static String backendUrl(String url) {
        String backend = System.getProperty(KEY_BACKEND);
        if (backend == null || url == null || !url.matches("(?i)https?://.*")) return url;
        // Trailing slashes are stripped from the backend and the scheme plus authority from the
        // URL, so exactly one path separator remains.
        return backend.replaceAll("/+$", "") + url.replaceFirst("(?i)^https?://[^/?#]*", "");
    }

    public static String backendHost(String host) {
        String backend = System.getProperty(KEY_BACKEND);
        // URI.create throws IllegalArgumentException if the property is not a valid URI.
        return backend == null ? host : java.net.URI.create(backend).getHost();
    }

    public static int backendPort(int port) {
        String backend = System.getProperty(KEY_BACKEND);
        if (backend == null) return port;
        java.net.URI uri = java.net.URI.create(backend);
        return uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
    }

    public static final String MAGAZINES_FILES_DIR = "issues"; // Changing this makes previously downloaded assets unreachable
    public static String getFilesDirectory(){

        String appFilesDir;

        // External storage is used only when it is mounted and the system returns a directory;
        // otherwise the internal files dir is used. Downloads made under one root are not found if
        // a later call resolves to the other.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            File externalFilesDir = ApplicationManager.getInstance().getExternalFilesDir(null);
            if (externalFilesDir != null) {
                appFilesDir = externalFilesDir.getPath();
            } else {
                appFilesDir = ApplicationManager.getInstance().getFilesDir().getPath();
            }
        } else {
            appFilesDir = ApplicationManager.getInstance().getFilesDir().getPath();
        }
        return appFilesDir;
    }

    public static String getMagazinesDirectory(){
        // Example: /storage/.../files gives /storage/.../files/issues.
        return getFilesDirectory() + File.separator + MAGAZINES_FILES_DIR;
    }

    public static String getCacheDirectory(){
        String appCacheDir;

        String state = Environment.getExternalStorageState();
        // The cache directory uses the same external-first fallback as getFilesDirectory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            File externalCacheDir = ApplicationManager.getInstance().getExternalCacheDir();
            if (externalCacheDir != null) {
                appCacheDir = externalCacheDir.getPath();
            } else {
                appCacheDir = ApplicationManager.getInstance().getCacheDir().getPath();
            }
        } else {
            appCacheDir = ApplicationManager.getInstance().getCacheDir().getPath();
        }
        return appCacheDir;
    }

    public static boolean connectionIsWiFi() {
        ConnectivityManager connManager = (ConnectivityManager) ApplicationManager.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks the Wi-Fi network itself, so it can return true while another network is the
        // active one.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return (mWifi.isConnected());
    }

    // Directory helpers
    public static boolean deleteDirectory(String directory) {
        File path = new File(directory);
        // A missing path counts as already deleted.
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    // Stops at the first file that cannot be deleted and leaves the remaining
                    // entries in place.
                    if (!file.delete()) {
                        return false;
                    }
                }
            }
            // The final result says whether the directory itself was removed, which fails if any
            // child is left.
            return path.delete();
        }
        return true;
    }

    public static String getPrivateMagazineAssetPath(String baseFolder) {
        // getFileStreamPath resolves the name inside the internal files dir, and the trailing
        // separator lets callers append file names directly.
        return ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(baseFolder).getPath() + File.separator;
    }

    public static String getPrivateMagazineAssetFilePath(String baseFolder) {
        return "file://" + getPrivateMagazineAssetPath(baseFolder);
    }


    public static String getPrivateAssetsPath() {
        return "file://" + ApplicationManager.getInstance().getApplicationContext().getFilesDir() + File.separator;
    }


    public static String getMagazineAssetPath() {
        return "file://" + getMagazinesDirectory() + File.separator;
    }

    public static String getTutorialAssetPath() {
        // This URL form addresses files packaged in the APK's assets folder.
        return "file:///android_asset" + File.separator;
    }

    // Constants
    public static final String KEY_CACHE_USER_PURCHASED = "com.zenvalin.magazine.PURCHASED";
    public static final String KEY_CACHE_USER_SUBSCRIBED = "com.zenvalin.magazine.USER_SUBSCRIBED";
    public static final String KEY_CACHE_USER_ISSUE_DOWNLOADED = "com.zenvalin.magazine.USER_ISSUE_DOWNLOAD";
    public static final String KEY_CACHE_USER_HAS_LOGIN = "com.zenvalin.magazine.USER_HAS_LOGIN";
    public static final String KEY_CACHE_USER_HAS_REGISTER = "com.zenvalin.magazine.USER_HAS_REGISTER";



    public static final String KEY_TUTORIAL_SHELF = "com.zenvalin.TutorialShelf";
    public static final String KEY_TUTORIAL_ISSUE = "com.zenvalin.TutorialIssue";
    public static final String KEY_TUTORIAL_ARTICLE= "com.zenvalin.TutorialArticle";

    public static final String KEY_APP_STATE = "com.zenvalin.appState";

    public static final String ISSUE_ENABLE_TUTORIAL = "com.zenvalin.magazine.ISSUE_ENABLE_TUTORIAL";
    public static final String ISSUE_ID = "com.zenvalin.magazine.ISSUE_ID";
    public static final String BOOK_NAME = "com.zenvalin.magazine.BOOK_NAME";
    public static final String BOOK_JSON_KEY = "com.zenvalin.magazine.BOOK_JSON_KEY";


    /**
     * We don't want anyone to instantiate this utility class but still want to be able to access its methods.
     */
    private AppConfiguration() {}

}
