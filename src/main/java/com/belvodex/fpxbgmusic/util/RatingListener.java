/*
 * Rating button handler that opens the store rating page through the activity, or shows a toast
 * when no app can handle it.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.DialogInterface;

class RatingListener implements DialogInterface.OnClickListener
{
    final AbsSubPreferenceActivity activity;

    RatingListener(AbsSubPreferenceActivity absSubPreferenceActivity)
    {
        this.activity = absSubPreferenceActivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.openMarketRating();
    }
}
