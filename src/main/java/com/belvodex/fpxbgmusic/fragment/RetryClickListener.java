/*
 * Loads the next page of search results when the footer button is clicked. With no network it only
 * shows a toast. Otherwise, if the adapter has a next-page URL, it refreshes the list, hides the
 * footer, clears the cached page links and starts a new SearchTask with mode "2" and that URL,
 * storing the task on the fragment.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.view.View;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.search.SearchTask;
import com.belvodex.fpxbgmusic.util.Logger;
import com.belvodex.fpxbgmusic.util.NetUtils;

class RetryClickListener implements View.OnClickListener {
    /**
     * The fragment is reached only through this listener's searchFragment field.
     */
    private final SearchClickListener parentListener;

    RetryClickListener(SearchClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(View view) {
        if (NetUtils.getNetworkType(parentListener.searchFragment.context) == 0) {
            Logger.logInfo("AAA", "isNetworkAvailable");
            Toast.makeText(parentListener.searchFragment.context, "no network", Toast.LENGTH_SHORT).show();
        } else if (parentListener.searchFragment.resultAdapter != null) {
            // Without a next-page URL the click does nothing.
            if (parentListener.searchFragment.resultAdapter.pageLinks.nextUrl != null) {
                parentListener.searchFragment.resultAdapter.notifyDataSetChanged();
                parentListener.searchFragment.footerAnimator.hide();
                parentListener.searchFragment.resultAdapter.resultCache.clear();
                parentListener.searchFragment.searchTask =
                        new SearchTask(parentListener.searchFragment, parentListener.searchFragment.engineName, null,
                                parentListener.searchFragment.context);
                parentListener.searchFragment.searchTask.execute("2",
                        parentListener.searchFragment.resultAdapter.pageLinks.nextUrl);
            }
        }
    }
}
