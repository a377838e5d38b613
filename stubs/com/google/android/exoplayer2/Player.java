package com.google.android.exoplayer2;

/**
 * Stand-in for the player library (2.8 API): a player; a media player engine is not rebuilt.
 */
public interface Player {
    int getCurrentWindowIndex();
}
