/*
 * Shows the signed-in user's vouchers requested with type "2" in a pull-to-refresh list, one page
 * at a time. onCreateView binds the views, then initData asks for page 1; pulling down repeats
 * initData and pulling up calls loadMore for the next page. Both requests go to the same voucher
 * URL and differ only in their tag, which comes back as methodType so the callbacks can tell a
 * first page, which replaces the list or swaps in the empty panel, from a later page, which
 * appends. The page field is the state they share: initData resets it, loadMore advances it, and
 * the callbacks hand a later page back when it brings nothing.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.VoucherUnusedListAdapter;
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
 * 未使用代金券
 */
public class VoucherUnusedFragment extends XTBaseFragment implements NetWorkCallback {

    private static String TAG = "VoucherUnusedFragment";

    /**
     * Pull-to-refresh wrapper around the list; its header starts a refresh, its footer a
     * load-more, and every network callback below ends its animation.
     */
    private SpringView xt_voucher_spring;

    private ListView xt_voucher_list;

    private VoucherUnusedListAdapter voucherListAdapter;

    /**
     * Number of the last page requested, counting from 1; after a first page and two successful
     * load-mores it is 3, and a pull-down refresh sets it back to 1.
     */
    private int page = 1;

    /**
     * Empty/error panel, shown in place of the spring view when the first page has no rows, cannot
     * be parsed or the request fails; the code always flips the two visibilities together.
     */
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the view ids are resolved from name strings through getLayout and getId,
        // so these names must match resources that exist.
        View view = inflater.inflate(getLayout("xt_fragment_voucher_unused"), container, false);
        // initView must run before initData, because the response handlers use the spring view,
        // adapter and empty panel that initView assigns.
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

        // The adapter is made once here; a first page goes through setData, a load-more through
        // addData.
        voucherListAdapter = new VoucherUnusedListAdapter(getActivity());
        xt_voucher_list.setAdapter(voucherListAdapter);

    }

    /**
     * As a field initialiser this runs at construction, before onCreateView, so the listener
     * already exists when initView registers it.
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
     * Starts over at page 1 whether called from onCreateView or a pull-down refresh; without a
     * token it only shows a login toast and sends nothing, so the list keeps whatever it showed.
     */
    private void initData() {
        page = 1;

        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            // The type value is the only request parameter that differs from the sibling fragment,
            // which sends 2.
            params.put("type", "1");
            params.put("page", page + "");
            // The last argument is the tag the callbacks compare with methodType to take the
            // first-page path.
            HttpCom.POST(NetRequestURL.getMyVoucher, this, params, "getMyVoucher");
        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // The counter advances before the login check; a load-more that does not go out, fails,
        // is cancelled or comes back empty gives it back.
        page++;
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            params.put("type", "1");
            params.put("page", page + "");
            // A separate tag so the reply appends to the list instead of replacing it.
            HttpCom.POST(NetRequestURL.getMyVoucher, this, params, "moreMyVoucher");
        } else {
            page--;
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    @Override
    public void onSuccess(String result, String methodType) {
        // Stopping the header and footer first ends the spinner on every path below, parse errors
        // included.
        xt_voucher_spring.onFinishFreshAndLoad();

        LogUtils.i(TAG, methodType + ":" + result);

        if (methodType.equals("getMyVoucher")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt gives 0 when code is missing, so such a reply takes the else branch and
                // only shows the msg toast, leaving the current views as they are.
                if (jsonObject.optInt("code") == 200) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A null or zero-length data array counts as no vouchers and swaps in the
                    // empty panel.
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
                            // endtime is read twice: as an int for setEndtime and as a string for
                            // setExpire.
                            bean.setExpire(itemObj.optString("endtime"));
                            voucherBeanList.add(bean);
                        }
                        voucherListAdapter.setData(voucherBeanList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xt_voucher_spring.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无可用代金券");
                        xt_voucher_spring.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                // A body that cannot be parsed on the first page shows the same empty message as
                // an empty list.
                e.printStackTrace();
                LogUtils.e(TAG, methodType + ":数据解析异常");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无可用代金券");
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
                        // Appends to the rows already shown; an empty page shows a "no more" toast,
                        // keeps the list visible and gives its page back.
                        voucherListAdapter.addData(voucherBeanList);
                    } else {
                        page--;
                        ToastUtil.show(getActivity(), "没有更多了~");
                    }
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                // A parse error on a later page only logs; the rows already shown stay.
                e.printStackTrace();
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
        // A failed first page or refresh hides the list and shows the network message in the empty
        // panel.
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("网络异常");
        xt_voucher_spring.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String methodType) {
        // A cancelled load-more gives its page number back; a cancelled first page or refresh
        // changes no views.
        xt_voucher_spring.onFinishFreshAndLoad();
        if (methodType.equals("moreMyVoucher")) {
            page--;
        }
        LogUtils.e(TAG, ":取消网络请求");
    }
}
