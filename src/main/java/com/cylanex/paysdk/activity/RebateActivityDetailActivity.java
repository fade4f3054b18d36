/*
 * Loads a paged list of rebate activities into RebateActivityAdapter. Pull-to-refresh reloads page
 * 1 and pull-up asks for the next page. The list, load-more and apply requests all report to
 * mNetworkCallback, which tells them apart by the tag string handed to HttpCom.POST. The
 * apply-record page is started through a LocalActivityManager, and its window's decor view is
 * placed in frameLayoutRecord while the detail view is hidden. This activity forwards its create,
 * resume, stop and destroy events to that manager.
 */
package com.cylanex.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.RebateActivityAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.GameRebateActivityBean;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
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
 * 返利活动: the game centre's rebate activities, embedded in GameActivity. A manual activity is
 * applied for from its row; the apply records (ApplyRecordActivity) open in this page's own frame,
 * whose Back hides the frame and shows the detail view again.
 */
public class RebateActivityDetailActivity extends XTBaseActivity {

    private static final String TAG = "RebateActivityDetailActivity";

    /**
     * The manager's parent is this activity and single mode is on, so only one embedded activity
     * is resumed at a time. It gets no lifecycle events except those this class dispatches.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    //活动列表所在的详情视图
    private LinearLayout llDetail;
    //申请记录页面
    private FrameLayout frameLayoutRecord;
    private TextView tvApplyRecord;
    private SpringView springView;
    private ListView listView;
    private RebateActivityAdapter rebateActivityAdapter;
    /**
     * The last page requested. initData resets it to 1, and loadMore raises it before sending. The
     * callback lowers it again when a load-more returns nothing or fails, so the next pull-up asks
     * for the same page: page 3 is loaded, pull-up sends 4, an empty list puts it back to 3.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_rebate_detail"));
        // Must run before showApplyRecord starts any embedded activity through the manager.
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        llDetail = (LinearLayout) findViewById(getId("xt_ll_rebate_detail"));
        frameLayoutRecord = (FrameLayout) findViewById(getId("xt_fl_rebate_record"));
        tvApplyRecord = (TextView) findViewById(getId("xt_tv_apply_record"));
        springView = (SpringView) findViewById(getId("xt_rebate_spring_view"));
        listView = (ListView) findViewById(getId("xt_rebate_list_view"));

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        rebateActivityAdapter = new RebateActivityAdapter(this);
        listView.setAdapter(rebateActivityAdapter);

        // The record frame starts hidden, so only the activity list is visible at first.
        hideFrameLayout();
    }

    private void initListener() {
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadmore() {
                loadMore();
            }
        });

        tvApplyRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApplyRecord();
            }
        });

        rebateActivityAdapter.setOnClickRebateApplyListener(new RebateActivityAdapter.OnClickRebateApplyListener() {
            @Override
            public void OnClickRebateApply(GameRebateActivityBean gameRebateActivityBean) {
                rebateApply(gameRebateActivityBean);
            }
        });
    }

    /**
     * 返利活动列表（第一页）
     */
    private void initData() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Without a login token no request is sent, so no callback will end the spring view's
        // refresh animation; it is ended here instead.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            page = 1;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            // This tag makes the callback replace the adapter's data instead of appending to it.
            HttpCom.POST(NetRequestURL.getRebateActivityList, mNetworkCallback, params, "getRebateActivityList");
        } else {
            springView.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }

    private void loadMore() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            // Raised before the request; mNetworkCallback undoes it on an empty result, failure or
            // cancel.
            page++;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            // A tag of its own so the callback appends results and knows to roll page back.
            HttpCom.POST(NetRequestURL.getRebateActivityList, mNetworkCallback, params, "getRebateActivityListLoadMore");
        } else {
            springView.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * 申请返利 for the current sub-account; the server takes the role from what setUserPlayInfo
     * reported. A successful apply opens the apply records, where the new record shows.
     */
    private void rebateApply(GameRebateActivityBean bean) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        // Applying needs both the account token and the sub-account uid; if either is missing,
        // nothing is sent.
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())
                || loginSubUserModel == null || TextUtils.isEmpty(loginSubUserModel.getUid())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        params.put("user_play", loginSubUserModel.getUid());
        params.put("activity_id", bean.getId() + "");
        HttpCom.POST(NetRequestURL.rebateApply, mNetworkCallback, params, "rebateApply");
    }

    private void showApplyRecord() {
        // Clears any earlier record view so the frame never holds more than one page.
        frameLayoutRecord.removeAllViews();
        // The record dialog is built on the hosting GameActivity; Back comes back to this page.
        ApplyRecordActivity.setActivity(getParent(), this);
        Intent intent = new Intent(this, ApplyRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A new page each time: a reused one would only get onNewIntent and keep its old records.
        localActivityManager.destroyActivity("ApplyRecordActivity", true);
        // startActivity returns the embedded activity's Window; its decor view becomes the frame's
        // only child.
        frameLayoutRecord.addView(localActivityManager.startActivity("ApplyRecordActivity", intent).getDecorView());
        frameLayoutRecord.setVisibility(View.VISIBLE);
        frameLayoutRecord.setClickable(true);
        // The list is hidden while records show. hideFrameLayout and setShowDetailView are public
        // so the record page's Back can undo both.
        setShowDetailView(false);
    }

    //隐藏申请记录页面
    public void hideFrameLayout() {
        // Restores only the frame; the detail view needs a separate setShowDetailView(true).
        frameLayoutRecord.setVisibility(View.GONE);
        frameLayoutRecord.setClickable(false);
    }

    public void setShowDetailView(boolean show) {
        llDetail.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // The apply response is handled apart and returns early: it leaves page and the spring
            // view alone. Code 200 opens the records, and any other code shows the server's msg.
            if ("rebateApply".equals(tag)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optInt("code") == 200) {
                        ToastUtil.show(RebateActivityDetailActivity.this, "申请成功");
                        showApplyRecord();
                    } else {
                        ToastUtil.show(RebateActivityDetailActivity.this, jsonObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            // Ends the refresh or load animation before parsing, so an error code or a parse
            // exception still leaves the list idle.
            springView.onFinishFreshAndLoad();
            try {
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.optInt("code") != 200) {
                    ToastUtil.show(RebateActivityDetailActivity.this, jsonObj.optString("msg"));
                    return;
                }
                JSONObject data = jsonObj.optJSONObject("data");
                // A missing data object or list gives an empty list, which the branches below
                // treat as no results.
                JSONArray array = data == null ? null : data.optJSONArray("list");
                List<GameRebateActivityBean> list = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        GameRebateActivityBean bean = new GameRebateActivityBean();
                        bean.setId(item.optInt("id"));
                        bean.setTitle(item.optString("title"));
                        bean.setType_name(item.optString("type_name"));
                        bean.setPid_type(item.optInt("pid_type"));
                        bean.setActivity_time(item.optInt("activity_time"));
                        bean.setEndtime(item.optLong("endtime"));
                        bean.setIs_read_list(item.optInt("is_read_list"));
                        list.add(bean);
                    }
                }
                // A first-page response replaces everything and shows a notice when empty. For a
                // load-more response, a non-empty page is appended; an empty one steps page back
                // and shows "没有更多了~".
                if ("getRebateActivityList".equals(tag)) {
                    rebateActivityAdapter.setData(list);
                    if (list.size() == 0) {
                        ToastUtil.show(RebateActivityDetailActivity.this, "暂无返利活动");
                    }
                } else if (list.size() > 0) {
                    rebateActivityAdapter.addData(list);
                } else {
                    page--;
                    ToastUtil.show(RebateActivityDetailActivity.this, "没有更多了~");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.logerE(TAG, "返利活动数据解析异常:" + e.getMessage());
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            springView.onFinishFreshAndLoad();
            // Only a failed load-more rolls page back; initData already set page to 1 for a
            // refresh.
            if (tag.equals("getRebateActivityListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG, tag + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            // A cancelled load-more is undone the same way as a failure, so the next pull-up
            // repeats that page.
            springView.onFinishFreshAndLoad();
            if (tag.equals("getRebateActivityListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing() tells the manager whether to finish its embedded activities along with
        // this one.
        localActivityManager.dispatchDestroy(isFinishing());
    }
}
