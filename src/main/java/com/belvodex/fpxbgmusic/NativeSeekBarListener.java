/*
 * Forwards seek bar drags to the player: each progress value the user makes goes to the pager
 * given at construction as a seek position, and the touch start and stop callbacks do nothing.
 */
package com.belvodex.fpxbgmusic;

import android.widget.SeekBar;

/**
 * Seek bar listener for local playback: a drag by the user seeks the streaming service's player.
 */
class NativeSeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    /**
     * The progress value reaches this pager's seekTo unchanged.
     */
    final PlayerPager pager;

    NativeSeekBarListener(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    /**
     * Only changes made by the user seek; the progress updates set by the pager are ignored.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser)
            pager.seekTo(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
