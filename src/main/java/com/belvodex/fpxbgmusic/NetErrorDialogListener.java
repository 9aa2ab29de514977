/*
 * Positive-button handler for the network-error dialog that PlaybackStateReceiver builds; it
 * reaches the player activity and its context through that receiver's pager field.
 */
package com.belvodex.fpxbgmusic;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;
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
     * Confirming the network error closes the player and cancels the service's playback
     * notification.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
    	Logger.logError("AAA", "Net is ungelivable");
        // The notification is cancelled through the pager's context after finish, using the
        // service's fixed notification id, so only that one notification is removed.
        owner.pager.finish();
        ((NotificationManager)owner.pager.context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(StreamingMediaPlaybackService.NOTIFY_ME_ID);
    }
}
