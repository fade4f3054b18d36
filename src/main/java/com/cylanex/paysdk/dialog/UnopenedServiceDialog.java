/*
 * Shows a non-cancelable message dialog with a title, a body text and one confirm button. The
 * Builder puts the title and content into an arguments Bundle under the keys title and content,
 * attaches the confirm listener and adds the fragment to the FragmentManager under the TAG tag.
 * onCreateView reads the Bundle into the views and forwards confirm taps to the listener without
 * dismissing, so closing the dialog is left to that listener. onStart sets only the width from the
 * display size, before showing.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.utils.LogUtils;

public class UnopenedServiceDialog extends XTBaseDialog {
    /**
     * Used both as the log tag and as the fragment tag in show.
     */
    private static final String TAG = "AuthenticationConfirmDialog";
    private TextView tvContent;
    private TextView tvSubmit;
    private Context mContent;
    private TextView tvTime;
    private View.OnClickListener mConfirmClick;

    public UnopenedServiceDialog() {
    }

    public UnopenedServiceDialog(Context mContent) {
        this.mContent = mContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless, using the style getStyle returns for XtTranslucentNoTitle.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View v = inflater.inflate(getLayout("xt_dialog_non_service"), container, false);
        tvContent = v.findViewById(getId("xt_tv_content"));
        tvSubmit = v.findViewById(getId("xt_tv_confirm_submit"));
        tvTime = v.findViewById(getId("xt_tv_time"));

        Bundle bundle = getArguments();
        // The texts travel in the arguments Bundle, so they come back when the framework recreates
        // the fragment. The title key fills the xt_tv_time view, not a dedicated title view.
        if (bundle != null) {
            CharSequence content = bundle.getCharSequence("content");
            CharSequence title = bundle.getCharSequence("title");
            tvTime.setText(title);
            tvContent.setText(content);
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener does nothing, and the dialog stays open in either case.
                if (mConfirmClick != null){
                    mConfirmClick.onClick(v);
                }
            }
        });
        // Back presses and outside taps no longer close the dialog, so it closes only when code
        // dismisses it, for example the confirm listener.
        setCancelable(false);
        return v;
    }


    public void setmOnConfirmListener(View.OnClickListener mConfirmClick) {
        this.mConfirmClick = mConfirmClick;
    }

    @Override
    public void onStart() {
        // Landscape width is 0.82*1.1 of the screen height, and portrait width is 0.888 of the
        // screen width; the height is left to the layout. For example, 1920x1080 landscape gives
        // (int)(1080*0.82*1.1)=974, and 1080x1920 portrait gives (int)(1080*0.888)=959.
        Window window=getDialog().getWindow();
        WindowManager windowManager=window.getWindowManager();
        Point outPoint = new Point();
        windowManager.getDefaultDisplay().getSize(outPoint);
        //判断横竖屏
        if (outPoint.x>=outPoint.y){
            //横屏
            window.getAttributes().width = (int) ((outPoint.y * 0.82f) * 1.1);
        }else {
            //竖屏
            window.getAttributes().width = (int) (outPoint.x * 0.888f);
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public static class Builder {
        private View.OnClickListener mmConfirmClick;
        private Bundle mmBundle = new Bundle();

        public Builder setContent(CharSequence content) {
            mmBundle.putCharSequence("content", content);
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            mmConfirmClick = listener;
            return this;
        }

        /**
         * Stored under the title key and shown in xt_tv_time.
         */
        public Builder setTtile(CharSequence title) {
            mmBundle.putCharSequence("title", title);
            return this;
        }


        /**
         * Logs and returns null when fm is null. Otherwise it adds the dialog under TAG, commits
         * with state loss allowed and returns the added dialog.
         */
        public UnopenedServiceDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            UnopenedServiceDialog dialog = create(context);
            LogUtils.d(TAG, "show ConfirmDialog");
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(dialog,TAG);
            fragmentTransaction.show(dialog);
            fragmentTransaction.commitAllowingStateLoss();
            return dialog;
        }

        /**
         * The confirm listener is kept only as a field, not in the Bundle, so a recreated dialog
         * has no confirm action.
         */
        private UnopenedServiceDialog create(Context context) {
            UnopenedServiceDialog dialog = new UnopenedServiceDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            return dialog;
        }
    }
}
