/*
 * Draws a list of timed lyric lines with the current line centred vertically, earlier lines
 * stacked above and later lines below, each fading toward the top or bottom edge. Playback time
 * passed to updateTime moves the current line forward once it reaches mNextTime, and each move
 * starts a ValueAnimator that slides the whole canvas up through mAnimateOffset. A vertical drag
 * switches to seek mode, which blocks updateTime and moves mCurLine by whole text heights; on
 * release the chosen line goes to the drag listener, while a touch without a drag goes to the
 * click listener. loadLrc, reset and stop replace or clear the shared list, the line index and the
 * next-advance time. Sizes, colours, padding and durations start at zero and are set only through
 * the setters, so they must be set before the view draws or is dragged.
 */
package com.talletia.androidsdk.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talletia.androidsdk.lrc.bean.Lrc;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends View implements ILrcView {

    public static final int DISPLAY_MODE_NORMAL = 0; // 正常模型，无滚动
    /**
     * While this mode is set, updateTime returns early, so playback cannot move the line under the
     * user's finger.
     */
    public static final int DISPLAY_MODE_SEEK = 1; // 滚动进入, 手势识别
    public static final int DISPLAY_MODE_SCALE = 2;

    private static final String STR_TAG = LrcView.class.getSimpleName();

    private ILrcViewDragListener mLrcViewDragListener; // 拖动监听器
    private ILrcViewClickListener mLrcViewClickListener;

    private List<Lrc> mlstLrc = new ArrayList<Lrc>();
    private TextPaint mPaint;

    private float mDividerHeight;
    private long mAnimationDuration;
    private int mNormalColor;
    private int mCurrentColor;
    private float mTextSize;
    /**
     * Playback time at which updateTime next searches for a new line; Long.MAX_VALUE stops any
     * further advance.
     */
    private long mNextTime = 0L;
    /**
     * Index into mlstLrc of the line drawn centred in the current colour.
     */
    private int mCurLine = 0;
    private String mLabel;
    private float mLrcPadding;
    /**
     * Vertical shift applied to all drawing in onDraw; it animates from a line height down to 0
     * after each advance.
     */
    private float mAnimateOffset;

    private float mLastMotionY; // 标记该次down事件的y坐标
    private boolean mbMove = false; // 标记为手指移动
    /**
     * Minimum vertical travel in pixels before a move counts as a drag.
     */
    private int mMinSeekFiredOffset = 10; // 滚动偏移的最小值
    private int mDisplayMode = DISPLAY_MODE_NORMAL;

    private String mstrNoDataHint; // 歌词没有数据时显示的提示语
    private String mstrPrepareHint; // 准备提示

    private ValueAnimator mValueAnimator;

    public LrcView(Context context) {
        super(context.getApplicationContext());
        mPaint = new TextPaint();
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        mPaint = new TextPaint();
    }

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        mPaint = new TextPaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down sets the drag anchor, move may enter seek mode, and up or cancel either commits the
        // seek or reports a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                LogEx.d(STR_TAG,"down,mLastMotionY:"+mLastMotionY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否刚进入移动模式,是的话 记录最后一次Y坐标
                doSeek(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a gesture that passed the drag threshold commits the line; the mode always
                // returns to normal so updateTime resumes.
                if (mbMove) {
                    // 若Y坐标改变位置，则告知刷新歌词界面
                    if (mDisplayMode == DISPLAY_MODE_SEEK) {
                        seekLrc(mCurLine);
                    }
                    mDisplayMode = DISPLAY_MODE_NORMAL;
                } else {
                    if (null != mLrcViewClickListener) {
                        mLrcViewClickListener.onLrcClicked();
                    }
                }
                invalidate();
                mbMove = false;
                break;
            default:
                break;
        }
        // Consumes every event so this view keeps receiving the move and up events of the gesture.
        return true;
    }

    /**
     * 校正至相应行
     * 
     * @param line 行数
     */
    public void seekLrc(int line) {
        // Out-of-range lines are ignored without touching mCurLine or calling the listener.
        if (mlstLrc == null || line < 0 || line >= mlstLrc.size()) {
            return;
        }
        Lrc lrc = mlstLrc.get(line);
        mCurLine = line;
        invalidate();
        if (null != mLrcViewDragListener) {
            mLrcViewDragListener.onLrcDraged(line, lrc);
        }
    }

    /**
     * 
     * 判断是否为move
     * 
     * @param motionevent event属性
     * @return boolean true||false
     */
    private boolean isMove(MotionEvent motionevent) {
        boolean bVar = false;
        // 获取每次move事件的Y轴信息
        float fCurDragPos = motionevent.getY();
        float offsetY = fCurDragPos - mLastMotionY;
        // 判断是否刚刚移动，防止拖动触发

        if (Math.abs(offsetY) < mMinSeekFiredOffset) {
            bVar = false;
        } else {
            bVar = true;
        }
        return bVar;
    }

    /**
     * 
     * 手势识别, 刷新歌词位置
     * 
     * @param motionevent event属性
     */
    private void doSeek(MotionEvent motionevent) {

        // 获取每次move事件的Y轴信息
        float fCurDragPos = motionevent.getY();
        float offsetY = fCurDragPos - mLastMotionY;
        if (isMove(motionevent)) {
            mbMove = true;
            mDisplayMode = DISPLAY_MODE_SEEK;

            // Whole lines crossed: offsetY is truncated to int before dividing, e.g. offsetY -75
            // with text size 30 gives 75 / 30 = 2. mTextSize must be at least 1, because the
            // division is done on its int value.
            int newLineOffsets = Math.abs((int) offsetY / (int) mTextSize);

            Log.d(STR_TAG, "move to new mCurLine : " + mCurLine + " offsetY: " + offsetY + " rowOffset:"
                    + newLineOffsets);
            // 设定mCurLine 的范围

            if (offsetY < 0) {
                mCurLine += newLineOffsets;
            } else if (offsetY > 0) {
                mCurLine -= newLineOffsets;
            }

            mCurLine = Math.max(0, mCurLine);
            mCurLine = Math.min(mCurLine, mlstLrc.size() - 1);

            // The anchor moves only after a whole line has been crossed, so shorter travel adds up
            // across later move events.
            if (newLineOffsets > 0) {
                mLastMotionY = fCurDragPos;            
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All lines are shifted by the animated offset, so after an advance they start one line
        // lower and slide up into place.
        canvas.translate(0, mAnimateOffset);
        mPaint.setColor(mCurrentColor);
        mPaint.setAlpha(255);
        String curcontent = "";
        // With no lyrics loaded, the label (a hint or custom text) is drawn in the current-line
        // position.
        if (mlstLrc.isEmpty()) {
            curcontent = mLabel;
        } else {
            curcontent = mlstLrc.get(mCurLine).getContent();
        }
        LogEx.d(STR_TAG, "curcontent = " + curcontent);
        StaticLayout curStaticLayout = getStaticLayout(curcontent);
        // Centres the current line; its height is counted in text lines, so wrapped lines stay
        // centred.
        float curY = getHeight() / 2 - getLrcHeight(curStaticLayout) / 2;
        LogEx.d(STR_TAG, "curY = " + curY);
        drawText(canvas, curStaticLayout, curY);

        mPaint.setColor(mNormalColor);
        int size = mlstLrc.size();
        int alpha = 0;
        float upY = curY;
        for (int i = mCurLine - 1; i >= 0; i--) {
            // Alpha grows with distance from the top, using the top of the line below this one,
            // e.g. view height 800 and upY 200 give 200 / 400 * 255 = 127.
            alpha = (int) (upY / (getHeight() / 2 ) * 255);
            LogEx.i(STR_TAG, "up i = " + i);
            LogEx.i("1111", "up alpha  = " + alpha);
            mPaint.setAlpha(alpha);
            String precontent = mlstLrc.get(i).getContent();
            LogEx.d(STR_TAG, "precontent = " + precontent);
            StaticLayout preStaticLayout = getStaticLayout(precontent);
            upY = upY - mDividerHeight - getLrcHeight(preStaticLayout);
            LogEx.d(STR_TAG, "upY = " + upY);
            drawText(canvas, preStaticLayout, upY);
            // Stops once a line's top reaches the top edge; the rest would be off-screen.
            if (upY <= 0) {
                break;
            }
        }
        mPaint.setColor(mNormalColor);
        float downY = curY + getLrcHeight(curStaticLayout) + mDividerHeight;
        for (int j = mCurLine + 1; j < size; j++) {
            LogEx.d(STR_TAG, "downY = " + downY);
            // Alpha is 255 at the vertical middle and 0 at the bottom edge, e.g. height 800 and
            // downY 600 give (1 - 200 / 400) * 255 = 127.
            alpha = (int) ((1 - (downY - getHeight() / 2) / (getHeight() / 2)) * 255);
            LogEx.i(STR_TAG, "down j = " + j);
            LogEx.i("1111", "down alpha  = " + alpha);
            mPaint.setAlpha(alpha);
            String procontent = mlstLrc.get(j).getContent();
            LogEx.d(STR_TAG, "procontent = " + procontent);
            StaticLayout proStaticLayout = getStaticLayout(procontent);
            drawText(canvas, proStaticLayout, downY);
            // Stops after the first line whose bottom reaches the view's height.
            if (downY + getLrcHeight(proStaticLayout) >= getHeight()) {
                break;
            }
            downY = downY + getLrcHeight(proStaticLayout) + mDividerHeight;
        }

    }

    private void drawText(Canvas canvas, StaticLayout staticLayout, float y) {
        // save and restore keep each line's translation from adding up across the next calls.
        canvas.save();
        // 1.translatecanvas
        canvas.translate(mLrcPadding, y);
        // 2.drawtext content.
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * 获取扣除左右内边距后的歌词宽度
     */
    private int getLrcWidth() {
        int lrcWidth = (int) (getWidth() - mLrcPadding * 2);
        // If the padding leaves no width, the full view width is used so the layout still has a
        // positive width.
        if (lrcWidth <= 0) {
            lrcWidth = getWidth();
        }
        return lrcWidth;
    }

    /**
     * 获取歌词布局的高度
     */
    private float getLrcHeight(StaticLayout staticlayout) {
        // Height is line count times text size rather than the layout's measured height, matching
        // the step sizes used for dragging and for the animation.
        return staticlayout.getLineCount() * mTextSize;
    }

    private StaticLayout getStaticLayout(String content) {
        // A new centred layout is built on every call, with spacing multiplier 1, no extra spacing
        // and no font padding.
        return new StaticLayout(content, mPaint, getLrcWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
    }

    @Override
    public void loadLrc(List<Lrc> lrcs) {
        // reset runs first, so the new list replaces the old one and the hint label is restored.
        reset();
        if (null != lrcs && !lrcs.isEmpty()) {
            mlstLrc.addAll(lrcs);
        }
        if (!mlstLrc.isEmpty()) {
            initNextTime();
        }
        postInvalidate();
        return;
    }

    public void onDrag(long time) {
        int len = mlstLrc.size();
        // Finds the first entry whose end time is after time and makes the entry before it
        // current; if none is found, nothing changes.
        for (int i = 0; i < len; i++) {
            long endTime = mlstLrc.get(i).getEndtime();
            if (endTime <= time) {
                continue;
            }
            if (i == 0) {
                mCurLine = i;
                initNextTime();
            } else {
                mCurLine = i - 1;
                mNextTime = endTime;
            }
            newlineAnimation(i);
            break;
        }
    }

    private void newlineAnimation(final int target) {
        // Ending a running animation moves it to its final value, so the offset returns to 0
        // before the new slide begins.
        stopAnimation();
        StaticLayout staticlayout = getStaticLayout(mlstLrc.get(target).getContent());
        // Slides from the target line's height plus the divider down to 0, e.g. two wrapped lines
        // at text size 30 with divider 10 go from 70 to 0 over twice mAnimationDuration.
        mValueAnimator = ValueAnimator.ofFloat((float) (getLrcHeight(staticlayout) + mDividerHeight), (float) 0.0);
        mValueAnimator.setDuration((long) (mAnimationDuration * staticlayout.getLineCount()));
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimateOffset = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        mValueAnimator.start();

    }

    private void stopAnimation() {
        if ((mValueAnimator != null) && mValueAnimator.isRunning()) {
            mValueAnimator.end();
        }
    }

    public void reset() {
        mlstLrc.clear();
        mCurLine = 0;
        mNextTime = 0;
        // After reset the empty view shows the prepare hint, while stop leaves an empty label.
        mLabel = mstrPrepareHint;
        stopAnimation();
        postInvalidate();
    }

    public void stop() {
        mlstLrc.clear();
        mCurLine = 0;
        mNextTime = 0;
        mLabel = "";
        stopAnimation();
        postInvalidate();
    }

    private void initNextTime() {
        // Entry 1's end time is the point at which the line after entry 0 becomes current; with a
        // single entry nothing can advance.
        if (mlstLrc.size() > 1) {
            mNextTime = mlstLrc.get(1).getEndtime();
        } else {
            mNextTime = Long.MAX_VALUE;
        }
    }

    public void updateLabel(String label) {
        mLabel = label;
        postInvalidate();
    }

    public String getNoDataHint() {
        return mstrNoDataHint;
    }

    public void setNoDataHint(String hint) {
        mstrNoDataHint = hint;
    }

    public String getPrepareHint() {
        return mstrPrepareHint;
    }

    public void setPrepareHint(String hint) {
        mstrPrepareHint = hint;
    }

    public TextPaint getmPaint() {
        return mPaint;
    }

    public void setmPaint(TextPaint mPaint) {
        // The paint set here is used for all later layouts and colour changes.
        this.mPaint = mPaint;
    }

    public float getmTextSize() {
        return mTextSize;
    }

    public void setmTextSize(float mTextSize) {
        // Used as the height of one text line in layout, dragging and animation.
        this.mTextSize = mTextSize;
    }

    public float getmDividerHeight() {
        return mDividerHeight;
    }

    public void setmDividerHeight(float mDividerHeight) {
        this.mDividerHeight = mDividerHeight;
    }

    public long getmAnimationDuration() {
        return mAnimationDuration;
    }

    public void setmAnimationDuration(long mAnimationDuration) {
        this.mAnimationDuration = mAnimationDuration;
    }

    public int getmNormalColor() {
        return mNormalColor;
    }

    public void setmNormalColor(int mNormalColor) {
        this.mNormalColor = mNormalColor;
    }

    public int getmCurrentColor() {
        return mCurrentColor;
    }

    public void setmCurrentColor(int mCurrentColor) {
        this.mCurrentColor = mCurrentColor;
    }

    public String getmLabel() {
        return mLabel;
    }

    public void setmLabel(String mLabel) {
        // An empty label falls back to the prepare hint, unlike updateLabel, which stores the
        // value as given.
        this.mLabel = StringUtil.isEmptyString(mLabel) ? mstrPrepareHint : mLabel;
    }

    public float getmLrcPadding() {
        return mLrcPadding;
    }

    public void setmLrcPadding(float mLrcPadding) {
        this.mLrcPadding = mLrcPadding;
    }

    @Override
    public void updateTime(long time) {
        // Nothing to advance without lyrics, during a drag, or before the next line is due.
        if (null == mlstLrc || mlstLrc.size() == 0) {
            LogEx.w(STR_TAG, "lstlrc null.");
            return;
        }
        if (mDisplayMode != DISPLAY_MODE_NORMAL) { // 非自动滚动模式
            LogEx.w(STR_TAG, "mDisplayMode = " + mDisplayMode);
            return;
        } 
        if (time < mNextTime) {
            LogEx.w(STR_TAG, "time < mNextTime");
            return;
        }
        int lineNo = mCurLine;
        int lineCount = mlstLrc.size();
        Lrc lrc = null;
        // The search starts at the current line and never goes back, so moving backward in time
        // needs onDrag.
        while (lineNo < lineCount) {
            lrc = mlstLrc.get(lineNo);
            long endTime = lrc.getEndtime();
            if (time < endTime) {
                mNextTime = endTime;
                mCurLine = (lineNo < 1) ? 0 : lineNo - 1;
                newlineAnimation(lineNo);
                break;
            } else if (lineNo == lineCount - 1) {
                mNextTime = Long.MAX_VALUE;
                mCurLine = lineCount - 1;
                newlineAnimation(lineNo);
                break;
            }
            lineNo++;
        }
    }

    @Override
    public void setonDragListener(ILrcViewDragListener l) {
        // Passing null turns off drag callbacks, since seekLrc checks for null before calling.
        mLrcViewDragListener = l;
    }

    @Override
    public void setonClickListener(ILrcViewClickListener l) {
        mLrcViewClickListener = l;
    }

}
