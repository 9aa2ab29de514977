/*
 * Supplies three tabs to a view pager from two parallel arrays rebuilt on each call: Search with
 * SearchFragment, All Songs with MainMenuFragment, and More with MoreFragment. getCount uses the
 * title count, getItem instantiates the class at the same index by name with null arguments, and
 * getPageTitle returns the title there, so both arrays need the same length and order.
 */
package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvodex.fpxbgmusic.fragment.MainMenuFragment;
import com.belvodex.fpxbgmusic.fragment.MoreFragment;
import com.belvodex.fpxbgmusic.fragment.SearchFragment;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    private Context context;

    public MainFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    protected String[] getTitles() {
        return new String[] {"Search", "All Songs", "More"};
    }

    public Class[] getFragmentClasses() {
        return new Class[] {SearchFragment.class, MainMenuFragment.class, MoreFragment.class};
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, getFragmentClasses()[position].getName(), null);
    }

    @Override
    public int getCount() {
        return getTitles().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // generate title based on item position
        return getTitles()[position];
    }
}
