/*
 * Shows a one-key registration form whose account field is filled with a name generated by the
 * server. The request for that name is sent while the views are built, and its reply is handled by
 * the netWorkCallback field. The register button hides the keyboard and passes the trimmed account
 * and password to the callback set through setPlatforRegisterListener, so that listener must be
 * set before the user taps it. An eye icon switches the password between shown and hidden. In both
 * states, typing is limited to ASCII letters and digits. The Context given to the one-argument
 * constructor is used for the keyboard service, the icons and opening the authorization link.
 */
package com.cylanex.paysdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.callback.PlatforRegisterCallback;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class OneKeyRegisterFragment extends XTBaseFragment {

    private static String TAG = "OneKeyRegisterFragment";

    /**
     * Receives the account and password on a register tap; it has no value until
     * setPlatforRegisterListener is called.
     */
    private PlatforRegisterCallback mPlatforRegisterCallback;

    private EditText xtEditAccount;
    private EditText xtEditPassword;
    private ImageView xtLookPwdIcon;
    private TextView xtRegister;
    private TextView xtAppAuthorization;

    /**
     * Only set by the one-argument constructor; closeInputMethod, setPasswordEye and the
     * authorization click all read it.
     */
    private Context mContext;

    public OneKeyRegisterFragment() {
    }

    public OneKeyRegisterFragment(Context mContext) {
        this.mContext = mContext;
    }

    private void initView(View rootView) {
        xtEditAccount = (EditText) rootView.findViewById(getId("xt_edit_account"));
        xtEditPassword = (EditText) rootView.findViewById(getId("xt_edit_password"));
        xtLookPwdIcon = (ImageView) rootView.findViewById(getId("xt_rl_look_pwd_icon"));
        xtRegister = (TextView) rootView.findViewById(getId("xt_tv_register"));
        xtAppAuthorization = (TextView) rootView.findViewById(getId("xt_app_authorization"));
        HashMap<String, String> map = new HashMap<String, String>();
        // Sent with no parameters as soon as the views are found; the reply fills xtEditAccount
        // asynchronously, so the field may still be empty when the screen first shows.
        HttpCom.POST(NetRequestURL.getGenerateUsername, netWorkCallback, map,
                "getGenerateUsername");
    }

    private void initData() {
    }

    private void initListener() {
        xtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod(xtEditPassword);
                String account = xtEditAccount.getText().toString().trim();
                String password = xtEditPassword.getText().toString().trim();
                // Both values are trimmed but not checked here; empty strings are passed through
                // to the callback as they are.
                mPlatforRegisterCallback.platforRegister(account, password);
            }
        });

        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }

        });

        xtAppAuthorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the authorization target built by formatting Utils.mUri with
                // Utils.AUTHORIZATION.
                Utils.openApp(mContext,String.format(Utils.mUri, Utils.AUTHORIZATION));
            }
        });
    }

    /**
     * 设置密码明暗文
     *
     * @param editText editext控件
     */
    private void setPasswordEye(EditText editText) {
        // Toggles the password between shown and hidden by comparing the input type with
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD. Any other value switches to visible.
        int inputType = editText.getInputType();
        DigitsKeyListener mDigitsKeyListener = null;
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == inputType) {
            // Both branches install a DigitsKeyListener, which limits typing to the 62 ASCII
            // letters and digits. Its getInputType result becomes the EditText's input type, and
            // the next toggle compares against that value.
            mDigitsKeyListener = new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    // Returns the PASSWORD variation without a class bit, so the next toggle
                    // compares it against VISIBLE_PASSWORD, finds no match and goes back to
                    // visible.
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    String chars = "0123456789" + "abcdefghijklmnopqrstuvwxyz"
                            + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    return chars.toCharArray();
                }
            };
            editText.setKeyListener(mDigitsKeyListener);
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            xtLookPwdIcon.setImageDrawable(
                    mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            mDigitsKeyListener = new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    String chars = "0123456789" + "abcdefghijklmnopqrstuvwxyz"
                            + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    return chars.toCharArray();
                }
            };
            editText.setKeyListener(mDigitsKeyListener);
            editText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            xtLookPwdIcon.setImageDrawable(
                    mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Puts the cursor after the last character, so after each toggle it sits at the end of the
        // password.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * 隐藏系统键盘
     *
     * @param mEtPassWord 持有焦点的输入框
     */
    private void closeInputMethod(EditText mEtPassWord) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is only sent while the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEtPassWord.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout("xt_fragment_one_key_register"), container, false);
        initView(rootView);
        initListener();
        initData();
        return rootView;
    }

    NetWorkCallback netWorkCallback = new NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException cex, String flg) {

        }

        @Override
        public void onFailure(String ex, String flg) {

        }

        @Override
        public void onSuccess(String result, String flg) {
            if (flg.equals("getGenerateUsername")) {
                LogUtils.d(TAG, "大号生成：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 200) {
                        // On code 200, "data" is read as the generated account name; any other
                        // code clears the field, and an unparseable reply leaves it unchanged.
                        String user = object.optString("data");
                        xtEditAccount.setText(user);
                    } else {
                        xtEditAccount.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void setPlatforRegisterListener(PlatforRegisterCallback
                                                   mPlatforRegisterCallback) {
        this.mPlatforRegisterCallback = mPlatforRegisterCallback;
    }

}
