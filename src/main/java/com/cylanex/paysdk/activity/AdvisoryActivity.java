/*
 * Shows a paged list of information entries with pull-to-refresh and load-more, and hands a tapped
 * entry to a GameActivity registered through the static setContext. Both SpringView gestures post
 * the same list request with a page parameter. The request tag tells the shared callback whether
 * to replace the rows (refresh, page 1) or append them (load more). The field list and the adapter
 * are kept in step, so a click position maps to the bean shown in that row. Until setContext has
 * been called, taps do nothing.
 */
package com.cylanex.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cylanex.paysdk.adapter.AdvisoryAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.AdvisoryBean;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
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

public class AdvisoryActivity extends XTBaseActivity{


    private static String TAG = "AdvisoryActivity";

    /**
     * Static, so it is shared by every instance and outlives any one of them. It stays null until
     * setContext runs, and row clicks are ignored while it is null.
     */
    private static GameActivity gameActivity;
    private ListView listView;
    private SpringView springView;
    /**
     * Page number sent with the next request, where 1 is the first page. Example: a refresh sets
     * 1, a load more sends 2, and an empty second page returns it to 1, so the next load more asks
     * for 2 again.
     */
    private int page = 1;
    /**
     * Created with this activity as parent; dispatchCreate in onCreate passes it the saved state.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    private AdvisoryAdapter advisoryAdapter;
    /**
     * Beans behind the rows, indexed by click position. A successful refresh replaces the whole
     * list, and a load more appends to it.
     */
    private List<AdvisoryBean> list = new ArrayList<>();


    private FrameLayout frameLayoutGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through the base class, so the views exist
        // only after this call; initView must follow it.
        setContentView(getLayout("xt_activity_advisory"));
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it; no data is reloaded.
        setIntent(intent);
    }

    private void initData() {

        loadData();
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Indexes the field list, which holds the rows the adapter was given.
                AdvisoryBean bean = list.get(position);

                // Without a registered GameActivity the tap has no effect.
                if(gameActivity!=null){
                    gameActivity.showAdvisoryInfoActivity(bean);
                }

            }
        });
    }


    private void initView() {
        frameLayoutGroup 	= 	(FrameLayout)	findViewById(getId("frameLayout_advisory_group"));
        springView 			= 	(SpringView) 	findViewById(getId("xt_advisory_spring_view"));
        listView 			= 	(ListView) 	    findViewById(getId("xt_advisory_list_view"));

        // FOLLOW type with both a header and a footer enables pull-down refresh and pull-up load
        // more, both routed to onFreshListener.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        // The adapter starts empty; rows arrive when the first request from initData succeeds.
        advisoryAdapter = new AdvisoryAdapter(this);
        listView.setAdapter(advisoryAdapter);
    }



    public static void setContext(GameActivity activity) {
        gameActivity = activity;
    }


    /**
     * Declared as a field initialiser, so it already exists when initView hands it to the
     * SpringView.
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onLoadmore() {
            loadMore();
        }

        @Override
        public void onRefresh() {
            loadData();
        }
    };

    /**
     * 下拉刷新
     */
    private void loadData() {
        // A refresh always restarts at page 1, whatever load more did before.
        page = 1;
        Map<String, String> params = new HashMap<>();
        params.put("page",page+"");
        // The tag getInformationList selects the replace branch in mNetworkCallback.
        HttpCom.POST(NetRequestURL.getInformationList, mNetworkCallback,params,"getInformationList");

    }


    /**
     * 加载更多
     */
    private void loadMore() {
        // The page is raised before the request and lowered again if it fails, is cancelled or
        // comes back empty; a refresh resets it.
        page++;
        Map<String, String> params = new HashMap<>();
        params.put("page",page+"");
        // This tag routes the reply to the append branch instead of the replace branch.
        HttpCom.POST(NetRequestURL.getInformationList, mNetworkCallback,params,"getInformationListLoadMore");
    }


    NetWorkCallback  mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // Ends the header or footer animation first, whatever the reply holds.
            springView.onFinishFreshAndLoad();
            if(tag.equals("getInformationList")){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // optInt yields 0 when code is absent, which falls to the else branch and
                    // shows the server's msg.
                    int code = jsonObj.optInt("code");
                    if(code==200){
                        // A response with no data object throws a JSONException, caught below.
                        JSONObject data = jsonObj.getJSONObject("data");

                        int total  = data.optInt("total");

                        JSONArray giftList = data.optJSONArray("giftList");
                        if(giftList!=null&&giftList.length()>0){
                            // A fresh list replaces the old one only when rows arrived; an empty
                            // reply keeps the earlier rows and shows a toast.
                            list = new ArrayList<>();
                            for (int i = 0; i < giftList.length(); i++) {
                                JSONObject optJSONObject = giftList.optJSONObject(i);
                                AdvisoryBean bean = new AdvisoryBean();
                                bean.setIdentification(optJSONObject.optString("identification"));
                                bean.setGame_id(optJSONObject.optInt("game_id"));
                                bean.setTitle(optJSONObject.optString("title"));
                                bean.setId(optJSONObject.optInt("id"));
                                bean.setCover(optJSONObject.optString("cover"));
                                bean.setGame_name(optJSONObject.optString("game_name"));
                                bean.setIntroduce(optJSONObject.optString("introduce"));
                                bean.setLabel(optJSONObject.optString("label"));
                                list.add(bean);

                            }

                            // setData gives the adapter the same list object that the click
                            // handler indexes.
                            advisoryAdapter.setData(list);

                        }
                        else{
                            ToastUtil.show(AdvisoryActivity.this,"暂无资讯");
                        }

                    }else{
                        String msg = jsonObj.optString("msg");
                        ToastUtil.show(AdvisoryActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"游戏咨询数据解析异常:"+e.getMessage());
                }
            }

            // A tag matches at most one of the two branches, so only one of them runs per reply.
            if(tag.equals("getInformationListLoadMore")){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("code");
                    if(code==200) {
                        JSONObject data = jsonObj.getJSONObject("data");

                        int total = data.optInt("total");

                        JSONArray giftList = data.optJSONArray("giftList");
                        if (giftList != null && giftList.length() > 0) {

                            ArrayList<AdvisoryBean> advisoryBeans = new ArrayList<>();
                            for (int i = 0; i < giftList.length(); i++) {
                                JSONObject optJSONObject = giftList.optJSONObject(i);
                                AdvisoryBean bean = new AdvisoryBean();
                                bean.setIdentification(optJSONObject.optString("identification"));
                                bean.setGame_id(optJSONObject.optInt("game_id"));
                                bean.setTitle(optJSONObject.optString("title"));
                                bean.setId(optJSONObject.optInt("id"));
                                bean.setCover(optJSONObject.optString("cover"));
                                bean.setGame_name(optJSONObject.optString("game_name"));
                                bean.setIntroduce(optJSONObject.optString("introduce"));
                                bean.setLabel(optJSONObject.optString("label"));
                                advisoryBeans.add(bean);
                            }

                            // Appends to the field too, so row positions keep matching the
                            // adapter.
                            list.addAll(advisoryBeans);
                            advisoryAdapter.addData(advisoryBeans);
                        } else {
                            // Undoes the page++ of loadMore so the same page is requested next
                            // time.
                            page--;
                            ToastUtil.show(AdvisoryActivity.this, "没有更多了");
                        }

                    }

                    } catch(JSONException e){
                        e.printStackTrace();
                        LogUtils.logerE(TAG,"咨询数据解析异常:"+e.getMessage());
                    }
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            springView.onFinishFreshAndLoad();
            // Only load more moved the page forward, so only it is rolled back; a failed refresh
            // keeps page at 1.
            if (tag.equals("getInformationListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG,tag+"："+result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            springView.onFinishFreshAndLoad();
            if (tag.equals("getInformationListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG,tag+"请求取消");
        }
    };


}
