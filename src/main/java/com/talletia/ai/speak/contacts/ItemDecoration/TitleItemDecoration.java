/*
 * Draws alphabet group headers in a contact list. getItemOffsets reserves a title-height gap above
 * the first contact of each run with equal letters, and onDraw paints a band with that letter into
 * the gap. Both read mData by adapter position, so updateList must be given the list the adapter
 * shows whenever it changes.
 */
package com.talletia.ai.speak.contacts.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talletia.ai.speak.R;
import com.talletia.ai.speak.entity.Contact;

import java.util.List;

/**
 * 字母分组标题：每组第一个联系人上方留出一条标题，写着该组的排序字母。
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {
    private List<Contact> mData;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private final int mTitleHeight;
    private final int mPadding;
    private final int mBgColor;
    private final int mTextColor;

    public TitleItemDecoration(Context context, List<Contact> data) {
        mData = data;
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels: at density 2 the title is 60px high, the
        // padding is 32px and the text is 28px.
        mTitleHeight = (int) (30 * density);
        mPadding = (int) (16 * density);
        mPaint.setTextSize(14 * density);
        mBgColor = ContextCompat.getColor(context, R.color.contact_title_bg);
        mTextColor = ContextCompat.getColor(context, R.color.contact_title_text);
    }

    public void updateList(List<Contact> data) {
        mData = data;
    }

    /** 该位置是否为一组的第一个 */
    private boolean isGroupFirst(int position) {
        // Positions out of range, such as the -1 returned for a view no longer in the adapter,
        // never get a header.
        if (position < 0 || position >= mData.size()) {
            return false;
        }
        // A contact starts a group when its letters differ from the previous one's; the first row
        // always does.
        return position == 0 || !mData.get(position).getLetters().equals(mData.get(position - 1).getLetters());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, isGroupFirst(parent.getChildAdapterPosition(view)) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isGroupFirst(position)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band sits in the reserved gap just above the child's top margin.
            int bottom = child.getTop() - params.topMargin;
            mPaint.setColor(mBgColor);
            c.drawRect(left, bottom - mTitleHeight, right, bottom, mPaint);
            String letter = mData.get(position).getLetters();
            mPaint.setColor(mTextColor);
            mPaint.getTextBounds(letter, 0, letter.length(), mBounds);
            // The baseline is centred: with a 60px title and 20px text height, it lies 20px above
            // the band's bottom, leaving 20px above and below the text.
            c.drawText(letter, left + mPadding, bottom - (mTitleHeight - mBounds.height()) / 2f, mPaint);
        }
    }
}
