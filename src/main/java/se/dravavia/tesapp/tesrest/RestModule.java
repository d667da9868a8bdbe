/*
 * Creates one ServerHandler from the context and user agent when constructed.
 */
package se.dravavia.tesapp.tesrest;

import android.content.Context;

/**
 * This module provides the {@link ServerHandler}.
 */
class RestModule {
    private final Context mContext;
    private final String mUserAgent;

    private ServerHandler mServerHandler;

    RestModule(Context context, String userAgent) {
        mContext = context;
        mUserAgent = userAgent;

        mServerHandler = new ServerHandler(mContext, mUserAgent);
    }

    @ApplicationScope
    ServerHandler provideServerHandler() {
        return mServerHandler;
    }
}
