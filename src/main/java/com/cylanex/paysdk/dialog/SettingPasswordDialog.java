/*
 * A password-setting dialog: the user enters a password, can toggle its visibility with an eye
 * icon, and submits it. Valid input goes to a callback. The Builder creates the dialog with a
 * context and a callback, then adds it through a fragment transaction. The Builder is the only
 * path that sets the callback, because the setter is private. When the dialog starts, its window
 * width is set from the display size and orientation.
 */
package com.cylanex.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.SettingPasswordCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;

/**
 * 设置密码对话框
 */
public class SettingPasswordDialog extends XTBaseDialog {
    /**
     * Used both as the log tag and as the fragment tag when the dialog is added.
     */
    private static String TAG = "SettingPasswordDialog";
    private EditText etPassword;
    private ImageView xtLookPwdIcon;
    private TextView xtTvSubmit;

    private SettingPasswordCallback mSettingPasswordCallback;

    /**
     * Set only by the Context constructor; toasts, resources and the input method service all read
     * it.
     */
    private Context mContext;

    public SettingPasswordDialog() {
    }

    public SettingPasswordDialog(Context context) {
        mContext = context;
    }

    /**
     * 关闭输入法软键盘
     */
    private void closeInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
            // 如果开启
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Private, so the callback can only be supplied through Builder.create.
     */
    private void setMSettingPasswordCallback(SettingPasswordCallback settingPasswordCallback) {
        mSettingPasswordCallback = settingPasswordCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getStyle("XtCustomDialog"));
    }

    /**
     * The else branch sets TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so each click toggles between
     * the two states.
     */
    private void setPasswordEye(EditText et_password) {
        // This compares the whole input type for equality, not a masked variation. Any starting
        // type other than exactly the visible-password constant therefore falls to the else
        // branch, and the first click reveals the text.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == et_password.getInputType()) {
            et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Puts the cursor after the last character once the input type and transformation have
        // been switched.
        et_password.setSelection(et_password.getText().toString().length());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayout("xt_dialog_setting_password"), container, false);
        etPassword = root.findViewById(getId("xt_et_again_new_password"));
        xtLookPwdIcon = root.findViewById(getId("xt_look_pwd_icon"));
        xtTvSubmit = root.findViewById(getId("xt_tv_submit"));

        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(etPassword);
            }
        });
        xtTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod(etPassword);
                // Trimming makes input of only spaces count as empty, and the callback receives
                // the trimmed value.
                String psw = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(psw)) {
                    ToastUtil.show(mContext, "请输入密码");
                    return;
                }
                // The empty check runs first, so only non-empty text reaches the format check and
                // its resource-based hint.
                if (!Utils.verifyPassword(psw)) {
                    ToastUtil.show(mContext, mContext.getResources().getString(getString("xt_string_pwd_format_tips")));
                    return;
                }
                // Nothing here dismisses the dialog, so it stays open after a valid submit.
                mSettingPasswordCallback.settingPassword(psw);
            }
        });
        // Back and outside touches do not close the dialog, so it ends only when dismissed in
        // code.
        setCancelable(false);
        return root;
    }

    @Override
    public void onStart() {
        Window dialogWindow = getDialog().getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        // Example in landscape at 1920x1080: 1080 × 0.82 = 885.6, × 1.1 = 974.16, so the width is
        // 974. In portrait at 1080x1920: 1080 × 0.888 = 959.04, so the width is 959. Height is
        // left unchanged.
        if(size.x>=size.y){//横屏
            attributes.width = (int) ((size.y * 0.82f) *1.1);
        }else{//竖屏
            attributes.width = (int) (size.x * 0.888f);
        }
        dialogWindow.setGravity(Gravity.CENTER);
        // The width is set on the window attributes before the base onStart runs.
        super.onStart();
    }

    public static class Builder {
        private Bundle mmBundle;
        private SettingPasswordCallback mmSettingPasswordCallback;

        public Builder() {
            // The bundle stays empty; nothing puts keys into it before it becomes the dialog's
            // arguments.
            mmBundle = new Bundle();
        }

        public Builder setSettingPasswordCallback(SettingPasswordCallback settingPasswordCallback) {
            this.mmSettingPasswordCallback = settingPasswordCallback;
            return this;
        }

        private SettingPasswordDialog create(Context context) {
            SettingPasswordDialog dialog = new SettingPasswordDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setMSettingPasswordCallback(mmSettingPasswordCallback);
            return dialog;
        }

        public SettingPasswordDialog show(Context context, FragmentManager fragmentManager) {
            // Returns null instead of throwing when there is no manager, so callers must check the
            // result.
            if (null == fragmentManager) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            SettingPasswordDialog settingPasswordDialog = create(context);
            LogUtils.d(TAG, "show SettingPasswordDialog.");
            FragmentTransaction tr = fragmentManager.beginTransaction();
            tr.add(settingPasswordDialog, TAG);
            tr.show(settingPasswordDialog);
            // This commit is still allowed after the activity state has been saved, and it takes
            // effect later. The returned dialog may not have its views yet when show returns.
            tr.commitAllowingStateLoss();
            return settingPasswordDialog;
        }

    }

}
