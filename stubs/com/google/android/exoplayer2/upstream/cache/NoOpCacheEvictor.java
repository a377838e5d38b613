package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for the player library (2.8 API): an evictor that never removes content.
 */
public class NoOpCacheEvictor {
}
