/*
 * Reloads the recent pager's songs for any broadcast it receives, passing null to loadSongs and
 * ignoring the intent's contents.
 */
package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RecentPagerRefreshReceiver extends BroadcastReceiver {
    final RecentPager pager;

    RecentPagerRefreshReceiver(RecentPager pager) {
        this.pager = pager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        pager.loadSongs(null);
    }
}
