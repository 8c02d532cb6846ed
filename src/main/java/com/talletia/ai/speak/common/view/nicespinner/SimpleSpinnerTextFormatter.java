/*
 * Default formatter that wraps the given text in a SpannableString with no styling added.
 */
package com.talletia.ai.speak.common.view.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {

    @Override
    public Spannable format(String text) {
        return new SpannableString(text);
    }
}
