/*
 * Sends a click in the three-button tone dialog to setAsRingtone, setAsNotification or setAsAlarm
 * on ArtistListPager, chosen by view id.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class ArtistDialogClickListener implements View.OnClickListener{

    final ArtistListPager pager;

    ArtistDialogClickListener(ArtistListPager pager){
        this.pager=pager;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                pager.setAsRingtone();
                break;
            case R.id.button2:
                pager.setAsNotification();
                break;
            case R.id.button3:
                pager.setAsAlarm();
                break;
        }
        // Runs for every id, matched or not, so pager.ringtoneDialog must be set before any of
        // these buttons can fire.
        pager.ringtoneDialog.cancel();
    }
}
