/*
 * Collects a phone number and a verification code in a non-cancelable dialog and hands each step
 * to caller callbacks. The Builder stores a title and a type in the arguments Bundle, keeps three
 * callbacks, and adds the fragment to the given FragmentManager. As the user types, a TextWatcher
 * rewrites the hint line with a masked number or a format message. The send button passes the
 * trimmed number, the send view and the type to GetVerificationCodeCallback, next passes the
 * number and code to CheckVerificationCodeCallback, and back calls the back listener. The dialog
 * does not dismiss itself anywhere, leaving that to the callbacks.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.Utils;

/**
 * 验证码弹窗
 */
public class VerificationCodeDialog extends XTBaseDialog {

    private static final String TAG = "VerificationCodeDialog";

    /**
     * Both setAccount and setType in the Builder write to this one key.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_TITLE = "title";
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvTelephone;
    private TextView tvNext;
    private TextView tvTitle;
    private TextView tvBack;

    /**
     * Read from the arguments in onCreateView and passed unchanged to the send-code callback. It
     * is null when the Bundle has no value for it.
     */
    private String type;

    private Context mContent;

    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private CheckVerificationCodeCallback mCheckVerificationCodeCallback;
    private View.OnClickListener mBackLogin;

    /**
     * No-argument constructor lets the framework recreate the fragment; such a dialog has no
     * callbacks and closes itself (XTBaseDialog) before its buttons show.
     */
    public VerificationCodeDialog() {

    }

    public VerificationCodeDialog(Context mContent) {
        this.mContent = mContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless, using the style getStyle returns for XtCustomDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout("xt_dialog_verification_code"), container, false);
        etAccount = v.findViewById(getId("xt_et_account"));
        etCode = v.findViewById(getId("xt_et_code"));
        tvGetCode = v.findViewById(getId("xt_tv_send"));
        tvTelephone = v.findViewById(getId("xt_tv_phone"));
        tvNext = v.findViewById(getId("xt_tv_next"));
        tvBack = v.findViewById(getId("xt_tv_back"));
        tvTitle = v.findViewById(getId("xt_tv_title"));
        // A missing or empty title leaves the layout's own title text in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString(KEY_TITLE);
            type = bundle.getString(KEY_TYPE);
            if (title!=null && !title.equals("")){
                tvTitle.setText(title);
            }
        }
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    if (Utils.isMobileNO(content)) {
                        // The masked number sits between the two string resources; for example,
                        // input 13812345678 becomes 138****5678. substring(7) throws for input
                        // shorter than seven characters, so this branch depends on isMobileNO
                        // rejecting such input.
                        SpannableString ss = new SpannableString(getResources().getString(getString("xt_send_verification_code"))
                                + content.substring(0, 3)+"****"+content.substring(7 , content.length())+
                                getResources().getString(getString("xt_check_verification_code")));
                        // The coloured range is fixed at offsets 12 to 23 (end exclusive) of the
                        // whole string. It therefore shifts relative to the number if the prefix
                        // resource changes length.
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066ff")), 12, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvTelephone .setText(ss);
                    }else {
                        tvTelephone .setText("手机号格式不正确");
                    }
                }else {
                    tvTelephone .setText("");
                }
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                // The first argument is always an empty string. The send TextView itself goes
                // along with the trimmed number and the type read from the arguments.
                mGetVerificationCodeCallback.verificationCodeCallback("", account, tvGetCode, type);
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                // No format check happens here: the trimmed number and code go straight to the
                // callback, even when empty.
                mCheckVerificationCodeCallback.checkCodeCallback(account,code);
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackLogin.onClick(v);
            }
        });
        // Back presses and outside taps are ignored, so only the callbacks' own code can close the
        // dialog.
        setCancelable(false);
        return v;
    }

    @Override
    public void onStart() {
        // Sizing works as in the other dialogs. Landscape width is (int)(height*0.82*1.1), for
        // example 974 for a 1080-pixel height, and portrait width is (int)(width*0.888), for
        // example 959 for a 1080-pixel width.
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
        window .setGravity(Gravity.CENTER);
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

    public static class Builder {
        private CheckVerificationCodeCallback mmCheckVerificationCodeCallback;
        private GetVerificationCodeCallback mmGetVerificationCodeCallback;
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmOnBackLogin;

        public Builder setGetVerificationCodeClick(GetVerificationCodeCallback onClickListener) {
            mmGetVerificationCodeCallback = onClickListener;
            return this;
        }

        public Builder setCheckVerificationCodeClick(CheckVerificationCodeCallback onClickListener) {
            mmCheckVerificationCodeCallback = onClickListener;
            return this;
        }

        public Builder setBackLoginClick(View.OnClickListener onClickListener) {
            mmOnBackLogin = onClickListener;
            return this;
        }

        /**
         * Writes to KEY_TYPE, the same key setType uses, so whichever of the two is called last
         * sets type.
         */
        public Builder setAccount(CharSequence account){
            mmBundle.putCharSequence(KEY_TYPE,account);
            return this;
        }

        public Builder setTitle(CharSequence title){
            mmBundle.putCharSequence(KEY_TITLE,title);
            return this;
        }

        public Builder setType(CharSequence type){
            mmBundle.putCharSequence(KEY_TYPE,type);
            return this;
        }

        /**
         * Logs and returns null when fm is null. Otherwise it adds the dialog under TAG, shows it
         * and commits with state loss allowed.
         */
        public VerificationCodeDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            VerificationCodeDialog dialog = create(context);
            LogUtils.d(TAG, "show SelectPTBTypeDialog.");
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(dialog,TAG);
            fragmentTransaction.show(dialog);
            fragmentTransaction.commitAllowingStateLoss();
            return dialog;
        }

        /**
         * The callbacks are set as fields, not saved in the arguments, so only the title and type
         * survive recreation.
         */
        private VerificationCodeDialog create(Context context) {
            VerificationCodeDialog dialog = new VerificationCodeDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmGetVerificationCodeCallback(mmGetVerificationCodeCallback);
            dialog.setmCheckVerificationCodeCallback(mmCheckVerificationCodeCallback);
            dialog.setmBackLogin(mmOnBackLogin);
            return dialog;
        }
    }

}
