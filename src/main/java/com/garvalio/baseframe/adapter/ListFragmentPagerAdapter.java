/*
 * Feeds a ViewPager from a list of fragments supplied by the caller, with an optional parallel
 * list of page titles. The page count is the size of the fragment list, and position N maps
 * directly to entry N of each list.
 */
package com.garvalio.baseframe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment列表的ViewPager适配器，可带页标题
 */
public class ListFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    /**
     * When this list is non-null it needs at least as many entries as mFragments, because
     * getPageTitle indexes it with the same position.
     */
    private List<CharSequence> mTitles;

    public ListFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    public ListFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles list gives every page a null title.
        return mTitles != null ? mTitles.get(position) : null;
    }
}
