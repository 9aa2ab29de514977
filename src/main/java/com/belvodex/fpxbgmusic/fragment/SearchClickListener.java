/*
 * Starts a search from the fragment's text box. It resets the engine to "xiami20" and the shared
 * retry count. For non-blank input it builds a spinner progress dialog and a new footer whose next
 * button gets a RetryClickListener, may show an interstitial ad, calls searchKeyword and hides the
 * keyboard. Blank input only shows a toast.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.FooterAnimator;
import com.belvodex.fpxbgmusic.Main_pager;
import com.belvodex.fpxbgmusic.downloading.DownloadCounter;
import com.belvodex.fpxbgmusic.util.Logger;

class SearchClickListener implements View.OnClickListener {

    /**
     * Package-visible so RetryClickListener can reach the fragment through this listener.
     */
    final SearchFragment searchFragment;

    SearchClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(View v) {
        searchFragment.engineName = "xiami20";
        SearchFragment.retryCount = 0;
        String keyword = searchFragment.searchEdit.getText().toString().trim();
        Logger.logError("AAA", "keyword" + keyword);
        // trim() makes input of only spaces empty, so such input takes the toast branch.
        if (keyword != null && keyword.length() > 0) {
            searchFragment.pendingKeyword = keyword;
            searchFragment.progressDialog = new ProgressDialog(searchFragment.context);
            searchFragment.progressDialog.setCanceledOnTouchOutside(false);
            searchFragment.progressDialog.setMessage("Please wait...");
            searchFragment.progressDialog.setMax(100);
            searchFragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // footer with the load-next-page button
            searchFragment.footerAnimator = new FooterAnimator(searchFragment.footerView, searchFragment.context);
            // A new FooterAnimator is built on every search, so its retry listener always refers
            // to this listener.
            searchFragment.footerAnimator.hide();
            searchFragment.footerAnimator.setNextClickListener(new RetryClickListener(this));

            // 控制广告显示
            DownloadCounter.value++;
            // The counter rises on every valid search, so counts 1 to 3 skip the ad and 4 onward
            // try it. haveShowAd turns true only after a display, so an unavailable ad is tried
            // again on the next search.
            if (DownloadCounter.value > 3 && !DownloadCounter.haveShowAd) {
                Logger.logError("TTT", "AD---01");
                if ((null != Main_pager.interstitial) && Main_pager.interstitial.isAdAvailable()) {
                    Logger.logError("TTT", "AD---02");
                    Main_pager.interstitial.display();
                    // 显示广告后置为true
                    DownloadCounter.haveShowAd = true;
                }
            }

            // pendingKeyword was just set to the trimmed text.
            searchFragment.searchKeyword(searchFragment.pendingKeyword);
            // hide soft keyboard
            SearchFragment.inputMethodManager.hideSoftInputFromWindow(searchFragment.searchEdit.getWindowToken(), 0);
        } else {
            Toast.makeText(searchFragment.context, "can not input null", Toast.LENGTH_SHORT).show();
        }
    }
}
