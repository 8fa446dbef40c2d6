/*
 * Immutable holder for the details of one share: a link, message text, an image path and an
 * optional file path.
 */
package com.zenvalin.magazine.models;

/**
 * A class that wraps share post details.
 */

public class ShareItem {

    private final String url;
    private final String message;
    private final String imagePath;
    private final String filePath;

    /**
     * The three-argument form sets filePath to null, so getFilePath callers must handle null.
     */
    public ShareItem(String url, String message, String imagePath) {
        this.url = url;
        this.message = message;
        this.imagePath = imagePath;
        this.filePath = null;
    }

    public ShareItem(String url, String message, String imagePath, String filePath) {
        this.url = url;
        this.message = message;
        this.imagePath = imagePath;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFilePath() {
        return filePath;
    }

}
