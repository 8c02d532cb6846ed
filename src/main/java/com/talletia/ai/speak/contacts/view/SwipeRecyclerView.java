/*
 * Lets rows slide left to reveal a hidden area, all in onTouchEvent: the down stores the touched
 * row's ll_item, ll_hidden width and adapter position in fields; moves scroll that ll_item once
 * the gesture turns horizontal; the up snaps it open or shut, or closes the open row on a tap and
 * reports taps on its right part.
 */
package com.talletia.ai.speak.contacts.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talletia.ai.speak.R;

/**
 * 可左滑的列表：行布局的 ll_item 横向放着内容和右侧隐藏的 ll_hidden（如“删除”）。
 * 左滑过半隐藏区宽度时展开，展开后点隐藏区回调 OnRightClickListener，点别处收起。
 */
public class SwipeRecyclerView extends RecyclerView {
    private final int mTouchSlop;
    private View mItem;
    private View mOpenItem;
    private int mPosition = NO_POSITION;
    /**
     * Swipe limit; 0 when there is no row or no ll_hidden, which turns swiping off.
     */
    private int mMaxLength;
    private float mDownX, mDownY, mLastX;
    private boolean mSwiping;
    private OnRightClickListener mListener;

    public interface OnRightClickListener {
        void onRightClick(int position, String id);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightClickListener(OnRightClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = y;
                mSwiping = false;
                View child = findChildViewUnder(x, y);
                mItem = child == null ? null : child.findViewById(R.id.ll_item);
                View hidden = child == null ? null : child.findViewById(R.id.ll_hidden);
                mMaxLength = hidden == null ? 0 : hidden.getWidth();
                mPosition = child == null ? NO_POSITION : getChildAdapterPosition(child);
                // Touching any other row, or empty space (mItem null), closes the row left open.
                if (mOpenItem != null && mOpenItem != mItem) {
                    mOpenItem.scrollTo(0, 0);
                    mOpenItem = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mDownX);
                // A swipe needs the slop passed and more sideways than vertical motion; once a
                // swipe starts, every move follows it.
                if (mItem != null && mMaxLength > 0 && (mSwiping || (dx > mTouchSlop && dx > Math.abs(y - mDownY)))) {
                    mSwiping = true;
                    // Clamped to 0..mMaxLength: with 200 and scrollX 150, an 80 px move left gives
                    // 230, kept at 200.
                    mItem.scrollTo((int) Math.max(0, Math.min(mMaxLength, mItem.getScrollX() + mLastX - x)), 0);
                    mLastX = x;
                    return true;
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    // Opens past half the width: with 200, scrollX 101 opens and 100 closes.
                    boolean open = mItem.getScrollX() > mMaxLength / 2;
                    mItem.scrollTo(open ? mMaxLength : 0, 0);
                    mOpenItem = open ? mItem : null;
                    // Passing super a cancel instead of the up makes RecyclerView end the gesture
                    // as cancelled.
                    e.setAction(MotionEvent.ACTION_CANCEL);
                    break;
                }
                if (mItem != null && mItem == mOpenItem) {
                    mOpenItem.scrollTo(0, 0);
                    mOpenItem = null;
                    // A tap in the list's rightmost mMaxLength pixels counts as hitting the hidden
                    // area.
                    if (x > getWidth() - mMaxLength && mPosition != NO_POSITION && mListener != null) {
                        mListener.onRightClick(mPosition, String.valueOf(getAdapter().getItemId(mPosition)));
                    }
                    e.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
