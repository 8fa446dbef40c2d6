/*
 * Downloads one asset into a given directory through NetworkManager and records the outcome. onRun
 * builds the file name and hands a callback to downloadFileWithUrl. On success the callback marks
 * the asset downloaded, saves it through the asset DAO and posts DownloadAssetCompleteEvent; on
 * failure it logs and posts DownloadAssetErrorEvent. The completed flag is set after the download
 * call returns, on cancel, on a thrown failure or through cancel(), and callers poll it with
 * isCompleted.
 */
package com.zenvalin.magazine.utils.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.models.Asset;
import com.zenvalin.magazine.utils.events.DownloadAssetCompleteEvent;
import com.zenvalin.magazine.utils.events.DownloadAssetErrorEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Job responsible to download an asset into the given directory
 */
public class DownloadAssetJob extends Job {

    private final static String TAG = "DownloadAssetJob";

    private Asset asset;
    private String directory;
    /**
     * Not assigned in the constructor, so it starts false.
     */
    private boolean completed;

    public DownloadAssetJob(Asset asset, String directory, int priority) {
        // The queue holds the job until a network is available. Jobs for the same asset id share a
        // group, and the "AssetDownload" tag marks every asset download.
        super(new Params(priority).requireNetwork().setPersistent(false).groupBy(asset.getAssetId()).addTags("AssetDownload"));
        this.asset = asset;
        this.directory = directory;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        /** Fetch the asset url and id */
        String assetUrl = asset.getAssetUrl();
        String assetId = asset.getAssetId();

        /** Construct the file name */
        String filename = (asset.getAssetType() != null && asset.getAssetType().length() > 0) ? assetId + "." + asset.getAssetType() : assetId ;

        /** Download the file on the disk */
        NetworkManager.getInstance().downloadFileWithUrl(assetUrl, filename, directory, new NetworkManager.DownloadManagerCallback() {
            @Override
            public void onDownloadComplete(String downloadedFileName) {

                asset.setAssetStatusDownload(true);
                // Writes the downloaded status to the database so other readers of the asset see
                // it.
                ApplicationManager.getInstance().getDaoSession().getAssetDao().update(asset);

                EventBus.getDefault().post(new DownloadAssetCompleteEvent(asset));
            }

            @Override
            public void onDownloadError(Throwable error) {

                Log.e(TAG, TAG + " - onDownloadError, error = " + error.getLocalizedMessage());
                EventBus.getDefault().post(new DownloadAssetErrorEvent(asset));
            }

            @Override
            public void onDownloadProgress(int percent, long downloadedBytes, long totalBytes) {

            }
        });
        // Set as soon as downloadFileWithUrl returns, not inside the callbacks, so it does not
        // record whether the download succeeded.
        completed = true;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        completed = true;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        Log.e(TAG, TAG + " - onDownloadError, error = " + throwable.getLocalizedMessage());
        completed = true;

        // The job is not retried; the failure is logged and the job counts as done.
        return new RetryConstraint(false);
    }

    public Asset getAsset() {
        return asset;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Only sets the flag; it neither removes the job from the queue nor stops the download.
     */
    public void cancel () {
        completed = true;
    }
}
