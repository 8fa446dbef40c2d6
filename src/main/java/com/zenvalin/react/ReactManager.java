/*
 * Exposes methods to JS under the module name returned by getName, and each one forwards to the
 * activity interface given at construction. Map arguments are converted to JSONObject by ReactUtil
 * before forwarding. Issue actions look the issue up by its "name" entry in the IssueManager
 * singleton. React Native invokes @ReactMethod methods off the UI thread, so activity
 * implementations that touch views must switch to the UI thread themselves.
 */
package com.zenvalin.react;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.models.Issue;

import org.json.JSONObject;

/**
 * Generic ReactNative module that connects RN methods to the application instance that implements
 * {@link ReactActivityInterface}, looking up the {@link Issue} object inside {@link IssueManager}
 * for issue actions (see {@link ReactActivityInterface} options)
 */
public class ReactManager extends ReactContextBaseJavaModule {
    /**
     * Not null-checked; every method dereferences it directly.
     */
    private ReactActivityInterface activity;

    public ReactManager(ReactApplicationContext context, ReactActivityInterface activityInterface) {
        super(context);
        activity = activityInterface;
    }

    @ReactMethod
    public void exceptionHandler(String exception){
        activity.exceptionHandler(exception);
    }

    /**
     * The JS-facing names differ from the interface: tapBanner reaches triggerBannerAction, and
     * openSubscriptions, loginAccount, signupAccount, logoutAccount and openAccount reach the
     * matching open or logout methods. JS must call these module names, not the interface names.
     */
    @ReactMethod
    public void tapBanner(ReadableMap params, Callback callback) {
        JSONObject jsonObject = ReactUtil.convertMapToJson(params);
        activity.triggerBannerAction(jsonObject, callback);
    }

    @ReactMethod
    public void openStory(ReadableMap params, Callback callback) {
        JSONObject jsonObject = ReactUtil.convertMapToJson(params);
        activity.openStory(jsonObject, callback);
    }

    @ReactMethod
    public void loadMoreStoryWithCallback(Callback callback){
        activity.loadMoreStoryWithCallback(callback);
    }

    @ReactMethod
    public void openSubscriptions(Callback callback) {
        activity.openSubscribeScreen(callback);
    }

    @ReactMethod
    public void openPinScreen() {
        activity.openPinScreen();
    }

    @ReactMethod
    public void openSideMenu(){
        activity.openSideMenu();
    }

    @ReactMethod
    public void refresh(Callback callback) {
        activity.refresh(callback);
    }

    @ReactMethod
    public void updateTab(String tab){
        activity.updateTab(tab);
    }

    @ReactMethod
    public void resetCategory(Callback callback) {
        activity.resetCategory(callback);
    }

    @ReactMethod
    public void loginAccount(Callback callback) {
        activity.openSignInScreen(callback);
    }

    @ReactMethod
    public void signupAccount(Callback callback) {
        activity.openSignUpScreen(callback);
    }

    @ReactMethod
    public void logoutAccount(Callback callback) {
        activity.logoutUser(callback);
    }

    @ReactMethod
    public void loaded() {
        activity.loaded();
    }

    @ReactMethod
    public void openAccount(Callback callback){activity.openProfileScreen(callback);}

    /**
     * If IssueManager has no issue with the given name, nothing is forwarded and the callback is
     * never invoked, so JS gets no reply. The five issue actions below behave the same way; for
     * example, an unknown name simply returns silently.
     */
    @ReactMethod
    public void previewIssue(ReadableMap params, String hashtag, Callback callback) {
        // Only the "name" entry of the map is read; the issue data handed on comes from
        // IssueManager, not from the other fields JS sent.
        Issue issue = IssueManager.getInstance().getIssueByName(params.getString("name"));
        if (issue != null) {
            activity.previewIssue(issue, hashtag, callback);
        }
    }

    @ReactMethod
    public void didPressedActionButton(ReadableMap params, Callback callback) {
        Issue issue = IssueManager.getInstance().getIssueByName(params.getString("name"));
        if (issue != null) {
            activity.triggerIssueAction(issue, callback);
        }
    }

    @ReactMethod
    public void deleteIssue(ReadableMap params, Callback callback) {
        Issue issue = IssueManager.getInstance().getIssueByName(params.getString("name"));
        if (issue != null) {
            activity.deleteIssue(issue, callback);
        }
    }

    @ReactMethod
    public void updateIssue(ReadableMap params, Callback callback) {
        Issue issue = IssueManager.getInstance().getIssueByName(params.getString("name"));
        if (issue != null) {
            activity.updateIssue(issue, callback);
        }
    }

    @ReactMethod
    public void favouriteIssue(ReadableMap params, Callback callback) {
        Issue issue = IssueManager.getInstance().getIssueByName(params.getString("name"));
        if (issue != null) {
            activity.favouriteIssue(issue, callback);
        }
    }

    @ReactMethod
    public void shareIssue(ReadableMap params, Callback callback) {
        Issue issue = IssueManager.getInstance().getIssueByName(params.getString("name"));
        if (issue != null) {
            activity.shareIssue(issue, callback);
        }
    }

    /**
     * Must equal the name JS uses to find the module, e.g. NativeModules.ReactManager.
     */
    @Override
    public String getName() {
        // The module name used by React Native
        return "ReactManager";
    }
}
