/*
 * Minimize button handler: only finishes the preference screen, leaving the playback service
 * running and settings unsaved.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.DialogInterface;

class MinimizeListener implements DialogInterface.OnClickListener
{
    final AbsSubPreferenceActivity activity;

    MinimizeListener(AbsSubPreferenceActivity absSubPreferenceActivity)
    {
        this.activity = absSubPreferenceActivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.finish();
    }
}
