package android.support.v4.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the support library's media description, whose served version keeps this
 * constructor package-private.
 */
public class MediaDescriptionCompat {

    private final String mediaId;
    private final CharSequence title, description;
    private final Bitmap iconBitmap;
    private final Bundle extras;

    /**
     * Here subtitle, iconUri and mediaUri are dropped; the support library keeps them and returns
     * them from getters.
     */
    public MediaDescriptionCompat(String mediaId, CharSequence title, CharSequence subtitle, CharSequence description,
                                  Bitmap iconBitmap, Uri iconUri, Bundle extras, Uri mediaUri) {
        this.mediaId = mediaId;
        this.title = title;
        this.description = description;
        this.iconBitmap = iconBitmap;
        this.extras = extras;
    }

    public String getMediaId() {
        return mediaId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public Bundle getExtras() {
        return extras;
    }
}
