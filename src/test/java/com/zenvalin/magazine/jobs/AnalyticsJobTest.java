/*
 * Checks that favouriting an issue on the shelf reaches Firebase Analytics, by listening to the
 * measurement SDK itself rather than to AnalyticManager. The test starts the stub backend, opens
 * the shelf, and waits for the network and for a synced shelf. It then calls the bridge methods JS
 * would call. The listener is registered only after the shelf has synced, so events logged during
 * start-up are never collected. Emitted React events are a static list that persists between
 * tests, so it is cleared before the shelf starts.
 */
package com.zenvalin.magazine.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.EmittedEvent;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.zenvalin.magazine.JobSupport;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.react.ReactManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J27: what the user does on the shelf is logged through the real Firebase Analytics, seen by the
 * listener Firebase's measurement SDK calls for every event it logs (AppMeasurementSdk's
 * OnEventListener).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    private ActivityController<ShelfActivity> controller;

    @After
    public void closeShelf() {
        // Runs the shelf through the rest of its lifecycle so the next test starts a new one.
        controller.pause().stop().destroy();
    }

    // J27
    @Test
    public void favouritingAnIssueLogsItsEventWithTheIssue() throws Exception {
        JobSupport.server();
        // The mkdirs result is ignored. It returns false when the folder already exists, which is
        // harmless here.
        new File(ApplicationManager.getInstance().getFilesDir(), "Assets").mkdirs();
        // issuesSynced scans this shared list, so a SetState left over from an earlier test would
        // end the wait too early.
        DeviceEventManagerModule.getEmittedEvents().clear();
        controller = Robolectric.buildActivity(ShelfActivity.class, new Intent()).setup();
        ReactManager js = controller.get().getInstanceManager().getCurrentReactContext().getNativeModule(ReactManager.class);
        // The wait comes before loaded(), so the sync that loaded starts can reach the backend.
        JobSupport.waitFor("the backend reachable", () -> ApplicationManager.getInstance().isNetworkConnected());
        js.loaded();
        JobSupport.waitFor("the shelf data", () -> issuesSynced());

        List<Bundle> favourites = new ArrayList<>();
        // Only events with the favourite name are kept, in the order they are logged. Each add
        // holds the list's lock, so concurrent calls to the listener cannot corrupt it.
        AppMeasurementSdk.getInstance(ApplicationManager.getInstance()).registerOnMeasurementEventListener((origin, name, params, time) -> {
            if (AnalyticManager.ANALYTICS_ISSUE_FAVORITE.equals(name)) {
                synchronized (favourites) {
                    favourites.add(params);
                }
            }
        });
        // The test judges the logged events, not the replies to JS, so the callback drops its
        // arguments.
        Callback ignored = args -> { };
        js.favouriteIssue(issue("issue-2"), ignored);
        // Taking it off the favourites logs nothing: the next event logged is the next favourite's.
        js.favouriteIssue(issue("issue-2"), ignored);
        js.favouriteIssue(issue("issue-1"), ignored);
        JobSupport.waitFor("the logged events", () -> favourites.size() >= 2);
        // The wait accepts two or more events. This check narrows that to exactly two: issue-2's
        // first, then issue-1's.
        assertEquals(2, favourites.size());
        assertEquals("102", favourites.get(0).getString("issue_id"));
        assertEquals("101", favourites.get(1).getString("issue_id"));
        // With the parameters AnalyticManager set for every event.
        assertEquals("com.zenvalin.magazine", favourites.get(0).getString("app_id"));
    }

    private static boolean issuesSynced() {
        // Holds the list's lock while iterating, so nothing can be added to it mid-scan.
        synchronized (DeviceEventManagerModule.getEmittedEvents()) {
            for (EmittedEvent e : DeviceEventManagerModule.getEmittedEvents()) {
                // True once any SetState carries a non-empty issues array. The cast assumes
                // SetState data is a map.
                if (e.name.equals("SetState") && ((ReadableMap) e.data).getArray("issues").size() > 0) return true;
            }
        }
        return false;
    }

    /**
     * Only the name is set. The favourite calls here pass nothing else.
     */
    private static JavaOnlyMap issue(String name) {
        JavaOnlyMap map = new JavaOnlyMap();
        map.putString("name", name);
        return map;
    }
}
