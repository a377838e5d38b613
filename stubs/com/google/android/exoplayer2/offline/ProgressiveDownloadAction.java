package com.google.android.exoplayer2.offline;

/**
 * Stand-in for the player library (2.8 API): the download action for progressive streams.
 */
public class ProgressiveDownloadAction {

    public static final Object DESERIALIZER = new Object();
}
