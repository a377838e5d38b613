package com.lanlevan.musicdownloader.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.lanlevan.musicdownloader.app.model.MediaItem;
import com.musicdownload.mp3music.app.R;

import d.f.a.a.c.FileNames;

/**
 * Utility class for handling the sample data.
 */
public final class Samples {

    /**
     * Constructor arguments run artist, image URL, media id, title, track URL, bitmap resource.
     * Swapping artist and title still compiles.
     */
    public static final Sample[] SAMPLES = {
            new Sample(
                    "The Lxst",
                    "https://images.unsplash.com/photo-1510915361894-db8b60106cb1?ixlib=rb-1.2.1&ixid=MnwxMjA3fDB8MHxleHBsb3JlLWZlZWR8MTJ8fHxlbnwwfHx8fA%3D%3D&auto=format&fit=crop&w=500&q=60",
                    "the-lxst-sugar",
                    "Sugar",
                    "https://mp3d.jamendo.com/download/track/1221203/mp32",
                    getRandomBitmap()
            )
    };

    /**
     * Retrieves and decodes a {@link Bitmap} stored with the provided {@code resourceId}.
     *
     * @param context    The context.
     * @param resourceId The resource id to decode the resource into a {@link Bitmap}
     * @return A decoded {@link Bitmap}.
     */
    public static Bitmap getBitmap(Context context, int resourceId) {
        // Throws ClassCastException if the resource is not a BitmapDrawable, such as a vector
        // drawable.
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resourceId);
        return drawable.getBitmap();
    }

    /**
     * Decodes the default music icon into a {@link Bitmap}.
     *
     * @param context The context.
     * @return A decoded {@link Bitmap}.
     */
    public static Bitmap getDefaultBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.iconmusic);
    }

    /**
     * Always returns R.drawable.iconmusic; nothing is random.
     */
    public static int getRandomBitmap() {
        return R.drawable.iconmusic;
    }

    /**
     * Retrieves and builds the media description for the given sample. It will use the
     * {@code sample.bitmapResource} field to retrieve the bitmap associated with this sample.
     *
     * @param context A {@link Context}.
     * @param sample  The {@link Sample} object representing a media item.
     */
    public static MediaDescriptionCompat getMediaDescription(Context context, Sample sample) {
        Bundle extras = new Bundle();
        // The same bitmap serves as icon, album art and display icon.
        Bitmap bitmap = getBitmap(context, sample.bitmapResource);
        extras.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        extras.putParcelable(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);

        return new MediaDescriptionCompat(
                sample.mediaId, // mediaId
                sample.title, // title
                null, // subtitle
                FileNames.formatTitleArtist(sample.title, sample.artist), // description
                bitmap, // iconBitmap
                null, // iconUri
                extras, // extras
                null); // mediaUri
    }

    public static MediaDescriptionCompat getMediaDescriptionFromMediaItem(Context context, MediaItem item) {
        Bundle extras = new Bundle();

        // Item artwork is ignored, so every item gets the default icon.
        Bitmap bitmap = getBitmap(context, Samples.getRandomBitmap());
        extras.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        extras.putParcelable(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);

        // Subtitle, icon URI and media URI are left null. The description combines title and
        // artist.
        return new MediaDescriptionCompat(
                item.getMediaId(),
                item.getTitle(),
                null,
                FileNames.formatTitleArtist(item.getTitle(), item.getArtist()),
                bitmap,
                null,
                extras,
                null);
    }

    /**
     * Class to represent a media sample.
     */
    public static final class Sample {

        /**
         * Plain mutable holder whose toString yields only the title.
         */
        public String artist;
        public String imageUrl;
        public String mediaId;
        public String title;
        public String trackUrl;

        public int bitmapResource;

        public Sample(String artist, String imageUrl, String mediaId, String title, String trackUrl, int bitmapResource) {
            this.artist = artist;
            this.imageUrl = imageUrl;
            this.mediaId = mediaId;
            this.title = title;
            this.trackUrl = trackUrl;
            this.bitmapResource = bitmapResource;
        }

        @Override
        public String toString() {
            return title;
        }
    }

}
