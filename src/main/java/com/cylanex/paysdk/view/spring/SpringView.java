/*
 * Pull-to-refresh container that moves by scrolling itself: the header is laid out just above the
 * top edge and the footer just below the bottom, so a negative scrollY reveals the header and a
 * positive one the footer. Touch handling runs a small state machine in mState: a vertical move
 * beyond the touch slop, in a direction the content can no longer scroll, turns IDLE into a
 * pulling state, either by interception or in onTouchEvent. pull maps the finger to scrollY, and
 * release either starts the action or snaps back. REFRESHING and LOADING block new pulls until
 * onFinishFreshAndLoad returns to IDLE and scrolls to 0.
 */
package com.cylanex.paysdk.view.spring;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylanex.paysdk.utils.XTInflaterUtils;

/**
 * Pull-to-refresh and load-more container around one content view (declared as its child in the
 * layout). Pulling down while the content is at its top brings in the header, pulling up at its
 * bottom the footer; letting go past the header's (footer's) height starts onRefresh
 * (onLoadmore) and holds it in view until onFinishFreshAndLoad.
 */
public class SpringView extends ViewGroup {

    /**
     * The view scrolls half as far as the finger moves: a 100 px pull reveals 50 px.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int MOVE_DURATION = 200;

    /**
     * Only IDLE may start a pull; the two pulling states are entered only when the matching header
     * or footer is set, and REFRESHING or LOADING keep it held in view.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING_HEADER = 1;
    private static final int STATE_PULLING_FOOTER = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    /** How header and footer move: FOLLOW scrolls them in together with the content. */
    public enum Type {
        FOLLOW
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private final int mTouchSlop;
    private Type mType = Type.FOLLOW;
    private OnFreshListener mListener;
    private DragHandler mHeader;
    private DragHandler mFooter;
    private View mContent;
    private int mState = STATE_IDLE;
    private float mDownY;
    private float mLastY;
    private ValueAnimator mScrollAnimator;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setListener(OnFreshListener listener) {
        mListener = listener;
    }

    /**
     * Replaces any earlier header view; the new one is added after the existing children, so it is
     * measured and laid out with them while mContent stays the content.
     */
    public void setHeader(DragHandler header) {
        if (mHeader != null) {
            removeView(mHeader.view);
        }
        mHeader = header;
        addView(header.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooter(DragHandler footer) {
        if (mFooter != null) {
            removeView(mFooter.view);
        }
        mFooter = footer;
        addView(footer.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Ends a refresh or load-more and scrolls header and footer out of view; does nothing harmful
     * when neither is running.
     */
    public void onFinishFreshAndLoad() {
        // State returns to IDLE before the scroll back, so a new pull can start as soon as the
        // finger moves again.
        mState = STATE_IDLE;
        if (mHeader != null) {
            mHeader.onFinish();
        }
        if (mFooter != null) {
            mFooter.onFinish();
        }
        scrollSmoothlyTo(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child, header and footer included, is measured with this view's specs, but the
        // view takes its size from the content alone.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = mContent != null ? mContent.getMeasuredWidth() : 0;
        int height = mContent != null ? mContent.getMeasuredHeight() : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            // The content fills the view; header and footer lie outside it and show only through
            // scrolling.
            mContent.layout(0, 0, width, height);
        }
        // FOLLOW: the header sits just above the content and the footer just below it, and the
        // whole group scrolls.
        if (mHeader != null) {
            // A 120 px header spans y -120 to 0, so scrollY -120 shows it fully.
            mHeader.view.layout(0, -mHeader.view.getMeasuredHeight(), width, 0);
        }
        if (mFooter != null) {
            mFooter.view.layout(0, height, width, height + mFooter.view.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start of the gesture for the slop check while the child still
                // receives the down event.
                mDownY = event.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from the child once a pull starts; later events then arrive in
                // onTouchEvent.
                return startPullIfAllowed(event.getY());
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                // Reached when no child consumed the down; returning true keeps the gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once pulling, every move goes to pull; until then each move retries the start
                // check.
                if (mState == STATE_PULLING_HEADER || mState == STATE_PULLING_FOOTER
                        || startPullIfAllowed(event.getY())) {
                    pull(event.getY() - mLastY);
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private boolean startPullIfAllowed(float y) {
        // Nothing starts during a refresh or load, or while the finger is still within the slop.
        if (mState != STATE_IDLE || Math.abs(y - mDownY) <= mTouchSlop) {
            return false;
        }
        boolean down = y > mDownY;
        // canScrollVertically(-1) being false means the content is at its top, so pulling down
        // moves the header instead of the content.
        if (down && mHeader != null && !canContentScroll(-1)) {
            mState = STATE_PULLING_HEADER;
        } else if (!down && mFooter != null && !canContentScroll(1)) {
            mState = STATE_PULLING_FOOTER;
        } else {
            return false;
        }
        // Measures the pull from this point, so the slop distance itself does not scroll the view.
        mLastY = y;
        return true;
    }

    private boolean canContentScroll(int direction) {
        return mContent != null && mContent.canScrollVertically(direction);
    }

    private void pull(float dy) {
        // The y delta is halved and subtracted: at scrollY 0, a 40 px move down gives -20. The int
        // cast drops fractions of a pixel on each move.
        int scrollY = getScrollY() - (int) (dy * DRAG_RATE);
        if (mState == STATE_PULLING_HEADER) {
            // A header pull stays at or above rest, so pushing back up cannot reveal the footer;
            // the footer branch mirrors this.
            scrollY = Math.min(scrollY, 0);
            // The text switches to the release prompt once the whole header is visible.
            mHeader.onPull(-scrollY >= mHeader.view.getHeight());
        } else {
            scrollY = Math.max(scrollY, 0);
            mFooter.onPull(scrollY >= mFooter.view.getHeight());
        }
        scrollTo(0, scrollY);
    }

    private void release() {
        // Letting go with the header fully shown starts the refresh and scrolls to exactly the
        // header's height, even if it was pulled further.
        if (mState == STATE_PULLING_HEADER && -getScrollY() >= mHeader.view.getHeight()) {
            mState = STATE_REFRESHING;
            mHeader.onStart();
            scrollSmoothlyTo(-mHeader.view.getHeight());
            if (mListener != null) {
                mListener.onRefresh();
            }
        } else if (mState == STATE_PULLING_FOOTER && getScrollY() >= mFooter.view.getHeight()) {
            mState = STATE_LOADING;
            mFooter.onStart();
            scrollSmoothlyTo(mFooter.view.getHeight());
            if (mListener != null) {
                mListener.onLoadmore();
            }
        } else if (mState == STATE_PULLING_HEADER || mState == STATE_PULLING_FOOTER) {
            mState = STATE_IDLE;
            scrollSmoothlyTo(0);
        }
    }

    private void scrollSmoothlyTo(int y) {
        // Cancels any running scroll so two animators never drive scrollY at once.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        // Nothing to animate when already at the target, for example when finishing while no
        // header or footer is shown.
        if (getScrollY() == y) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(MOVE_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /**
     * A header or footer: one row with a spinner and a text that says what letting go will do.
     */
    public abstract static class DragHandler {

        /**
         * Package-visible so SpringView can add, measure and lay it out.
         */
        final View view;
        private final TextView mText;
        private final ProgressBar mProgress;
        private final int mPullText;
        private final int mReleaseText;
        private final int mRunningText;

        protected DragHandler(Context context, String pullText, String releaseText, String runningText) {
            // The layout and its views are found by resource name through XTInflaterUtils.
            view = View.inflate(context, XTInflaterUtils.getLayout(context, "xt_spring_drag_handler"), null);
            mText = (TextView) view.findViewById(XTInflaterUtils.getId(context, "xt_spring_text"));
            mProgress = (ProgressBar) view.findViewById(XTInflaterUtils.getId(context, "xt_spring_progress"));
            // Texts are kept as string resource ids and shown with setText(int).
            mPullText = XTInflaterUtils.getString(context, pullText);
            mReleaseText = XTInflaterUtils.getString(context, releaseText);
            mRunningText = XTInflaterUtils.getString(context, runningText);
            // Starts in the idle look, with the spinner hidden and the pull text shown.
            onFinish();
        }

        void onPull(boolean overLimit) {
            mText.setText(overLimit ? mReleaseText : mPullText);
        }

        void onStart() {
            mProgress.setVisibility(View.VISIBLE);
            mText.setText(mRunningText);
        }

        void onFinish() {
            mProgress.setVisibility(View.GONE);
            mText.setText(mPullText);
        }
    }
}
