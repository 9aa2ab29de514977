/*
 * Static helper that hands the AudioManager the component that is to receive media button events.
 */
package com.belvodex.fpxbgmusic.mediaplayerservice;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver that gets the media button (headset) presses.
 */
public class MediaButtonHelper {

    /** Routes the media buttons to the given receiver, here MusicIntentReceiver. */
    public static void registerMediaButtonReceiver(AudioManager audioManager, ComponentName receiver) {
        // The AudioManager keeps one receiver for these buttons, so a later registration by
        // another app takes them over.
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
