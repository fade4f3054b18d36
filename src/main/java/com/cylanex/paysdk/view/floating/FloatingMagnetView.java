/*
 * Drag-to-move button base. On a touch it records its own position and the finger's raw screen
 * position; once the finger travels beyond the touch slop it moves by that raw delta, clamped
 * inside the parent, and on lift animates to the left or right edge. Raw coordinates are used
 * because the view itself moves under the finger. A touch that never becomes a drag goes to the
 * normal View handling and can produce a click.
 */
package com.cylanex.paysdk.view.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Floating button base: follows the finger inside its parent and, when let go, slides to the
 * nearer side edge. A touch that does not move past the touch slop stays a click.
 */
public class FloatingMagnetView extends FrameLayout {

    private static final int MOVE_TO_EDGE_DURATION = 300;

    private final int mTouchSlop;
    private float mOriginalRawX;
    private float mOriginalRawY;
    private float mOriginalX;
    private float mOriginalY;
    private boolean mDragging;

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Being clickable makes the default handling accept ACTION_DOWN, so the rest of the
        // gesture reaches this view.
        setClickable(true);
    }

    /**
     * Records where the view and the finger are when a touch starts.
     */
    public void changeOriginalTouchParams(MotionEvent event) {
        mOriginalX = getX();
        mOriginalY = getY();
        mOriginalRawX = event.getRawX();
        mOriginalRawY = event.getRawY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                changeOriginalTouchParams(event);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mOriginalRawX;
                float dy = event.getRawY() - mOriginalRawY;
                // Compares squared distances to avoid a square root: with a slop of 8 px, a move
                // of (5, 6) gives 61, under 64, and is still a press.
                if (!mDragging && dx * dx + dy * dy > mTouchSlop * mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Returning true keeps drag moves away from the default press handling.
                    moveTo(mOriginalX + dx, mOriginalY + dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Ends the press without a click, since the view was dragged.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    moveToEdge();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            // Keeps the view fully inside the parent: in a 1080 px parent a 150 px button stays
            // between x 0 and 930.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }

    private void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // Compares the button's centre with the parent's centre; a tie goes to the right edge.
        boolean nearLeft = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float edgeX = nearLeft ? 0 : parent.getWidth() - getWidth();
        animate().x(edgeX).setDuration(MOVE_TO_EDGE_DURATION).start();
    }
}
