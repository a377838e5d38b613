package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for the player library (2.8 API): makes data sources with the given user agent.
 */
public class DefaultDataSourceFactory {

    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
