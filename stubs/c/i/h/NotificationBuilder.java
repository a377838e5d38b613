package c.i.h;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the notification compat builder that the app calls under this name: it hands on to
 * android.app.Notification.Builder.
 */
public class NotificationBuilder {

    public Notification notification = new Notification();
    public int priority;

    private final Context context;
    private final String channelId;
    private CharSequence title, text;
    private int progressMax, progress, defaults;
    private boolean indeterminate;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        this.text = text;
        return this;
    }

    public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
        this.progressMax = max;
        this.progress = progress;
        this.indeterminate = indeterminate;
        return this;
    }

    public NotificationBuilder setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    /** Sets or clears the bits of mask in notification.flags. */
    public void setFlag(int mask, boolean on) {
        notification.flags = on ? notification.flags | mask : notification.flags & ~mask;
    }

    public Notification build() {
        // Unlike the compat builder, which also runs on older Android releases, this stub calls
        // the framework Notification.Builder constructor that takes a channel id, and that
        // constructor exists only from API level 26.
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setVibrate(notification.vibrate)
                .setContentTitle(title)
                .setContentText(text)
                .setProgress(progressMax, progress, indeterminate)
                .setPriority(priority)
                .setDefaults(defaults)
                .build();
        built.flags |= notification.flags;
        return built;
    }
}
