/*
 * At process start, opens MediaDatabase so its static calls have a helper, then registers the
 * notification channel that download notifications post to under C.DOWNLOAD_CHANNEL_ID.
 */
package com.lanlevan.musicdownloader.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import b.a.a.b.a.MediaDatabase;

import com.lanlevan.musicdownloader.app.service.C;

/**
 * The app's start: opens MediaDatabase and creates the channel that download notifications use.
 */
public class MusicDownloaderApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MediaDatabase.open(this);

        // NotificationChannel exists only from API 26 (O), so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notifications without a sound.
            NotificationChannel channel = new NotificationChannel(C.DOWNLOAD_CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
