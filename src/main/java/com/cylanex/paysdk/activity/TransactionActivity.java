/*
 * Shows the logged-in user's transaction list in a pull-to-refresh list and sends the user on to
 * another app to see more. The first load and each pull-down call initData, which resets page to 1
 * and posts a request whose flag asks for a full replace. Each pull-up calls loadMoreData, which
 * posts the next page under the "More" flag. Both replies come back through the NetWorkCallback
 * methods, which tell them apart by that flag, parse each item into a TransactionBean, then
 * replace or append the adapter's rows and switch between the list and the empty-state layout.
 * Tapping the open-app text or a row opens a confirm dialog whose confirm button launches the
 * other app, either at its main screen or at one order's details.
 */
package com.cylanex.paysdk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.adapter.TransactionAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.TransactionBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.dialog.ConfirmDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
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

public class TransactionActivity extends XTBaseActivity implements NetWorkCallback {
    private static String TAG = "TransactionActivity";

    /**
     * Empty-state layout. It is shown instead of listView when there is nothing to list or the
     * first load fails, and tvNoData holds the reason.
     */
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private ImageView ivNoDataIcon;

    /**
     * Pull-to-refresh container around listView. Its header and footer trigger refresh and
     * load-more through onFreshListener.
     */
    private SpringView springView;
    private ListView listView;

    private TextView tvOpenAPP;
    private TransactionAdapter transactionAdapter;

    /**
     * Held statically and used only as the host that shows the confirm dialog, so it must be set
     * through setContext before any dialog opens.
     */
    private static GameActivity gameActivity;

    public static void setContext(GameActivity game_Activity) {
        gameActivity = game_Activity;
    }

    /**
     * Last page requested. It is 1 after initData and goes up by one with each load-more.
     */
    private int page = 1;

    /**
     * Latest dialog built by showConfirmDialog, kept so that its own buttons can dismiss it.
     */
    private ConfirmDialog confirmDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_transaction"));
        // Views must be bound before initListener attaches listeners to them and before any
        // network reply touches them.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent above makes getIntent return the new intent. Listeners are attached again
        // here, but the list is not reloaded.
        initListener();
    }

    private void initData() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Without a non-empty token no request goes out and only a login toast is shown, so the
        // list keeps whatever it already had.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            // A refresh always starts again from page 1, so the next load-more asks for page 2.
            page = 1;
            Map<String,String> params = new HashMap<>();
            params.put("token",loginUserModel.getToken());
            params.put("page",page+"");
            // The flag is handed back to the callbacks and selects the replace branch in
            // onSuccess.
            HttpCom.POST(NetRequestURL.getTransactionBannerDetil,this,params,"getTransactionBannerDetil");
        }else {
            ToastUtil.show(this,"请先登录");
        }
    }

    private void initView() {
        layoutNoDataRoot = (RelativeLayout)findViewById(getId("xt_layout_no_data_root"));
        tvNoData = (TextView)findViewById(getId("xt_tv_no_data"));
        ivNoDataIcon = (ImageView)findViewById(getId("xt_iv_no_data_icon"));
        springView = (SpringView) findViewById(getId("xt_transaction_spring_view"));
        listView = (ListView) findViewById(getId("xt_transaction_list_view"));
        tvOpenAPP = (TextView)findViewById(getId("xt_tv_open_app"));
        // The empty-state icon is set once here, while the text under it is set for each case in
        // the callbacks.
        ivNoDataIcon.setImageResource(getDrawable("xt_no_transaction_msg"));

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        // With both a header and a footer set, pull-down refresh and pull-up load-more are both
        // active.
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        // The adapter holds the rows: setData replaces them and addData appends to them.
        transactionAdapter = new TransactionAdapter(this);
        listView.setAdapter(transactionAdapter);
    }

    private void initListener() {
        tvOpenAPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 with an empty order number makes the confirm button open the other app's
                // main screen instead of an order.
                showConfirmDialog(0,"");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, and a null item opens no dialog.
                TransactionBean transactionBean = (TransactionBean) listView.getItemAtPosition(position);
                if (transactionBean != null){
                    showConfirmDialog(transactionBean.getId(),transactionBean.getOrdernumber());
                }
            }
        });
    }

    //显示跳转app提示框
    private void showConfirmDialog(int id,String ordernumber) {
        // Each call builds a new dialog and overwrites the field, so the buttons always dismiss
        // the most recently shown dialog.
        confirmDialog = new ConfirmDialog.Builder()
                .setTtile("提示")
                .setContent("前往APP查看更多交易")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null){
                            confirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null){
                            confirmDialog.dismiss();
                        }
                        // A row whose JSON had no "ordernumber" holds "" from optString, so it
                        // also lands here and goes to the main screen.
                        if (TextUtils.isEmpty(ordernumber)){
                            JumpAppCylanex();
                        }else {
                            // For example, id 12 and order number A1 give the formatted
                            // COMMODITY_DETAILS URI followed by "&order_id=12&ordernumber=A1".
                            Utils.openApp(TransactionActivity.this, String.format(Utils.mUri, Utils.COMMODITY_DETAILS)+"&order_id="+id+"&ordernumber="+ordernumber);
                        }

                    }
                })
                .show(gameActivity, gameActivity.getFragmentManager());
    }

    //顶部刷新，底部加载更多
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            initData();
        }

        @Override
        public void onLoadmore() {
            loadMoreData();
        }
    };

    //加载更多
    private void loadMoreData() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            // The page number goes up before the request is sent and is lowered again when the
            // load-more fails, is cancelled or comes back empty; the next then asks for it again.
            page++;
            Map<String,String> params = new HashMap<>();
            params.put("token",loginUserModel.getToken());
            params.put("page",page+"");
            // The "More" flag selects the append branch in onSuccess and the page rollback in
            // onFailure and onCancelled.
            HttpCom.POST(NetRequestURL.getTransactionBannerDetil,this,params,"getTransactionBannerDetilMore");
        }else {
            ToastUtil.show(this,"请先登录");
        }
    }


    @Override
    public void onSuccess(String result, String flag) {
        // The header or footer animation is stopped first, for every flag and every outcome.
        springView.onFinishFreshAndLoad();

        // The two flags differ, so at most one of the two blocks below runs for a reply.
        if (flag.equals("getTransactionBannerDetil")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 200){
                    // getJSONObject throws a JSONException, caught below, when "data" is missing
                    // or not an object.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").optJSONArray("list");
                    // A missing or empty "list" is not an error; it shows the empty state with its
                    // message.
                    if (jsonArray != null && jsonArray.length() > 0){
                        List<TransactionBean> transactionBeans = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i++){
                            TransactionBean transactionBean = new TransactionBean();
                            // optInt / optString fall back to 0 and "" for missing keys. An item
                            // that is not an object throws a JSONException here.
                            JSONObject itemObj = jsonArray.getJSONObject(i);
                            transactionBean.setGame_name(itemObj.optString("game_name"));
                            transactionBean.setIcon(itemObj.optString("icon"));
                            transactionBean.setPrice(itemObj.optString("price"));
                            transactionBean.setPayamount(itemObj.optString("payamount"));
                            transactionBean.setTitle(itemObj.optString("title"));
                            transactionBean.setCreatetime(itemObj.optString("createtime"));
                            transactionBean.setOrdernumber(itemObj.optString("ordernumber"));
                            // A missing or non-numeric "id" becomes 0.
                            transactionBean.setId(itemObj.optInt("id"));
                            transactionBean.setGame_server(itemObj.optString("game_server"));
                            transactionBean.setFeatures(itemObj.optString("features"));
                            transactionBeans.add(transactionBean);
                        }
                        // On a refresh, the parsed page replaces every row already in the adapter.
                        transactionAdapter.setData(transactionBeans);

                        layoutNoDataRoot.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无交易哦");
                        listView.setVisibility(View.GONE);
                    }
                }else {
                    // Any code other than 200 on a refresh is shown the same way as an empty list.
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("暂无交易哦");
                    listView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG,flag+":数据解析异常");

                // A reply that fails to parse also falls back to the empty state, so the old rows
                // are hidden.
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无交易哦");
                listView.setVisibility(View.GONE);
            }
        }
        if (flag.equals("getTransactionBannerDetilMore")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 200){
                    JSONArray jsonArray = jsonObject.getJSONObject("data").optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0){
                        List<TransactionBean> transactionBeans = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i++){
                            TransactionBean transactionBean = new TransactionBean();
                            JSONObject itemObj = jsonArray.getJSONObject(i);
                            transactionBean.setGame_name(itemObj.optString("game_name"));
                            transactionBean.setIcon(itemObj.optString("icon"));
                            transactionBean.setPrice(itemObj.optString("price"));
                            transactionBean.setPayamount(itemObj.optString("payamount"));
                            transactionBean.setTitle(itemObj.optString("title"));
                            transactionBean.setCreatetime(itemObj.optString("createtime"));
                            transactionBean.setOrdernumber(itemObj.optString("ordernumber"));
                            transactionBean.setId(itemObj.optInt("id"));
                            transactionBean.setGame_server(itemObj.optString("game_server"));
                            transactionBean.setFeatures(itemObj.optString("features"));
                            transactionBeans.add(transactionBean);
                        }
                        // A load-more page is appended after the rows already in the adapter.
                        transactionAdapter.addData(transactionBeans);

                        layoutNoDataRoot.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else {
                        // An empty page only shows a toast and gives its number back. The rows
                        // already on screen stay as they are.
                        page--;
                        ToastUtil.show(TransactionActivity.this,"没有更多了~");
                    }
                }else {
                    // On load-more, a code other than 200 shows the server's "msg" field as a
                    // toast and leaves the list unchanged.
                    ToastUtil.show(TransactionActivity.this,jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                // A parse failure on load-more is only logged, and the rows already on screen stay
                // visible.
                e.printStackTrace();
                LogUtils.e(TAG,flag+":数据解析异常");
            }
        }
    }

    @Override
    public void onFailure(String error, String flag) {
        LogUtils.e(TAG,flag+"--->:"+error);
        springView.onFinishFreshAndLoad();

        // A failed load-more keeps the rows already shown and gives its page back.
        if (flag.equals("getTransactionBannerDetilMore")) {
            page--;
            ToastUtil.show(TransactionActivity.this, "网络异常");
            return;
        }
        // Any other failure hides the list and shows the network error state.
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText("网络异常");
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String flag) {
        // A cancelled request still stops the spinner, and a cancelled load-more gives its page
        // number back.
        springView.onFinishFreshAndLoad();
        if (flag.equals("getTransactionBannerDetilMore")) {
            page--;
        }
        LogUtils.e(TAG,":取消网络请求");
    }


    private void JumpAppCylanex() {
        ComponentName componentName;
        // An explicit component targets the other app's main activity directly, so no intent
        // resolution takes place.
        componentName = new ComponentName("com.youcsy.gameapp", "com.youcsy.gameapp.ui.activity.MainActivity");
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.putExtra("jumpType", 1);
            // Both this extra and "accesskey" carry this app's package name, taken from the
            // XTApiFactory context.
            intent.putExtra("user_package_name", Utils.getPackageName(XTApiFactory.getInstance().getContext()));
            intent.putExtra("accesskey", Utils.getPackageName(XTApiFactory.getInstance().getContext()));
            intent.putExtra("tabPosition", "2");
            // NEW_TASK starts the other app in its own task rather than on this activity's stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If that app is not installed, startActivity throws ActivityNotFoundException, which
            // the catch below handles.
            startActivity(intent);
        } catch (Exception e) {
            Log.i("charge app", "没有找到对应app");
            // The fallback opens the HOME_PAGE URI through Utils.openApp instead.
            Utils.openApp(this, String.format(Utils.mUri, Utils.HOME_PAGE));
        }
    }


}
