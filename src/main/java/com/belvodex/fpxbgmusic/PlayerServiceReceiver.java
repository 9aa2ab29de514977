/*
 * Routes service broadcasts for the player screen. A PlaylistEntry extra updates the song info,
 * play.cancel removes pending progress ticks, and order.finish closes the screen. The update flag
 * makes the screen reread the play mode.
 */
package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvodex.fpxbgmusic.player.service.PlaylistEntry;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;

class PlayerServiceReceiver extends BroadcastReceiver
{

    final PlayerPager pager;

    PlayerServiceReceiver(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.yjw".equals(action))
        {
            pager.updateSongInfo((PlaylistEntry)intent.getExtras().getSerializable("mInfo"));
        } else
        if("play.cancel".equals(action))
            pager.handler.removeMessages(1);
        else
        if("order.finish".equals(action))
            pager.finish();
        else
        if("com.yjw.updateflag".equals(action))
        {
            // The static mode is refreshed from the service before the icon, so later clicks pass
            // the service's value.
            PlayerPager.currentPlayMode = StreamingServiceManager.currentService.getPlayMode();
            pager.updatePlayModeIcon(PlayerPager.currentPlayMode);
        }
    }
}
