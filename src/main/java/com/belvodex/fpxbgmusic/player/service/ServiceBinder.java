package com.belvodex.fpxbgmusic.player.service;

import android.os.Binder;

/**
 * Binder that hands the playback service to bound clients
 */
public class ServiceBinder
        extends
        Binder {

    final StreamingMediaPlaybackService service;

    /**
     * Hands bound clients the instance given at construction, so they can call it directly.
     */
    public StreamingMediaPlaybackService getService()
    {
        return service;
    }

    public ServiceBinder(StreamingMediaPlaybackService service) {
        super();
        this.service = service;
    }
}
