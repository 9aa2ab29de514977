/*
 * Pause-button handler that pauses through the pager only while the shared music service state
 * reads Playing; in any other state a click does nothing.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

import com.belvodex.fpxbgmusic.mediaplayerservice.MusicService;
import com.belvodex.fpxbgmusic.mediaplayerservice.PlayerState;

class PlayClickListener
    implements android.view.View.OnClickListener
{

    final PlayerPager pager;

    PlayClickListener(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    public void onClick(View view)
    {
        if(MusicService.state == PlayerState.Playing)
            pager.pausePlayback();
    }
}
