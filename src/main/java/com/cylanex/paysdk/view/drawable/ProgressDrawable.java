/*
 * Draws a horizontal progress bar: a dark rounded track spans the bounds, centred vertically, with
 * a lighter fill whose width is the progress percentage of the right edge. Bounds reach draw only
 * through onBoundsChange, which stores them in mBound, so bounds must be set before the first
 * draw. The setters only store values, so changes show on the next draw.
 */
package com.cylanex.paysdk.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ProgressDrawable extends Drawable {

    private static final String TAG = "ProgressDrawable";
    private Rect mBound;
    private Paint paint;
    private int progress = 1;
    private int progressTwoColor;
    private int progressFirstColor;
    private Context mContext;
    private int radius;

    public ProgressDrawable(Context context) {
        this.mContext = context;
        init();
    }


    /**
     * Converts dp to whole pixels, rounding to nearest: at density 2.0, 10 dp gives 20.5,
     * truncated to 20.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void init() {
        // The default radius is in raw pixels; only setRadius applies the dp conversion.
        radius = 10;
        progressFirstColor = Color.parseColor("#383838");
        progressTwoColor = Color.parseColor("#ffb500");
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = mBound.right;
        // Vertical centre of the bar; the track extends one radius above and below it, so the bar
        // is twice the radius thick.
        int height = mBound.bottom / 2;

        paint.setColor(progressFirstColor);
        RectF trackRect = new RectF(0, height - radius, width, height + radius);
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        paint.setColor(progressTwoColor);
        // Progress is read as a percentage of the right edge: right 200 and progress 30 give a 60
        // px fill.
        int progressWidth = (mBound.right * progress) / 100;
        // Once the fill is at least as wide as both end caps together, a plain rounded rectangle
        // fits.
        if (progressWidth >= radius * 2) {
            RectF fillRect = new RectF(0, height - radius, progressWidth, height + radius);
            canvas.drawRoundRect(fillRect, radius, radius, paint);
        } else {
            // Short progress: draw the rounded left cap as an arc sized by the clamped width
            int arcWidth = progressWidth > radius ? radius : progressWidth;
            // Maps the cap width onto 0 to 90 degrees in integer steps: radius 10 and width 5 give
            // 50 * 90 / 100 = 45, so the arc sweeps 90 degrees centred on the leftmost point.
            int angle = (arcWidth * 100 / radius) * 90 / 100;
            RectF capRect = new RectF(0, height - radius, radius * 2, height + radius);
            // With useCenter false and the paint's default fill style, only the segment between
            // arc and chord is filled, a sliver that grows into the full left half-disc.
            canvas.drawArc(capRect, 180 - angle, angle * 2, false, paint);
            // Between one and two radii wide, the full half-disc is drawn and a square-ended
            // rectangle extends it from the cap's centre to the fill edge.
            if (progressWidth > radius) {
                RectF fillRect = new RectF(radius, height - radius, progressWidth, height + radius);
                canvas.drawRect(fillRect, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mBound = bounds;
        super.onBoundsChange(bounds);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressFirstColor(int progressFirstColor) {
        this.progressFirstColor = progressFirstColor;
    }

    public void setProgressTwoColor(int progressTwoColor) {
        this.progressTwoColor = progressTwoColor;
    }

    public void setRadius(int radius) {
        // The radius is given in dp and stored in pixels for draw.
        this.radius = dip2px(mContext, radius);
    }
}
