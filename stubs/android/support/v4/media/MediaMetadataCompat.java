package android.support.v4.media;

import android.media.MediaMetadata;

/**
 * Stand-in for the support library's media metadata keys: the framework's own.
 */
public final class MediaMetadataCompat {

    public static final String METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART;
    public static final String METADATA_KEY_DISPLAY_ICON = MediaMetadata.METADATA_KEY_DISPLAY_ICON;
}
