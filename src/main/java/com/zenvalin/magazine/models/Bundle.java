/*
 * Holds the app's remote configuration, which arrives as a JSON bundle, and exposes it as
 * observable properties for Android data binding. Callers pass a bundle to processData on the
 * shared instance. updateData compares the bundle's hash with the stored one, and when the bundle
 * is new, updateProperties reads the "properties" object key by key. Along the way it applies
 * defaults, turns CSS-style color strings into packed ARGB ints through intColor, and stores
 * arrays and objects as they are given. Setters behind @Bindable getters call
 * notifyPropertyChanged, while the other setters only assign. After a full pass the one registered
 * listener is called and an info log line is written.
 */
package com.zenvalin.magazine.models;

import android.graphics.Color;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zenvalin.magazine.BR;
import com.zenvalin.magazine.managers.LogManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bundle extends BaseObservable {
	/**
	 * Created eagerly when the class loads, so every caller of getInstance reads and writes the
	 * same configuration object.
	 */
	private static final Bundle ourInstance = new Bundle();
	/**
	 * Only one listener is held. setListener replaces any earlier one, and passing null turns the
	 * callback off.
	 */
	private BundleListener mListener;
	/**
	 * Hash of the last applied bundle. It stays null until a bundle is applied, and while it is
	 * null updateData applies any bundle without checking.
	 */
	private String hash;
	private String accessToken;
	private JSONArray appBanners;
	/**
	 * Every color field holds the packed ARGB int returned by intColor, never the source string.
	 */
	private int appNavBackgroundColor;
	private int appNavTitleColor;
	private int appNavButtonColor;
	private int appSideBarBackgroundColor;
	private int appSideBarTextColor;
	private int appSideBarIconColor;
	private String appIcon;
	private String emailReplyTo;
	private String emailSenderName;
	private JSONArray appSubscriptions;
	private JSONArray appSubscriptionsDetail;
	private boolean isSupportRedeemCode;
	private boolean isShowAccount;
	private String appModalBackgroundImage;
	private boolean isShowSignup;
	private boolean isShowNewsletterSetting;
	private boolean appShowLogin;
	private JSONObject ratingOptions;
	private JSONObject logOptions;
	private String marketingUrl;
	private boolean isEnablePreviewMode;
	private String appInfoTabHtml;
	private String appCustomSignupText;
	private boolean isEnableTokenParser;
	private String appPrivacyPolicy;
	private String appTermsOfService;
	private boolean isAppReviewMode;
	private boolean isShowSocialLogin;
	private String appSeverityLog;
	private JSONArray appPages;
	private JSONObject appProperties;
	/**
	 * Both version fields stay null until the first pass of updateProperties. Each pass then sets
	 * them to the same fixed string, and only appBundleVersion can be overridden by the bundle
	 * afterwards.
	 */
	private String appBundleVersion;
    private String appBundleDefaultVersion;
	private String appBundleSpec;
    private int appArticleRequestLimit;
    private boolean isEnableAppTutorials;
    private boolean isEnableRelatedArticles;
    private int appSubscriptionTrialBackgroundColor;
    private int appSubscriptionTrialTextColor;
    private JSONArray appCategories;
    private JSONArray appCategoriesIssues;
    private JSONArray appCategoriesArticles;
    private boolean isEnableShareIssue;
    private boolean isEnableShareArticle;
    private boolean isEnableShareModalWebViewUrl;
    private boolean isEnableEmailPhoneNumber;
    private boolean isEnableContactUs;
    /**
     * Reset to an empty object on every pass, so after the first applied bundle it is null only if
     * setEvent is given null.
     */
    private JSONObject event;
    private String appId;
    /**
     * Built fresh on every pass: either the default navigation config or the bundle's own object,
     * never a mix of the two.
     */
    private JSONObject appIssueReaderConfig;


	public static Bundle getInstance() {
		return ourInstance;
	}

	/**
	 * Runs on the same thread that called processData, after every property from a new bundle has
	 * been stored and before the log line is written.
	 */
	public interface BundleListener {
		void onBundlePropertiesUpdated();
	}

	public void setListener(BundleListener listener) {
		this.mListener = listener;
	}

	public BundleListener getListener() {
		return mListener;
	}

	/**
	 * Ignores a null argument. JSONException and UnsupportedEncodingException are printed and
	 * swallowed, so a bundle that fails partway keeps the new values of the fields set before the
	 * failure, and both the listener call and the log line are skipped.
	 */
	public void processData(JSONObject data) {
		if (data == null) {
			return;
		}
		try {
			updateData(data);
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	//JSON Conversion
	public String jsonString(String jsonString) throws UnsupportedEncodingException {
		// Null passes through unchanged. Any other text is encoded to UTF-8 bytes and decoded
		// again with the same charset name, which is why the method declares
		// UnsupportedEncodingException.
		if (jsonString != null) {
			jsonString = new String(jsonString.getBytes("utf-8"), "utf-8");
		}
		return jsonString;
	}

	/**
	 * @param model Cached Bundle data
	 * @throws JSONException
	 */
	private void updateData(JSONObject model) throws JSONException, UnsupportedEncodingException {
		// If no hash is stored, any bundle is applied, even one without a hash. If a hash is
		// stored, the bundle is applied only when it carries a different hash. For example, with
		// "a1" stored, an incoming "a1" or a missing hash is skipped, while "b2" is applied.
		String hash = getHash();
		String newHash = null;
		if (model.has("hash")) {
			newHash = jsonString(model.getString("hash"));
		}
		if (hash != null) {
			if (newHash != null && !newHash.equals(hash)) {
				// Current hash is not the same as a new hash, we should update the properties
				updateProperties(model);
			}
		} else {
			updateProperties(model);
		}
	}

	private void updateProperties(JSONObject model) throws JSONException, UnsupportedEncodingException {
	    // The hash is stored first, so the log line at the end already names this bundle. A bundle
	    // without a hash leaves the previous hash in place.
	    if (model.has("hash")) {
            setHash(jsonString(model.getString("hash")));
        }
        // A missing or non-object "properties" entry throws JSONException here, after the hash may
        // already have been replaced, so a later call carrying that same hash is skipped by
        // updateData.
        JSONObject properties = model.getJSONObject("properties");
        // Kept whole, so keys this method does not map can still be read through getAppProperties.
        setAppProperties(properties);
        //app banners
        if (properties.has("app_banners")) {
            JSONArray bannersArr = properties.getJSONArray("app_banners");
            setAppBanners(bannersArr);
        }

        // Two patterns follow. Keys with a default are reset on every pass, so dropping a key from
        // a later bundle brings its default back. Keys without a default keep whatever an earlier
        // bundle set.
        setAppNavBackgroundColor(jsonString("#292929"));
        if (properties.has("app_nav_background_color")) {
            String highlightColorHex = properties.getString("app_nav_background_color");
            highlightColorHex = jsonString(highlightColorHex);
            setAppNavBackgroundColor(highlightColorHex);
        }

        setAppNavButtonColor(jsonString("#ffffff"));
        if (properties.has("app_nav_button_color")) {
            String highlightColorHex = properties.getString("app_nav_button_color");
            highlightColorHex = jsonString(highlightColorHex);
            setAppNavButtonColor(highlightColorHex);
        }

        // No default here, so before any bundle supplies this key the title color stays 0, which
        // as ARGB is fully transparent.
        if (properties.has("app_nav_title_color")) {
            String highlightColorHex = properties.getString("app_nav_title_color");
            highlightColorHex = jsonString(highlightColorHex);
            setAppNavTitleColor(highlightColorHex);
        }

        if (properties.has("email_reply_to")) {
            String title = properties.getString("email_reply_to");
            title = jsonString(title);
            setEmailReplyTo(title);
        }

        if (properties.has("email_sender_name")) {
            String title = properties.getString("email_sender_name");
            title = jsonString(title);
            setEmailSenderName(title);
        }

        // Assigned directly rather than through setAppSubscriptions, so clearing the list sends no
        // binding notification. Only a supplied array notifies.
        appSubscriptions = new JSONArray();
        if (properties.has("app_subscriptions")) {
            JSONArray subsArr = properties.getJSONArray("app_subscriptions");
            setAppSubscriptions(subsArr);
        }
        setAppSubscriptionsDetail(new JSONArray());
        if (properties.has("app_subscription_detail")) {
            JSONArray subsArr = properties.getJSONArray("app_subscription_detail");
            setAppSubscriptionsDetail(subsArr);
        }

        if (properties.has("app_icon")) {
            String icon = properties.getString("app_icon");
            icon = jsonString(icon);
            setAppIcon(icon);
        }

        // getBoolean accepts JSON booleans and the strings "true" and "false" in any letter case.
        // Any other value throws JSONException, which ends the rest of the pass.
        if (properties.has("app_show_redeem_coupon")) {
            setIsSupportRedeemCode(properties.getBoolean("app_show_redeem_coupon"));
        } else {
            setIsSupportRedeemCode(true);
        }

        if (properties.has("app_show_account")) {
            setIsShowAccount(properties.getBoolean("app_show_account"));
        } else {
            setIsShowAccount(false);
        }

        // String values like this one skip jsonString and are stored exactly as getString returns
        // them. An absent key keeps the previous value.
        if (properties.has("app_modal_background_image")) {
            setAppModalBackgroundImage(properties.getString("app_modal_background_image"));
        }

        if (properties.has("app_enable_signup")) {
            setIsShowSignup(properties.getBoolean("app_enable_signup"));
        } else {
            setIsShowSignup(true);
        }

        if (properties.has("app_show_newsletter_setting")) {
            setIsShowNewsletterSetting(properties.getBoolean("app_show_newsletter_setting"));
        } else {
            setIsShowNewsletterSetting(true);
        }

        if (properties.has("app_show_login")) {
            setAppShowLogin(properties.getBoolean("app_show_login"));
        } else {
            setAppShowLogin(true);
        }

        if (properties.has("app_rating_options")) {
            setRatingOptions(properties.getJSONObject("app_rating_options"));
        }

        if (properties.has("app_log_options")) {
            setLogOptions(properties.getJSONObject("app_log_options"));
        }

        if (properties.has("marketing_url")) {
            setMarketingUrl(properties.getString("marketing_url"));
        } else {
            // Default marketing URL, used whenever the bundle omits marketing_url.
            setMarketingUrl("https://www.publisher.example/");
        }

        // Preview mode, info-tab HTML, token parser, privacy policy, terms and custom signup text
        // have no else branch. Each one keeps its earlier value when a later bundle leaves its key
        // out.
        if (properties.has("app_enable_preview_mode")) {
            setEnablePreviewMode(properties.getBoolean("app_enable_preview_mode"));
        }

        if (properties.has("app_info_tab_html")) {
            setAppInfoTabHtml(properties.getString("app_info_tab_html"));
        }

        if (properties.has("app_enable_token_parser")) {
            setEnableTokenParser(properties.getBoolean("app_enable_token_parser"));
        }

        if (properties.has("app_privacy_policy")) {
            setAppPrivacyPolicy(properties.getString("app_privacy_policy"));
        }
        if (properties.has("app_terms_of_service")) {
            setAppTermsOfService(properties.getString("app_terms_of_service"));
        }
        if (properties.has("app_custom_signup_text")) {
            setAppCustomSignupText(properties.getString("app_custom_signup_text"));
        }

        if (properties.has("app_review_mode")) {
            setAppReviewMode(properties.getBoolean("app_review_mode"));
        } else {
            setAppReviewMode(false);
        }

        if (properties.has("app_show_social_login")) {
            setShowSocialLogin(properties.getBoolean("app_show_social_login"));
        } else {
            setShowSocialLogin(false);
        }

        if (properties.has("app_severity_log")) {
            setAppSeverityLog(properties.getString("app_severity_log"));
        } else {
            // Default severity string, used when app_severity_log is absent.
            setAppSeverityLog("automatic");
        }

        if (properties.has("app_ui_tutorials")) {
            setEnableAppTutorials(properties.getBoolean("app_ui_tutorials"));
        } else {
            setEnableAppTutorials(false);
        }

        if (properties.has("app_enable_related_articles")) {
            setEnableRelatedArticles(properties.getBoolean("app_enable_related_articles"));
        } else {
            setEnableRelatedArticles(true);
        }

        // Like the category arrays below, this list is reset to an empty array before the optional
        // read. getJSONArray throws instead of returning null, so after a full pass the field is
        // never null.
        appPages = new JSONArray();
        if (properties.has("app_pages")) {
        	setAppPages(properties.getJSONArray("app_pages"));
		}

        // Both fields take the same fixed default. Only appBundleVersion can then be replaced by
        // the bundle, so getAppBundleDefaultVersion keeps returning this string.
        appBundleDefaultVersion = "2.3.4";
        appBundleVersion = "2.3.4";
        if (properties.has("app_bundle_version")) {
            setAppBundleVersion(properties.getString("app_bundle_version"));
        }

        appBundleSpec = "";
        if (properties.has("app_bundle_spec")) {
            setAppBundleSpec(properties.getString("app_bundle_spec"));
        }

        // Defaults to 20 when absent. A value org.json cannot read as an int throws JSONException.
        appArticleRequestLimit = 20;
        if (properties.has("app_article_request_limit")) {
            setAppArticleRequestLimit(properties.getInt("app_article_request_limit"));
        }

        // Each sidebar color falls back to its own hex default when absent, and every path goes
        // through intColor.
        if (properties.has("app_sidebar_background_color")) {
            String sidebarColorHex = properties.getString("app_sidebar_background_color");
            sidebarColorHex = jsonString(sidebarColorHex);
            setAppSideBarBackgroundColor(sidebarColorHex);
        } else {
            setAppSideBarBackgroundColor("#EAEAEA");
        }

        if (properties.has("app_sidebar_icon_color")) {
            String sidebarIconColorHex = properties.getString("app_sidebar_icon_color");
            sidebarIconColorHex = jsonString(sidebarIconColorHex);
            setAppSideBarIconColor(sidebarIconColorHex);
        } else {
            setAppSideBarIconColor("#696969");
        }

        if (properties.has("app_sidebar_text_color")) {
            String sidebarTextColorHex = properties.getString("app_sidebar_text_color");
            sidebarTextColorHex = jsonString(sidebarTextColorHex);
            setAppSideBarTextColor(sidebarTextColorHex);
        } else {
            setAppSideBarTextColor("#696969");
        }

        // Subscription-trial colors follow the same default-or-value pattern as the sidebar
        // colors.
        if (properties.has("app_subscription_trial_background_color")) {
            String highlightColorHex = properties.getString("app_subscription_trial_background_color");
            highlightColorHex = jsonString(highlightColorHex);
            setAppSubscriptionTrialBackgroundColor(highlightColorHex);
        } else {
            setAppSubscriptionTrialBackgroundColor("#5C5C5C");
        }

        if (properties.has("app_subscription_trial_text_color")) {
            String highlightColorHex = properties.getString("app_subscription_trial_text_color");
            highlightColorHex = jsonString(highlightColorHex);
            setAppSubscriptionTrialTextColor(highlightColorHex);
        } else {
            setAppSubscriptionTrialTextColor("#FFFFFF");
        }

        appCategories = new JSONArray();
        if (properties.has("app_categories")) {
            setAppCategories(properties.getJSONArray("app_categories"));
        }

        appCategoriesIssues = new JSONArray();
        if (properties.has("app_categories_issues")) {
            setAppCategoriesIssues(properties.getJSONArray("app_categories_issues"));
        }

        appCategoriesArticles = new JSONArray();
        if (properties.has("app_categories_articles")) {
            setAppCategoriesArticles(properties.getJSONArray("app_categories_articles"));
        }

        if (properties.has("app_enable_share_issue")) {
            setEnableShareIssue(properties.getBoolean("app_enable_share_issue"));
        } else {
            setEnableShareIssue(true);
        }

        if (properties.has("app_enable_share_article")) {
            setEnableShareArticle(properties.getBoolean("app_enable_share_article"));
        } else {
            setEnableShareArticle(true);
        }

        if (properties.has("app_enable_share_modal_webview_url")) {
            setEnableShareModalWebViewUrl(properties.getBoolean("app_enable_share_modal_webview_url"));
        } else {
            setEnableShareModalWebViewUrl(true);
        }

        // The key app_contact_enable_phone_number feeds the isEnableEmailPhoneNumber flag, which
        // is off when the key is absent.
        if (properties.has("app_contact_enable_phone_number")) {
            setEnableEmailPhoneNumber(properties.getBoolean("app_contact_enable_phone_number"));
        } else {
            setEnableEmailPhoneNumber(false);
        }

        if (properties.has("app_enable_contact_us")) {
            setEnableContactUs(properties.getBoolean("app_enable_contact_us"));
        } else {
            setEnableContactUs(true);
        }

        // Reset so that a bundle without an event clears the previous one.
        event = new JSONObject();
        if (properties.has("event")) {
            setEvent(properties.getJSONObject("event"));
        }

        // The default reader config has navigation.typeloft2.enable and navigation.pdf.enable set
        // to true and navigation.hpub.enable set to false. These names are used as given.
        JSONObject typeloft2Config = new JSONObject();
        typeloft2Config.put("enable", true);
        JSONObject pdfConfig = new JSONObject();
        pdfConfig.put("enable", true);
        JSONObject hpubConfig = new JSONObject();
        hpubConfig.put("enable", false);
        JSONObject navOption = new JSONObject();
        navOption.put("typeloft2", typeloft2Config);
        navOption.put("pdf", pdfConfig);
        navOption.put("hpub", hpubConfig);

        // Create a new JSONObject instance
        appIssueReaderConfig = new JSONObject();
        appIssueReaderConfig.put("navigation", navOption);

        // A supplied app_issue_reader_config replaces the default object outright instead of
        // merging with it. A config that lacks a navigation entry therefore carries none of the
        // defaults above.
        if(properties.has("app_issue_reader_config")) {
            setAppIssueReaderConfig(properties.getJSONObject("app_issue_reader_config"));
        }


        // Called only after every field is set, so the listener sees the whole new configuration.
        if(getListener() != null) {
            getListener().onBundlePropertiesUpdated();
        }
        // hash here is the field, already updated at the top of this method, so the log names the
        // bundle that was just applied.
        String infoLog = "consumeBundle: consumed cached bundle with hash " + hash;
        LogManager.getInstance().addLog("info", "Bundle", infoLog);
	}

    private int intColor(String jsonColor) {
        // White is returned for any string that is neither an rgb form nor a hex value parseColor
        // accepts.
        int color = Color.WHITE;
        // Expects non-null input. Lowercasing lets "RGBA(" and "#FFAA00" match the same checks as
        // their lowercase forms.
        jsonColor = jsonColor.toLowerCase();
        // Any string containing "rgb" is read as rgb() or rgba(): the prefix, parentheses and
        // spaces are removed and the rest is split on commas. For example, "rgba(255, 0, 0, 0.5)"
        // becomes "255,0,0,0.5", which gives r=255, g=0, b=0 and a=(int)(0.5*255)=127.
        if (jsonColor.contains("rgb")) {
            //We have an RGB|RGBA value
            if (jsonColor.contains("rgba")) {
                jsonColor = jsonColor.replace("rgba", "");
            } else {
                jsonColor = jsonColor.replace("rgb", "");
            }
            jsonColor = jsonColor.replace("(", "");
            jsonColor = jsonColor.replace(")", "");
            jsonColor = jsonColor.replace(" ", "");
            // With fewer than three parts this throws ArrayIndexOutOfBoundsException, and a
            // non-integer part throws NumberFormatException. Both are unchecked, so processData's
            // catch does not stop them.
            String splits[] = jsonColor.split(",");
            int r = Integer.parseInt(splits[0]);
            int g = Integer.parseInt(splits[1]);
            int b = Integer.parseInt(splits[2]);
            int a = 255;
            if (splits.length == 4) {
                //We have an alpha value as well
                a = (int) (Double.parseDouble(splits[3]) * 255);
            }
            color = Color.argb(a,r,g,b);
        } else if(jsonColor.contains("#")) {
            //We might have a hex color
            try {
                // Color.parseColor takes #RRGGBB or #AARRGGBB, so "#292929" gives 0xFF292929.
                // Other lengths, such as "#fff", throw IllegalArgumentException, which is caught
                // here so the result stays white.
                color = Color.parseColor(jsonColor);
            } catch(IllegalArgumentException e) {
            }
        }
        // A string with neither "rgb" nor "#", such as a color name like "red", falls through and
        // returns white.
        return color;
    }

    /**
     * Keeps the red, green and blue channels and swaps in a new alpha from 0 to 255. For example,
     * 0xFF292929 with alpha 128 gives 0x80292929.
     */
    public int convertToTransparent(int currentColor, int alpha) {
        int red = Color.red(currentColor);
        int green = Color.green(currentColor);
        int blue = Color.blue(currentColor);
        return Color.argb(alpha, red, green, blue);
    }

    public JSONObject getAppIssueReaderConfig() {
        return this.appIssueReaderConfig;
    }

    /**
     * Replaces the whole reader config object and sends no binding notification.
     */
    public void setAppIssueReaderConfig(JSONObject value) {
        this.appIssueReaderConfig = value;
    }

    public JSONArray getAppCategories() {
        return this.appCategories;
    }

    public JSONArray getAppCategoriesIssues() {
        return this.appCategoriesIssues;
    }

    public JSONArray getAppCategoriesArticles() {
        return this.appCategoriesArticles;
    }

    /**
     * Category setters store whatever array they are given, null included, and notify no bindings.
     */
    public void setAppCategories(JSONArray data) {
        this.appCategories = data;
    }

    public void setAppCategoriesIssues(JSONArray data) {
        this.appCategoriesIssues = data;
    }

    public void setAppCategoriesArticles(JSONArray data) {
        this.appCategoriesArticles = data;
    }

    /**
     * Always returns the fixed default set in updateProperties, whatever app_bundle_version says.
     * It is null before the first pass.
     */
    public String getAppBundleDefaultVersion() {
        return this.appBundleDefaultVersion;
    }

    public int getAppArticleRequestLimit() {
        return this.appArticleRequestLimit;
    }

    public void setAppArticleRequestLimit(int value) {
        this.appArticleRequestLimit = value;
    }

    public boolean isEnableAppTutorials() {
        return this.isEnableAppTutorials;
    }

    public void setEnableAppTutorials(boolean value) {
        this.isEnableAppTutorials = value;
    }

    public boolean isEnableRelatedArticles() {
        return this.isEnableRelatedArticles;
    }

    public void setEnableRelatedArticles(boolean value) {
        this.isEnableRelatedArticles = value;
    }

    //Getter & Setter
    public JSONArray getAppSubscriptionsDetail() {
        return this.appSubscriptionsDetail;
    }

    public void setAppSubscriptionsDetail(JSONArray data) {
        this.appSubscriptionsDetail = data;
    }

    public boolean isEnableShareIssue() {
        return this.isEnableShareIssue;
    }

    public void setEnableShareIssue(boolean data) {
        this.isEnableShareIssue = data;
    }

    public boolean isEnableShareArticle() {
        return this.isEnableShareArticle;
    }

    public void setEnableShareArticle(boolean data) {
        this.isEnableShareArticle = data;
    }

    public boolean isEnableShareModalWebViewUrl() {
        return this.isEnableShareModalWebViewUrl;
    }

    public void setEnableShareModalWebViewUrl(boolean data) {
        this.isEnableShareModalWebViewUrl = data;
    }

    public int getAppSubscriptionTrialBackgroundColor() {
        return this.appSubscriptionTrialBackgroundColor;
    }

    /**
     * Takes a color string rather than an int. intColor converts it, so the getter returns a
     * packed ARGB int.
     */
    public void setAppSubscriptionTrialBackgroundColor(String data) {
        this.appSubscriptionTrialBackgroundColor = intColor(data);
    }

    public boolean isEnableEmailPhoneNumber() {
        return this.isEnableEmailPhoneNumber;
    }

    public void setEnableEmailPhoneNumber(boolean data) {
        this.isEnableEmailPhoneNumber = data;
    }

    public boolean isEnableContactUs() {
        return this.isEnableContactUs;
    }

    public void setEnableContactUs(boolean data) {
        this.isEnableContactUs = data;
    }

    public int getAppSubscriptionTrialTextColor() {
        return this.appSubscriptionTrialTextColor;
    }

    public void setAppSubscriptionTrialTextColor(String data) {
        this.appSubscriptionTrialTextColor = intColor(data);
    }

    public void setEvent(JSONObject data) {
        this.event = data;
    }

	//Binding Properties
	@Bindable
	public String getAccessToken() {
		return accessToken;
	}

    /**
     * updateProperties never writes the access token or the app id, so both survive bundle reloads
     * and change only through their own setters.
     */
    @Bindable
    public String getAppId() { return appId; }

	@Bindable
	public String getHash() {
		return hash;
	}

	@Bindable
	public JSONArray getAppBanners() {
		return appBanners;
	}

	@Bindable
	public int getAppNavBackgroundColor() {
		return appNavBackgroundColor;
	}

	@Bindable
	public int getAppNavButtonColor() {
		return appNavButtonColor;
	}

	@Bindable
	public int getAppNavTitleColor() {
		return appNavTitleColor;
	}

	@Bindable
	public String getAppIcon() {
		return appIcon;
	}

	@Bindable
	public String getEmailReplyTo() {
		return emailReplyTo;
	}

	@Bindable
	public String getEmailSenderName() {
		return emailSenderName;
	}

	@Bindable
	public JSONArray getAppSubscriptions() {
		return appSubscriptions;
	}

	public boolean getIsSupportRedeemCode() {
		return isSupportRedeemCode;
	}

	public boolean getIsShowAccount() {
		return isShowAccount;
	}

	public String getAppModalBackgroundImage() {
		return appModalBackgroundImage;
	}

	public boolean getIsShowSignup() { return isShowSignup; }

	public boolean getIsShowNewsletterSetting() { return isShowNewsletterSetting; }

	public boolean getIsAppShowLogin() {
		return appShowLogin;
	}

	public JSONObject getRatingOptions() {
		return ratingOptions;
	}

	public JSONObject getLogOptions() { return logOptions; }

	public String getMarketingUrl() { return marketingUrl; }

	public boolean isEnablePreviewMode() { return isEnablePreviewMode;}

	public String getAppInfoTabHtml() { return this.appInfoTabHtml; };

	public String getAppCustomSignupText() { return appCustomSignupText; }

	public boolean isEnableTokenParser() { return isEnableTokenParser; }

	public String getAppPrivacyPolicy() { return appPrivacyPolicy; }

	public String getAppTermsOfService() { return appTermsOfService; }

	public boolean isAppReviewMode() { return isAppReviewMode; }

	public boolean isShowSocialLogin() { return this.isShowSocialLogin; }

	public String getAppSeverityLog() { return appSeverityLog; }

	public JSONArray getAppPages() { return appPages; }

	/**
	 * Returns the whole raw "properties" object from the last applied bundle, including keys that
	 * have their own fields.
	 */
	public JSONObject getAppProperties() { return appProperties; }

	public String getAppBundleVersion() { return appBundleVersion; }

	//SideBar
    @Bindable
	public int getAppSideBarBackgroundColor() {
		return appSideBarBackgroundColor;
	}

    @Bindable
	public int getAppSideBarIconColor() {
		return appSideBarIconColor;
	}

    @Bindable
	public int getAppSideBarTextColor() {
		return appSideBarTextColor;
	}

	public String getAppBundleSpec() { return appBundleSpec; }

	//Setter
	public void setAccessToken(String accessToken) {
		// Every setter paired with a @Bindable getter assigns first and then calls
		// notifyPropertyChanged with the matching BR id, so observers read the new value.
		this.accessToken = accessToken;
		notifyPropertyChanged(BR.accessToken);
	}

    public void setAppId(String data) {
        this.appId = data;
        notifyPropertyChanged(BR.appId);
    }

	public void setHash(String hash) {
		this.hash = hash;
		notifyPropertyChanged(BR.hash);
	}

	public void setAppBanners(JSONArray appBanners) {
		this.appBanners = appBanners;
		notifyPropertyChanged(BR.appBanners);
	}

	public void setAppNavBackgroundColor(String appHighlightColor) {
		// Color setters convert the string through intColor before notifying, so an unrecognized
		// hex or color name is stored as white rather than failing.
		this.appNavBackgroundColor = intColor(appHighlightColor);
		notifyPropertyChanged(BR.appNavBackgroundColor);
	}

	public void setAppNavButtonColor(String appHighlightColor) {
		this.appNavButtonColor = intColor(appHighlightColor);
		notifyPropertyChanged(BR.appNavButtonColor);
	}

	public void setAppNavTitleColor(String appHighlightColor) {
		this.appNavTitleColor = intColor(appHighlightColor);
		notifyPropertyChanged(BR.appNavTitleColor);
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
		notifyPropertyChanged(BR.appIcon);
	}

	public void setEmailReplyTo(String emailReplyTo) {
		this.emailReplyTo = emailReplyTo;
		notifyPropertyChanged(BR.emailReplyTo);
	}

	public void setEmailSenderName(String emailSenderName) {
		this.emailSenderName = emailSenderName;
		notifyPropertyChanged(BR.emailSenderName);
	}

	public void setAppSubscriptions(JSONArray appSubscriptions) {
		// A null array is ignored, which keeps the previous list and sends no notification.
		if(appSubscriptions != null) {
			this.appSubscriptions = appSubscriptions;
			notifyPropertyChanged(BR.appSubscriptions);
		}
	}

	public void setIsSupportRedeemCode(boolean val) {
		this.isSupportRedeemCode = val;
	}

	public void setIsShowAccount(boolean val) {
		this.isShowAccount = val;
	}

	public void setAppModalBackgroundImage(String img) {
		this.appModalBackgroundImage = img;
	}

	public void setIsShowSignup(boolean val) { this.isShowSignup = val; }

	public void setIsShowNewsletterSetting(boolean val) { this.isShowNewsletterSetting = val; }

	public void setAppShowLogin(boolean val) { this.appShowLogin = val; }

	public void setMarketingUrl(String val) { this.marketingUrl = val; }

	public void setRatingOptions(JSONObject val) { this.ratingOptions = val; }

	public void setLogOptions(JSONObject val) { this.logOptions = val; }

	public void setEnablePreviewMode(boolean val) { this.isEnablePreviewMode = val; }

	public void setAppInfoTabHtml(String val) { this.appInfoTabHtml = val; }

	public void setEnableTokenParser(boolean val) { this.isEnableTokenParser = val; }

	public void setAppPrivacyPolicy(String val) { this.appPrivacyPolicy = val; }

	public void setAppTermsOfService(String val) { this.appTermsOfService = val; }

	public void setAppCustomSignupText(String val) { this.appCustomSignupText = val; }

	public void setAppReviewMode(boolean val) { this.isAppReviewMode = val; }

	public void setShowSocialLogin(boolean val) { this.isShowSocialLogin = val; }

	public void setAppSeverityLog(String val) { this.appSeverityLog = val; }

	public void setAppPages(JSONArray val) { this.appPages = val; }

	public void setAppProperties(JSONObject val) { this.appProperties = val; }

	public void setAppBundleVersion(String val) { this.appBundleVersion = val; }

	//SideBar
    public void setAppSideBarBackgroundColor(String appSidebarColor) {
		// Sidebar color setters convert and notify like the nav color setters. updateProperties
		// always calls them, with either the bundle value or a hex default.
		this.appSideBarBackgroundColor = intColor(appSidebarColor);
		notifyPropertyChanged(BR.appSideBarBackgroundColor);
	}

    public void setAppSideBarIconColor(String appSidebarIconColor) {
		this.appSideBarIconColor = intColor(appSidebarIconColor);
		notifyPropertyChanged(BR.appSideBarIconColor);
	}

    public void setAppSideBarTextColor(String appSidebarTextColor) {
		this.appSideBarTextColor = intColor(appSidebarTextColor);
		notifyPropertyChanged(BR.appSideBarTextColor);
	}

	public void setAppBundleSpec(String appBundleSpec) { this.appBundleSpec = appBundleSpec; }

    /**
     * Returns an empty object after any applied bundle without an event key, and null before the
     * first bundle is applied.
     */
    public JSONObject getEvent() {
        return this.event;
    }
}
