/*
 * Lists the user's expired coupons (type 3 in the coupon request) page by page inside a
 * SpringView: pull-down reloads page 1 and pull-up asks for the next page. Both requests hit the
 * same endpoint and return through onSuccess, told apart by tag. getMyCoupon replaces the
 * adapter's rows or shows an empty message, and moreMyCoupon appends rows. The page field is
 * shared by every path. It is raised before a load-more and lowered again when that request is not
 * sent, returns an empty page, fails or is cancelled.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.CouponExpiredListAdapter;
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

public class CouponExpiredFragment extends XTBaseFragment implements NetWorkCallback {
  private static String TAG = "CouponExpiredFragment";
  private SpringView xt_voucher_spring;
  private ListView xt_voucher_list;
  private CouponExpiredListAdapter couponExpiredListAdapter;
  private RelativeLayout layoutNoDataRoot;
  private TextView tvNoData;
  /**
   * The last page requested, reset to 1 by initData. Example: with pages 1 and 2 shown, pull-up
   * sets 3. An empty reply sets it back to 2, so the next pull-up asks for 3 again.
   */
  private int page = 1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(getLayout("xt_fragment_coupon_unused"), container, false);
    initView(v);
    initListener();
    // Loads page 1 at once, so the list fills on first display without a pull.
    initData();
    return v;
  }

  private void initListener() {

  }

  private void initView(View v) {
    xt_voucher_spring = (SpringView) v.findViewById(getId("xt_voucher_spring"));
    xt_voucher_list = (ListView) v.findViewById(getId("xt_voucher_list"));
    layoutNoDataRoot = (RelativeLayout) v.findViewById(getId("xt_layout_no_data_root"));
    tvNoData = (TextView) v.findViewById(getId("xt_tv_no_data"));

    xt_voucher_spring.setType(SpringView.Type.FOLLOW);
    // Field initializers run at construction, before onCreateView, so onFreshListener is already
    // set here.
    xt_voucher_spring.setListener(onFreshListener);
    xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
    xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));
    couponExpiredListAdapter = new CouponExpiredListAdapter(getActivity());
    xt_voucher_list.setAdapter(couponExpiredListAdapter);
  }

  /**
   * 下拉刷新,上拉加载事件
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
   * 加载下一页数据
   */
  private void loadMore() {
    // Raised before the token check so the request carries the new page; the else branch undoes it
    // when nothing is sent.
    page++;
    LoginUserModel mLoginUserModel = LoginUserModel.getInstance();
    if (mLoginUserModel != null && !TextUtils.isEmpty(mLoginUserModel.getToken())) {
      Map<String, String> params = new HashMap<>();
      params.put("token", mLoginUserModel.getToken());
      params.put("type", "3");
      params.put("page", page + "");

      HttpCom.POST(NetRequestURL.getMyCoupon, this, params, "moreMyCoupon");
    } else {
      page--;
      ToastUtil.show(getActivity(), "请先登录");
    }
  }


  private void initData() {
    // Every refresh starts again from page 1, dropping any load-more position.
    page = 1;
    LoginUserModel mLoginUserModel = LoginUserModel.getInstance();
    if (mLoginUserModel != null && !TextUtils.isEmpty(mLoginUserModel.getToken())) {
      Map<String, String> params = new HashMap<>();
      params.put("token", mLoginUserModel.getToken());
      params.put("type", "3");
      params.put("page", page + "");
      // The getMyCoupon tag routes the reply to the replacing branch of onSuccess; loadMore's
      // moreMyCoupon tag routes to the appending one.
      HttpCom.POST(NetRequestURL.getMyCoupon, this, params, "getMyCoupon");
    } else {
      ToastUtil.show(getActivity(), "请先登录");
    }
  }

  @Override
  public void onSuccess(String result, String type) {
    // Runs first for every reply, so the pull indicator stops whatever the outcome.
    xt_voucher_spring.onFinishFreshAndLoad();
    LogUtils.i(TAG, type + ":" + result);
    if (type.equals("getMyCoupon")) {
      try {
        JSONObject jsonobject = new JSONObject(result);
        int code = jsonobject.optInt("code");
        String msg = jsonobject.optString("msg");
        if (code == 200) {
          List<PcenterCouponBean> couponList = null;
          JSONArray array = jsonobject.optJSONArray("data");
          // A missing or empty data array on a first-page load shows the empty message and hides
          // the list.
          if (array != null && array.length() > 0) {
            couponList = new ArrayList<PcenterCouponBean>();
            for (int i = 0; i < array.length(); i++) {
              PcenterCouponBean mCoupon = new PcenterCouponBean();
              JSONObject object = array.optJSONObject(i);
              mCoupon.setGame_name(object.optString("game_name"));
              mCoupon.setGame_id(object.optInt("game_id"));
              mCoupon.setName(object.optString("name"));
              mCoupon.setCoupon_id(object.optInt("coupon_id"));
              mCoupon.setAmount(object.optString("amount"));
              mCoupon.setStartfee(object.optString("startfee"));
              mCoupon.setStarttime(object.optString("starttime"));
              mCoupon.setEndtime(object.optString("endtime"));
              mCoupon.setStatus(object.optInt("status"));
              mCoupon.setCondition(object.optString("condition"));
              mCoupon.setReasons(object.optString("reasons"));
              mCoupon.setRange(object.optString("range"));
              // Expire is filled from the same endtime value as Endtime.
              mCoupon.setExpire(object.optString("endtime"));
              couponList.add(mCoupon);
            }
            // setData replaces the rows, so a refresh never repeats earlier pages; the load-more
            // branch uses addData instead.
            couponExpiredListAdapter.setData(couponList);
            layoutNoDataRoot.setVisibility(View.GONE);
            xt_voucher_spring.setVisibility(View.VISIBLE);
          } else {
            layoutNoDataRoot.setVisibility(View.VISIBLE);
            tvNoData.setText("暂无已过期优惠券");
            xt_voucher_spring.setVisibility(View.GONE);
          }
        } else {
          ToastUtil.show(getActivity(), msg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        LogUtils.e(TAG, type + ":数据解析异常");
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("暂无已过期优惠券");
        xt_voucher_spring.setVisibility(View.GONE);
      }
    } else if (type.equals("moreMyCoupon")) {
      try {
        JSONObject jsonobject = new JSONObject(result);
        int code = jsonobject.optInt("code");
        String msg = jsonobject.optString("msg");
        if (code == 200) {
          List<PcenterCouponBean> couponList = null;
          JSONArray array = jsonobject.optJSONArray("data");
          if (array != null && array.length() > 0) {
            couponList = new ArrayList<PcenterCouponBean>();
            for (int i = 0; i < array.length(); i++) {
              PcenterCouponBean mCoupon = new PcenterCouponBean();
              JSONObject object = array.optJSONObject(i);
              mCoupon.setGame_name(object.optString("game_name"));
              mCoupon.setGame_id(object.optInt("game_id"));
              mCoupon.setName(object.optString("name"));
              mCoupon.setCoupon_id(object.optInt("coupon_id"));
              mCoupon.setAmount(object.optString("amount"));
              mCoupon.setStartfee(object.optString("startfee"));
              mCoupon.setStarttime(object.optString("starttime"));
              mCoupon.setEndtime(object.optString("endtime"));
              mCoupon.setStatus(object.optInt("status"));
              mCoupon.setCondition(object.optString("condition"));
              mCoupon.setReasons(object.optString("reasons"));
              mCoupon.setRange(object.optString("range"));
              mCoupon.setExpire(object.optString("endtime"));
              couponList.add(mCoupon);
            }
            couponExpiredListAdapter.addData(couponList);
          } else {
            // An empty page gives its number back, so the next pull-up asks for the same page
            // again.
            page--;
            ToastUtil.show(getActivity(), "没有更多了~");
          }
        } else {
          ToastUtil.show(getActivity(), msg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        LogUtils.e(TAG, type + ":数据解析异常");
      }
    }
  }

  @Override
  public void onFailure(String errMsg, String type) {
    xt_voucher_spring.onFinishFreshAndLoad();
    LogUtils.e(TAG, type + "--->:" + errMsg);
    // A failed load-more keeps the rows already shown and gives its page back.
    if (type.equals("moreMyCoupon")) {
        page--;
        ToastUtil.show(getActivity(), "网络异常");
        return;
    }
    // A failed first-page load hides the list, even if rows from an earlier load are still in the
    // adapter.
    layoutNoDataRoot.setVisibility(View.VISIBLE);
    tvNoData.setText("网络异常");
    xt_voucher_spring.setVisibility(View.GONE);
  }

  @Override
  public void onCancelled(Callback.CancelledException cex, String type) {
    xt_voucher_spring.onFinishFreshAndLoad();
    // Only a cancelled load-more gives its page back; the views are left as they are.
    if (type.equals("moreMyCoupon")) {
        page--;
    }
    LogUtils.e(TAG, ":取消网络请求");
  }

}
