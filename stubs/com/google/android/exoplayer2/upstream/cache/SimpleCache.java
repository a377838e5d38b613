package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the player library (2.8 API): a cache in a folder that only one live instance may
 * use.
 */
public class SimpleCache implements Cache {

    private static final Set<File> LOCKED_FOLDERS = new HashSet<>();

    public SimpleCache(File cacheDir, NoOpCacheEvictor evictor) {
        synchronized (LOCKED_FOLDERS) {
            if (!LOCKED_FOLDERS.add(cacheDir.getAbsoluteFile())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + cacheDir);
            }
        }
        cacheDir.mkdirs();
    }
}
