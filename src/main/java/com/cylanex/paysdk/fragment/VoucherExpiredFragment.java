/*
 * Shows a paged list of the user's vouchers of type "3" inside a pull-to-refresh SpringView, and
 * falls back to a no-data message when the first page is empty or fails. The fragment is its own
 * NetWorkCallback. initData posts the first page under the tag "getMyVoucher" and loadMore posts
 * the next page under "moreMyVoucher", both to the same URL. The callbacks use the tag to choose
 * between replacing and appending the adapter's rows. The page field is the only state shared
 * between the requests and their replies: refresh resets it to 1 and load-more moves it forward
 * one step.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.VoucherExpiredListAdapter;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.bean.pay.PcenterVoucherBean;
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

public class VoucherExpiredFragment extends XTBaseFragment implements NetWorkCallback {

    private static String TAG = "VoucherExpiredFragment";

    private SpringView xt_voucher_spring;
    private ListView xt_voucher_list;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private VoucherExpiredListAdapter voucherListAdapter;

    /**
     * This is the value sent as "page". Replies do not echo it back, so the callbacks adjust this
     * counter instead of reading the page number from the response.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_voucher_unused"), container, false);

        // initView must run before initData, because the request callbacks use the spring view,
        // adapter and no-data views that initView assigns.
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initData() {
        // Refresh always restarts from page 1. After pages 1 to 3 have loaded, a pull-down
        // requests page 1 again, and its reply replaces the list instead of appending to it.
        page = 1;
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            // Both requests in this class send type "3"; only the page number and the tag differ
            // between a refresh and a load-more.
            params.put("type", "3");
            params.put("page", "" + page);
            HttpCom.POST(NetRequestURL.getMyVoucher, VoucherExpiredFragment.this,
                    params, "getMyVoucher");
        } else {
            // Without a token no request is made, and the list keeps whatever rows it already had.
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    private void initView(View view) {
        xt_voucher_spring = (SpringView) view.findViewById(getId("xt_voucher_spring"));
        xt_voucher_list = (ListView) view.findViewById(getId("xt_voucher_list"));
        layoutNoDataRoot = (RelativeLayout) view.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = (TextView) view.findViewById(getId("xt_tv_no_data"));

        xt_voucher_spring.setType(SpringView.Type.FOLLOW);
        // Through onFreshListener, a pull-down reaches initData and a pull-up reaches loadMore.
        xt_voucher_spring.setListener(onFreshListener);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));

        voucherListAdapter = new VoucherExpiredListAdapter(getActivity());

        xt_voucher_list.setAdapter(voucherListAdapter);

    }

    private void initListener() {

    }

    @Override
    public void onFailure(String error, String tag) {
        // Every callback first calls onFinishFreshAndLoad, whichever tag the reply carries.
        xt_voucher_spring.onFinishFreshAndLoad();
        LogUtils.e(TAG, tag + "--->:" + error);
        // A failed load-more keeps the rows already shown and gives its page back.
        if (tag.equals("moreMyVoucher")) {
            page--;
            ToastUtil.show(getActivity(), "网络异常");
            return;
        }
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("网络异常");
        // After a first-page failure the spring view is hidden, so pull-to-refresh is unavailable
        // until the view is recreated.
        xt_voucher_spring.setVisibility(View.GONE);
    }


    @Override
    public void onSuccess(String result, String tag) {
        xt_voucher_spring.onFinishFreshAndLoad();
        LogUtils.i(TAG, tag + ":" + result);
        if (tag.equals("getMyVoucher")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    // On the first page, a null or empty data array shows the no-data message
                    // instead of the list. A non-empty array replaces all rows through setData.
                    if (dataArray != null && dataArray.length() > 0) {
                        List<PcenterVoucherBean> dataList = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            PcenterVoucherBean bean = new PcenterVoucherBean();
                            JSONObject dataObject = dataArray.optJSONObject(i);
                            // Missing keys do not throw: optInt gives 0 and optString gives an
                            // empty string. The endtime key is read twice, as an int for
                            // setEndtime and as a string for setExpire.
                            bean.setGame_id(dataObject.optInt("game_id"));
                            bean.setGamename(dataObject.optString("gamename"));
                            bean.setBalance(dataObject.optString("balance"));
                            bean.setUsebalance(dataObject.optString("usebalance"));
                            bean.setStarttime(dataObject.optInt("starttime"));
                            bean.setEndtime(dataObject.optInt("endtime"));
                            bean.setExpire(dataObject.optString("endtime"));
                            dataList.add(bean);
                        }
                        voucherListAdapter.setData(dataList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xt_voucher_spring.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无已过期代金券");
                        xt_voucher_spring.setVisibility(View.GONE);
                    }
                } else {
                    // A non-200 code only toasts the server msg, and the list and the no-data view
                    // keep their previous state.
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, tag + ":数据解析异常");
                // A parse failure on the first page is handled like an empty result and shows the
                // same no-data message.
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无已过期代金券");
                xt_voucher_spring.setVisibility(View.GONE);
            }
        } else if (tag.equals("moreMyVoucher")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    if (dataArray != null && dataArray.length() > 0) {
                        List<PcenterVoucherBean> dataList = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            PcenterVoucherBean bean = new PcenterVoucherBean();
                            JSONObject dataObject = dataArray.optJSONObject(i);
                            bean.setGame_id(dataObject.optInt("game_id"));
                            bean.setGamename(dataObject.optString("gamename"));
                            bean.setBalance(dataObject.optString("balance"));
                            bean.setUsebalance(dataObject.optString("usebalance"));
                            bean.setStarttime(dataObject.optInt("starttime"));
                            bean.setEndtime(dataObject.optInt("endtime"));
                            bean.setExpire(dataObject.optString("endtime"));
                            dataList.add(bean);
                        }
                        // Load-more appends to the list. An empty page shows a toast and gives its
                        // page back.
                        voucherListAdapter.addData(dataList);
                    } else {
                        page--;
                        ToastUtil.show(getActivity(), "没有更多了~");
                    }
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure on load-more only logs, and the rows already shown stay in
                // place.
                LogUtils.e(TAG, tag + ":数据解析异常");
            }
        }

    }


    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        xt_voucher_spring.onFinishFreshAndLoad();
        // Cancelling a refresh leaves page unchanged, because initData has already set it to 1.
        if (tag.equals("moreMyVoucher")) {
            page--;
        }
        LogUtils.e(TAG, ":取消网络请求");
    }

    /**
     * This field is initialised when the fragment is constructed, before initView hands it to the
     * spring view.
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
     * For example, with page at 1 a pull-up sends page "2". If that reply's data array is empty,
     * page returns to 1 and the next pull-up asks for page 2 again.
     */
    private void loadMore() {
        // The increment happens before the login check; a failed check, a failed, cancelled or
        // empty load-more gives the page back.
        page++;
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            params.put("type", "3");
            params.put("page", "" + page);
            HttpCom.POST(NetRequestURL.getMyVoucher, VoucherExpiredFragment.this,
                    params, "moreMyVoucher");
        } else {
            page--;
            ToastUtil.show(getActivity(), "请先登录");
        }
    }
}
