package com.zenvalin.magazine.models;

import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.PurchaseManager;
import com.zenvalin.magazine.utils.events.ArchiveIssueCompleteEvent;
import com.zenvalin.magazine.utils.jobs.DownloadIssueJob;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.react.ReactModel;
import com.zenvalin.react.ReactUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One issue of the shelf, built from an entry of the shelf manifest. Its content lives in the
 * folder files/<name>, which the download unzips into and ArchiveIssueJob deletes.
 */
public class Issue implements ReactModel {

    private static final String TAG = "Issue";

    private final String name;
    private final String id;
    private final String localeParentId;
    private final String folderId;
    private final String title;
    private final String info;
    private final String date;
    private final Date objDate;
    private final String cover;
    private final String url;
    private final String webUrl;
    private final String productId;
    private final String unlockType;
    private final long size;
    private final long lastUpdated;
    private final boolean preInstall;
    private final JSONObject customAction;

    private List<String> categories;
    private List<String> screenShots;
    private List<String> previewUrls;

    private String price;
    private ProductDetails productDetails;
    private boolean purchased;

    /**
     * The status shown on the shelf: a resting value from getIssueStatus(), or a transient one
     * ("connecting", "downloading", "extracting", "opening", "purchasing", "unpriced", "none")
     * set by the callers while work is in progress.
     */
    private String status;
    private boolean updateAvailable;
    private boolean favourited;
    private boolean updating;

    private IssueListener listener;
    private DownloadIssueJob downloadJob;
    private Book book;

    public Issue(JSONObject issueData) throws JSONException {
        name = issueData.getString("name");
        id = issueData.getString("id");
        // Lookups by id call equals on these two, so they are never null.
        localeParentId = issueData.optString("locale_parent_id", "");
        folderId = issueData.optString("folder_id", "");
        title = issueData.optString("title", "");
        info = issueData.optString("info", "");
        date = issueData.optString("date", "");
        objDate = parseDate(date);
        cover = issueData.optString("cover", null);
        url = issueData.optString("url", null);
        webUrl = issueData.optString("web_url", null);
        productId = issueData.isNull("product_id") ? null : issueData.getString("product_id");
        unlockType = issueData.optString("unlock_type", "free");
        size = issueData.optLong("size", 0);
        lastUpdated = issueData.optLong("last_updated", 0);
        preInstall = issueData.optBoolean("pre_install", false);
        customAction = issueData.optJSONObject("custom_action");
        status = getIssueStatus();
    }

    // "yyyy-MM-dd" leading part of the date; the rest (a time) is ignored by parse.
    private static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    // Status

    /**
     * The resting status: "downloaded" while the unpacked folder is on disk (and no archive of a
     * download is left beside it), otherwise from the unlock type and the purchase state.
     */
    public String getIssueStatus() {
        if (isContentOnDisk()) {
            return "downloaded";
        }
        if (purchased) {
            return "purchased";
        }
        switch (unlockType) {
            case "paid":
                return price != null ? "purchasable" : "unpriced";
            case "subscribe":
                return PurchaseManager.getInstance().getIsSubscribed() ? "remote" : "unlockable";
            case "optin":
                return (PurchaseManager.getInstance().getIsOptinRegistered() || PurchaseManager.getInstance().getIsOptinValidated()) ? "remote" : "unlockable";
            default:
                return "remote";
        }
    }

    private boolean isContentOnDisk() {
        File directory = new File(AppConfiguration.getPrivateMagazineAssetPath(name));
        return directory.isDirectory() && !DownloadIssueJob.getArchiveFile(this).exists();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The localised label of the action the current status leads to; empty when there is none.
     */
    public String getIssueAction() {
        switch (status) {
            case "remote":
            case "purchased":
                return ApplicationManager.getInstance().getString(R.string.ACTION_REMOTE_TEXT);
            case "bundled":
            case "downloaded":
                return ApplicationManager.getInstance().getString(R.string.ACTION_DOWNLOADED_TEXT);
            case "purchasable":
                return ApplicationManager.getInstance().getString(R.string.ACTION_BUY_TEXT);
            case "unlockable":
                return ApplicationManager.getInstance().getString(R.string.ACTION_UNLOCK_TEXT);
            default:
                return "";
        }
    }

    // Download, unzip and delete

    public void setListener(IssueListener listener) {
        this.listener = listener;
        // Subscribed while a listener is set, so ArchiveIssueJob's completion reaches it.
        if (listener != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        } else if (listener == null && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public IssueListener getListener() {
        return listener;
    }

    /**
     * Queues the download of the issue archive; DownloadIssueJob reports to the listener and
     * unzips into files/<name>.
     */
    public void startDownloadIssueJob() {
        downloadJob = new DownloadIssueJob(this);
        ApplicationManager.getInstance().getJobManager().addJobInBackground(downloadJob);
    }

    public boolean isIssueDownloading() {
        return downloadJob != null && !downloadJob.isCompleted();
    }

    public boolean isDownloading() {
        return isIssueDownloading();
    }

    @Subscribe
    public void onEventMainThread(ArchiveIssueCompleteEvent event) {
        // Every subscribed issue gets the event; only the archived object answers.
        if (event.getIssue() == this && listener != null) {
            listener.onIssueDeleteFinished(this, new android.os.Bundle());
        }
    }

    /**
     * Reads the book of the just unpacked issue, with its pages, and keeps it until
     * deleteIssueContent().
     */
    public void extractIssueContent() {
        try {
            book = Book.fromIssue(this);
        } catch (Exception e) {
            Log.e(TAG, TAG + " - extractIssueContent, error = " + e.getLocalizedMessage());
        }
    }

    /**
     * Drops the book read from the issue's files, once they are deleted.
     */
    public void deleteIssueContent() {
        book = null;
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("name", name);
        map.putString("id", id);
        map.putString("locale_parent_id", localeParentId);
        map.putString("folder_id", folderId);
        map.putString("title", title);
        map.putString("info", info);
        map.putString("date", date);
        map.putString("cover", cover);
        map.putString("url", url);
        map.putString("web_url", webUrl);
        map.putString("product_id", productId);
        map.putString("unlock_type", unlockType);
        map.putDouble("size", size);
        map.putDouble("last_updated", lastUpdated);
        map.putBoolean("pre_install", preInstall);
        map.putArray("categories", ReactUtil.stringListToArray(categories));
        map.putArray("screenshots", ReactUtil.stringListToArray(screenShots));
        map.putArray("preview_urls", ReactUtil.stringListToArray(previewUrls));
        map.putString("status", status);
        map.putString("price", price);
        map.putInt("progress", downloadJob != null ? downloadJob.getProgress() : 0);
        map.putBoolean("update_available", updateAvailable);
        map.putBoolean("favourited", favourited);
        return map;
    }

    // Issues are the same issue when their names match (the shelf is keyed by name).
    @Override
    public boolean equals(Object other) {
        return other instanceof Issue && name.equals(((Issue) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    // Properties

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public String getLocaleParentId() {
        return localeParentId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getDate() {
        return date;
    }

    public Date getObjDate() {
        return objDate;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public long getSize() {
        return size;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isPreInstall() {
        return preInstall;
    }

    public JSONObject getCustomAction() {
        return customAction;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getScreenShots() {
        return screenShots;
    }

    public void setScreenShots(List<String> screenShots) {
        this.screenShots = screenShots;
    }

    public List<String> getPreviewUrls() {
        return previewUrls;
    }

    public void setPreviewUrls(List<String> previewUrls) {
        this.previewUrls = previewUrls;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isFavourited() {
        return favourited;
    }

    public void setFavourited(boolean favourited) {
        this.favourited = favourited;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Callbacks of the download, unzip and delete of an issue. The download and unzip ones come
     * from the job queue's thread.
     */
    public interface IssueListener {
        void onIssueDownloadStarted(Issue issue, android.os.Bundle downloadInformation);
        void onIssueDownloadProgressing(Issue issue, android.os.Bundle downloadInformation);
        void onIssueDownloadFinished(Issue issue, android.os.Bundle downloadResult);
        void onIssueDownloadError(Issue issue, Throwable error);
        void onIssueUnzipStarted(Issue issue, android.os.Bundle zipInformation);
        void onIssueUnzipProgressing(Issue issue, android.os.Bundle zipResult);
        void onIssueUnzipFinished(Issue issue, android.os.Bundle unzipResult);
        void onIssueUnzipError(Issue issue, Throwable throwable);
        void onIssueDeleteFinished(Issue issue, android.os.Bundle unzipResult);
        void onIssueDataChanged(Issue issue, android.os.Bundle information);
    }
}
