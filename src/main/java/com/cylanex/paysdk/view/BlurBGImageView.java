package com.cylanex.paysdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.utils.LogUtils;

/**
 * Backdrop of the menu: shows a blurred copy of the part of the game's screen that lies behind a
 * given view.
 */
public class BlurBGImageView extends ImageView {

    private static final String TAG = "BlurBGImageView";
    /** The copy is taken at 1/SAMPLING of the size, which also softens it. */
    private static final int SAMPLING = 4;
    /**
     * Half-width of the box in pixels of the downscaled copy, so each pass averages 2*4+1 = 9
     * pixels.
     */
    private static final int BLUR_RADIUS = 4;
    /** Repeated box blurs come close to a gaussian blur. */
    private static final int BLUR_ROUNDS = 3;

    public BlurBGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Blurs the game screen under target once target has been laid out. Without a game screen to
     * copy the image stays as it is.
     */
    public void refreshBG(final View target) {
        // Posting defers reading target's size and position until queued layout work has run;
        // before layout getWidth() is 0.
        target.post(new Runnable() {
            @Override
            public void run() {
                blurBehind(target);
            }
        });
    }

    private void blurBehind(View target) {
        Activity game = XTApiFactory.getInstance().getContext();
        if (game == null || game.getWindow() == null) {
            LogUtils.e(TAG, "no game screen to blur");
            return;
        }
        View source = game.getWindow().getDecorView();
        // Example: a 1080x600 target gives a 270x150 copy. Integer division means a side under 4
        // pixels gives 0, and nothing is drawn.
        int width = target.getWidth() / SAMPLING;
        int height = target.getHeight() / SAMPLING;
        if (width <= 0 || height <= 0 || source.getWidth() <= 0 || source.getHeight() <= 0) {
            LogUtils.e(TAG, "nothing to blur yet");
            return;
        }
        int[] targetOnScreen = new int[2];
        int[] sourceOnScreen = new int[2];
        target.getLocationOnScreen(targetOnScreen);
        source.getLocationOnScreen(sourceOnScreen);
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        // Scale first, then translate in full-size pixels. The decor view lands at its offset from
        // target, and only the part behind target falls inside the bitmap.
        canvas.scale(1f / SAMPLING, 1f / SAMPLING);
        canvas.translate(sourceOnScreen[0] - targetOnScreen[0], sourceOnScreen[1] - targetOnScreen[1]);
        source.draw(canvas);

        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        snapshot.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each round blurs rows, then columns. The second call reads the transposed buffer with
        // width and height swapped and writes it back upright into pixels.
        for (int i = 0; i < BLUR_ROUNDS; i++) {
            blurRows(pixels, transposed, width, height);
            blurRows(transposed, pixels, height, width);
        }
        snapshot.setPixels(pixels, 0, width, 0, 0, width, height);
        setImageBitmap(snapshot);
    }

    /**
     * Box-blurs each row of in and writes the result transposed to out, so that two calls blur
     * both ways and restore the orientation.
     */
    private static void blurRows(int[] in, int[] out, int width, int height) {
        int window = BLUR_RADIUS * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int p = in[row + clamp(i, width)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // The sum always covers 9 samples, with edge pixels repeated by clamp, so dividing
                // by window keeps each channel in 0..255. Alpha is read with >>> so an opaque
                // pixel adds 255, not a negative value.
                out[x * height + y] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                // Slides the window one step: adds the pixel entering on the right and drops the
                // one leaving on the left.
                int add = in[row + clamp(x + BLUR_RADIUS + 1, width)];
                int sub = in[row + clamp(x - BLUR_RADIUS, width)];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    /**
     * Repeats the edge pixel outside the row, so borders are not darkened by missing samples.
     */
    private static int clamp(int index, int size) {
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }
}
