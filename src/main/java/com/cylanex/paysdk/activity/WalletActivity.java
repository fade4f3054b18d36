/*
 * Shows the user's wallet: the balance, a list of money records that can be filtered by all,
 * income or expense, and a button that opens the balance recharge screen inside this activity's
 * own frame. onCreate binds the views, wires listeners and sends two token-bearing requests, one
 * for the balance and one for page 1 of the records; replies come back to this class's callback
 * methods and are routed by request tag. Pull-to-refresh reloads page 1 and replaces the list,
 * while load-more asks for the next page and appends to it. The popup, the child frame and the
 * main content view are static so the static hide and dismiss methods can reach them without an
 * instance.
 */
package com.cylanex.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.WalletDescriptionTypeAdapter;
import com.cylanex.paysdk.adapter.WalletDetailsAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.WalletDetailsBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.view.spring.SimpleFooter;
import com.cylanex.paysdk.view.spring.SimpleHeader;
import com.cylanex.paysdk.view.spring.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class WalletActivity extends XTBaseActivity implements NetWorkCallback {

    /**
     * Static so that dismissPopwind works without an instance; each showPopWind call replaces it
     * with a new window.
     */
    private static PopupWindow popWnd;
    /**
     * Holds the decor view of the child recharge activity; shown through showFrameLayout and
     * hidden through the static hideFrameLayout.
     */
    private static FrameLayout frameLayoutGroup;
    /**
     * Main wallet content, toggled opposite to the child frame and also hidden by onPause and
     * shown by onResume.
     */
    public static LinearLayout xt_rl_view;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private TextView tvOver;
    private TextView xtPay;
    private TextView tvCondition;
    private SpringView springView;
    private ListView  listView;
    private WalletDetailsAdapter walletDetailsAdapter;
    private LinearLayout ll_back;
    /**
     * Record filter sent as the type parameter: 0 all, 1 income, 2 expense, set from the popup
     * list.
     */
    private int          type                    = 0;
    /**
     * Page of records last requested; reset to 1 by loadWalletDetail and bumped by
     * loadMoreWalletDetail.
     */
    private int          page                    = 1;
    private static AccountActivity accountActivity;
    private static String TAG = "WalletActivity";
    /**
     * Runs the recharge activity as an embedded child whose window is added to frameLayoutGroup;
     * create and destroy are forwarded from this activity's own lifecycle.
     */
    final          LocalActivityManager     localActivityManager    = new LocalActivityManager( this, true );

    /**
     * Last balance text from the wallet-info reply, 0.00 until one arrives; handed to the recharge
     * screen as the money extra.
     */
    private String money = "0.00";

    /**
     * 加载更多使用该接口
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {

        @Override
        public void onRefresh() {
            // A pull-down always restarts from page 1 with the current filter.
            loadWalletDetail();
        }

        @Override
        public void onLoadmore() {
            loadMoreWalletDetail();
        }
    };

    /**
     * 加载我的钱包明细
     */
    private void loadWalletDetail() {
        LoginUserModel userModel = LoginUserModel.getInstance();

        // Without a token no request is sent, only a toast is shown.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            page = 1;
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            params.put("page", page + "");
            params.put("type", String.valueOf(type));
            // The tag getMoneyDetail routes the reply to analyzeWalletDetail, which replaces the
            // list.
            HttpCom.POST(NetRequestURL.getMoneyDetail, this, params, "getMoneyDetail");
        } else {
            ToastUtil.show(WalletActivity.this, "请先登录");
        }
    }

    /**
     * 加载更多钱包明细
     */
    private void loadMoreWalletDetail() {
        LoginUserModel userModel = LoginUserModel.getInstance();

        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            // The page goes up before the request is sent and is rolled back on a failure, a cancel
            // or an empty page; so after an empty page 3, the next load-more asks for page 3 again.
            page++;
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            params.put("page", page + "");
            params.put("type", String.valueOf(type));
            // The distinct tag getMoneyDetailMore routes the reply to analyzeWalletDetailMore,
            // which appends, and tells the failure and cancel handlers to roll back page.
            HttpCom.POST(NetRequestURL.getMoneyDetail, this, params, "getMoneyDetailMore");
        } else {
            ToastUtil.show(WalletActivity.this, "请先登录");
        }
    }

    /**
     * 解析钱包信息
     *
     * @param value
     */
    private void analyzeWalletInfo(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            int code = jsonObject.optInt("code");
            // Any other code leaves the balance text and the money field as they were.
            if (code == 200) {
                // A code-200 reply without "data" throws a JSONException, caught below.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String money = dataObject.optString("money");
                dataObject.optString("welfare");
                WalletActivity.this.money = money;
                // money also feeds the recharge intent, so the recharge screen sees this value
                // only if it is opened after this reply.
                WalletActivity.this.tvOver.setText(money);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析钱包明细
     *
     * @param string
     */
    private void analyzeWalletDetail(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            int code = jsonObject.optInt("code");
            // A non-200 code changes nothing on screen, so the previous list stays.
            if (code == 200) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONArray jsonArray = dataObject.optJSONArray("list");
                // A missing or empty list switches to the no-data view and hides the list, but
                // leaves the adapter's old items in place.
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<WalletDetailsBean> mWalletDetailsBeanList=new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        WalletDetailsBean walletDetailsBean = new WalletDetailsBean();
                        JSONObject dateListObject = jsonArray.optJSONObject(i);
                        // Each field is read with opt calls, so a missing one becomes 0 or an
                        // empty string instead of failing the whole parse.
                        walletDetailsBean.setId(dateListObject.optInt("id"));
                        walletDetailsBean.setAmount(dateListObject.optString("amount"));
                        walletDetailsBean.setUser_id(dateListObject.optInt("user_id"));
                        walletDetailsBean.setType(dateListObject.optString("type"));
                        walletDetailsBean.setTransaction_money_records_type(dateListObject.optString("transaction_money_records_type"));
                        walletDetailsBean.setTransaction_money_records_id(dateListObject.optInt("transaction_money_records_id"));
                        walletDetailsBean.setCreatetime(dateListObject.optString("createtime"));
                        walletDetailsBean.setTitle(dateListObject.optString("title"));
                        walletDetailsBean.setType_cate(dateListObject.optString("type_cate"));
                        walletDetailsBean.setType_name(dateListObject.optString("type_name"));
                        mWalletDetailsBeanList.add(walletDetailsBean);
                    }
                    // setData replaces what the adapter held, e.g. after switching the filter from
                    // all to income only income rows remain.
                    walletDetailsAdapter.setData(mWalletDetailsBeanList);
                    layoutNoDataRoot.setVisibility(View.GONE);
                    springView.setVisibility(View.VISIBLE);
                } else {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("暂无明细哦");
                    springView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 非第一页，并且请求success后的执行方法
     *
     * @param string
     */
    private void analyzeWalletDetailMore(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONArray jsonArray = dataObject.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<WalletDetailsBean> mWalletDetailsBeanList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        WalletDetailsBean walletDetailsBean = new WalletDetailsBean();
                        JSONObject dateListObject = jsonArray.optJSONObject(i);
                        walletDetailsBean.setId(dateListObject.optInt("id"));
                        walletDetailsBean.setAmount(dateListObject.optString("amount"));
                        walletDetailsBean.setUser_id(dateListObject.optInt("user_id"));
                        walletDetailsBean.setType(dateListObject.optString("type"));
                        walletDetailsBean.setTransaction_money_records_type(dateListObject.optString("transaction_money_records_type"));
                        walletDetailsBean.setTransaction_money_records_id(dateListObject.optInt("transaction_money_records_id"));
                        walletDetailsBean.setCreatetime(dateListObject.optString("createtime"));
                        walletDetailsBean.setTitle(dateListObject.optString("title"));
                        walletDetailsBean.setType_cate(dateListObject.optString("type_cate"));
                        walletDetailsBean.setType_name(dateListObject.optString("type_name"));
                        mWalletDetailsBeanList.add(walletDetailsBean);
                    }
                    // addData appends this page after the rows already shown.
                    walletDetailsAdapter.addData(mWalletDetailsBeanList);
                } else {
                    // An empty page leaves the list as it is, gives its number back and shows a
                    // toast.
                    page--;
                    ToastUtil.show(WalletActivity.this, "没有更多了~");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void setContext(AccountActivity context) {
        accountActivity = context;
    }

    /**
     * Static, so it can be called without an instance; the null check makes it do nothing before
     * initView has run.
     */
    public static void hideFrameLayout() {
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.INVISIBLE);
            frameLayoutGroup.setClickable(false);
            xt_rl_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inverse of hideFrameLayout, except the main content becomes GONE rather than merely hidden,
     * so it takes no layout space while the child is shown.
     */
    public void showFrameLayout() {
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.VISIBLE);
            frameLayoutGroup.setClickable(true);
            xt_rl_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_wallet"));
        // Must follow super.onCreate and come before any startActivity on the manager, which the
        // pay button issues later.
        localActivityManager.dispatchCreate( savedInstanceState );
        // initView has to run first: the listeners and the first replies touch the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    /**
     * Tracks whether the filter popup is open; the popup's dismiss listener also resets it, so
     * dismissals not made through the label keep it in step.
     */
    private boolean isShowPopwind = false;

    private void initListener() {
        tvCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow icon on the filter label points up while the popup is open and down
                // otherwise.
                if (isShowPopwind) {
                    if (popWnd != null)
                        popWnd.dismiss();
                    isShowPopwind = false;

                    setTextDrawbale(getResources().getDrawable(getDrawable("xt_wallet_down")), tvCondition);
                } else {
                    showPopWind(tvCondition);
                    isShowPopwind = true;

                    setTextDrawbale(getResources().getDrawable(getDrawable("xt_wallet_up")), tvCondition);
                }
            }
        });

        xtPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopwind( );
                // Clearing the frame first keeps only one child window in it when the button is
                // tapped again.
                frameLayoutGroup.removeAllViews( );
                Intent intent =new Intent( WalletActivity.this,BalanceRechargeActivity.class );
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.putExtra( "money",money );
                BalanceRechargeActivity.setContext(WalletActivity.this);
                // The fixed id lets the manager keep one recharge child; its decor view is what
                // gets shown in the frame.
                Window window = localActivityManager.startActivity( "BalanceRechargeActivity", intent );
                frameLayoutGroup.addView(window.getDecorView( ));
                showFrameLayout( );
            }
        });
        ll_back.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick(View view) {
                // The popup is closed before leaving so it does not remain on screen once the
                // frame is hidden.
                WalletActivity.dismissPopwind();
                AccountActivity.hideFrameLayout();
            }
        } );
    }


    /**
     * 初始化控件
     */
    private void initView() {
        frameLayoutGroup =  findViewById(getId("xt_frame_layout_wallet_group"));
        xt_rl_view = findViewById(getId("xt_rl_view"));
        ll_back = (LinearLayout) findViewById( getId( "ll_back" ) );
        tvOver = findViewById(getId( "xt_tv_over"));
        xtPay = findViewById(getId( "xt_tv_pay"));
        tvCondition = findViewById(getId("xt_tv_condition"));
        springView = findViewById(getId("xt_wallet_spring"));
        listView = findViewById(getId("xt_wallet_list"));
        layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
        tvNoData = findViewById(getId("xt_tv_no_data"));
        // FOLLOW type with simple header and footer gives pull-to-refresh and pull-up load-more,
        // both routed to onFreshListener.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        // One adapter for the whole activity; first-page replies replace its data and later pages
        // append to it.
        walletDetailsAdapter = new WalletDetailsAdapter(WalletActivity.this, 0);
        listView.setAdapter(walletDetailsAdapter);
    }


    private void showPopWind(final TextView anchor) {
        View popView = LayoutInflater.from(this).inflate( getLayout("xt_popwind_wallet_type"), null);
        ListView listView = popView.findViewById(getId("list"));
        setList(listView);
        popWnd = new PopupWindow(this);
        popWnd.setContentView(popView);
        // The popup matches the label's width and drops below it with a small offset.
        popWnd.setWidth(anchor.getWidth());
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setOutsideTouchable(false);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.showAsDropDown(anchor, -20, -30);
        // Runs on every dismissal, whether from the label toggle, an item tap or dismissPopwind,
        // so the flag and the arrow are reset in one place.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
                setTextDrawbale(getResources().getDrawable(getDrawable("xt_wallet_down")), anchor);
            }
        });

    }

    public static void dismissPopwind() {
        if (popWnd != null)
            popWnd.dismiss();
    }

    private void setTextDrawbale(Drawable drawableRight, TextView tvCondition) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; unset bounds would draw nothing.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        tvCondition.setCompoundDrawables(null, null, drawableRight, null);
    }

    private void setList(ListView list) {
        // The labels double as keys for the switch below, so editing one here needs the same edit
        // there.
        final List<String> items = new ArrayList<>();
        items.add("全部");
        items.add("收入");
        items.add("支出");
        list.setAdapter(new WalletDescriptionTypeAdapter(WalletActivity.this, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemDesc = items.get(position);
                // Example: tapping the second row, income, sets type to 1 and reloads page 1 with
                // that filter.
                switch (itemDesc) {
                    case "全部":
                        type = 0;
                        break;
                    case "收入":
                        type = 1;
                        break;
                    case "支出":
                        type = 2;
                        break;
                    default:
                        break;
                }
                // The reload resets page to 1, so a later load-more continues within the newly
                // chosen filter.
                loadWalletDetail();
                tvCondition.setText(itemDesc);
                popWnd.dismiss();
            }
        });
    }

    protected void initData() {
        LoginUserModel userModel = LoginUserModel.getInstance();

        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            // The balance request is sent before the records request; replies are matched by tag,
            // so their arrival order does not matter.
            HttpCom.POST(NetRequestURL.getWalletUserInfo, this, params, "getWalletUserInfo");
        } else {
            ToastUtil.show(WalletActivity.this, "请先登录");
        }

        loadWalletDetail();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        // Every outcome stops the refresh or load-more spinner before anything else.
        springView.onFinishFreshAndLoad();
        // Example: a failed load-more for page 3 takes page back to 2, so the next pull-up asks
        // for page 3 again.
        if (tag.equals("getMoneyDetailMore")) {
            page--;
        }
        LogUtils.e(TAG, ":取消网络请求");
    }

    @Override
    public void onFailure(String ex, String tag) {
        springView.onFinishFreshAndLoad();
        if (tag.equals("getMoneyDetailMore")) {
            page--;
        }
        LogUtils.e(TAG, tag + "--->:" +ex);
    }

    @Override
    public void onSuccess(String string, String tag) {
        // Tags are checked one by one; a tag matching none of the three is ignored.
        springView.onFinishFreshAndLoad();
        if (tag.equals("getWalletUserInfo")) {
            LogUtils.logerI(TAG,"钱包信息：" + string);
            analyzeWalletInfo(string);
        }
        if (tag.equals("getMoneyDetail")) {
            LogUtils.logerI(TAG,"钱包明细：" + string);
            analyzeWalletDetail(string);
        }
        if (tag.equals("getMoneyDetailMore")) {
            LogUtils.logerI(TAG,"更多钱包明细：" + string);
            analyzeWalletDetailMore(string);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing isFinishing lets the manager finish the child activity when this one is really
        // closing.
        localActivityManager.dispatchDestroy(isFinishing());
        LogUtils.e(TAG,"WalletActivity我的钱包 onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG,"WalletActivity我的钱包 onPause");
        // onPause hides the main content and onResume shows it again, regardless of whether the
        // child frame is open.
        xt_rl_view.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //必须调用setIntent(intent)更新intent,否则后面getIntent.getExtras()获取的都是第一次intent的值
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG,"WalletActivity我的钱包 onResume");
        xt_rl_view.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e(TAG,"WalletActivity我的钱包 onStop");
    }
}
