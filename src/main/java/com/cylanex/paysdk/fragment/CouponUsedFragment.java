/*
 * Shows a paged list of the logged-in user's used coupons, fetched from the server and driven by
 * the SpringView's pull-down and pull-up gestures through onFreshListener. initData asks for page
 * 1 and loadMore for the next page. Both post the same token, type and page fields to
 * NetRequestURL.getMyCoupon. The flag sent with each request ("getMyCoupon" or "moreMyCoupon") is
 * what onSuccess, onFailure and onCancelled use to tell a full reload from an append. The page
 * field is the shared state: a reload resets it to 1, load-more raises it, and the paths that end
 * without new rows lower it again.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.CouponUsedListAdapter;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.bean.pay.PcenterCouponBean;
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
 * 优惠券---已使用
 */
public class CouponUsedFragment extends XTBaseFragment implements NetWorkCallback {
    /**
     * Tag used by every LogUtils call in this class.
     */
    private static String TAG = "CouponUsedFragment";
    /**
     * Number of the last page requested. Example: a reload sets 1 and two load-mores that bring
     * rows make it 3. A third load-more goes to 4, and if it returns no rows it drops back to 3,
     * so the next pull-up asks for page 4 again.
     */
    private int page = 1;
    /**
     * Holds the rows shown. A reload replaces them all with setData, and a load-more appends with
     * addData.
     */
    private CouponUsedListAdapter couponUsedListAdapter;

    /**
     * The no-data panel and its text. The success, parse-error and failure handlers below show it
     * and hide the SpringView, or the other way round.
     */
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Wraps the list and supplies the pull-to-refresh header and the load-more footer that trigger
     * onFreshListener.
     */
    private SpringView xt_voucher_spring;
    private ListView xt_voucher_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because the network callbacks use the views and
        // adapter that initView sets up.
        View view = inflater.inflate(getLayout("xt_fragment_coupon_unused"),container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        xt_voucher_spring = (SpringView) view.findViewById(getId("xt_voucher_spring"));
        xt_voucher_list = (ListView) view.findViewById(getId("xt_voucher_list"));
        layoutNoDataRoot = (RelativeLayout) view.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = (TextView) view.findViewById(getId("xt_tv_no_data"));

        xt_voucher_spring.setType(SpringView.Type.FOLLOW);
        // onFreshListener is a field initialiser, so it is already set when onCreateView reaches
        // this line.
        xt_voucher_spring.setListener(onFreshListener);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));

        couponUsedListAdapter = new CouponUsedListAdapter(getActivity());
        xt_voucher_list.setAdapter(couponUsedListAdapter);
    }

    /**
     * 初始化监听器
     * */
    private void initListener(){

    }
    /**
     * Pull-down reruns initData and restarts at page 1. Pull-up calls loadMore for the next page.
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
        // Resetting here means a refresh after several load-mores asks for the first page again,
        // and its rows replace everything shown.
        page=1;
        //已使用优惠券全部数据
        LoginUserModel model = LoginUserModel.getInstance();
        if (model != null && !TextUtils.isEmpty(model.getToken())){//必须先登录，才能正常操作
            Map<String,String> params = new HashMap<>();
            params.put("token",model.getToken());
            // The same type value 2 goes with both first-page and load-more requests for this
            // list.
            params.put("type",2+"");
            params.put("page",""+page);
            // This flag comes back in the callbacks and selects the full-replace branch.
            HttpCom.POST(NetRequestURL.getMyCoupon, this, params, "getMyCoupon");
        }else {
            ToastUtil.show(getActivity(),"请先登录");
        }
    }

    /**
     * 加载更多
     */
    private void loadMore(){
        // The page is raised before the login check. A load-more that is not sent, fails, is
        // cancelled or comes back empty gives it back, so the next one asks for the same page.
        page++;
        //已使用优惠券全部数据
        LoginUserModel model = LoginUserModel.getInstance();
        if (model != null && !TextUtils.isEmpty(model.getToken())){//必须先登录，才能正常操作
            Map<String,String> params = new HashMap<>();
            params.put("token",model.getToken());
            params.put("type",2+"");
            params.put("page",""+page);
            // This flag selects the append branch in the callbacks.
            HttpCom.POST(NetRequestURL.getMyCoupon, this, params, "moreMyCoupon");
        }else {
            // Nothing was sent, so the raised page is given back.
            page--;
            ToastUtil.show(getActivity(),"请先登录");
        }
    }
    /**
     * The refresh or load indicator is finished before the flag is checked. A flag other than the
     * two handled here is only logged.
     */
    @Override
    public void onSuccess(String result, String flag) {
        // 刷新、加载完毕后，调用此方法，结束刷新
        xt_voucher_spring.onFinishFreshAndLoad();
        LogUtils.i(TAG,flag+":"+result);
        // Full reload: a non-empty "data" array replaces the adapter rows and shows the list. A
        // missing or empty array shows the no-data panel instead.
        if (flag.equals("getMyCoupon")){//全部优惠券列表
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Any code other than 200 only toasts the server's "msg" and leaves the list and
                // the panel as they were.
                if (code == 200){
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0){
                        List<PcenterCouponBean> pcenterCouponBeenList = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i++){
                            PcenterCouponBean pcenterCouponBean = new PcenterCouponBean();
                            // An entry that is not an object throws a JSONException here.
                            JSONObject couponobj = jsonArray.getJSONObject(i);
                            pcenterCouponBean.setGame_name(couponobj.optString("game_name"));
                            // A missing key does not throw, because the opt getters fall back to a
                            // default, for example 0 for optInt.
                            pcenterCouponBean.setGame_id(couponobj.optInt("game_id"));
                            pcenterCouponBean.setName(couponobj.optString("name"));
                            pcenterCouponBean.setCoupon_id(couponobj.optInt("coupon_id"));
                            pcenterCouponBean.setAmount(couponobj.optString("amount"));
                            pcenterCouponBean.setStartfee(couponobj.optString("startfee"));
                            pcenterCouponBean.setStarttime(couponobj.optString("starttime"));
                            pcenterCouponBean.setEndtime(couponobj.optString("endtime"));
                            pcenterCouponBean.setStatus(couponobj.optInt("status"));
                            pcenterCouponBean.setCondition(couponobj.optString("condition"));
                            pcenterCouponBean.setReasons(couponobj.optString("reasons"));
                            pcenterCouponBean.setRange(couponobj.optString("range"));
                            // Expire is filled from the same "endtime" key as endtime.
                            pcenterCouponBean.setExpire(couponobj.optString("endtime"));
                            pcenterCouponBeenList.add(pcenterCouponBean);
                        }
                        couponUsedListAdapter.setData(pcenterCouponBeenList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xt_voucher_spring.setVisibility(View.VISIBLE);
                    }else{
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无已使用优惠券");
                        xt_voucher_spring.setVisibility(View.GONE);
                    }
                }else{
                    ToastUtil.show(getActivity(),jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG,flag+":数据解析异常");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无已使用优惠券");
                xt_voucher_spring.setVisibility(View.GONE);
            }
        }else if (flag.equals("moreMyCoupon")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 200){
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0){
                        List<PcenterCouponBean> pcenterCouponBeenList = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i++){
                            PcenterCouponBean pcenterCouponBean = new PcenterCouponBean();
                            JSONObject couponobj = jsonArray.optJSONObject(i);
                            pcenterCouponBean.setGame_name(couponobj.optString("game_name"));
                            pcenterCouponBean.setGame_id(couponobj.optInt("game_id"));
                            pcenterCouponBean.setName(couponobj.optString("name"));
                            pcenterCouponBean.setCoupon_id(couponobj.optInt("coupon_id"));
                            pcenterCouponBean.setAmount(couponobj.optString("amount"));
                            pcenterCouponBean.setStartfee(couponobj.optString("startfee"));
                            pcenterCouponBean.setStarttime(couponobj.optString("starttime"));
                            pcenterCouponBean.setEndtime(couponobj.optString("endtime"));
                            pcenterCouponBean.setStatus(couponobj.optInt("status"));
                            pcenterCouponBean.setCondition(couponobj.optString("condition"));
                            pcenterCouponBean.setReasons(couponobj.optString("reasons"));
                            pcenterCouponBean.setRange(couponobj.optString("range"));
                            pcenterCouponBean.setExpire(couponobj.optString("endtime"));
                            pcenterCouponBeenList.add(pcenterCouponBean);
                        }
                        // The panels are not touched here, since an append only follows a first
                        // page that was shown.
                        couponUsedListAdapter.addData(pcenterCouponBeenList);
                    }else{
                        // An empty next page shows a toast and gives its number back.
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

    /**
     * The network-error state replaces the list only for a reload. A load-more failure keeps the
     * rows and only toasts.
     */
    @Override
    public void onFailure(String error, String flag) {
        // 刷新、加载完毕后，调用此方法，结束刷新
        xt_voucher_spring.onFinishFreshAndLoad();
        // A failed load-more keeps the rows already shown and gives its page back.
        if (flag.equals("moreMyCoupon")) {
            page--;
            ToastUtil.show(getActivity(), "网络异常");
            return;
        }
        // Any other failure hides the list and shows "network error".
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("网络异常");
        xt_voucher_spring.setVisibility(View.GONE);
        // The error is logged only on the reload path, because the load-more branch returns before
        // this line.
        LogUtils.e(TAG,flag+"--->:"+error);
    }

    /**
     * Only a cancelled load-more gives its page back. A cancelled reload leaves the views as they
     * were.
     */
    @Override
    public void onCancelled(Callback.CancelledException cex, String flag) {
        // 刷新、加载完毕后，调用此方法，结束刷新
        xt_voucher_spring.onFinishFreshAndLoad();
        if (flag.equals("moreMyCoupon")) {
            page--;
        }
        LogUtils.e(TAG,":取消网络请求");
    }


}
