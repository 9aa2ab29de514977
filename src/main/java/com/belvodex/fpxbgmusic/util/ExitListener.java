/*
 * Exit button handler: finishes the preference screen, sets AppUtils.playMode to 1, saves settings
 * and stops the playback service, unlike the minimize button.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.DialogInterface;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;

class ExitListener implements DialogInterface.OnClickListener
{
    final AbsSubPreferenceActivity activity;

    ExitListener(AbsSubPreferenceActivity absSubPreferenceActivity)
    {
        this.activity = absSubPreferenceActivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
        AppUtils.playMode = 1;
        AppSettings.getInstance().save(activity);
        Logger.logInfo("BBB", "EXIT");
        // stopService builds its intent from this activity if none was made yet.
        StreamingServiceManager.stopService(activity);
    }
}
