package com.talletia.ai.speak.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The device pages of the settings page: the same adapter as the main screen's pages (stored fragments,
 * every page rebuilt on a change, since the device list changes).
 */
public class ViewPagerAdapter extends ContentFragementAdapter {

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
