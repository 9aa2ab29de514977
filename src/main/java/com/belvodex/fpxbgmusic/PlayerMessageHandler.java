/*
 * Progress ticker: message 1 refreshes the pager's progress and asks for the next update after 500
 * ms, so ticks repeat until message 1 is removed.
 */
package com.belvodex.fpxbgmusic;

import android.os.Message;

class PlayerMessageHandler
    implements android.os.Handler.Callback
{

    final PlayerPager pager;

    PlayerMessageHandler(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    public boolean handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1:
            pager.updateProgress();
            pager.scheduleUpdate(500L);
            break;
        }
        return true;
    }
}
