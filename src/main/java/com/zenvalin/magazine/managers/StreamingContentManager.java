package com.zenvalin.magazine.managers;

import android.util.Log;

import com.zenvalin.magazine.models.Asset;
import com.zenvalin.magazine.utils.jobs.DownloadAssetJob;

import java.io.File;
import java.util.List;

public class StreamingContentManager {
	private static final String TAG = "StreamingContentManager";

    private static final String ASSETS_PATH_COMPONENT = "Assets";
    /**
     * Set by createDirectoryAssets and points at filesDir/Assets whether or not the directory
     * could be created.
     */
    public File assetsFile;
    public String path;

    public StreamingContentManager() {
        this.createDirectoryAssets();
    }

    //Create assets directory
    public void createDirectoryAssets() {
        this.assetsFile = new File(ApplicationManager.getInstance().getApplicationContext().getFilesDir(), ASSETS_PATH_COMPONENT);
        if (!this.assetsFile.exists()) {
            // mkdirs returns false when the directory could not be made; only a debug line is
            // logged, and the path below is still built.
            boolean folderCreate = this.assetsFile.mkdirs();
            if (!folderCreate) {
                Log.d(TAG, "Assets Folder failed created");
            }
        }
        this.path = "file://" + this.assetsFile.getAbsolutePath() + File.separator;
    }

    //Download list of assets
    public void downloadAssets(List<Asset> list) {
        for (Asset asset : list) {
            this.downloadAsset(asset);
        }
    }

    //Download single asset
    public void downloadAsset(Asset asset) {
        this.addAssetToQueue(asset);
    }

    //Queue every asset that is not downloaded yet
    public void checkAssetsQueue(List<Asset> list) {
        for (Asset asset : list) {
            // Assets whose download status is true are skipped, whereas downloadAssets queues
            // every asset in its list with no such check.
            if (!asset.getAssetStatusDownload()) {
                DownloadAssetJob job = new DownloadAssetJob(asset, ASSETS_PATH_COMPONENT, 5);
                ApplicationManager.getInstance().getJobManager().addJobInBackground(job);
            }
        }
    }

    //Add asset to queue
    public void addAssetToQueue(Asset asset) {
        // Same job construction as checkAssetsQueue; downloadAsset and downloadAssets both end up
        // here.
        DownloadAssetJob job = new DownloadAssetJob(asset, ASSETS_PATH_COMPONENT, 5);
        ApplicationManager.getInstance().getJobManager().addJobInBackground(job);
    }

    public String getPath() {
        return this.path;
    }
}
