package com.belvodex.fpxbgmusic;

import android.view.View;

class PlayerControlClickListener
    implements android.view.View.OnClickListener
{

    final PlayerPager pager;

    PlayerControlClickListener(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    /**
     * One listener serves all transport buttons and dispatches on the view id; any other id does
     * nothing.
     */
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.iv_playmode: 
            pager.changePlayMode(PlayerPager._playMode);
            break;

        case R.id.btn_prev: 
            pager.playPrevious();
            break;

        case R.id.btn_play: 
            pager.play();
            break;

        case R.id.btn_pause: 
            pager.pause();
            break;

        case R.id.btn_next: 
            pager.playNext();
            break;
        }
    }
}
