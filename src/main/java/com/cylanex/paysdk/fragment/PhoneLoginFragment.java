/*
 * Shows a phone-number and verification-code login form and passes the entered values to callbacks
 * supplied by the host. The host must call setPhoneLoginCallback and
 * setGetVerificationCodeCallback before the user taps, because the click listeners call those
 * callbacks directly. The phone field is prefilled from the stored phone records read through
 * ConfigUtils, and the record icon toggles a dropdown of those records. The type value comes from
 * the two-argument constructor, or from the "type" argument when arguments are set, and is passed
 * through to the verification-code callback.
 */
package com.cylanex.paysdk.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.cylanex.paysdk.callback.GetVerificationCodeCallback;
import com.cylanex.paysdk.callback.PhoneLoginCallback;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.Utils;

import java.util.Collections;
import java.util.List;

public class PhoneLoginFragment extends XTBaseFragment {
    private static final String KEY_TYPE = "type";
    private EditText xtEditPhone;
    private ImageView xtRecordIcon;
    private EditText xtEditCode;
    private TextView xtSendCode;
    private TextView xtLogin;
    private static String TAG = "PhoneLoginFragment";

    public ConfigUtils mConfig;
    private PopupWindow popWnd;
    /**
     * Tracks whether the dropdown is open. The dismiss listener resets it so that an outside
     * dismissal keeps it in step.
     */
    private boolean isShowPopwind = false;

    private Context mContext;

    private PhoneLoginCallback mPhoneLoginCallback;
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private String type;

    public PhoneLoginFragment() {
        super();
    }

    /**
     * mContext is used in onCreateView to build ConfigUtils and later to inflate the dropdown; the
     * no-argument constructor leaves it null.
     */
    public PhoneLoginFragment(Context context,String type) {
        this.mContext = context;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout("xt_fragment_phone_login"), container, false);
        mConfig = new ConfigUtils(mContext);
        initView(rootView);
        initListener();
        initData();
        return rootView;
    }

    /**
     * A "type" entry in the arguments overrides the value passed to the constructor.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null){
            type = bundle.getString(KEY_TYPE);
        }
        List<String> list = Utils.getPhoneLoginRecord(mConfig);
        if (list != null && list.size() > 0) {
            // The list is reversed so that its last stored element is the one placed in the field.
            Collections.reverse(list);
            String s=list.get(0);
            if (!TextUtils.isEmpty(s))
                xtEditPhone.setText(s);
        }
    }

    private void initListener() {
        xtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = xtEditPhone.getText().toString().trim();
                String code = xtEditCode.getText().toString().trim();
                // The trimmed text is passed as is; any checking is left to the callback.
                mPhoneLoginCallback.phoneLoglin(phone,code);
            }
        });

        xtSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = xtEditPhone.getText().toString().trim();
                // The send-code view itself is handed to the callback, together with the type read
                // earlier.
                mGetVerificationCodeCallback.verificationCodeCallback("",phone,xtSendCode,type);
            }
        });

        xtRecordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.w(TAG, "查看手机号登录历史记录");
                // Each tap opens or closes the dropdown, depending on the flag.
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

    private void initView(View rootView) {
        xtEditPhone = (EditText) rootView.findViewById(getId("xt_edit_phone"));
        xtRecordIcon = (ImageView) rootView.findViewById(getId("xt_rl_record_icon"));
        xtEditCode = (EditText) rootView.findViewById(getId("xt_edit_verification_code"));
        xtSendCode = (TextView) rootView.findViewById(getId("xt_send_code"));
        xtLogin = (TextView) rootView.findViewById(getId("xt_tv_login"));
    }

    /**
     * 设置账号记录列表
     *
     * @param listView
     */
    private void setUserIDList(ListView listView) {
        List<String> list = Utils.getPhoneLoginRecord(mConfig);
        if (list != null && list.size() > 0) {
            // The same reversal as in initData is applied, and the listener indexes this reversed
            // list, so positions match the adapter's rows.
            Collections.reverse(list);
            listView.setAdapter(new LoginPhoneListAdapter(mContext, list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String oldPhone = list.get(position);
                    xtEditPhone.setText(oldPhone);
                    // Dismissing here also fires the dismiss listener, which clears isShowPopwind.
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
        // The phone field's parent must be a LinearLayout. The dropdown takes that parent's width
        // and opens 10 pixels below it.
        LinearLayout parent = (LinearLayout) xtEditPhone.getParent();
        popWnd = new PopupWindow(mContext);
        popWnd.setContentView(popParent);
        popWnd.setWidth(parent.getWidth());
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setOutsideTouchable(false);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.showAsDropDown(parent, 0, 10);
        //设置窗口关闭监听
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
            }
        });
    }

    /**
     * 关闭绑定手机号登录签的下拉框
     */
    public void dismissPopWnd() {
        // Lets the host close the dropdown from outside the fragment; it does nothing if the
        // dropdown was never shown.
        if (popWnd != null) popWnd.dismiss();
    }

    /**
     * 设置获取验证码监听
     *
     * @param getVerificationCodeCallback
     */
    public void setGetVerificationCodeCallback(GetVerificationCodeCallback getVerificationCodeCallback) {
        this.mGetVerificationCodeCallback = getVerificationCodeCallback;
    }

    public void setPhoneLoginCallback(PhoneLoginCallback loginCallback){
        this.mPhoneLoginCallback = loginCallback;
    }
}
