/*
 * Shows the signed-in sub-user's orders as a paged list that is loaded over HTTP POST and
 * refreshed or extended through a SpringView. Pulling down calls initData, which resets page to 1
 * and asks for the first page. Pulling up calls loadMore, which asks for the next page. Both
 * requests share getOrderCallback, and the callback tells them apart only by their flag string:
 * the first-page reply replaces the rows, while a load-more reply appends them. The page field is
 * shared by both paths, and spendOrderList mirrors the adapter's rows so that a tap can find the
 * order number for the detail fragment.
 */
package com.cylanex.paysdk.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.activity.MyOrderListdActivity;
import com.cylanex.paysdk.adapter.OrderListAdapter;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.SpendOrderBean;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;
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

public class OrderListFragment extends XTBaseFragment {

    private FragmentManager manager;
    private Context mContext;
    private static final String TAG = "OrderListFragment";

    /**
     * One-based page number of the last page requested; initData resets it to 1 and the load-more
     * path raises or restores it.
     */
    private int page = 1;
    private LinearLayout llBack;
    private ListView listView;
    private SpringView springView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private OrderListAdapter spendOrderAdapter;
    /**
     * Holds the same rows, in the same order, that the adapter shows, so a list position can be
     * mapped back to its order.
     */
    private List<SpendOrderBean> spendOrderList=new ArrayList<>();
    private ImageView iv_close_cop_hint;
    private RelativeLayout rl_cop_hint;
    private ConfigUtils mConfigUtils;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order is needed here: mContext and mConfigUtils must exist before initView, which
        // reads the config and builds the header and footer with the context. initListener needs
        // the views from initView. initData runs last because its callback touches those views.
        View rootView = inflater.inflate(getLayout("xt_fragment_order_list"), container, false);
        this.mContext=getActivity();
        mConfigUtils = new ConfigUtils(mContext);
        initView(rootView);
        initListener();
        initData();
        return rootView;
    }

    /**
     * Resets page to 1 so that a refresh after several load-mores restarts from the first page. If
     * the login check fails, no request is sent and only a toast is shown.
     */
    private void initData() {
        page=1;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        // A request needs both a non-empty token from LoginUserModel and a non-empty uid from
        // LoginSubUserModel; either model may also be null.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())&&loginSubUserModel!=null&&!android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", loginUserModel.getToken());
            map.put("page", "" + page);
            map.put("user_play", loginSubUserModel.getUid());
            map.put("order_type","1");
            // The flag "getSpendOrder" routes the reply to the replacing branch of
            // getOrderCallback; loadMore uses "getSpendOrderLoadMore" instead.
            HttpCom.POST(NetRequestURL.getSpendOrder, getOrderCallback, map, "getSpendOrder");
        } else {
            ToastUtil.show(mContext,"请先登录");
        }
    }

    private void initView(View view) {
        llBack = (LinearLayout) view.findViewById(getId("ll_back"));

        springView = (SpringView) view.findViewById(getId("xt_recharge_spinner"));
        listView = (ListView) view.findViewById(getId("xt_recharge_list_view"));
        layoutNoDataRoot = (RelativeLayout) view.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = (TextView) view.findViewById(getId("xt_tv_no_data"));
        iv_close_cop_hint = view.findViewById(getId("xt_iv_close_cop_hint"));
        rl_cop_hint = view.findViewById(getId("xt_rl_cop_hint"));
        // The listener is attached here, so pull-down and pull-up gestures start driving initData
        // and loadMore.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(mContext));
        springView.setFooter(new SimpleFooter(mContext));

        spendOrderAdapter = new OrderListAdapter(mContext);
        listView.setAdapter(spendOrderAdapter);

        // Kept so that item clicks can swap this fragment for the order detail fragment.
        manager = getFragmentManager();

        // The hint bar is shown unless the stored value equals Utils.getDataYMD for the current
        // time, which is the value the close button writes. An empty or missing value therefore
        // always shows it, and a value stored on an earlier call that now differs shows it again.
        String order_cop_hint = mConfigUtils.getString("order_cop_hint", "");
        if (TextUtils.isEmpty(order_cop_hint)){
            rl_cop_hint.setVisibility(View.VISIBLE);
        }else {
            if (!order_cop_hint.equals(Utils.getDataYMD(System.currentTimeMillis()))){
                rl_cop_hint.setVisibility(View.VISIBLE);
            }else {
                rl_cop_hint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Page is raised before the request is built, so the request asks for the next page. For
        // example, after page 1 loads, this sends page 2. A rejected, failed, cancelled or empty
        // load-more gives it back.
        page++;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())&&loginSubUserModel!=null&&!android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", loginUserModel.getToken());
            map.put("page", "" + page);
            map.put("user_play", loginSubUserModel.getUid());
            map.put("order_type","1");
            HttpCom.POST(NetRequestURL.getSpendOrder, getOrderCallback, map, "getSpendOrderLoadMore");
        } else {
            page--;
            ToastUtil.show(mContext,"请先登录");
        }
    }
    //实现刷新和加载更多的接口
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
        iv_close_cop_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current getDataYMD string so that initView hides the bar until that
                // string changes.
                mConfigUtils.put("order_cop_hint",Utils.getDataYMD(System.currentTimeMillis()));
                rl_cop_hint.setVisibility(View.GONE);

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes spendOrderList directly. This works because the first page
                // clears the list and then adds the same batch passed to setData, and load-more
                // adds the same batch passed to addData.
                if (spendOrderList!=null){
                    String ordernumber =spendOrderList.get(position).getOrdernumber();
                    LogUtils.i(TAG,ordernumber);
                    FragmentTransaction transaction = manager.beginTransaction();
                    // The order detail fragment replaces this one in the activity's frame. The
                    // transaction is not added to the back stack.
                    transaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderInforFragment(ordernumber));
                    transaction.commit();
                }else
                    LogUtils.e(TAG,"error:spendOrderList is null!");
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be MyOrderListdActivity; any other host
                // throws ClassCastException.
                MyOrderListdActivity activity = (MyOrderListdActivity) getActivity();
                activity.closeOrderActivity();
            }
        });
    }

    //获取消费记录的请求回调
    NetWorkCallback getOrderCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String flag) {
            // Ends the refresh or load animation before any branch runs, including error branches.
            springView.onFinishFreshAndLoad();
            LogUtils.i(TAG,"订单列表数据："+result);
            // Handles a first-page reply, which replaces whatever rows were shown.
            if (flag.equals("getSpendOrder")) {//消费记录
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    if (code==200) {//200 成功
                        // getJSONObject throws when "data" is missing, which lands in the catch
                        // block below and shows the no-data view.
                        JSONObject dataJson = json.getJSONObject("data");
                        int total = dataJson.optInt("total");
                        JSONArray orderListArray = dataJson.optJSONArray("orderList");
                        if (orderListArray != null && orderListArray.length() > 0) {
                            LogUtils.i(TAG,"jinlaileaaaaa");
                            List<SpendOrderBean> spendOrderBeans = new ArrayList<>();
                            // The old rows are cleared only when the reply has rows. An empty
                            // reply leaves spendOrderList as it was and only switches to the
                            // no-data view.
                            spendOrderList.clear();
                            for (int i = 0; i < orderListArray.length(); i++) {
                                JSONObject orderJson = orderListArray.optJSONObject(i);
                                SpendOrderBean spendOrderBean = new SpendOrderBean();
                                // optString gives an empty string and optInt gives 0 for absent
                                // keys, so missing fields do not throw.
                                spendOrderBean.setOrdernumber(orderJson.optString("ordernumber"));
                                spendOrderBean.setGame_name(orderJson.optString("game_name"));
                                spendOrderBean.setOrderamount(orderJson.optString("orderamount"));
                                spendOrderBean.setStatus(orderJson.optInt("status"));
                                spendOrderBean.setCreatetime(orderJson.optString("createtime"));
                                spendOrderBean.setPayamount(orderJson.optString("payamount"));
                                spendOrderBean.setNickname(orderJson.optString("nickname"));

                                JSONArray order_goods = orderJson.optJSONArray("order_goods");
                                // If order_goods is absent or empty, the bean's goods list is left
                                // unset.
                                if (order_goods != null && order_goods.length() > 0) {
                                    List<SpendOrderBean.OrderGoodsBean> orderGoodsBeans = new ArrayList<>();
                                    for (int j = 0; j < order_goods.length(); j++) {
                                        SpendOrderBean.OrderGoodsBean orderGoodsBean = new SpendOrderBean.OrderGoodsBean();
                                        orderGoodsBean.setName(order_goods.optJSONObject(j).optString("name"));
                                        orderGoodsBean.setDetails(order_goods.optJSONObject(j).optString("details"));
                                        orderGoodsBeans.add(orderGoodsBean);
                                    }
                                    spendOrderBean.setOrder_goods(orderGoodsBeans);
                                }
                                spendOrderBeans.add(spendOrderBean);

                            }
                            spendOrderList.addAll(spendOrderBeans);
                            // setData receives only the new batch, matching the
                            // cleared-and-refilled spendOrderList.
                            spendOrderAdapter.setData(spendOrderBeans);
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            LogUtils.i(TAG,"jinlaileaaaaa1111111");
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("暂无订单哦");
                            springView.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-200 code shows the server's msg and leaves the current views
                        // unchanged.
                        ToastUtil.show(mContext, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,flag+":订单数据解析异常");
                    // Unparsable first-page data is treated like an empty list.
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("暂无订单哦");
                    springView.setVisibility(View.GONE);
                }
            }
            // The two flags differ, so at most one of these two branches runs for a reply.
            if (flag.equals("getSpendOrderLoadMore")) {//加载更多
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    // Load-more replies are read only when code is 200, as for the first page. Any
                    // other code is dropped without a toast.
                    if (code==200) {
                        JSONObject dataJson = json.getJSONObject("data");
                        int total = dataJson.optInt("total");
                        JSONArray orderListArray = dataJson.optJSONArray("orderList");
                        // An empty page means there are no more orders. For example, if page 3
                        // comes back empty, page drops back to 2, so the next pull asks for page 3
                        // again.
                        if (orderListArray != null && orderListArray.length() > 0) {
                            List<SpendOrderBean> spendOrderBeans = new ArrayList<>();
                            for (int i = 0; i < orderListArray.length(); i++) {
                                JSONObject orderJson = orderListArray.optJSONObject(i);
                                SpendOrderBean spendOrderBean = new SpendOrderBean();
                                spendOrderBean.setOrdernumber(orderJson.optString("ordernumber"));
                                spendOrderBean.setGame_name(orderJson.optString("game_name"));
                                spendOrderBean.setOrderamount(orderJson.optString("orderamount"));
                                spendOrderBean.setStatus(orderJson.optInt("status"));
                                spendOrderBean.setCreatetime(orderJson.optString("createtime"));
                                spendOrderBean.setPayamount(orderJson.optString("payamount"));
                                spendOrderBean.setNickname(orderJson.optString("nickname"));

                                JSONArray order_goods = orderJson.optJSONArray("order_goods");
                                if (order_goods != null && order_goods.length() > 0) {
                                    List<SpendOrderBean.OrderGoodsBean> orderGoodsBeans = new ArrayList<>();
                                    for (int j = 0; j < order_goods.length(); j++) {
                                        SpendOrderBean.OrderGoodsBean orderGoodsBean = new SpendOrderBean.OrderGoodsBean();
                                        orderGoodsBean.setName(order_goods.optJSONObject(j).optString("name"));
                                        orderGoodsBean.setDetails(order_goods.optJSONObject(j).optString("details"));
                                        orderGoodsBeans.add(orderGoodsBean);
                                    }
                                    spendOrderBean.setOrder_goods(orderGoodsBeans);
                                }
                                spendOrderBeans.add(spendOrderBean);

                            }
                            spendOrderList.addAll(spendOrderBeans);
                            // addData appends the batch, keeping the adapter in step with
                            // spendOrderList.
                            spendOrderAdapter.addData(spendOrderBeans);
                        } else {
                            page--;
                            ToastUtil.show(mContext, "已经到底部了");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,flag+":更多订单数据解析异常");
                }
            }
        }

        @Override
        public void onFailure(String result, String flag) {
            // The animation is ended for every failure, whichever request it came from.
            springView.onFinishFreshAndLoad();
            LogUtils.i(TAG, flag + "--->onFailure" + result);
            // A failed load-more keeps the rows already shown and gives its page back.
            if (flag.equals("getSpendOrderLoadMore")) {
                page--;
                ToastUtil.show(getActivity(), "网络异常");
                return;
            }
            // A failed first page replaces the list area with the network error text.
            layoutNoDataRoot.setVisibility(View.VISIBLE);
            tvNoData.setText("网络异常");
            springView.setVisibility(View.GONE);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String flag) {
            // Only a cancelled load-more gives its page back; the views are left as they were.
            springView.onFinishFreshAndLoad();
            if (flag.equals("getSpendOrderLoadMore")) {
                page--;
            }
            LogUtils.i(TAG, "onCancelled:");
        }
    };

}
