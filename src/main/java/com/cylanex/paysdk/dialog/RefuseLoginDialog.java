/*
 * Shows a non-cancellable notice created through its Builder. show adds a new dialog to the given
 * FragmentManager and passes it the confirm listener. onCreateView wires the confirm button to
 * that listener, and onStart sizes the window to the screen before it appears. The dialog never
 * closes itself, so without a listener the button does nothing and the dialog cannot be left.
 */
package com.cylanex.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.utils.LogUtils;

/**
 * 未成年人拒绝登录提示: the server refused the login of a minor (code 102). The notice text is in
 * the layout; the single confirm button runs the listener, which dismisses and logs out.
 */
public class RefuseLoginDialog extends XTBaseDialog {

    private static final String TAG = "RefuseLoginDialog";
    private TextView tvSubmit;
    private View.OnClickListener mConfirmClick;

    public RefuseLoginDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the translucent no-title theme, looked up by resource name like the
        // layout and ids below.
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_refuse_login"), container, false);
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));
        // The button reads mConfirmClick at click time, so a listener set after the view is built
        // still takes effect, and a null one makes the click a no-op.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClick != null) {
                    mConfirmClick.onClick(v);
                }
            }
        });
        setCancelable(false);//点击Dialog之外不取消，点击返回键也不能取消
        return view;
    }

    @Override
    public void onStart() {
        Window dialogWindow = getDialog().getWindow();
        WindowManager manager = dialogWindow.getWindowManager();
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // In portrait the width is 70% of the screen width, e.g. 1080 px wide gives 756. In
        // landscape it is 77% of the height, e.g. 1080 px tall gives 1080*0.7*1.1 = 831.
        if (size.x < size.y) {
            dialogWindow.getAttributes().width = (int) (size.x * 0.7f);
        } else {
            dialogWindow.getAttributes().width = (int) (size.y * 0.7f * 1.1);
        }
        dialogWindow.setGravity(Gravity.CENTER);
        // Size and gravity are set before super.onStart, which shows the dialog, so it appears
        // with them already applied.
        super.onStart();
    }

    public void setmOnConfirmListener(View.OnClickListener onConfirmListener) {
        mConfirmClick = onConfirmListener;
    }

    public static class Builder {

        private View.OnClickListener mmConfirmClick;

        public Builder setOnConfirmListener(View.OnClickListener onConfirmListener) {
            mmConfirmClick = onConfirmListener;
            return this;
        }

        public RefuseLoginDialog show(Context context, FragmentManager fragmentManager) {
            // Without a FragmentManager nothing is shown and null is returned, so callers have to
            // check the result before using it.
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            RefuseLoginDialog dialog = new RefuseLoginDialog();
            dialog.setmOnConfirmListener(mmConfirmClick);
            LogUtils.d(TAG, "show RefuseLoginDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, TAG);
            transaction.show(dialog);
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, but then the dialog is not restored with that state.
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
