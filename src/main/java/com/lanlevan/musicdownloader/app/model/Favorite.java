package com.lanlevan.musicdownloader.app.model;

/**
 * A track marked as favorite, as MediaDatabase records it.
 */
public class Favorite {

    private final String mediaId;

    public Favorite(String mediaId) {
        this.mediaId = mediaId;
    }
}
