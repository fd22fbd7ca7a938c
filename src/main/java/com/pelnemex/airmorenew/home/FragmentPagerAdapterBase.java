/*
 * Records each fragment that FragmentPagerAdapter instantiates, keyed by position, so callers can
 * later fetch the live fragment for a page. The standard getItem, getCount and getPageTitle are
 * routed to getFragment, getTabCount and getTabTitle, whose defaults return the cached fragment,
 * zero and null.
 */
package com.pelnemex.airmorenew.home;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter that remembers the fragment it shows at each position.
 * Subclasses give getItem/getCount/getPageTitle, or getFragment/getTabCount/getTabTitle.
 */
public abstract class FragmentPagerAdapterBase extends FragmentPagerAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentPagerAdapterBase(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment the FragmentManager already holds, so the cache entry is
        // overwritten on every call with whichever instance super returned.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * The fragment already made for this position, or null.
     */
    public Fragment findFragment(int position) {
        return fragments.get(position);
    }

    public Fragment getCachedFragment(int position) {
        return findFragment(position);
    }

    public Fragment getFragment(int position) {
        return findFragment(position);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return getTabCount();
    }

    /**
     * Zero by default, so a subclass that overrides neither this nor getCount shows no pages.
     */
    public int getTabCount() {
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabTitle(position);
    }

    public CharSequence getTabTitle(int position) {
        return null;
    }
}
