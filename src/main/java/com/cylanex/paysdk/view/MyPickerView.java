/*
 * Wheel picker that draws a list of strings around the view's vertical centre, shifted by
 * mMoveLen. Finger moves change mMoveLen, and shiftSelection turns any offset beyond half an item
 * into a change of mSelected, keeping mMoveLen within half an item either way. On lift, snap
 * animates mMoveLen back to 0 and then passes the selected string to the listener; a new touch
 * cancels both the animation and the report. Item height and text sizes come from the view's
 * height in onSizeChanged, so nothing is drawn before the first layout.
 */
package com.cylanex.paysdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. The item in the middle is the selected one, drawn largest and
 * darkest; its neighbours shrink and fade with their distance. When the finger lifts, the wheel
 * snaps to the nearest item and reports it. Without loop the wheel stops at the first and last
 * item.
 */
public class MyPickerView extends View {

    /** Items drawn above and below the selected one. */
    private static final int SIDE_ITEMS = 3;
    /**
     * Milliseconds the wheel takes to settle on the nearest item after the finger lifts.
     */
    private static final int SNAP_DURATION = 150;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mData = new ArrayList<>();
    private int mSelected;
    /**
     * By default the wheel wraps from the last item to the first.
     */
    private boolean mIsLoop = true;
    private onSelectListener mSelectListener;

    private float mMaxTextSize;
    private float mMinTextSize;
    private float mItemHeight;
    /** Offset of the wheel from rest, positive when pulled down. */
    private float mMoveLen;
    private float mLastY;
    private ValueAnimator mSnapAnimator;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public MyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
    }

    public void setIsLoop(boolean isLoop) {
        mIsLoop = isLoop;
        invalidate();
    }

    /**
     * Copies the entries into its own list, so later changes to the caller's list do not show; the
     * selection returns to the first item without a report.
     */
    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        mSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Shows the item at index as the selected one, without reporting it.
     */
    public void setSelected(int index) {
        // Out-of-range indexes, including every index on an empty list, are ignored.
        if (index < 0 || index >= mData.size()) {
            return;
        }
        mSelected = index;
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Divides the height into the selected row plus SIDE_ITEMS rows above and below: a 700 px
        // view gives 100 px items, 60 px largest text and 30 px smallest.
        mItemHeight = h / (2f * SIDE_ITEMS + 1);
        mMaxTextSize = mItemHeight * 0.6f;
        mMinTextSize = mMaxTextSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty() || mItemHeight <= 0) {
            return;
        }
        // Draws one extra item past each side, offsets -4 to 4, so an item sliding in from the
        // edge is already visible while the wheel moves.
        for (int offset = -SIDE_ITEMS - 1; offset <= SIDE_ITEMS + 1; offset++) {
            int index = mSelected + offset;
            if (mIsLoop) {
                // Wraps negative indexes too: with 5 items, -2 % 5 is -2, plus 5 gives 3.
                index = ((index % mData.size()) + mData.size()) % mData.size();
            } else if (index < 0 || index >= mData.size()) {
                continue;
            }
            drawItem(canvas, mData.get(index), offset * mItemHeight + mMoveLen);
        }
    }

    private void drawItem(Canvas canvas, String text, float distance) {
        // Scale falls linearly from 1 at the centre to 0 at four item heights away: with 100 px
        // items, an item at offset 3 at rest gets 1 - 300/400 = 0.25.
        float scale = Math.max(0f, 1f - Math.abs(distance) / (mItemHeight * (SIDE_ITEMS + 1)));
        mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
        // Alpha runs from 60 at scale 0 up to 255 at scale 1.
        mPaint.setAlpha((int) (60 + 195 * scale));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Subtracting the mean of ascent and descent centres the glyphs vertically on the item's
        // position instead of resting them on it.
        float baseline = getHeight() / 2f + distance - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch goes to the default View handling.
        if (mData.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling the settle also suppresses its report, because the end listener
                // checks for a cancel.
                if (mSnapAnimator != null) {
                    mSnapAnimator.cancel();
                }
                mLastY = event.getY();
                // Stops the parent, such as a scroll container, from taking over the vertical
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Accumulates relative movement; moving down makes the offset positive.
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                shiftSelection();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snap();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the selection by whole items while the offset is more than half an item.
     */
    private void shiftSelection() {
        // Pulling down past half an item selects the item above: with 100 px items, an offset of
        // 130 becomes the previous index and an offset of 30. Without loop the first item holds
        // and the offset is capped at half an item.
        while (mMoveLen > mItemHeight / 2) {
            if (!mIsLoop && mSelected == 0) {
                mMoveLen = Math.min(mMoveLen, mItemHeight / 2);
                return;
            }
            mSelected = mSelected == 0 ? mData.size() - 1 : mSelected - 1;
            mMoveLen -= mItemHeight;
        }
        // Mirror case for pulling up, which holds at the last item without loop.
        while (mMoveLen < -mItemHeight / 2) {
            if (!mIsLoop && mSelected == mData.size() - 1) {
                mMoveLen = Math.max(mMoveLen, -mItemHeight / 2);
                return;
            }
            mSelected = mSelected == mData.size() - 1 ? 0 : mSelected + 1;
            mMoveLen += mItemHeight;
        }
    }

    private void snap() {
        // Animates from the current offset, at most half an item either way, back to rest.
        mSnapAnimator = ValueAnimator.ofFloat(mMoveLen, 0f);
        mSnapAnimator.setDuration(SNAP_DURATION);
        mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSnapAnimator.addListener(new AnimatorListenerAdapter() {
            // Flag per animation, because onAnimationEnd is also called after a cancel.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && mSelectListener != null) {
                    // Reports the item selected when the finger lifted; mSelected does not change
                    // while the wheel settles.
                    mSelectListener.onSelect(mData.get(mSelected));
                }
            }
        });
        mSnapAnimator.start();
    }
}
