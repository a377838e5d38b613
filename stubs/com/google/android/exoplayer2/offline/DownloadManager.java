package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.File;

/**
 * Stand-in for the player library (2.8 API): a download manager over a cache; it runs no
 * downloads.
 */
public class DownloadManager {

    public final Cache cache;
    public final DefaultDataSourceFactory upstreamFactory;

    public DownloadManager(Cache cache, DefaultDataSourceFactory upstreamFactory, File actionFile, Object... deserializers) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }
}
