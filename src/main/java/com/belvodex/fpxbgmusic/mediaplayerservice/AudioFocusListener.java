package com.belvodex.fpxbgmusic.mediaplayerservice;

/**
 * Receives audio focus changes.
 */
public interface AudioFocusListener {
    /**
     * Implemented by MusicService. canDuck tells whether playback may go on at low volume.
     */
    public void onFocusGained();
    public void onFocusLost(boolean canDuck);
}
