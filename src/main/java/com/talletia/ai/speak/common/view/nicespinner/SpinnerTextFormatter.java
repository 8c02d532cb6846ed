/*
 * Turns a spinner's item text into a Spannable, so implementations can add styling.
 */
package com.talletia.ai.speak.common.view.nicespinner;

import android.text.Spannable;

public interface SpinnerTextFormatter {
    Spannable format(final String text);
}
