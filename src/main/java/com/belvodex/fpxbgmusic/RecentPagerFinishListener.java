/*
 * Closes the recent-songs screen by calling finish on its pager when clicked.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class RecentPagerFinishListener implements android.view.View.OnClickListener {
    final RecentPager pager;

    RecentPagerFinishListener(RecentPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View view) {
        pager.finish();
    }
}
