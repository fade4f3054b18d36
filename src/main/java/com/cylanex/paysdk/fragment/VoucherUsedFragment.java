/*
 * Shows the signed-in user's vouchers requested with type "2" in a pull-to-refresh list, one page
 * at a time, inflating the layout named xt_fragment_voucher_unused, the same one its sibling uses.
 * initData asks for page 1 when the view is created and on every pull-down, and loadMore asks for
 * the next page on pull-up. Replies come back through the NetWorkCallback methods, which tell the
 * two requests apart by the methodType tag: a first page replaces the list or shows the empty
 * panel, a later page is appended. The page counter ties them together, reset by initData, raised
 * by loadMore and lowered again when a later page brings nothing.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.VoucherUsedListAdapter;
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

/**
 * 已使用代金券
 */
public class VoucherUsedFragment extends XTBaseFragment implements NetWorkCallback {

    private static String TAG = "VoucherUsedFragment";

    /**
     * Wraps the list; its header fires onRefresh and its footer onLoadmore, and each callback
     * stops its animation again.
     */
    private SpringView xt_voucher_spring;

    private ListView xt_voucher_list;

    private VoucherUsedListAdapter voucherListAdapter;

    /**
     * Page most recently requested, starting at 1; two successful load-mores after the first page
     * leave it at 3, and any refresh returns it to 1.
     */
    private int page = 1;


    /**
     * Panel shown instead of the spring view when the first page is empty, unparseable or fails;
     * the two visibilities are always switched as a pair.
     */
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resources are looked up by name through getLayout and getId, so each name has to exist
        // among the package's resources.
        View view = inflater.inflate(getLayout("xt_fragment_voucher_unused"), container, false);
        // initView comes before initData because the reply handlers use the views and adapter it
        // assigns.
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
        xt_voucher_spring.setListener(onFreshListener);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));

        // Created once; setData replaces its rows for page 1 and addData extends them for later
        // pages.
        voucherListAdapter = new VoucherUsedListAdapter(getActivity());
        xt_voucher_list.setAdapter(voucherListAdapter);

    }

    /**
     * Being a field initialiser, this is set during construction, before initView passes it to the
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

    private void initListener() {
    }

    /**
     * Resets to page 1 before checking the login, so a refresh always asks for the first page;
     * with no token it only shows a toast and the list keeps its rows.
     */
    private void initData() {
        page = 1;

        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            // The only request parameter that differs from the unused-voucher fragment, which
            // sends 1.
            params.put("type", "2");
            params.put("page", page + "");
            // Tag echoed back as methodType, routing the reply to the replace-or-empty branch.
            HttpCom.POST(NetRequestURL.getMyVoucher, this, params, "getMyVoucher");
        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // The counter advances before the login check; a load-more that is not sent, fails, is
        // cancelled or comes back empty gives it back.
        page++;
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            params.put("type", "2");
            params.put("page", page + "");
            // Tag that routes the reply to the append branch.
            HttpCom.POST(NetRequestURL.getMyVoucher, this, params, "moreMyVoucher");
        } else {
            page--;
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    @Override
    public void onSuccess(String result, String methodType) {
        // Called before any parsing so the refresh or load indicator stops on every outcome.
        xt_voucher_spring.onFinishFreshAndLoad();

        LogUtils.i(TAG, methodType + ":" + result);

        if (methodType.equals("getMyVoucher")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing code reads as 0 through optInt, so only an explicit 200 reaches the
                // data, and anything else just toasts msg without touching the views.
                if (jsonObject.optInt("code") == 200) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A null or empty data array is handled as having no vouchers.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<PcenterVoucherBean> voucherBeanList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PcenterVoucherBean bean = new PcenterVoucherBean();
                            JSONObject itemObj = jsonArray.optJSONObject(i);
                            bean.setGame_id(itemObj.optInt("game_id"));
                            bean.setGamename(itemObj.optString("gamename"));
                            bean.setBalance(itemObj.optString("balance"));
                            bean.setUsebalance(itemObj.optString("usebalance"));
                            bean.setStarttime(itemObj.optInt("starttime"));
                            bean.setEndtime(itemObj.optInt("endtime"));
                            // The same endtime key feeds both setEndtime, read as an int, and
                            // setExpire, read as a string.
                            bean.setExpire(itemObj.optString("endtime"));
                            voucherBeanList.add(bean);
                        }
                        voucherListAdapter.setData(voucherBeanList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xt_voucher_spring.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无已使用代金券");
                        xt_voucher_spring.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                // A parse failure on the first page looks to the user the same as an empty list.
                e.printStackTrace();
                LogUtils.e(TAG, methodType + ":数据解析异常");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无已使用代金券");
                xt_voucher_spring.setVisibility(View.GONE);
            }
        } else if (methodType.equals("moreMyVoucher")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == 200) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<PcenterVoucherBean> voucherBeanList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PcenterVoucherBean bean = new PcenterVoucherBean();
                            JSONObject itemObj = jsonArray.optJSONObject(i);
                            bean.setGame_id(itemObj.optInt("game_id"));
                            bean.setGamename(itemObj.optString("gamename"));
                            bean.setBalance(itemObj.optString("balance"));
                            bean.setUsebalance(itemObj.optString("usebalance"));
                            bean.setStarttime(itemObj.optInt("starttime"));
                            bean.setEndtime(itemObj.optInt("endtime"));
                            bean.setExpire(itemObj.optString("endtime"));
                            voucherBeanList.add(bean);
                        }
                        // Appends to the rows already shown; an empty page shows a "no more" toast
                        // and gives its page back.
                        voucherListAdapter.addData(voucherBeanList);
                    } else {
                        page--;
                        ToastUtil.show(getActivity(), "没有更多了~");
                    }
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a later page a parse error is only logged and the existing rows stay on
                // screen.
                LogUtils.e(TAG, methodType + ":数据解析异常");
            }
        }

    }

    @Override
    public void onFailure(String errMsg, String methodType) {
        xt_voucher_spring.onFinishFreshAndLoad();
        LogUtils.e(TAG, methodType + "--->:" + errMsg);
        // A failed load-more keeps the rows already shown and gives its page back.
        if (methodType.equals("moreMyVoucher")) {
            page--;
            ToastUtil.show(getActivity(), "网络异常");
            return;
        }
        // The first page or a refresh that failed hides the list and puts the network message in
        // the empty panel.
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("网络异常");
        xt_voucher_spring.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String methodType) {
        // Only a cancelled load-more hands its page back; a cancelled first page leaves the views
        // unchanged.
        xt_voucher_spring.onFinishFreshAndLoad();
        if (methodType.equals("moreMyVoucher")) {
            page--;
        }
        LogUtils.e(TAG, ":取消网络请求");
    }

}
