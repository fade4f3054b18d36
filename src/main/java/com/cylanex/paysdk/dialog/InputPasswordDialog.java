/*
 * Shows a non-cancelable dialog with a password field, a submit view and a cancel view. Submit
 * trims the entered text and, when it is non-empty, passes it to the InputPasswordCallback given
 * through the nested Builder; an empty entry only shows a toast. Cancel and the back key dismiss
 * the dialog, and submit never does, so closing it after a password is handled is left to the code
 * holding the returned instance. onStart sizes and centres the window from the display size.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.InputPasswordCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ToastUtil;

public class InputPasswordDialog extends XTBaseDialog {

    private static final String TAG = "InputPasswordDialog";

    private EditText etPassword;
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvSubmit;

    private Context mContent;

    private InputPasswordCallback mInputPasswordCallback;

    public InputPasswordDialog() {
    }

    public InputPasswordDialog(Context mContent) {
        this.mContent = mContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_input_password"), container, false);

        etPassword = view.findViewById(getId("xt_et_password"));
        tvTitle = view.findViewById(getId("xt_change_nickname_tv_title"));
        tvCancel = view.findViewById(getId("xt_tv_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is trimmed, so an entry of only spaces counts as
                // empty and gets the toast prompt.
                String psw = etPassword.getText().toString().trim();
                if (psw == null || psw.equals("")) {
                    ToastUtil.show(mContent, "请输入安全密码");
                } else {
                    // The dialog stays open after this call; the callback or the caller must
                    // dismiss it.
                    mInputPasswordCallback.inptuPassword(psw);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Blocks back and outside-touch cancel; the key listener below turns the back key back
        // into a plain dismiss.
        setCancelable(false);

        //返回键直接关闭对话框
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the back key so it dismisses even though the dialog is
                // not cancelable; other keys return false and are handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenHeight = point.y;
        int screenWidth = point.x;

        // Landscape sizes from the height, portrait from the width. For 1920x1080 the window is
        // (int)(1080*0.7*1.1)=831 wide and 540 high; for 1080x1920 it is 756 by 540.
        if (point.x >= point.y) {
            window.getAttributes().width = (int) (screenHeight * 0.7F * 1.1);
            window.getAttributes().height = (int) (screenHeight * 0.5F);
        } else {
            window.getAttributes().width = (int) (screenWidth * 0.7F);
            window.getAttributes().height = (int) (screenWidth * 0.5F);
        }
        window.setGravity(Gravity.CENTER);
        // Sizing happens before super.onStart shows the dialog, so the first layout already uses
        // it.
        super.onStart();
    }


    public void setInputPasswordCallback(InputPasswordCallback mInputPasswordCallback) {
        this.mInputPasswordCallback = mInputPasswordCallback;
    }

    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private InputPasswordCallback mmInputPasswordCallback;

        public Builder setInputPasswordCallback(InputPasswordCallback mInputPasswordCallback) {
            this.mmInputPasswordCallback = mInputPasswordCallback;
            return this;
        }


        /**
         * Only the callback is passed on; no arguments Bundle is attached and the dialog reads
         * none.
         */
        private InputPasswordDialog create(Context context) {
            InputPasswordDialog dialog = new InputPasswordDialog(context);
            dialog.setInputPasswordCallback(mmInputPasswordCallback);
            return dialog;
        }

        /**
         * Returns null and logs when fm is null. Otherwise the dialog is added under TAG and
         * committed with commitAllowingStateLoss, which runs later and does not throw after the
         * host's state is saved, so the returned dialog has no views yet.
         */
        public InputPasswordDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            InputPasswordDialog dialog = create(context);
            LogUtils.d(TAG, "show ChangeNickNameDialog");
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dialog, TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
