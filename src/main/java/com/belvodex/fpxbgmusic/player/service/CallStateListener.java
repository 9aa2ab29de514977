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
            // The OR keeps a flag already set by ringing, so off-hook after ringing still resumes
            // later.
            service.isStopping = service.isPlaying2() || service.isStopping;
            if (service.mediaPlayer != null) {
                service.mediaPlayer.pause();
            }
            service.stopProgressUpdate();
        }
        else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            service.isStopping = service.isPlaying2() || service.isStopping;
            if (service.mediaPlayer != null) {
                service.mediaPlayer.pause();
            }
            service.stopProgressUpdate();
        }
        else if (state == TelephonyManager.CALL_STATE_IDLE) {
            // Idle resumes only if playback was running when the call started; the flag is cleared
            // afterwards.
            if (service.isStopping) {
                if (service.mediaPlayer != null) {
                    service.mediaPlayer.start();
                }
                service.scheduleProgressUpdate();
                service.isStopping = false;
            }
        }
    }

    CallStateListener(StreamingMediaPlaybackService service)
    {
        super();
        this.service = service;
    }
}
