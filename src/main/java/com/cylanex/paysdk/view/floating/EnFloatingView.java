/*
 * Floating button that inflates its layout by resource name into itself and adds a one-time hint
 * and a badge dot on top of its base view. The hint shows only while the stored flag
 * xt_is_show_shake is 0. The constructor then stores 1, so later instances start with the hint
 * hidden, and any touch also hides it.
 */
package com.cylanex.paysdk.view.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

public class EnFloatingView extends FloatingMagnetView {

    private final ImageView mIcon;

    private TextView xt_floating_shake;
    /**
     * Static, so it points at the dot of the most recently constructed instance.
     */
    private static ImageView xt_floating_dot;

    public EnFloatingView(Context context) {
        this(context, XTInflaterUtils.getLayout(context, "xt_enfloating_view"));
    }

    public EnFloatingView(Context context, int resource) {
        super(context, null);
        FrameLayout.inflate(context, resource, this);
        mIcon = (ImageView) findViewById(XTInflaterUtils.getId(context, "icon"));
        xt_floating_shake = (TextView) findViewById(XTInflaterUtils.getId(context, "xt_floating_shake"));
        xt_floating_dot = (ImageView) findViewById(XTInflaterUtils.getId(context, "xt_floating_dot"));
        // Reads settings through the factory's context, not the context passed to this view.
        ConfigUtils configUtils = new ConfigUtils(XTApiFactory.getInstance().getContext());
        int floating_shake = configUtils.getInt("xt_is_show_shake", 0);
        switch (floating_shake) {
            case 0:
                xt_floating_shake.setVisibility(View.VISIBLE);
                break;
            case 1:
                xt_floating_shake.setVisibility(View.GONE);
                break;
            // Values other than 0 or 1 keep the visibility set in the layout.
            default:
                break;
        }
        // Marks the hint as shown, so it appears at most once while this setting is stored.
        configUtils.put("xt_is_show_shake", 1);
    }

    public static void setShowDot(boolean showDot){
        // Needs an instance built first, since the static dot stays null until a constructor runs.
        xt_floating_dot.setVisibility(showDot ? VISIBLE : GONE);
    }

    @Override
    public void changeOriginalTouchParams(MotionEvent e) {
        super.changeOriginalTouchParams(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the hint on every touch event before passing the event to the base class.
        xt_floating_shake.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

    public void setIconImage(int resId) {
        mIcon.setImageResource(resId);
    }
}
