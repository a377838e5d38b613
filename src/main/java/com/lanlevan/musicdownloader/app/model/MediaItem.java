/*
 * Holds a track's id, title, artist and URL, plus a mutable download id, and passes them between
 * components as a Parcelable. It derives two values from these fields: the notification id comes
 * from the media id, and the download path comes from the title and artist. The Parcel constructor
 * reads the four strings and then the int in the order writeToParcel writes them.
 */
package com.lanlevan.musicdownloader.app.model;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.musicdownload.mp3music.app.R;

import d.f.a.a.c.FileNames;

import java.io.File;

/**
 * A track that can be played and downloaded. It travels between components as a Parcelable.
 */
public class MediaItem implements Parcelable {

    private final String mediaId;
    private final String title;
    private final String artist;
    private final String trackUrl;
    /**
     * The only field that is not final; it is set after construction and carried through the
     * parcel.
     */
    private int downloadId;

    public MediaItem(String mediaId, String title, String artist, String trackUrl) {
        this.mediaId = mediaId;
        this.title = title;
        this.artist = artist;
        this.trackUrl = trackUrl;
    }

    protected MediaItem(Parcel in) {
        // The reads must follow the order of the writes in writeToParcel: mediaId, title, artist,
        // trackUrl, then downloadId.
        this(in.readString(), in.readString(), in.readString(), in.readString());
        downloadId = in.readInt();
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    /**
     * Derived from the media id, so each track's download notification is its own.
     */
    public int getNotificationId() {
        // The same media id always gives the same number, so each update for a track replaces that
        // track's notification.
        return mediaId.hashCode();
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * The download of this item: Downloads/<app_name>/<buildFileName>.mp3, where a single download
     * writes it.
     */
    public Download getDownload(Context context) {
        // Builds the public Downloads directory, then the app_name folder, with a trailing
        // separator. For example, with app_name "Music Downloader", title "Sugar: Live" and artist
        // "Artist", the path ends in /Download/Music Downloader/Sugar_ Live - Artist.mp3.
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + context.getString(R.string.app_name) + File.separator;
        return new Download(mediaId, dirPath + FileNames.buildFileName(title, artist) + ".mp3");
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(trackUrl);
        // Written last, so it matches the final readInt in the Parcel constructor.
        dest.writeInt(downloadId);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
