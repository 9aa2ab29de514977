/*
 * Closes the songs screen by calling finish on its pager when clicked.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class SongsCloseListener implements View.OnClickListener {
    final SongsPager pager;

    SongsCloseListener(SongsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View view) {
        pager.finish();
    }
}
