/*
 * Shows a frameless account-and-password login dialog that the user cannot cancel, and forwards
 * each button to a listener supplied by the caller. The nested Builder stores the account and
 * password in an arguments Bundle and the listeners in fields. Its create() copies both onto a new
 * dialog, and show() adds that dialog through a FragmentTransaction. onCreateView prefills both
 * fields from the arguments before it attaches the account watcher, which then clears the password
 * on every account edit. onStart sizes the window from the screen, and setPasswordEye switches the
 * password between masked and shown.
 */
package com.cylanex.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.LoginRecordCallback;
import com.cylanex.paysdk.callback.PlatforLoginCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.Utils;

import java.util.Map;
import java.util.Set;

/**
 * 平台登录弹窗
 */
public class PlatformLoginDialog extends XTBaseDialog {

    private static final String TAG = "PlatformLoginDialog";
    /**
     * Argument keys written by Builder.setAccount and setPassword and read back in onCreateView.
     */
    protected static final String KEY_ACCOUNT = "account";
    protected static final String KEY_PASSWORD = "password";
    private RelativeLayout rvClose;
    private RelativeLayout rlLookPwd;
    private RelativeLayout rlDown;
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvLogin;
    private TextView tvAkeyRegist;
    private TextView tvPhoneRegist;
    private TextView tvForgetPassword;
    private ImageView ivDown;
    private ImageView xt_rl_look_pwd_icon;
    private Context mContent;
    /**
     * These defaults are overwritten whenever arguments exist, so afterwards either field can be
     * null if its key was never set.
     */
    private String account = "";
    private String password = "";
    /**
     * Receives the trimmed account, the trimmed password and false whenever the login button is
     * tapped.
     */
    private PlatforLoginCallback mLoginCallback;
    private View.OnClickListener mForgmentPwdClick;
    private View.OnClickListener mAkeyRegisterClick;
    private View.OnClickListener mPhoneRegisterClick;
    private LoginRecordCallback mLoginRecordCallback;
    private View.OnClickListener mCloseClick;

    public PlatformLoginDialog(Context mContent) {
        this.mContent = mContent;
    }

    public PlatformLoginDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run in onCreate, before DialogFragment builds the dialog, for the frameless style
        // and theme to take effect.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout("xt_dialog_platform_login"), container, false);

        // getString returns a value only when the stored CharSequence is a String; any other
        // CharSequence type reads back as null.
        final Bundle args = getArguments();
        if (args != null) {
            account = args.getString(KEY_ACCOUNT);
            password = args.getString(KEY_PASSWORD);
        }


        rvClose = (RelativeLayout) rootView.findViewById(getId("xt_rl_close"));
        rlLookPwd = (RelativeLayout) rootView.findViewById(getId("xt_rl_look_pwd"));
        rlDown = (RelativeLayout) rootView.findViewById(getId("xt_rl_down"));
        etAccount = (EditText) rootView.findViewById(getId("xt_edit_account"));
        etPassword = (EditText) rootView.findViewById(getId("xt_edit_password"));
        tvLogin = (TextView) rootView.findViewById(getId("xt_tv_login"));
        tvAkeyRegist = (TextView) rootView.findViewById(getId("xt_tv_akey_register"));
        tvPhoneRegist = (TextView) rootView.findViewById(getId("xt_tv_phone_register"));
        tvForgetPassword = (TextView) rootView.findViewById(getId("xt_tv_forget_password"));
        ivDown = (ImageView) rootView.findViewById(getId("xt_iv_down"));
        xt_rl_look_pwd_icon = (ImageView) rootView.findViewById(getId("xt_rl_look_pwd_icon"));

        // Both fields are filled before the account watcher is attached below. If the account were
        // set after the watcher existed, it would wipe the prefilled password.
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
        }

        if (!TextUtils.isEmpty(password)) {
            etPassword.setText(password);
        }

        // An INVISIBLE view keeps its layout space but receives no touches, so the close listener
        // acts only once the view's visibility is changed.
        rvClose.setVisibility(View.INVISIBLE);
        rvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCloseClick) {
                    mCloseClick.onClick(v);
                }
            }
        });
        rlDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mLoginRecordCallback) {
                    // The callback gets the arrow icon and both fields directly. Any account text
                    // it sets clears the password through the watcher below, so it must fill the
                    // password after the account.
                    mLoginRecordCallback.loginRecord(ivDown, etAccount, etPassword);
                }
            }
        });


        rlLookPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the password field between masked and shown and swaps the eye
                // icon to match.
                setPasswordEye(etPassword);
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // This button always passes false as the third argument.
                mLoginCallback.platformLogin(account, password, false);
            }
        });


        tvAkeyRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mAkeyRegisterClick) {
                    mAkeyRegisterClick.onClick(v);
                }

            }
        });

        tvPhoneRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPhoneRegisterClick) {
                    mPhoneRegisterClick.onClick(v);
                }

            }
        });


        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mForgmentPwdClick) {
                    mForgmentPwdClick.onClick(v);
                }
            }
        });


        // Fires for typing and for setText alike, including setText calls made by the login-record
        // callback.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean exist = false;
                Map<String, String> stringStringMap = Utils.getLoginRecord(mConfig);
                String account = s.toString().trim();
                if (null != stringStringMap) {
                    Set<String> stringSet = stringStringMap.keySet();
                    for (String accountLocal : stringSet) {
                        if (accountLocal.equals(account)) {
                            exist = true;
                        }
                    }
                }

                // The clear runs on every account change, whether or not the account matches a
                // saved record, so a password typed or filled for one account does not carry over
                // to another.
                etPassword.setText("");
            }
        });
        // Back presses and outside touches do not dismiss the dialog; only the listeners wired
        // above can lead it away.
        setCancelable(false);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Uses the same sizing rule as PhoneRegisterDialog, based on the shorter side. On a
        // 1920x1080 landscape screen this gives 974x749, and on a 1080x1920 portrait screen
        // 959x753.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        //横屏
        if (outSize.x >= outSize.y) {
            //设置布局宽度
            window.getAttributes().width = (int) (outSize.y * 0.82f * 1.1);
            //设置布局高度
            window.getAttributes().height = (int) (outSize.y * 0.694f);
        } else {
            window.getAttributes().width = (int) (outSize.x * 0.888f);
            window.getAttributes().height = (int) (outSize.x * 0.698f);
        }
        window.setGravity(Gravity.CENTER);
        // Runs after the attributes are set, because DialogFragment.onStart shows the dialog and
        // the size must already be in place.
        super.onStart();
    }


    public void setmLoginCallback(PlatforLoginCallback mLoginCallback) {
        this.mLoginCallback = mLoginCallback;
    }

    public void setmForgmentPwdClick(View.OnClickListener mForgmentPwdClick) {
        this.mForgmentPwdClick = mForgmentPwdClick;
    }

    public void setmAkeyRegisterClick(View.OnClickListener mAkeyRegisterClick) {
        this.mAkeyRegisterClick = mAkeyRegisterClick;
    }

    public void setmPhoneRegisterClick(View.OnClickListener mPhoneRegisterClick) {
        this.mPhoneRegisterClick = mPhoneRegisterClick;
    }

    public void setmLoginRecordCallback(LoginRecordCallback mLoginRecordCallback) {
        this.mLoginRecordCallback = mLoginRecordCallback;
    }

    public void setmCloseClick(View.OnClickListener mCloseClick) {
        this.mCloseClick = mCloseClick;
    }

    //密码眼睛
    private void setPasswordEye(EditText mEditView) {
        // Only an exact TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as visible, so any other
        // input type is toggled to visible.
        if ((mEditView.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            // Both the input type and the transformation method change; the transformation method
            // is what masks or reveals the characters on screen.
            mEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEditView.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            // The icon drawables are resolved through the Context given to the constructor, not
            // through the fragment's host activity.
            xt_rl_look_pwd_icon.setImageDrawable(mContent.getResources().getDrawable(getDrawable("xt_password_unlook")));

        } else {
            mEditView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mEditView.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            xt_rl_look_pwd_icon.setImageDrawable(mContent.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Changing the input type and transformation can move the cursor, so it is put back at the
        // end of the text.
        mEditView.setSelection(mEditView.getText().toString().length());
    }


    /**
     * Puts the account and password into a Bundle that becomes the fragment arguments, and keeps
     * the six listeners in fields that create() copies onto the fragment.
     */
    public static class Builder {
        private Bundle mmBundle;
        private PlatforLoginCallback mmLoginCallback;
        private View.OnClickListener mmForgmentPwdClick;
        private View.OnClickListener mmAkeyRegisterClick;
        private View.OnClickListener mmPhoneRegisterClick;
        private LoginRecordCallback mmLoginRecordCallback;
        private View.OnClickListener mmCloseClick;

        public Builder() {
            mmBundle = new Bundle();
        }

        /**
         * 创建
         *
         * @param context
         * @return
         */
        private PlatformLoginDialog create(Context context) {

            // Every call builds a new dialog, but all dialogs from one Builder share the same
            // Bundle instance as their arguments.
            final PlatformLoginDialog fragment = new PlatformLoginDialog(context);
            fragment.setArguments(mmBundle);
            fragment.setmLoginCallback(mmLoginCallback);
            fragment.setmForgmentPwdClick(mmForgmentPwdClick);
            fragment.setmAkeyRegisterClick(mmAkeyRegisterClick);
            fragment.setmPhoneRegisterClick(mmPhoneRegisterClick);
            fragment.setmCloseClick(mmCloseClick);
            fragment.setmLoginRecordCallback(mmLoginRecordCallback);
            return fragment;
        }

        /**
         * 设置账号
         *
         * @param account
         * @return
         */
        public Builder setAccount(CharSequence account) {
            // Pass a String, because onCreateView reads the key back with getString.
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        /**
         * 快速注册
         */
        public Builder setAkeyRegisterClick(View.OnClickListener mmAkeyRegisterClick) {
            this.mmAkeyRegisterClick = mmAkeyRegisterClick;
            return this;
        }

        public Builder setCloseClick(View.OnClickListener mmCloseClick) {
            this.mmCloseClick = mmCloseClick;
            return this;
        }

        /**
         * 忘记密码
         */
        public Builder setForgmentPwdClick(View.OnClickListener mmForgmentPwdClick) {
            this.mmForgmentPwdClick = mmForgmentPwdClick;
            return this;
        }

        /**
         * 登录
         */
        public Builder setLoginCallback(PlatforLoginCallback mmLoginCallback) {
            this.mmLoginCallback = mmLoginCallback;
            return this;
        }


        public Builder setLoginRecordClick(LoginRecordCallback mmLoginRecordCallback) {
            this.mmLoginRecordCallback = mmLoginRecordCallback;
            return this;
        }


        /**
         * 手机注册
         */
        public Builder setPhoneRegisterClick(View.OnClickListener mmPhoneRegisterClick) {
            this.mmPhoneRegisterClick = mmPhoneRegisterClick;
            return this;
        }

        /**
         * The password goes into the arguments Bundle like the account, so it stays in the
         * fragment's arguments for as long as the fragment exists.
         */
        public Builder setPassword(CharSequence password) {
            mmBundle.putCharSequence(KEY_PASSWORD, password);
            return this;
        }

        /**
         * 显示弹窗
         */
        public PlatformLoginDialog show(Context context, FragmentManager fm) {
            // Without a FragmentManager nothing is shown and null is returned, so the caller has
            // to check the result.
            if (null == fm) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            PlatformLoginDialog fragment = create(context);

            LogUtils.d(TAG, "show PlatformLoginDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, TAG);
            ft.show(fragment);
            // commitAllowingStateLoss commits after the host has saved its state instead of
            // throwing, at the cost of losing the dialog on restore. The transaction runs later,
            // so the returned dialog has no views yet.
            ft.commitAllowingStateLoss();
            return fragment;
        }


    }
}
