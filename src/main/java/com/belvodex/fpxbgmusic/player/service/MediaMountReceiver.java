/*
 * A BroadcastReceiver tied to one StreamingMediaPlaybackService, which stops playback and the
 * engine when storage is ejected.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops local playback and the streaming engine when the SD card is ejected, since the songs and
 * the stream cache live on it. A mount needs nothing.
 */
class MediaMountReceiver
        extends
        BroadcastReceiver {

    final StreamingMediaPlaybackService service;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Every other action, a mount included, is ignored.
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            // Playback is stopped before the engine.
            service.stopPlayback();
            service.stopEngine();
        }
    }

    MediaMountReceiver(StreamingMediaPlaybackService service)
    {
        super();
        // Kept so that onReceive can act on this service.
        this.service = service;
    }
}
