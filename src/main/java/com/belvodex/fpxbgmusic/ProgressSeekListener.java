package com.belvodex.fpxbgmusic;

import android.content.Intent;
import android.os.Bundle;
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

    /**
     * A seek is sent only while the user drags, the player exists and is playing, and the target
     * does not pass the buffered secondary progress. All other changes, programmatic ones
     * included, are dropped.
     */
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(pager.seeking && MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying() && i <= pager.bufferedProgress)
        {
            Intent intent = new Intent(pager, MusicService.class).setAction(MusicService.ACTION_DRAGSEEKBAR);
            Bundle bundle = new Bundle();
            bundle.putInt("progress", i);
            intent.putExtras(bundle);
            pager.startService(intent);
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar)
    {
        pager.seeking = true;
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
        pager.seeking = false;
    }
}
