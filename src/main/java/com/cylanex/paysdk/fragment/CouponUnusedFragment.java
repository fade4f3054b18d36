/*
 * Shows the user's unused coupons in a list that pages, with pull-to-refresh and pull-up
 * load-more. initData asks for page 1 under the tag "getMyCoupon" and loadMore asks for the next
 * page under "moreMyCoupon"; both replies come back to the same callbacks, which branch on the
 * tag. The page field is the shared paging state: a refresh resets it to 1, each load-more raises
 * it before sending, and a load-more that yields no rows lowers it again. A first-page reply
 * replaces the adapter's rows or shows the empty view, and a later page is appended.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.CouponUnusedListAdapter;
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

public class CouponUnusedFragment extends XTBaseFragment implements NetWorkCallback {


    private SpringView xt_voucher_spring;
    private ListView xt_voucher_list;
    private CouponUnusedListAdapter couponUnusedListAdapter;
    /**
     * Number of the last page requested; e.g. after a refresh it is 1, a pull-up sends 2, and an
     * empty reply returns it to 1, so the next pull-up asks for 2 again.
     */
    private int page = 1;
    /**
     * Empty or error panel shown in place of the spring view; the two are always toggled together.
     */
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private static String TAG = CouponUnusedFragment.class.getSimpleName();
    public CouponUnusedFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View inflate = inflater.inflate(getLayout("xt_fragment_coupon_unused"), container, false);
        initView(inflate);
        initListener();
        initData();
        return inflate;
    }

    private void initView(View inflate) {
        xt_voucher_spring = inflate.findViewById(getId("xt_voucher_spring"));
        xt_voucher_list = inflate.findViewById(getId("xt_voucher_list"));
        layoutNoDataRoot = inflate.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = inflate.findViewById(getId("xt_tv_no_data"));


        xt_voucher_spring.setType(SpringView.Type.FOLLOW);
        // Pull-down runs initData (first page again) and pull-up runs loadMore (next page), both
        // through onFreshListener.
        xt_voucher_spring.setListener(onFreshListener);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));
        // The adapter is created once; later replies only replace or append its rows.
        couponUnusedListAdapter = new CouponUnusedListAdapter(getActivity());
        xt_voucher_list.setAdapter(couponUnusedListAdapter);

    }

    private void initData() {
        // Resetting page here makes the next load-more after a refresh ask for page 2.
        page = 1;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if(loginUserModel !=null && !TextUtils.isEmpty(loginUserModel.getToken())){
            Map<String,String> map = new HashMap<>();
            map.put("token",loginUserModel.getToken());
            // loadMore sends the same type value, so both requests page through the same list.
            map.put("type","1");
            map.put("page",page+"");
            HttpCom.POST(NetRequestURL.getMyCoupon,this,map,"getMyCoupon");
        }else ToastUtil.show(getActivity(), "请先登录");
    }

    private void initListener() {

    }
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

    private void loadMore() {
        // page is incremented before the login check; a load-more that is not sent (no login),
        // fails, is cancelled or returns nothing gives it back.
        page ++;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if(loginUserModel !=null && !TextUtils.isEmpty(loginUserModel.getToken())){
            Map<String,String> map = new HashMap<>();
            map.put("token",loginUserModel.getToken());
            map.put("type","1");
            map.put("page",page+"");
            HttpCom.POST(NetRequestURL.getMyCoupon,this,map,"moreMyCoupon");
        }else {
            page--;
            ToastUtil.show(getActivity(), "请先登录");
        }
    }
    @Override
    public void onSuccess(String response, String tag) {
        // The refresh or load indicator is stopped first, for either tag, even when the body later
        // fails to parse.
        xt_voucher_spring.onFinishFreshAndLoad();
            LogUtils.i(TAG,tag+":"+response);
            if(tag.equals("getMyCoupon")){
                try {
                    JSONObject  dataObj = new JSONObject(response);
                    if (dataObj.optInt("code") == 200) {
                       JSONArray jsonArray = dataObj.optJSONArray("data");
                        // A null or empty data array on the first page shows the "no coupons
                        // available" panel instead of the list.
                        if(jsonArray!=null && jsonArray.length() > 0){
                            List<PcenterCouponBean> pcenterCouponBeans = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PcenterCouponBean beanT = new PcenterCouponBean();
                                // An element that is not an object throws a JSONException here.
                                JSONObject json = jsonArray.getJSONObject(i);
                                beanT.setGame_name(json.optString("game_name"));
                                beanT.setGame_id(json.optInt("game_id"));
                                beanT.setName(json.optString("name"));
                                beanT.setCoupon_id(json.optInt("coupon_id"));
                                beanT.setAmount(json.optString("amount"));
                                beanT.setStartfee(json.optString("startfee"));
                                beanT.setStarttime(json.optString("starttime"));
                                beanT.setEndtime(json.optString("endtime"));
                                beanT.setStatus(json.optInt("status"));
                                beanT.setCondition(json.optString("condition"));
                                beanT.setReasons(json.optString("reasons"));
                                beanT.setRange(json.optString("range"));
                                // The expiry field is filled from the same endtime value as
                                // setEndtime above.
                                beanT.setExpire(json.optString("endtime"));
                                pcenterCouponBeans.add(beanT);
                            }
                            // setData replaces the list, so a refresh drops the rows from earlier
                            // pages.
                            couponUnusedListAdapter.setData(pcenterCouponBeans);
                            layoutNoDataRoot.setVisibility(View.GONE);
                            xt_voucher_spring.setVisibility(View.VISIBLE);

                        }else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("暂无可用优惠券");
                            xt_voucher_spring.setVisibility(View.GONE);
                        }
                    }else {
                        // A non-200 code shows the server's msg and leaves the current list and
                        // panels as they are.
                        ToastUtil.show(getActivity(),dataObj.optString("msg"));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    LogUtils.e(TAG, tag + ":数据解析异常");

                    // A first-page body that cannot be parsed is shown the same way as an empty
                    // list.
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("暂无可用优惠券");
                    xt_voucher_spring.setVisibility(View.GONE);
                }
            }else if(tag.equals("moreMyCoupon")){
                try {
                    JSONObject  dataObj = new JSONObject(response);
                    if (dataObj.optInt("code") == 200) {
                        JSONArray jsonArray = dataObj.optJSONArray("data");
                        if(jsonArray!=null && jsonArray.length() > 0){
                            List<PcenterCouponBean> pcenterCouponBeans = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PcenterCouponBean beanT = new PcenterCouponBean();
                                JSONObject json = jsonArray.optJSONObject(i);
                                beanT.setGame_name(json.optString("game_name"));
                                beanT.setGame_id(json.optInt("game_id"));
                                beanT.setName(json.optString("name"));
                                beanT.setCoupon_id(json.optInt("coupon_id"));
                                beanT.setAmount(json.optString("amount"));
                                beanT.setStartfee(json.optString("startfee"));
                                beanT.setStarttime(json.optString("starttime"));
                                beanT.setEndtime(json.optString("endtime"));
                                beanT.setStatus(json.optInt("status"));
                                beanT.setCondition(json.optString("condition"));
                                beanT.setReasons(json.optString("reasons"));
                                beanT.setRange(json.optString("range"));
                                beanT.setExpire(json.optString("endtime"));
                                pcenterCouponBeans.add(beanT);
                            }
                            // Appends to the existing rows. An empty page means the end of the
                            // list: it shows a toast and gives its page back.
                            couponUnusedListAdapter.addData(pcenterCouponBeans);
                        }else {
                            page--;
                            ToastUtil.show(getActivity(),"没有更多了~");
                        }
                    }else {
                        ToastUtil.show(getActivity(),dataObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    // An unparseable load-more reply is only logged; the rows already shown stay.
                    e.printStackTrace();
                    LogUtils.e(TAG, tag + ":数据解析异常");
                }
            }
    }

    /**
     * A failure of the first page replaces the whole list with the network-error view; a failed
     * load-more keeps the rows already shown.
     */
    @Override
    public void onFailure(String response, String tag) {
        xt_voucher_spring.onFinishFreshAndLoad();
        // A failed load-more keeps the rows already shown and gives its page back.
        if (tag.equals("moreMyCoupon")) {
            page--;
            ToastUtil.show(getActivity(), "网络异常");
            return;
        }
        // The error text reuses the empty-data panel, hiding the list.
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("网络异常");
        xt_voucher_spring.setVisibility(View.GONE);
        LogUtils.e(TAG,tag+"--->:"+response);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        // Cancellation stops the indicator but leaves the list and empty state unchanged; a
        // cancelled load-more gives its page back.
        xt_voucher_spring.onFinishFreshAndLoad();
        if (tag.equals("moreMyCoupon")) {
            page--;
        }
        // The message logged here is the same for every tag.
        LogUtils.e(TAG,":取消网络请求");
    }
}
