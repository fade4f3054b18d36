/*
 * Manages the logged-in user's sub accounts ("小号") inside a screen that is embedded in a parent
 * activity. It loads the list from the server into a ListView and lets the user switch to, add,
 * edit or delete a sub account. Add and edit screens run as child activities through a
 * LocalActivityManager, and their windows are placed in a shared FrameLayout that covers the list.
 * Every HTTP request goes through one NetWorkCallback, which branches on the method tag given to
 * HttpCom.POST. Each successful add or delete calls initData, which clears the list and fetches it
 * again.
 */
package com.cylanex.paysdk.activity;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.open.XTExitObsv;
import com.cylanex.open.XTExitResult;
import com.cylanex.paysdk.adapter.PCenterSubListAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.SubAccountBean;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.callback.AddSubAccountCallback;
import com.cylanex.paysdk.callback.SmallManagerDeleteCallback;
import com.cylanex.paysdk.callback.SmallManagerUpdateCallback;
import com.cylanex.paysdk.callback.SwitchTrumpetCallBack;
import com.cylanex.paysdk.dialog.ConfirmDialog;
import com.cylanex.paysdk.dialog.DeleteTrumpetVerificationDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.DeviceInfoUtils;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 小号管理
 *
 */
public class TrumpetManageActivity extends XTBaseActivity {


    private TextView cotover_account;
    private TextView addAccount;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    /**
     * Static so hideFrameLayout, which is static, can reach it; it holds the window of whichever
     * child screen was started last, and the field is overwritten each time an instance runs
     * initView.
     */
    private static FrameLayout frameLayoutGroup;
    /**
     * Static for the same reason as frameLayoutGroup: hideFrameLayout toggles between this list
     * container and the frame.
     */
    private static RelativeLayout xt_rl_trumpet_list;
    private ListView pcenter_sublist;
    private PCenterSubListAdapter pCenterSubListAdapter;

    private final static String TAG = "TrumpetManageActivity";
    /**
     * The second argument true makes this manager treat its child activities as single, so only
     * one is active at a time. It must receive dispatchCreate before startActivity is called and
     * dispatchDestroy when this activity is destroyed.
     */
    private final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    private AlertDialog alertDialog;
    private TextView dialogSubmit;
    private TextView dialogCancle;
    private AccountActivity accountContext;
    private ConfirmDialog confirmDialog;
    private DeleteTrumpetVerificationDialog deleteTrumpetVerificationDialog;
    /**
     * Filled by the adapter's SwitchTrumpetCallBack when the user picks a row; it stays empty
     * until then, and onConfirmListener saves it only when it is non-empty.
     */
    private String SwitchTrumpetUid = "";

    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };
    /**
     * Runs the switch once the user confirms in the change-account dialog. The old login is
     * cleared first, then the chosen uid is stored, the host is told through the switch callback
     * with result code -7, and a new login is started before this screen finishes. The stored uid
     * is written before startLogin, so it is already in mConfig when the new login runs.
     */
    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) {

                alertDialog.dismiss();
                LoginUserModel loginUserModel = LoginUserModel.getInstance();

                // Clears the login only when a token exists, so a second tap after the session is
                // gone skips the clearing step.
                if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                    loginUserModel.clearUserLoginInfo(TrumpetManageActivity.this);
                }

                //切换小号后保存自动登录的小号uid
                if (!android.text.TextUtils.isEmpty(SwitchTrumpetUid)) {
                    mConfig.put("xt_is_switch_trumpet", SwitchTrumpetUid);
                }

                XTExitObsv switchCallback = XTApiFactory.getInstance().getSwitchSmallCallback();
                XTExitResult result = new XTExitResult();
                result.mResultCode = -7;
                switchCallback.onExitFinish(result);

                //子账户切换时清除原子账户信息,并重新登录
                XTApiFactory.getInstance().startLogin(XTApiFactory.getInstance().getContext(), XTApiFactory.getInstance().getLoginCallback());
                finish();
            }
        }
    };
    /**
     * Forwards the nickname to addSubList, which registers a new sub account on the server.
     */
    AddSubAccountCallback addSubAccountCallback = new AddSubAccountCallback() {
        @Override
        public void addSubAccountCallback(String nickName) {
            addSubList(nickName);
        }
    };

    /**
     * Registers a new sub account for the logged-in user, sending the token, a nickname and the
     * device MAC. Nothing is sent without a token.
     */
    private void addSubList(String nickName) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {

            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", loginUserModel.getToken());
        String s = "";
        // An empty or null nickname is replaced by a fixed prefix plus six digits of the current
        // time in milliseconds. The code takes the six characters before the last one: for
        // "1699999812345" it takes indices 6 to 11, giving "981234".
        if (nickName == null || nickName.equals("")) {
            s += System.currentTimeMillis();
            nickName = "Youcsy" + s.substring(s.length() - 7, s.length() - 1);
        }
        map.put("nickname", nickName);

        String deviceMac = DeviceInfoUtils.getMacDefault(this);
        map.put("mac", deviceMac);

        LogUtils.d(TAG, "获取mac信息：" + deviceMac);

        // The tag "PCenterUserPlayRegister" sends the reply to the matching branch of
        // mNetWorkCallback.
        HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, map, "PCenterUserPlayRegister");

    }

    /**
     * Handles every request this screen makes and chooses the branch by the method tag. The server
     * code 200 counts as success. Any other code shows the server's "msg" as a toast, and a JSON
     * parse error is only logged. onFailure and onCancelled only log, so the user sees nothing
     * when a request fails.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {


        @Override
        public void onSuccess(String result, String method) {

            LogUtils.i(TAG, method + ":请求成功:" + result);

            if (method.equals("userPlayDel")) {

                try {
                    JSONObject extend_data = new JSONObject(result);

                    // On success, both delete dialogs are closed and the list is reloaded, so the
                    // deleted row disappears.
                    if (extend_data.optInt("code") == 200) {

                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }

                        if (deleteTrumpetVerificationDialog != null) {
                            deleteTrumpetVerificationDialog.dismiss();
                        }

                        initData();
                        ToastUtil.show(TrumpetManageActivity.this, "删除成功");
                    } else {

                        ToastUtil.show(TrumpetManageActivity.this, extend_data.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            if (method.equals("PersonCenterGetSubList")) {
                analyzeSubListResponse(result);
            }

            // A sub account created by addSubList triggers a full reload instead of adding the row
            // locally.
            if (method.equals("PCenterUserPlayRegister")) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        initData();
                    } else {
                        ToastUtil.show(TrumpetManageActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "PCenterUserPlayRegister 数据解析异常");
                }
            }
        }

        @Override

        public void onFailure(String result, String method) {
            LogUtils.i(TAG, method + "--->onFailure:  " + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String method) {

            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * Shows the sub-account list again and hides the child-screen frame. It does nothing if no
     * instance has run initView yet.
     */
    public static void hideFrameLayout() {

        if (frameLayoutGroup != null) {
            xt_rl_trumpet_list.setVisibility(View.VISIBLE);
            frameLayoutGroup.setVisibility(View.INVISIBLE);
            // Turning off clickable stops the hidden frame from taking touches meant for the list
            // underneath.
            frameLayoutGroup.setClickable(false);
        }
    }

    /**
     * Wires the adapter's row callbacks and the footer buttons. It must run after initView,
     * because it uses the adapter and the footer views that initView creates.
     */
    private void initListener() {

        pCenterSubListAdapter.setSmallManagerDeleteCallback(new SmallManagerDeleteCallback() {
            @Override
            public void deleteSmall(final SubAccountBean subAccountBean) {

                // Deleting takes two steps: a warning dialog, then an image-code check. Both
                // dialogs are shown on getParent(), so this activity has to be hosted by a parent
                // activity when this runs.
                confirmDialog = new ConfirmDialog.Builder()

                        .setTtile("删除小号提示")
                        .setContent("小号一旦删除不可恢复,是否删除当前小号?")
                        .setOnCancleListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }
                        })
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                deleteTrumpetVerificationDialog = new DeleteTrumpetVerificationDialog.Builder()
                                        .setTtile("验证信息")
                                        .setOnCancleListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if (deleteTrumpetVerificationDialog != null) {
                                                    deleteTrumpetVerificationDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                String mCode = deleteTrumpetVerificationDialog.getmCode();
                                                String mEdit = deleteTrumpetVerificationDialog.getmEdit();

                                                LogUtils.d(TAG, "打印的删除小号的信息-- 图片" + mCode + "用户输入" + mEdit);

                                                // The check ignores letter case, so "aB3d" matches
                                                // "AB3D". On a mismatch a toast is shown and a new
                                                // image is loaded, and the dialog stays open for
                                                // another try.
                                                if (mCode.equalsIgnoreCase(mEdit)) {

                                                    LoginUserModel loginUserModel = LoginUserModel.getInstance();
                                                    if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        map.put("token", loginUserModel.getToken());
                                                        // The id and user_id of the row are sent as decimal
                                                        // strings, along with the token, to delete that sub
                                                        // account.
                                                        map.put("id", subAccountBean.getId() + "");
                                                        map.put("user_id", subAccountBean.getUser_id() + "");

                                                        HttpCom.POST(NetRequestURL.userPlayDel, mNetWorkCallback, map, "userPlayDel");
                                                    }

                                                } else {

                                                    ToastUtil.show(TrumpetManageActivity.this, "验证码错误");
                                                    deleteTrumpetVerificationDialog.refreshBitMap();
                                                }
                                            }
                                        })
                                        .show(getParent(), getParent().getFragmentManager());
                            }
                        })
                        .show(getParent(), getParent().getFragmentManager());
            }
        });

        pCenterSubListAdapter.setSmallManagerUpdateCallback(new SmallManagerUpdateCallback() {
            @Override
            public void updateSmall(SubAccountBean subAccountBean) {

                // The frame holds only one child window at a time, so it is cleared before the
                // edit screen's decor view is added.
                frameLayoutGroup.removeAllViews();

                Intent intent = new Intent(TrumpetManageActivity.this, SmallUpdateActivity.class);
                // With CLEAR_TOP and the same id "SmallUpdateActivity", LocalActivityManager can
                // start a fresh instance, so a new row's data is shown instead of the last one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("subAccountBean", subAccountBean);
                Window window = localActivityManager.startActivity("SmallUpdateActivity", intent);
                frameLayoutGroup.addView(window.getDecorView());
                showFrameLayout();
                // The edit screen is given this instance after it is started, so that screen can
                // call back here.
                SmallUpdateActivity.setContext(TrumpetManageActivity.this);
            }

            @Override
            public void doubleClick(SubAccountBean subAccountBean) {
            }
        });

        // The footer's add button opens SmallAddActivity in the frame the same way the edit screen
        // is opened, but with no extras.
        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frameLayoutGroup.removeAllViews();

                Intent intent = new Intent(TrumpetManageActivity.this, SmallAddActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Window window = localActivityManager.startActivity("SmallAddActivity", intent);
                frameLayoutGroup.addView(window.getDecorView());
                showFrameLayout();
                SmallAddActivity.setContext(TrumpetManageActivity.this);

            }
        });

        cotover_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeSubAccountDialog();
            }
        });

        // Going back hides this screen through the static method on AccountActivity, not through
        // finish(), so this activity stays alive under it.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.hideFrameLayout();
            }
        });

    }


    /**
     * Finds the views from resource names resolved at runtime by getId and getLayout. It also
     * inflates the footer with the switch and add buttons, and builds the adapter with a callback
     * that records the chosen uid.
     */
    private void initView() {

        xt_rl_trumpet_list = findViewById(getId("xt_rl_trumpet_list"));
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        pcenter_sublist = findViewById(getId("pcenter_sublist"));
        xt_tv_title.setText("小号管理");
        frameLayoutGroup = findViewById(getId("xt_frame_layout_trumpet_manage"));

        View footView = getLayoutInflater().inflate(getLayout("xt_sub_account_footview"), null);
        cotover_account = footView.findViewById(getId("xt_tv_cutover_sub_account"));
        addAccount = footView.findViewById(getId("xt_tv_add_sub_account"));
        SwitchTrumpetCallBack mSwitchTrumpetCallBack = new SwitchTrumpetCallBack() {
            @Override
            public void getUID(String uid) {
                SwitchTrumpetUid = uid;
            }
        };
        pCenterSubListAdapter = new PCenterSubListAdapter(getParent(), mSwitchTrumpetCallBack);
        // The footer is added before setAdapter, so the switch and add buttons appear as the last
        // row of the list.
        pcenter_sublist.addFooterView(footView);
        pcenter_sublist.setAdapter(pCenterSubListAdapter);
    }

    /**
     * Holds the rows passed to the adapter. initData clears it before each fetch, so reloads do
     * not add duplicate rows.
     */
    List<SubAccountBean> listAll = new ArrayList<>();

    /**
     * Parses data.subList into SubAccountBean rows and marks as selected the row whose uid equals
     * the uid in LoginSubUserModel. If the array is missing or empty, the adapter is not given a
     * new list.
     */
    private void analyzeSubListResponse(String result) {

        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        String uid = loginSubUserModel.getUid();

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("code") == 200) {

                JSONObject object = jsonObject.optJSONObject("data");
                JSONArray jsonArray = object.optJSONArray("subList");
                if (jsonArray != null && jsonArray.length() > 0) {


                    List<SubAccountBean> list = new ArrayList<>();

                    LogUtils.e(TAG, "" + list.toArray().toString());

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject element = jsonArray.optJSONObject(j);

                        SubAccountBean subAccountBean = new SubAccountBean();

                        subAccountBean.setGame_id(element.optInt("game_id"));
                        subAccountBean.setNickname(element.optString("nickname"));
                        subAccountBean.setId(element.optInt("id"));
                        subAccountBean.setUser_id(element.optInt("user_id"));
                        subAccountBean.setUid(element.optString("uid"));
                        subAccountBean.setCreatetime(element.optString("createtime"));
                        subAccountBean.setIs_default(element.optInt("is_default"));

                        // The current uid comes first in this equals call, so it must be non-null.
                        // Each row's uid comes from optString, which gives "" when the key is
                        // missing.
                        if (uid.equals(subAccountBean.getUid())) {

                            subAccountBean.setIs_selected(true);
                        } else {
                            subAccountBean.setIs_selected(false);
                        }
                        list.add(subAccountBean);

                    }

                    listAll.addAll(list);

                    LogUtils.e(TAG, "" + listAll.size());
                    pCenterSubListAdapter.setList(listAll);
                }

            } else {

                ToastUtil.show(TrumpetManageActivity.this, "获取小号列表失败:" + jsonObject.optString("msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }

    /**
     * Builds and shows the confirm dialog for switching sub accounts, then wires its two buttons
     * to onConfirmListener and onCancleListener. A new dialog replaces alertDialog on every call.
     */
    private void showChangeSubAccountDialog() {


        View dialogView = View.inflate(this, getLayout("xt_dialog_change_sub_alert_confirm"), null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();

        Window dialogWindow = alertDialog.getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Point size = new Point();
        Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
        display.getSize(size);
        // The size is based on the shorter side of the screen. On a 2400x1080 landscape screen the
        // width is 1080*0.7*1.1 = 831 and the height is 648. On a 1080x2400 portrait screen the
        // width is 756 and the height is 648.
        if (size.x >= size.y) {
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
            p.width = (int) (size.y * 0.7F * 1.1);
            p.height = (int) (size.y * 0.6F);    //高度设置为屏幕的0.6
        } else {
            dialogWindow.getAttributes().width = (int) (size.x * 0.7F);
            dialogWindow.getAttributes().height = (int) (size.x * 0.6F);
        }
        dialogWindow.setGravity(Gravity.CENTER);
        // The transparent window background lets the dialog layout's own background and shape show
        // instead of the default dialog frame.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        dialogSubmit = dialogView.findViewById(getId("xt_alert_dialog_tv_confirm_submit"));
        dialogCancle = dialogView.findViewById(getId("xt_alert_dialog_tv_confirm_cancel"));

        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancle.setOnClickListener(onCancleListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set before initView so its findViewById calls can resolve, and
        // dispatchCreate runs before any child activity is started.
        setContentView(getLayout("xt_activity_trumpet_manage"));
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initListener();
        initData();

        LogUtils.e(TAG, "onCreate");

    }


    @Override
    protected void onStart() {
        super.onStart();

        LogUtils.e(TAG, "onStart");

    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.e(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtils.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes isFinishing to the child manager so it can destroy the embedded add and edit
        // activities along with this one.
        localActivityManager.dispatchDestroy(isFinishing());
        LogUtils.e(TAG, "onDestroy");

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtils.e(TAG, "onRestart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtils.e(TAG, "onNewIntent");
    }

    /**
     * Reloads the sub-account list for the current token. It returns without a request when no one
     * is logged in, and in that case the old rows stay in place.
     */
    protected void initData() {

        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {

            return;
        }
        //清空小号列表后初始化数据
        listAll.clear();

        Map<String, String> map = new HashMap<String, String>();
        map.put("token", loginUserModel.getToken());

        HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, map, "PersonCenterGetSubList");
    }


    /**
     * Covers the list with the child-screen frame. Making the frame clickable stops touches from
     * reaching the list behind it.
     */
    public void showFrameLayout() {
        if (frameLayoutGroup != null) {
            xt_rl_trumpet_list.setVisibility(View.GONE);
            frameLayoutGroup.setVisibility(View.VISIBLE);
            frameLayoutGroup.setClickable(true);
        }
    }

}
