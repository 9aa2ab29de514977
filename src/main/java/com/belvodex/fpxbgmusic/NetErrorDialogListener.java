package com.belvodex.fpxbgmusic;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.belvodex.fpxbgmusic.util.Logger;

class NetErrorDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final PlaybackStateReceiver owner;

    NetErrorDialogListener(PlaybackStateReceiver playbackstatereceiver)
    {
        owner = playbackstatereceiver;
    }

    /**
     * Confirming the network error closes the player and cancels notification 1100, which must
     * match the id used to post it.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
    	Logger.logError("AAA", "Net is ungelivable");
        owner.pager.finish();
        ((NotificationManager)owner.pager.context.getSystemService("notification")).cancel(1100);
    }
}
