/*
 * Turns seek-bar drags into seek requests to the music service while the user holds the thumb.
 */
package com.belvodex.fpxbgmusic;

import android.content.Intent;
import android.widget.SeekBar;

import com.belvodex.fpxbgmusic.mediaplayerservice.MusicService;

class ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final PlayerPager pager;

    ProgressSeekListener(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // A seek is sent only during a touch, only while playing, and only up to the buffered
        // progress; with 40 buffered, a drag to 55 is ignored and a drag to 30 is sent.
        if(pager.seeking && MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying() && progress <= pager.bufferedProgress)
        {
            Intent intent = new Intent(pager, MusicService.class).setAction(MusicService.ACTION_DRAGSEEKBAR);
            intent.putExtra("progress", progress);
            pager.startService(intent);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
        pager.seeking = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        pager.seeking = false;
    }
}
