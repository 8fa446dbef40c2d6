package com.zenvalin.magazine.utils.events;

import com.zenvalin.magazine.models.Asset;

/**
 * Posted when an article asset has been downloaded and stored.
 */
public class DownloadAssetCompleteEvent {

    private final Asset asset;

    public DownloadAssetCompleteEvent(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return asset;
    }
}
