/*
 * Runs the SDK's login screen: at start it either auto-logs in with a saved account token or shows
 * the login dialog, then drives password login, phone-code login, registration, password recovery
 * and first-time password setting through a chain of dialogs. Each request goes through
 * HttpCom.POST with a flag string, and one of three NetWorkCallback objects routes the reply by
 * that flag to an analyze method. A successful account login saves the user to mConfig and to the
 * LoginUserModel singleton. It then fetches the sub-account list, picks or creates a sub-account,
 * logs it in and reports the result through XTApiFactory's login callback before finishing. Shared
 * mutable state (canClick, downTimer, tvSendCode, password, oneKey and the dialog fields) ties
 * these steps together, so the order of calls matters.
 */
package com.cylanex.paysdk.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.open.XTUserResult;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.SubAccountBean;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.callback.AddSubAccountCallback;
import com.cylanex.paysdk.callback.ChangeAccountCallback;
import com.cylanex.paysdk.callback.CheckVerificationCodeCallback;
import com.cylanex.paysdk.callback.ForgetPasswordCallback;
import com.cylanex.paysdk.callback.GetVerificationCodeCallback;
import com.cylanex.paysdk.callback.PhoneLoginCallback;
import com.cylanex.paysdk.callback.PlatforLoginCallback;
import com.cylanex.paysdk.callback.PlatforRegisterCallback;
import com.cylanex.paysdk.callback.SettingPasswordCallback;
import com.cylanex.paysdk.dialog.AddSubAccountDialog;
import com.cylanex.paysdk.dialog.AutoLoginDialog;
import com.cylanex.paysdk.dialog.ForgetPasswordDialog;
import com.cylanex.paysdk.dialog.LoginDialog;
import com.cylanex.paysdk.dialog.PhoneRegisterDialog;
import com.cylanex.paysdk.dialog.PlatformRegisterDialog;
import com.cylanex.paysdk.dialog.SetPhoneRegisterPasswordDialog;
import com.cylanex.paysdk.dialog.SettingPasswordDialog;
import com.cylanex.paysdk.dialog.SubAccountDialog;
import com.cylanex.paysdk.dialog.UnopenedServiceDialog;
import com.cylanex.paysdk.dialog.VerificationCodeDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.ChannelUtil;
import com.cylanex.paysdk.utils.CrashHandler;
import com.cylanex.paysdk.utils.DeviceInfoUtils;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.PermissionsUtils;
import com.cylanex.paysdk.utils.ProgressUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.VerificationCountDownTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Every dialog is created here and shown on the fragment manager, and every network reply arrives
 * through the callback fields, so this class owns all flow state for one login attempt.
 */
public class TransparencyActivity extends XTBaseActivity {

    /**
     * Log tag used by every LogUtils call in this class.
     */
    public static final String TAG = "TransparencyActivity";
    /**
     * Assigned in onCreate to the newest instance; nothing in this class clears it again.
     */
    public static TransparencyActivity transparencyActivity;
    /**
     * Holds the first account name found in the saved login record, filled in by showLoginDialog.
     * It is passed to the forgot-password dialog as the account; it stays empty when there is no
     * record.
     */
    private String oneKey = "";
    /**
     * Gates getYanzheng so only one send-code request runs at a time. sendCode sets it false. The
     * SendCode reply or failure, the countdown's onFinish, a reset-password success or backing out
     * of the dialogs set it true again.
     */
    private Boolean canClick = true;
    /**
     * Password from the latest registration, set only when the permission check passes in
     * startUserRegister. It is read in analyzeRegisterResponse to log in right after a successful
     * registration.
     */
    private String password = "";
    /**
     * Set by getVerificationCodeCallback before the code is requested; the countdown timer's
     * onTick and onFinish write into it, so it must not be null by the time the timer runs.
     */
    private TextView tvSendCode;//验证按钮
    private PlatformRegisterDialog registerDialog; // 注册界面
    private PhoneRegisterDialog phoneRegisterDialog;// 手机注册界面
    private LoginDialog loginDialog; //登录弹窗
    private VerificationCodeDialog verificationCodeDialog;//验证码弹窗
    /**
     * Rebuilt by initCountDownTimerl and again by setCountDownTimer; analyzeSendCodeResponse
     * starts or cancels whichever instance is current when the reply arrives.
     */
    private VerificationCountDownTimer downTimer; //验证码倒数
    private ForgetPasswordDialog forgetPasswordDialog; // 忘记密码弹窗
    private SetPhoneRegisterPasswordDialog setPasswordDialog; // 手机注册后设置密码弹窗
    private AutoLoginDialog autoLoginDialog;
    /**
     * Created in onCreate; shown by startUserLogin and startPhoneLoglin and closed in every branch
     * of mNetLoginCallback.
     */
    private ProgressUtils progressUtils;
    private AddSubAccountDialog addSubAccountDialog; // 添加小号弹窗
    private SubAccountDialog subAccountDialog; //切换小号弹窗
    private SettingPasswordDialog settingPasswordDialog; //设置登录密码弹窗
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private AuthReceiver mReceiver;
    /**
     * Message 1001 is posted 3000 ms after the auto-login dialog appears, and the change-account
     * button removes it. If it fires, the dialog closes and the sub-account list is requested with
     * the token saved under auto_login_token, which continues the normal post-login flow.
     */
    private Handler autoLoginTimingHandler = new Handler() {//自动登录倒计时
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                if (autoLoginDialog != null) {
                    autoLoginDialog.dismiss();
                }
                // Reads the stored token rather than LoginUserModel; showAutoLogin has already
                // copied the same config values into the model by this point.
                String token = mConfig.getString("auto_login_token", "");
                getSubAccountData(token);//获取小号数据

            }
        }
    };

    /****************************
     * 登录回调
     *******************************/

    PhoneLoginCallback phoneLoginCallback = new PhoneLoginCallback() {
        @Override
        public void phoneLoglin(String phone, String code) {
            // Taps closer than 1000 ms apart are dropped without a message. lastTiem is shared
            // with mLoginCallback, so phone and password login share one window. Example: a tap at
            // t=5000 sets lastTiem; a tap at t=5600 gives 600, which is not > 1000, so it is
            // ignored; a tap at t=6100 gives 1100 and passes.
            if (System.currentTimeMillis() - lastTiem > 1000) {
                lastTiem = System.currentTimeMillis();
                // Checks run in order (empty phone, phone format, empty code) and stop at the
                // first failure, so only one toast appears per tap.
                if (phone.isEmpty()) {
                    ToastUtil.show(TransparencyActivity.this, "请输入手机号码");
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    ToastUtil.show(TransparencyActivity.this, "手机号码格式不正确");
                    return;
                }

                if (code.isEmpty()) {
                    ToastUtil.show(TransparencyActivity.this, "请输入验证码");
                    return;
                }
                // Only reached when all three checks pass; the request itself waits for the
                // READ_PHONE_STATE check inside startPhoneLoglin.
                startPhoneLoglin(phone, code);

            }
        }
    };

    /**
     * Starts at 0, so the first tap always passes the check (currentTimeMillis minus 0 is far
     * above 1000).
     */
    private long lastTiem = 0;

    PlatforLoginCallback mLoginCallback = new PlatforLoginCallback() {
        @Override
        public void platformLogin(String username, String password, boolean isSavePassword) {
            LogUtils.w(TAG, "登录");

            // Uses the same 1000 ms throttle as phone login; no field checks are done here, and
            // the username and password go straight to startUserLogin.
            if (System.currentTimeMillis() - lastTiem > 1000) {
                lastTiem = System.currentTimeMillis();
                startUserLogin(username, password);
            }
        }
    };


    /**
     * Opens the verification-code dialog in "forgetcode" mode. From there
     * checkVerificationCodeCallback leads to the reset-password dialog.
     */
    View.OnClickListener forgetPasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.w(TAG, "忘记密码");
            showVerificationDialog();
        }
    };


    PlatforRegisterCallback registerCallback = new PlatforRegisterCallback() {
        @Override
        public void platforRegister(String register_account, String register_password) {
            // Checks run in order: empty name, name format, empty password, password format. Only
            // the first failure is shown, and registration starts only when all pass.
            if (TextUtils.isEmpty(register_account)) {
                ToastUtil.show(TransparencyActivity.this, "用户名不能为空");
                return;
            }
            if (!Utils.verifyAccount(register_account)) {
                ToastUtil.show(TransparencyActivity.this, "用户名为字母开头的6-15位数字、字母组合");
                return;
            }

            if (TextUtils.isEmpty(register_password)) {
                ToastUtil.show(TransparencyActivity.this, "请设置密码");
                return;
            }

            if (!Utils.verifyPassword(register_password)) {
                ToastUtil.show(TransparencyActivity.this, getResources().getString(getString("xt_string_pwd_format_tips")));
                return;
            }

            // State 1 makes startUserRegister send the name as username with an empty mobile and
            // sms_code; the empty string is the unused phone code.
            startUserRegister(register_account, register_password, "", 1);
        }
    };


    //获取验证码
    GetVerificationCodeCallback getVerificationCodeCallback = new GetVerificationCodeCallback() {
        @Override
        public void verificationCodeCallback(String account, String phone, TextView code, String type) {
            // Keeps the dialog's send button so the countdown can disable it and show the
            // remaining seconds; each request replaces the saved button.
            tvSendCode = code;
            getYanzheng(account, phone, type);
        }
    };

    // 校验验证码

    CheckVerificationCodeCallback checkVerificationCodeCallback = new CheckVerificationCodeCallback() {
        @Override
        public void checkCodeCallback(String phone, String code) {
            // Same checks and messages as phone login, but with no 1000 ms throttle.
            if (phone.isEmpty()) {
                ToastUtil.show(TransparencyActivity.this, "请输入手机号码");
                return;
            }
            if (!Utils.isMobileNO(phone)) {
                ToastUtil.show(TransparencyActivity.this, "手机号码格式不正确");
                return;
            }

            if (code.isEmpty()) {
                ToastUtil.show(TransparencyActivity.this, "请输入验证码");
                return;
            }
            // Asks the server to verify the code. On code 200 the token from data, together with
            // the phone, the code and oneKey, opens the reset-password dialog, which later sends
            // all of them to resetPassword.
            final Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", phone);
            params.put("sms_code", code);
            HttpCom.POST(NetRequestURL.forgetCode, new NetWorkCallback() {
                @Override
                public void onSuccess(String result, String flag) {
                    // This inline callback is used only for this request, and the flag test keeps
                    // it to the "forgetCode" reply.
                    if (flag.equals("forgetCode")) {
                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            int resultCode = jsonObject.optInt("code");
                            if (resultCode == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String token = data.optString("token");
                                showForgetPasswordDialog(phone, code, oneKey, token);
                            } else {
                                String msgStr = jsonObject.optString("msg");
                                ToastUtil.show(TransparencyActivity.this, "" + msgStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON, or a 200 reply without a data
                            // object, ends up here.
                            ToastUtil.show(TransparencyActivity.this, "数据格式异常");
                        }
                    }
                }

                @Override
                public void onFailure(String result, String flag) {
                    if (flag.equals("forgetCode")) {
                        ToastUtil.show(TransparencyActivity.this, "网络异常");
                    }

                }

                // Cancelling the request does nothing here; no progress dialog was shown for it.
                @Override
                public void onCancelled(Callback.CancelledException cex, String flag) {

                }
            }, params, "forgetCode");
        }
    };

    //返回登录，取消获取验证码
    View.OnClickListener backLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes every dialog in the register and recovery path that has been created. It
            // cancels the countdown and re-enables code requests so that a new code can be asked
            // for at once.
            if (verificationCodeDialog != null) {
                verificationCodeDialog.dismiss();
                if (downTimer != null) {
                    downTimer.cancel();
                    canClick = true;
                }
            }
            // The timer is cancelled here too because the phone register dialog also uses the
            // shared downTimer and tvSendCode.
            if (phoneRegisterDialog != null) {
                if (downTimer != null) {
                    downTimer.cancel();
                    canClick = true;
                }
                phoneRegisterDialog.dismiss();
            }
            if (forgetPasswordDialog != null) {
                forgetPasswordDialog.dismiss();
            }

            if (setPasswordDialog != null) {
                setPasswordDialog.dismiss();
            }
        }
    };

    // 重置密码
    ForgetPasswordCallback completeClick = new ForgetPasswordCallback() {
        @Override
        public void forgetPassword(String pwd1, String pwd2, String mobile, String code, String accout, String token) {
            // Example checks: ("", "") gives "enter a new password"; ("abc123", "") gives the
            // mismatch message; ("abc123", "abc124") also gives the mismatch message. Only equal,
            // non-empty values reach the format check.
            if (TextUtils.isEmpty(pwd1) && TextUtils.isEmpty(pwd2)) {
                ToastUtil.show(TransparencyActivity.this, "请输入新密码");
                return;
            }
            if (TextUtils.isEmpty(pwd2) || TextUtils.isEmpty(pwd1)) {
                ToastUtil.show(TransparencyActivity.this, "两次密码输入不一致");
                return;
            }
            if (!pwd1.equals(pwd2)) {
                ToastUtil.show(TransparencyActivity.this, "两次密码输入不一致");
                return;
            }
            // Both values are equal at this point, so the format test decides alone; resetPassword
            // sends only pwd1 as the new password.
            if (Utils.verifyPassword(pwd1) && Utils.verifyPassword(pwd2)) {
                resetPassword(pwd1, pwd2, mobile, code, accout, token);
            } else {
                ToastUtil.show(TransparencyActivity.this, "密码格式不正确");
                return;
            }
        }
    };

    /**
     * Opens the add-sub-account dialog from the sub-account list; its callback leads to
     * addSubList.
     */
    View.OnClickListener addSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {//添加小号
            LogUtils.i(TAG, "添加小号");
            showAddSubAccountDialog();
        }
    };

    /**
     * Finishes this screen, starts the floating window and reports success (error code 1) with an
     * empty uid, without any server request.
     */
    View.OnClickListener doubleSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {//双击小号直接登录
            exitThisActivity();
            XTApiFactory.getInstance().startFloating();
            XTUserResult mUserInfo = new XTUserResult();
            mUserInfo.setmErrCode(1);
            mUserInfo.setUid("");
            XTApiFactory.getInstance().getLoginCallback().onFinish(mUserInfo);

        }
    };

    View.OnClickListener longClickSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Forwards the typed name; addSubList replaces an empty or null name with a random one.
     */
    AddSubAccountCallback addSubAccountCallback = new AddSubAccountCallback() {
        @Override
        public void addSubAccountCallback(String name) {
            addSubList(name);
        }
    };

    /**
     * The request is sent only when LoginUserModel already holds a token; otherwise the tap does
     * nothing. The reply comes back to mNetWorkCallback under "setPassword".
     */
    SettingPasswordCallback settingPasswordCallback = new SettingPasswordCallback() {
        @Override
        public void settingPassword(String password) {
            String token = LoginUserModel.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("password", password);
                HttpCom.POST(NetRequestURL.setPassword, mNetWorkCallback, params, "setPassword");
            }
        }
    };

    /**
     * Used only for the "Login" and "phoneLogin" requests. Each branch closes the progress dialog
     * that startUserLogin or startPhoneLoglin opened, and a failure ends the screen with an error
     * result through loginFail.
     */
    NetWorkCallback mNetLoginCallback = new NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException cex, String flag) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, "onCancelled:");

        }

        @Override
        public void onFailure(String result, String flag) {
            LogUtils.i(TAG, flag + "--->onFailure:  " + result);
            progressUtils.closeProgressDialog();
            // A network failure on either login ends the whole login screen and does not leave the
            // dialog open for a retry.
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            loginFail();
        }

        @Override
        public void onSuccess(String result, String flag) {
            LogUtils.i(TAG, flag + ":请求成功:" + result);
            progressUtils.closeProgressDialog();
            // login_type is written after the reply has been parsed, whatever code the reply
            // holds.
            if (flag.equals("Login")) {
                analyzeLoginResponse(result, flag);
                mConfig.put("login_type", "login_type_pwd");
            }

            if (flag.equals("phoneLogin")) {
                analyzeLoginResponse(result, flag);
                mConfig.put("login_type", "login_type_phone");
            }
        }
    };

    /**
     * Replaced by every phone-login or register attempt; PermissionsUtils calls back into
     * whichever instance was passed most recently.
     */
    PermissionsUtils.IPermissionsResult permissionsResult;
    /**
     * READ_PHONE_STATE must be granted before phone login or registration sends anything.
     */
    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};

    /**
     * Handles only the "Register" reply. It uses the password field rather than a parameter
     * because the request is built inside the permission callback.
     */
    NetWorkCallback mNetRegisterCallback = new NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException cex, String flag) {
            LogUtils.i(TAG, "onCancelled:");
        }

        @Override
        public void onFailure(String result, String flag) {
            LogUtils.i(TAG, flag + "--->onFailure:  " + result);
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            // A network failure while registering also ends the screen with an error result.
            loginFail();
        }

        @Override
        public void onSuccess(String result, String flag) {
            LogUtils.i(TAG, flag + ":请求成功:" + result);
            if (flag.equals("Register")) {
                analyzeRegisterResponse(result, password);
            }
        }
    };

    /**
     * Shared handler for every other request; each flag below matches exactly one POST call in
     * this class. Two flag pairs differ by their suffix: GetSubList versus GetSubList2 and
     * UserPlayRegister versus UserPlayRegister2.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException cex, String flag) {
            LogUtils.i(TAG, "onCancelled:");
        }

        @Override
        public void onFailure(String result, String flag) {
            LogUtils.i(TAG, flag + "--->onFailure:  " + result);
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            // Only failures of "Login" or "GetSubList" end the screen; "SendCode" re-enables the
            // code button, and every other flag just shows the toast.
            if (flag.equals("Login") || flag.equals("GetSubList")) {
                loginFail();
            }
            if (flag.equals("SendCode")) {
                canClick = true;
            }
        }

        @Override
        public void onSuccess(String result, String flag) {
            LogUtils.i(TAG, flag + ":请求成功:" + result);
            // On success the flow continues exactly as after a login that needed no password:
            // close the dialog and fetch the sub-account list.
            if (flag.equals("setPassword")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        if (settingPasswordDialog != null) {
                            settingPasswordDialog.dismiss();
                        }
                        getSubAccountData(LoginUserModel.getInstance().getToken());
                    } else {
                        String msgStr = jsonObject.optString("msg");
                        ToastUtil.show(TransparencyActivity.this, "" + msgStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "setPassword 数据解析异常");
                }
            }
            if (flag.equals("Register")) {
                analyzeRegisterResponse(result, password);
            }
            if (flag.equals("SendCode")) {
                analyzeSendCodeResponse(result);
            }

            if (flag.equals("ChangePassword")) {
                LogUtils.e(TAG, "ChangePassword回调成功");
                analyzeResetPassword(result);
            }
            if (flag.equals("GetSubList")) {
                analyzeSubListResponse(result);
            }

            if (flag.equals("UserPlayLogin")) {
                analyzeSubLoginResponse(result);
            }
            // The raw reply is passed to showSubAccountDialog as is, or "" when the list is empty.
            // Unlike GetSubList, this path always shows the dialog and never logs in a default
            // sub-account.
            if (flag.equals("GetSubList2")) {//查询小号列表,0个小号，注册一个小号，然后再查询小号列表后展示切换界面
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        List<SubAccountBean> list = new ArrayList<>();
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("subList");
                        // A missing subList and an empty array are treated the same way.
                        if (jsonArray != null && jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject rowObject = jsonArray.optJSONObject(i);

                                SubAccountBean subAccount = new SubAccountBean();
                                subAccount.setGame_id(rowObject.optInt("game_id"));
                                subAccount.setNickname(rowObject.optString("nickname"));
                                subAccount.setUid(rowObject.optString("uid"));
                                subAccount.setCreatetime(rowObject.optString("createtime"));
                                list.add(subAccount);

                            }
                            if (registerDialog != null) {
                                registerDialog.dismiss();
                            }
                            showSubAccountDialog(result);

                        } else {
                            if (registerDialog != null) {
                                registerDialog.dismiss();
                            }
                            showSubAccountDialog("");

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "GetSubList 数据解析异常");
                }
            }
            // Reached after analyzeSubListResponse created a sub-account for a user who had none.
            // On code 200 the list is fetched again under GetSubList2, so the new sub-account is
            // shown for selection. Non-200 replies end silently.
            if (flag.equals("UserPlayRegister2")) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        LoginUserModel userModel = LoginUserModel.getInstance();
                        if (userModel != null) {
                            if (!TextUtils.isEmpty(userModel.getToken())) {//用户登录
                                Map<String, String> params = new HashMap<>();
                                params.put("token", userModel.getToken());
                                HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, params, "GetSubList2");
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "UserPlayRegister2 数据解析异常");
                }
            }
            // Reply to a sub-account added by hand. On success both dialogs close and the list is
            // fetched under plain GetSubList, which may log in a default or preselected
            // sub-account right away instead of showing the list again.
            if (flag.equals("UserPlayRegister")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        if (addSubAccountDialog != null) {
                            addSubAccountDialog.dismiss();
                        }
                        LoginUserModel userModel = LoginUserModel.getInstance();
                        if (userModel != null) {
                            if (!TextUtils.isEmpty(userModel.getToken())) {//用户登录
                                if (subAccountDialog != null) {
                                    subAccountDialog.dismiss();
                                }
                                getSubAccountData(userModel.getToken());
                            }
                        }
                    } else {
                        String msgStr = jsonObject.optString("msg");
                        ToastUtil.show(TransparencyActivity.this, "" + msgStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "UserPlayRegister 数据解析异常");
                }
            }
        }
    };

    /**
     * Sends a create-sub-account request only when a logged-in token exists. A null or empty name
     * becomes "xh" followed by Utils.getRandomCode(8), and the device MAC from DeviceInfoUtils
     * goes with it. The reply is handled under "UserPlayRegister".
     */
    private void addSubList(String name) {
        LoginUserModel userModel = LoginUserModel.getInstance();
        Map<String, String> params;
        if (userModel != null) {
            if (!TextUtils.isEmpty(userModel.getToken())) {//用户登录
                params = new HashMap<>();
                params.put("token", userModel.getToken());
                // Example: an empty name gives a nickname of "xh" plus eight characters from
                // getRandomCode; a typed name is sent unchanged.
                params.put("nickname", (name == null || name.equals("")) ? ("xh" + Utils.getRandomCode(8)) : name);
                String mac = DeviceInfoUtils.getMacDefault(this);
                params.put("mac", mac);
                LogUtils.d(TAG, "获取mac信息：" + mac);

                HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, params, "UserPlayRegister");
            }

        }
    }

    /**
     * 登陆成功之后回调
     *
     * @param result
     */
    private void analyzeLoginResponse(String result, String flag) {
        // On code 200 the userInfo object is saved both to mConfig (for later auto-login) and to
        // LoginUserModel. The login is recorded by type, then is_password decides the next step: 1
        // opens the set-password dialog, anything else fetches the sub-account list.
        // saveUserInfoMode must run first because getSubAccountData reads the token from the
        // model.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 200) {

                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject userInfo = data.getJSONObject("userInfo");
                saveUserInfoSP(userInfo);
                saveUserInfoMode(userInfo);
                //登录成功保存用户信息
                if (flag.equals("Login")) {
                    saveLoginRecord();
                } else if (flag.equals("phoneLogin")) {
                    savePhoneLoginRecord();
                }
                // optInt returns 0 when is_password is missing, so a reply without the field goes
                // straight to the sub-account list.
                int is_password = data.optInt("is_password");
                if (is_password == 1) {
                    setLoginPassword();
                } else {
                    getSubAccountData(LoginUserModel.getInstance().getToken());
                }

            } else {
                // A non-200 reply only shows the server message; the login dialog stays open for
                // another try.
                LogUtils.e(TAG, "Login 登录失败:" + result);
                ToastUtil.show(TransparencyActivity.this, "" + jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Login 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 用户注册回调信息
     *
     * @param result
     */
    private void analyzeRegisterResponse(String result, String password) {
        // On code 200 the new account's fields go into LoginUserModel, and a login starts with the
        // returned username and the password kept from the request. If either is empty, no login
        // follows. Unlike a login reply, nothing is written to mConfig here.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                ToastUtil.show(TransparencyActivity.this, "注册成功");
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject userInfo = data.getJSONObject("userInfo");
                LoginUserModel.getInstance().setUsername(userInfo.optString("username"));
                LoginUserModel.getInstance().setToken(userInfo.optString("token"));
                LoginUserModel.getInstance().setNickname(userInfo.optString("nickname"));
                LoginUserModel.getInstance().setMobile(userInfo.optString("mobile"));
                LoginUserModel.getInstance().setScore(userInfo.optInt("score"));
                LoginUserModel.getInstance().setExpires_in(userInfo.optInt("expires_in"));
                LoginUserModel.getInstance().setEmail(userInfo.optString("email"));
                LoginUserModel.getInstance().setIdcard(userInfo.optString("idcard"));
                LoginUserModel.getInstance().setPortrait(userInfo.optString("portrait"));

                String username = LoginUserModel.getInstance().getUsername();
                // The username comes from the reply, not from what the user typed, so the server's
                // form of the name is the one used to log in.
                if (!username.isEmpty() && !password.isEmpty()) {
                    startUserLogin(username, password);//注册成功后登录
                }
            } else {
                LogUtils.e(TAG, "Login 注册失败:" + result);
                ToastUtil.show(TransparencyActivity.this, "" + jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Register 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 重置密码返回信息
     *
     * @param result
     */
    private void analyzeResetPassword(String result) {

        // On code 200 the recovery dialogs close and the countdown is cancelled, leaving the login
        // dialog underneath for the user to log in with the new password. A non-200 reply shows
        // the server message after a fixed prefix.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject userInfo = data.getJSONObject("userInfo");
                String token = userInfo.optString("token");
                ToastUtil.show(TransparencyActivity.this, "重置密码成功");
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                if (forgetPasswordDialog != null) {
                    forgetPasswordDialog.dismiss();
                }
                if (verificationCodeDialog != null) {
                    verificationCodeDialog.dismiss();
                    if (downTimer != null) {
                        downTimer.cancel();
                        canClick = true;
                    }
                }

            } else {
                ToastUtil.show(TransparencyActivity.this, "重置密码失败：" + jsonObject.optString("msg"));
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "修改密码 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 发送验证码回调
     *
     * @param result
     */

    private void analyzeSendCodeResponse(String result) {

        // Relies on downTimer already existing: getYanzheng calls initCountDownTimerl right after
        // sendCode, before this reply can arrive. Code 200 starts that timer (only status 1 also
        // shows a toast), while any other code cancels it and calls onFinish directly to restore
        // the button.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                int status = data.optInt("status");
                int verify = data.optInt("verify");
                if (status == 1) {
                    ToastUtil.show(TransparencyActivity.this, "发送验证成功");
                }
                // canClick is reset on both branches, but the button itself stays disabled while
                // the started countdown runs.
                canClick = true;
                downTimer.timerStart(true);

            } else {
                canClick = true;
                downTimer.cancel();
                // Calling onFinish by hand restores the button text; for a timer built with an
                // argument other than 6000 it also replaces downTimer.
                downTimer.onFinish();
                ToastUtil.show(TransparencyActivity.this, "" + jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 处理小号列表
     *
     * @param result
     */

    private void analyzeSubListResponse(String result) {

        // On code 200 with a non-empty list, the sub-account to log in is chosen in this order:
        // the uid saved under xt_is_switch_trumpet, then the default sub-account, and otherwise
        // the selection dialog. An empty list makes a sub-account with a random nickname, and the
        // reply comes back under UserPlayRegister2.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = data.optJSONArray("subList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<SubAccountBean> list = new ArrayList<>();
                    int size = jsonArray.length();
                    SubAccountBean subAccountDefault = null;
                    for (int i = 0; i < size; i++) {

                        JSONObject rowObject = jsonArray.optJSONObject(i);
                        SubAccountBean subAccount = new SubAccountBean();
                        subAccount.setGame_id(rowObject.optInt("game_id"));
                        subAccount.setNickname(rowObject.optString("nickname"));
                        subAccount.setId(rowObject.optInt("id"));
                        subAccount.setUser_id(rowObject.optInt("user_id"));
                        subAccount.setUid(rowObject.optString("uid"));
                        subAccount.setCreatetime(rowObject.optString("createtime"));
                        subAccount.setIs_default(rowObject.optInt("is_default"));
                        subAccount.setStatus(rowObject.optInt("status"));
                        int is_default = subAccount.getIs_default();
                        // A default needs both status 1 and is_default 1, and a later match
                        // overwrites an earlier one. Example: [A status 1 default 0, B status 1
                        // default 1] logs in B, while [C status 0 default 1] alone shows the
                        // dialog.
                        if (subAccount.getStatus() == 1 && is_default == 1) {
                            subAccountDefault = subAccount;
                        }
                        list.add(subAccount);
                    }
                    // The register dialog is closed because this path also follows a successful
                    // registration.
                    if (registerDialog != null) {
                        registerDialog.dismiss();
                    }

                    String xt_is_switch_trumpet = mConfig.getString("xt_is_switch_trumpet", "");
                    if (!android.text.TextUtils.isEmpty(xt_is_switch_trumpet)) {//已指定要切换的小号时直接登录该小号
                        loginSubAccount(xt_is_switch_trumpet);
                    } else {

                        if (subAccountDefault != null) {//有默认小号时直接登录
                            loginSubAccount(subAccountDefault.getUid());
                        } else {
                            showSubAccountDialog(result);
                        }

                    }
                } else {//0个小号，注册一个小号，然后再查询小号列表后展示切换界面
                    LoginUserModel userModel = LoginUserModel.getInstance();
                    if (userModel != null) {
                        if (!TextUtils.isEmpty(userModel.getToken())) {//用户登录
                            Map<String, String> params = new HashMap<>();
                            params.put("token", userModel.getToken());

                            params.put("nickname", "xh" + Utils.getRandomCode(8));

                            String mac = DeviceInfoUtils.getMacDefault(this);
                            params.put("mac", mac);
                            LogUtils.d(TAG, "获取mac信息：" + mac);
                            HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, params, "UserPlayRegister2");
                        }

                    }

                }
            } else if (code == 1001) {
                ResponseCodeUtil.getInstance().responseDealWith(this, code, jsonObject.optString("msg"));
                mConfig.remove("auto_login_token");
                String msg = jsonObject.optString("msg");
                ToastUtil.show(TransparencyActivity.this, "" + msg);
            } else {
                ToastUtil.show(TransparencyActivity.this, "" + jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }

    }

    /**
     * 小号登录
     *
     * @param result
     */
    private void analyzeSubLoginResponse(String result) {
        // The switch target is cleared before parsing, so a preselected sub-account is tried only
        // once, even when this login fails.
        mConfig.put("xt_is_switch_trumpet", "");
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            // Codes 200 and 101 both count as logged in: the sub-account is stored in
            // LoginSubUserModel, reported with error code 1, notices start and the screen
            // finishes. Code 101 then also shows the real-name dialog.
            if (code == 200 || code == 101) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject userInfo = data.getJSONObject("Info");

                LoginSubUserModel userModel = LoginSubUserModel.getInstance();
                userModel.setCode(code);
                userModel.setUid(userInfo.optString("uid"));
                userModel.setNickname(userInfo.optString("nickname"));
                userModel.setUser_play_token(userInfo.optString("user_play_token"));
                userModel.setIdCard(userInfo.optString("idcard"));
                userModel.setRealName(userInfo.optString("realname"));

                XTUserResult mUserInfo = new XTUserResult();
                mUserInfo.setmErrCode(1);
                mUserInfo.setUid(userModel.getUid());
                mUserInfo.setNickname(userModel.getNickname());
                mUserInfo.setToken(userModel.getUser_play_token());
                mUserInfo.setIdCard(userModel.getIdCard());
                mUserInfo.setRealName(userModel.getRealName());

                XTApiFactory.getInstance().getLoginCallback().onFinish(mUserInfo);
                XTApiFactory.getInstance().initNotice(XTApiFactory.getInstance().getContext());
                finish();
                if (code == 101) {
                    LogUtils.e(TAG, "Login 去实名认证:" + result);
                    XTApiFactory.getInstance().showNonAuthenticationDialog();
                }

            } else if (code == 102) {
                LogUtils.e(TAG, "Login 未成年 禁止登陆:" + result);
                finish();
                XTApiFactory.getInstance().showRefuseLoginDialog();
            } else if (code == 2) {
                // Code 2 shows a blocking dialog: its title is first_time formatted as a date and
                // its text is the server msg.
                if (loginDialog != null && loginDialog.getDialog().isShowing()) {
                    loginDialog.dismiss();
                }
                String msg = jsonObject.optString("msg");
                JSONObject data = jsonObject.getJSONObject("data");
                int first_time = data.optInt("first_time");
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                // first_time holds seconds and is multiplied by 1000L so the product is a long;
                // 1,700,000,000 × 1000 would overflow an int, which holds at most about 2.1 ×
                // 10^9.
                String ttile = format.format(new Date(first_time * 1000L));
                new UnopenedServiceDialog.Builder()
                        .setTtile(ttile)
                        .setContent(msg)
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Confirming goes to the home screen, closes every activity in
                                // this task and ends the process, so the host app cannot go on
                                // from this point.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(intent);
                                finishAffinity();
                                System.exit(0);
                            }
                        }).show(this, getFragmentManager());
            } else {
                // Any other code reports a failed login (error code -1) and closes the screen.
                ToastUtil.show(TransparencyActivity.this, "" + jsonObject.optString("msg"));
                loginFail();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }


    private void autoLoginTiming() {
        // The 3000 ms delay is the time the user has to press change-account before auto-login
        // continues.
        autoLoginTimingHandler.sendEmptyMessageDelayed(1001, 3000);
    }

    /**
     * Finishes without sending a result; callers report to the login callback before or after
     * calling this.
     */
    private void exitThisActivity() {
        this.finish();
        LogUtils.w(TAG, "退出当前页面");
    }

    /**
     * 获取小号列表
     *
     * @param token
     */
    private void getSubAccountData(String token) {
        // The reply is handled under "GetSubList" in mNetWorkCallback, which decides whether to
        // log in a sub-account directly or show the list.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, params, "GetSubList");
    }


    private void initAutoLogin() {
        // Auto-login runs only when a saved account exists, its per-account flag is not false, and
        // the launch intent's type extra is not 8888. Example: account "abc", flag missing
        // (defaults to true), type 0 leads to showAutoLogin; type 8888 always opens the login
        // dialog.
        String autoLoginAccount = mConfig.getString("auto_login_account", "");
        // 是否需要自动登录

        boolean isAutoLogin = mConfig.getBoolean(autoLoginAccount, true);//用户是否点击换上帐号

        int type = getIntent().getIntExtra("type", 0);


        if (TextUtils.isEmpty(autoLoginAccount) || !isAutoLogin || type == 8888) {
            showLoginDialog();
        } else {
            showAutoLogin();//自动登录
        }
    }

    /**
     * 登录账号
     *
     * @param uid 小号ID
     */
    private void loginSubAccount(String uid) {

        // LoginUserModel's token wins over the saved auto_login_token when both are set. If both
        // are empty, no request is sent and the screen stays as it is. The reply is handled under
        // "UserPlayLogin".
        String user_play_token = mConfig.getString("auto_login_token", "");

        String token = "";
        if (!TextUtils.isEmpty(user_play_token)) {//自动登录小号
            token = user_play_token;
        }
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null) {
            String userToken = userModel.getToken();
            if (!TextUtils.isEmpty(userToken)) {//用户登录
                token = userToken;
            }
        }

        if (!TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("token", token);
            params.put("version", "131");
            HttpCom.POST(NetRequestURL.userPlayLogin, mNetWorkCallback, params, "UserPlayLogin");
        }
    }

    /**
     * 重置密码
     *
     * @param pwd1
     * @param pwd2
     * @param mobile
     * @param code
     * @param account
     * @param token
     */

    private void resetPassword(String pwd1, String pwd2, String mobile, String code, String account, String token) {
        // Only pwd1 is sent as the new password, since the caller already checked that pwd2 equals
        // it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("sms_code", code);
        params.put("password", pwd1);
        params.put("username", account);
        params.put("token", token);
        // The reply comes back under "ChangePassword" and is handled by analyzeResetPassword.
        HttpCom.POST(NetRequestURL.forgetPasswordNew, mNetWorkCallback, params, "ChangePassword");
    }

    private void saveLoginRecord() {
        // user_name was written by startUserLogin before the request went out, so it holds the
        // account that just logged in.
        String account = mConfig.getString("user_name", "");

        Utils.saveLoginRecord(mConfig, account, "");
    }

    private void savePhoneLoginRecord() {
        // login_phone is written in the permission callback of startPhoneLoglin just before the
        // phone-login request.
        String mobile = mConfig.getString("login_phone", "");
        Utils.savePhoneLoginRecord(mConfig, mobile);
    }

    /**
     * With null the model is rebuilt from the auto_login_* keys that saveUserInfoSP or
     * AuthReceiver wrote, which is how the auto-login path gets its token. With a JSON object the
     * same nine fields are read from the reply.
     */
    private void saveUserInfoMode(JSONObject jsonObject) {
        if (jsonObject == null) {

            LoginUserModel.getInstance().setUsername(mConfig.getString("auto_login_account", ""));
            LoginUserModel.getInstance().setToken(mConfig.getString("auto_login_token", ""));
            LoginUserModel.getInstance().setNickname(mConfig.getString("auto_login_nickname", ""));
            LoginUserModel.getInstance().setMobile(mConfig.getString("auto_login_mobile", ""));
            LoginUserModel.getInstance().setScore(mConfig.getInt("auto_login_score", 0));
            LoginUserModel.getInstance().setExpires_in(mConfig.getInt("auto_login_expires_in", 0));
            LoginUserModel.getInstance().setEmail(mConfig.getString("auto_login_email", ""));
            LoginUserModel.getInstance().setIdcard(mConfig.getString("auto_login_idcard", ""));
            LoginUserModel.getInstance().setPortrait(mConfig.getString("auto_login_portrait", ""));
        } else {

            LoginUserModel.getInstance().setUsername(jsonObject.optString("username"));
            LoginUserModel.getInstance().setToken(jsonObject.optString("token"));
            LoginUserModel.getInstance().setNickname(jsonObject.optString("nickname"));
            LoginUserModel.getInstance().setMobile(jsonObject.optString("mobile"));
            LoginUserModel.getInstance().setScore(jsonObject.optInt("score"));
            LoginUserModel.getInstance().setExpires_in(jsonObject.optInt("expires_in"));
            LoginUserModel.getInstance().setEmail(jsonObject.optString("email"));
            LoginUserModel.getInstance().setIdcard(jsonObject.optString("idcard"));
            LoginUserModel.getInstance().setPortrait(jsonObject.optString("portrait"));
        }

    }

    /**
     * Writes the keys that saveUserInfoMode(null) reads back; a key added on one side must be
     * added on the other.
     */
    private void saveUserInfoSP(JSONObject userInfo) {
        mConfig.put("auto_login_account", userInfo.optString("username"));
        mConfig.put("auto_login_token", userInfo.optString("token"));
        mConfig.put("auto_login_nickname", userInfo.optString("nickname"));
        mConfig.put("auto_login_mobile", userInfo.optString("mobile"));
        mConfig.put("auto_login_score", userInfo.optInt("score"));
        mConfig.put("auto_login_expires_in", userInfo.optInt("expires_in"));
        mConfig.put("auto_login_email", userInfo.optString("email"));
        mConfig.put("auto_login_idcard", userInfo.optString("idcard"));
        mConfig.put("auto_login_portrait", userInfo.optString("portrait"));
    }

    /**
     * The username is added only for a non-empty account, so phone-only requests send just mobile
     * and type. canClick stays false until the SendCode reply or failure resets it.
     */
    private void sendCode(String account, String phone, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", type);
        if (!TextUtils.isEmpty(account)) {
            params.put("username", account);
        }
        canClick = false;
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, params, "SendCode");

    }

    private void setLoginPassword() {
        // Only path to the set-password dialog; it is called when a login reply has is_password
        // equal to 1.
        shouSetPasswordDialog();
    }

    /**
     * 设置登录密码弹窗
     */
    private void shouSetPasswordDialog() {
        // Kept in a field so a successful setPassword reply can close it.
        settingPasswordDialog = new SettingPasswordDialog.Builder()
                .setSettingPasswordCallback(settingPasswordCallback)
                .show(this, getFragmentManager());
    }

    private void showAddSubAccountDialog() {
        // Kept in a field so a successful UserPlayRegister reply can close it.
        addSubAccountDialog = new AddSubAccountDialog.Builder()
                .setAddSubAccountCallback(addSubAccountCallback)
                .setSwitchAccountCallback(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//切换账号按钮
                        // If a login dialog was ever created, only the sub-account dialog is
                        // closed, leaving the login dialog underneath; otherwise (the auto-login
                        // path) a new login dialog opens.
                        if (loginDialog != null) {
                            if (subAccountDialog != null) {
                                subAccountDialog.dismiss();
                            }
                        } else {
                            showLoginDialog();
                        }

                    }
                })
                .show(this, getFragmentManager());
    }

    private void showAutoLogin() {

        // Without a saved token this falls back to the login dialog. Otherwise it shows the
        // auto-login dialog, loads the saved user into LoginUserModel and starts the 3000 ms
        // timer. Change-account cancels the pending message before it fires.
        String savedToken = mConfig.getString("auto_login_token", "");
        if (TextUtils.isEmpty(savedToken)) {
            showLoginDialog();
        } else {
            autoLoginDialog = new AutoLoginDialog.Builder()
                    .setmChangeAccountCallback(new ChangeAccountCallback() {
                        @Override
                        public void changeAccount() {
                            autoLoginTimingHandler.removeMessages(1001);
                            if (autoLoginDialog != null) {
                                autoLoginDialog.dismiss();
                            }
                            showLoginDialog();

                        }
                    })
                    .show(this, getFragmentManager());
            // The model must be filled before the timer fires, because the later sub-account login
            // may read the token from LoginUserModel.
            saveUserInfoMode(null);
            autoLoginTiming();
        }


    }

    /*忘记密码弹窗*/
    private void showForgetPasswordDialog(String phone, String code, String oneKey, String token) {
        // The phone, code and token from the code check and the remembered account are passed in,
        // so the reset request can be built without asking for them again.
        forgetPasswordDialog = new ForgetPasswordDialog.Builder()
                .setForgetPasswordListener(completeClick)
                .setBcakLoginClick(backLoginClick)
                .setPhone(phone)
                .setAccount(oneKey)
                .setCode(code)
                .setTokenCode(token)
                .show(this, getFragmentManager());
    }


    private void showLoginDialog() {
        // oneKey takes the first key the record map's iterator yields and keeps its old value when
        // there is no record.
        Map<String, String> historyLoginInfo = Utils.getLoginRecord(mConfig);
        if ((historyLoginInfo != null) && !historyLoginInfo.isEmpty()) {
            oneKey = historyLoginInfo.keySet().iterator().next();
        }
        // The login dialog is wired to every login, code, recovery and register callback above, so
        // all flows start from here.
        loginDialog = new LoginDialog.Builder()
                .setType("login_phone")
                .setPhoneLoginCallback(phoneLoginCallback)
                .setGetVerificationCodeCallback(getVerificationCodeCallback)
                .setLoginCallback(mLoginCallback)
                .setForgmentPwdClick(forgetPasswordClick)
                .setPlatforRegisterCallback(registerCallback)
                .show(TransparencyActivity.this, getFragmentManager());
        if (loginDialog != null) {
            try {
                // The crash handler is set up only when the fragment reports that it shows as a
                // dialog; any exception from this check is only printed.
                if (loginDialog.getShowsDialog()) {
                    LogUtils.e(TAG, "loginDialog is showing");
                    CrashHandler.getInstance().init(XTApiFactory.getInstance().getContext());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * data is either the raw JSON of a sub-account list reply or "" when there are no
     * sub-accounts.
     */
    private void showSubAccountDialog(String data) {
        LogUtils.e(TAG, "list：" + data);
        subAccountDialog = new SubAccountDialog.Builder()
                .setSubAccountData(data)
                .setmAddSubAccountLister(addSubAccount)
                .setDoubleClickLister(doubleSubAccount)
                .setLongClickLister(longClickSubAccount)
                .setSwitchClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//点击切换账号按钮
                        // Same rule as in the add-sub-account dialog: close this dialog if a login
                        // dialog exists, otherwise open one.
                        if (loginDialog != null) {
                            if (subAccountDialog != null) {
                                subAccountDialog.dismiss();
                            }
                        } else {
                            showLoginDialog();
                        }
                    }
                })
                .show(this, getFragmentManager());
    }

    /**
     * 验证码弹窗
     */
    private void showVerificationDialog() {
        // Kept in a field so backLoginClick and a successful password reset can close it.
        verificationCodeDialog = new VerificationCodeDialog.Builder()
                .setGetVerificationCodeClick(getVerificationCodeCallback)
                .setCheckVerificationCodeClick(checkVerificationCodeCallback)
                .setBackLoginClick(backLoginClick)
                .setType("forgetcode")
                .show(this, getFragmentManager());

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the static reference is ready while the first dialog is
        // shown.
        transparencyActivity = this;
        progressUtils = new ProgressUtils(this);
        // Chooses the first screen before the receiver is registered, so a broadcast cannot arrive
        // before a dialog exists.
        initAutoLogin();

        mReceiver = new AuthReceiver();
        IntentFilter filter = new IntentFilter();
        // A broadcast with this action and code 200 logs the user in without any dialog; see
        // AuthReceiver.
        filter.addAction("com.youcsy.gameapp.authorization");
        // The broadcast comes from another program (the platform app): from Android 14 the receiver must say it is exported.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would still be
        // registered after this screen closes.
        unregisterReceiver(mReceiver);
    }

    /**
     * 登录
     */
    private void startUserLogin(String account, String password) {
        // user_name and password are saved before the request, so saveLoginRecord can read the
        // account once the reply arrives.
        progressUtils.showProgressDialog();
        mConfig.put("user_name", account);
        mConfig.put("password", password);
        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        HttpCom.POST(NetRequestURL.login, mNetLoginCallback, params, "Login");
    }

    /**
     * 手机号登录
     *
     * @param phone
     * @param code
     */

    private void startPhoneLoglin(String phone, String code) {
        // The progress dialog appears before the permission check, so the denied branch must close
        // it; the granted branch leaves it for mNetLoginCallback.
        progressUtils.showProgressDialog();
        permissionsResult = new PermissionsUtils.IPermissionsResult() {
            @Override
            public void forbitPermissons() {
                progressUtils.closeProgressDialog();
                LogUtils.d(TAG, "权限：权限不通过!");
            }

            @Override
            public void passPermissons() {
                mConfig.put("login_phone", phone);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phone);
                params.put("sms_code", code);
                JSONObject obj = DeviceInfoUtils.getDeviceAllInfo(getApplicationContext());
                // The device info object is sent as its string form.
                params.put("mobileconfig", obj + "");//设备信息和手机信息
                String mac = DeviceInfoUtils.getMacDefault(TransparencyActivity.this);
                params.put("mac", mac);

                String channelId = ChannelUtil.getChannelId(TransparencyActivity.this, "default");
                LogUtils.d(TAG, "注册渠道c：" + channelId);
                // Channel ids of the form "<id>_promote" or "<id>_mp" fill one id, and both
                // default to "0". Example: "123_promote" sends promote_id 123 and mp_id 0;
                // "default" splits into one part, so both stay 0.
                String[] split = channelId.split("_");
                params.put("promote_id", "0");//推广员id
                params.put("mp_id", "0");//渠道用户id
                if (split.length == 2) {
                    if (split[1].equals("promote")) {
                        params.put("promote_id", split[0]);//推广员id

                    } else if (split[1].equals("mp")) {
                        params.put("mp_id", split[0]);//渠道用户id
                    }

                }
                LogUtils.d(TAG, "注册渠道：promote_id=" + params.get("promote_id") + ", mp_id=" + params.get("mp_id"));
                HttpCom.POST(NetRequestURL.phoneLogin, mNetLoginCallback, params, "phoneLogin");
            }
        };
        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);

    }


    private void startUserRegister(String string_name, String string_pwd, String phone_code, int state) {

        // Unlike phone login, no progress dialog is shown while registering. State 1 sends the
        // name as username; state 2 sends it as mobile together with the code.
        permissionsResult = new PermissionsUtils.IPermissionsResult() {
            @Override
            public void forbitPermissons() {

                LogUtils.d(TAG, "权限：权限不通过!");
            }

            @Override
            public void passPermissons() {
                LogUtils.d(TAG, "权限：权限通过，可以做其他事情!");
                // Stored only once permission is granted, so analyzeRegisterResponse logs in with
                // the password of the request actually sent.
                password = string_pwd;
                LogUtils.w(TAG, "string_name = " + string_name);
                Map<String, String> params = new HashMap<>();
                if (state == 1) {
                    params.put("mobile", "");
                    params.put("sms_code", "");
                    params.put("username", string_name);
                } else if (state == 2) {
                    params.put("mobile", string_name);
                    params.put("sms_code", phone_code);
                    params.put("username", "");
                }
                params.put("password", string_pwd);
                params.put("email", "");

                String channelId = ChannelUtil.getChannelId(TransparencyActivity.this, "default");
                LogUtils.d(TAG, "注册渠道c：" + channelId);
                String[] split = channelId.split("_");
                params.put("promote_id", "0");//推广员id
                params.put("mp_id", "0");//渠道用户id
                if (split.length == 2) {
                    if (split[1].equals("promote")) {
                        params.put("promote_id", split[0]);//推广员id

                    } if (split[1].equals("mp")) {
                        // split[1] cannot equal both words, so these two tests give the same
                        // result as the phone-login version: "45_mp" sends mp_id 45 and promote_id
                        // 0.
                        params.put("mp_id", split[0]);//渠道用户id
                    }
                }
                LogUtils.d(TAG, "注册渠道：promote_id=" + params.get("promote_id") + ", mp_id=" + params.get("mp_id"));

                JSONObject obj = DeviceInfoUtils.getDeviceAllInfo(getApplicationContext());
                params.put("mobileconfig", obj + "");//设备信息和手机信息
                LogUtils.d(TAG, "设备信息获取的：" + obj);
                // The reply goes to mNetRegisterCallback, not mNetWorkCallback.
                HttpCom.POST(NetRequestURL.register, mNetRegisterCallback, params, "Register");

            }
        };
        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);

    }


    public void getYanzheng(String account, String phone, String type) {
        // While a send-code request is still waiting for its reply, taps are ignored without any
        // message.
        if (canClick) {
            if ("".equals(phone)) {
                ToastUtil.show(this, "请输入手机号");
                return;
            }

            if (Utils.isMobileNO(phone)) {
                // The request is sent before the timer is built; this works because the reply is
                // handled later on the callback, after initCountDownTimerl has set downTimer.
                sendCode(account, phone, type);
                initCountDownTimerl();
            } else {
                ToastUtil.show(this, "手机号码格式不正确");
            }

        }

    }

    /***
     * 判断一次验证码的计时功能是否结束
     */
    public void initCountDownTimerl() {
        // Uses static state on VerificationCountDownTimer (FLAG_FIRST_IN and curMillis) to tell
        // whether an earlier countdown is still within its 60000 ms window; this first instance is
        // replaced in both branches by setCountDownTimer.
        downTimer = new VerificationCountDownTimer(60000, 1000);
        if (!VerificationCountDownTimer.FLAG_FIRST_IN && VerificationCountDownTimer.curMillis + 60000 > System.currentTimeMillis()) {
            // Example: with curMillis 2000 ms in the past, the argument is 6000 − 2000 = 4000.
            // setCountDownTimer still builds a 60000 ms timer; the argument only affects onFinish,
            // and the new timer is started at once with timerStart(false).
            setCountDownTimer(VerificationCountDownTimer.curMillis + 6000 - System.currentTimeMillis());
            downTimer.timerStart(false);
        } else {
            // On a first run the 60000 ms timer is built but not started; analyzeSendCodeResponse
            // starts it once the server accepts the request.
            setCountDownTimer(60000);
        }
    }


    /**
     * 登录失败
     */
    public void loginFail() {
        // Reports failure with error code −1 and an empty uid when a login callback is registered,
        // then always closes the screen.
        XTUserResult mUserInfo = new XTUserResult();
        mUserInfo.setmErrCode(-1);
        mUserInfo.setUid("");

        if (XTApiFactory.getInstance().getLoginCallback() != null) {
            XTApiFactory.getInstance().getLoginCallback().onFinish(mUserInfo);
        }
        exitThisActivity();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionsUtils can call the pending permissionsResult set by
        // startPhoneLoglin or startUserRegister.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults, true);
    }

    public void setCountDownTimer(long millisInFuture) {
        // The timer always counts 60000 ms in 1000 ms steps whatever argument is given. Each tick
        // disables the button and shows whole seconds left, for example 59000 ms shows "59s".
        downTimer = new VerificationCountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSendCode.setEnabled(false);
                tvSendCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // At the end the button is enabled again and new requests are allowed.
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
                canClick = true;
                // For any argument other than 6000, downTimer is replaced by a new timer built
                // with 6000; that new timer is not started here.
                if (millisInFuture != 6000) {
                    setCountDownTimer(6000);
                }
            }
        };
    }

    /**
     * Receives login data sent by the platform app as a broadcast. Code 200 fills LoginUserModel
     * and the auto_login_* keys just as a phone login would, then fetches the sub-account list.
     * Code 101 only shows a cancelled-login toast, and any other code shows the msg extra.
     */
    private class AuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String app_pkg = intent.getStringExtra("app_pkg");
            String token = intent.getStringExtra("token");
            String username = intent.getStringExtra("username");
            String nickname = intent.getStringExtra("nickname");
            String mobile = intent.getStringExtra("mobile");
            // Missing int extras default to 0 and missing strings come back null, and they are
            // stored that way.
            int score = intent.getIntExtra("score", 0);
            int expires_in = intent.getIntExtra("expires_in", 0);
            String email = intent.getStringExtra("email");
            String idcard = intent.getStringExtra("idcard");
            String portrait = intent.getStringExtra("portrait");
            int aCode = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("msg");
            if (200 == aCode) {
                LogUtils.e(TAG, "授权成功:app_pkg:" + app_pkg);
                LoginUserModel userModel = LoginUserModel.getInstance();
                userModel.setToken(token);
                userModel.setUsername(username);
                userModel.setNickname(nickname);
                userModel.setMobile(mobile);
                userModel.setScore(score);
                userModel.setExpires_in(expires_in);
                userModel.setEmail(email);
                userModel.setIdcard(idcard);
                userModel.setPortrait(portrait);

                mConfig.put("auto_login_account", username);
                mConfig.put("auto_login_token", token);
                mConfig.put("auto_login_nickname", nickname);
                mConfig.put("auto_login_mobile", mobile);
                mConfig.put("auto_login_score", score);
                mConfig.put("auto_login_expires_in", expires_in);
                mConfig.put("auto_login_email", email);
                mConfig.put("auto_login_idcard", idcard);
                mConfig.put("auto_login_portrait", portrait);
                // The login type is recorded as phone login, the same value mNetLoginCallback
                // writes after a phone login.
                mConfig.put("login_type", "login_type_phone");
                // Continues into the same sub-account flow as a normal login, using the token from
                // the broadcast.
                getSubAccountData(token);
            } else if (101 == aCode) {
                LogUtils.e(TAG, "授权失败:app_pkg:" + app_pkg);
                ToastUtil.show(TransparencyActivity.this, "取消登录!");
            } else {
                ToastUtil.show(TransparencyActivity.this, "" + msg);
            }
        }
    }
}
