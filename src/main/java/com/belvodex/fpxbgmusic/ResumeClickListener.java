/*
 * Play-button handler that resumes through the pager only when the shared music service state is
 * Paused; in any other state a click does nothing.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

import com.belvodex.fpxbgmusic.mediaplayerservice.MusicService;
import com.belvodex.fpxbgmusic.mediaplayerservice.PlayerState;

class ResumeClickListener
    implements android.view.View.OnClickListener
{

    final PlayerPager pager;

    ResumeClickListener(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    public void onClick(View view)
    {
        if(MusicService.state == PlayerState.Paused)
            pager.startPlayback();
    }
}
