/*
 * Shows a reset-password dialog with two password fields, each with an eye icon that toggles
 * whether the text is visible. The nested Builder packs title, phone, code, account and token code
 * into a Bundle and sets a ForgetPasswordCallback and a back listener. onCreateView reads those
 * values into fields. On submit it hides the keyboard and hands both trimmed passwords plus the
 * stored values to the callback, so checks on the entries are left to the callback. The back link
 * dismisses the dialog and then calls the back listener.
 */
package com.cylanex.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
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
import com.cylanex.paysdk.callback.ForgetPasswordCallback;
import com.cylanex.paysdk.utils.LogUtils;

public class ForgetPasswordDialog extends XTBaseDialog {

    private static final String TAG ="ForgmentPasswordDialog" ;
    private static final String KEY_TITLE = "set_password_title" ;
    private static final String KEY_PHONE = "set_password_phone" ;
    private static final String KEY_CODE = "set_password_code";
    private static final String KEY_ACCOUNT = "account";
    private static final String TOKEN_CODE = "token_code";

    /**
     * Copied from the arguments in onCreateView and null until then or when the key is missing;
     * they are passed through to the callback unchanged.
     */
    private String phone ;
    private String code ;
    private String account ;
    private  String tokenCode;



    private EditText newPassword ;
    private ImageView lookNewPwdIcon ;
    private EditText againNewPassword ;
    private ImageView lookAgainNewPwdIcon ;
    private TextView tvSubmit ;
    private TextView tvBackLogin ;
    private TextView tvTitle ;

    private Context  mContext ;
    private ForgetPasswordCallback mForgetPasswordCallback ;
    private View.OnClickListener mBcakLogin;


    public ForgetPasswordDialog() {
    }

    public ForgetPasswordDialog(Context context) {
        this.mContext = context ;
    }

    //关闭输入法
    private void closeInputMethod(EditText editText){
        // Needs mContext, so the dialog must be built with the Context constructor, as the Builder
        // does; the keyboard is hidden via the given field's window token.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();//isOpen若返回true，则表示输入法打开
        if (isOpen) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * The branch is picked by comparing the whole input type with the visible variation. From the
     * layout's type, the first tap shows the text and installs a listener whose type is the
     * visible variation; the next tap matches, hides the text and sets the password variation, and
     * so on alternately. Both states accept only ASCII digits and letters, and the cursor is moved
     * to the end of the text after the swap.
     */
    private void setPasswordEye(EditText passwordIn,ImageView lookIcon){
        int selectionStart ;
        int inputType = passwordIn.getInputType();
        if (inputType==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
            //设置可输入字符
            passwordIn.setKeyListener(new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }
            });
            //隐藏密码
            passwordIn.setTransformationMethod(PasswordTransformationMethod.getInstance());
            //img设置不可见
            lookIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook"))) ;
            //获取光标选中位置
            selectionStart = passwordIn.getText().toString().length();
        }else {
            //设置可输入字符
            passwordIn.setKeyListener(new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }
            });
            //显示密码
            passwordIn.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            //img设置可见
            lookIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look"))) ;
            //获取光标选中位置
            selectionStart = passwordIn.getText().toString().length();
        }
        //照顾光标的位置
        passwordIn.setSelection(selectionStart);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog styled by a theme looked up by name through the base class.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_forget_password"), container, false);
        newPassword = view.findViewById(getId("xt_et_new_password")) ;
        lookNewPwdIcon = view.findViewById(getId("xt_look_new_pwd_icon"));

        againNewPassword = view.findViewById(getId("xt_et_again_new_password"));
        lookAgainNewPwdIcon = view.findViewById(getId("xt_look_again_new_pwd_icon"));

        tvSubmit = view.findViewById(getId("xt_tv_submit")) ;
        tvBackLogin = view.findViewById(getId("xt_tv_back"));
        tvTitle = view.findViewById(getId("xt_tv_title")) ;


        // Builder values are stored with putCharSequence but read with getString, so they come
        // through when stored as Strings; the title replaces the layout text only when it is
        // non-empty.
        Bundle bundle = this.getArguments();
        if (bundle!=null){
            String title = bundle.getString(KEY_TITLE);
             phone = bundle.getString(KEY_PHONE);
             code = bundle.getString(KEY_CODE);
             account = bundle.getString(KEY_ACCOUNT);
             tokenCode = bundle.getString(TOKEN_CODE);
            if (title!=null &&!title.equals("")){
                tvTitle.setText(title);
            }
        }
        // The keyboard is hidden before the text is read; empty entries still go to the callback,
        // and the dialog stays open.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod(againNewPassword);
                String againPasswordContent = againNewPassword.getText().toString().trim();
                String newPasswordContent = newPassword.getText().toString().trim() ;
                if(mForgetPasswordCallback!=null){
                    mForgetPasswordCallback.forgetPassword(newPasswordContent,againPasswordContent,phone,code,account,tokenCode);
                }
            }
        });


        //点击返回按钮
        tvBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBcakLogin!=null){
                    dismiss();
                    mBcakLogin.onClick(v);
                }
            }
        });
        // Each eye icon toggles only its own field, so the two fields can be in different
        // visibility states.
        lookNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(newPassword,lookNewPwdIcon);
            }
        });
        lookAgainNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(againNewPassword,lookAgainNewPwdIcon);
            }
        });

        // Back key and outside taps do not close the dialog.
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        // Only the width is set, so the height comes from the layout, e.g. 1280x720 landscape
        // gives (int)(590.4*1.1)=649 and 720x1280 portrait gives 639.
        Window dialogWindow = getDialog().getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        if (size.x >= size.y) {//如果宽度大于等于高度，说明是横屏
            dialogWindow.getAttributes().width = (int) (0.820f * size.y * 1.1);

        } else {
            dialogWindow.getAttributes().width = (int) (0.888f * size.x);

        }
        dialogWindow.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public void setmBcakLogin(View.OnClickListener backLogin){
        this.mBcakLogin = backLogin ;
    }
    public void setmForgetPasswordCallback(ForgetPasswordCallback forgetPasswordCallback){
        this.mForgetPasswordCallback = forgetPasswordCallback ;
    }
    public static class Builder{
        private Bundle mmBundle ;
        private ForgetPasswordCallback mmForgetPasswordCallback ;
        private View.OnClickListener mmBcakLogin ;

        public Builder() {
            mmBundle = new Bundle();
        }


        public Builder setTitle(CharSequence title){
            mmBundle.putCharSequence(KEY_TITLE, title);
            return this ;
        }
        public Builder setPhone(CharSequence phone){
            mmBundle.putCharSequence(KEY_PHONE,phone);
            return this ;
        }
        public Builder setAccount(CharSequence account){
            mmBundle.putCharSequence(KEY_ACCOUNT,account);
            return this;
        }
        public Builder setCode(CharSequence code){
            mmBundle.putCharSequence(KEY_CODE,code);
            return this;

        }
        public Builder setTokenCode(CharSequence tokencode){
            mmBundle.putCharSequence(TOKEN_CODE,tokencode);
            return this ;
        }
        public Builder setForgetPasswordListener(ForgetPasswordCallback forgetListener){
            mmForgetPasswordCallback = forgetListener ;
            return this ;
        }
        public Builder setBcakLoginClick(View.OnClickListener backLogin){
            mmBcakLogin = backLogin ;
            return this;
        }

        /**
         * Passes the Builder's Bundle as the fragment's arguments and hands over both listeners.
         */
        private ForgetPasswordDialog create(Context context){
            ForgetPasswordDialog fragment = new ForgetPasswordDialog(context) ;
            fragment.setArguments(mmBundle);
            fragment.setmForgetPasswordCallback(mmForgetPasswordCallback);
            fragment.setmBcakLogin(mmBcakLogin);
            return fragment ;
        }
        /**
         * Returns null when no manager is given; otherwise it adds the fragment under tag TAG with
         * no container and commits allowing state loss.
         */
        public ForgetPasswordDialog show(Context context, FragmentManager fragmentManager){
            if (fragmentManager==null){
                LogUtils.e(TAG,"show error : fragment manager is null.");
                return null ;
            }
            final ForgetPasswordDialog fragment =  create(context) ;
            LogUtils.d(TAG,"show SelectPTBTypeDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment,TAG);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
            return fragment ;
        }
    }


}
