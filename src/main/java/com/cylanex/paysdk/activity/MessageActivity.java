/*
 * Keeps two paged message lists, notices and activity notices, in lists it owns and hands each
 * list whole to its adapter. It also embeds the feedback page through a LocalActivityManager.
 * loadNotice and loadActive record the page they ask for and post with a first-page or load-more
 * tag. One callback picks the list by tag prefix, clears it on a first page and appends rows
 * otherwise. Tapping an unread row shows it in a dialog and posts a read mark; on success the bean
 * is marked read and the menu's red dots are refreshed.
 */
package com.cylanex.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cylanex.paysdk.adapter.PecenterActiveAdapter;
import com.cylanex.paysdk.adapter.PecenterNoticeAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.FeedBackBean;
import com.cylanex.paysdk.bean.PcenterActiveBean;
import com.cylanex.paysdk.bean.PcenterNoticeBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.dialog.ConfirmDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.interfaces.SetRedDotCallbackGameManager;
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
 * 消息中心: the message tab of MenuActivity. Its own tab row switches between the notices, the
 * activity notices (both with read/unread state) and the embedded feedback replies
 * (FeedBackActivity). A reply's detail opens in a full-screen frame on top, which the detail
 * page's Back closes through the static hideFrameLayoutFull.
 */
public class MessageActivity extends XTBaseActivity {

    private static final String TAG = "MessageActivity";

    /**
     * Hosts the feedback page and the reply detail, and receives this activity's create, resume,
     * stop and destroy dispatches.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    private RadioGroup radioGroup;
    //嵌入的客服(反馈)页面
    private FrameLayout frameLayoutContent;
    /**
     * Static so the static hideFrameLayoutFull can reach it; it points to the view of the most
     * recently created MessageActivity.
     */
    private static FrameLayout frameLayoutFull;

    //公告
    private SpringView noticeSpringView;
    private ListView noticeListView;
    private PecenterNoticeAdapter noticeAdapter;
    /**
     * Owned here and handed whole to the adapter after each change; the row click handler indexes
     * it by position.
     */
    private List<PcenterNoticeBean> noticeList = new ArrayList<>();
    /**
     * The page last asked for: loadNotice sets it before sending, and givePageBack lowers it after
     * a load-more that fails or comes back empty.
     */
    private int noticePage = 1;

    //活动
    private SpringView activeSpringView;
    private ListView activeListView;
    private PecenterActiveAdapter activeAdapter;
    private List<PcenterActiveBean> activeList = new ArrayList<>();
    /**
     * Same rule as noticePage, for activity notices.
     */
    private int activePage = 1;

    /**
     * The dialog shown last, kept so that its confirm button can dismiss it.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_message"));
        // Must run before any startActivity call on the manager.
        localActivityManager.dispatchCreate(savedInstanceState);
        // The feedback page reports reply taps back to this activity.
        FeedBackActivity.setContext(this);
        initView();
        initListener();
        // Both lists start loading straight away, and the menu's dots are refreshed.
        initData();
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(getId("xt_rg_message"));
        frameLayoutContent = (FrameLayout) findViewById(getId("xt_fl_message_content"));
        frameLayoutFull = (FrameLayout) findViewById(getId("xt_fl_message_full"));

        noticeSpringView = (SpringView) findViewById(getId("xt_notice_spring_view"));
        noticeListView = (ListView) findViewById(getId("xt_notice_list_view"));
        noticeSpringView.setType(SpringView.Type.FOLLOW);
        noticeSpringView.setHeader(new SimpleHeader(this));
        noticeSpringView.setFooter(new SimpleFooter(this));
        noticeAdapter = new PecenterNoticeAdapter(this);
        noticeListView.setAdapter(noticeAdapter);

        activeSpringView = (SpringView) findViewById(getId("xt_active_spring_view"));
        activeListView = (ListView) findViewById(getId("xt_active_list_view"));
        activeSpringView.setType(SpringView.Type.FOLLOW);
        activeSpringView.setHeader(new SimpleHeader(this));
        activeSpringView.setFooter(new SimpleFooter(this));
        activeAdapter = new PecenterActiveAdapter(this);
        activeListView.setAdapter(activeAdapter);

        // Starts with the detail frame hidden and the notices tab shown.
        hideFrameLayoutFull();
        showTab(noticeSpringView);
    }

    private void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == getId("xt_rb_notice")) {
                    showTab(noticeSpringView);
                } else if (checkedId == getId("xt_rb_active")) {
                    showTab(activeSpringView);
                } else if (checkedId == getId("xt_rb_feedback")) {
                    // The feedback page is started under a fixed id with CLEAR_TOP each time this
                    // tab is picked, so it is finished and started anew rather than reused, unless
                    // it is single-top.
                    showTab(frameLayoutContent);
                    frameLayoutContent.removeAllViews();
                    Intent intent = new Intent(MessageActivity.this, FeedBackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayoutContent.addView(localActivityManager.startActivity("FeedBackActivity", intent).getDecorView());
                }
            }
        });

        noticeSpringView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadNotice(1);
            }

            @Override
            public void onLoadmore() {
                // For example, with noticePage 2 this asks for 3; if page 3 is empty or fails,
                // givePageBack sets noticePage back to 2.
                loadNotice(noticePage + 1);
            }
        });

        activeSpringView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadActive(1);
            }

            @Override
            public void onLoadmore() {
                loadActive(activePage + 1);
            }
        });

        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes noticeList because the adapter's rows were set from that list.
                final PcenterNoticeBean bean = noticeList.get(position);
                // The dialog opens at once; the read mark is sent after it, and only for unread
                // rows.
                showMessage(bean.getTitle(), bean.getDescription());
                if (bean.getIs_read() != 1) {
                    readMessage(bean.getId(), "notice", new Runnable() {
                        @Override
                        public void run() {
                            // The bean is the list's own element, so setting the list again
                            // redraws the row as read.
                            bean.setIs_read(1);
                            noticeAdapter.setData(noticeList);
                        }
                    });
                }
            }
        });

        activeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PcenterActiveBean bean = activeList.get(position);
                showMessage(bean.getTitle(), bean.getDescription());
                if (bean.getIs_read() != 1) {
                    readMessage(bean.getId(), "active", new Runnable() {
                        @Override
                        public void run() {
                            bean.setIs_read(1);
                            activeAdapter.setData(activeList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows one of the three tab views and hides the other two.
     */
    private void showTab(View view) {
        // Reference comparison shows only the view passed in.
        noticeSpringView.setVisibility(view == noticeSpringView ? View.VISIBLE : View.GONE);
        activeSpringView.setVisibility(view == activeSpringView ? View.VISIBLE : View.GONE);
        frameLayoutContent.setVisibility(view == frameLayoutContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the notices and activity notices from page 1 and asks the menu to refresh its red
     * dots, since reading a message or a reply can clear the message-centre dot.
     */
    public void initData() {
        loadNotice(1);
        loadActive(1);
        SetRedDotCallbackGameManager.getInstance().OnUpateGameRefresh();
    }

    /**
     * Opens one reply over the whole page; FeedBackDetActivity's Back closes it again and reloads
     * this page and the feedback list.
     */
    public void showFeedBackDetActivity(FeedBackBean bean, FeedBackActivity feedBackActivity) {
        // Handed over before startActivity, so both are in place when the detail page is created.
        FeedBackDetActivity.setContext(this, feedBackActivity);
        // Any earlier reply's view is removed before the new one is added.
        frameLayoutFull.removeAllViews();
        Intent intent = new Intent(this, FeedBackDetActivity.class);
        intent.putExtra("feedbackBean", bean);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        frameLayoutFull.addView(localActivityManager.startActivity("FeedBackDetActivity", intent).getDecorView());
        frameLayoutFull.setVisibility(View.VISIBLE);
        // Clickable so that touches on it don't fall through to the tabs beneath.
        frameLayoutFull.setClickable(true);
    }

    //隐藏全屏的详情页
    public static void hideFrameLayoutFull() {
        // Null until a MessageActivity has run initView; in that case the call does nothing.
        if (frameLayoutFull != null) {
            frameLayoutFull.setVisibility(View.GONE);
            frameLayoutFull.setClickable(false);
        }
    }

    private void showMessage(String title, String content) {
        // Stored so the confirm listener can dismiss it; the dialog is shown on the parent
        // activity that hosts this tab.
        confirmDialog = new ConfirmDialog.Builder()
                .setTtile(title)
                .setContent(content)
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .show(getParent(), getParent().getFragmentManager());
    }

    /**
     * 公告列表: page 1 replaces the list, later pages append.
     */
    private void loadNotice(int page) {
        // With no token nothing is sent and noticePage is left as it was; the pull is ended here
        // because no callback will end it.
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            noticePage = page;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            // Page 1 gets the first-page tag and any other page the load-more tag; in the
            // callback, that tag decides whether the list is cleared.
            HttpCom.POST(NetRequestURL.getNoticeList, mNetworkCallback, params, page == 1 ? "getNoticeList" : "getNoticeListLoadMore");
        } else {
            noticeSpringView.onFinishFreshAndLoad();
        }
    }

    /**
     * 活动列表: page 1 replaces the list, later pages append.
     */
    private void loadActive(int page) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            activePage = page;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            HttpCom.POST(NetRequestURL.getActiveList, mNetworkCallback, params, page == 1 ? "getActiveList" : "getActiveListLoadMore");
        } else {
            activeSpringView.onFinishFreshAndLoad();
        }
    }

    /**
     * Marks one notice ("notice") or activity notice ("active") read; on success the row turns to
     * "已读" and the menu's red dots are refreshed.
     */
    private void readMessage(int id, String type, final Runnable onRead) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Without a login the row stays unread, and nothing is sent or shown.
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        params.put("id", id + "");
        params.put("type", type);
        HttpCom.POST(NetRequestURL.readMessage, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                try {
                    // Only code 200 marks the row. Otherwise, and on failure, the row stays
                    // unread, and a later tap sends the mark again.
                    if (new JSONObject(result).optInt("code") == 200) {
                        onRead.run();
                        SetRedDotCallbackGameManager.getInstance().OnUpateGameRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result, String tag) {
                LogUtils.logerI(TAG, tag + "：" + result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                LogUtils.logerI(TAG, tag + "请求取消");
            }
        }, params, "readMessage");
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // Any tag not starting with getNoticeList is handled as an activity-notice reply.
            boolean notice = tag.startsWith("getNoticeList");
            // more comes from the tag suffix; the matching spring view's pull is ended next,
            // before any parsing.
            boolean more = tag.endsWith("LoadMore");
            (notice ? noticeSpringView : activeSpringView).onFinishFreshAndLoad();
            try {
                JSONObject jsonObj = new JSONObject(result);
                // A non-200 code shows the server message; the list and the page counter stay as
                // they are.
                if (jsonObj.optInt("code") != 200) {
                    ToastUtil.show(MessageActivity.this, jsonObj.optString("msg"));
                    return;
                }
                JSONObject data = jsonObj.optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("list");
                // A missing data object or list counts as zero rows.
                int count = array == null ? 0 : array.length();
                // An empty load-more gives its page back and keeps the rows, whereas an empty
                // first page still clears the list below.
                if (more && count == 0) {
                    givePageBack(tag);
                    ToastUtil.show(MessageActivity.this, "没有更多了~");
                    return;
                }
                if (notice) {
                    if (!more) {
                        // A first page clears the old rows, so a refresh replaces them rather than
                        // duplicating them.
                        noticeList.clear();
                    }
                    for (int i = 0; i < count; i++) {
                        noticeList.add(read(new PcenterNoticeBean(), array.optJSONObject(i)));
                    }
                    // The whole list is set again after appending; for example, 20 rows plus a
                    // page of 10 gives the adapter 30.
                    noticeAdapter.setData(noticeList);
                } else {
                    if (!more) {
                        activeList.clear();
                    }
                    for (int i = 0; i < count; i++) {
                        activeList.add(read(new PcenterActiveBean(), array.optJSONObject(i)));
                    }
                    activeAdapter.setData(activeList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.logerE(TAG, "消息数据解析异常:" + e.getMessage());
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            // The tag is not checked, so both lists end their pull.
            noticeSpringView.onFinishFreshAndLoad();
            activeSpringView.onFinishFreshAndLoad();
            // givePageBack changes a counter only for a load-more tag.
            givePageBack(tag);
            LogUtils.logerI(TAG, tag + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            noticeSpringView.onFinishFreshAndLoad();
            activeSpringView.onFinishFreshAndLoad();
            givePageBack(tag);
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

    /** A load-more that brought no page gives its number back, so the next one asks for it again. */
    private void givePageBack(String tag) {
        // First-page tags fall through untouched.
        if (tag.equals("getNoticeListLoadMore")) {
            noticePage--;
        } else if (tag.equals("getActiveListLoadMore")) {
            activePage--;
        }
    }

    /** Fills a notice or activity notice from one row of its list. */
    private static <T extends PcenterNoticeBean> T read(T bean, JSONObject item) {
        bean.setId(item.optInt("id"));
        bean.setTitle(item.optString("title"));
        bean.setDescription(item.optString("description"));
        bean.setCreatetime(item.optString("createtime"));
        bean.setIs_read(item.optInt("is_read"));
        return bean;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the embedded feedback page and reply detail.
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop to the embedded pages.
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
