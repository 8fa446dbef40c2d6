package com.zenvalin.magazine.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that holds the push token and the last push message, which the shelf acts on.
 */
public class PushNotificationManager {
    private static final PushNotificationManager ourInstance = new PushNotificationManager();

    public static PushNotificationManager getInstance() {
        return ourInstance;
    }

    public String token;
    public Map<String, String> message;
    public Map<String, String> pendingMessage;
    public RemoteMessage.Notification notification;
    public JSONObject issueData = new JSONObject();

    private PushNotificationManager() {
    }

    /**
     * A notification tapped while the app was in the background opens it with the message data
     * as intent extras; those become the message when they carry an "action".
     */
    public void handleIntent(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = activity.getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || extras.getString("action") == null) {
            return;
        }

        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        message = data;
    }
}
