package com.cylanex.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.fragment.SetLevel2PwdFirstFragment;
import com.cylanex.paysdk.fragment.SetLevel2PwdFourFragment;
import com.cylanex.paysdk.fragment.SetLevel2PwdThreeFragment;
import com.cylanex.paysdk.fragment.SetLevel2PwdTwoFragment;

/**
 * 二级(安全)密码: hosted inside AccountActivity's frame. The "flag" extra says whether a password
 * is already set: false starts with SetLevel2PwdFirstFragment, true with SetLevel2PwdThreeFragment;
 * both verify the phone by SMS and then move on to SetLevel2PwdFourFragment by themselves. The
 * steps keep the code, phone and token they share on this activity.
 */
public class SetLevel2PwdActivity extends XTBaseActivity {

    public static final String TAG = "SetLevel2PwdActivity";

    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private FragmentManager manager;
    /**
     * Read by the step fragments to close the page; hideFrameLayout is static, so this only
     * names the host.
     */
    public AccountActivity accountContext;
    /**
     * These start empty rather than null, so a step that reads one before its setter runs gets an
     * empty string.
     */
    private String code = "";
    private String phone = "";
    private String tokens = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_set_level2_pwd"));
        // Set only when embedded in AccountActivity; otherwise it stays null, and readers must
        // allow for that.
        if (getParent() instanceof AccountActivity) {
            accountContext = (AccountActivity) getParent();
        }
        ll_back = (LinearLayout) findViewById(getId("ll_back"));
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));

        // A missing extra reads as false, the same as no password set yet.
        boolean flag = getIntent().getBooleanExtra("flag", false);
        xt_tv_title.setText(flag ? "修改安全密码" : "设置安全密码");

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hides AccountActivity's frame from any step.
                AccountActivity.hideFrameLayout();
            }
        });

        manager = getFragmentManager();
        // Step index 2 (Three) for changing an existing password, 0 (First) for setting a new one.
        setNumberPages(flag ? 2 : 0);
    }

    /**
     * Shows a step: 0 First, 1 Two, 2 Three, 3 Four. Each step replaces the current one, as in
     * BindPhoneActivity.
     */
    public void setNumberPages(int pages) {
        // Closes the keyboard left open by the previous step's input before the swap.
        // getSystemService may return null, hence the check.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        FragmentTransaction transaction = manager.beginTransaction();
        // An index outside 0..3 adds nothing. The empty transaction still commits, and the current
        // step stays in place.
        switch (pages) {
            case 0:
                transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFirstFragment());
                break;
            case 1:
                transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdTwoFragment());
                break;
            case 2:
                transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdThreeFragment());
                break;
            case 3:
                transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFourFragment());
                break;
            default:
                break;
        }
        transaction.commit();
    }
}
