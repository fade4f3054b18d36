package com.cylanex.paysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Menu tab button (icon above a centred label) that can show a small red dot at the top-right of
 * its icon, e.g. for unread messages.
 */
public class MCenterRadioButton extends RadioButton {

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private boolean mShowSmallDot;

    public MCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(Color.RED);
        // 4dp in pixels, e.g. 12 at density 3.
        mDotRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setShowSmallDot(boolean show) {
        mShowSmallDot = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowSmallDot) {
            return;
        }
        // Index 1 of getCompoundDrawables() is the top drawable.
        Drawable top = getCompoundDrawables()[1];
        float cx;
        float cy;
        if (top != null) {
            // The top drawable is centred horizontally and starts at the top padding.
            cx = (getWidth() + top.getBounds().width()) / 2f;
            cy = getPaddingTop() + mDotRadius;
        } else {
            // Without a top icon the dot sits in the top-right corner, inside the padding.
            cx = getWidth() - getPaddingRight() - mDotRadius;
            cy = getPaddingTop() + mDotRadius;
        }
        canvas.drawCircle(cx, cy, mDotRadius, mDotPaint);
    }
}
