/*
 * Reacts to connectivity broadcasts for one SearchFragment. When NetUtils reports network type 0,
 * it empties the fragment's result list and hides its footer, so no stale rows or load-more button
 * stay on screen.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvodex.fpxbgmusic.util.NetUtils;

/**
 * 监听网络连接状态
 *
 */
class NetworkChangeReceiver extends BroadcastReceiver {

    private final SearchFragment searchFragment;

    NetworkChangeReceiver(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetUtils.getNetworkType(context) == 0) {// 全部断开

                // Adapter and footer may still be null before the first search creates them, so
                // each is checked separately.
                if (null != searchFragment.resultAdapter) {
                    searchFragment.resultAdapter.items.clear();
                    searchFragment.resultAdapter.notifyDataSetChanged();
                }

                if (null != searchFragment.footerAnimator) {
                    searchFragment.footerAnimator.hide();
                }
            }
        }
    }
}
