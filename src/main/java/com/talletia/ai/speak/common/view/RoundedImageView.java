package com.talletia.ai.speak.common.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * The player's round record: the picture is clipped to a circle and turns while a song plays.
 * playMusic(3) starts turning, playMusic(2) keeps it turning (resumes it where it stopped),
 * playMusic(1) stops it where it is; state holds the last value given.
 */
public class RoundedImageView extends ImageView {
    public int state;
    private ObjectAnimator animator;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    public void playMusic(int state) {
        this.state = state;
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            animator.setDuration(20000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        if (state == 1) {
            animator.pause();
        } else if (!animator.isStarted()) {
            animator.start();
        } else {
            animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
