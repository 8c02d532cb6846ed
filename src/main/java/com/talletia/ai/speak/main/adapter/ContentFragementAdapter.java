package com.talletia.ai.speak.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The main screen's pages: getItem returns the stored fragment; every page is rebuilt on a change,
 * since the page in slot 0 is swapped.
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
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
