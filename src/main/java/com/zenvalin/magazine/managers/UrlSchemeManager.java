/*
 * Stores the URI that launched an Activity in a shared singleton field, then asks Firebase Dynamic
 * Links to resolve the same intent. If the resolved link carries an action query parameter, the
 * field is replaced by a rebuilt link whose host is that action and whose query holds the
 * remaining parameters. The raw URI is sent as an analytics event right away, before the
 * asynchronous lookup finishes, so code reading urlScheme may see either the raw or the rebuilt
 * value depending on timing.
 */
package com.zenvalin.magazine.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.HashMap;
import java.util.Set;

public class UrlSchemeManager {
    private static final String TAG = "UrlSchemeManager";

    private static final UrlSchemeManager ourInstance = new UrlSchemeManager();
    public static UrlSchemeManager getInstance() {
        return ourInstance;
    }

    public Uri urlScheme;
    public Uri pendingUrlScheme;

    private UrlSchemeManager() {
        this.urlScheme = null;
        this.pendingUrlScheme = null;
    }

    public void handleIntent(Activity activity) {
        // Each early return leaves urlScheme unchanged and logs no analytics event.
        if (activity == null) {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        // Set before the lookup so the raw URI is kept when the link fails to resolve or carries
        // no action.
        UrlSchemeManager.getInstance().urlScheme = data;

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // pendingDynamicLinkData is null when the intent holds no dynamic link,
                        // which leaves the raw URI in urlScheme.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if (deepLink != null) {
                            // move the query items one level deep into the deep link
                            HashMap<String, String> otherParams = new HashMap<>();
                            String deepLinkType = null;
                            Set<String> queryParamNames = deepLink.getQueryParameterNames();
                            // If a name repeats in the query, getQueryParameter returns only its
                            // first value, so a single copy is kept.
                            for (final String queryParamName : queryParamNames) {
                                if (queryParamName.equals("action")) {
                                    deepLinkType = deepLink.getQueryParameter("action");
                                } else {
                                    otherParams.put(queryParamName, deepLink.getQueryParameter(queryParamName));
                                }
                            }

                            // Without an action parameter the resolved link is not used, and
                            // urlScheme keeps the raw intent URI.
                            if (deepLinkType != null) {
                                Uri.Builder buildDeepLink = Uri.parse("exampleapp://" + deepLinkType).buildUpon();
                                for (final String paramName : otherParams.keySet()) {
                                    buildDeepLink.appendQueryParameter(paramName, otherParams.get(paramName));
                                }
                                deepLink = buildDeepLink.build();
                                UrlSchemeManager.getInstance().urlScheme = deepLink;
                            }
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });

        Bundle params = new Bundle();
        params.putString("app_url", data.toString());
        // Runs synchronously, so the event always records the raw launch URI even when the success
        // listener later rewrites urlScheme.
        AnalyticManager.getInstance().logEvent("open_app_url", params);
    }
}
