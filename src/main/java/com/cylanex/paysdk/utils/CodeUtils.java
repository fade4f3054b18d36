/*
 * Draws a random four-character captcha on a 220×80 bitmap and keeps its text, so the caller can
 * compare the user's input with getmCode afterwards. The singleton holds one current code, so each
 * createBitmap call replaces the code shown by the previous image.
 */
package com.cylanex.paysdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：随机4位字母数字画在带干扰线的图片上
 */
public class CodeUtils {
    /** 去掉了容易看混的 0/O、1/I/l */
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

    private static final int CODE_LENGTH = 4;
    private static final int LINE_NUMBER = 4;
    private static final int WIDTH = 220;
    private static final int HEIGHT = 80;
    private static final int FONT_SIZE = 48;
    private static final int PADDING_LEFT = 10;
    private static final int PADDING_LEFT_RANDOM = 10;
    private static final int PADDING_TOP = 50;
    private static final int PADDING_TOP_RANDOM = 20;

    private static CodeUtils mCodeUtils;

    private final Random mRandom = new Random();
    /** 最近一次生成的验证码 */
    private String mCode;

    public static CodeUtils getInstance() {
        if (mCodeUtils == null) {
            mCodeUtils = new CodeUtils();
        }
        return mCodeUtils;
    }

    /**
     * 生成新的验证码并画成图片，验证码可用 getmCode 取得
     */
    public Bitmap createBitmap() {
        mCode = createCode();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        int left = 0;
        for (int i = 0; i < mCode.length(); i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(mRandom.nextBoolean());
            // Skew is nextInt(11)/10 minus 0.5, one of eleven steps from -0.5 to 0.5.
            paint.setTextSkewX(mRandom.nextInt(11) / 10f - 0.5f);
            // Glyphs are laid out left to right; every glyph after the first gets a 10-pixel gap
            // plus 0 to 9 random pixels. Example: with random offsets 3 then 5 and a first glyph
            // 27 wide, the second glyph starts at 3+27+10+5 = 45, then drawText adds a fixed 5.
            left += (i == 0 ? 0 : PADDING_LEFT) + mRandom.nextInt(PADDING_LEFT_RANDOM);
            // The baseline is 50 plus nextInt(20) minus 10, so it ranges from 40 to 59 within the
            // 80-pixel height.
            int top = PADDING_TOP + mRandom.nextInt(PADDING_TOP_RANDOM) - PADDING_TOP_RANDOM / 2;
            canvas.drawText(String.valueOf(mCode.charAt(i)), left + PADDING_LEFT / 2f, top, paint);
            left += (int) paint.measureText(String.valueOf(mCode.charAt(i)));
        }

        // Text styling is reset before the noise lines, which use only colour and stroke width.
        paint.setFakeBoldText(false);
        paint.setTextSkewX(0);
        paint.setStrokeWidth(3);
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT),
                    mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * Returns the code from the latest createBitmap call, or null if none has run yet.
     */
    public String getmCode() {
        return mCode;
    }

    private String createCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[mRandom.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }

    /** 偏暗的随机色，在浅色底上看得清 */
    private int randomColor() {
        return Color.rgb(mRandom.nextInt(160), mRandom.nextInt(160), mRandom.nextInt(160));
    }
}
