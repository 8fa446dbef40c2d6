package com.zenvalin.magazine.managers;

import android.util.Log;

import com.zenvalin.magazine.models.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Collects app logs and sends them to the server in batches, as the bundle's settings say:
 * "app_log_options" {"enabled": bool (false), "batch_size": int (10)} and "app_severity_log",
 * the lowest level sent ("info", "warning" or "error"; "automatic" sends every level; any other
 * value, such as "none", sends nothing). Until updateConfigs has read the bundle, nothing is
 * collected. A batch is sent as {"logs":[{"level","category","message","date"}]}, date in epoch
 * milliseconds; a batch that fails to send is dropped.
 */
public class LogManager {
    private static final String TAG = "LogManager";
    private static final List<String> LEVELS = Arrays.asList("info", "warning", "error");

    private static final LogManager ourInstance = new LogManager();

    public static LogManager getInstance() {
        return ourInstance;
    }

    private boolean enabled = false;
    private int batchSize = 10;
    private String severity = "automatic";
    private JSONArray logs = new JSONArray();

    private LogManager() {
        // The bundle is not read here: the bundle itself logs while it is being built.
    }

    /**
     * Reads the log settings of the current bundle.
     */
    public synchronized void updateConfigs() {
        JSONObject options = Bundle.getInstance().getLogOptions();
        enabled = options != null && options.optBoolean("enabled", false);
        batchSize = options != null ? Math.max(1, options.optInt("batch_size", 10)) : 10;
        severity = Bundle.getInstance().getAppSeverityLog();
    }

    /**
     * Adds a log entry of level "info", "warning" or "error".
     */
    public synchronized void addLog(String level, String category, String message) {
        if (!enabled || !isLevelSent(level)) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("level", level);
            entry.put("category", category);
            entry.put("message", message);
            entry.put("date", System.currentTimeMillis());
            logs.put(entry);
        } catch (JSONException e) {
            Log.e(TAG, "addLog - " + e);
            return;
        }
        if (logs.length() >= batchSize) {
            sendLogs();
        }
    }

    private boolean isLevelSent(String level) {
        if ("automatic".equals(severity)) {
            return true;
        }
        int minimum = LEVELS.indexOf(severity);
        return minimum >= 0 && LEVELS.indexOf(level) >= minimum;
    }

    private void sendLogs() {
        String body;
        try {
            body = new JSONObject().put("logs", logs).toString();
        } catch (JSONException e) {
            Log.e(TAG, "sendLogs - " + e);
            return;
        } finally {
            logs = new JSONArray();
        }
        NetworkManager.getInstance().sendLogs(body, new NetworkManager.NetworkManagerCallback() {
            @Override
            public void onNetworkManagerResponse(Object response) {
            }

            @Override
            public void onNetworkManagerFailure(Throwable t) {
                Log.w(TAG, "sendLogs failed - " + t.getMessage());
            }
        });
    }
}
