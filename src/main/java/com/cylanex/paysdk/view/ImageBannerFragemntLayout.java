/*
 * Carousel that puts one network-loaded image per URL into a ViewAnimator, with a matching row of
 * dot views laid over its bottom edge. mCurrent holds the shown index: showPage changes it, then
 * swaps the displayed child and recolours the dots. Pages turn through the mAutoPlay runnable,
 * reposted every three seconds while more than one image exists, and through horizontal flings.
 * Touching pauses the timer until the finger lifts, and detaching from the window stops it.
 */
package com.cylanex.paysdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.cylanex.paysdk.callback.ImageClickCallback;
import com.cylanex.paysdk.utils.Utils;

import java.util.List;

/**
 * Image carousel: one image per URL, turning to the next every few seconds and on a horizontal
 * fling, with a row of page dots. A tap reports the index of the image shown.
 */
public class ImageBannerFragemntLayout extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 3000;
    private static final long SLIDE_DURATION = 300;

    private final ViewAnimator mPages;
    private final LinearLayout mDots;
    private final GestureDetector mGestureDetector;
    private ImageClickCallback mImageClick;
    /** Index of the image shown; kept here rather than read back from the ViewAnimator. */
    private int mCurrent;

    /**
     * Advances one page and reposts itself, so it keeps running until removeCallbacks; showPage
     * wraps from the last image to the first.
     */
    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            showPage(mCurrent + 1, true);
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public ImageBannerFragemntLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = new ViewAnimator(context);
        addView(mPages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        mDots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(mDots, dotsParams);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reports a tap only when at least one image exists, passing the index shown, for
                // example 2 for the third URL.
                if (mImageClick != null && mPages.getChildCount() > 0) {
                    mImageClick.imageClick(mCurrent);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are more horizontal than vertical turn the page; returning
                // false leaves the others unhandled.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A negative horizontal velocity means the finger moved left, which brings in the
                // next image from the right.
                boolean forward = velocityX < 0;
                showPage(mCurrent + (forward ? 1 : -1), forward);
                return true;
            }
        });
    }

    public void setImageClick(ImageClickCallback imageClick) {
        mImageClick = imageClick;
    }

    /**
     * Removes every image and stops turning pages.
     */
    public void removeBanner() {
        // Stops the timer, drops every image and dot, and resets mCurrent so a later addBitmaps
        // highlights the first dot.
        removeCallbacks(mAutoPlay);
        mPages.removeAllViews();
        mDots.removeAllViews();
        mCurrent = 0;
    }

    /**
     * Adds one image per URL, loaded from the network, and starts turning pages when there is
     * more than one.
     */
    public void addBitmaps(List<String> urls) {
        // Appends to any images already present; each URL gets a 6 dp dot with 3 dp margins on
        // both sides, so neighbouring dots sit 6 dp apart.
        for (String url : urls) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Utils.fillImage(image, url);
            mPages.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            View dot = new View(getContext());
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
            dotParams.leftMargin = dp(3);
            dotParams.rightMargin = dp(3);
            mDots.addView(dot, dotParams);
        }
        // Recolours all dots after the whole batch and rearms the timer, which starts only when
        // there are now two or more images.
        updateDots();
        restartAutoPlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Holding the banner pauses it.
            removeCallbacks(mAutoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restartAutoPlay();
        }
        // The detector's result is ignored; returning true keeps the rest of the gesture coming to
        // this view, so later moves and the lift reach the detector.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }

    private void restartAutoPlay() {
        removeCallbacks(mAutoPlay);
        // With zero or one image there is nothing to turn to, so no timer is posted.
        if (mPages.getChildCount() > 1) {
            postDelayed(mAutoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    private void showPage(int index, boolean forward) {
        int count = mPages.getChildCount();
        if (count < 2) {
            return;
        }
        // Wraps the index both ways: with 3 images, -1 becomes (-1 + 3) % 3 = 2 and 3 becomes 6 %
        // 3 = 0. Callers pass only mCurrent plus or minus 1, so index + count is never negative.
        mCurrent = (index + count) % count;
        // Going forward, the new page slides in from one parent width to the right while the old
        // one leaves to the left; going backward mirrors this.
        mPages.setInAnimation(slide(forward ? 1f : -1f, 0f));
        mPages.setOutAnimation(slide(0f, forward ? -1f : 1f));
        mPages.setDisplayedChild(mCurrent);
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The shown page's dot is opaque white, the others half-transparent white.
            dot.setColor(i == mCurrent ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            mDots.getChildAt(i).setBackground(dot);
        }
    }

    private static Animation slide(float fromX, float toX) {
        // Moves only horizontally, in fractions of the parent's width, over SLIDE_DURATION
        // milliseconds.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(SLIDE_DURATION);
        return animation;
    }

    private int dp(int value) {
        // Converts dp to pixels rounded to nearest: 6 dp at density 2.75 gives 16.5 + 0.5 = 17 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
