/*
 * Holds the shared constants that tie the playback and download notifications to their channel ids
 * and notification ids, plus the media session tag.
 */
package com.lanlevan.musicdownloader.app.service;

public final class C {
    public static final String MEDIA_SESSION_TAG = "music_downloader_session_tubidy_mp3";
    public static final int PLAYBACK_NOTIFICATION_ID = 26456;
    public static final String PLAYBACK_CHANNEL_ID = "music_downloader_playback_channel_tubidy_mp3";

    public static final int DOWNLOAD_NOTIFICATION_ID = 41526;
    public static final String DOWNLOAD_CHANNEL_ID = "music_downloader_channel_tubidy_mp3";
}
