package com.zenvalin.magazine.utils.events;

import com.zenvalin.magazine.models.Asset;

/**
 * Posted when an article asset could not be downloaded.
 */
public class DownloadAssetErrorEvent {

    private final Asset asset;

    public DownloadAssetErrorEvent(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return asset;
    }
}
