/*
 * Pauses the playback service's player and cancels its fade-in while a call rings or is answered,
 * then on idle restarts it with a fade-in if it had been playing.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener
        extends
        PhoneStateListener {

    final StreamingMediaPlaybackService service;

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            service.resumeAfterCall = service.isPlaying() || service.resumeAfterCall;
            if (service.mediaPlayer != null) {
                service.mediaPlayer.pause();
            }
            service.cancelFadeIn();
        }
        else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // The OR keeps the flag set by ringing: by off-hook the player is already paused, so
            // isPlaying alone would read false.
            service.resumeAfterCall = service.isPlaying() || service.resumeAfterCall;
            if (service.mediaPlayer != null) {
                service.mediaPlayer.pause();
            }
            service.cancelFadeIn();
        }
        else if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (service.resumeAfterCall) {
                if (service.mediaPlayer != null) {
                    service.mediaPlayer.start();
                }
                service.scheduleFadeIn();
                // Cleared so a later idle state with no call in between restarts nothing.
                service.resumeAfterCall = false;
            }
        }
    }

    CallStateListener(StreamingMediaPlaybackService service)
    {
        super();
        this.service = service;
    }
}
