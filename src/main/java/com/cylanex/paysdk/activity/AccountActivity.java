/*
 * Shows and edits the signed-in account's profile: two token-authenticated POSTs fill the name,
 * balance, coupon, welfare and status labels, and sub-pages such as wallet, orders or password
 * settings run as child activities whose decor views replace the scroll view inside a shared
 * frame. A portrait change runs as a chain: popup choice, permission check, circular crop, local
 * file, OSS upload with temporary credentials from the server, then the public URL is posted back.
 * Nickname edits, account switching through logout and a new login, and the per-user auto-login
 * switch are handled too, all reading the token from the shared login singleton.
 */
package com.cylanex.paysdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.cylanex.open.XTApiFactory;
import com.cylanex.open.XTExitObsv;
import com.cylanex.open.XTExitResult;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.callback.AccountSetSuccessCallback;
import com.cylanex.paysdk.callback.ChangeNicknameCallback;
import com.cylanex.paysdk.dialog.ChangeNickNameDialog;
import com.cylanex.paysdk.dialog.ConfirmDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.popupwindow.PopupWindow_Paizhao;
import com.cylanex.paysdk.utils.CallbackUtil;
import com.cylanex.paysdk.utils.LQRPhotoSelectUtils;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.view.CircleImageView;
import com.cylanex.paysdk.view.NotifyingScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * @Desc: 个人资料
 */
public class AccountActivity extends XTBaseActivity {
    private static final String TAG = "AccountActivity";
    /**
     * Popup with the camera and gallery items; a new one is created on each head-icon tap, and
     * itemsOnClick dismisses it before any branch runs.
     */
    private PopupWindow_Paizhao menuWindow; //自定义弹框
    /**
     * Host for the child activity views. It is static so that the static showFrameLayout and
     * hideFrameLayout can toggle it without an instance, and it stays null until initView assigns
     * it.
     */
    public static FrameLayout frameLayout_account_group;//跳转的子页面
    /**
     * Runs the embedded sub-page activities; each is started under a string id and its window's
     * decor view is added to frameLayout_account_group. Its lifecycle is driven by the dispatch
     * calls in onCreate, onResume, onStop and onDestroy.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    private RelativeLayout rlMoneySavingNavigation;//省钱秘籍
    private TextView nickname;//昵称
    private TextView username;//用户名
    private TextView sub_account;
    private ImageView change_sub_account;
    private RelativeLayout xt_head_icon_rl;
    private TextView xt_tv_fuli_count;//福利币
    private CircleImageView headIcon;//头像
    private LinearLayout xt_ll_ticket_over;//点击券余量
    private TextView tvTicketCount;//券余量
    private LinearLayout xt_ll_wallet_over;//钱包
    private TextView tvOverage;
    private RelativeLayout xt_rl_gift_over;//领取的礼包
    private RelativeLayout xt_rl_act_record_over;//申请的激活记录
    private TextView tvGiftCount;//领取的礼包余量
    private LinearLayout xt_ll_welfare_currency;//福利币
    private RelativeLayout xt_ll_order_over;//订单
    private RelativeLayout rlUpdatePassword;//修改登陆密码
    private RelativeLayout rlBindingPhone;//绑定手机
    private RelativeLayout rlTrumpetManage;//小喇叭管理
    private RelativeLayout rlVerified;//实名认证
    private RelativeLayout rlSetLevel2Password;
    private Switch swAutoLogin;//自动个人资料登陆
    private TextView tvVersionCode;//版本号
    private TextView tvIsSetLevel2Password;//是否设置了二级密码
    private TextView tvIsBindPhone;//是否绑定手机
    private TextView tvVerifiedFlag;//实名认证
    /**
     * Second-password state from the last getUserInfo reply. A row tap opens the set-password page
     * with flag false for 0 and flag true for 1; any other value makes the tap do nothing.
     */
    public int has_password;

    /**
     * Holds whichever confirm dialog was shown last, either the money-saving prompt or the
     * account-switch prompt; the shared cancel and confirm listeners dismiss through this field.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Kept so the nickname-change reply handler can dismiss the dialog that sent the request.
     */
    private ChangeNickNameDialog changeNickNameDialog;

    //阿里 oss
    String endpoint;
    /**
     * These OSS settings and temporary credentials are overwritten by each successful
     * getOssUploadConfig reply and then used to build ossClient.
     */
    String accessKeyId;
    String accessKeySecret;
    String securityToken;
    String expiration;
    String bucketName;
    /**
     * Rebuilt for every upload-config reply; asyncUpLoad returns without uploading while it is
     * still null.
     */
    OSSClient ossClient;
    //本地路径
    String savePath;
    //远程路径
    String path;
    //相册选择器
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;

    /**
     * Main scroll content; it is shown when the sub-page frame is hidden and hidden when the frame
     * is shown.
     */
    private static NotifyingScrollView xt_sv_account;
    //自定义弹框
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Handles a tap on the camera or gallery item. The camera path needs storage and camera
        // permission, the gallery path only storage permission. When anything is missing it asks
        // through the parent activity, with request code 2 for the camera and 1 for the gallery,
        // and onRequestPermissionsResult then runs the same action if the first result is granted.
        public void onClick(View v) {
            menuWindow.dismiss();
            int permissionCheck = 0;
            // Below API 23, permissionCheck stays 0, which equals PERMISSION_GRANTED. Only
            // WRITE_EXTERNAL_STORAGE is checked here; the camera branch checks CAMERA as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //读写权限检测
                permissionCheck = checkPermission(AccountActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }

            // The popup items are told apart by comparing the tapped view's id with the ids that
            // getId returns for the names paizhao and xiangce.
            if (v.getId() == getId("paizhao")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mLqrPhotoSelectUtils.takePhoto();
                } else {
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED
                            || checkPermission(AccountActivity.this, new String[]{Manifest.permission.CAMERA}) != PackageManager.PERMISSION_GRANTED) {
                        getParent().requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        mLqrPhotoSelectUtils.takePhoto();
                    }
                }
            } else if (v.getId() == getId("xiangce")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mLqrPhotoSelectUtils.selectPhoto();
                } else {
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        getParent().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        mLqrPhotoSelectUtils.selectPhoto();
                    }
                }
            }
        }
    };

    /**
     * Shared reply handler for both profile requests. The requestQuest tag given to HttpCom.POST
     * picks the branch, so the getTotal and getUserInfo replies can arrive in either order.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String result, String requestQuest) {
            LogUtils.i(TAG, requestQuest + ":" + "请求成功:" + result);
            // A reply with any other tag skips this branch; the getUserInfo check below runs on
            // its own.
            if (requestQuest.equals("getTotal")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Any code other than 200 leaves the previous balance, coupon and welfare
                    // values on screen. A missing data object throws a JSONException, caught below.
                    if (code == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String money = dataObject.optString("money");// 余额
                        tvOverage.setText(money);
                        int cardTotal = dataObject.optInt("cardtotal");//券余量
                        // cardtotal is read with optInt, so a missing field shows 0; adding an
                        // empty string turns the number into text for setText.
                        tvTicketCount.setText(cardTotal + "");
                        int welfare = dataObject.optInt("welfare");//福利币
                        xt_tv_fuli_count.setText(welfare + "");
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "用户资产获取异常");
                    e.printStackTrace();
                }
            }

            // 个人信息获取
            if (requestQuest.equals("getUserInfo")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // On code 200 the reply's data.userInfo replaces every field of the shared
                    // login singleton, the token included, and the labels are then refreshed from
                    // it.
                    if (code == 200) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        final JSONObject userInfo = dataObj.getJSONObject("userInfo");
                        // Stored in the field so the second-password row listener reads the latest
                        // value at tap time.
                        has_password = userInfo.optInt("has_password");
                        LoginUserModel.getInstance().setUsername(userInfo.optString("username"));
                        LoginUserModel.getInstance().setToken(userInfo.optString("token"));
                        LoginUserModel.getInstance().setNickname(userInfo.optString("nickname"));
                        LoginUserModel.getInstance().setMobile(userInfo.optString("mobile"));
                        LoginUserModel.getInstance().setScore(userInfo.optInt("score"));
                        LoginUserModel.getInstance().setExpires_in(userInfo.optInt("expires_in"));
                        LoginUserModel.getInstance().setEmail(userInfo.optString("email"));
                        LoginUserModel.getInstance().setIdcard(userInfo.optString("idcard"));
                        LoginUserModel.getInstance().setPortrait(userInfo.optString("portrait"));
                        nickname.setText(LoginUserModel.getInstance().getNickname());
                        username.setText(LoginUserModel.getInstance().getUsername());
                        //复制账号
                        username.setOnLongClickListener(new View.OnLongClickListener() {
                            // A long press copies the singleton's username, read at press time, to
                            // the clipboard. Returning false leaves the event unconsumed.
                            @Override
                            public boolean onLongClick(View v) {
                                ClipboardManager clipboard = (ClipboardManager) x.app().getSystemService(Activity.CLIPBOARD_SERVICE);
                                clipboard.setText(LoginUserModel.getInstance().getUsername());
                                ToastUtil.show(AccountActivity.this, "成功复制账号");
                                return false;
                            }
                        });

                        // The sub-account label comes from the separate sub-user singleton, not
                        // from this reply.
                        sub_account.setText(LoginSubUserModel.getInstance().getNickname());
                        String portrait = LoginUserModel.getInstance().getPortrait();
                        // A blank portrait falls back to the bundled default icon; otherwise the
                        // URL is handed to Utils.fillImage.
                        if (!com.cylanex.paysdk.utils.TextUtils.isEmpty(portrait) && !portrait.equals("")) {
                            Utils.fillImage(headIcon, portrait);
                        } else {
                            LogUtils.e(TAG, "用户未设置头像使用默认头像");
                            headIcon.setImageResource(getDrawable("xt_user_icon"));
                        }

                        // Each status label uses the highlight color for a step still to do and
                        // the grey color once it is done; for example, an empty mobile gives 未绑定
                        // in the highlight color.
                        if (TextUtils.isEmpty(userInfo.optString("mobile"))) {
                            tvIsBindPhone.setText("未绑定");
                            tvIsBindPhone.setTextColor(getResources().getColor(getColor("xt_color_0FC8C8")));
                        } else {
                            tvIsBindPhone.setText("已绑定");
                            tvIsBindPhone.setTextColor(getResources().getColor(getColor("xt_color_8a8a8a")));
                        }

                        if (userInfo.optInt("has_password") == 0) {
                            tvIsSetLevel2Password.setText("未设置");
                            tvIsSetLevel2Password.setTextColor(getResources().getColor(getColor("xt_color_0FC8C8")));
                        } else {
                            tvIsSetLevel2Password.setText("已设置");
                            tvIsSetLevel2Password.setTextColor(getResources().getColor(getColor("xt_color_8a8a8a")));
                        }


                        // Verification counts as done only when idcard is present and not empty.
                        // optString returns the text null for a JSON null, so isNull is checked
                        // first.
                        if (userInfo.isNull("idcard") || TextUtils.isEmpty(userInfo.optString("idcard"))) {
                            tvVerifiedFlag.setText("去认证");
                            tvVerifiedFlag.setTextColor(getResources().getColor(getColor("xt_color_0FC8C8")));
                        } else {
                            tvVerifiedFlag.setText("已认证");
                            tvVerifiedFlag.setTextColor(getResources().getColor(getColor("xt_color_8a8a8a")));
                        }

                        // The listener is installed again on every successful reply. It checks the
                        // phone in the userInfo captured from that reply, but reads has_password
                        // at tap time.
                        rlSetLevel2Password.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A second password can be set only after a phone is bound;
                                // without one the tap shows a toast and opens nothing.
                                if (TextUtils.isEmpty(userInfo.optString("mobile"))) {
                                    ToastUtil.show(AccountActivity.this, "请先绑定手机号");
                                    return;
                                }
                                switch (has_password) {
                                    case 0:
                                        // Clears the previous sub-page before adding the new one,
                                        // so the frame holds one decor view at a time.
                                        frameLayout_account_group.removeAllViews();
                                        Intent intent = new Intent(AccountActivity.this, SetLevel2PwdActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("flag", false);
                                        frameLayout_account_group.addView(localActivityManager.startActivity("SetLevel2PwdActivity", intent).getDecorView());
                                        showFrameLayout();
                                        break;
                                    case 1:
                                        frameLayout_account_group.removeAllViews();
                                        intent = new Intent(AccountActivity.this, SetLevel2PwdActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("flag", true);
                                        frameLayout_account_group.addView(localActivityManager.startActivity("SetLevel2PwdActivity", intent).getDecorView());
                                        showFrameLayout();
                                        break;
                                }
                            }
                        });
                        LogUtils.e(TAG, "个人信息获取成功");
                    } else {
                        String msg = jsonObject.optString("msg");
                        LogUtils.e(TAG, "个人信息获取失败" + msg);
                        // Only code 1001 is passed to ResponseCodeUtil; other failure codes are
                        // logged and leave the screen as it was.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(AccountActivity.this, code, msg);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "个人信息获取异常");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String message, String requestQuest) {
            LogUtils.i(TAG, requestQuest + "--->onFailure:  " + message);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String requestQuest) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * Called by the nickname dialog with the entered name. Without a token it does nothing;
     * otherwise it posts the name with the token and leaves the reply to changeNickNameCallback.
     */
    ChangeNicknameCallback changeNicknameCallback = new ChangeNicknameCallback() {

        @Override
        public void addChangeNicknameCallback(String nickname) {
            LoginUserModel userBean = LoginUserModel.getInstance();
            if (null == userBean || TextUtils.isEmpty(userBean.getToken())) {
                return;
            }
            // 用来保存post中所带的参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("nickname", nickname);
            params.put("token", userBean.getToken());
            // changeNickNameCallback checks for the changeNickName tag before parsing, so a reply
            // under any other tag is ignored.
            HttpCom.POST(NetRequestURL.changeNickName, changeNickNameCallback, params, "changeNickName");
        }
    };

    /**
     * Handles the changeNickName reply. On success it refreshes the login singleton and the
     * nickname label from the returned userInfo and closes the dialog. Any other code also closes
     * the dialog, then either routes 1001 to ResponseCodeUtil or shows the server message. A
     * network failure or an unparsable reply leaves the dialog open.
     */
    NetWorkCallback changeNickNameCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String result, String requestQuest) {
            if (requestQuest.equals("changeNickName")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        JSONObject userInfo = dataObj.getJSONObject("userInfo");
                        String name = userInfo.optString("nickname");
                        userInfo.optString("username");
                        LoginUserModel.getInstance().setUsername(userInfo.optString("username"));
                        LoginUserModel.getInstance().setToken(userInfo.optString("token"));
                        LoginUserModel.getInstance().setNickname(userInfo.optString("nickname"));
                        LoginUserModel.getInstance().setMobile(userInfo.optString("mobile"));
                        LoginUserModel.getInstance().setScore(userInfo.optInt("score"));
                        LoginUserModel.getInstance().setExpires_in(userInfo.optInt("expires_in"));
                        LoginUserModel.getInstance().setEmail(userInfo.optString("email"));
                        LoginUserModel.getInstance().setIdcard(userInfo.optString("idcard"));
                        LoginUserModel.getInstance().setPortrait(userInfo.optString("portrait"));
                        nickname.setText(name);
                        LogUtils.i(TAG, requestQuest + ":" + "昵称修改成功:" + result);
                        ToastUtil.show(AccountActivity.this, "昵称修改成功");
                        if (AccountActivity.this.changeNickNameDialog != null)
                            changeNickNameDialog.dismiss();
                    } else {
                        if (AccountActivity.this.changeNickNameDialog != null)
                            changeNickNameDialog.dismiss();
                        String msg = jsonObject.optString("msg");
                        LogUtils.i(TAG, requestQuest + ":" + "昵称修改失败:" + msg);
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(AccountActivity.this, code, msg);
                        } else {
                            ToastUtil.show(AccountActivity.this, "昵称修改失败:" + msg);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String message, String requestQuest) {
            LogUtils.i(TAG, requestQuest + "--->onFailure" + message);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String requestQuest) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * Used by the account-switch prompt; it only closes the dialog.
     */
    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        }
    };
    /**
     * Confirming an account switch closes the prompt and posts a logout with the current token;
     * without a token nothing more happens. The reply, not the tap, decides what the host is told
     * and whether a new login starts.
     */
    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                LoginUserModel userBean = LoginUserModel.getInstance();
                if (null == userBean || TextUtils.isEmpty(userBean.getToken())) {
                    return;
                }
                // 用来保存post中所带的参数
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", userBean.getToken());
                HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {

                    @Override
                    public void onSuccess(String result, String requestQuest) {
                        Log.e(TAG, "切换账号注销成功");
                        // On success the floating entry is stopped and stored login data cleared.
                        // The host's exit observer then gets result code -5, login starts with
                        // request code 8888, and this screen finishes.
                        XTApiFactory.getInstance().stopFloating();
                        LoginUserModel loginBean = LoginUserModel.getInstance();
                        // Login data is cleared only while a token is still present.
                        if (null != loginBean && !TextUtils.isEmpty(loginBean.getToken())) {
                            loginBean.clearUserLoginInfo(AccountActivity.this);
                        }
                        ToastUtil.show(AccountActivity.this, "退出成功，请重新登陆");
                        XTExitObsv exitObsv = XTApiFactory.getInstance().getExitFromPersonInfo();
                        XTExitResult exitResult = new XTExitResult();
                        exitResult.mResultCode = -5;
                        exitObsv.onExitFinish(exitResult);

                        XTApiFactory.getInstance().startLogin(XTApiFactory.getInstance().getContext(), XTApiFactory.getInstance().getLoginCallback(), 8888);
                        AccountActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String message, String requestQuest) {
                        // A failed logout still finishes this screen, but it reports result code
                        // -6 to the exit observer and starts no new login.
                        XTExitResult exitResult = new XTExitResult();
                        exitResult.mResultCode = -6;
                        XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(exitResult);
                        ToastUtil.show(AccountActivity.this, "退出失败");
                        Log.e(TAG, "切换账号注销失败");
                        AccountActivity.this.finish();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex, String requestQuest) {
                    }
                }, params, "ChangeUserLogout");
            }
        }
    };

    /**
     * Passes an activity result first to this activity's own onActivityResult, then to the photo
     * helper, which calls its onFinish once the photo or picked image is ready. The helper is
     * created on the head-icon tap, so results are expected only after that tap.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * EventBus subscriber for String events, run on the main thread. Only the exact text 支付成功了
     * triggers a new fetch of balance, coupons and welfare.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//ui线程
    public void homeUnRedMsg(String message) {
        if (message.equals("支付成功了")) {
            LoginUserModel userBean = LoginUserModel.getInstance();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", userBean.getToken());
            HttpCom.POST(NetRequestURL.getTotal, mNetWorkCallback, params, "getTotal");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initView finds its views, and those views
        // must exist before initListener and initData use them. Registration is guarded because
        // EventBus throws when the same subscriber registers twice.
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_account"));
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Restores the embedded sub-page state from the saved bundle, if there is one.
        localActivityManager.dispatchCreate(savedInstanceState);
        // Registers successCallback with CallbackUtil; when it fires, user info is requested
        // again.
        CallbackUtil.getInstance().setSuccessCallback(successCallback);
        initView();
        initListener();
        initData();
    }

    /**
     * Sets the auto-login switch from the saved per-user preference. Then, if a token exists, it
     * sends getUserInfo and getTotal with the same params map, and both replies land in
     * mNetWorkCallback.
     */
    private void initData() {
        LoginUserModel userInfo = LoginUserModel.getInstance();
        // The preference is stored under the username as key and defaults to true, so a user with
        // no saved choice sees auto-login on. initListener has already run, so setChecked also
        // fires the switch listener, which writes the same value back.
        String userName = userInfo.getUsername();
        LogUtils.logerI(TAG, "用户信息：" + userInfo.getNickname() + "  " + userInfo.getIdcard() + "  " + userInfo.getMobile());
        //自动个人资料登陆
        if (mConfig.getBoolean(userName, true)) {
            swAutoLogin.setChecked(true);
        } else {
            swAutoLogin.setChecked(false);
        }
        LoginUserModel userBean = LoginUserModel.getInstance();
        if (null == userBean || TextUtils.isEmpty(userBean.getToken())) {
            return;
        }
        // 用来保存post中所带的参数
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", userBean.getToken());
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, params, "getUserInfo");
            HttpCom.POST(NetRequestURL.getTotal, mNetWorkCallback, params, "getTotal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus事件
        EventBus.getDefault().unregister(this);
        // The embedded sub-pages are destroyed with this screen.
        localActivityManager.dispatchDestroy(isFinishing());
        LogUtils.e(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e(TAG, "onNewIntent");
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause");
        // The head icon row is hidden while paused and shown again in onStop.
        xt_head_icon_rl.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLqrPhotoSelectUtils.selectPhoto();
                } else {
                    ToastUtil.show(this, "没有权限无法打开相册");
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLqrPhotoSelectUtils.takePhoto();
                } else {
                    ToastUtil.show(this, "没有权限无法设置头像");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume");
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e(TAG, "onStop");
        // Stops the embedded sub-pages together with this screen, then shows the head icon row
        // that onPause hid.
        localActivityManager.dispatchStop();
        xt_head_icon_rl.setVisibility(View.VISIBLE);
    }

    //判断是否有相机相册权限
    public static int checkPermission(Context context, String[] permissions) {
        // Returns PERMISSION_DENIED at the first listed permission the package lacks and
        // PERMISSION_GRANTED otherwise; an empty array gives PERMISSION_GRANTED. Each check goes
        // through PackageManager with this app's package name.
        PackageManager packageManager = context.getPackageManager();
        String packName = context.getPackageName();

        for (String permission : permissions) {
            int status = packageManager.checkPermission(permission, packName);
            if (PackageManager.PERMISSION_DENIED == status) {
                Log.w(TAG, "required permission not granted . permission = " + permission);
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    //隐藏跳转的子页面
    public static void hideFrameLayout() {
        // Only the frame is null-checked; initView assigns the scroll view in the same call, so
        // after onCreate both are set together.
        if (frameLayout_account_group != null) {
            frameLayout_account_group.setVisibility(View.GONE);
            frameLayout_account_group.setClickable(false);
            xt_sv_account.setVisibility(View.VISIBLE);
        }
    }

    //显示跳转的子页面
    public static void showFrameLayout() {
        // The reverse of hideFrameLayout: it shows the sub-page frame, makes it clickable and
        // hides the scroll view.
        if (frameLayout_account_group != null) {
            frameLayout_account_group.setVisibility(View.VISIBLE);
            frameLayout_account_group.setClickable(true);
            xt_sv_account.setVisibility(View.GONE);
        }
    }

    /*********************************** 上传图片至 oss *************************************************************************/
    public class OssUploadConfigCallback implements NetWorkCallback {
        /**
         * The image file to upload once the server has supplied OSS settings; its name becomes the
         * object key.
         */
        private File file = null;

        public OssUploadConfigCallback(File imgFile) {
            file = imgFile;
        }


        @Override
        public void onSuccess(String result, String requestQuest) {
            // On code 200 it copies the endpoint, bucket and temporary STS credentials into the
            // outer fields and builds a new OSSClient. The client gets 15 second connect and
            // socket timeouts, at most 5 concurrent requests and 2 retries, and then this file's
            // upload starts. Any other code is only logged, so the avatar changes on screen but is
            // not uploaded.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 200) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    endpoint = dataObj.optString("oss_endpoint");
                    bucketName = dataObj.optString("bucket_name");
                    JSONObject credentialsObj = dataObj.optJSONObject("credentials");
                    accessKeyId = credentialsObj.optString("AccessKeyId");
                    accessKeySecret = credentialsObj.optString("AccessKeySecret");
                    securityToken = credentialsObj.optString("SecurityToken");
                    expiration = credentialsObj.optString("Expiration");

                    //阿里上传权限验证
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时
                    conf.setSocketTimeout(15 * 1000); // socket超时
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数
                    conf.setMaxErrorRetry(2); // 失败后最大重试次数
                    // The client is built with the SDK context from XTApiFactory, not with this
                    // activity.
                    ossClient = new OSSClient(XTApiFactory.getInstance().getContext(), endpoint, credentialProvider, conf);
                    // The object key is the bare file name, a random UUID followed by .jpg, so
                    // every upload gets a new key.
                    asyncUpLoad(endpoint, bucketName, file.getName(), file.getPath());
                } else {
                    LogUtils.e(TAG, "OssUploadConfig" + msg);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "OssUploadConfig json异常");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message, String requestQuest) {
            LogUtils.e(TAG, "OssUploadConfigFailure" + message);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String requestQuest) {
            LogUtils.e(TAG, "OssUploadConfigCancelled");
        }
    }

    //保存到本地
    private void Savetolocal(Bitmap bitmap) {
        // Writes the rounded avatar to a new file and starts the upload chain; without a token
        // nothing is written. An IOException stops the chain, so only the on-screen image has
        // changed.
        try {
            LoginUserModel userBean = LoginUserModel.getInstance();
            if (null == userBean || TextUtils.isEmpty(userBean.getToken())) {
                return;
            }
            // getDir creates the folder when needed; the UUID file name keeps earlier avatars from
            // being overwritten.
            String saveDir = getDir("xt_head_icon").getAbsolutePath();
            File file = new File(saveDir, UUID.randomUUID().toString() + ".jpg");// 将要保存图片的路径
            file.createNewFile();
            // The stream is flushed and closed before Upload2Oss runs, so the file is complete by
            // the time the upload reads it.
            FileOutputStream bos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            Log.e("保存头像", "成功");
            Upload2Oss(file, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("保存头像", "失败");
        }
    }

    /**
     * Asks the server for OSS upload settings with the current token; the reply goes to an
     * OssUploadConfigCallback that holds this file.
     */
    private void Upload2Oss(File mFile, Bitmap bitmap) {
        LoginUserModel userBean = LoginUserModel.getInstance();
        if (null == userBean || TextUtils.isEmpty(userBean.getToken())) {
            return;
        }
        // 用来保存post中所带的参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userBean.getToken());
        HttpCom.POST(NetRequestURL.getOssUploadConfig, new AccountActivity.OssUploadConfigCallback(mFile), params, "getOssUploadConfig");
    }

    //判断是否有SD卡
    public static boolean isSDAvailable() {
        // Only the exact MEDIA_MOUNTED state counts; read-only or removed storage returns false.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    //获取文件目录
    public static File getDir(String dirName) {
        // Uses the external storage root when it is mounted, else the app cache dir, and appends
        // the name; for xt_head_icon that gives root/xt_head_icon. mkdirs runs when the path is
        // missing or is not a directory.
        String path = (isSDAvailable() ? Environment.getExternalStorageDirectory() : x.app().getCacheDir()).getAbsolutePath()
                + File.separator + dirName;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    //上传图片到 oss
    public void asyncUpLoad(String endPoint, String bucketName, String objTag, String localPath) {
        // Returns without uploading when the key or the local path is empty, or when no client has
        // been built yet.
        if (TextUtils.isEmpty(objTag) || TextUtils.isEmpty(localPath) || ossClient == null)
            return;
        // The request names the bucket, the object key and the local file path that the SDK reads
        // from.
        PutObjectRequest put = new PutObjectRequest(bucketName, objTag, localPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtils.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The upload runs asynchronously. On success the object's public URL is posted to
        // uploadPortrait with the token, and the server's answer is only logged.
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //设置返回路径：由 OSS SDK 按 endpoint 拼出对象的公开地址（域名时 bucket.域名，IP 时 IP/bucket）
                path = ossClient.presignPublicObjectURL(bucketName, objTag);
                LogUtils.e(TAG, "UploadSuccess：" + path);

                // The token is read again on completion; if it is gone by then, the URL is not
                // posted.
                LoginUserModel userBean = LoginUserModel.getInstance();
                if (null == userBean || TextUtils.isEmpty(userBean.getToken())) {
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", userBean.getToken());
                params.put("portrait", path);

                HttpCom.POST(NetRequestURL.uploadPortrait, new NetWorkCallback() {
                    @Override
                    public void onSuccess(String result, String requestQuest) {
                        if (requestQuest.equals("uploadPortrait")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                jsonObject.optJSONObject("data");
                                if (code == 200) {
                                    LogUtils.e(TAG, "头像回传服务器成功");
                                } else {
                                    LogUtils.e(TAG, "头像回传服务器失败：" + msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message, String requestQuest) {
                        if (requestQuest.equals("uploadPortrait")) {
                            LogUtils.e(TAG, "头像回传服务失败：" + message);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex, String requestQuest) {

                    }
                }, params, "uploadPortrait");

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Client and service errors arrive separately and either may be null. A service
                // error logs its OSS error code, request id, host id and raw message.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Finds each view through the id that getId returns for its layout name and shows the SDK
     * version from Utils.getVersion. It runs before initListener, which puts listeners on these
     * fields.
     */
    private void initView() {
        xt_sv_account = (NotifyingScrollView) findViewById(getId("xt_sv_account"));
        xt_head_icon_rl = (RelativeLayout) findViewById(getId("xt_head_icon_rl"));
        frameLayout_account_group = (FrameLayout) findViewById(getId("frameLayout_account_group"));
        rlMoneySavingNavigation = (RelativeLayout) findViewById(getId("xt_rl_money_saving_navigation"));
        nickname = (TextView) findViewById(getId("xt_tv_nick_name"));
        username = (TextView) findViewById(getId("xt_tv_username"));
        sub_account = (TextView) findViewById(getId("xt_tv_sub_account"));
        change_sub_account = (ImageView) findViewById(getId("xt_iv_change_sub_account"));
        xt_tv_fuli_count = (TextView) findViewById(getId("xt_tv_fuli_count"));
        headIcon = (CircleImageView) findViewById(getId("xt_iv_head_icon"));
        xt_ll_ticket_over = (LinearLayout) findViewById(getId("xt_ll_ticket_over"));
        tvTicketCount = (TextView) findViewById(getId("xt_tv_ticket_count"));
        xt_ll_wallet_over = (LinearLayout) findViewById(getId("xt_ll_wallet_over"));
        tvOverage = (TextView) findViewById(getId("xt_tv_overage"));
        xt_rl_gift_over = (RelativeLayout) findViewById(getId("xt_rl_gift_over"));
        xt_rl_act_record_over = (RelativeLayout) findViewById(getId("xt_rl_act_record_over"));
        tvGiftCount = (TextView) findViewById(getId("xt_tv_gift_count"));
        xt_ll_welfare_currency = (LinearLayout) findViewById(getId("xt_ll_welfare_currency"));
        xt_ll_order_over = (RelativeLayout) findViewById(getId("xt_ll_order_over"));
        rlUpdatePassword = (RelativeLayout) findViewById(getId("xt_rl_update_password"));
        rlBindingPhone = (RelativeLayout) findViewById(getId("xt_rl_binding_phone"));
        rlTrumpetManage = (RelativeLayout) findViewById(getId("xt_rl_trumpet_manage"));
        rlVerified = (RelativeLayout) findViewById(getId("xt_rl_verified"));
        rlSetLevel2Password = (RelativeLayout) findViewById(getId("xt_rl_set_level2_password"));
        tvIsBindPhone = (TextView) findViewById(getId("tv_bind_flag"));
        tvVerifiedFlag = (TextView) findViewById(getId("tv_verified_flag"));
        tvIsSetLevel2Password = (TextView) findViewById(getId("tv_set_level2_password_flag"));
        tvVersionCode = (TextView) findViewById(getId("xt_account_tv_version_code"));
        swAutoLogin = (Switch) findViewById(getId("xt_sw_auto_login"));
        tvVersionCode.setText("版本号 " + Utils.getVersion(this, "sdk_version"));
    }

    //跳转到平台 App，未安装时打开主页
    private void JumpAppCylanex() {
        // Opens another app's main activity by explicit component with jumpType 1, the host
        // package name under user_package_name and accesskey, and tab 0; NEW_TASK starts it in its
        // own task. If starting fails, for example because that app is not installed, the
        // home-page URI built from Utils.mUri is opened instead.
        String packageName = "com.youcsy.gameapp";
        String className = "com.youcsy.gameapp.ui.activity.MainActivity";
        //组件要比较的对象，有包名和完整的类名（用于intent作比较）
        ComponentName cn = new ComponentName(packageName, className);
        try {
            Intent intent = new Intent();
            intent.setComponent(cn);
            intent.putExtra("jumpType", 1);
            intent.putExtra("user_package_name", Utils.getPackageName(XTApiFactory.getInstance().getContext()));
            intent.putExtra("accesskey", Utils.getPackageName(XTApiFactory.getInstance().getContext()));
            intent.putExtra("tabPosition", "0");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.i("charge app", "没有找到对应app");
            Utils.openApp(this, String.format(Utils.mUri, Utils.HOME_PAGE));
        }
    }


    /**
     * Wires every tap and the switch on this screen. The sub-page rows all follow one pattern:
     * clear the frame, start the target activity in localActivityManager under its class name with
     * CLEAR_TOP, add its decor view and call showFrameLayout.
     */
    private void initListener() {
        rlMoneySavingNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming closes the dialog and then jumps to the other app; cancelling only
                // closes it.
                confirmDialog = new ConfirmDialog.Builder().setTtile("提示")
                        .setContent("跳转APP内进行开通")
                        .setOnCancleListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }
                        }).setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                                AccountActivity.this.JumpAppCylanex();
                            }
                        }).show(AccountActivity.this, AccountActivity.this.getFragmentManager());
            }
        });
        change_sub_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account switch uses the shared cancel and confirm listeners, which act on
                // the confirmDialog field set here.
                confirmDialog = new ConfirmDialog.Builder().setTtile("切换账号")
                        .setContent("是否退出当前账号")
                        .setOnCancleListener(onCancleListener)
                        .setOnConfirmListener(onConfirmListener)
                        .show(AccountActivity.this, AccountActivity.this.getFragmentManager());
            }
        });

        nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "ChangeNickNameDialog");
                // The dialog reports the entered name through changeNicknameCallback, and the
                // field lets the reply handler close it.
                changeNickNameDialog = new ChangeNickNameDialog.Builder()
                        .setChangeNicknameback(changeNicknameCallback)
                        .show(AccountActivity.this, AccountActivity.this.getFragmentManager());
            }
        });

        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, "头像点击事件");
                // Each tap creates a new photo helper that replaces the old one, with true passed
                // through to it. Its onFinish decodes the output file, rounds it, shows it at
                // once, then saves and uploads it. The popup is then built on the parent activity
                // and shown at the bottom centre of the head icon row.
                mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(AccountActivity.this, new LQRPhotoSelectUtils.PhotoSelectListener() {

                    @Override
                    public void onFinish(File outputFile, Uri outputUri) {
                        Bitmap bitmap;
                        try {
                            // A missing output file is only logged, and the head icon keeps its
                            // current image.
                            bitmap = BitmapFactory.decodeStream(new FileInputStream(outputFile));
                            bitmap = toRoundBitmap(bitmap); //这个时候的图片已经被处理成圆形的了
                            headIcon.setImageDrawable(new BitmapDrawable(bitmap));
                            Savetolocal(bitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }, true);

                //实例化拍照弹框
                menuWindow = new PopupWindow_Paizhao(getParent(), itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation(findViewById(getId("xt_head_icon_rl")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

            }
        });
        xt_ll_ticket_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, TicketListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("TicketListActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        xt_ll_welfare_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, WelfareCurrencyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("WelfareCurrencyActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        xt_ll_wallet_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, WalletActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("WalletActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        xt_rl_gift_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, MyGiftListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("MyGiftListActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        xt_rl_act_record_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, ApplyRecordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("ApplyRecordActivity", intent).getDecorView());
                // ApplyRecordActivity also receives this activity through its static setActivity
                // before the frame is shown.
                ApplyRecordActivity.setActivity(AccountActivity.this, AccountActivity.this);
                showFrameLayout();
            }
        });
        xt_ll_order_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, MyOrderListdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("MyOrderListdActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        rlUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, ChangePwdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("ChangePwdActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        rlBindingPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, BindPhoneActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("BindPhoneActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        rlTrumpetManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, TrumpetManageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("TrumpetManageActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        rlVerified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent = new Intent(AccountActivity.this, VerifiedActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout_account_group.addView(localActivityManager.startActivity("VerifiedActivity", intent).getDecorView());
                showFrameLayout();
            }
        });
        // Saves the choice under the current username, the same key initData reads, so each
        // account keeps its own auto-login setting.
        swAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String userName = LoginUserModel.getInstance().getUsername();
                mConfig.put(userName, isChecked);
            }
        });
    }

    /**
     * Crops a bitmap to a circle in the top-left square whose side is the shorter edge. The circle
     * is drawn first as a mask, then SRC_IN keeps only the image pixels inside it. For a 300 by
     * 400 image, size is 300 and the radius 150, and the output stays 300 by 400 with the circle
     * at its top-left. size / 2 is integer division, so 301 also gives 150.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size;
        if (width < height) {
            size = width;
        } else {
            size = height;
        }
        // The output has the source's dimensions; ARGB_8888 gives it an alpha channel, so pixels
        // outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final RectF rectF = new RectF(0, 0, size, size);
        float roundPx = size / 2;
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 整张图片缩放绘制到左上角的正方形区域内
        canvas.drawBitmap(bitmap, null, rectF, paint);
        return output;
    }

    /**
     * Registered with CallbackUtil in onCreate. When fired it requests only getUserInfo again, so
     * the status labels and the second-password row refresh while the balance figures stay as they
     * were.
     */
    AccountSetSuccessCallback successCallback = new AccountSetSuccessCallback() {
        @Override
        public void setOnSuccessCallback() {
            LoginUserModel userBean = LoginUserModel.getInstance();
            if (null == userBean || TextUtils.isEmpty(userBean.getToken())) {
                return;
            }
            // 用来保存post中所带的参数
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", userBean.getToken());
                HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, params, "getUserInfo");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
