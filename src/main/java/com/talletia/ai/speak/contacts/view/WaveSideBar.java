/*
 * Splits its height into 27 equal slots, one per entry of LETTERS; onTouchEvent turns the finger's
 * y into a slot index kept in mChoose, and onDraw draws that slot larger and in blue.
 */
package com.talletia.ai.speak.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条（A-Z 和 #）：手指按下或滑过时，触到的字母放大显示并通知监听者。
 */
public class WaveSideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no slot is touched; it is set back on up or cancel.
     */
    private int mChoose = -1;
    private OnTouchLetterChangeListener mListener;

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) LETTERS.length;
        // 70% of the smaller of slot height and width: 540 px high and 40 wide gives 20 px slots
        // and 14 px text, 21 px when chosen.
        float textSize = Math.min(itemHeight, getWidth()) * 0.7f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setTextSize(i == mChoose ? textSize * 1.5f : textSize);
            mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
        } else {
            // A y of 100 out of 540 gives 100/540*27 = 5, the letter F; the clamp covers a finger
            // beyond either edge.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            // The listener hears a letter only when the slot changes, not on each move.
            if (index != mChoose) {
                mChoose = index;
                if (mListener != null) {
                    mListener.onLetterChange(LETTERS[index]);
                }
            }
        }
        invalidate();
        return true;
    }
}
