/*
 * Contract between the React Native native modules and the hosting activity. Six accessors let the
 * activity and ReactEventsManager share the instance manager, events manager and bundle loader.
 * The remaining methods are the actions ReactManager forwards from JS, and most of them carry a
 * React Native Callback for replying to JS.
 */
package com.zenvalin.react;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenvalin.magazine.models.Issue;

import org.json.JSONObject;

public interface ReactActivityInterface {
    public void setInstanceManager(ReactInstanceManager manager);
    public ReactInstanceManager getInstanceManager();
    /**
     * Called by the ReactEventsManager constructor to inject itself. ReactActivity implements the
     * six accessors and leaves the actions to its subclasses.
     */
    public void setEventsManager(ReactEventsManager manager);
    public ReactEventsManager getEventsManager();
    public ReactRemoteBundleLoader getRemoteBundleLoader();
    public void setRemoteBundleLoader(ReactRemoteBundleLoader remoteBundleLoader);
    public void loaded();
    public void openStory(JSONObject story, Callback callback);
    public void loadMoreStoryWithCallback(Callback callback);
    public void openSubscribeScreen(Callback callback);
    public void openPinScreen();
    public void openSideMenu();
    public void openSignInScreen(Callback callback);
    public void openSignUpScreen(Callback callback);
    public void openProfileScreen(Callback callback);
    public void logoutUser(Callback callback);
    public void openInfoScreen();
    public void refresh(Callback callback);
    public void resetCategory(Callback callback);
    public void updateCategory(WritableMap params);
    public void updateTab(String tab);
    public void triggerBannerAction(JSONObject params, Callback callback);
    public void previewIssue(Issue issue, String hashtag, Callback callback);
    public void triggerIssueAction(Issue issue, Callback callback);
    public void deleteIssue(Issue issue, Callback callback);
    public void updateIssue(Issue issue, Callback callback);
    public void favouriteIssue(Issue issue, Callback callback);
    public void shareIssue(Issue issue, Callback callback);
    public void exceptionHandler(String exception);
    public WritableMap getProperties();
}
