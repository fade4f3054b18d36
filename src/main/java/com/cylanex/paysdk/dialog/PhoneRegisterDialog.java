/*
 * Shows a frameless dialog that the user cannot cancel, where they enter a phone account and a
 * verification code; each button press goes to a callback supplied by the caller. The nested
 * Builder puts the type and account into an arguments Bundle and keeps the three callbacks in
 * fields. Its create() moves both onto a new dialog, and show() adds that dialog through a
 * FragmentTransaction. onCreateView reads the arguments back, prefills the account and wires the
 * fields and buttons. onStart sizes the window from the screen before the base class shows it, and
 * typing a mobile number refreshes a hint line that shows the number masked.
 */
package com.cylanex.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.CheckVerificationCodeCallback;
import com.cylanex.paysdk.callback.GetVerificationCodeCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.Utils;

/**
 * 手机号注册
 */
public class PhoneRegisterDialog extends XTBaseDialog {

    /**
     * TAG labels the log output and is also the fragment tag under which Builder.show adds the
     * dialog.
     */
    private static final String TAG = "PhoneRegisterDialog";
    /**
     * The argument keys read back in onCreateView: setType writes the type, setAccount the
     * account that prefills the account field.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TITLE = "title";


    /**
     * Hint line under the account field; its text is rebuilt after every account edit and stays
     * empty unless the account passes Utils.isMobileNO.
     */
    private TextView tvTelephone;
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvNext;
    private TextView tvBack;
    private Context mContent;
    /**
     * Read from the arguments in onCreateView and passed unchanged as the last argument of every
     * get-code request; it stays null when no type was set.
     */
    private String type;
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private CheckVerificationCodeCallback mCheckVerificationCodeCallback;
    private View.OnClickListener mBackLogin;

    public PhoneRegisterDialog() {
    }

    /**
     * The callbacks are held only in instance fields, not in the arguments Bundle. A dialog
     * rebuilt from saved state comes back without them and closes itself (XTBaseDialog).
     */
    public PhoneRegisterDialog(Context mContent) {
        this.mContent = mContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run here, before DialogFragment builds its dialog, or the frameless
        // style and theme would not be applied.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout("xt_dialog_phone_register"), container, false);

        etAccount = (EditText) rootView.findViewById(getId("xt_et_account"));
        etCode = (EditText) rootView.findViewById(getId("xt_et_code"));
        tvGetCode = (TextView) rootView.findViewById(getId("xt_tv_send"));
        tvTelephone = (TextView) rootView.findViewById(getId("xt_tv_phone"));
        tvNext = (TextView) rootView.findViewById(getId("xt_tv_next"));
        tvBack = (TextView) rootView.findViewById(getId("xt_tv_back"));


        // getString returns the stored value only when the CharSequence put by the Builder is a
        // String; any other CharSequence type reads back as null.
        final Bundle args = getArguments();
        if (args != null) {
            type = args.getString(KEY_TYPE);
            etAccount.setText(args.getString(KEY_ACCOUNT));
        }

        // The hint is recomputed after every change, whether from typing or from setText, so it
        // always matches the current trimmed account.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = s.toString().trim();
                // Starting from an empty string means an empty or non-mobile account clears the
                // hint instead of leaving the previous number on screen.
                SpannableString spannableString = new SpannableString("");
                if (!account.isEmpty()) {
                    //判断是否是手机号
                    if (Utils.isMobileNO(account)) {
                        // Masks the middle of the number with characters 0 to 2, then four
                        // asterisks, then everything from index 7, so 13812345678 becomes
                        // 138****5678. substring(7) needs at least seven characters, and only the
                        // isMobileNO branch reaches this line.
                        spannableString = new SpannableString(getResources().getString(getString("xt_send_verification_code")) + account.substring(0, 3) + "****" + account.substring(7, account.length()) + getResources().getString(getString("xt_check_verification_code")));
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0066ff"));
                        // Colors the fixed index range from 12 up to, but not including, 23 of the
                        // joined text, counted from the start of the prefix resource string.
                        spannableString.setSpan(colorSpan, 12, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvTelephone.setText(spannableString);
                    } else {
                        tvTelephone.setText(spannableString);
                    }

                } else {
                    tvTelephone.setText(spannableString);
                }
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                // Hands the callback an empty first argument, the trimmed account, the send button
                // view itself and the type; the account is not checked here.
                mGetVerificationCodeCallback.verificationCodeCallback("", account, tvGetCode, type);

            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                String code = etCode.getText().toString().trim();

                // Only forwards the trimmed account and code; whether the code is accepted is
                // decided inside the callback.
                mCheckVerificationCodeCallback.checkCodeCallback(account, code);

            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is passed through unchanged to the caller's listener.
                mBackLogin.onClick( v);
            }
        });

        // Back presses and outside touches do not dismiss the dialog, so closing it is left to the
        // button callbacks.
        setCancelable(false);
        return rootView;
    }


    @Override
    public void onStart() {
        // Both branches scale from the shorter screen side. On a 1920x1080 landscape screen, width
        // is (int)(1080*0.82*1.1)=974 and height is (int)(1080*0.694)=749. On a 1080x1920 portrait
        // screen, width is (int)(1080*0.888)=959 and height is (int)(1080*0.698)=753.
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
        // Called after the attributes are written, because DialogFragment.onStart shows the
        // dialog, and the new size must be in place when it appears.
        super.onStart();
    }


    public void setmGetVerificationCodeCallback(GetVerificationCodeCallback mGetVerificationCodeCallback) {
        this.mGetVerificationCodeCallback = mGetVerificationCodeCallback;
    }

    public void setmCheckVerificationCodeCallback(CheckVerificationCodeCallback mCheckVerificationCodeCallback) {
        this.mCheckVerificationCodeCallback = mCheckVerificationCodeCallback;
    }

    public void setmBackLogin(View.OnClickListener mBackLogin) {
        this.mBackLogin = mBackLogin;
    }

    /**
     * Keeps the string options in a Bundle, which becomes the fragment arguments, and the
     * callbacks in plain fields, which create() copies onto the fragment.
     */
    public static class Builder {
        private Bundle mmBundle;

        private GetVerificationCodeCallback mmGetVerificationCodeCallback;
        private CheckVerificationCodeCallback mmCheckVerificationCodeCallback;
        private View.OnClickListener mmOnBackLogin;

        public Builder() {
            mmBundle = new Bundle();
        }

        /**
         * 创建
         *
         * @param context
         * @return
         */
        private PhoneRegisterDialog create(Context context) {
            // Every call makes a new dialog, but all dialogs from one Builder receive the same
            // Bundle instance as their arguments.
            final PhoneRegisterDialog fragment = new PhoneRegisterDialog(context);
            fragment.setArguments(mmBundle);
            fragment.setmGetVerificationCodeCallback(mmGetVerificationCodeCallback);
            fragment.setmCheckVerificationCodeCallback(mmCheckVerificationCodeCallback);
            fragment.setmBackLogin(mmOnBackLogin);
            return fragment;
        }


        /**
         * 设置账号
         *
         * @param account
         * @return
         */
        public Builder setAccount(CharSequence account) {
            // Pass a String, because onCreateView reads this key back with getString.
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setBackLoginClick(View.OnClickListener mmOnBackLogin) {
            this.mmOnBackLogin= mmOnBackLogin;
            return this;
        }

        /**
         * 设置下一步click
         *
         * @param mmCheckVerificationCodeCallback
         * @return
         */
        public Builder setCheckVerificationCodeClick(CheckVerificationCodeCallback mmCheckVerificationCodeCallback) {
            this.mmCheckVerificationCodeCallback = mmCheckVerificationCodeCallback;
            return this;
        }

        /**
         * 设置获取验证码click
         *
         * @param mmGetVerificationCodeCallback
         * @return
         */
        public Builder setGetVerificationCodeClick(GetVerificationCodeCallback mmGetVerificationCodeCallback) {
            this.mmGetVerificationCodeCallback = mmGetVerificationCodeCallback;
            return this;
        }

        /**
         * 设置类型
         *
         * @param type
         * @return
         */
        public Builder setType(CharSequence type) {
            mmBundle.putCharSequence(KEY_TYPE, type);
            return this;
        }

        /**
         * 显示弹窗
         */
        public PhoneRegisterDialog show(Context context, FragmentManager fm) {
            // Without a FragmentManager nothing is shown and null is returned, so callers must
            // check the result before using it.
            if (null == fm) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            PhoneRegisterDialog fragment = create(context);

            LogUtils.d(TAG, "show SelectPTBTypeDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, TAG);
            ft.show(fragment);
            // commitAllowingStateLoss commits even after the host has saved its state instead of
            // throwing, so the added dialog can be missing after a restore. The commit is
            // asynchronous, so the returned dialog has no views until the transaction runs.
            ft.commitAllowingStateLoss();
            return fragment;
        }

    }


}
