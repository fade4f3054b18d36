/*
 * Switches the welfare tab's body between embedded pages and two paged lists that it loads itself.
 * The embedded pages are started through a LocalActivityManager, and their decor views are added
 * to a frame. Radio-group checks pick what is shown. Pull-to-refresh and load-more on the two
 * lists post requests through HttpCom with a tag string, and one shared callback routes each reply
 * by that tag, builds beans and fills the adapter. discountPage and movablePage hold the page last
 * asked for: they are reset on a first-page load and given back when a load-more brings nothing.
 */
package com.cylanex.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cylanex.paysdk.adapter.DiscountAdapter;
import com.cylanex.paysdk.adapter.MovableAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.AdvisoryBean;
import com.cylanex.paysdk.bean.DiscountBean;
import com.cylanex.paysdk.bean.MovableBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.callback.GetCouponsCallback;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.view.spring.SimpleFooter;
import com.cylanex.paysdk.view.spring.SimpleHeader;
import com.cylanex.paysdk.view.spring.SpringView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 游戏中心（福利）: the welfare tab of MenuActivity. Its own tab row switches between embedded pages
 * (recommended games, news, trades, gifts, rebates) and two lists it keeps itself (the coupon
 * centre and the events list). A news article opens in a full-screen frame on top, which the
 * detail page's Back closes through the static hideFrameLayoutFull.
 */
public class GameActivity extends XTBaseActivity implements Serializable {

    private static final String TAG = "GameActivity";

    /**
     * Hosts the sub-pages and the detail page; it receives the create, resume and stop dispatches
     * from this activity.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    /**
     * Its checked button decides which embedded page or own list fills the body; see initListener.
     */
    private RadioGroup radioGroup;
    //嵌入的子页面
    private FrameLayout frameLayoutContent;
    /**
     * Static so the static hideFrameLayoutFull can reach it; it points to the view of the most
     * recently created GameActivity.
     */
    private static FrameLayout frameLayoutFull;

    //优惠券领取列表
    private SpringView discountSpringView;
    private DiscountAdapter discountAdapter;
    /**
     * Last coupon page requested: loadDiscount sets it to 1, loadMoreDiscount raises it before
     * sending, and givePageBack lowers it when that load-more fails or returns no rows.
     */
    private int discountPage = 1;

    //活动列表
    private SpringView movableSpringView;
    private MovableAdapter movableAdapter;
    /**
     * Same rule as discountPage, for the events list, driven by loadMovable, loadMoreMovable and
     * givePageBack.
     */
    private int movablePage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_game"));
        // Must run before any localActivityManager.startActivity call.
        localActivityManager.dispatchCreate(savedInstanceState);
        // The sub-pages hand their taps and dialogs to this activity, so it is passed in before any
        // of them starts.
        RecommendActivity.setContext(this);
        AdvisoryActivity.setContext(this);
        TransactionActivity.setContext(this);
        // initView must run before initListener and showPage, which both use the views and
        // adapters it assigns; run earlier, they would hit null fields.
        initView();
        initListener();
        // The recommended games are the default page.
        showPage("RecommendActivity", RecommendActivity.class);
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(getId("xt_rg_game"));
        frameLayoutContent = (FrameLayout) findViewById(getId("xt_fl_game_content"));
        // Each new GameActivity overwrites the static field, so hideFrameLayoutFull acts on the
        // latest instance's frame.
        frameLayoutFull = (FrameLayout) findViewById(getId("xt_fl_game_full"));

        discountSpringView = (SpringView) findViewById(getId("xt_discount_spring_view"));
        // Kept local: rows come from discountAdapter, and claim taps arrive through the adapter's
        // callback rather than the list view.
        ListView discountListView = (ListView) findViewById(getId("xt_discount_list_view"));
        discountSpringView.setType(SpringView.Type.FOLLOW);
        discountSpringView.setHeader(new SimpleHeader(this));
        discountSpringView.setFooter(new SimpleFooter(this));
        discountAdapter = new DiscountAdapter(this);
        discountListView.setAdapter(discountAdapter);

        movableSpringView = (SpringView) findViewById(getId("xt_movable_spring_view"));
        ListView movableListView = (ListView) findViewById(getId("xt_movable_list_view"));
        movableSpringView.setType(SpringView.Type.FOLLOW);
        movableSpringView.setHeader(new SimpleHeader(this));
        movableSpringView.setFooter(new SimpleFooter(this));
        movableAdapter = new MovableAdapter(this);
        movableListView.setAdapter(movableAdapter);

        // Starts hidden; only showAdvisoryInfoActivity makes it visible.
        hideFrameLayoutFull();
    }

    private void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch compares the checked id with one looked-up id; an id that matches
                // none changes nothing.
                if (checkedId == getId("xt_rb_recommend")) {
                    showPage("RecommendActivity", RecommendActivity.class);
                } else if (checkedId == getId("xt_rb_advisory")) {
                    showPage("AdvisoryActivity", AdvisoryActivity.class);
                } else if (checkedId == getId("xt_rb_transaction")) {
                    showPage("TransactionActivity", TransactionActivity.class);
                } else if (checkedId == getId("xt_rb_gift")) {
                    showPage("GiftActivity", GiftActivity.class);
                } else if (checkedId == getId("xt_rb_rebate")) {
                    // The rebate tab embeds RebateActivityDetailActivity directly.
                    showPage("RebateActivityDetailActivity", RebateActivityDetailActivity.class);
                } else if (checkedId == getId("xt_rb_discount")) {
                    // Every switch to this tab reloads from page 1, so the reply replaces any rows
                    // loaded before.
                    showList(discountSpringView);
                    loadDiscount();
                } else if (checkedId == getId("xt_rb_movable")) {
                    showList(movableSpringView);
                    loadMovable();
                }
            }
        });

        discountSpringView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh restarts at page 1, while a load-more asks for the next
                // page.
                loadDiscount();
            }

            @Override
            public void onLoadmore() {
                loadMoreDiscount();
            }
        });

        movableSpringView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadMovable();
            }

            @Override
            public void onLoadmore() {
                loadMoreMovable();
            }
        });

        // Claims start from a row of the coupon list and reach receiveCoupon through the adapter.
        discountAdapter.setGetCouponsCallback(new GetCouponsCallback() {
            @Override
            public void getCoupons(DiscountBean bean) {
                receiveCoupon(bean);
            }
        });
    }

    /**
     * Shows an embedded sub-page in the content frame; the container is cleared first, so only one
     * page view is shown at a time.
     */
    private void showPage(String id, Class<?> cls) {
        // Both own lists are hidden so that only the content frame shows.
        discountSpringView.setVisibility(View.GONE);
        movableSpringView.setVisibility(View.GONE);
        frameLayoutContent.setVisibility(View.VISIBLE);
        // Clearing first keeps the previous page's decor view from staying under the new one.
        frameLayoutContent.removeAllViews();
        Intent intent = new Intent(this, cls);
        // With FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager finishes a page already started under
        // the same id and starts it anew rather than reusing it (unless the page is single-top),
        // so a tab switch reruns the page's onCreate and first load.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id string keys the page inside the manager; the decor view of its window is what
        // gets shown.
        frameLayoutContent.addView(localActivityManager.startActivity(id, intent).getDecorView());
    }

    /**
     * Shows one of this activity's own lists in place of the sub-pages.
     */
    private void showList(SpringView springView) {
        // Hiding the frame only takes the embedded page out of sight; the manager still holds it.
        frameLayoutContent.setVisibility(View.GONE);
        // Comparing references makes exactly one list visible, the one passed in.
        discountSpringView.setVisibility(springView == discountSpringView ? View.VISIBLE : View.GONE);
        movableSpringView.setVisibility(springView == movableSpringView ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens one news article over the whole page; AdvisoryInfoActivity's Back closes it again.
     */
    public void showAdvisoryInfoActivity(AdvisoryBean bean) {
        // A previous article's view is dropped before the new one is added.
        frameLayoutFull.removeAllViews();
        Intent intent = new Intent(this, AdvisoryInfoActivity.class);
        intent.putExtra("advisoryBean", bean);
        // The activity itself travels as a Serializable extra, which the class can do because it
        // implements Serializable.
        intent.putExtra("gameContext", this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed id together with CLEAR_TOP starts a fresh detail page for each article instead
        // of showing the last one.
        frameLayoutFull.addView(localActivityManager.startActivity("AdvisoryInfoActivity", intent).getDecorView());
        frameLayoutFull.setVisibility(View.VISIBLE);
        // A clickable frame takes the touches its children leave unhandled, so they don't reach
        // the page beneath while the article is open.
        frameLayoutFull.setClickable(true);
    }

    //隐藏全屏的详情页
    public static void hideFrameLayoutFull() {
        // Null until a GameActivity has run initView; in that case the call does nothing.
        if (frameLayoutFull != null) {
            frameLayoutFull.setVisibility(View.GONE);
            frameLayoutFull.setClickable(false);
        }
    }

    /**
     * 优惠券列表（第一页）
     */
    private void loadDiscount() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Coupons need a logged-in token; with none, no request is sent.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            // Reset so that the next load-more asks for page 2.
            discountPage = 1;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", discountPage + "");
            // mNetworkCallback compares this tag to tell a first page from a load-more.
            HttpCom.POST(NetRequestURL.getCouponList, mNetworkCallback, params, "getCouponList");
        } else {
            // With no request there will be no callback to end the pull, so onFinishFreshAndLoad
            // is called here.
            discountSpringView.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }

    private void loadMoreDiscount() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            // Raised before sending. For example, at page 2 this asks for 3; if page 3 comes back
            // empty or fails, givePageBack sets the counter to 2, so the next load-more asks for 3
            // again.
            discountPage++;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", discountPage + "");
            HttpCom.POST(NetRequestURL.getCouponList, mNetworkCallback, params, "getCouponListLoadMore");
        } else {
            discountSpringView.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * 领取优惠券; an already claimed coupon is not sent again.
     */
    private void receiveCoupon(final DiscountBean bean) {
        // Only 0 means unclaimed; any other value, such as the 1 set below after a claim, stops
        // here.
        if (bean.getIs_receive() != 0) {
            ToastUtil.show(this, "该优惠券已领取");
            return;
        }
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        params.put("coupon_id", bean.getId() + "");
        HttpCom.POST(NetRequestURL.receiveCoupon, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Only code 200 counts as a claim; any other code shows the server's msg and
                    // leaves the row unchanged.
                    if (jsonObj.optInt("code") == 200) {
                        // The bean is the adapter's own item, so the row turns to "已领取".
                        bean.setIs_receive(1);
                        discountAdapter.notifyDataSetChanged();
                        ToastUtil.show(GameActivity.this, "领取成功");
                    } else {
                        ToastUtil.show(GameActivity.this, jsonObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that isn't a JSON object is logged, with no toast.
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "领取优惠券数据解析异常:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String result, String tag) {
                // A failure or cancel is only logged; the coupon stays unclaimed and can be tapped
                // again.
                LogUtils.logerI(TAG, tag + "：" + result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                LogUtils.logerI(TAG, tag + "请求取消");
            }
        }, params, "receiveCoupon");
    }

    /**
     * 活动列表（第一页）
     */
    private void loadMovable() {
        // The events list is fetched without a token, so it loads even when no user is logged in.
        movablePage = 1;
        Map<String, String> params = new HashMap<>();
        params.put("page", movablePage + "");
        HttpCom.POST(NetRequestURL.getEventList, mNetworkCallback, params, "getEventList");
    }

    private void loadMoreMovable() {
        // Same page rule as loadMoreDiscount.
        movablePage++;
        Map<String, String> params = new HashMap<>();
        params.put("page", movablePage + "");
        HttpCom.POST(NetRequestURL.getEventList, mNetworkCallback, params, "getEventListLoadMore");
    }

    /**
     * Shared by the four list requests; receiveCoupon uses its own callback, so its replies never
     * come here.
     */
    private NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // startsWith matches both "getCouponList" and "getCouponListLoadMore".
            if (tag.startsWith("getCouponList")) {
                // Ended first so the pull finishes even on an error code or a parse failure below.
                discountSpringView.onFinishFreshAndLoad();
                boolean more = tag.equals("getCouponListLoadMore");
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optInt("code") == 200) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        // A missing data object or list yields an empty list, not an exception.
                        JSONArray array = data == null ? null : data.optJSONArray("list");
                        List<DiscountBean> list = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                DiscountBean bean = new DiscountBean();
                                bean.setId(item.optInt("id"));
                                bean.setName(item.optString("name"));
                                bean.setAmount(item.optString("amount"));
                                bean.setThreshold(item.optString("threshold"));
                                bean.setRange(item.optString("range"));
                                bean.setExpire(item.optString("expire"));
                                // optInt gives 0 when the field is missing, so such a coupon shows
                                // as unclaimed.
                                bean.setIs_receive(item.optInt("is_receive"));
                                list.add(bean);
                            }
                        }
                        if (more) {
                            if (list.size() > 0) {
                                discountAdapter.addData(list);
                            } else {
                                // An empty load-more page gives its number back, and the rows
                                // already shown stay.
                                givePageBack(tag);
                                ToastUtil.show(GameActivity.this, "没有更多了~");
                            }
                        } else {
                            // A first page replaces the rows even when it is empty, so an empty
                            // reply clears the list.
                            discountAdapter.setData(list);
                            if (list.size() == 0) {
                                ToastUtil.show(GameActivity.this, "暂无优惠券");
                            }
                        }
                    } else {
                        ToastUtil.show(GameActivity.this, jsonObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "优惠券数据解析异常:" + e.getMessage());
                }
            }

            // This is not an else-if, but the two tag families never overlap, so at most one block
            // runs.
            if (tag.startsWith("getEventList")) {
                movableSpringView.onFinishFreshAndLoad();
                boolean more = tag.equals("getEventListLoadMore");
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optInt("code") == 200) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        JSONArray array = data == null ? null : data.optJSONArray("list");
                        List<MovableBean> list = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                MovableBean bean = new MovableBean();
                                // Only the title is taken from each event.
                                bean.setTitle(array.optJSONObject(i).optString("title"));
                                list.add(bean);
                            }
                        }
                        if (more) {
                            if (list.size() > 0) {
                                movableAdapter.addData(list);
                            } else {
                                givePageBack(tag);
                                ToastUtil.show(GameActivity.this, "没有更多了~");
                            }
                        } else {
                            movableAdapter.setData(list);
                            if (list.size() == 0) {
                                ToastUtil.show(GameActivity.this, "暂无活动");
                            }
                        }
                    } else {
                        ToastUtil.show(GameActivity.this, jsonObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "活动数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            // The tag is not checked here, so both lists end their pull whichever request failed.
            discountSpringView.onFinishFreshAndLoad();
            movableSpringView.onFinishFreshAndLoad();
            // givePageBack ignores first-page tags, so only a failed load-more gives its page
            // back.
            givePageBack(tag);
            LogUtils.logerI(TAG, tag + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            discountSpringView.onFinishFreshAndLoad();
            movableSpringView.onFinishFreshAndLoad();
            givePageBack(tag);
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

    /** A load-more that brought no page gives its number back, so the next one asks for it again. */
    private void givePageBack(String tag) {
        // Any other tag, including the first-page ones, leaves both counters as they are.
        if (tag.equals("getCouponListLoadMore")) {
            discountPage--;
        } else if (tag.equals("getEventListLoadMore")) {
            movablePage--;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The embedded pages are forwarded the resume.
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The embedded pages are forwarded the stop.
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes on whether this activity is finishing as the embedded pages are destroyed with
        // it.
        localActivityManager.dispatchDestroy(isFinishing());
    }
}
