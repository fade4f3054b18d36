/*
 * Shows a two-section gift list, with recharge gifts and free gifts, loaded page by page for the
 * logged-in user. initData and loadMore post to the gift endpoint with a page number and a tag.
 * mNetworkCallback parses both arrays through parseGifts and, depending on the tag, either
 * replaces both sections or appends free gifts. page holds the last page requested and is given
 * back when a load-more fails or brings nothing.
 */
package com.cylanex.paysdk.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.cylanex.paysdk.adapter.GiftListAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.GiftBean;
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
 * 礼包中心: recharge gifts and free gifts of the game centre, embedded in GameActivity. A gift is
 * claimed from its row (GiftListAdapter); closing the code dialog reloads the list via initData.
 */
public class GiftActivity extends XTBaseActivity {

    private static final String TAG = "GiftActivity";

    private SpringView springView;
    private ListView listView;
    private GiftListAdapter giftListAdapter;
    /**
     * Reset to 1 by initData, raised by loadMore before sending, and lowered again by the
     * callback.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_gift"));
        initView();
        // The first page loads as soon as the page is created.
        initData();
    }

    private void initView() {
        springView = (SpringView) findViewById(getId("xt_gift_spring_view"));
        listView = (ListView) findViewById(getId("xt_gift_list_view"));

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads page 1 and both sections.
                initData();
            }

            @Override
            public void onLoadmore() {
                loadMore();
            }
        });
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        // The code dialog is built on the second context, which must be able to show windows: the
        // hosting GameActivity rather than this embedded page.
        giftListAdapter = new GiftListAdapter(this, getParent());
        giftListAdapter.setOnClickCallBack(new GiftListAdapter.OnClickCallBack() {
            @Override
            public void onClickCall(GiftBean giftBean) {
                // A row tap shows how to use the gift, or its content when there are no instructions.
                String text = TextUtils.isEmpty(giftBean.getInstructions()) ? giftBean.getContent() : giftBean.getInstructions();
                // A gift with neither instructions nor content shows nothing when tapped.
                if (!TextUtils.isEmpty(text)) {
                    ToastUtil.show(GiftActivity.this, text);
                }
            }
        });
        listView.setAdapter(giftListAdapter);
    }

    /**
     * 礼包列表（第一页）: replaces both sections.
     */
    public void initData() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Without a token no request goes out, so the pull is ended here instead of by the
        // callback.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            page = 1;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            HttpCom.POST(NetRequestURL.getGiftList, mNetworkCallback, params, "getGiftList");
        } else {
            springView.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * Later pages only add free gifts, as GiftListAdapter.addData does.
     */
    private void loadMore() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            // For example, from page 1 this asks for 2; an empty or failed reply sets page back to
            // 1.
            page++;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            HttpCom.POST(NetRequestURL.getGiftList, mNetworkCallback, params, "getGiftListLoadMore");
        } else {
            springView.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * Turns one JSON array into beans; a null array gives an empty list, and missing fields fall
     * back to optString's empty string or optInt's 0.
     */
    private List<GiftBean> parseGifts(JSONArray array) {
        List<GiftBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            GiftBean bean = new GiftBean();
            bean.setId(item.optInt("id"));
            bean.setName(item.optString("name"));
            // The server's icon and gamename fields fill the game icon and game name.
            bean.setGame_icon(item.optString("icon"));
            bean.setGame_name(item.optString("gamename"));
            bean.setGame_id(item.optInt("game_id"));
            bean.setContent(item.optString("content"));
            // The key is read with a capital I, as written, so a field spelled in lowercase would
            // not match.
            bean.setInstructions(item.optString("Instructions"));
            bean.setGift_status(item.optInt("gift_status"));
            bean.setSurplus(item.optString("surplus"));
            bean.setKey(item.optString("key"));
            list.add(bean);
        }
        return list;
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // Ended before parsing so the pull finishes on every success reply, including an error
            // code.
            springView.onFinishFreshAndLoad();
            try {
                JSONObject jsonObj = new JSONObject(result);
                // A non-200 code shows the server message and leaves the list and page as they
                // are.
                if (jsonObj.optInt("code") != 200) {
                    ToastUtil.show(GiftActivity.this, jsonObj.optString("msg"));
                    return;
                }
                JSONObject data = jsonObj.optJSONObject("data");
                // A missing data object becomes an empty one, so both arrays parse to empty lists.
                if (data == null) {
                    data = new JSONObject();
                }
                List<GiftBean> freeList = parseGifts(data.optJSONArray("freeList"));
                if ("getGiftList".equals(tag)) {
                    // Recharge gifts are read only on the first page.
                    List<GiftBean> rechargeList = parseGifts(data.optJSONArray("rechargeList"));
                    giftListAdapter.setData(rechargeList, freeList);
                    // The empty notice appears only when both sections are empty.
                    if (rechargeList.size() == 0 && freeList.size() == 0) {
                        ToastUtil.show(GiftActivity.this, "暂无礼包");
                    }
                } else if ("getGiftListLoadMore".equals(tag)) {
                    if (freeList.size() > 0) {
                        giftListAdapter.addData(freeList);
                    } else {
                        // An empty load-more gives its page number back, so the next one asks for
                        // it again.
                        page--;
                        ToastUtil.show(GiftActivity.this, "没有更多了~");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.logerE(TAG, "礼包数据解析异常:" + e.getMessage());
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            springView.onFinishFreshAndLoad();
            // Only a failed load-more gives its page back; a failed first page keeps 1.
            if (tag.equals("getGiftListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG, tag + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            springView.onFinishFreshAndLoad();
            if (tag.equals("getGiftListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };
}
