/*
 * Shows the welfare-coin balance and a paged list of coin records that can be filtered by type.
 * initData requests the balance (getWalletUserInfo) and the first page. A pull to refresh or a new
 * filter reloads page 1 under the tag "getWelfareDetail". A pull to load more asks for the next
 * page under "getWelfareDetailMore". Every reply comes back to this activity's onSuccess,
 * onFailure or onCancelled. Each of these first stops the SpringView animation and then dispatches
 * on the tag. The page and type fields are shared by all requests. page is rolled back when a
 * load-more fails, is cancelled, or returns no records.
 */
package com.cylanex.paysdk.activity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * 福利币: hosted inside AccountActivity's frame. The welfare-coin twin of WalletActivity: the
 * coin balance and a paged, filterable list of coin records; there is no recharge.
 */
public class WelfareCurrencyActivity extends XTBaseActivity implements NetWorkCallback {

    /**
     * Static so that MenuActivity can close it through dismissPopwind when the tab changes.
     */
    private static PopupWindow popWnd;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private TextView tvOver;
    private TextView tvCondition;
    private SpringView springView;
    private ListView listView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private WalletDetailsAdapter walletDetailsAdapter;
    /**
     * Record filter sent to the server: 0 all, 1 income, 2 expense.
     */
    private int type = 0;
    /**
     * The last page asked for. It is reset to 1 on every first-page load, raised before a
     * load-more is sent, and lowered again when that load-more brings nothing, so it tracks the
     * last page actually shown.
     */
    private int page = 1;
    /**
     * Drives the open/close toggle on tvCondition. The popup's dismiss listener also resets it, so
     * closing the popup by any route keeps it correct.
     */
    private boolean isShowPopwind = false;
    private static String TAG = "WelfareCurrencyActivity";

    /**
     * Attached to springView in initView. Pulling down reloads the first page with the current
     * filter; pulling up fetches the next page.
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {

        @Override
        public void onRefresh() {
            loadWelfareDetail();
        }

        @Override
        public void onLoadmore() {
            loadMoreWelfareDetail();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_welfare_currency"));
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(getId("ll_back"));
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));
        tvOver = (TextView) findViewById(getId("xt_tv_over"));
        tvCondition = (TextView) findViewById(getId("xt_tv_condition"));
        springView = (SpringView) findViewById(getId("xt_wallet_spring"));
        listView = (ListView) findViewById(getId("xt_wallet_list"));
        layoutNoDataRoot = (RelativeLayout) findViewById(getId("xt_layout_no_data_root"));
        tvNoData = (TextView) findViewById(getId("xt_tv_no_data"));
        xt_tv_title.setText("福利币");
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        // index 1: coin amounts are shown without their ".00".
        walletDetailsAdapter = new WalletDetailsAdapter(WelfareCurrencyActivity.this, 1);
        // The adapter starts empty. onSuccess fills it with setData for a first page or addData
        // for more.
        listView.setAdapter(walletDetailsAdapter);
    }

    private void initListener() {
        tvCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap on the condition label closes the popup and turns the arrow back
                // down.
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
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WelfareCurrencyActivity.dismissPopwind();
                AccountActivity.hideFrameLayout();
            }
        });
    }

    private void showPopWind(final TextView anchor) {
        View popView = LayoutInflater.from(this).inflate(getLayout("xt_popwind_wallet_type"), null);
        ListView list = (ListView) popView.findViewById(getId("list"));
        setList(list);
        // A new PopupWindow is built on every open, and the static field always points to the
        // newest one.
        popWnd = new PopupWindow(this);
        popWnd.setContentView(popView);
        // The popup is exactly as wide as the condition label it drops from.
        popWnd.setWidth(anchor.getWidth());
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setOutsideTouchable(false);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        // The popup drops below the anchor, shifted 20 px left and 30 px up from the anchor's
        // bottom-left corner.
        popWnd.showAsDropDown(anchor, -20, -30);
        // Any dismissal, whether by an item choice, the toggle or dismissPopwind, resets the flag
        // and points the arrow down again.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
                setTextDrawbale(getResources().getDrawable(getDrawable("xt_wallet_down")), anchor);
            }
        });
    }

    /**
     * Does nothing when no popup has been created yet.
     */
    public static void dismissPopwind() {
        if (popWnd != null)
            popWnd.dismiss();
    }

    private void setTextDrawbale(Drawable drawableRight, TextView tvCondition) {
        // setCompoundDrawables draws only drawables that have bounds, so the bounds are set to the
        // drawable's minimum size first.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        tvCondition.setCompoundDrawables(null, null, drawableRight, null);
    }

    private void setList(ListView list) {
        final List<String> items = new ArrayList<>();
        items.add("全部");
        items.add("收入");
        items.add("支出");
        // The order of these labels fixes the type value that onItemClick sends.
        list.setAdapter(new WalletDescriptionTypeAdapter(WelfareCurrencyActivity.this, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the labels: 0 全部, 1 收入, 2 支出.
                type = position;
                // Changing the filter restarts from page 1 with the new type. The label then shows
                // the chosen entry, and the popup closes.
                loadWelfareDetail();
                tvCondition.setText(items.get(position));
                popWnd.dismiss();
            }
        });
    }

    /**
     * Sends the balance request and the first-page request one after the other, without waiting
     * between them. When no one is logged in, nothing is requested and the list stays empty.
     */
    protected void initData() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            HttpCom.POST(NetRequestURL.getWalletUserInfo, this, params, "getWalletUserInfo");
            loadWelfareDetail();
        } else {
            ToastUtil.show(WelfareCurrencyActivity.this, "请先登录");
        }
    }

    /**
     * 加载福利币明细第一页
     */
    private void loadWelfareDetail() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            // Resetting to 1 here means that a refresh after several load-mores starts over from
            // the first page.
            page = 1;
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            params.put("page", page + "");
            params.put("type", String.valueOf(type));
            HttpCom.POST(NetRequestURL.getWelfareDetail, this, params, "getWelfareDetail");
        } else {
            // No request is sent on this path, so the pull animation is stopped here; no reply
            // will stop it.
            springView.onFinishFreshAndLoad();
            ToastUtil.show(WelfareCurrencyActivity.this, "请先登录");
        }
    }

    /**
     * 加载更多福利币明细
     */
    private void loadMoreWelfareDetail() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            // The page is raised before sending. If pages 1 to 3 are shown, page becomes 4; an
            // empty, failed or cancelled reply sets it back to 3, and the next pull asks for 4
            // again.
            page++;
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            params.put("page", page + "");
            params.put("type", String.valueOf(type));
            HttpCom.POST(NetRequestURL.getWelfareDetail, this, params, "getWelfareDetailMore");
        } else {
            springView.onFinishFreshAndLoad();
            ToastUtil.show(WelfareCurrencyActivity.this, "请先登录");
        }
    }

    private void analyzeWelfareInfo(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // A balance reply with any code other than 200 is ignored, and tvOver keeps its old
            // text.
            if (jsonObject.optInt("code") == 200) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    // The balance is read with optInt, so a missing field shows 0.
                    tvOver.setText(dataObject.optInt("welfare") + "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads data.list of a records reply; null when the reply is not a 200 one.
     */
    private List<WalletDetailsBean> analyzeWelfareDetail(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.optInt("code") != 200) {
                // The server's msg is shown here. Returning null tells onSuccess to leave the
                // current list as it is.
                ToastUtil.show(WelfareCurrencyActivity.this, jsonObject.optString("msg"));
                return null;
            }
            List<WalletDetailsBean> beans = new ArrayList<>();
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // A missing data object or list yields an empty list, which for a first page shows the
            // "暂无明细哦" state.
            JSONArray jsonArray = dataObject == null ? null : dataObject.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    WalletDetailsBean bean = new WalletDetailsBean();
                    // Each field is copied by name with opt reads, so a missing key becomes 0 or
                    // "" and does not stop parsing.
                    bean.setId(item.optInt("id"));
                    bean.setAmount(item.optString("amount"));
                    bean.setUser_id(item.optInt("user_id"));
                    bean.setType(item.optString("type"));
                    bean.setTransaction_money_records_type(item.optString("transaction_money_records_type"));
                    bean.setTransaction_money_records_id(item.optInt("transaction_money_records_id"));
                    bean.setCreatetime(item.optString("createtime"));
                    bean.setTitle(item.optString("title"));
                    bean.setType_cate(item.optString("type_cate"));
                    bean.setType_name(item.optString("type_name"));
                    beans.add(bean);
                }
            }
            return beans;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onSuccess(String result, String tag) {
        // The pull animation is stopped first, whichever request this reply belongs to.
        springView.onFinishFreshAndLoad();
        if (tag.equals("getWalletUserInfo")) {
            LogUtils.logerI(TAG, "福利币余额：" + result);
            analyzeWelfareInfo(result);
        }
        if (tag.equals("getWelfareDetail")) {
            LogUtils.logerI(TAG, "福利币明细：" + result);
            List<WalletDetailsBean> beans = analyzeWelfareDetail(result);
            // null means the error has already been toasted or the body failed to parse. The
            // previous list and page are kept.
            if (beans == null) {
                return;
            }
            if (beans.size() > 0) {
                // setData replaces the list with this first page, and the list is shown instead of
                // the empty-state view.
                walletDetailsAdapter.setData(beans);
                layoutNoDataRoot.setVisibility(View.GONE);
                springView.setVisibility(View.VISIBLE);
            } else {
                // An empty first page hides the list and shows the no-data message.
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无明细哦");
                springView.setVisibility(View.GONE);
            }
        }
        if (tag.equals("getWelfareDetailMore")) {
            LogUtils.logerI(TAG, "更多福利币明细：" + result);
            List<WalletDetailsBean> beans = analyzeWelfareDetail(result);
            if (beans == null) {
                return;
            }
            if (beans.size() > 0) {
                // addData appends the page to the rows already shown.
                walletDetailsAdapter.addData(beans);
            } else {
                // Rolled back so the next load-more asks for the same page again.
                page--;
                ToastUtil.show(WelfareCurrencyActivity.this, "没有更多了~");
            }
        }
    }

    @Override
    public void onFailure(String ex, String tag) {
        springView.onFinishFreshAndLoad();
        // Only a load-more changes page before sending, so only that tag is rolled back.
        if (tag.equals("getWelfareDetailMore")) {
            page--;
        }
        LogUtils.e(TAG, tag + "--->:" + ex);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        springView.onFinishFreshAndLoad();
        // Same rollback as on failure; a cancelled load-more leaves page at the last page shown.
        if (tag.equals("getWelfareDetailMore")) {
            page--;
        }
        LogUtils.e(TAG, ":取消网络请求");
    }
}
