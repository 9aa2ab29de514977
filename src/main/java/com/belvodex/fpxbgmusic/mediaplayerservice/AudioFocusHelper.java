package com.belvodex.fpxbgmusic.mediaplayerservice;

import android.content.Context;
import android.media.AudioManager;

/**
 * Wraps AudioManager focus calls for STREAM_MUSIC and forwards focus changes to an
 * AudioFocusListener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context ctx, AudioFocusListener listener) {
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /** Requests audio focus. Returns whether request was successful or not. */
    public boolean requestFocus() {
        // Asks for long-term focus (AUDIOFOCUS_GAIN). Returns true only if it is granted at once.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Abandons audio focus. Returns whether request was successful or not. */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /** Called by AudioManager on audio focus changes. We relay the change to our listener. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // With a null listener, focus changes are ignored.
        if (listener == null) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                listener.onFocusLost(false);
                break;
            // Transient loss is reported like permanent loss, with no ducking. Other codes are
            // ignored.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onFocusLost(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onFocusLost(true);
                break;
        }
    }
}
