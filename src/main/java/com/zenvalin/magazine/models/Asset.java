/*
 * Holds one ASSET row as a plain greenDAO entity with no relations. AssetDao fills it through the
 * full constructor or the setters, and the local id stays null until the row is inserted.
 * articleId links an asset to an Article's articleId by value only, and assetStatusDownload is a
 * primitive flag stored as 1 or 0, false when unset.
 */
package com.zenvalin.magazine.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A file of a streamed article. The same assetId may be saved for several articles.
 */
@Entity
public class Asset {
    /**
     * This key is independent of assetId, which is what lets several rows carry the same assetId.
     */
    @Id(autoincrement = true)
    private Long id;

    private String assetId;
    private String assetType;
    private String assetUrl;
    private Long articleId;
    private boolean assetStatusDownload;

    public Asset(Long id, String assetId, String assetType, String assetUrl, Long articleId,
                 boolean assetStatusDownload) {
        this.id = id;
        this.assetId = assetId;
        this.assetType = assetType;
        this.assetUrl = assetUrl;
        this.articleId = articleId;
        this.assetStatusDownload = assetStatusDownload;
    }

    public Asset() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAssetId() {
        return this.assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetType() {
        return this.assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getAssetUrl() {
        return this.assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public Long getArticleId() {
        return this.articleId;
    }

    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }

    public boolean getAssetStatusDownload() {
        return this.assetStatusDownload;
    }

    public void setAssetStatusDownload(boolean assetStatusDownload) {
        this.assetStatusDownload = assetStatusDownload;
    }
}
