/*
 * Gives a game a single, process-wide entry point into the SDK: initialization, login, payment,
 * logout, exit prompts, notices, real-name checks and device queries. Most public calls (init,
 * startLogin, startPay, loginout, exitDialog, onDestroy) store the Activity they receive in one
 * shared field, and later dialogs and activity launches use it, so UI appears on whichever
 * Activity called last. Server traffic goes through HttpCom.POST with a form map and an api name,
 * and each callback checks that name before parsing the JSON reply. The game registers its exit,
 * login and announce callbacks on the singleton in advance; dialog clicks and network results
 * invoke them later. init is expected to run first, because it sets up xUtils, SharedPreferences,
 * the domain config and the floating window that other calls rely on.
 */
package com.cylanex.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.cylanex.paysdk.activity.AuthenticationActivity;
import com.cylanex.paysdk.activity.TransparencyActivity;
import com.cylanex.paysdk.bean.SdkDomain;
import com.cylanex.paysdk.bean.model.AntiAddictionModel;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.bean.model.OffLineModel;
import com.cylanex.paysdk.bean.pay.XTPayModel;
import com.cylanex.paysdk.dialog.AuthenticationConfirmDialog;
import com.cylanex.paysdk.dialog.AuthenticationNonCompulsoryConfirmDialog;
import com.cylanex.paysdk.dialog.ConfirmDialog;
import com.cylanex.paysdk.dialog.NoticeDialog;
import com.cylanex.paysdk.dialog.RefuseLoginDialog;
import com.cylanex.paysdk.floatwindow.ShadowFloat;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.miui.XmDgModel;
import com.cylanex.paysdk.utils.ActivityUtils;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.DeviceManagerUtil;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.OtherUtils;
import com.cylanex.paysdk.utils.ShakeUtils;
import com.cylanex.paysdk.utils.SharedPreferencesUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class XTApiFactory {
    private static final String TAG = "XTApiFactory";
    /**
     * Created lazily by getInstance on the first call; every later call returns this same object,
     * so all the state below is shared by the whole process.
     */
    private static XTApiFactory instance;
    /**
     * Login observer. Only startLogin sets it, and only with a non-null argument; other code reads
     * it back through getLoginCallback.
     */
    protected XTUserObsv mUserObsv;
    private AnnounceTimeCallBack announceTimeCallBack;
    /**
     * The Activity given by the most recent init, startPay, loginout, startLogin, exitDialog or
     * onDestroy call. The non-compulsory and refuse-login dialogs are shown on it, and
     * AuthenticationActivity is launched from it.
     */
    private Activity activity;
    private ConfirmDialog confirmDialog;
    private ConfigUtils mConfig;
    private ShakeUtils shakeUtils;
    /**
     * Channel parameters written by setParams. getMap hands out this same map rather than a copy,
     * so a later setParams call changes what earlier callers of getMap see.
     */
    private Map<String, String> map = null;
    private XmDgModel model;
    /**
     * Fields of the last notice parsed by initNotice; each code-200 reply that carries a data
     * object overwrites them.
     */
    private String href, title, content;
    /**
     * Plain flag with a getter and a setter; inside this class it is only read to build the
     * onDestroy log line.
     */
    private boolean showMenuActivity = false;

    // 监听器接口，退出接口
    private XTExitObsv exitObsvSwitchSmall;
    /**
     * Observer for logout from the personal center; it only changes when
     * initExitFromPersonInfoParams gets a non-null argument.
     */
    private XTExitObsv exitObsvPerson;
    /**
     * Observer notified by loginout and exitDialog; setExitCallback must have set it before either
     * can report a result.
     */
    private XTExitObsv exitObsv;
    private XTSDKInitObsv sdkInitObsv;
    /**
     * The constructor is private so that getInstance is the only way to obtain the factory. map is
     * created here, so getMap's null fallback never applies in practice.
     */
    private XTApiFactory() {
        map = new HashMap<String, String>();
    }

    public static XTApiFactory getInstance() {
        if (instance == null) {
            instance = new XTApiFactory();
        }
        return instance;
    }

    // 多渠道参数初始化设置
    public void setParams(String promote_id, String promote_account, String game_id, String game_name, String access_key, String ip_address) {
        map.put("promote_id", promote_id);
        map.put("promote_account", promote_account);
        map.put("game_id", game_id);
        map.put("game_name", game_name);
        map.put("access_key", access_key);
        map.put("ip_address", ip_address);
        LogUtils.e(TAG, "调用初始化设置参数:  " + map.toString());
    }

    /**
     * Two-argument form; it delegates with isDebug false, so LogUtils.DEBUG ends up off.
     */
    public void init(Activity context, XTSDKInitObsv obsv) {
        init(context, obsv, false);
    }

    /**
     * 初始化SDK
     */
    public void init(final Activity context, XTSDKInitObsv obsv,
                     boolean isDebug) {
        // Stored before anything else because SharedPreferencesUtils, SdkDomain and ShadowFloat
        // are initialized below with this field rather than with the parameter.
        this.activity = context;
        // 初始化
        x.Ext.init((Application) context.getApplicationContext());
        LogUtils.DEBUG = isDebug;
        sdkInitObsv = obsv;
        SharedPreferencesUtils.initSharedPreferences(activity);
        SdkDomain.getInstance().init(activity);
        // The init result is built and delivered synchronously with mInitErrCode 1, before the
        // floating window and shake detection are set up. No network call is involved.
        XTSDKInitResult result = new XTSDKInitResult();
        result.mInitErrCode = 1;
        obsv.onInitFinish(result);
        ShadowFloat.Init(activity);
        // The shake helper is created only on the first init, so repeated init calls do not stack
        // listeners; it stays bound to the context from that first call.
        if (shakeUtils == null) {
            shakeUtils = new ShakeUtils(context);
            shakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
                @Override
                public void onShake() {
                    // A shake hides the floating window, the same effect as stopFloating.
                    ShadowFloat.Cancel();
                }
            });
            shakeUtils.onResume();
        }
        Log.e(TAG, "调用工厂类初始化方法！");
    }

    // 退出游戏回调
    public void setExitCallback(XTExitObsv exitObsv) {
        // The stored observer is replaced only when OtherUtils.isEmpty reports the argument as
        // non-empty; otherwise the previous observer stays registered.
        if (!OtherUtils.isEmpty(exitObsv)) {
            this.exitObsv = exitObsv;
        }
    }

    /**
     * 侧切登出游戏的接口（游戏支持使用则进行调用，用户点击切换游戏触发）
     *
     * @param exitObsv
     */
    public void initSwitchSmallCallback(XTExitObsv exitObsv) {
        // A null argument leaves any earlier switch observer in place.
        if (exitObsv != null) {
            this.exitObsvSwitchSmall = exitObsv;
        }
    }

    /**
     * 返回用于用户从个人中心退出登录的接口（游戏支持使用则进行调用，用户从用户中心退出游戏触发）
     *
     * @param exitObsv
     */
    public void initExitFromPersonInfoParams(XTExitObsv exitObsv) {
        if (exitObsv != null) {
            exitObsvPerson = exitObsv;
        }
    }

    /**
     * Returns the shared Activity field; it is null until one of the methods that store it has
     * been called.
     */
    public Activity getContext() {
        return activity;
    }

    public Map<String, String> getMap() {
        // Returns the live shared map, so callers that add or remove entries change the SDK's
        // channel parameters.
        return map == null ? new HashMap<String, String>() : map;
    }

    /**
     * 返回用于用户从个人中心退出登录的接口（游戏支持使用则进行调用，用户在个人中心退出游戏触发）
     */
    public XTExitObsv getExitFromPersonInfo() {
        return exitObsvPerson;
    }

    /**
     * 侧切登出游戏的接口（游戏支持使用则进行调用，用户点击切换游戏触发）
     */
    public XTExitObsv getSwitchSmallCallback() {
        return exitObsvSwitchSmall;
    }

    /**
     * 获取登录回调
     */
    public XTUserObsv getLoginCallback() {
        return mUserObsv;
    }

    /**
     * 上传用户游戏数据
     */
    public void setUserPlayInfo(UpdateRoleInfo userRoleInfo, final Context context) {
        // userRoleInfo must be non-null, because toString is called on it before any check.
        Log.e("登陆成功上传的 userRoleInfo:", userRoleInfo.toString());
        // This local map shadows the channel-parameter field; it holds only this request's fields.
        HashMap<String, String> map = new HashMap<String, String>();
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();

        // The role fields are filled only when both the main and the sub-user models hold a token.
        // Otherwise the request is still posted, but with an empty map.
        if (loginUserModel != null && subUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken()) && !TextUtils.isEmpty(subUserModel.getToken())) {
            LogUtils.e(TAG, userRoleInfo.toString());
            // The token comes from the main account, while uid comes from the sub-user. Each null
            // role getter below is sent as an empty string, so the server always receives every
            // key.
            map.put("token", loginUserModel.getToken());
            map.put("uid", subUserModel.getUid());
            map.put("serverid", userRoleInfo.getServerid() == null ? "" : userRoleInfo.getServerid());
            map.put("servername", userRoleInfo.getServername() == null ? "" : userRoleInfo.getServername());
            map.put("roleid", userRoleInfo.getRoleid() == null ? "" : userRoleInfo.getRoleid());
            map.put("rolename", userRoleInfo.getRolename() == null ? "" : userRoleInfo.getRolename());
            map.put("rolelevel", userRoleInfo.getRolelevel() == null ? "" : userRoleInfo.getRolelevel());
            map.put("roleviplevel", userRoleInfo.getRoleviplevel() == null ? "" : userRoleInfo.getRoleviplevel());
            map.put("rolegold", userRoleInfo.getRolegold() == null ? "" : userRoleInfo.getRolegold());
            map.put("rolediamond", userRoleInfo.getRolediamond() == null ? "" : userRoleInfo.getRolediamond());
            map.put("roleprofession", userRoleInfo.getRoleprofession() == null ? "" : userRoleInfo.getRoleprofession());
            map.put("reincarnationlevel", userRoleInfo.getReincarnationlevel() == null ? "" : userRoleInfo.getReincarnationlevel());
            map.put("combat", userRoleInfo.getCombat() == null ? "" : userRoleInfo.getCombat());
            map.put("extend", userRoleInfo.getExtend() == null ? "" : userRoleInfo.getExtend());
        }
        // The reply is parsed only when apiName matches the name given as the last argument. Both
        // code branches just log msg, and failures and cancellations are ignored, so the game gets
        // no result from this call.
        HttpCom.POST(NetRequestURL.setUserPlayInfo, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String apiName) {
                if (apiName.equals("setUserPlayInfo")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        String msg = object.optString("msg");
                        if (code == 200) {
                            LogUtils.e(TAG, "区服角色信息回传：" + msg);
                        } else {
                            LogUtils.e(TAG, "区服角色信息回传：" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String message, String apiName) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String apiName) {

            }
        }, map, "setUserPlayInfo");

    }

    /**
     * 获取系统公告
     */
    public void initNotice(final Context context) {
        // context must be an Activity, otherwise this cast throws ClassCastException. The local
        // variable shadows the shared activity field for the rest of the method.
        final Activity activity = (Activity) context;
        HashMap<String, String> map = new HashMap<String, String>();
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // The token is added only when logged in; the notice request is sent either way.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            map.put("token", loginUserModel.getToken());
        }
        HttpCom.POST(NetRequestURL.getGameNotice, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String apiName) {
                if (apiName.equals("getGameNotice")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        String msg = object.optString("msg");
                        if (code == 200) {
                            // A code-200 response with no data object (no notice configured)
                            // throws a JSONException, caught below, and shows nothing.
                            JSONObject data = object.getJSONObject("data");
                            href = data.optString("href");
                            title = data.optString("title");
                            content = data.optString("content");
                            // The dialog is shown only when href is non-empty, even if title or
                            // content came back empty; with no href, only a log line is written.
                            if (!TextUtils.isEmpty(href)) {
                                // Both buttons simply dismiss the dialog. They reach it through
                                // the noticeDialog field, which is assigned when show returns its
                                // result.
                                noticeDialog = new NoticeDialog.Builder().setTtile(title).setContent(content).setHerf(href)
                                        .setOnCancleListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (noticeDialog != null) {
                                                    noticeDialog.dismiss();
                                                }
                                            }
                                        }).setOnConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (noticeDialog != null) {
                                                noticeDialog.dismiss();
                                            }
                                        }
                                    }).show(context, activity.getFragmentManager());
                            } else {
                                LogUtils.e(TAG, "当前游戏暂无公告！");
                            }
                        } else {
                            LogUtils.e(TAG, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String message, String apiName) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String apiName) {

            }
        }, map, "getGameNotice");
    }

    /**
     * Dialogs are kept in fields so that their own click listeners can dismiss the instance
     * currently on screen; each new show replaces the reference.
     */
    private NoticeDialog noticeDialog;
    AuthenticationConfirmDialog authenticationConfirmDialog;
    AuthenticationNonCompulsoryConfirmDialog nonAuthenticationDialog;
    RefuseLoginDialog refuseLoginDialog;

    /**
     * Only stores the callback; this class never invokes it, and other code obtains it through
     * getAnnounceTimeCallBack.
     */
    public void initAnnounceTimeCallBack(AnnounceTimeCallBack announceTimeCallBack) {
        this.announceTimeCallBack = announceTimeCallBack;
    }

    public AnnounceTimeCallBack getAnnounceTimeCallBack() {
        return announceTimeCallBack;
    }


    public boolean isShowMenuActivity() {
        return showMenuActivity;
    }

    public void setShowMenuActivity(boolean showMenuActivity) {
        this.showMenuActivity = showMenuActivity;
    }

    /**
     * 验证实名认证
     */
    private void checkAuthentication(String token, final Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        HttpCom.POST(NetRequestURL.getAuthenticationStatus, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String apiName) {
                if (apiName.equals("getAuthenticationStatus")) {

                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        String msg;
                        if (code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            int idcard_status = data.optInt("idcard_status");
                            // A blank idcard covers two cases: the key is absent or JSON null, or
                            // its string value is empty.
                            boolean emptyId = data.isNull("idcard") || TextUtils.isEmpty(data.optString("idcard"));
                            if (idcard_status == 0) {
                                // 关闭
                                msg = "Authentication is off";
                            } else if (idcard_status == 2 && emptyId) {
                                // 非强制
                                msg = "Authentication is Non compulsory";
                                showNonAuthenticationDialog();
                            } else if (idcard_status == 1 && emptyId) {
                                // 开启
                                msg = "Authentication is on";
                                showAuthenticationDialog(context);
                            } else {
                                // Returning here skips the log line as well, so an already
                                // verified user leaves no trace.
                                return;
                            }

                        } else {
                            // Any non-200 code only logs. A 200 reply without a data object throws
                            // JSONException, which the catch below logs.
                            msg = "getAuthenticationStatus is fail";
                        }
                        LogUtils.e(TAG, msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "getAuthenticationStatus is Exception");
                    }
                }
            }

            @Override
            public void onFailure(String message, String apiName) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String apiName) {

            }
        }, map, "getAuthenticationStatus");
    }

    /**
     * 显示实名认证
     */
    private void showAuthenticationDialog(final Context context) {
        // The dialog is shown with the given context, but confirm launches AuthenticationActivity
        // from the shared activity field, so the two can be different Activities.
        LogUtils.e(TAG, "showAuthenticationDialog");
        Activity activity = (Activity) context;
        authenticationConfirmDialog = new AuthenticationConfirmDialog.Builder().setTtile("实名认证").setContent("检测到您未进行实名认证，根据国家针对未成年人保护相关规定，请您进行实名认证后进行游戏！")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XTApiFactory.this.activity.startActivity(new Intent(XTApiFactory.this.activity, AuthenticationActivity.class));
                    }
                }).show(context, activity.getFragmentManager());
    }

    /**
     * 显示非强制认证
     */
    public void showNonAuthenticationDialog() {
        LogUtils.e(TAG, "showNonAuthenticationDialog");

        nonAuthenticationDialog = new AuthenticationNonCompulsoryConfirmDialog.Builder().setTtile("实名认证").setContent("检测到您未进行实名认证，根据国家针对未成年人保护相关规定，请您进行实名认证后进行游戏！")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the compulsory dialog, this one passes canback "0" to
                        // AuthenticationActivity through ActivityUtils, then dismisses itself
                        // after starting the launch.
                        ActivityUtils.startActivity(activity, AuthenticationActivity.class, new String[]{"canback", "0"});
                        nonAuthenticationDialog.dismiss();
                    }
                })
                .show(activity, activity.getFragmentManager());
    }

    /**
     * 显示拒绝登录提示，确认后注销
     */
    public void showRefuseLoginDialog() {
        LogUtils.e(TAG, "showNonAuthenticationDialog");

        refuseLoginDialog = new RefuseLoginDialog.Builder()
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm dismisses the dialog first and then runs the full loginout flow
                        // on the shared Activity, which posts the logout request.
                        refuseLoginDialog.dismiss();
                        loginout(activity);
                    }
                })
                .show(activity, activity.getFragmentManager());
    }

    /**
     * 离线通知
     */
    public void offline() {
        // Delegates to OffLineModel; no result is returned to the caller here.
        OffLineModel.getInstance().requestOffLine();
    }

    /**
     * 请求防沉迷信息
     */
    public void requestAntiAddiction() {
        // Delegates to AntiAddictionModel; any result is handled there.
        AntiAddictionModel.getInstance().requestAntiAddictionInfo();
    }

    /**
     * 返回游戏方生成的CPorderID及相关参数
     */
    public void patchOrder(PayCallback callBack) {
        // balanceRecharge below makes the same patchOrder call, so the two entry points behave
        // identically.
        XTPayModel.Instance().patchOrder(callBack);
    }

    /**
     * 支持从角色界面返回游戏方生成CPorderID进行的余额充值Api接口
     */
    public void balanceRecharge(PayCallback callBack) {
        XTPayModel.Instance().patchOrder(callBack);
    }

    // 支付参数验证
    public void startPay(Activity context, OrderInfo orderInfo, PayCallback callback) {
        // A null Activity returns early, and the callback is never invoked.
        if (context == null) {
            LogUtils.e(TAG, "fun#startPay context is not null");
            return;
        }
        // The Activity is stored before paying so that later dialogs in this class also use the
        // paying screen.
        activity = context;
        XTPayModel.Instance().pay(activity, orderInfo, callback);
    }

    /**
     * 注销操作
     *
     * @param targetActivity
     */
    public void loginout(final Activity targetActivity) {
        // A null Activity returns after logging, without calling the exit observer.
        if (targetActivity == null) {
            LogUtils.e(TAG, "fun#loginout context is null");
            return;
        }
        this.activity = targetActivity;
        final LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // The logout request is posted only with a token. When not logged in, a toast is shown and
        // exitObsv is not called.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", loginUserModel.getToken());
            HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {
                @Override
                public void onSuccess(String result, String apiName) {
                    // On success the float window is hidden, sub-user and main login data are
                    // cleared (sub-user first: its offline notice needs the main token), and the
                    // auto-login token is removed before the game is told. Result code -5 means
                    // logout success.
                    stopFloating();
                    LoginSubUserModel.getInstance().clearSubUserLoginInfo(targetActivity);
                    LoginUserModel.getInstance().clearUserLoginInfo(targetActivity);
                    // A fresh ConfigUtils is built on the target Activity each time, and mConfig
                    // keeps only the latest one.
                    mConfig = new ConfigUtils(targetActivity);
                    mConfig.remove("auto_login_token");
                    ToastUtil.show(targetActivity, "注销成功");
                    XTExitResult exitResult = new XTExitResult();
                    exitResult.mResultCode = -5;
                    exitObsv.onExitFinish(exitResult);
                }

                @Override
                public void onFailure(String message, String apiName) {
                    // On failure the local login data is left intact; only result code -6 is
                    // delivered to the exit observer.
                    XTExitResult result=new XTExitResult();
                    result.mResultCode=-6;
                    exitObsv.onExitFinish(result);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex, String apiName) {

                }
            }, map, "Logout");
        } else {
            ToastUtil.show(targetActivity, "用户未登录");
        }
    }

    /**
     * The static device queries below pass straight through to DeviceManagerUtil. They need no
     * instance and no prior init.
     */
    public static final String getModel() {
        return DeviceManagerUtil.getModel();
    }

    public static final String getBrand() {
        return DeviceManagerUtil.getBrand();
    }

    public static final String getDevice() {
        return DeviceManagerUtil.getDevice();
    }

    public static final String getProduct() {
        return DeviceManagerUtil.getProduct();
    }

    public static final String getRelease() {
        return DeviceManagerUtil.getRelease();
    }

    public static final int getSDK() {
        return DeviceManagerUtil.getSDK();
    }

    public static final String getBoard() {
        return DeviceManagerUtil.getBoard();
    }

    public static final String getFacturer() {
        return DeviceManagerUtil.getFacturer();
    }

    public static final String getSerial() {
        return DeviceManagerUtil.getSerial();
    }

    public static final String getIDFA(Context content) {
        return DeviceManagerUtil.getIDFA(content);
    }

    public static final String getIMEI(Context content) {
        return DeviceManagerUtil.getIMEI(content);
    }

    public static final String getMAC(Context content) {
        return DeviceManagerUtil.getMAC(content);
    }

    public static final int getVersionCode(Context content) {
        return DeviceManagerUtil.getVersionCode(content);
    }

    public static final String getVersionName(Context content) {
        return DeviceManagerUtil.getVersionName(content);
    }

    public static final String getResolution(Activity context) {
        return DeviceManagerUtil.getResolution(context);
    }

    public static boolean isEmulator() {
        return DeviceManagerUtil.isEmulator();
    }

    public static boolean isEmulator2(Context context) {
        return DeviceManagerUtil.isEmulator2(context);
    }

    /**
     * Hides the floating window; the successful logout path calls this before clearing login data.
     */
    public void stopFloating() {
        ShadowFloat.Cancel();
    }

    public void startFloating() {
        ShadowFloat.Show();
    }

    /**
     * A null observer keeps the one registered earlier. The login UI is opened by starting
     * TransparencyActivity from the stored Activity.
     */
    public void startLogin(Activity activity, XTUserObsv obsv) {
        if (activity == null) {
            LogUtils.e(TAG, "fun#startlogin context is null");
            return;
        }
        if (obsv != null) {
            this.mUserObsv = obsv;
        }
        this.activity = activity;
        Intent intent = new Intent(activity, TransparencyActivity.class);
        this.activity.startActivity(intent);
    }

    /**
     * Same as the two-argument form, except that logintype is forwarded to TransparencyActivity as
     * the int extra "type".
     */
    public void startLogin(Activity activity, XTUserObsv obsv, int logintype) {
        if (activity == null) {
            LogUtils.e(TAG, "fun#startlogin context is null");
            return;
        }
        if (obsv != null) {
            this.mUserObsv = obsv;
        }
        this.activity = activity;
        Intent intent = new Intent(activity, TransparencyActivity.class);
        intent.putExtra("type", logintype);
        this.activity.startActivity(intent);
    }

    /**
     * Shows the exit confirmation. Cancel reports -3 and confirm reports -2, both to the observer
     * set through setExitCallback, and each button dismisses the dialog before notifying.
     */
    public void exitDialog(Activity context) {
        if (context == null) {
            LogUtils.e(TAG, "fun#exitDialog context is not null");
            return;
        }
        this.activity = context;
        if (context != null) {
            LogUtils.e(TAG, "fun#exitDialog context is not null");
            confirmDialog = new ConfirmDialog.Builder().setTtile("退出游戏").setContent("是否退出游戏").setOnCancleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    XTExitResult result = new XTExitResult();
                    result.mResultCode = -3;
                    exitObsv.onExitFinish(result);
                }
            }).setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    XTExitResult result = new XTExitResult();
                    result.mResultCode = -2;
                    exitObsv.onExitFinish(result);
                }
            }).show(context, context.getFragmentManager());
        } else {
            LogUtils.e(TAG, "fun#exitDialog context is null");
        }
    }

    /**
     * Clears only the sub-user login data and the stored "user_name" and "password". Unlike
     * loginout, it keeps the main login data and "auto_login_token" and calls no observer.
     */
    public void onDestroy(Activity context) {
        if (context == null) {
            LogUtils.e(TAG, "fun#onDestroy context is not null");
            return;
        }
        this.activity = context;
        LogUtils.i(TAG, "onDestroy" + getInstance().isShowMenuActivity());
        LoginSubUserModel.getInstance().clearSubUserLoginInfo(activity);
        mConfig = new ConfigUtils(activity);
        mConfig.remove("user_name");
        mConfig.remove("password");
    }

    /**
     * Runs the real-name check only when the main account holds a token; otherwise nothing is
     * requested or shown.
     */
    public void initAuthentication(Context context) {
        LoginUserModel model = LoginUserModel.getInstance();
        if (model != null && !TextUtils.isEmpty(model.getToken())) {
            checkAuthentication(model.getToken(), context);
        }
    }

    /**
     * 获取退出回调地址
     */
    public XTExitObsv getLogoutCallback() {
        // This is the observer that loginout and exitDialog notify, as registered by
        // setExitCallback.
        return exitObsv;
    }

    /**
     * The isDebug passed to init (kept in LogUtils.DEBUG).
     */
    public boolean getDebugMode(Context context) {
        return LogUtils.DEBUG;
    }


}
