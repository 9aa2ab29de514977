package com.belvodex.fpxbgmusic.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class PhoneCallReceiver
        extends
        BroadcastReceiver {

    /**
     * Set only when this receiver paused playback, so the end of a call never resumes a pause the
     * user made.
     */
    private boolean pausedByCall = false;
    final StreamingMediaPlaybackService service;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the phone-state broadcast is handled. The call state is read from the telephony
        // service when the broadcast arrives.
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (manager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (service.mediaPlayer.isPlaying()) {
                        service.mediaPlayer.pause();
                        pausedByCall = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pausedByCall) {
                        service.mediaPlayer.start();
                        pausedByCall = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    PhoneCallReceiver(StreamingMediaPlaybackService service)
    {
        super();
        this.service = service;
    }
}
