/*
 * Holds the app's last downloaded data set (bundle, issue manifest, articles, purchases) in memory
 * as a singleton, fetches it through NetworkManager, hands each part to Bundle, PurchaseManager,
 * IssueManager and ArticleManager, and caches it in two private files. downloadData and
 * downloadDataPreviewMode share one path: processData/updateData first, then the listener, then
 * saveData, which writes the full JSON and a trimmed copy with the bundle properties, banners, and
 * at most five issues and five articles. loadData rebuilds the same state from the full file
 * without the network, while loadSmallData only parses and returns the trimmed file. One listener
 * field receives every outcome.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;
import android.util.Log;

import com.zenvalin.magazine.models.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    private static final String TAG = "DataManager";
    /**
     * Created eagerly when the class initializes, so every caller shares these four fields and the
     * one listener.
     */
    private static final DataManager ourInstance = new DataManager();
    private final String LOCAL_DATA_FILE = "data.json";                     // bundle data file
    private final String LOCAL_SMALL_DATA_FILE = "small-data.json";         // bundle small data
    /**
     * The four parts below are replaced wholesale by updateData; they start as empty containers so
     * getters return non-null values before any data has been processed.
     */
    private JSONObject bundle;
    private JSONArray issues;
    private JSONObject articles;
    private JSONObject purchases;
    /**
     * Only one listener is kept, and setting another replaces it; every notifying site checks for
     * null, so with no listener outcomes are only logged.
     */
    private DataManagerListener mListener;

    private DataManager() {
        bundle = new JSONObject();
        issues = new JSONArray();
        articles = new JSONObject();
        purchases = new JSONObject();
    }

    public static DataManager getInstance() {
        return ourInstance;
    }

    public DataManagerListener getListener() {
        return mListener;
    }

    public void setListener(DataManagerListener listener) {
        mListener = listener;
    }

    /**
     * Checks only that the file exists, not that it holds parsable JSON; loadData can still fail
     * afterwards.
     */
    public boolean isLocalCacheAvailable() {
        File dataFile = ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(LOCAL_DATA_FILE);
        return (dataFile != null && dataFile.exists());
    }

    /**
     * Builds the small copy from the fields, not from data, so it must run after processData has
     * stored the same response. A failed write of the full file is printed and skipped, and the
     * small copy is still attempted.
     */
    private void saveData(JSONObject data) {
        try (FileOutputStream outputStream = ApplicationManager.getInstance().getApplicationContext().openFileOutput(LOCAL_DATA_FILE, Context.MODE_PRIVATE)) {
            outputStream.write(data.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        //save small data
        try {
            JSONObject smallData = new JSONObject();
            // insert bundle
            JSONObject bundleProperty = getBundle().getJSONObject("properties");
            smallData.put("bundle", bundleProperty);

            // insert banners
            smallData.put("banners", bundleProperty.getJSONArray("app_banners"));

            // insert issues
            JSONArray issues = new JSONArray();
            // Takes the first entries of the manifest in its given order: 12 issues give indexes 0
            // to 4, 3 issues give all three.
            int maxCountIssues = Math.min(getIssues().length(), 5);
            for(int i=0; i < maxCountIssues; i++) {
                issues.put(getIssues().getJSONObject(i));
            }
            smallData.put("issues", issues);

            // insert articles
            JSONArray articles = new JSONArray();
            // The articles object must contain a "records" array, capped at five the same way as
            // the issues.
            JSONArray records = getArticles().getJSONArray("records");
            int maxCountArticles = Math.min(records.length(), 5);
            for(int i=0; i < maxCountArticles; i++) {
                articles.put(records.getJSONObject(i));
            }
            smallData.put("articles", articles);
            saveSmallData(smallData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the file is absent and only logs a failed delete; the in-memory fields are
     * left as they are.
     */
    public void removeDataFile() {
        File file = ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(LOCAL_DATA_FILE);
        if (file != null && file.exists()) {
            if(!file.delete()) {
                Log.e(TAG, "failed remove data file");
            }
        }
    }

    /**
     * Joins lines without separators; text written by saveData is a single line from
     * JSONObject.toString, so nothing is lost. A missing file surfaces as FileNotFoundException
     * from openFileInput.
     */
    private String loadDataFile() throws IOException {
        FileInputStream mInputStream = ApplicationManager.getInstance().getApplicationContext().openFileInput(LOCAL_DATA_FILE);
        InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader mBufferedReader = new BufferedReader(mInputStreamReader)) {
            String text = mBufferedReader.readLine();
            while (text != null) {
                sb.append(text);
                text = mBufferedReader.readLine();
            }
        }
        return sb.toString();
    }

    /**
     * Reports nothing to the listener and returns nothing. Only unparsable text reaches the JSON
     * branch here, since a parsable object lacking one of its parts is caught and printed inside
     * processData.
     */
    public void loadData() {
        String result = null;
        try {
            result = loadDataFile();
            processData(new JSONObject(result));
        } catch (JSONException e) {
            Log.e(getClass().getName(), "processing error (invalid json): " + e);
            LogManager.getInstance().addLog("warning", "Bundle", "loadData: processing error (invalid json) = " + e.getLocalizedMessage());
        } catch (IOException ee) {
            Log.e(getClass().getName(), "processing error (buffer error): " + ee);
            LogManager.getInstance().addLog("warning", "Bundle", "loadData: processing error (buffer error) = " + ee.getLocalizedMessage());
        }
    }

    // Returns false when data is null or lacks one of its parts.
    private boolean processData(JSONObject data) {
        if(data == null)
            return false;

        try {
            // All four reads in updateData happen before any manager call, so a missing part stops
            // processing before the managers see anything, though parts already read stay stored
            // in the fields.
            updateData(data);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each getJSONObject/getJSONArray throws when its key is absent or has the wrong type, which
     * processData turns into false.
     */
    private void updateData(JSONObject data) throws JSONException {
        setBundle(data.getJSONObject("bundle"));
        setIssues(data.getJSONArray("manifest"));
        setArticles(data.getJSONObject("articles"));
        setPurchases(data.getJSONObject("purchases"));

        // Bundle data processing
        Bundle.getInstance().processData(getBundle());

        // Purchases processing
        PurchaseManager.getInstance().processData(getPurchases());

        // Issues processing
        IssueManager.getInstance().processData(getIssues());

        // Articles processing
        ArticleManager.getInstance().processData(getArticles());
    }

    /**
     * When offline, the failure is reported at once and no request is made; null params means the
     * request carries no pin.
     */
    public void downloadData() {
        if(!ApplicationManager.getInstance().isNetworkConnected()) {
            if(getListener() != null) {
                getListener().onDataDownloadFailed(new Throwable("No Internet Connection"));
            }
            return;
        }

        NetworkManager.getInstance().appData(null, new NetworkManager.NetworkManagerCallback() {
            @Override
            public void onNetworkManagerResponse(Object response) {
                JSONObject result = (JSONObject)response;

                // Process Data; data that lacks one of its parts is a failure and is not saved
                if (!processData(result)) {
                    // Routes invalid data through this callback's own failure handler, so it is
                    // logged and reported exactly like a network error.
                    onNetworkManagerFailure(new Throwable("Invalid data"));
                    return;
                }
                if(getListener() != null) {
                    // The listener hears of success before the files are written, so a listener
                    // that reads the cache files right away still sees the previous contents.
                    getListener().onDataDownloaded();
                }

                // Save Data
                saveData(result);
            }

            @Override
            public void onNetworkManagerFailure(Throwable throwable) {
                // Failures go to the system log, the listener and LogManager.
                Log.e(TAG, "DownloadDataError = " + throwable.getMessage());
                if(getListener() != null) {
                    getListener().onDataDownloadFailed(throwable);
                }
                LogManager.getInstance().addLog("warning", "Bundle", "downloadData: failed with error = " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Same flow as downloadData, except that the pin is sent when given, the response's app id and
     * token are stored first, and stored issues and articles are deleted before processing.
     */
    public void downloadDataPreviewMode(final String pinCode) {
        if(!ApplicationManager.getInstance().isNetworkConnected()) {
            if(getListener() != null) {
                getListener().onDataDownloadFailed(new Throwable("No Internet Connection"));
            }
            return;
        }

        // Prepare request params
        Map<String, String> requestParams = new HashMap<>();
        // With a null pin the request has no params, yet the database cleanup below still happens.
        if(pinCode != null) {
            requestParams.put("pin", pinCode);
        }

        NetworkManager.getInstance().appData(requestParams, new NetworkManager.NetworkManagerCallback() {
            @Override
            public void onNetworkManagerResponse(Object response) {
                JSONObject result = (JSONObject)response;

                // Update App ID & Access Token; without them the preview fails before the Db is
                // cleaned
                try {
                    // Both credentials are read before anything is deleted; if either is missing,
                    // the JSONException ends in the failure path with the database untouched.
                    JSONObject bundleObj = result.getJSONObject("bundle");
                    Bundle.getInstance().setAppId(bundleObj.getString("app_id"));
                    Bundle.getInstance().setAccessToken(bundleObj.getString("access_token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onNetworkManagerFailure(e);
                    return;
                }

                // Clean Db
                IssueManager.getInstance().deleteIssues();
                ArticleManager.getInstance().deleteArticles();

                // Process Data; data that lacks one of its parts is a failure and is not saved
                if (!processData(result)) {
                    onNetworkManagerFailure(new Throwable("Invalid data"));
                    return;
                }
                if(getListener() != null) {
                    getListener().onDataDownloaded();
                }

                // Save Data To File
                saveData(result);
            }

            @Override
            public void onNetworkManagerFailure(Throwable throwable) {
                Log.e(TAG, "DownloadDataError = " + throwable.getMessage());
                if(getListener() != null) {
                    getListener().onDataDownloadFailed(throwable);
                }
                LogManager.getInstance().addLog("warning", "Bundle", "downloadDataPreviewMode: failed with error = " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Like isLocalCacheAvailable but for the trimmed file written by saveSmallData.
     */
    public boolean isLocalCacheSmallDataAvailable() {
        File dataFile = ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(LOCAL_SMALL_DATA_FILE);
        return (dataFile != null && dataFile.exists());
    }

    public void removeSmallDataFile() {
        File file = ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(LOCAL_SMALL_DATA_FILE);
        if (file != null && file.exists()) {
            if(!file.delete()) {
                Log.e(TAG, "failed remove data file");
            }
        }
    }

    /**
     * MODE_PRIVATE overwrites any earlier small file; a write error is printed and ignored.
     */
    private void saveSmallData(JSONObject data) {
        try (FileOutputStream outputStream = ApplicationManager.getInstance().getApplicationContext().openFileOutput(LOCAL_SMALL_DATA_FILE, Context.MODE_PRIVATE)) {
            outputStream.write(data.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String loadSmallDataFile() throws IOException {
        FileInputStream mInputStream = ApplicationManager.getInstance().getApplicationContext().openFileInput(LOCAL_SMALL_DATA_FILE);
        InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader mBufferedReader = new BufferedReader(mInputStreamReader)) {
            String text = mBufferedReader.readLine();
            while (text != null) {
                sb.append(text);
                text = mBufferedReader.readLine();
            }
        }
        return sb.toString();
    }

    /**
     * Returns the parsed trimmed data without passing it to any manager, or null when the file is
     * missing or unparsable.
     */
    public JSONObject loadSmallData() {
        String result = null;
        try {
            result = loadSmallDataFile();
            return new JSONObject(result);
        } catch (JSONException e) {
            Log.e(getClass().getName(), "processing error (invalid json): " + e);
            LogManager.getInstance().addLog("warning", "Bundle", "loadSmallData: processing error (invalid json) = " + e.getLocalizedMessage());
        } catch (IOException ee) {
            Log.e(getClass().getName(), "processing error (buffer error): " + ee);
            LogManager.getInstance().addLog("warning", "Bundle", "loadSmallData: processing error (buffer error) = " + ee.getLocalizedMessage());
        }
        return null;
    }

    public JSONObject getBundle() {
        return bundle;
    }

    public void setBundle(JSONObject bundle) {
        this.bundle = bundle;
    }

    public JSONArray getIssues() {
        return issues;
    }

    public void setIssues(JSONArray issues) {
        this.issues = issues;
    }

    public JSONObject getArticles() {
        return articles;
    }

    public void setArticles(JSONObject articles) {
        this.articles = articles;
    }

    public JSONObject getPurchases() {
        return purchases;
    }

    public void setPurchases(JSONObject purchases) {
        this.purchases = purchases;
    }

    /**
     * onDataDownloaded fires only after processing succeeds; onDataDownloadFailed covers no
     * connection, network errors, invalid data and missing preview credentials.
     */
    public interface DataManagerListener {
        void onDataDownloaded();
        void onDataDownloadFailed(Throwable throwable);
    }
}
