/*
 * Shows the phone-binding screen as a series of fragment steps inside one container. onCreate
 * sends a getUserInfo request when a login token exists. mNetWorkCallback then picks the first
 * step when the account has no bound mobile and the second step otherwise. After that,
 * setNumberPages switches between the three steps. Account, mobile and password are public state
 * that the step fragments can read through the getters and setters.
 */
package com.cylanex.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.fragment.BindPhoneFirstFragment;
import com.cylanex.paysdk.fragment.BindPhoneThreeFragment;
import com.cylanex.paysdk.fragment.BindPhoneTwoFragment;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BindPhoneActivity  extends XTBaseActivity {
    public static final String TAG = "BindPhoneActivity";

    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private FragmentManager manager;    // activity中的碎片管理器
    private FragmentTransaction transaction;    // 开启一个碎片事务，使用碎片时可以添加、移除或替换另一组。
    public AccountActivity accountContext;
    public int Yanzheng;
    public String Account = "";     //   接收上级页面输入的账号
    public String mobile = "";     //   已绑定的手机号
    private String password = "";     //   接收上级页面输入的密码





    /**
     * Both fields get the same value, so getMobile returns the entered account until a getUserInfo
     * response overwrites mobile.
     */
    public  void setAccount(String account) {
        this.Account = account;
        this.mobile = account;
    }

    public  String getMobile() {
        return mobile;
    }


    public  String getPassword() {
        return password;
    }


    public  void setPassword(String password) {
        this.password = password;
    }


    public  void setYanZheng(int YanZheng) {
        this. Yanzheng= YanZheng;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by resource name through the base-class helpers,
        // not through generated R constants.
        setContentView(getLayout("xt_activity_bind_phone"));
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        xt_tv_title.setText("绑定手机");

        // Back closes the frame that AccountActivity hosts instead of calling finish() on this
        // activity.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.hideFrameLayout();
            }
        });


        manager = getFragmentManager();     // 获取FragmentManager管理器
        transaction = manager.beginTransaction();
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Without a token no request is sent, so onCreate leaves the fragment container empty
        // until setNumberPages is called.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            // The "getUserInfo" request code is what routes the response to the matching branch in
            // mNetWorkCallback.
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, params, "getUserInfo");
        }

    }

    /**
     * Maps 0, 1 and 2 to the first, two and three fragments. Any other value commits an empty
     * transaction, so the current step stays on screen.
     */
    public void setNumberPages(int pages ){

        // The keyboard is hidden through the decor view's window token, so it closes whichever
        // field has focus before that field's fragment is replaced.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        // Each step replaces the current one, so no earlier step stays in the container.
        FragmentTransaction transaction = manager.beginTransaction();// 开启对碎片的支持
        switch (pages){
            case 0:
                transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneFirstFragment()); // 初始化碎片容器(通过碎片)
                break;
            case 1:
                transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneTwoFragment()); // 初始化碎片容器(通过碎片)
                break;
            case 2:
                transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneThreeFragment()); // 初始化碎片容器(通过碎片)
                break;
            default:
                break;
        }
        // Plain commit() throws IllegalStateException if it runs after the activity has saved its
        // state, unlike the commitAllowingStateLoss used in the callback.
        transaction.commit();
    }


    /**
     * One callback serves every request this screen sends and branches on requestCode. Unknown
     * codes are only logged.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String requestCode) {
            LogUtils.i(TAG, requestCode + ":请求成功:" + result);

            if (requestCode.equals("bindPhone")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    // A code of 200 shows a fixed success toast. Any other code shows the server's
                    // msg text.
                    if (code == 200) {
                        ToastUtil.show(BindPhoneActivity.this, "绑定成功");
                    } else {
                        String msg = jsonObject.optString("msg");

                        ToastUtil.show(BindPhoneActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode.equals("getUserInfo")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response with no data or userInfo object throws a JSONException, caught
                    // below.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject userInfo = data.getJSONObject("userInfo");

                    // mobile is overwritten before code is checked. optString returns "" when the
                    // key is missing, and that empty value later selects the first step.
                    mobile = userInfo.optString("mobile");
                    int code = jsonObject.optInt("code");
                    String info = "";
                    if (code == 200) {
                        // 进行碎片切换
                        if(mobile.equals("")){
                            manager = getFragmentManager();     // 获取FragmentManager管理器
                            transaction = manager.beginTransaction();
                            transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneFirstFragment());
                        }else
                        {
                            manager = getFragmentManager();     // 获取FragmentManager管理器
                            transaction = manager.beginTransaction();
                            transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneTwoFragment());
                        }
                        // The response arrives asynchronously and may land after the activity has
                        // saved its state. commitAllowingStateLoss does not throw in that case.
                        transaction.commitAllowingStateLoss();
                        info = "个人信息获取成功";
                    } else {
                        info = "个人信息获取失败" + jsonObject.optString("msg");
                    }
                    LogUtils.e(TAG, info);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "个人信息获取异常");
                    e.printStackTrace();

                }
            }
        }

        @Override
        public void onFailure(String e, String requestCode) {

            // Failures are only logged, so no step fragment is shown and the user sees no message.
            if (requestCode.equals("bindPhone")) {
                LogUtils.i(TAG, requestCode + "--->绑定手机异常:  " + e);
            }
            if (requestCode.equals("getUserInfo")) {
                LogUtils.i(TAG, requestCode + "--->获取个人信息异常:  " + e);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String requestCode) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

}
