package com.belvodex.fpxbgmusic;

import android.widget.AbsListView;

public class SongsScrollListener implements AbsListView.OnScrollListener {

    final SongsPager pager;

    public SongsScrollListener(SongsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // scrollPosition is saved only once scrolling stops. A failure while reading the list is
        // only printed.
        if (scrollState == SCROLL_STATE_IDLE)
        try {
            pager.scrollPosition = pager.getListView().getFirstVisiblePosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
