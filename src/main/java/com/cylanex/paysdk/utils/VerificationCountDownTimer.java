/*
 * Countdown for verification codes that keeps its start time in static fields shared by every
 * instance, so a rebuilt screen can resume an unfinished countdown; timerStart(true) stamps the
 * start and clears FLAG_FIRST_IN, and onFinish sets it again.
 */
package com.cylanex.paysdk.utils;

import android.os.CountDownTimer;

/**
 * 验证码倒计时。开始时间记在静态字段里，界面重建后可据此接着倒数
 */
public class VerificationCountDownTimer extends CountDownTimer {
    /** 本次倒计时的开始时间（毫秒） */
    public static long curMillis = 0;
    /** 还没有开始过倒计时，或上一次已结束 */
    public static boolean FLAG_FIRST_IN = true;

    public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * @param fromStart true：重新开始计时并记下开始时间；false：接着上一次的倒计时，不改开始时间
     */
    public void timerStart(boolean fromStart) {
        if (fromStart) {
            curMillis = System.currentTimeMillis();
            FLAG_FIRST_IN = false;
        }
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        FLAG_FIRST_IN = true;
    }
}
