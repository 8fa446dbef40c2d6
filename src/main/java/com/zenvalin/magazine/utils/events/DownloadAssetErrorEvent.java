package com.zenvalin.magazine.utils.events;

import com.zenvalin.magazine.models.Asset;

/**
 * Posted when an article asset could not be downloaded.
 */
public class DownloadAssetErrorEvent {

    public DownloadAssetErrorEvent(Asset asset) {
    }
}
