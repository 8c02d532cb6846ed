package com.talletia.ai.speak.main.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * The main screen's pages: getItem returns the stored fragment; every page is rebuilt on a change,
 * since the page in slot 0 is swapped. A rebuilt page starts afresh: it is not given the state that its
 * slot saved when the page there was taken down, and the pager saves no pages for a later restore
 * (a rebuilt settings page would otherwise restore its old device pages).
 */
public class ContentFragementAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public ContentFragementAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (!fragment.isAdded()) {
            fragment.setInitialSavedState(null);
        }
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
