package com.belvodex.fpxbgmusic.library;

import android.support.v4.view.ViewPager;

/**
 * This interface is used to bind a view-pager to a view.
 */
public interface ViewPagerBinder extends ViewPager.OnPageChangeListener {

    /**
     * called when bound to a ViewPager
     * 
     * @param pager
     *            the bound ViewPager
     */
    public void bindViewPager(ViewPager pager);
}
