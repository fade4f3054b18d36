/*
 * Hosts the real-name verification screen: on creation it posts the saved login token to the
 * user-info endpoint, and the reply decides which of two step fragments fills the
 * frameLayout_verified container. The reply handler stores the returned ID number and name in
 * idCard and realName, which stay readable and writable through the getters and setters.
 * setNumberPages later switches between the two steps by replacing the same container, and relies
 * on the fragment manager that onCreate stores. The back button does not finish this activity; it
 * calls the static AccountActivity.hideFrameLayout instead.
 */
package com.cylanex.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.fragment.VerifiedFirstFragment;
import com.cylanex.paysdk.fragment.VerifiedTwoFragment;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VerifiedActivity extends XTBaseActivity {

    public static final String TAG = "VerifiedActivity";
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Holds the ID number from the last user-info reply; the empty string means none is on record
     * and selects the first step.
     */
    private String idCard = "";
    private String realName = "";

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public AccountActivity accountContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_verified"));
        ll_back = (LinearLayout) findViewById(getId("ll_back"));
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));
        xt_tv_title.setText("实名认证");

        // Back hides the hosting frame through AccountActivity's static method, so this activity
        // is not finished here.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.hideFrameLayout();
            }
        });
        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        LoginUserModel userModel = LoginUserModel.getInstance();

        // The request goes out only with a non-empty token; without one, this activity places
        // nothing in the container.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, params, "getUserInfo");
        }
    }

    com.cylanex.paysdk.interfaces.NetWorkCallback mNetWorkCallback = new com.cylanex.paysdk.interfaces.NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }

        @Override
        public void onFailure(String string, String tag) {
            if (tag.equals("getUserInfo")) {
                LogUtils.i(TAG, tag + "--->获取个人信息异常:  " + string);
            }
        }

        @Override
        public void onSuccess(String string, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + string);

            if (tag.equals("getUserInfo")) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // Each step is null-checked, so a reply without data or userInfo leaves idCard
                    // and realName at their earlier values, which for a fresh activity means the
                    // empty ID and therefore the first step.
                    JSONObject userObj = dataObj != null ? dataObj.optJSONObject("userInfo") : null;
                    if (userObj != null) {
                        idCard = userObj.isNull("idcard") ? "" : userObj.optString("idcard");
                        realName = userObj.optString("realname");
                    }

                    String str;
                    // The fields above are updated before the code is checked, so they change even
                    // when the reply reports a failure; fragments are switched only on code 200.
                    if (jsonObject.optInt("code") == 200) {
                        //根据实名认证是否进行判断
                        manager = getFragmentManager();
                        transaction = manager.beginTransaction();
                        transaction.replace(getId("frameLayout_verified"), new VerifiedTwoFragment());
                        transaction.commitAllowingStateLoss();

                        // An absent or null "idcard" reads as "", so such a user lands in the
                        // first-step fragment.
                        if (idCard.equals("")) {
                            // 还没进行过实名
                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();
                            transaction.replace(getId("frameLayout_verified"), new VerifiedFirstFragment());
                            transaction.commitAllowingStateLoss();
                        } else {
                            // 进行过实名
                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();
                            transaction.replace(getId("frameLayout_verified"), new VerifiedTwoFragment());
                            transaction.commitAllowingStateLoss();
                        }
                        str = "个人信息获取成功";
                    } else {
                        // optString gives an empty string when msg is absent, so the log then ends
                        // right after the failure text.
                        str = "个人信息获取失败" + jsonObject.optString("msg");
                    }
                    LogUtils.e(TAG, str);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "个人信息获取异常");
                    e.printStackTrace();
                }
            }
        }
    };

    //    根据参数设置fragment
    public void setNumberPages(int paqeNumber) {
        //隐藏键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),
                    0);
        }
        // Uses the manager saved in onCreate, so this must not be called before onCreate has run.
        FragmentTransaction transaction = manager.beginTransaction();
        // 0 selects the first step and 1 the second; any other number commits an empty transaction
        // and keeps the current fragment.
        switch (paqeNumber) {
            case 0:
                // replace() swaps out whatever the container held, so steps never pile up.
                transaction.replace(getId("frameLayout_verified"), new VerifiedFirstFragment());
                break;
            case 1:
                transaction.replace(getId("frameLayout_verified"), new VerifiedTwoFragment());
                break;

        }
        // Unlike the reply handler's commitAllowingStateLoss, commit throws IllegalStateException
        // if the activity has already saved its state.
        transaction.commit();
    }
}
