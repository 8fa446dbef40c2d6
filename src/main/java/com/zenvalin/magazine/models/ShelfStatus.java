/*
 * Tracks shelf refresh state in one shared instance: a map from issue id to a last-updated number,
 * the shelf's last-update text, and flags for subscription and opt-in registration and validation.
 * Setters change memory only; save writes all fields as plain JSON to a private file, and load
 * reads that file back and replaces the fields. The constructor starts from empty defaults and
 * does not read the file, so load must be called to restore saved state.
 */
package com.zenvalin.magazine.models;

import android.content.Context;

import com.zenvalin.magazine.managers.ApplicationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class model that track status of the shelf.
 */

public class ShelfStatus {

    /**
     * One name serves openFileOutput, openFileInput and getFileStreamPath, so save, load and the
     * cache check all use the same private file.
     */
    private final String LOCAL_DATA_SHELF_FILE = "status.json";
    /**
     * The constructor touches no files, so creating this instance at class initialisation needs no
     * application context.
     */
    private static final ShelfStatus ourInstance = new ShelfStatus();

    /**
     * These keys are shared by save and load; renaming one makes files written earlier fail to
     * load at that key.
     */
    private final String issuesLastUpdatedKey = "issues_last_updated";
    private final String shelfLastUpdatedKey = "shelf_last_updated";
    private final String subscribeStatusKey = "is_subscribed";
    private final String optinRegisteredStatusKey = "is_optin_registered";
    private final String optinValidatedStatusKey = "is_optin_validated";

    /**
     * Maps each issue id to the long passed to setLastUpdatedForIssue.
     */
    private JSONObject issuesLastUpdated;
    private String shelfLastUpdate;
    private Boolean subscribeStatus;
    private Boolean optinRegisteredStatus;
    private Boolean optinValidatedStatus;

    public static ShelfStatus getInstance() {
        return ourInstance;
    }

    public ShelfStatus() {
        issuesLastUpdated = new JSONObject();
        // Defaults are non-null, so a save before any setter call still writes every key and a
        // later load finds them.
        shelfLastUpdate = "";
        subscribeStatus = false;
        optinRegisteredStatus = false;
        optinValidatedStatus = false;
    }

    /**
     * Save the status as JSON to a file in permanent storage
     */
    public void save() {

        // A fresh object each time, so the file holds exactly the current fields and nothing left
        // over from earlier saves.
        JSONObject dataToStore = new JSONObject();
        try {
            dataToStore.put(issuesLastUpdatedKey, issuesLastUpdated);
            dataToStore.put(shelfLastUpdatedKey, shelfLastUpdate);
            dataToStore.put(subscribeStatusKey, subscribeStatus);
            dataToStore.put(optinRegisteredStatusKey, optinRegisteredStatus);
            dataToStore.put(optinValidatedStatusKey, optinValidatedStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FileOutputStream outputStream;
        try {
            // MODE_PRIVATE replaces the previous contents rather than appending.
            outputStream = ApplicationManager.getInstance().getApplicationContext().openFileOutput(LOCAL_DATA_SHELF_FILE, Context.MODE_PRIVATE);
            outputStream.write(dataToStore.toString().getBytes());
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Is available for read the local cache or not.
     */
    public boolean isLocalCacheAvailable() {
        // check if available
        File statusFile = getShelfStatusFile();
        return statusFile != null && statusFile.exists();
    }

    /**
     * Returns null when there is no file; lines are joined without separators, which still gives
     * the same JSON because save writes it on one line.
     */
    private String loadStatusFile() throws IOException {
        // only when local cache is available
        if (isLocalCacheAvailable()) {
            FileInputStream fis;
            fis = ApplicationManager.getInstance().getApplicationContext().openFileInput(LOCAL_DATA_SHELF_FILE);
            InputStreamReader isr = new InputStreamReader(fis);
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(isr);
            try {
                String read = bufferedReader.readLine();
                while (read != null) {
                    sb.append(read);
                    read = bufferedReader.readLine();
                }
            } finally {
                // Closing the BufferedReader also closes the InputStreamReader and the
                // FileInputStream beneath it.
                bufferedReader.close();
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * load the stored shelf status data object.
     */
    public void load() {
        // Fields are replaced one at a time, so if a key is missing the fields already read keep
        // the new values and the later ones keep their in-memory values; for example, a file
        // without "is_subscribed" updates the issue map and last-update text only.
        try {
            String jsonData = loadStatusFile();
            if (jsonData != null) {
                JSONObject deserializedData = new JSONObject(jsonData);
                // The whole in-memory map is replaced, so per-issue times set since the last save
                // are dropped.
                issuesLastUpdated = deserializedData.getJSONObject(issuesLastUpdatedKey);
                shelfLastUpdate = deserializedData.getString(shelfLastUpdatedKey);
                subscribeStatus = deserializedData.getBoolean(subscribeStatusKey);
                optinRegisteredStatus = deserializedData.getBoolean(optinRegisteredStatusKey);
                optinValidatedStatus = deserializedData.getBoolean(optinValidatedStatusKey);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * set the last update for a shelf
     */
    public void setShelfLastUpdate(String lastUpdate) {
        // Passing null makes save drop this key, because org.json's put removes a key given null,
        // and the next load then stops at it.
        shelfLastUpdate = lastUpdate;
    }

    /**
     * get last update for shelf.
     */
    public String getShelfLastUpdate() {
        return shelfLastUpdate;
    }

    /**
     * add a lastUpdated time to an issue
     */
    public void setLastUpdatedForIssue(long lastUpdated, String issueId) {
        try {
            // Overwrites any earlier value for the same issue id; nothing is written to disk until
            // save.
            issuesLastUpdated.put(issueId, lastUpdated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set Subscribe Status
     */
    public void setSubscribeStatus(Boolean isSubscribe) {
        subscribeStatus = isSubscribe;
    }

    /**
     * Set is optin registered
     */
    public void setOptinRegisteredStatus(Boolean isOptinRegistered) {
        optinRegisteredStatus = isOptinRegistered;
    }

    /**
     * Set is optin validated
     */
    public void setOptinValidatedStatus(Boolean isOptinValidated) {
        // As with the other Boolean setters, a null value is dropped from the saved JSON and makes
        // the next load stop at this key.
        optinValidatedStatus = isOptinValidated;
    }

    /**
     * Return if subscribe
     */
    public Boolean getSubscribeStatus() {
        // A Boolean object, so it is null if the setter was given null.
        return subscribeStatus;
    }

    /**
     * return is optin registered
     */
    public Boolean getOptinRegisteredStatus() {
        return optinRegisteredStatus;
    }

    /**
     * return is optin validated
     */
    public Boolean getOptinValidatedStatus() {
        return optinValidatedStatus;
    }

    /**
     * return the lastUpdated time for an issue
     */
    public long lastUpdatedForIssue(String issueId) {
        // 0 is returned both for an issue with no entry and for a stored value that cannot be read
        // as a long.
        long lastUpdated = 0;
        try {
            if (issuesLastUpdated.has(issueId)) {
                lastUpdated = issuesLastUpdated.getLong(issueId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lastUpdated;
    }

    private File getShelfStatusFile() {
        return ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(LOCAL_DATA_SHELF_FILE);
    }

}
