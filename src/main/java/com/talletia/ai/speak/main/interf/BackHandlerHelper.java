package com.talletia.ai.speak.main.interf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Offers a back press to the shown fragments that implement BackInterface.
 */
public class BackHandlerHelper {

    /** True when a shown fragment took the back press. */
    public static boolean handleBackPress(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()
                    && fragment instanceof BackInterface && ((BackInterface) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
