package com.talletia.ai.speak.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose compound drawable (the menu icon) can be given a fixed size.
 */
public class ImageTextView extends TextView {

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the drawable at position (0 left, 1 top, 2 right, 3 bottom) to width x height pixels.
     */
    public void setDrawableSize(int width, int height, int position) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawable = drawables[position];
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
