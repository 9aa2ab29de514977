package com.belvodex.fpxbgmusic;

import android.widget.SeekBar;

/**
 * Seek bar listener for local playback: a drag by the user seeks the streaming service's player.
 */
class NativeSeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final PlayerPager pager;

    NativeSeekBarListener(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    /**
     * Only changes made by the user seek; the progress updates set by the pager are ignored.
     */
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag)
            pager.seekTo(i);
    }

    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
