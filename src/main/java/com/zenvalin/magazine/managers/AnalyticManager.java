/*
 * Wraps Firebase Analytics behind one shared instance: it defines the event names and
 * user-property keys, forwards events, and pushes a small user profile. initialize must run first,
 * because it creates the FirebaseAnalytics handle that logEvent and sendUserProfileWithData use,
 * and it registers app id, app version and user id as default parameters for later events.
 * sendUserProfile builds a map from the current Reader session. sendUserProfileWithData turns that
 * map, plus the selected country and language from CountryManager, into the user id and three user
 * properties.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticManager
{
    /**
     * Screen, tab and action names that callers pass to logEvent; the string values are sent as
     * the event names.
     */
    public static final String ANALYTICS_SCREEN_SHELF = "screen_shelf";
    public static final String ANALYTICS_SCREEN_READING = "screen_issue";
    public static final String ANALYTICS_SCREEN_INFO = "screen_info";
    public static final String ANALYTICS_SCREEN_PROFILE = "screen_profile";
    public static final String ANALYTICS_SCREEN_LOGIN = "screen_login";
    public static final String ANALYTICS_SCREEN_PREVIEW = "screen_preview";
    public static final String ANALYTICS_SCREEN_ARTICLE = "screen_article";
    public static final String ANALYTICS_SCREEN_MESSAGE = "screen_message";

    public static final String ANALYTICS_TAB_SHELF = "tab_shelf";
    public static final String ANALYTICS_TAB_LIBRARY = "tab_library";
    public static final String ANALYTICS_TAB_EVENTS = "tab_events";
    public static final String ANALYTICS_TAB_ARTICLES = "tab_articles";
    public static final String ANALYTICS_TAB_FAVORITES = "tab_favorites";

    public static final String ANALYTICS_ISSUE_READ = "read_issue";
    public static final String ANALYTICS_ARTICLE_READ = "read_article_details";
    public static final String ANALYTICS_ISSUE_ARCHIVE = "archive_issue";
    public static final String ANALYTICS_ISSUE_FAVORITE = "favorite_issue";
    public static final String ANALYTICS_ISSUE_DOWNLOAD = "download_issue";
    public static final String ANALYTICS_ISSUE_UPDATE = "update_issue";
    public static final String ANALYTICS_ISSUE_PREVIEW = "preview_issue";
    public static final String ANALYTICS_ISSUE_PREVIEW_CONTENT = "read_issue_preview";

    public static final String ANALYTICS_ISSUE_SHARE = "share_issue";
    public static final String ANALYTICS_ACTION_SHARE = "share_page";
    public static final String ANALYTICS_ACTION_SHARE_ARTICLE = "share_article";

    public static final String ANALYTICS_ACTION_BANNER = "click_banner";
    public static final String ANALYTICS_ACTION_LINK = "click_link";
    public static final String ANALYTICS_ACTION_CATEGORY = "click_category";
    public static final String ANALYTICS_ACTION_MENU = "click_menu";
    public static final String ANALYTICS_ACTION_READ = "read_issue_details";

    public static final String ANALYTICS_APP_NOTIFICATION = "open_notification";
    public static final String ANALYTICS_APP_URL = "open_app_url";
    public static final String ANALYTICS_PAGE_ACTION = "open_app_page_action";

    public static final String ANALYTICS_READER_LOGIN = "login_reader";
    public static final String ANALYTICS_READER_LOGOUT = "logout_reader";

    /**
     * Of these public keys, sendUserProfileWithData writes only the market and language
     * properties.
     */
    public static final String ANALYTICS_USER_PROFILE_PARTYID = "partyId";
    public static final String ANALYTICS_USER_PROFILE_MARKET = "appMarket";
    public static final String ANALYTICS_USER_PROFILE_LANGUAGE = "appLanguage";
    public static final String ANALYTICS_USER_PROFILE_SALESPLAN = "salesPlanAff";
    public static final String ANALYTICS_USER_PROFILE_ABONUM = "aboNum";

    private static final String TAG = "AnalyticManager";

    /**
     * Keys for the map built by getUserData. Only reader_id is read back here, and its value is
     * sent under the readerId user property.
     */
    private static final String ANALYTICS_USER_PROFILE_NAME = "name";
    private static final String ANALYTICS_USER_PROFILE_EMAIL = "email";
    private static final String ANALYTICS_USER_PROFILE_READER_ID = "readerId";
    private static final String ANALYTICS_USER_PROFILE_ID = "reader_id";
    private static final String ANALYTICS_USER_PROFILE_NEWSLETTER = "newsletter";
    private static final String ANALYTICS_USER_PROFILE_CUSTOM_DATA = "customData";
    private static final String ANALYTICS_USER_PROFILE_STATUS_ANONYMOUS = "anonymous";


    private static final AnalyticManager ourInstance = new AnalyticManager();

    /**
     * Null until initialize runs; logEvent and sendUserProfileWithData dereference it without a
     * check.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    public static AnalyticManager getInstance()
    {
        return ourInstance;
    }

    private AnalyticManager() { }

    public void initialize(Context theContext)
    {
        // Default parameters are merged into every event logged afterwards, so app id, version and
        // user id need not be added to each event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(theContext);
        Bundle bundle = new Bundle();
        bundle.putString("app_id", AppConfiguration.getAppId());
        bundle.putString("app_version", AppConfiguration.getAppVersion());
        bundle.putString("user_id", AppConfiguration.getUserId());

        mFirebaseAnalytics.setDefaultEventParameters(bundle);
    }

    public void logEvent(String theEventName)
    {
        // Logs the event with no parameter bundle, so only the defaults set in initialize travel
        // with it.
        logEvent(theEventName, null);
    }

    public void logEvent(String theEventName, Bundle theParams)
    {
        mFirebaseAnalytics.logEvent(theEventName, theParams);
    }

    public void sendUserProfile()
    {
        // getUserData returns null when no reader session is active, and sendUserProfileWithData
        // treats that as anonymous.
        Map<String,Object> theUserData = getUserData();

        sendUserProfileWithData(theUserData);
    }

    public void sendUserProfileWithData(Map<String,Object> theUserData)
    {
        // Needs CountryManager to have a selected country with a selected language, since both
        // codes are read directly.
        String theUserId = AppConfiguration.getUserId();
        Country theSelectedCountry = CountryManager.getInstance().getSelectedCountry();
        String theMarket = theSelectedCountry.getCode();
        String theLanguage = theSelectedCountry.getSelectedLanguage().getCode();
        // Status starts as the literal anonymous and is replaced by the map's reader_id entry only
        // when validateData passes. For a reader with id 42 the map holds "42", so readerId is set
        // to "42".
        String theReaderStatus = ANALYTICS_USER_PROFILE_STATUS_ANONYMOUS;
        if(validateData(theUserData))
            theReaderStatus = (String) theUserData.get(ANALYTICS_USER_PROFILE_ID);

        // Each value is sent only when non-null, so a missing value leaves any earlier setting in
        // place rather than clearing it.
        if(theUserId != null)
        {
            mFirebaseAnalytics.setUserId(theUserId);
        }

        // Null here only when reader_id is present but maps to null, because the anonymous default
        // is non-null.
        if(theReaderStatus != null)
        {
            mFirebaseAnalytics.setUserProperty(ANALYTICS_USER_PROFILE_READER_ID, theReaderStatus);
        }

        if(theMarket != null)
        {
            mFirebaseAnalytics.setUserProperty(ANALYTICS_USER_PROFILE_MARKET, theMarket);
        }

        if(theLanguage != null)
        {
            mFirebaseAnalytics.setUserProperty(ANALYTICS_USER_PROFILE_LANGUAGE, theLanguage);
        }
    }

    /**
     * True only for a non-null map that has a reader_id key; the value under that key is not
     * checked.
     */
    private Boolean validateData(Map<String,Object> thePayload)
    {
        if(thePayload == null)
            return false;

        if(!thePayload.containsKey(ANALYTICS_USER_PROFILE_ID))
        {
            return false;
        }
        return true;
    }

    private Boolean isUserSession()
    {
        return Reader.getInstance().isUserSession();
    }

    /**
     * Gathers name, email, newsletter flag, non-empty custom data and, for a positive reader id,
     * the id as text, all from the Reader singleton.
     */
    private Map<String,Object> getUserData()
    {
        if (isUserSession())
        {
            Map<String, Object> theUserData = new HashMap<>();
            String theFirstName = Reader.getInstance().firstName;
            String theSurname = Reader.getInstance().lastName;
            // Joins first and last names with a space when both exist, uses whichever one exists
            // otherwise, and stays empty when both are null. A first name "Ann" with no surname
            // gives "Ann".
            String theName = "";
            
            if(theFirstName != null || theSurname != null) {
                if(theFirstName != null && theSurname != null) {
                    theName = theFirstName + " " + theSurname;
                } else if(theFirstName != null) {
                    theName = theFirstName;
                } else if(theSurname != null) {
                    theName = theSurname;
                }
            }

            theUserData.put(ANALYTICS_USER_PROFILE_NAME,theName);
            theUserData.put(ANALYTICS_USER_PROFILE_EMAIL, Reader.getInstance().email);
            // The newsletter flag is stored as the text true or false.
            theUserData.put(ANALYTICS_USER_PROFILE_NEWSLETTER, String.valueOf(Reader.getInstance().isSubscribeNewsletter));

            JSONObject theCustomData = Reader.getInstance().customData;
            if(theCustomData != null)
            {
                // An empty JSON object is left out, so the map only carries custom data that has
                // keys.
                if(theCustomData.length() > 0)
                    theUserData.put(ANALYTICS_USER_PROFILE_CUSTOM_DATA, theCustomData);
            }

            // Ids of zero or below count as unset, which leaves reader_id out and makes the
            // profile anonymous.
            if (Reader.getInstance().id > 0L)
            {
                theUserData.put(ANALYTICS_USER_PROFILE_ID, String.valueOf(Reader.getInstance().id));
            }

            return theUserData;
        }
        else
        {
            // Without a session the caller gets null, which validateData rejects.
            return null;
        }
    }

}
