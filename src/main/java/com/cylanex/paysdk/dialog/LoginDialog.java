/*
 * Hosts the login screen as a non-cancelable dialog whose body switches between four child
 * fragments: quick login, phone login, password login and one-key registration. The nested Builder
 * collects a type argument and five callbacks, sets them on a new dialog and commits it.
 * onCreateView reads the type, wires the tab views in initTable and creates the child fragments in
 * initFragment, handing each its callbacks. The starting tab comes from mConfig's login_type
 * value, and tab taps call setTextSizeAndSelect and showFragment so the highlighted tab and the
 * visible fragment stay in step.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.GetVerificationCodeCallback;
import com.cylanex.paysdk.callback.PhoneLoginCallback;
import com.cylanex.paysdk.callback.PlatforLoginCallback;
import com.cylanex.paysdk.callback.PlatforRegisterCallback;
import com.cylanex.paysdk.fragment.FastLoginFragment;
import com.cylanex.paysdk.fragment.OneKeyRegisterFragment;
import com.cylanex.paysdk.fragment.PhoneLoginFragment;
import com.cylanex.paysdk.fragment.PwdLoginFragment;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.Utils;

public class LoginDialog extends XTBaseDialog implements View.OnClickListener {

    private static final String TAG = "LoginDialog";

    /**
     * Argument key under which Builder.setType stores the value that is passed on to
     * PhoneLoginFragment.
     */
    private static final String KEY_TYPE = "type";

    private FastLoginFragment fastLoginFragment;
    private PhoneLoginFragment phoneLoginFragment;
    private PwdLoginFragment pwdLoginFragment;
    private OneKeyRegisterFragment oneKeyRegisterFragment;

    private TextView txtFastLogin;
    private TextView xtPhoneLogin;
    private TextView xtPwdLogin;
    private TextView xtOneKeyRegister;

    /**
     * Callbacks are set by the Builder before the dialog is shown; initFragment copies them into
     * the child fragments, so setting them after onCreateView does not reach those fragments.
     */
    private PlatforLoginCallback mLoginCallback;
    private View.OnClickListener mForgmentPwdClick;
    private PlatforRegisterCallback mPlatforRegisterCallback;
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private PhoneLoginCallback mPhoneLoginCallback;

    private String type;


    private Context mContext;

    public LoginDialog() {
    }

    /**
     * The Builder uses this constructor. When the framework re-creates the fragment it uses the
     * no-arg one, which leaves mContext and the callbacks null.
     */
    public LoginDialog(Context context) {
        this.mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_login"), container, false);

        txtFastLogin = view.findViewById(getId("txtFastLogin"));
        xtPhoneLogin = view.findViewById(getId("xt_phone_login"));
        xtPwdLogin = view.findViewById(getId("xt_pwd_login"));
        xtOneKeyRegister = view.findViewById(getId("xt_one_key_register"));

        // A missing bundle or key leaves type null, and that null is what PhoneLoginFragment
        // receives.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(KEY_TYPE)) {
                type = bundle.getString(KEY_TYPE);
            }
        }
        // initTable runs first, but its tab listeners only read the fragment fields on a tap,
        // after initFragment has filled them.
        initTable();
        initFragment();
        setCancelable(false);
        return view;
    }

    private void initFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        fastLoginFragment = new FastLoginFragment(mContext);

        phoneLoginFragment = new PhoneLoginFragment(mContext, type);
        phoneLoginFragment.setGetVerificationCodeCallback(mGetVerificationCodeCallback);
        phoneLoginFragment.setPhoneLoginCallback(mPhoneLoginCallback);

        pwdLoginFragment = new PwdLoginFragment(mContext);
        pwdLoginFragment.setForgmentPwdClick(mForgmentPwdClick);
        pwdLoginFragment.setLoginCallback(mLoginCallback);

        oneKeyRegisterFragment = new OneKeyRegisterFragment(mContext);
        oneKeyRegisterFragment.setPlatforRegisterListener(mPlatforRegisterCallback);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Default tab is quick login when the companion app is installed, otherwise phone login
        String type = mConfig.getString("login_type", Utils.checkAppInstalled(mContext, "com.youcsy.gameapp") ? "login_type_quick" : "login_type_phone");
        // This local type shadows the field read from the arguments, which was already handed to
        // PhoneLoginFragment. All fragments go into the same container with only the chosen one
        // shown; a value other than the three cases adds none of the three login fragments.
        switch (type) {
            case "login_type_quick":
                transaction.add(getId("xt_login_frame_layout"), fastLoginFragment).show(fastLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), pwdLoginFragment).hide(pwdLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), phoneLoginFragment).hide(phoneLoginFragment);
                break;
            case "login_type_phone":
                transaction.add(getId("xt_login_frame_layout"), phoneLoginFragment).show(phoneLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), pwdLoginFragment).hide(pwdLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), fastLoginFragment).hide(fastLoginFragment);
                break;
            case "login_type_pwd":
                transaction.add(getId("xt_login_frame_layout"), phoneLoginFragment).hide(phoneLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), pwdLoginFragment).show(pwdLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), fastLoginFragment).hide(fastLoginFragment);
                break;
        }
        // The registration fragment is added hidden whatever the starting tab is.
        transaction.add(getId("xt_login_frame_layout"), oneKeyRegisterFragment).hide(oneKeyRegisterFragment);
        // commit is asynchronous, so the child fragments attach after onCreateView returns.
        transaction.commit();

    }

    private void initTable() {
        // The quick-login tab shows only when the companion package is installed.
        if (Utils.checkAppInstalled(mContext, "com.youcsy.gameapp")) {
            txtFastLogin.setVisibility(View.VISIBLE);
        } else {
            txtFastLogin.setVisibility(View.GONE);
        }
        // Same lookup and default as in initFragment, so the highlighted tab matches the fragment
        // shown first; an unmatched value highlights no tab.
        String type = mConfig.getString("login_type", Utils.checkAppInstalled(mContext, "com.youcsy.gameapp") ? "login_type_quick" : "login_type_phone");
        switch (type) {
            case "login_type_quick":
                setTextSizeAndSelect(txtFastLogin);
                break;
            case "login_type_phone":
                setTextSizeAndSelect(xtPhoneLogin);
                break;
            case "login_type_pwd":
                setTextSizeAndSelect(xtPwdLogin);
                break;

        }
        txtFastLogin.setOnClickListener(this);
        // Before switching, each tab closes the popup of the fragment that may be open: the phone
        // tab closes the password fragment's popup, the password tab the phone fragment's, and
        // registration both.
        xtPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwdLoginFragment.dismissPopWnd();
                setTextSizeAndSelect(xtPhoneLogin);
                showFragment(phoneLoginFragment);
            }
        });
        xtPwdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneLoginFragment.dismissPopWnd();
                setTextSizeAndSelect(xtPwdLogin);
                showFragment(pwdLoginFragment);
            }
        });
        xtOneKeyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneLoginFragment.dismissPopWnd();
                pwdLoginFragment.dismissPopWnd();
                setTextSizeAndSelect(xtOneKeyRegister);
                showFragment(oneKeyRegisterFragment);
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // Hides all four and shows the target in one transaction. Because show is queued after the
        // hides, the target ends up visible even though it is among those hidden.
        getChildFragmentManager().beginTransaction().hide(phoneLoginFragment).hide(pwdLoginFragment).hide(oneKeyRegisterFragment).hide(fastLoginFragment).show(fragment).commit();
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenHeight = point.y;
        int screenWidth = point.x;

        // Landscape sizes from the height, portrait from the width; only the width is set, so the
        // height stays as the layout gives it. For 1920x1080 the width is
        // (int)(1080*0.82*1.1)=974; for 1080x1920 it is (int)(1080*0.888)=959.
        if (point.x >= point.y) {
            window.getAttributes().width = (int) (screenHeight * 0.82f * 1.1);
        } else {
            window.getAttributes().width = (int) (screenWidth * 0.888f);
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public void setMLoginCallback(PlatforLoginCallback mLoginCallback) {
        this.mLoginCallback = mLoginCallback;
    }

    public void setMForgmentPwdClick(View.OnClickListener mForgmentPwdClick) {
        this.mForgmentPwdClick = mForgmentPwdClick;
    }

    public void setMPlatforRegisterCallback(PlatforRegisterCallback mPlatforRegisterCallback) {
        this.mPlatforRegisterCallback = mPlatforRegisterCallback;
    }

    public void setMGetVerificationCodeCallback(GetVerificationCodeCallback mGetVerificationCodeCallback) {
        this.mGetVerificationCodeCallback = mGetVerificationCodeCallback;
    }

    public void setMPhoneLoginCallback(PhoneLoginCallback mPhoneLoginCallback) {
        this.mPhoneLoginCallback = mPhoneLoginCallback;
    }

    /**
     * Resets all four tabs to unselected at 12sp, then marks the given view selected at 16sp, so
     * only that tab is highlighted.
     */
    public void setTextSizeAndSelect(TextView textView) {
        txtFastLogin.setSelected(false);
        txtFastLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        xtPhoneLogin.setSelected(false);
        xtPhoneLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        xtPwdLogin.setSelected(false);
        xtPwdLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        xtOneKeyRegister.setSelected(false);
        xtOneKeyRegister.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setSelected(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only txtFastLogin is registered with this listener, so only its id is handled; the phone
        // fragment's popup is closed before switching.
        int id = view.getId();
        if (id == getId("txtFastLogin")) {
            phoneLoginFragment.dismissPopWnd();
            setTextSizeAndSelect(txtFastLogin);
            showFragment(fastLoginFragment);
        }
    }

    public static class Builder {

        private Bundle mmBundle = new Bundle();
        private PlatforLoginCallback mmLoginCallback;
        private View.OnClickListener mmForgmentPwdClick;
        private PlatforRegisterCallback mmPlatforRegisterCallback;
        private GetVerificationCodeCallback mmGetVerificationCodeCallback;
        private PhoneLoginCallback mmPhoneLoginCallback;

        public Builder setLoginCallback(PlatforLoginCallback loginCallback) {
            mmLoginCallback = loginCallback;
            return this;
        }

        public Builder setForgmentPwdClick(View.OnClickListener clickListener) {
            mmForgmentPwdClick = clickListener;
            return this;
        }

        public Builder setPlatforRegisterCallback(PlatforRegisterCallback platforRegisterCallback) {
            mmPlatforRegisterCallback = platforRegisterCallback;
            return this;
        }

        /**
         * Stored under KEY_TYPE and read back with getString in onCreateView, so only a String
         * value comes through and anything else reads as null.
         */
        public Builder setType(CharSequence type) {
            mmBundle.putCharSequence(KEY_TYPE, type);
            return this;
        }

        public Builder setGetVerificationCodeCallback(GetVerificationCodeCallback mGetVerificationCodeCallback) {
            this.mmGetVerificationCodeCallback = mGetVerificationCodeCallback;
            return this;
        }

        public Builder setPhoneLoginCallback(PhoneLoginCallback mPhoneLoginCallback) {
            this.mmPhoneLoginCallback = mPhoneLoginCallback;
            return this;
        }

        /**
         * Copies the argument bundle and all five callbacks onto the dialog. They must be in place
         * before it is shown, because initFragment reads them during onCreateView.
         */
        private LoginDialog create(Context context) {

            LoginDialog loginDialog = new LoginDialog(context);
            loginDialog.setArguments(mmBundle);
            loginDialog.setMLoginCallback(mmLoginCallback);
            loginDialog.setMForgmentPwdClick(mmForgmentPwdClick);
            loginDialog.setMPlatforRegisterCallback(mmPlatforRegisterCallback);
            loginDialog.setMGetVerificationCodeCallback(mmGetVerificationCodeCallback);
            loginDialog.setMPhoneLoginCallback(mmPhoneLoginCallback);

            return loginDialog;
        }

        /**
         * Returns null and logs when fm is null. Otherwise the dialog is added under TAG and
         * committed with commitAllowingStateLoss, which runs later and does not throw after the
         * host's state is saved, so the returned dialog has no views yet when this returns.
         */
        public LoginDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            LoginDialog loginDialog = create(context);
            LogUtils.d(TAG, "show LoginDialog.");
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(loginDialog, TAG);
            transaction.show(loginDialog);
            transaction.commitAllowingStateLoss();
            return loginDialog;
        }
    }
}
