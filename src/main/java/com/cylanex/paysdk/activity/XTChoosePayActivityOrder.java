/*
 * Runs the checkout screen for a spend order. On start it posts the order held by XTPayModel to
 * create a pre-payment order, then lists the pay methods the reply returns. The user picks
 * vouchers on XTChooseVoucherActivity for rows whose has_choose is 1, and ticks rows whose
 * has_choose is 0 in place; mapVoucher is rebuilt from both pick maps after each change and is
 * what the pay button submits. Selected voucher money lowers payPrice, the amount left for
 * third-party methods. When vouchers are involved, a user info request decides between asking for
 * the security password and sending the user to bind a phone or set a password. All three requests
 * share mNetWorkCallback, and the outcome is reported as "1" or "0" through the model's callback.
 */
package com.cylanex.paysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylanex.open.OrderInfo;
import com.cylanex.paysdk.adapter.PayTypeListAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.PayTypeBean;
import com.cylanex.paysdk.bean.VoucherBean;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.bean.pay.PayInfo;
import com.cylanex.paysdk.bean.pay.XTPayModel;
import com.cylanex.paysdk.callback.InputPasswordCallback;
import com.cylanex.paysdk.dialog.ConfirmDialog;
import com.cylanex.paysdk.dialog.InputPasswordDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ProgressUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class XTChoosePayActivityOrder extends XTBaseActivity implements Serializable{
    private static String TAG = "XTChoosePayActivityOrder";

    /**
     * Request code for XTChooseVoucherActivity; onActivityResult acts on its result only when
     * resultCode is 1.
     */
    private static int START_ACTIVITY_CODE = 100;
    /**
     * Request code for XTPayActivity; its result counts only with resultCode 666.
     */
    private static int START_PAY_ACTIVITY_CODE = 200;

    private Context mContext;
    private ProgressUtils progressUtils;
    private InputPasswordDialog inputPasswordDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Pay methods from the create-order reply, in list order. Item clicks and voucher results
     * index into it by position, so it must stay aligned with the adapter rows. It stays null
     * until that reply arrives.
     */
    private List<PayTypeBean> payTypeBeans;


    private TextView tvBack,tvOrderId,tvCommodityId,tvPrice,tvGameName,tvPay;
    private ListView payTypeListView;
    private PayTypeListAdapter payTypeAdapter;

    private OrderInfo orderInfo;
    /**
     * Amount still owed to third-party methods: the product price at first, then the price minus
     * selected voucher money, or 0 once vouchers cover it. It is written into each third-party
     * bean's pay_amount.
     */
    private double payPrice;
    /**
     * Stays empty until the create-order reply sets it; payProcess and the voucher screen both
     * send it.
     */
    private String orderNumber = "";

    //已选支付方式：全部、第三方支付、抵用券
    private ConcurrentHashMap<PayTypeBean,List<VoucherBean>> mapVoucher = new ConcurrentHashMap<>();
    /**
     * Third-party picks, keyed by beans with has_choose 0. Each value is an empty list because
     * these methods carry no vouchers.
     */
    private ConcurrentHashMap<PayTypeBean,List<VoucherBean>> mapVoucherforthird = new ConcurrentHashMap<>();
    /**
     * Voucher picks, keyed by beans with has_choose 1 and holding the vouchers returned by the
     * voucher screen. A key is removed when its list comes back empty, and the two maps never
     * share a key.
     */
    private ConcurrentHashMap<PayTypeBean,List<VoucherBean>> mapVoucherforcoupon = new ConcurrentHashMap<>();


    /**
     * Set by initData and refreshed by payProcess; getUserInfo reads these fields rather than the
     * login models.
     */
    private String token = "";
    private String uid = "";
    /**
     * Time of the last accepted pay click, used for a one-second guard against repeated taps.
     */
    private long lastTiem = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_choose_pay_order"));
        // Kept so the anonymous listeners and dialogs below can reach the activity.
        mContext = this;
        progressUtils = new ProgressUtils(this);
        // initView must run before initData, because createOrder reads orderInfo, which initView
        // loads.
        initView();
        initListener();
        initData();
    }

    private void initView(){
        tvBack = (TextView) findViewById(this.getId("xt_order_tv_back"));
        tvOrderId = (TextView) findViewById(getId("xt_order_tv_order_id"));
        tvCommodityId = (TextView) findViewById(getId("xt_order_tv_commodity_id"));
        tvPrice = (TextView) findViewById(getId("xt_order_tv_price"));
        tvGameName = (TextView) findViewById(getId("xt_order_tv_game_name"));
        payTypeListView = (ListView) findViewById(getId("xt_order_list_view"));
        tvPay = (TextView) findViewById(getId("xt_order_tv_pay"));

        // The price, name and game are shown once here, and the price seeds payPrice.
        orderInfo = XTPayModel.Instance().order();
        payPrice = orderInfo.getProductPrice();
        tvCommodityId.setText(orderInfo.getProductName());
        tvPrice.setText("￥"+orderInfo.getProductPrice());
        tvGameName.setText(orderInfo.getGameName());
        tvPay.setText("￥"+payPrice+"去支付");
    }

    private void initListener(){
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap within 1000 ms of the last accepted one is dropped. For example, after a
                // tap accepted at t, a tap at t+600 ms is ignored and one at t+1200 ms goes
                // through.
                if((System.currentTimeMillis()-lastTiem)>1000){
                    lastTiem = System.currentTimeMillis();
                }else{
                    return;
                }
                if(mapVoucher!=null&&mapVoucher.size()>0){
                    // This check runs first, so its duplicate-type toast can appear even when the
                    // price check below returns early.
                    boolean paytype = checkPayType(mapVoucher);
                    // While money is still owed, at least one has_choose 0 method must be in the
                    // selection and vouchers alone are refused. When payPrice is 0, vouchers alone
                    // pass.
                    if(payPrice>0&&!checkPrice(mapVoucher)){
                        ToastUtil.show(XTChoosePayActivityOrder.this.mContext,"抵用券金额不足,请选择第三方支付");
                        return;
                    }
                    if(paytype){
                        // Any voucher method needs the security password, so the user info request
                        // runs first and payProcess is called later from the password dialog.
                        // Selections with only third-party methods pay at once.
                        if(securityCode(mapVoucher)){
                            getUserInfo();
                        }else{
                            payProcess(mapVoucher);
                        }
                    }
                }else{
                    ToastUtil.show(XTChoosePayActivityOrder.this.mContext,"请选择至少一种支付方式");
                }

            }
        });

        payTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder gives direct access to the row's checkbox; the ticked state is set
                // here as well as recorded in the maps.
                PayTypeListAdapter.PayTypeListHolder holder = (PayTypeListAdapter.PayTypeListHolder) view.getTag();
                PayTypeBean payTypeBean = payTypeBeans.get(position);
                // A has_choose value other than 0 or 1 makes the click do nothing.
                int max_choose_num= Integer.parseInt(payTypeBean.getHas_choose());//0表示只能选一个，1表示可以选多个
                if(max_choose_num==1){
                    // Vouchers chosen earlier for this row are passed so the voucher screen can
                    // show them; the value is null when none were chosen.
                    List<VoucherBean> list = mapVoucherforcoupon.get(payTypeBean);
                    startActivityForResult(new Intent(XTChoosePayActivityOrder.this,XTChooseVoucherActivity.class)
                                    .putExtra("position",position)
                                    .putExtra("orderNumber",orderNumber)
                                    .putExtra("payTypeBean",payTypeBean)
                                    .putExtra("max_choose_num",payTypeBean.getMax_choose_num())
                                    .putExtra("voucherBeans", (Serializable) list)
                                    .putExtra("sub_type",payTypeBean.getPay_code())
                            ,START_ACTIVITY_CODE);
                }else if(max_choose_num==0){
                    if(payPrice>0){
                        // With no third-party pick yet, the row simply toggles, and ticking it
                        // stores the bean with pay_amount set to the current payPrice.
                        if(mapVoucherforthird.size()==0){
                            if(holder.cbPayTypeCheckBox.isChecked()){
                                holder.cbPayTypeCheckBox.setChecked(false);
                                mapVoucherforthird.remove(payTypeBean);
                            }else{
                                holder.cbPayTypeCheckBox.setChecked(true);
                                payTypeBean.setPay_amount(""+payPrice);
                                mapVoucherforthird.put(payTypeBean,new ArrayList<VoucherBean>());
                            }
                        }else{
                            // Once a pick exists, the clicked row is compared with each stored
                            // key. An unticked row of the same pay_type is refused with a toast,
                            // an unticked row of another type is added, and a ticked row is
                            // unticked and removed. The ConcurrentHashMap key set can be changed
                            // during this loop without throwing.
                            for(PayTypeBean type:mapVoucherforthird.keySet()){
                                String otherPayType = type.getPay_type();
                                if(payTypeBean.getPay_type().equals(otherPayType)){
                                    if(!holder.cbPayTypeCheckBox.isChecked()){
                                        holder.cbPayTypeCheckBox.setChecked(false);
                                        ToastUtil.show(XTChoosePayActivityOrder.this,"请先取消同类型的支付方式");
                                        continue;
                                    }
                                }else{
                                    if(!holder.cbPayTypeCheckBox.isChecked()){
                                        holder.cbPayTypeCheckBox.setChecked(true);
                                        payTypeBean.setPay_amount(""+payPrice);
                                        mapVoucherforthird.put(payTypeBean,new ArrayList<VoucherBean>());
                                        continue;
                                    }
                                }

                                holder.cbPayTypeCheckBox.setChecked(false);
                                mapVoucherforthird.remove(payTypeBean);
                            }
                        }
                    }else{
                        // With nothing left to pay, a clicked third-party row is unticked and
                        // disabled.
                        holder.cbPayTypeCheckBox.setChecked(false);
                        holder.cbPayTypeCheckBox.setEnabled(false);
                    }
                    // Rebuilt from both maps so the pay button sees the selection as it stands
                    // after this click.
                    mapVoucher.clear();
                    mapVoucher.putAll(mapVoucherforthird);
                    mapVoucher.putAll(mapVoucherforcoupon);
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back text reports "0" through the model's callback.
                XTChoosePayActivityOrder.this.finish();
                failCallback();
            }
        });
    }

    private void initData(){
        token = LoginUserModel.getInstance().getToken();
        uid = LoginSubUserModel.getInstance().getUid();
        // Without a login no order is created, and the screen stays open with an empty list.
        if(token==null||uid==null||TextUtils.isEmpty(uid)||TextUtils.isEmpty(token)){
            ToastUtil.show(this,"用户未登录");
            return;
        }
        // The reply comes back to mNetWorkCallback under the name CreateSpendOrder and is parsed
        // by analyzeCreateOrder.
        createOrder(uid,token);
    }

    /**
     * 创建预支付订单
     * @param uid  用户uid
     * @param token  用户登陆后的token信息
     */
    private void createOrder(String uid,String token){
        Map<String,String> map = new HashMap<>();
        map.put("cpnumber",orderInfo.getCpNumber());
        // The price is sent as its double string; for example, 6.0 becomes "6.0".
        map.put("orderamount",orderInfo.getProductPrice()+"");
        map.put("goods_name",orderInfo.getProductName());
        map.put("goods_desc",orderInfo.getProductDesc());
        map.put("uid",uid);
        map.put("token",token);

        HttpCom.POST(NetRequestURL.createSpendOrder,mNetWorkCallback,map,"CreateSpendOrder");
    }

    /**
     * 预算订单支付
     */
    private void payProcess(Map<PayTypeBean,List<VoucherBean>> map){
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Re-reads the login so a token changed since creation is used, and updates the fields
        // that getUserInfo reads.
        token = userModel.getToken();
        uid = LoginSubUserModel.getInstance().getUid();
        if(token==null||uid==null||TextUtils.isEmpty(uid)||TextUtils.isEmpty(token)){
            ToastUtil.show(this,"用户未登录");
            return;
        }
        if(map!=null&&map.size()>0){
            Map<String,String> parmMap = new HashMap<>();
            parmMap.put("ordernumber",orderNumber);
            parmMap.put("token",userModel.getToken());
            parmMap.put("order_type","spend");
            List<Map<String,String>> list = new ArrayList<>();
            for (PayTypeBean bean:map.keySet()){
                // Only voucher methods send pay_password. If several are selected the key is
                // overwritten, but the password dialog gave them all the same value.
                int max_choose_num= Integer.parseInt(bean.getHas_choose());//0表示只能选一个，1表示可以选多个
                if(max_choose_num==1){
                    parmMap.put("pay_password",bean.getSecondaryPwd());
                }

                List<VoucherBean> voucherBeans = map.get(bean);
                // Voucher ids are joined with commas, so ids 12 and 15 give "12,15"; third-party
                // methods send an empty string.
                String strVoucher = "";
                if(voucherBeans!=null&&voucherBeans.size()>0){
                    for (int i = 0;i<voucherBeans.size();i++){
                        if(i == 0){
                            strVoucher += voucherBeans.get(i).getId();
                        }else{
                            strVoucher += ","+voucherBeans.get(i).getId();
                        }
                    }
                }
                Map<String,String> payListMap = new HashMap<>();
                payListMap.put("pay_code",bean.getPay_code());
                // For third-party beans this is the payPrice written when the row was ticked or
                // refreshed after a voucher change.
                payListMap.put("pay_amount",""+bean.getPay_amount());
                payListMap.put("pay_extend_id",strVoucher);

                list.add(payListMap);
            }
            Gson gson = new Gson();
            // The per-method entries travel as one JSON array string inside the form map, such as
            // [{"pay_code":"…","pay_amount":"15.0","pay_extend_id":""}].
            parmMap.put("payList",gson.toJson(list));

            HttpCom.POST(NetRequestURL.payOrder,mNetWorkCallback,parmMap,"PayOrder");

            // The dialog is closed in mNetWorkCallback when the PayOrder reply or failure arrives.
            if(progressUtils!=null){
                progressUtils.showProgressDialog();
            }
        }else{
            LogUtils.i(TAG,"请选择支付方式");
        }
    }

    private void getUserInfo(){
        // Uses the fields set by initData or payProcess, not a fresh read of the login models.
        if(token==null||uid==null||TextUtils.isEmpty(uid)||TextUtils.isEmpty(token)){
            LogUtils.e(TAG,"用户未登录");
            ToastUtil.show(mContext,"用户未登录");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("token",token);
        // The reply goes to analyzeUserInfor, which chooses the next step.
        HttpCom.POST(NetRequestURL.getUserInfo,mNetWorkCallback,map,"GetUserInfo");
    }

    /**
     * 解析创建预支付订单的数据
     */
    private void analyzeCreateOrder(String rdata){
        LogUtils.i(TAG,"创建预支付订单返回数据:"+rdata);
        try {
            JSONObject json = new JSONObject(rdata);
            int code = json.optInt("code");
            // Any other code is handed to ResponseCodeUtil with the server message.
            if(code == 200){
                // getJSONObject throws when data is missing, which lands in the catch block and
                // only logs.
                JSONObject dataJson = json.getJSONObject("data");
                orderNumber = dataJson.optString("ordernumber");
                tvOrderId.setText("订单号："+orderNumber);
                JSONArray payList = dataJson.optJSONArray("payList");
                // An empty or absent payList leaves the list without an adapter, so nothing can be
                // selected.
                if(payList!=null&&payList.length()>0){
                    payTypeBeans = new ArrayList<>();
                    for (int i =0;i<payList.length();i++){
                        JSONObject object = payList.optJSONObject(i);
                        PayTypeBean bean = new PayTypeBean();
                        bean.setPay_code(object.optString("pay_code"));
                        bean.setPay_code_name((object.optString("pay_code_name")));
                        bean.setPay_type(object.optString("pay_type"));
                        bean.setMust_pwd(object.optString("must_pwd"));
                        bean.setHas_choose(object.optString("has_choose"));
                        bean.setMax_choose_num(object.optString("max_choose_num"));
                        bean.setIcon(object.optString("icon"));
                        bean.setTotal(object.optInt("total"));
                        // Initial row label with the count of usable vouchers; onActivityResult
                        // swaps it for the selected count.
                        bean.setStrSelect(bean.getTotal()+"张可使用劵");
                        payTypeBeans.add(bean);
                    }
                    payTypeAdapter = new PayTypeListAdapter(this,payTypeBeans,orderNumber);
                    payTypeListView.setAdapter(payTypeAdapter);
                }else{
                    ToastUtil.show(this,"没有可用支付方式");
                }


            }else {
                String msg = json.optString("msg");
                ResponseCodeUtil.getInstance().responseDealWith(this,code,msg);
            }
        }catch (JSONException e){
            e.printStackTrace();
            LogUtils.e(TAG,"创建预支付订单返回数据解析异常");
        }
    }

    private void analyzePayOrder(String rdata){
        LogUtils.i(TAG,"订单支付请求返回数据:"+rdata);
        try {
            JSONObject json = new JSONObject(rdata);
            int code = json.optInt("code");
            // Each entry is the result for one method; a data value that is not an array counts as
            // empty.
            JSONArray data = json.optJSONArray("data");
            if(code == 200){
                if(data!=null&&data.length()>0){
                    List<PayInfo> payInfoList = new ArrayList<>();
                    for (int i = 0;i<data.length();i++){
                        JSONObject object = data.optJSONObject(i);
                        if(object!=null){
                            String name = object.optString("name");
                            String result = object.optString("result");
                            // A method whose result is anything but the string "true" is passed on
                            // to XTPayActivity under payUrlList, with its name and result.
                            if(!result.equals("true")){
                                PayInfo payInfo = new PayInfo();
                                payInfo.setName(name);
                                payInfo.setResult(result);
                                payInfoList.add(payInfo);
                            }
                        }
                    }
                    // Every method returned "true", so the payment is reported as a success and
                    // the screen closes.
                    if(payInfoList.isEmpty()||payInfoList.size()<=0){
                        successCallback();
                        finish();
                    }else{
                        Intent intent = new Intent(this,XTPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("payUrlList", (Serializable) payInfoList);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,START_PAY_ACTIVITY_CODE);
                    }
                }else{
                    // A 200 reply with no result entries is treated as a failure.
                    failCallback();
                    ToastUtil.show(mContext,json.optString("msg"));
                }

            }else {
                failCallback();
                String msg = json.optString("msg");
                ToastUtil.show(mContext,msg);
            }
        }catch (JSONException e){
            e.printStackTrace();
            // A parse error only logs; the progress dialog is already closed and no result is
            // reported.
            LogUtils.e(TAG,"支付结果解析异常");
        }
    }

    /**
     * 是否选择了第三方支付方式
     */
    private boolean checkPrice(Map<PayTypeBean,List<VoucherBean>> map){
        // Returns true as soon as any selected method has has_choose 0. The pay click treats false
        // as vouchers that must cover the price alone.
        for(PayTypeBean payTypeBean:map.keySet()){
            int max_choose_num= Integer.parseInt(payTypeBean.getHas_choose());//0表示只能选一个，1表示可以选多个
            if(max_choose_num==0){
                return true;
            }
        }
        return false;
    }

    /**
     * 检查可选支付方式
     */
    private boolean checkPayType(Map<PayTypeBean,List<VoucherBean>> map){
        //相同类型支付只能选一个
        List<String> payTypeList = new ArrayList<>();
        // Stops at the first repeated pay_type; for example, a third-party pick and a voucher pick
        // sharing one pay_type give false.
        for(PayTypeBean payTypeBean:map.keySet()){
            String payType = payTypeBean.getPay_type();
            if(payTypeList.contains(payType)){
                ToastUtil.show(mContext,"同一类型支付方式只能选一种");
                return false;
            }else{
                payTypeList.add(payType);
            }
        }

        return true;
    }

    /**
     * 是否需要安全密码
     */
    private boolean securityCode(Map<PayTypeBean,List<VoucherBean>> map){
        // True when any selected method has has_choose above 0, which sends the pay click through
        // the user info and password flow.
        for(PayTypeBean payTypeBean:map.keySet()){
            int max_choose_num= Integer.parseInt(payTypeBean.getHas_choose());//0表示只能选一个，1表示可以选多个
            if(max_choose_num>0){
                return true;
            }
        }
        return false;
    }


    /**
     * All requests share this callback, and the name given to HttpCom.POST is the only way replies
     * are told apart. A new request therefore needs a matching branch in both methods.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException e,String requestName) {
            // Cancellation only logs.
            LogUtils.i(TAG,requestName+"---"+"onCancelled:");
        }

        @Override
        public void onFailure(String rdata,String requestName) {
            if (requestName.equals("CreateSpendOrder")){
                ToastUtil.show(XTChoosePayActivityOrder.this.mContext,"网络异常");
                LogUtils.i(TAG,"onFailure:  创建预支付订单失败:"+rdata);
            }
            if(requestName.equals("GetUserInfo")){
                ToastUtil.show(XTChoosePayActivityOrder.this.mContext,"网络异常");
                LogUtils.i(TAG,"onFailure:  获取个人信息失败:"+rdata);
            }
            if(requestName.equals("PayOrder")){
                // The dialog opened by payProcess is closed before the toast.
                if(progressUtils!=null){
                    progressUtils.closeProgressDialog();
                }
                ToastUtil.show(XTChoosePayActivityOrder.this.mContext,"网络异常");
                LogUtils.i(TAG,"onFailure:  支付失败:"+rdata);
            }
        }

        @Override
        public void onSuccess(String rdata,String requestName) {
            LogUtils.i(TAG,requestName+":请求成功:"+rdata);
            if (requestName.equals("CreateSpendOrder")){
                analyzeCreateOrder(rdata);
            }
            if(requestName.equals("GetUserInfo")){
                analyzeUserInfor(rdata);
            }
            if(requestName.equals("PayOrder")){
                // The dialog is closed before parsing, so a reply that fails to parse still leaves
                // no dialog showing.
                if(progressUtils!=null){
                    progressUtils.closeProgressDialog();
                }
                analyzePayOrder(rdata);
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports failure to the caller before the default handling closes the
        // screen; other keys leave the payment open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            failCallback();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports success as "1" through the callback object held by XTPayModel.
     */
    private void successCallback() {
        XTPayModel.Instance().getPck().callback("1");
        // The personal centre refreshes the balance on this message.
        EventBus.getDefault().post("支付成功了");
    }

    /**
     * Sends "0" on that same callback. It runs on each exit by back or the confirm dialog and on
     * each failed pay reply.
     */
    private void failCallback() {
        XTPayModel.Instance().getPck().callback("0");
    }

    private void analyzeUserInfor(String rdata){
        LogUtils.i(TAG,"用户信息数据:"+rdata);
        try {
            JSONObject json = new JSONObject(rdata);
            // data is read before code is checked, so any reply without a data object goes to the
            // catch block.
            JSONObject data = json.getJSONObject("data");
            int code = json.optInt("code");
            if(code == 200){
                JSONObject info = data.getJSONObject("userInfo");
                String mobile = info.optString("mobile");
                int has_password = info.optInt("has_password");
                String content = "";
                // A missing phone number is handled first, even when a password is set. After
                // that, has_password 1 opens the password input, and any other value asks the user
                // to set one.
                if(TextUtils.isEmpty(mobile)){//未绑定手机
                    content = "还未绑定手机号，现在去绑定？";
                    showConfirmDialog(content);
                }else{//绑定手机
                    if(has_password==1){//设置过安全密码
                        showInpurSecondaryPwd();
                    }else{//未设置安全密码
                        content = "还未设置安全密码，现在去设置？";
                        showConfirmDialog(content);
                    }
                }
            }else {
                String msg = json.optString("msg");
                // Only code 1001 goes to ResponseCodeUtil; other codes are just logged.
                if(code==1001){
                    ResponseCodeUtil.getInstance().responseDealWith(this,code,msg);
                }
                LogUtils.e(TAG,"个人信息获取失败"+msg);
            }
        }catch (JSONException e){
            LogUtils.e(TAG,"个人信息获取异常");
            e.printStackTrace();
        }
    }
    private void showInpurSecondaryPwd(){
        inputPasswordDialog = new InputPasswordDialog.Builder()
                .setInputPasswordCallback(new InputPasswordCallback() {
                    @Override
                    public void inptuPassword(String pas) {
                        // A password shorter than 6 characters keeps the dialog open and shows a
                        // toast.
                        if(!TextUtils.isEmpty(pas)&&pas.length()>=6){
                            // The password is stored on every selected voucher bean so that
                            // payProcess sends it as pay_password.
                            for (PayTypeBean bean : mapVoucher.keySet()){
                                int max_choose_num= Integer.parseInt(bean.getHas_choose());//0表示只能选一个，1表示可以选多个
                                if(max_choose_num>0){
                                    bean.setSecondaryPwd(pas);
                                }
                            }
                            payProcess(mapVoucher);
                            if(inputPasswordDialog!=null){
                                inputPasswordDialog.dismiss();
                            }
                        }else{
                            ToastUtil.show(XTChoosePayActivityOrder.this.mContext,"安全密码格式错误");
                        }

                    }
                }).show(this.mContext,this.getFragmentManager());
    }

    private void showConfirmDialog(String content){
        confirmDialog = new ConfirmDialog.Builder()
                .setContent(content)
                .setTtile("提示")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the dialog; the selection stays and the user can
                        // pay again.
                        if(confirmDialog!=null){
                            confirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(XTChoosePayActivityOrder.this.mContext,MenuActivity.class);
                        // NEW_TASK is set because the start goes through the stored context, and
                        // this screen is closed right after, unpaid, as the back button closes it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        XTChoosePayActivityOrder.this.mContext.startActivity(intent);
                        XTChoosePayActivityOrder.this.finish();
                        failCallback();
                        if(confirmDialog!=null){
                            confirmDialog.dismiss();
                        }
                    }
                })
                .show(XTChoosePayActivityOrder.this.mContext,XTChoosePayActivityOrder.this.getFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A voucher screen result arrives with resultCode 1 and carries the position and
        // voucher_info extras.
        if(requestCode == START_ACTIVITY_CODE && resultCode == 1){
            int position = data.getIntExtra("position",-1);
            ArrayList<VoucherBean> voucherBeanList = (ArrayList<VoucherBean>) data.getSerializableExtra("voucher_info");
            // The bean is looked up again by position in payTypeBeans, so the map key is the
            // list's own object and the new label shows after refreshData.
            PayTypeBean payTypeBean = payTypeBeans.get(position);
            if(voucherBeanList!=null&&voucherBeanList.size()>0){
                payTypeBean.setStrSelect("选中"+voucherBeanList.size()+"张劵");
                mapVoucherforcoupon.put(payTypeBean,voucherBeanList);
            }else{
                payTypeBean.setStrSelect(payTypeBean.getTotal()+"张可使用劵");
                mapVoucherforcoupon.remove(payTypeBean);
            }

            // For example, a price of 30 with vouchers of 10 and 5 leaves 15 to pay, and every
            // third-party bean receives that as its pay_amount.
            double total = totalAmount(mapVoucherforcoupon);
            if(Utils.getFormat(orderInfo.getProductPrice()-total)>0){//需要第三方支付
                payPrice = Utils.getFormat(orderInfo.getProductPrice()-total);
                for(int i = 0; i<payTypeBeans.size(); i++){
                    PayTypeBean bean = payTypeBeans.get(i);
                    int max_choose_num= Integer.parseInt(bean.getHas_choose());//0表示只能选一个，1表示可以选多个
                    if(max_choose_num<=0){
                        // Re-enables third-party rows that an earlier full cover disabled. It also
                        // updates pay_amount on beans already picked, since the map keys are these
                        // same objects.
                        bean.setEnabled(true);
                        bean.setPay_amount(""+payPrice);
                    }
                }
            }else{//不需要第三方支付
                // When vouchers cover the whole price, nothing is left for third-party methods.
                // Rows with has_choose 0 or less are disabled and taken out of the third-party map.
                payPrice = 0;

                for(int i = 0; i<payTypeBeans.size(); i++){
                    PayTypeBean bean = payTypeBeans.get(i);
                    int max_choose_num= Integer.parseInt(bean.getHas_choose());//0表示只能选一个，1表示可以选多个
                    if(max_choose_num<=0) {
                        bean.setEnabled(false);
                        mapVoucherforthird.remove(bean);
                    }
                }
            }

            // Rebuilt so the pay button sees the voucher change and any removals from the
            // third-party map made above.
            mapVoucher.clear();
            mapVoucher.putAll(mapVoucherforcoupon);
            mapVoucher.putAll(mapVoucherforthird);
            tvPay.setText("￥"+payPrice+"去支付");
            payTypeAdapter.refreshData(payTypeBeans);
        }else if(requestCode == START_PAY_ACTIVITY_CODE && resultCode == 666){
            String pay_result = data.getStringExtra("pay_result");
            // Anything but "1" reports failure and leaves this screen open.
            if(pay_result.equals("1")){
                successCallback();
                finish();
            }else{
                failCallback();
            }
        }
    }

    /**
     * Sums getMoney over the voucher lists of keys with has_choose above 0. An empty map gives
     * 0.0, which leaves the full price to pay.
     */
    private double totalAmount(ConcurrentHashMap<PayTypeBean,List<VoucherBean>> map){
        double total = 0.0;
        for(PayTypeBean payTypeBean:map.keySet()){
            int max_choose_num= Integer.parseInt(payTypeBean.getHas_choose());//0表示只能选一个，1表示可以选多个
            if(max_choose_num>0){
                List<VoucherBean> list = map.get(payTypeBean);
                if(list!=null&&list.size()>0){
                    for (int i = 0; i<list.size();i++){
                        total+=list.get(i).getMoney();
                    }
                }
            }
        }
        return total;
    }
}
