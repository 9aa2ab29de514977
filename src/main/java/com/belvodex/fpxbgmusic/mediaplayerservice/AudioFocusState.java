package com.belvodex.fpxbgmusic.mediaplayerservice;

/**
 * Ordered from no focus to full focus; ducking means playing quieter.
 */
enum  AudioFocusState {
    NoFocusNoDuck,    // we don't have audio focus, and can't duck
    NoFocusCanDuck,   // we don't have focus, but can play at a low volume
    // ("ducking")
    Focused           // we have full audio focus
}
