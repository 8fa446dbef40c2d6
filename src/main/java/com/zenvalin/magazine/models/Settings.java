/*
 * Reads the bundled settings.json asset once, in the constructor of the shared instance, and
 * exposes each value through a getter. Keys are read in a fixed order inside one try block, so a
 * missing or mistyped key stops parsing at that point. Fields before it keep their parsed values,
 * later strings stay null and booleans false, and plugins stays null. Only getReactBundleUrl
 * transforms its value, by passing it through AppConfiguration.backendUrl. No method assigns a
 * field after construction.
 */
package com.zenvalin.magazine.models;

import com.zenvalin.magazine.utils.helper.FileHelper;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * global settings config
 */

public class Settings {

    private static final String TAG = "Settings";
    /**
     * Path of the asset passed to FileHelper.getJsonObjectFromAsset.
     */
    private final String PATH_SETTINGS = "settings.json";

    /**
     * Built when the class is initialised, so the asset is read on the first use of Settings.
     */
    private static final Settings ourInstance = new Settings();

    public static Settings getInstance() {
        return ourInstance;
    }

    private String appId;
    private String appName;
    private List<String> plugins;
    private String googlePlayLicenseKey;
    private String newsStandManifestUrl;
    private String purchaseConfirmationUrl;
    private String purchasesUrl;
    private String bundleAuthUrl;
    private String bundleUrl;
    private String readerSignInUrl;
    private String readerSignOutUrl;
    private String readerSignUpUrl;
    private String readerResendConfirmUrl;
    private String readerForgotPasswordUrl;
    private String readerUpdateProfileUrl;
    private String readerProfileUrl;
    private String readerRedeemCodeUrl;
    private String zenvalinAccessToken;
    private boolean isRTL;
    private String appLanguage;
    private String reactBundleUrl;
    private String appLaunchType;
    private String noteListUrl;
    private String noteUpdateUrl;
    private boolean developmentApp;

    public Settings() {
        // settings json loading
        JSONObject settingsJsonObject = loadSettings();

        // The asset must load: if loadSettings returned null, the first getString would throw
        // NullPointerException, which this JSONException catch does not handle.
        try {

            // Keys are read in order; for example, a missing "purchases_url" leaves purchasesUrl
            // and every field after it unset, while appId through purchaseConfirmationUrl keep
            // their values.
            appId = settingsJsonObject.getString("app_id");
            appName = settingsJsonObject.getString("app_name");
            googlePlayLicenseKey = settingsJsonObject.getString("google_play_license_key");
            newsStandManifestUrl = settingsJsonObject.getString("news_stand_manifest_url");
            purchaseConfirmationUrl = settingsJsonObject.getString("purchase_confirmation_url");
            purchasesUrl = settingsJsonObject.getString("purchases_url");
            bundleAuthUrl = settingsJsonObject.getString("bundle_Auth_url");
            bundleUrl = settingsJsonObject.getString("bundle_url");
            readerSignInUrl = settingsJsonObject.getString("reader_sign_in_url");
            readerSignOutUrl = settingsJsonObject.getString("reader_sign_out_url");
            readerSignUpUrl = settingsJsonObject.getString("reader_sign_up_url");
            readerResendConfirmUrl = settingsJsonObject.getString("reader_resend_confirm_url");
            readerForgotPasswordUrl = settingsJsonObject.getString("reader_forgot_password_url");
            readerUpdateProfileUrl = settingsJsonObject.getString("reader_update_profile_url");
            readerProfileUrl = settingsJsonObject.getString("reader_profile_url");
            readerRedeemCodeUrl = settingsJsonObject.getString("reader_redeem_code_url");
            zenvalinAccessToken = settingsJsonObject.getString("zenvalinAccessToken");
            // Expects a boolean value under "appRtlLayout"; a value that cannot be read as a
            // boolean throws and stops the remaining reads.
            isRTL = settingsJsonObject.getBoolean("appRtlLayout");
            appLanguage = settingsJsonObject.getString("appLanguage");
            reactBundleUrl = settingsJsonObject.getString("reactBundleUrl");
            appLaunchType = settingsJsonObject.getString("appLaunchType");
            noteListUrl = settingsJsonObject.getString("noteListUrl");
            noteUpdateUrl = settingsJsonObject.getString("noteUpdateUrl");
            developmentApp = settingsJsonObject.getBoolean("developmentApp");


            // plugins
            plugins = new ArrayList<>();
            // The plugin list is read last, so any earlier failure leaves plugins null, and a
            // failure partway through the array leaves a list holding only the entries added so
            // far.
            JSONArray pluginsJsonArray = settingsJsonObject.getJSONArray("plugins");
            for (int i = 0; i < pluginsJsonArray.length(); i++) {
                plugins.add(pluginsJsonArray.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //////////////////
    /// Settings
    //

    private JSONObject loadSettings() {
        return FileHelper.getJsonObjectFromAsset(PATH_SETTINGS);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }
    
    /**
     * Returns the stored list itself, so a caller that changes it changes what every later caller
     * sees; it can be null when parsing failed.
     */
    public List<String> getPlugins() {
        return plugins;
    }

    public String getGooglePlayLicenseKey() {
        return googlePlayLicenseKey;
    }

    public String getNewsStandManifestUrl() {
        return newsStandManifestUrl;
    }

    public String getPurchaseConfirmationUrl() {
        return purchaseConfirmationUrl;
    }

    public String getPurchasesUrl() {
        return purchasesUrl;
    }

    public String getBundleAuthUrl() {
        return bundleAuthUrl;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public String getReaderSignInUrl() {
        return readerSignInUrl;
    }

    public String getReaderSignOutUrl() {
        return readerSignOutUrl;
    }

    public String getReaderSignUpUrl() {
        return readerSignUpUrl;
    }

    public String getReaderResendConfirmUrl() {
        return readerResendConfirmUrl;
    }

    public String getReaderForgotPasswordUrl() {
        return readerForgotPasswordUrl;
    }

    public String getReaderUpdateProfileUrl() {
        return readerUpdateProfileUrl;
    }

    public String getReaderProfileUrl() {
        return readerProfileUrl;
    }

    public String getReaderRedeemCodeUrl() {
        return readerRedeemCodeUrl;
    }

    public String getZenvalinAccessToken() {
        return zenvalinAccessToken;
    }

    public boolean isRTL() {
        return isRTL;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    /**
     * The stored value is not returned directly; AppConfiguration.backendUrl derives the result
     * from it on each call.
     */
    public String getReactBundleUrl() {
        return AppConfiguration.backendUrl(reactBundleUrl);
    }

    public String getAppLaunchType() {
        return appLaunchType;
    }

    public String getNoteListUrl() {
        return noteListUrl;
    }

    public String getNoteUpdateUrl() {
        return noteUpdateUrl;
    }

    /**
     * Holds false both when the asset sets it so and when parsing stopped before this key.
     */
    public boolean isDevelopmentApp() {
        return developmentApp;
    }

}
