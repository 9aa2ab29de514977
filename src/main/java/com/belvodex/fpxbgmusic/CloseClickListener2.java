package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Download_container page close click listener
 */
class CloseClickListener2 implements View.OnClickListener {

    private final Download_container container;

    CloseClickListener2(Download_container dcon) {
        container = dcon;
    }

    /**
     * On click listener
     * @param v The view
     */
    public void onClick(View v) {
        // Finishes the container activity whichever view was clicked.
        container.finish();
    }
}
