package com.belvodex.fpxbgmusic.library;

import android.support.v4.view.ViewPager;
import android.support.v4.view.bj;

/**
 * This interface is used to bind a view-pager to a view.
 */
public interface ViewPagerBinder extends bj {

    /**
     * called when bound to a ViewPager
     * 
     * @param pager
     *            the bound ViewPager
     */
    public void bindViewPager(ViewPager pager);
}
