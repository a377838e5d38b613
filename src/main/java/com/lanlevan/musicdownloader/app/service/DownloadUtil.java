/*
 * Lazily builds one process-wide ExoPlayer cache and one DownloadManager on top of it, both held
 * in static fields. getDownloadManager calls getCache, so both share the same SimpleCache. Both
 * methods are synchronized on the class, so concurrent first calls create only one instance of
 * each.
 */
package com.lanlevan.musicdownloader.app.service;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.musicdownload.mp3music.app.R;

import java.io.File;

public class DownloadUtil {

    public static DownloadManager downloadManager;
    public static Cache cache;

    public synchronized static Cache getCache(Context context) {
        if (cache == null) {
            File cacheDirectory = new File(context.getExternalFilesDir(null), "downloads");
            // NoOpCacheEvictor never evicts, so the "downloads" folder under the app's external
            // files dir grows until entries are removed.
            cache = new SimpleCache(cacheDirectory, new NoOpCacheEvictor());
        }
        return cache;
    }

    public synchronized static DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            // Pending download actions are kept under "actions" in the external cache dir and read
            // back with ProgressiveDownloadAction's deserializer.
            File downloadContentDirectory = new File(context.getExternalCacheDir(), "actions");
            downloadManager = new DownloadManager(
                    getCache(context),
                    new DefaultDataSourceFactory(
                            context,
                            Util.getUserAgent(context, context.getString(R.string.app_name))
                    ),
                    downloadContentDirectory,
                    ProgressiveDownloadAction.DESERIALIZER
            );
        }
        return downloadManager;
    }

}
