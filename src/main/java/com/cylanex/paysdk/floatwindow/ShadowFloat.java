/*
 * Floating, draggable icon drawn over an activity through its WindowManager, kept as one static
 * instance. Callers run Init with an activity and then Show, which adds the view, asks the server
 * for the red-dot state and schedules a half-hide. Cancel only detaches the view, while Remove
 * also drops the instance, so Init is needed again. After a drag, message 1 on weakHandler slides
 * the icon 30 px per 10 ms tick toward the nearer side. Once it touches an edge, halfSide
 * schedules message 0, which tucks it partly off screen three seconds later.
 */
package com.cylanex.paysdk.floatwindow;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.ActivityUtils;
import com.cylanex.paysdk.utils.OtherUtils;
import com.cylanex.paysdk.utils.SharedPreferencesUtils;
import com.cylanex.paysdk.utils.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ShadowFloat {
    private Activity activity;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to tell a drag from a tap.
     */
    float X, Y;

    private WindowManager manager;
    private RelativeLayout mFloatLayout;
    private ImageView mFloatView;
    private WindowManager.LayoutParams wmParams;
    private int sw;
    private int sh;

    /**
     * Icon side in pixels, one sixteenth of the screen diagonal, set in initFloat.
     */
    private int width = 0;
    private static ShadowFloat actFloat;

    /**
     * Preference key recording that the one-time shake hint has already been shown.
     */
    private static String SHARE_IS_SHOW_SHARK = "is_show_shark";
    private ImageView yc_floating_dot;
    private TextView yc_floating_shake;
    /**
     * True while the hint is visible and the window still has its default width; the first touch
     * clears it.
     */
    boolean isShowShark;

    WeakHandler<ShadowFloat> weakHandler = new WeakHandler<>(this, new WeakHandler.HMsgCallback<ShadowFloat>() {
        @Override
        public void onMessage(ShadowFloat target, Message msg) {
            try {
                // For a 1080x1920 screen with width 137: center = 943 / 2 = 471 and alR = 943.
                int center = (sw - width) / 2;
                int alR = (sw - width);
                switch (msg.what) {
                    case 0:
                        // 靠屏幕边缘半隐藏
                        // 小于零时不隐藏自己
                        if (wmParams.y < 0) {
                            wmParams.y = 0;
                        }
                        // 大于 sh - width*1.5 时不隐藏自己
                        if (wmParams.y > sh - (width * 1.5)) {
                            wmParams.y = sh - (int) (width * 1.5);
                        }
                        // Same screen: the right side gives x = 1080 - 54 = 1026, leaving 54 px
                        // visible, and the left gives x = -82, leaving 55 px visible. The y clamp
                        // above caps y at 1920 - 205 = 1715.
                        if (wmParams.x > center) {
                            wmParams.x = sw - (width * 2 / 5);
                        } else {
                            wmParams.x = -(width * 3 / 5);
                        }
                        manager.updateViewLayout(mFloatLayout, wmParams);
                        break;
                    case 1:
                        // 若在中心靠右要移动时向右移动
                        if (wmParams.x > center && wmParams.x < alR) {
                            wmParams.x += 30;
                        }//  若在中心靠左要移动时往左移动
                        else if (wmParams.x <= center && wmParams.x > 0) {
                            wmParams.x -= 30;
                        } else {
                            // At or past an edge, snap to exactly 0 or alR so the equality test
                            // below can end the loop. For example, x = 940 steps to 970 and is
                            // then snapped back to 943.
                            if (wmParams.x < 0) {
                                wmParams.x = 0;
                            } else if (wmParams.x > alR) {
                                wmParams.x = alR;
                            }
                        }
                        // The next tick is queued before the edge test; halfSide removes it again
                        // once x equals 0 or alR, and that is what stops the loop.
                        weakHandler.sendEmptyMessageDelayed(1, 10);
                        manager.updateViewLayout(mFloatLayout, wmParams);
                        if (wmParams.x == 0 || wmParams.x == alR) {
                            halfSide();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });


    private void initFloat() {
        manager = activity.getWindowManager();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        sw = dm.widthPixels;
        sh = dm.heightPixels;
        // For 1080x1920: sqrt(4852800) ≈ 2202.9, cast to 2202, then integer-divided by 16 gives
        // 137.
        width = (int) Math.sqrt(sw * sw + sh * sh) / 16;

        // Inflated once and reused across Show calls until Remove clears it.
        if (OtherUtils.isEmpty(mFloatLayout)) {
            mFloatLayout = (RelativeLayout) View.inflate(activity, ViewUtils.getLayout(activity, "yc_layout_float"), null);
        }
        mFloatView = (ImageView) ViewUtils.findId(mFloatLayout, "yc_float_icon_iv");
        yc_floating_shake = (TextView) ViewUtils.findId(mFloatLayout, "yc_floating_shake");
        yc_floating_dot = (ImageView) ViewUtils.findId(mFloatLayout, "yc_floating_dot");
        mFloatView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        // Translucent, so the half-hidden icon shows the game behind.
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the activity; no-limits lets x go negative for
        // the half-hidden left position.
        wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.height = width;
        //显示的位置
        wmParams.x = 0;
        wmParams.y = width * 2 / 3;
        // On the first show ever, the hint text is visible and the width stays at the no-argument
        // LayoutParams default, which is match-parent; otherwise the window is icon-sized.
        if (isShowShark()) {
            yc_floating_shake.setVisibility(View.VISIBLE);
            isShowShark = true;
        } else {
            yc_floating_shake.setVisibility(View.GONE);
            wmParams.width = width;
            isShowShark = false;
        }

        try {
            // Detaching first keeps a repeated Show from adding the view twice; if the view was
            // not attached, the exception is only logged.
            manager.removeView(mFloatLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.addView(mFloatLayout, wmParams);
        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (isShowShark) {
                    yc_floating_shake.setVisibility(View.GONE);
                    wmParams.width = width;
                    isShowShark = false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 获取相对屏幕的坐标，即以屏幕左上角为原点
                    X = event.getRawX();
                    Y = event.getRawY();
                }
                // The icon moves only after the finger has gone farther than half the icon width
                // from the down point, comparing squared distances, so jitter during a tap leaves
                // it in place.
                if ((event.getRawX() - X) * (event.getRawX() - X) + (event.getRawY() - Y)
                        * (event.getRawY() - Y) > (mFloatView.getMeasuredWidth() / 2)
                        * (mFloatView.getMeasuredWidth() / 2)) {
                    // Centres the icon horizontally under the finger and sets its top one icon
                    // width above the finger.
                    wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                    wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredWidth();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animToSide();
                }
                manager.updateViewLayout(mFloatLayout, wmParams);
                // Returning false leaves the event to the view's own handling, so a tap still
                // reaches the click listener.
                return false;
            }
        });

        mFloatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(activity, MenuActivity.class);
            }
        });
    }


    // 开始移动到边上
    private void animToSide() {
        weakHandler.sendEmptyMessageDelayed(1, 10);
    }


    // 移动到边上半隐藏
    private void halfSide() {
        // Clearing both messages stops the slide loop and leaves at most one pending half-hide.
        weakHandler.removeMessages(0);
        weakHandler.removeMessages(1);
        weakHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Returns true only while the preference is unset, and sets it in the same call, so the hint
     * appears once until the preference is cleared.
     */
    private Boolean isShowShark() {
        boolean shown = SharedPreferencesUtils.getBooleanDate(SHARE_IS_SHOW_SHARK);
        if (shown) {
            return false;
        } else {
            SharedPreferencesUtils.setBooleanDate(SHARE_IS_SHOW_SHARK, true);
            return true;
        }
    }


    /**
     * Keeps the instance, layout and manager, so a later Show can re-add the same view.
     */
    private void cancel() {
        try {
            manager.removeViewImmediate(mFloatLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling actFloat makes the next static call build a fresh instance with no activity, so Init
     * must run again before Show.
     */
    private void remove() {
        try {
            manager.removeViewImmediate(mFloatLayout);
            mFloatLayout = null;
            manager = null;
            actFloat = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void show() {
        initFloat();
        getDot();
        halfSide();
    }

    private void init(Activity act) {
        this.activity = act;
    }

    /**
     * Creates the single instance on first use and returns that same one afterwards.
     */
    private static ShadowFloat getInstance() {
        if (OtherUtils.isEmpty(actFloat)) {
            actFloat = new ShadowFloat();
        }
        return actFloat;
    }


    public static void Show() {
        getInstance().show();
    }

    public static void Init(Activity act) {
        getInstance().init(act);
    }

    public static void Remove() {
        getInstance().remove();
    }

    public static void Cancel() {
        getInstance().cancel();
    }

    /**
     * Sends the login token to the red-ball endpoint only when a LoginUserModel instance exists;
     * netWorkCallback handles the reply.
     */
    public void getDot() {
        LoginUserModel model = LoginUserModel.getInstance();
        if (model != null) {
            String token = model.getToken();
            HashMap<String, String> map = new HashMap<>();
            map.put("token", token);
            HttpCom.POST(NetRequestURL.getRedBall, netWorkCallback, map, "getRedBall");
        }
    }

    NetWorkCallback netWorkCallback = new NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {

        }

        @Override
        public void onFailure(String result, String tag) {

        }

        @Override
        public void onSuccess(String result, String tag) {
            // The tag passed in getDot identifies this reply.
            if (tag.equals("getRedBall")) {
                try {
                    JSONObject allObj = new JSONObject(result);
                    // A missing "data" object (an error reply) throws a JSONException, caught
                    // below. The dot is shown when either flag equals 1; a missing field reads as 0.
                    JSONObject dataObj = allObj.getJSONObject("data");
                    int tidings = dataObj.optInt("tidings");
                    int gamedraw = dataObj.optInt("gamedraw");
                    // Skips the update if initFloat has not yet looked up the dot view.
                    if (!OtherUtils.isEmpty(yc_floating_dot)) {
                        if (tidings == 1 || gamedraw == 1) {
                            yc_floating_dot.setVisibility(View.VISIBLE);
                        } else {
                            yc_floating_dot.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
