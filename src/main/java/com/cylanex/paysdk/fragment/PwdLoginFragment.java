/*
 * Builds the account-and-password login form. onCreateView inflates the layout, creates a
 * ConfigUtils from the constructor's context, finds the views, wires the listeners and prefills
 * the newest remembered account. Login trims both fields and passes them to the login callback
 * with isSavePassword false. The record icon toggles a PopupWindow of remembered accounts whose
 * rows fill the account field. The context and callbacks come from outside, so the fragment needs
 * the context constructor and a login callback before the user taps login.
 */
package com.cylanex.paysdk.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.LoginPhoneListAdapter;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.callback.PlatforLoginCallback;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号密码登录界面: account and password form of the login dialog, with a drop-down of the accounts
 * logged in before (newest first), a password eye and a forgot-password link. Login and forgot
 * password are handed to the callbacks set by the host.
 */
public class PwdLoginFragment extends XTBaseFragment {
    private static String TAG = "PwdLoginFragment";
    private EditText xtEditAccount;
    private ImageView xtRecordIcon;
    private EditText xtEditPassword;
    private ImageView xtLookPwdIcon;
    private TextView xtForgetPassword;
    private TextView xtLogin;

    private ConfigUtils mConfig;
    private PopupWindow popWnd;
    /**
     * Tracks whether the drop-down is open. It is set on opening and cleared both by the toggle
     * and by the popup's dismiss listener, so it stays right however the popup closes.
     */
    private boolean isShowPopwind = false;

    /**
     * Set only by the one-argument constructor; the no-argument one leaves it null, yet
     * ConfigUtils, the eye icons and the popup all use it.
     */
    private Context mContext;

    private PlatforLoginCallback mLoginCallback;
    private View.OnClickListener mForgmentPwdClick;

    public PwdLoginFragment() {
        super();
    }

    public PwdLoginFragment(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout("xt_fragment_pwd_login"), container, false);
        // ConfigUtils must exist before initData, which reads the login record through it.
        mConfig = new ConfigUtils(mContext);
        initView(rootView);
        initListener();
        // initData runs after initView so that xtEditAccount is already found when the account is
        // written into it.
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        xtEditAccount = (EditText) rootView.findViewById(getId("xt_edit_account"));
        xtRecordIcon = (ImageView) rootView.findViewById(getId("xt_rl_record_icon"));
        xtEditPassword = (EditText) rootView.findViewById(getId("xt_edit_password"));
        xtLookPwdIcon = (ImageView) rootView.findViewById(getId("xt_rl_look_pwd_icon"));
        xtForgetPassword = (TextView) rootView.findViewById(getId("xt_tv_forget_password"));
        xtLogin = (TextView) rootView.findViewById(getId("xt_tv_login"));
    }

    private void initData() {
        // The record keeps the newest account first; it is prefilled. Passwords are not kept.
        List<String> accounts = new ArrayList<>(Utils.getLoginRecord(mConfig).keySet());
        // An empty record leaves the account field as the layout defines it.
        if (!accounts.isEmpty()) {
            xtEditAccount.setText(accounts.get(0));
        }
    }

    private void initListener() {
        xtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = xtEditAccount.getText().toString().trim();
                // Both values are trimmed, so spaces at either end of a password are dropped;
                // empty values are still passed on, leaving their check to the callback.
                String password = xtEditPassword.getText().toString().trim();
                // There is no null check here, so setLoginCallback has to be called before the
                // login button can be tapped.
                mLoginCallback.platformLogin(account, password, false);
            }
        });

        xtForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password link is optional; with no listener the tap does nothing.
                if (null != mForgmentPwdClick) {
                    mForgmentPwdClick.onClick(v);
                }
            }
        });

        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });

        xtRecordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.w(TAG, "查看账号登录历史记录");
                // The flag decides between closing and opening, and each opening builds a new
                // popup that replaces popWnd.
                if (isShowPopwind) {
                    if (popWnd != null) popWnd.dismiss();
                    isShowPopwind = false;
                } else {
                    showPopWind();
                    isShowPopwind = true;
                }
            }
        });
    }

    //密码眼睛
    private void setPasswordEye(EditText mEditView) {
        // The eye state is read from the input type: visible-password switches to hidden with the
        // closed-eye icon, and any other type, including the layout's initial one, switches to
        // visible.
        if ((mEditView.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            mEditView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mEditView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Puts the cursor after the last character so typing continues at the end after the
        // switch.
        mEditView.setSelection(mEditView.getText().toString().length());
    }

    /**
     * 设置账号记录列表
     */
    private void setUserIDList(ListView listView) {
        // The record is read again on every opening, so accounts saved after the form was built
        // are listed; with an empty record no adapter is set and the popup list stays empty.
        final List<String> list = new ArrayList<>(Utils.getLoginRecord(mConfig).keySet());
        if (list.size() > 0) {
            listView.setAdapter(new LoginPhoneListAdapter(mContext, list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    xtEditAccount.setText(list.get(position));
                    // Choosing another account clears any typed password, so it is not sent with
                    // the wrong account.
                    xtEditPassword.setText("");
                    // Dismissing runs the popup's dismiss listener, which resets isShowPopwind.
                    popWnd.dismiss();
                }
            });
        }
    }

    /**
     * 显示账号下拉列表
     */
    private void showPopWind() {
        View popParent = LayoutInflater.from(mContext).inflate(getLayout("xt_popwind_login_record"), null);
        ListView listView = (ListView) popParent.findViewById(getId("list"));
        setUserIDList(listView);
        // The popup takes the width of the account field's parent row, so that parent has to be a
        // LinearLayout in the layout or the cast fails.
        LinearLayout parent = (LinearLayout) xtEditAccount.getParent();
        popWnd = new PopupWindow(mContext);
        popWnd.setContentView(popParent);
        popWnd.setWidth(parent.getWidth());
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setOutsideTouchable(false);
        // An empty BitmapDrawable gives the window a background with no visible image, so only the
        // inflated layout is seen.
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        // The popup opens 10 px below the row, aligned with its left edge.
        popWnd.showAsDropDown(parent, 0, 10);
        // Set after showing, this listener resets the flag however the popup closes, including
        // through dismissPopWnd.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
            }
        });
    }

    /**
     * 关闭账号下拉框
     */
    public void dismissPopWnd() {
        // Does nothing if no popup was ever built; the host can call it when leaving the form so
        // the drop-down is not left open.
        if (popWnd != null) popWnd.dismiss();
    }

    public void setForgmentPwdClick(View.OnClickListener forgmentPwdClick) {
        this.mForgmentPwdClick = forgmentPwdClick;
    }

    public void setLoginCallback(PlatforLoginCallback loginCallback) {
        this.mLoginCallback = loginCallback;
    }
}
