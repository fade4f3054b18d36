/*
 * Detects device shakes from the accelerometer and calls an OnShakeListener. The host registers
 * the sensor through onResume and unregisters it through onPause. While registered,
 * onSensorChanged samples at most every 100 ms and turns the change in the summed axis values into
 * a speed. It fires the listener when that speed passes 350, no more than once per 1000 ms.
 */
package com.cylanex.paysdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeUtils implements SensorEventListener {

    private static final int SENSOR_VALUE = 50;
    /**速度阈值，当摇晃速度达到这值后产生作用*/
    private static final int FORCE_THRESHOLD = 350;
    /**两次检测的时间间隔*/
    private static final int TIME_THRESHOLD = 100;
    /**停止摇晃后进行下次检测的时长*/
    private static final int SHAKE_TIMEOUT = 500;
    /**摇晃检测时间间隔*/
    private static final int SHAKE_DURATION = 1000;
    /**摇晃次数*/
    private static final int SHAKE_COUNT = 0;

    private SensorManager mSensorManager = null;// 传感器管理器
    /**
     * Each axis starts at -1 and mLastTime starts at 0. The first sample's diff is therefore the
     * whole epoch time, so its speed is near zero and it only seeds these values.
     */
    private float mLastX = -1.0f;// 上一次的x,y,z坐标
    private float mLastY = -1.0f;
    private float mLastZ = -1.0f;
    private long mLastTime;// 上次检测的时间
    private OnShakeListener mOnShakeListener = null;
    private int mShakeCount = 0;// 摇晃次数
    private long mLastShake;// 记录上一次摇晃的时间
    private long mLastForce;// 记录上一次超过速度阈值的时间

    public ShakeUtils(Context context) {
        // 获得传感器管理器
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Must be paired with onResume, because the listener stays registered until this is called.
     */
    public void onPause() {
        mSensorManager.unregisterListener(this);
    }


    public void onResume() {
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        long now = System.currentTimeMillis();

        // If more than 500 ms have passed since the last strong sample, the shake count resets.
        if ((now - mLastForce) > SHAKE_TIMEOUT) {
            mShakeCount = 0;
        }

        if ((now - mLastTime) > TIME_THRESHOLD) {
            long diff = now - mLastTime;
            //计算加速度，得到压力值
            float speed = Math.abs(event.values[0] + event.values[1] + event.values[2] - mLastX - mLastY - mLastZ) / diff * 10000;
            LogUtils.e("ShakeUtils", "speed:" + speed);

            if (speed > FORCE_THRESHOLD) {
                // With SHAKE_COUNT at 0 the count test always passes. Only the 1000 ms gap since
                // the last shake limits how often the listener is called.
                if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
                    mLastShake = now;
                    mShakeCount = 0;
                    if (mOnShakeListener != null) {
                        LogUtils.e("ShakeUtils", "onShake");
                        mOnShakeListener.onShake();
                    }
                }
                mLastForce = now;
            }
            // The stored time and values update only for samples that pass the 100 ms gap, so each
            // speed is measured against the previous accepted sample.
            mLastTime = now;
            mLastX = event.values[0];
            mLastY = event.values[1];
            mLastZ = event.values[2];
        }
    }

    /**
     * 摇晃监听接口
     */
    public interface OnShakeListener {
        void onShake();
    }

}
