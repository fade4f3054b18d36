/*
 * Shows a paged list of the logged-in user's gifts from NetRequestURL.getMyGiftList, reloaded by
 * pull-down and extended by pull-up on the SpringView. initData asks for page 1 with the flag
 * "getMyGiftList" and loadMore for the next page with "moreMyGiftList". The callbacks branch on
 * that flag to replace or append rows. Unlike the coupon reply, the rows sit under data.list. The
 * page field is shared between the calls: a reload resets it, load-more raises it, and the paths
 * that bring no new rows lower it.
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

import com.cylanex.paysdk.adapter.MyGiftBeUsedAdapter;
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

/**
 * 我的礼包-->可用
 */
public class MyGiftBeUsedFragment extends XTBaseFragment implements NetWorkCallback {
    /**
     * Tag used by the LogUtils calls in this class.
     */
    private static String TAG = "MyGiftBeUsedFragment";
    /**
     * Last page requested. Example: after a reload it is 1, and a successful load-more makes it 2.
     * A failed, cancelled, empty or unsent load-more returns it to 1, so the next pull-up asks for
     * 2 again.
     */
    private int page = 1;
    /**
     * A reload replaces its rows with setData, and a load-more appends with addData.
     */
    private MyGiftBeUsedAdapter giftBeUsedAdapter;

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    /**
     * Icon in the no-data panel. Only the empty and parse-error paths set it to the gift image.
     */
    private ImageView xt_iv_no_data_icon;

    /**
     * Provides the pull-down and pull-up gestures that call onFreshListener.
     */
    private SpringView springView;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before initData because the callbacks use the views and adapter it
        // creates.
        View view = inflater.inflate(getLayout("xt_fragment_my_gift"),container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        springView = (SpringView) view.findViewById(getId("xt_my_gift_spring"));
        listView = (ListView) view.findViewById(getId("xt_my_gift_list"));
        layoutNoDataRoot = (RelativeLayout) view.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = (TextView) view.findViewById(getId("xt_tv_no_data"));
        xt_iv_no_data_icon = (ImageView) view.findViewById(getId("xt_iv_no_data_icon"));

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        giftBeUsedAdapter = new MyGiftBeUsedAdapter(getActivity());
        listView.setAdapter(giftBeUsedAdapter);
    }

    /**
     * 初始化监听器
     * */
    private void initListener(){

    }
    /**
     * Pull-down restarts at page 1 through initData. Pull-up fetches the next page through
     * loadMore.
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
     * 初始化数据
     */
    private void initData(){
        // Resetting to 1 makes a refresh after several load-mores start over, with setData
        // replacing every row.
        page=1;
        LoginUserModel model = LoginUserModel.getInstance();
        if (model != null && !TextUtils.isEmpty(model.getToken())){//必须先登录，才能正常操作
            Map<String,String> params = new HashMap<>();
            params.put("token",model.getToken());
            // The same type value 2 is sent with both the first-page and the load-more requests.
            params.put("type",2+"");
            params.put("page",""+page);
            // The flag "getMyGiftList" routes the reply to the replace branch of onSuccess.
            HttpCom.POST(NetRequestURL.getMyGiftList, this, params, "getMyGiftList");
        }else {
            ToastUtil.show(getActivity(),"请先登录");
        }
    }
    /**
     * 加载更多
     */
    private void loadMore(){
        // The page goes up before the token check; a rejected, failed, cancelled or empty
        // load-more lowers it again.
        page++;
        LoginUserModel model = LoginUserModel.getInstance();
        if (model != null && !TextUtils.isEmpty(model.getToken())){//必须先登录，才能正常操作
            Map<String,String> params = new HashMap<>();
            params.put("token",model.getToken());
            params.put("type",2+"");
            params.put("page",""+page);
            // The flag "moreMyGiftList" routes the reply to the append branch.
            HttpCom.POST(NetRequestURL.getMyGiftList, this, params, "moreMyGiftList");
        }else {
            // No request was sent, so the page raised above is given back.
            page--;
            ToastUtil.show(getActivity(),"请先登录");
        }
    }
    /**
     * The indicator is finished first for every flag. Only the two known flags are parsed.
     */
    @Override
    public void onSuccess(String result, String flag) {
        // 刷新、加载完毕后，调用此方法，结束刷新
        springView.onFinishFreshAndLoad();
        // Full reload: a non-empty list replaces the rows and shows the SpringView. Otherwise the
        // no-data panel is shown with the gift icon.
        if (flag.equals("getMyGiftList")){
            LogUtils.logerI(TAG,"可用礼包数据:"+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 200){
                    // Here the list sits under data.list, unlike the coupon reply where "data" is
                    // the array itself. If "data" is missing or not an object, getJSONObject
                    // throws a JSONException, caught below.
                    JSONObject dataobj = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = dataobj.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0){
                        List<GiftBean> giftBeenList = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i++){
                            GiftBean giftBean = new GiftBean();
                            // Each entry is read with opt getters, so a missing key yields a
                            // default rather than an exception.
                            JSONObject giftobj = jsonArray.optJSONObject(i);
                            giftBean.setId(giftobj.optInt("id"));
                            giftBean.setName(giftobj.optString("name"));
                            // The reply's "icon" and "gamename" keys fill game_icon and game_name.
                            giftBean.setGame_icon(giftobj.optString("icon"));
                            giftBean.setGame_name(giftobj.optString("gamename"));
                            giftBean.setKey(giftobj.optString("key"));
                            giftBean.setStarttime(giftobj.optString("starttime"));
                            giftBean.setEndtime(giftobj.optString("endtime"));
                            giftBean.setGame_id(giftobj.optInt("game_id"));
                            // The key is read with a capital "I", exactly as "Instructions".
                            giftBean.setInstructions(giftobj.optString("Instructions"));
                            giftBean.setContent(giftobj.optString("content"));
                            giftBeenList.add(giftBean);
                        }
                        // The panel is hidden and the list shown only when at least one row
                        // arrived.
                        giftBeUsedAdapter.setData(giftBeenList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        springView.setVisibility(View.VISIBLE);
                    }else{
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        xt_iv_no_data_icon.setImageResource(getDrawable("xt_no_gift"));
                        tvNoData.setText("暂无可用礼包");
                        springView.setVisibility(View.GONE);
                    }
                }else{
                    // A non-200 reload reply only toasts the server's "msg". The views keep their
                    // previous state.
                    ToastUtil.show(getActivity(),jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG,flag+":数据解析异常");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                xt_iv_no_data_icon.setImageResource(getDrawable("xt_no_gift"));
                tvNoData.setText("暂无可用礼包");
                springView.setVisibility(View.GONE);
            }

        }else if (flag.equals("moreMyGiftList")){
            LogUtils.logerI(TAG,"更多可用礼包数据:"+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 200){
                    // Same data.list nesting as the first page, so a missing "data" throws into
                    // the catch below.
                    JSONObject dataobj = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = dataobj.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0){
                        List<GiftBean> giftBeenList = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i++){
                            GiftBean giftBean = new GiftBean();
                            JSONObject giftobj = jsonArray.optJSONObject(i);
                            giftBean.setId(giftobj.optInt("id"));
                            giftBean.setName(giftobj.optString("name"));
                            giftBean.setGame_icon(giftobj.optString("icon"));
                            giftBean.setGame_name(giftobj.optString("gamename"));
                            giftBean.setKey(giftobj.optString("key"));
                            giftBean.setStarttime(giftobj.optString("starttime"));
                            giftBean.setEndtime(giftobj.optString("endtime"));
                            giftBean.setGame_id(giftobj.optInt("game_id"));
                            giftBean.setInstructions(giftobj.optString("Instructions"));
                            giftBean.setContent(giftobj.optString("content"));
                            giftBeenList.add(giftBean);
                        }
                        // Appends below the rows already shown. The panels are not touched.
                        giftBeUsedAdapter.addData(giftBeenList);
                    }else{
                        // An empty next page gives its number back, so the next pull-up asks for
                        // it again.
                        page--;
                        ToastUtil.show(getActivity(),"没有更多了~");
                    }
                }else{
                    // A non-200 load-more reply toasts the server's "msg".
                    ToastUtil.show(getActivity(),jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG,flag+":数据解析异常");
            }
        }

    }

    @Override
    public void onFailure(String error, String flag) {
        // 刷新、加载完毕后，调用此方法，结束刷新
        springView.onFinishFreshAndLoad();
        // The error is logged for both flags, before the load-more branch returns.
        LogUtils.e(TAG,flag+"--->:"+error);
        // A failed load-more keeps the rows already shown and gives its page back.
        if (flag.equals("moreMyGiftList")) {
            page--;
            ToastUtil.show(getActivity(), "网络异常");
            return;
        }
        // Any other failure replaces the whole list with the network-error state.
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("网络异常");
        springView.setVisibility(View.GONE);
    }

    /**
     * Only a cancelled load-more gives its page back. A cancelled reload leaves the views
     * unchanged.
     */
    @Override
    public void onCancelled(Callback.CancelledException cex, String flag) {
        // 刷新、加载完毕后，调用此方法，结束刷新
        springView.onFinishFreshAndLoad();
        if (flag.equals("moreMyGiftList")) {
            page--;
        }
        LogUtils.e(TAG,":取消网络请求");
    }

}
