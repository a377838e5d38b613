/*
 * Immutable pair of a media id and the file path recorded for it.
 */
package com.lanlevan.musicdownloader.app.model;

/**
 * A downloaded track as MediaDatabase records it.
 */
public class Download {

    private final String mediaId;
    private final String filePath;

    public Download(String mediaId, String filePath) {
        this.mediaId = mediaId;
        this.filePath = filePath;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getFilePath() {
        return filePath;
    }
}
