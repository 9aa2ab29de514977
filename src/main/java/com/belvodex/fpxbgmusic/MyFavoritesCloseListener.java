/*
 * Click handler that finishes the MyFavoritesPager it was constructed with.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class MyFavoritesCloseListener implements View.OnClickListener {
    final MyFavoritesPager pager;

    MyFavoritesCloseListener(MyFavoritesPager favoritesPager) {
        pager = favoritesPager;
    }

    public void onClick(View view) {
        pager.finish();
    }
}
