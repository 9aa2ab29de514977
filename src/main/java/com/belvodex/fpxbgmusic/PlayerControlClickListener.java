/*
 * One click handler shared by the five transport controls; it dispatches on the clicked view's id
 * to the matching pager method and ignores any other id.
 */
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

    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.iv_playmode: 
            // The current static mode is passed as is; any change of mode is left to the pager.
            pager.setPlayMode(PlayerPager.currentPlayMode);
            break;

        case R.id.btn_prev: 
            pager.skipPrevious();
            break;

        case R.id.btn_play: 
            pager.startPlayback();
            break;

        case R.id.btn_pause: 
            pager.pausePlayback();
            break;

        case R.id.btn_next: 
            pager.skipNext();
            break;
        }
    }
}
