package com.belvodex.fpxbgmusic.mediaplayerservice;

/**
 * Records why playback was paused: user choice or loss of audio focus.
 */
enum PauseReason {
    UserRequest,  // paused by user request
    FocusLoss,    // paused because we lost audio focus
}
