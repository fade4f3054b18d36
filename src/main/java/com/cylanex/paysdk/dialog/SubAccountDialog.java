/*
 * Shows a player's sub-accounts in a frameless dialog fragment, lets them pick one and logs into
 * it over HTTP, and can show a tip popup next to a row of the list. The Builder puts the
 * sub-account JSON into the arguments, attaches the listeners and adds the fragment through a
 * transaction. onCreateView parses that JSON into the adapter and preselects the first entry. The
 * submit button or an adapter double-click then calls loginSubAccount, and the reply comes back
 * through the shared mNetWorkCallback, which routes it by tag to a parser. The chosen entry is
 * held in smallAccountBean, which the adapter callbacks, the parser and the submit button all
 * share, and the width that onStart computes is kept for sizing the popup.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.open.XTUserResult;
import com.cylanex.paysdk.activity.TransparencyActivity;
import com.cylanex.paysdk.adapter.SmallDialogAdapter;
import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.bean.SubAccountBean;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.callback.SmallManagerUpdateCallback;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ProgressUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 小号角标弹窗
 */
public class SubAccountDialog extends XTBaseDialog {
    /**
     * Serves both as the log tag and as the fragment tag used when the Builder adds this dialog.
     */
    private static final String TAG = "SubAccountDialog";
    /**
     * Argument key under which the Builder stores the sub-account JSON and onCreateView reads it
     * back.
     */
    private static final String SUB_ACCOUNT_DATA = "sub_account_data";
    /**
     * The add and cancel click handlers call mAddSubAccountLister and mSwitchClickLister without a
     * check, so both must be set through the Builder before those views are clicked.
     */
    private View.OnClickListener mAddSubAccountLister;
    private View.OnClickListener mDoubleClickLister;
    private View.OnClickListener mLongClickLister;
    private View.OnClickListener mSwitchClickLister;


    /**
     * A new popup is made on each showPopWind call; the adapter click handler checks isShowing so
     * a second tip is not stacked over a visible one.
     */
    private PopupWindow popWnd;
    /**
     * Context passed by the Builder; besides the adapter, toasts and progress, it is cast to
     * TransparencyActivity in the timer and exit handlers, so it has to be that activity.
     */
    private Context mContent;
    private TextView addSubAccount;
    private ListView listView;
    private SmallDialogAdapter smallDialogAdapter;
    private TextView tvCancel, tvSubmit;

    private List<SubAccountBean> subAccountList;
    /**
     * Currently chosen sub-account: set to the first parsed entry, then replaced by the adapter
     * callbacks; while it is null, submit only shows a toast.
     */
    private SubAccountBean smallAccountBean;
    private ProgressUtils progressUtils;
    
    /**
     * Time of the last accepted submit click, used to drop repeat clicks within one second.
     */
    private long lastTiem = 0;
    /**
     * Width computed in onStart and used by showPopWind; it stays 0 until onStart has run.
     */
    private int dialogWidth = 0;

    /**
     * With this constructor mContent stays null, while the adapter, progress helper and popup all
     * need it.
     */
    public SubAccountDialog() {
    }

    public SubAccountDialog(Context content) {
        mContent = content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog, with the theme looked up by resource name through the base class.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    /**
     * Anchor view for the tip popup, reported by the adapter through getTvCall; it is null until
     * the adapter reports one.
     */
    private View tvTips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("showPopWind", "onCreateView");
        // Layout and view IDs are resolved by name at runtime through the base class helpers
        // rather than through R constants.
        View view = inflater.inflate(getLayout("xt_dialog_sub_account"), container, false);
        addSubAccount = view.findViewById(getId("xt_tv_add_account"));
        listView = view.findViewById(getId("xt_list_view"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));
        tvCancel = view.findViewById(getId("xt_tv_cancel"));

        smallDialogAdapter = new SmallDialogAdapter(mContent);
        // A click in the adapter shows the tip popup if none is visible, then posts a loginLayer
        // request whose reply goes to analyzeLoginLayerResponse by its tag.
        smallDialogAdapter.setTvCall(new SmallDialogAdapter.TvCall() {
            @Override
            public void click(View v) {
                if (popWnd == null || !popWnd.isShowing()) {
                    showPopWind(v);
                }
                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                // Without a token the request is skipped, but the popup above has already been
                // shown.
                if (loginUserModel == null || com.cylanex.paysdk.utils.TextUtils.isEmpty(loginUserModel.getToken())) {
                    return;
                }
                String token = loginUserModel.getToken();
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                HttpCom.POST(NetRequestURL.loginLayer, mNetWorkCallback, params, "loginLayer");
            }

            @Override
            public void getTvCall(View v) {
                Log.e("showPopWind", v == null ? " getTvCall v is null" : " getTvCall v is not null");
                tvTips = v;
            }
        });

        listView.setAdapter(smallDialogAdapter);

        // Both callbacks record the selection; doubleClick also starts the login at once, with no
        // debounce, unlike the submit button.
        smallDialogAdapter.setSmallManagerUpdateCallback(new SmallManagerUpdateCallback() {
            @Override
            public void doubleClick(SubAccountBean smallAccountBean) {
                SubAccountDialog.this.smallAccountBean = smallAccountBean;
                LoginUserModel model = LoginUserModel.getInstance();
                if (smallAccountBean != null) {
                    if (model == null || com.cylanex.paysdk.utils.TextUtils.isEmpty(model.getToken())) {
                        return;
                    }
                    loginSubAccount(model.getToken(), smallAccountBean.getUid());
                } else {
                    ToastUtil.show(mContent, "请选择要登录的小号");
                }
            }


            @Override
            public void updateSmall(SubAccountBean smallAccountBean) {
                SubAccountDialog.this.smallAccountBean = smallAccountBean;
            }
        });

        // The progress dialog is opened by loginSubAccount and closed in every branch of
        // mNetWorkCallback.
        progressUtils = new ProgressUtils(mContent);

        // Parsing runs here so that the adapter list and smallAccountBean are filled before the
        // view is returned.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String args = bundle.getString(SUB_ACCOUNT_DATA);
            LogUtils.i(TAG, "小号列表" + args);
            analyzeSubListResponse(args);
        }
        // Gated by the config flag small_default_tips, which defaults to true and is set to false
        // when the popup's close icon is tapped.
        if (mConfig.getBoolean("small_default_tips", true)) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((TransparencyActivity) mContent).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }, 300);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitchClickLister.onClick(v);
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce example: a click at 5000 ms is accepted and sets lastTiem to 5000; one
                // at 5800 (800 ms later) is ignored; one at 6100 (1100 ms later) is accepted.
                if (System.currentTimeMillis() - lastTiem > 1000 ){
                    lastTiem = System.currentTimeMillis();
                    LoginUserModel model = LoginUserModel.getInstance();
                    if (smallAccountBean != null) {
                        if (model == null || com.cylanex.paysdk.utils.TextUtils.isEmpty(model.getToken())) {
                            return;
                        }
                        loginSubAccount(model.getToken(), smallAccountBean.getUid());
                    } else {
                        ToastUtil.show(mContent, "请选择要登录的小号");
                    }
                }
            }
        });

        addSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddSubAccountLister.onClick(v);
            }
        });
        // Back presses and outside taps do not close the dialog, so it closes only through the
        // listeners or a finished login.
        setCancelable(false);

        return view;
    }

    @Override
    public void onStart() {
        // Sizes the dialog from the display before super.onStart shows it. In landscape 1920x1080
        // the width is 1080*0.82*1.1 = 974.16, so 974; in portrait 1080x1920 it is 1080*0.888 =
        // 959.04, so 959.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        if (point.x >= point.y) {
            window.getAttributes().width = (int) (point.y * 0.82f * 1.1);
        } else {
            window.getAttributes().width = (int) (point.x * 0.888f);
        }
        // Kept so that showPopWind can size the popup relative to the dialog.
        dialogWidth = window.getAttributes().width;
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public void setAddSubAccountLister(View.OnClickListener addSubAccountLister) {
        this.mAddSubAccountLister = addSubAccountLister;
    }

    public void setDoubleClickLister(View.OnClickListener doubleClickLister) {
        mDoubleClickLister = doubleClickLister;
    }

    public void setLongClickLister(View.OnClickListener longClickLister) {
        mLongClickLister = longClickLister;
    }

    public void setSwitchClickLister(View.OnClickListener switchClickLister) {
        mSwitchClickLister = switchClickLister;
    }

    /**
     * Collects the JSON and the listeners; create is private, so show is the only way to get a
     * configured dialog.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmAddSubAccountLister;
        private View.OnClickListener mmDoubleClickLister;
        private View.OnClickListener mmLongClickLister;
        private View.OnClickListener mmSwitchClickLister;

        /**
         * Copies everything gathered so far into a fresh fragment, with the bundle as its
         * arguments.
         */
        private SubAccountDialog create(Context context) {
            SubAccountDialog fragment = new SubAccountDialog(context);
            fragment.setArguments(mmBundle);
            fragment.setAddSubAccountLister(mmAddSubAccountLister);
            fragment.setDoubleClickLister(mmDoubleClickLister);
            fragment.setLongClickLister(mmLongClickLister);
            fragment.setSwitchClickLister(mmSwitchClickLister);
            return fragment;
        }

        public Builder setDoubleClickLister(View.OnClickListener doubleClickLister) {
            mmDoubleClickLister = doubleClickLister;
            return this;
        }

        public Builder setLongClickLister(View.OnClickListener longClickLister) {
            mmLongClickLister = longClickLister;
            return this;
        }

        /**
         * The JSON is stored under SUB_ACCOUNT_DATA, and onCreateView parses it with
         * analyzeSubListResponse.
         */
        public Builder setSubAccountData(CharSequence json) {
            mmBundle.putCharSequence(SUB_ACCOUNT_DATA, json);
            return this;
        }

        public Builder setSwitchClickLister(View.OnClickListener switchClickLister) {
            mmSwitchClickLister = switchClickLister;
            return this;
        }

        public Builder setmAddSubAccountLister(View.OnClickListener addSubAccountLister) {
            mmAddSubAccountLister = addSubAccountLister;
            return this;
        }

        /**
         * A null manager logs an error and returns null. Otherwise the dialog is added under TAG
         * and committed with commitAllowingStateLoss, which works even after the host saved its
         * state but is not kept if that state is later restored.
         */
        public SubAccountDialog show(Context act, FragmentManager manager) {
            if (manager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            SubAccountDialog fragment = create(act);
            LogUtils.d(TAG, "show SubAccountDialog");
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(fragment, TAG);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
            return fragment;
        }
    }

    /**
     * From KITKAT on, getRealSize gives the full display size including system decorations; older
     * versions use getSize. Returns x when width is true and y otherwise.
     */
    private int getWindowWidthOrHeight(boolean width) {
        WindowManager wm = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        if (width) {
            return point.x;
        } else {
            return point.y;
        }
    }


    /**
     * 解析小号列表
     */
    private void analyzeSubListResponse(String response) {
        // Example: a reply with code 200 and three subList items builds three beans; item 0 is
        // marked selected and becomes smallAccountBean, and items 1 and 2 are unselected. If
        // subList is empty or missing, the adapter is not updated and subAccountList stays null.
        try {
            JSONObject json = new JSONObject(response);
            // Only code 200 is parsed. A missing "data" object throws a JSONException, caught
            // below.
            int code = json.optInt("code");
            if (code == 200) {
                JSONObject data = json.getJSONObject("data");
                JSONArray subList = data.optJSONArray("subList");
                // optInt returns 0 when first_user_play is missing, so a missing field also
                // triggers the tip popup below.
                int firstUserPlay = data.optInt("first_user_play");
                if (subList != null && subList.length() > 0) {
                    subAccountList = new ArrayList<>();
                    for (int i = 0; i < subList.length(); i++) {
                        JSONObject item = subList.optJSONObject(i);
                        SubAccountBean accountBean = new SubAccountBean();
                        accountBean.setGame_id(item.optInt("game_id"));
                        accountBean.setNickname(item.optString("nickname"));
                        accountBean.setId(item.optInt("id"));
                        accountBean.setUser_id(item.optInt("user_id"));
                        accountBean.setUid(item.optString("uid"));
                        accountBean.setCreatetime(item.optString("createtime"));
                        int isDefault = item.optInt("is_default");
                        // The preselection is by position only; is_default is stored on the bean
                        // but does not decide which entry is selected.
                        if (i == 0 ){
                            accountBean.setIs_selected(true);
                            smallAccountBean = accountBean;
                        }else{
                            accountBean.setIs_selected(false);
                        }
                        accountBean.setIs_default(isDefault);
                        subAccountList.add(accountBean);
                    }
                    //更新数据
                    smallDialogAdapter.setList(subAccountList);
                }

                if (firstUserPlay == 0) {
                    Timer timer = new Timer();
                    // The 300 ms delay gives the list time to lay out so the adapter can report
                    // tvTips. If it is still null (an empty list), no tip is shown.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((TransparencyActivity) mContent).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tvTips != null) {
                                        showPopWind(tvTips);
                                    }
                                }
                            });
                        }
                    }, 300);
                    LogUtils.e(TAG, "显示pop");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }

    }

    /**
     * 登录子账号(小号)
     */
    private void loginSubAccount(String token, String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // The version is sent as the fixed string 131.
        params.put("version", "131");
        // The tag UserPlayLogin is how mNetWorkCallback routes the reply to
        // analyzeSubLoginResponse.
        HttpCom.POST(NetRequestURL.userPlayLogin, mNetWorkCallback, params, "UserPlayLogin");
        progressUtils.showProgressDialog();
    }

    /**
     * 解析登录子账号（小号）
     */
    private void analyzeSubLoginResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Codes: 200 and 101 log in (101 also asks for real-name verification), 102 refuses an
            // underage login, 2 reports that the service is not yet open, and any other code
            // reports failure to the login callback.
            int code = json.optInt("code");
            if (code == 200 || code == 101) {
                // If "data" or "data.Info" is missing, a JSONException goes to the catch.
                JSONObject data = json.getJSONObject("data");
                JSONObject info = data.getJSONObject("Info");
                // The shared LoginSubUserModel singleton is filled first, then its values are
                // copied into an XTUserResult with error code 1 for the game's login callback.
                LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
                subUserModel.setCode(code);
                subUserModel.setUid(info.optString("uid"));
                subUserModel.setNickname(info.optString("nickname"));
                subUserModel.setUser_play_token(info.optString("user_play_token"));
                subUserModel.setIdCard(info.optString("idcard"));
                subUserModel.setRealName(info.optString("realname"));
                XTUserResult mResult = new XTUserResult();
                mResult.setmErrCode(1);
                mResult.setUid(subUserModel.getUid());
                mResult.setNickname(subUserModel.getNickname());
                mResult.setToken(subUserModel.getUser_play_token());
                mResult.setIdCard(subUserModel.getIdCard());
                mResult.setRealName(subUserModel.getRealName());
                XTApiFactory.getInstance().getLoginCallback().onFinish(mResult);
                ToastUtil.show(mContent, "登录成功");

                XTApiFactory.getInstance().initNotice(XTApiFactory.getInstance().getContext());//登陆完成弹窗
                // The host activity is finished before XTApiFactory shows the verification dialog
                // for code 101.
                getActivity().finish();
                //有实名认证不提示
                if (code == 101) {
                    LogUtils.e(TAG, "Login 去实名认证:" + response);
                    XTApiFactory.getInstance().showNonAuthenticationDialog();
                }
            } else if (code == 102) {
                LogUtils.e(TAG, "Login 未成年 禁止登陆:" + response);
                getActivity().finish();
                XTApiFactory.getInstance().showRefuseLoginDialog();
            } else if (code == 2) {
                String msg = json.optString("msg");
                JSONObject data = json.getJSONObject("data");
                // first_time is in seconds; multiplying by 1000L keeps the product a long, since
                // 1700000000*1000 would overflow an int. A missing field gives 0, which formats as
                // the epoch.
                int firstTime = data.optInt("first_time");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                String dateString = formatter.format(new Date(firstTime * 1000L));
                // This pattern always formats to a non-empty string, so the dialog is shown
                // whenever data parses.
                if (!TextUtils.isEmpty(dateString)) {
                    // Confirming sends the user to the home screen, finishes the task's activities
                    // and then ends the process with System.exit.
                    new UnopenedServiceDialog.Builder().setTtile(dateString).setContent(msg).setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {//打开手机Home界面
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            mContent.startActivity(intent);
                            ((TransparencyActivity) mContent).finishAffinity();
                            System.exit(0);
                        }
                    }).show(mContent, getChildFragmentManager());
                }
            } else {
                // Any other code reports error -1 to the login callback and shows the server's
                // msg.
                XTUserResult mResult = new XTUserResult();
                mResult.setmErrCode(-1);
                XTApiFactory.getInstance().getLoginCallback().onFinish(mResult);
                ToastUtil.show(mContent, json.optString("msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }

    }

    /**
     * 回调
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            if (tag.equals("UserPlayLogin")) {
                analyzeSubLoginResponse(result);
            }
            if (tag.equals("loginLayer")) {
                analyzeLoginLayerResponse(result);
            }

        }

        @Override
        public void onFailure(String ex, String tag) {
            // A failed request only closes the progress dialog and logs; the login callback is not
            // informed.
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, tag + "--->onFailure" + ex);

        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, "onCancelled:");

        }
    };

    /**
     * Only logs whether the server accepted the loginLayer update; nothing else depends on the
     * result.
     */
    private void analyzeLoginLayerResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            String msg = json.optString("msg");
            if (code == 200) {
                JSONObject data = json.optJSONObject("data");
                LogUtils.e(TAG, "LoginLayer update success!");
            } else {
                LogUtils.e(TAG, "LoginLayer update fail!" + "----->" + msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "LoginLayer 数据解析异常");
        }

    }

    //////////////////////////////////////弹出pop 相关//////////////////////////////////////////
    private void showPopWind(View view) {
        // Each call inflates a new tip view and PopupWindow. Example: dialogWidth 974 gives a
        // width of 834, and the x offset -(834-35) = -799 places the popup below the anchor with
        // its right edge 35 px right of the anchor's left edge.
        View popWindView = LayoutInflater.from(mContent).inflate(getLayout("xt_popwind_small_tips"), null);
        ImageView iv_close = (ImageView) popWindView.findViewById(XTInflaterUtils.getId(mContent, "xt_iv_close"));
        popWnd = new PopupWindow(mContent);
        popWnd.setContentView(popWindView);
        popWnd.setWidth(dialogWidth - 140);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setOutsideTouchable(false);
        popWnd.setBackgroundDrawable(new BitmapDrawable());

        int screenW = getWindowWidthOrHeight(true);
        int[] location = getLocation(view);
        int width = location[0];
        popWnd.showAsDropDown(view, -(popWnd.getWidth() - 35), 0);

        // Closing the tip turns off small_default_tips, tells the server through loginLayer when a
        // token exists, and dismisses the popup.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfig.put("small_default_tips", false);
                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                if (loginUserModel != null && !com.cylanex.paysdk.utils.TextUtils.isEmpty(loginUserModel.getToken())) {
                    String token = loginUserModel.getToken();
                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);
                    HttpCom.POST(NetRequestURL.loginLayer, mNetWorkCallback, params, "loginLayer");
                }
                if (popWnd != null) {
                    popWnd.dismiss();
                }
            }
        });
    }

    /**
     * Returns [x, y, width, height]: the on-screen position plus the size from measuring with
     * UNSPECIFIED specs, which is the view's unconstrained wanted size and can differ from its
     * laid-out size.
     */
    public int[] getLocation(View v) {
        int[] loc = new int[4];
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        loc[0] = location[0];
        loc[1] = location[1];
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        loc[2] = v.getMeasuredWidth();
        loc[3] = v.getMeasuredHeight();
        return loc;
    }
}
