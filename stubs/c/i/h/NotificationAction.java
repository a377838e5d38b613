package c.i.h;

import android.app.PendingIntent;

/**
 * Stand-in for the notification compat action that the app calls under this name.
 */
public class NotificationAction {

    public int icon;
    public CharSequence title;
    public PendingIntent actionIntent;

    public NotificationAction(int icon, CharSequence title, PendingIntent actionIntent) {
        this.icon = icon;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
