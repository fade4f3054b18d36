/*
 * Shows the user's expired gift packs in a list that supports pull-down refresh and pull-up
 * load-more. Both actions post to the same gift-list URL with the login token and a page number.
 * The fragment is its own network callback, and the flag "getMyGiftList" or "moreMyGiftList"
 * decides how each response is handled. The shared field page ties the two paths together: a
 * refresh resets it to 1, and a load-more moves it forward. A failed first page swaps the list for
 * a placeholder view, while a failed load-more only shows a toast and leaves the rows already on
 * screen.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.MyGiftExpiredAdapter;
import com.cylanex.paysdk.base.XTBaseFragment;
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

public class MyGiftExpiredFragment extends XTBaseFragment implements NetWorkCallback {

    private static String TAG = "MyGiftExpiredFragment";

    private SpringView springView; //下拉刷新控件
    private ListView listView;
    private MyGiftExpiredAdapter giftExpiredAdapter;

    /**
     * 无数据显示界面
     */
    private ImageView xt_iv_no_data_icon;
    /**
     * Shown in place of springView when the first page is empty, fails to parse or fails to load;
     * hidden again once a first page with rows arrives.
     */
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * The 1-based number of the last page requested, sent as the "page" parameter; it is only read
     * and changed on the UI callbacks below.
     */
    private int page = 1;

    private void initView(View rootView) {
        springView = (SpringView) rootView.findViewById(getId("xt_my_gift_spring"));
        listView = (ListView) rootView.findViewById(getId("xt_my_gift_list"));

        xt_iv_no_data_icon = (ImageView) rootView.findViewById(getId("xt_iv_no_data_icon"));
        layoutNoDataRoot = (RelativeLayout) rootView.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = (TextView) rootView.findViewById(getId("xt_tv_no_data"));


        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        // The same adapter is kept for the fragment's lifetime; refresh and load-more hand it rows
        // rather than replacing it.
        giftExpiredAdapter = new MyGiftExpiredAdapter(getActivity());
        listView.setAdapter(giftExpiredAdapter);
    }

    private void initListener() {
    }

    private void initData() {
        // Resetting to 1 means a pull-down refresh always starts again from the first page,
        // however far load-more had gone.
        page = 1;
        LoginUserModel loginInfo = LoginUserModel.getInstance();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken())) {
            Map<String, String> map = new HashMap();
            map.put("token", loginInfo.getToken());//登录标识
            map.put("type", "1");
            map.put("page", page + "");

            // The flag routes the response to the first-page branch of the callbacks below.
            HttpCom.POST(NetRequestURL.getMyGiftList, this, map, "getMyGiftList");
        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    /**
     * Pull-down calls initData and pull-up calls loadMore, so the two paths share the page
     * counter.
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

    /**
     * The page is incremented before the login check. If the user is not logged in, or the
     * load-more fails, is cancelled or comes back empty, the counter goes back again.
     */
    private void loadMore() {
        page++;
        LoginUserModel loginInfo = LoginUserModel.getInstance();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken())) {
            Map<String, String> map = new HashMap();
            map.put("token", loginInfo.getToken());//登录标识
            map.put("type", "1");
            map.put("page", page + "");

            // Same URL and parameters as initData, but the flag sends the response to the
            // load-more branch, which appends instead of rebuilding the list.
            HttpCom.POST(NetRequestURL.getMyGiftList, this, map, "moreMyGiftList");
        } else {
            page--;
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout("xt_fragment_my_gift"), container, false);
        // initView must run before initData because the response callbacks use springView, the
        // no-data views and the adapter that it sets up.
        initView(rootView);
        initListener();
        initData();
        return rootView;
    }


    @Override
    public void onCancelled(Callback.CancelledException cex, String flg) {
        // Called first on every outcome so the refresh or load indicator stops whether or not the
        // page is kept.
        springView.onFinishFreshAndLoad();
        if (flg.equals("moreMyGiftList")) {
            // Only a load-more advanced page, so only that flag gives it back; a cancelled refresh
            // leaves page at 1.
            page--;
        }
        LogUtils.e(TAG, ":取消网络请求");
    }

    @Override
    public void onFailure(String ex, String flg) {
        // A failure of the first page hides the whole list and shows the "网络异常" placeholder.
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG, flg + "--->:" + ex);
        // A failed load-more keeps the rows already shown and gives its page back.
        if (flg.equals("moreMyGiftList")) {
            page--;
            ToastUtil.show(getActivity(), "网络异常");
            return;
        }
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("网络异常");
        springView.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(String result, String flg) {
        springView.onFinishFreshAndLoad();
        // The two flag checks are independent ifs; a response matches at most one of them.
        if (flg.equals("getMyGiftList")) {
            LogUtils.logerI(TAG, "过期礼包数据:" + result);
            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                if (code == 200) {
                    // getJSONObject throws a JSONException, caught below, when "data" is missing.
                    JSONObject obj = object.getJSONObject("data");
                    JSONArray list = obj.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        List<GiftBean> giftList = new ArrayList<>();
                        // Each item is read with opt getters, so a missing key gives 0 or an empty
                        // string rather than an exception; note the description key is read as
                        // "Instructions" with a capital I.
                        for (int i = 0; i < list.length(); i++) {
                            GiftBean giftBean = new GiftBean();
                            JSONObject item = list.optJSONObject(i);
                            giftBean.setId(item.optInt("id"));
                            giftBean.setName(item.optString("name"));
                            giftBean.setGame_icon(item.optString("icon"));
                            giftBean.setGame_name(item.optString("gamename"));
                            giftBean.setKey(item.optString("key"));
                            giftBean.setStarttime(item.optString("starttime"));
                            giftBean.setEndtime(item.optString("endtime"));
                            giftBean.setGame_id(item.optInt("game_id"));
                            giftBean.setInstructions(item.optString("Instructions"));
                            giftBean.setContent(item.optString("content"));

                            giftList.add(giftBean);
                        }
                        // First-page rows go to setData, while load-more rows use addData below.
                        giftExpiredAdapter.setData(giftList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        springView.setVisibility(View.VISIBLE);
                    } else {
                        //没有数据显示
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无已过期礼包");
                        springView.setVisibility(View.GONE);
                        xt_iv_no_data_icon.setImageResource(getDrawable("xt_no_gift"));
                    }
                } else {
                    // A code other than 200 shows the server's msg and leaves the list and
                    // placeholder as they were.
                    ToastUtil.show(getActivity(), object.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, flg + ":数据解析异常");

                //数据解析错误处理
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无已过期礼包");
                springView.setVisibility(View.GONE);
                xt_iv_no_data_icon.setImageResource(getDrawable("xt_no_gift"));
            }
        }


        // The load-more branch never touches the placeholder views, so the rows already shown stay
        // visible on any outcome.
        if (flg.equals("moreMyGiftList")) {
            LogUtils.logerI(TAG, "更多过期礼包数据:" + result);
            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                if (code == 200) {
                    JSONObject obj = object.getJSONObject("data");
                    JSONArray list = obj.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        List<GiftBean> giftList = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            GiftBean giftBean = new GiftBean();
                            JSONObject item = list.optJSONObject(i);
                            giftBean.setId(item.optInt("id"));
                            giftBean.setName(item.optString("name"));
                            giftBean.setGame_icon(item.optString("icon"));
                            giftBean.setGame_name(item.optString("gamename"));
                            giftBean.setKey(item.optString("key"));
                            giftBean.setStarttime(item.optString("starttime"));
                            giftBean.setEndtime(item.optString("endtime"));
                            giftBean.setGame_id(item.optInt("game_id"));
                            giftBean.setInstructions(item.optString("Instructions"));
                            giftBean.setContent(item.optString("content"));

                            giftList.add(giftBean);
                        }
                        giftExpiredAdapter.addData(giftList);
                    } else {
                        // Example: after two successful load-mores page is 3; if page 4 comes back
                        // empty, page returns to 3, so the next pull-up asks for page 4 again.
                        page--;
                        ToastUtil.show(getActivity(), "没有更多了~");
                    }
                } else {
                    ToastUtil.show(getActivity(), object.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, flg + ":数据解析异常");
            }
        }
    }
}
