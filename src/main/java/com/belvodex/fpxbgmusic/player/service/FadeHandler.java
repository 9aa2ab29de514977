/*
 * Message callback for the playback service: code 1 plays the next list item, code 2 releases the
 * wake lock, and code 4 drives a fade-in that reposts itself every 10 ms, raising volume 0.01 a
 * step, so a fade from 0 takes about 100 steps.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.os.Handler;
import android.os.Message;

class FadeHandler
        implements
        Handler.Callback {

    float volume;
    final StreamingMediaPlaybackService service;

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what) {
            case 1:
                // next song
                service.playNextInList();
                break;
            case 2:
                // release the wake lock
                service.wakeLock.release();
                break;
            case 4:
                // fade in
                //if paused then shut down the amplifier quickly!
                if (!service.isPlaying()) {
                    volume = 0;
                    StreamingMediaPlaybackService.engine.setVolume(volume);
                    service.startForegroundPlayback(service.trackTitle, service.artistName, service.albumName);
                    service.messageHandler.sendEmptyMessageDelayed(4, 10);
                    break;
                }
                volume = volume + 0.01f;
                if (volume < 1f) {
                    service.messageHandler.sendEmptyMessageDelayed(4, 10);
                }
                else {
                    volume = 1;
                }
                StreamingMediaPlaybackService.engine.setVolume(volume);
                break;
            default:
                break;
        }
        return true;
    }

    FadeHandler(StreamingMediaPlaybackService service) {
        this.service = service;

        // At 1, a code 4 while playing gives 1.01, which is clamped without a repost.
        volume = 1;
    }
}
