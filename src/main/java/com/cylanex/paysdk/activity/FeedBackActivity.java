/*
 * Shows the signed-in user's feedback entries as a paged, pull-to-refresh list and hands a tapped
 * entry to the hosting MessageActivity for its detail view. initData always asks for page 1, from
 * onCreate, onResume, onNewIntent and pull-down refresh. loadMore asks for the next page on
 * pull-up. HttpCom sends each reply back through the NetWorkCallback methods with the tag given to
 * POST, and onSuccess uses that tag to either replace or extend the list. The page counter is the
 * state shared by these paths: requests move it, and the reply handlers give a load-more step back
 * when it fails.
 */
package com.cylanex.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.FeedBackAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.FeedBackBean;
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
 * HttpCom reports results to this object through onSuccess, onFailure and onCancelled, passing
 * back the tag given to POST so each handler can tell a first-page reply from a load-more reply.
 */
public class FeedBackActivity extends XTBaseActivity implements Serializable, NetWorkCallback {
    private static final String TAG = "FeedBackActivity";
    public FrameLayout frameLayoutFeedbackGroup;

    private SpringView xtFeedbackSpring;
    private ListView xtFeedbackList;

    /**
     * Item clicks look up rows here by position. A page-1 reply replaces this list outright, and
     * each load-more reply appends to it.
     */
    private List<FeedBackBean> feedbackList = new ArrayList<>();
    private FeedBackAdapter feedbackListAdapter;
    /**
     * Holds the entry most recently tapped in the list.
     */
    FeedBackBean feedBackBean;


    /**
     * Static reference set through setContext. Taps on entries that have a reply do nothing
     * further until it is set.
     */
    private static MessageActivity messageActivity;

    public static void setContext(MessageActivity context) { // 由主界面传参。
        messageActivity = context;
    }


    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private ImageView ivNoDataIcon;

    /**
     * Number of the last page requested, counted from 1.
     */
    private int page = 1;
    /**
     * Created with this activity as parent and single mode on; onCreate forwards the saved state
     * to it.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_feedback"));

        // Forwards the saved state before the views are set up and the first request is sent.
        localActivityManager.dispatchCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {



        frameLayoutFeedbackGroup = (FrameLayout) findViewById(getId("frameLayout_feedback_group"));
        //刷新加载
        xtFeedbackSpring = (com.cylanex.paysdk.view.spring.SpringView) findViewById(getId("xt_feedback_spring"));
        xtFeedbackList = (ListView) findViewById(getId("xt_feedback_list"));

        layoutNoDataRoot = (RelativeLayout) findViewById(getId("xt_layout_no_data_root"));
        tvNoData = (TextView) findViewById(getId("xt_tv_no_data"));
        ivNoDataIcon = (ImageView) findViewById(getId("xt_iv_no_data_icon"));
        // The placeholder icon is set once here; onSuccess sets its text each time it shows the
        // placeholder.
        ivNoDataIcon.setImageResource(getDrawable("xt_no_data_msg"));


        //初始化
        xtFeedbackSpring.setType(SpringView.Type.FOLLOW);
        //设置监听
        xtFeedbackSpring.setListener(onFreshListener);
        //添加头
        xtFeedbackSpring.setHeader(new SimpleHeader(this));
        //添加尾
        xtFeedbackSpring.setFooter(new SimpleFooter(this));

        feedbackListAdapter = new FeedBackAdapter(this);
        xtFeedbackList.setAdapter(feedbackListAdapter);

        xtFeedbackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e(TAG, "点击了第" + position + "个");
                {

                    // An entry with status 0 only shows a "no reply yet" toast. Any other status
                    // passes the entry and this activity to MessageActivity.
                    if (feedbackList != null) {
                        feedBackBean = feedbackList.get(position);
                        if (feedBackBean.getStatus() == 0) {
                            ToastUtil.show(FeedBackActivity.this, "该问题暂无回复！");
                            return;
                        }
                        if (messageActivity != null) {
                            messageActivity.showFeedBackDetActivity(feedBackBean, FeedBackActivity.this);
                        }
                    }
                }
            }
        });

    }

    /**
     * Requires only a non-empty token, whereas initData also checks the sub-user uid. If page is
     * 1, this request asks for page 2.
     */
    private void loadMore() {
        // The page counter goes up before the login check; a rejected, failed or empty request
        // gives it back. Only initData resets it to 1.
        page++;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", loginUserModel.getToken());
            map.put("page", page + "");
            map.put("user_play", LoginSubUserModel.getInstance().getUid());
            // Same filter as initData. The tag "getFeedBackLoadMore" routes the reply to the
            // append branch of onSuccess.
            HttpCom.POST(NetRequestURL.getFeedBack, FeedBackActivity.this, map, "getFeedBackLoadMore");
        } else {
            page--;
            ToastUtil.show(FeedBackActivity.this, "请先登录");
        }

    }

    /**
     * 客服(反馈)列表数据
     * 用于显示是否有服务人员给用户回复信息
     */
    public void initData() {
        // Resetting here means the next loadMore asks for page 2, whatever was loaded before.
        page = 1;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        // Both the token and the sub-user uid must be non-empty. Otherwise no request is sent and
        // only the login toast appears.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken()) && loginSubUserModel != null && !android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", loginUserModel.getToken());
            map.put("page", page + "");
            map.put("user_play", loginSubUserModel.getUid());
            HttpCom.POST(NetRequestURL.getFeedBack, FeedBackActivity.this, map, "getFeedBack");
        } else {
            ToastUtil.show(FeedBackActivity.this, "请先登录");
        }

    }

    /**
     * Stops the header and footer spinners before parsing, whichever tag the reply carries.
     */
    @Override
    public void onSuccess(String result, String tag) {
        //停止刷新
        xtFeedbackSpring.onFinishFreshAndLoad();
        LogUtils.i(TAG, "FeedBack列表数据：" + result);
        // Handles the page-1 reply, sent by initData.
        if ("getFeedBack".equals(tag)) {//初始化或刷新
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // For a non-200 code the server's msg is toasted, and the current list and
                // placeholder are left as they are.
                if (code == 200) {//成功
                    //处理数据
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                    int total = jsonObject_data.optInt("total");
                    int readTotal = jsonObject_data.optInt("readTotal");
                    // A new list replaces the old one, so a refresh drops every page loaded before
                    // it.
                    feedbackList = new ArrayList<>();
                    JSONArray jsonArray_opinionList = jsonObject_data.optJSONArray("opinionList");
                    // A null or empty opinionList switches to the placeholder and hides the list.
                    if (jsonArray_opinionList != null && jsonArray_opinionList.length() > 0) {
                        for (int i = 0; i < jsonArray_opinionList.length(); i++) {
                            JSONObject jsonObject_opinion = jsonArray_opinionList.optJSONObject(i);
                            FeedBackBean feedBackBean = new FeedBackBean();
                            feedBackBean.setId(jsonObject_opinion.optInt("id"));
                            feedBackBean.setMessage(jsonObject_opinion.optString("message"));
                            feedBackBean.setReplymessage(jsonObject_opinion.optString("replymessage"));
                            feedBackBean.setStatus(jsonObject_opinion.optInt("status"));
                            feedBackBean.setCreatetime(jsonObject_opinion.optString("createtime"));
                            feedBackBean.setIs_read(jsonObject_opinion.optInt("is_read"));

                            feedbackList.add(feedBackBean);
                        }
                        feedbackListAdapter.setData(feedbackList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xtFeedbackSpring.setVisibility(View.VISIBLE);
                    } else {
                        //处理无数据
                        tvNoData.setText("暂无相关消息哦");
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        xtFeedbackSpring.setVisibility(View.GONE);
                    }


                } else {
                    ToastUtil.show(FeedBackActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tvNoData.setText("暂无相关消息哦");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                xtFeedbackSpring.setVisibility(View.GONE);
            }

        }

        // This is a separate check rather than an else branch. Since a tag matches only one of the
        // two, only one block runs per reply.
        if ("getFeedBackLoadMore".equals(tag)) {//加载更多
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 200) {//成功
                    //处理数据
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                    int total = jsonObject_data.optInt("total");
                    int readTotal = jsonObject_data.optInt("readTotal");
                    List<FeedBackBean> feedbackLoadMoreList = new ArrayList<>();//加载更多数据
                    JSONArray jsonArray_opinionList = jsonObject_data.optJSONArray("opinionList");
                    if (jsonArray_opinionList != null && jsonArray_opinionList.length() > 0) {
                        for (int i = 0; i < jsonArray_opinionList.length(); i++) {
                            JSONObject jsonObject_opinion = jsonArray_opinionList.optJSONObject(i);
                            FeedBackBean feedBackBean = new FeedBackBean();
                            feedBackBean.setId(jsonObject_opinion.optInt("id"));
                            feedBackBean.setMessage(jsonObject_opinion.optString("message"));
                            feedBackBean.setReplymessage(jsonObject_opinion.optString("replymessage"));
                            feedBackBean.setStatus(jsonObject_opinion.optInt("status"));
                            feedBackBean.setCreatetime(jsonObject_opinion.optString("createtime"));
                            feedBackBean.setIs_read(jsonObject_opinion.optInt("is_read"));

                            feedbackLoadMoreList.add(feedBackBean);
                        }
                        // The rows are added to the field list as well as the adapter, so a lookup
                        // by click position also reaches the new rows.
                        feedbackList.addAll(feedbackLoadMoreList);
                        feedbackListAdapter.addData(feedbackLoadMoreList);
                    } else {
                        // An empty page gives its number back, so the next load-more asks for it
                        // again.
                        page--;
                        ToastUtil.show(FeedBackActivity.this, "没有更多了~");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the spinners. A failed load-more gives its page number back; a failed page-1 request
     * keeps page at 1.
     */
    @Override
    public void onFailure(String result, String tag) {
        xtFeedbackSpring.onFinishFreshAndLoad();
        if ("getFeedBackLoadMore".equals(tag)) {
            page--;
        }
        ToastUtil.show(FeedBackActivity.this, "网络异常");
    }

    /**
     * Same bookkeeping as onFailure, but without a toast.
     */
    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        xtFeedbackSpring.onFinishFreshAndLoad();
        if ("getFeedBackLoadMore".equals(tag)) {
            page--;
        }
    }

    /**
     * This also runs right after onCreate, so on first start page 1 is requested from both
     * methods. Each return to the foreground reloads the first page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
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
        LogUtils.e(TAG, "onDestroy");
    }

    /**
     * Makes the new intent the one getIntent returns, then reloads from page 1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    /**
     * Hides the group frame and makes it stop taking clicks; showFrameLayout undoes both.
     */
    public void hideFrameLayout() {
        if (frameLayoutFeedbackGroup != null) {
            frameLayoutFeedbackGroup.setVisibility(View.INVISIBLE);
            frameLayoutFeedbackGroup.setClickable(false);
        }
    }

    public void showFrameLayout() {
        if (frameLayoutFeedbackGroup != null) {
            frameLayoutFeedbackGroup.setVisibility(View.VISIBLE);
            frameLayoutFeedbackGroup.setClickable(true);
        }

    }


    /**
     * Pull-down refreshes from page 1 and pull-up fetches the next page. Both paths end in
     * onSuccess, onFailure or onCancelled, which stop the spinners.
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            initData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

}
