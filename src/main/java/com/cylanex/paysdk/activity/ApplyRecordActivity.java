/*
 * Lists the current user's apply records in pages and opens a dialog with the admin's remarks for
 * a tapped record. When the dialog is confirmed, it marks that record read on the server.
 * getApplyRecord posts the token and page, and its reply either replaces the list (page 1) or
 * appends to it; onRefresh and onLoadmore only set page before calling it. The static setActivity
 * must be called first: the dialog is inflated on the stored game activity, and the back button
 * picks its action from the type of the other stored activity.
 */
package com.cylanex.paysdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.ApplyRecordAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.ApplyRecordBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.interfaces.SetRedDotCallbackGameManager;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.XTInflaterUtils;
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

public class ApplyRecordActivity extends XTBaseActivity implements View.OnClickListener, SpringView.OnFreshListener{


    public static final String TAG = "ApplyRecordActivity";
    private TextView txtTitle;
    private FrameLayout imgBack;
    private ListView listView;
    private SpringView springView;
    private RelativeLayout relaNoData;
    private ApplyRecordAdapter applyRecordAdapter;
    /**
     * Static pair set by setActivity and shared across instances; mGameActivity hosts the dialog,
     * and mActivity decides what back does.
     */
    private static Activity mGameActivity;
    private static Activity mActivity;
    /**
     * Rows behind the adapter. Click positions index it, and clickRead flips is_read on the entry
     * at the stored position.
     */
    private List<ApplyRecordBean> list = new ArrayList<>();
    /**
     * Page to request next; the failure and cancel paths never drop it below 1.
     */
    private int page = 1;
    private LoginUserModel userInfo;
    /**
     * Kept as a field so the confirm button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_apply_record"));
        initView();
        initData();
    }

    private void initData() {
        txtTitle.setText(XTInflaterUtils.getString(this,"xt_txt_apply_record"));
        // Must be set before getApplyRecord, which reads the token from it.
        userInfo = LoginUserModel.getInstance();
        getApplyRecord();
    }

    private void initView() {
        txtTitle = (TextView) findViewById(getId("txtTitle"));
        imgBack = (FrameLayout) findViewById(getId("imgBack"));
        listView = (ListView) findViewById(getId("listView"));
        springView = (SpringView) findViewById(getId("springView"));
        relaNoData = (RelativeLayout) findViewById(getId("relaNoData"));

        imgBack.setOnClickListener(this);

        applyRecordAdapter = new ApplyRecordAdapter(this);
        listView.setAdapter(applyRecordAdapter);

        springView.setType(SpringView.Type.FOLLOW);
        // This activity is its own refresh listener, so onRefresh and onLoadmore below drive
        // paging.
        springView.setListener(this);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ApplyRecordBean bean = list.get(position);
                String adminRemarks = bean.getAdmin_remarks();

                // The position is passed on so that clickRead can mark the same row read once the
                // server answers.
                showRecordDialog(adminRemarks,bean.getId(),position);

            }
        });
    }


    public static void setActivity(Activity gameActivity,Activity activity){
        mGameActivity = gameActivity;
        mActivity = activity;
    }

    private void getApplyRecord() {
        // Without a user or token no request is sent and the list stays as it is.
        if(userInfo==null||TextUtils.isEmpty(userInfo.getToken())){
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token",userInfo.getToken());
        params.put("page",page+"");

        HttpCom.POST(NetRequestURL.getApplyRecord, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                LogUtils.i(TAG,tag+":请求成功:"+result);
                springView.onFinishFreshAndLoad();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("code");
                    // Non-200 replies and JSON errors leave both the list and page untouched.
                    if(code==200){
                        JSONObject data = jsonObj.optJSONObject("data");


                        JSONArray jsonArray = data.optJSONArray("list");
                        if(jsonArray!=null&&jsonArray.length()>0){
                            List<ApplyRecordBean> listNew = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);

                                ApplyRecordBean bean = new ApplyRecordBean();

                                bean.setId(item.optString("id"));
                                bean.setUid(item.optString("uid"));
                                bean.setUser_id(item.optString("user_id"));
                                bean.setGame_name(item.optString("game_name"));
                                bean.setGame_server(item.optString("game_server"));
                                bean.setRole_id(item.optString("role_id"));
                                bean.setRole_name(item.optString("role_name"));
                                bean.setRecharge_money(item.optString("recharge_money"));
                                bean.setStatus(item.optInt("status"));
                                bean.setCreatetime(item.optString("createtime"));
                                bean.setBt_id(item.optString("bt_id"));
                                bean.setBtordernumber(item.optString("btordernumber"));
                                bean.setNickname(item.optString("nickname"));
                                bean.setIcon(item.optString("icon"));
                                bean.setIs_read(item.optInt("is_read"));
                                bean.setAdmin_remarks(item.optString("admin_remarks"));

                                listNew.add(bean);
                            }

                            // Page 1 replaces the rows, and later pages append. Example: with 10
                            // rows shown, page 2 brings 10 more and the adapter gets all 20.
                            if(page==1){
                                list = listNew;
                            }
                            else{
                                list.addAll(listNew);
                            }

                            // The adapter always gets the whole list, not only the new rows.
                            applyRecordAdapter.setData(list);
                            relaNoData.setVisibility(View.GONE);


                        }
                        else{
                            // The no-data view shows for an empty first page; a page with rows
                            // hides it again.
                            if(page==1){
                                relaNoData.setVisibility(View.VISIBLE);
                            }
                            else{
                                // Returns to the last page that had rows, so a later load more
                                // asks for the same page again.
                                page--;
                                ToastUtil.show(ApplyRecordActivity.this,"没有更多了");
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String result, String tag) {
                springView.onFinishFreshAndLoad();
                // The guard keeps page at 1 when a refresh fails, while a failed load more falls
                // back one page.
                if (page > 1) {
                    page--;
                }
                LogUtils.i(TAG,tag+"--->onFailure:  "+result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                springView.onFinishFreshAndLoad();
                if (page > 1) {
                    page--;
                }
                LogUtils.logerI(TAG,tag+"请求取消");
            }
        },params,"getApplyRecord");

    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name, so the clicked view's id is compared with the looked-up
        // imgBack id.
        if (v.getId()==getId("imgBack")){
            if(mActivity!=null){
                // The stored host's type picks the back action; with no host set, the click does
                // nothing.
                if(mActivity instanceof RebateActivityDetailActivity){
                    ((RebateActivityDetailActivity)mActivity).hideFrameLayout();
                    ((RebateActivityDetailActivity)mActivity).setShowDetailView(true);
                }
            }

            if(mActivity!=null){
                if(mActivity instanceof AccountActivity){
                    AccountActivity.showFrameLayout();
                    AccountActivity.hideFrameLayout();
                }
            }


        }
    }

    @Override
    public void onLoadmore() {
        // The page moves forward before the request; a failed, cancelled or empty request undoes
        // it.
        page++;
        getApplyRecord();

    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging, and page 1 also makes the reply replace the list.
        page = 1;
        getApplyRecord();
    }


    /**
     * 跟新阅读状态：0：未读，1：已读
     */
    private void clickRead(final String id, final int position) {
        Map<String, String> params = new HashMap<>();
        // userInfo is set in initData during onCreate, before any row can be tapped; the record id
        // tells the server which entry to mark.
        params.put("token",userInfo.getToken());
        params.put("id",id);

        HttpCom.POST(NetRequestURL.clickRead, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {

                SetRedDotCallbackGameManager.getInstance().OnUpateGameRefresh();
                SetRedDotCallbackGameManager.getInstance().OnUpateGameRefresh();
                // Updates the local row at the captured position instead of reloading the page,
                // then redraws the list.
                list.get(position).setIs_read(1);
                applyRecordAdapter.notifyDataSetChanged();

                LogUtils.logerI("clickRead","onSuccess");
            }

            @Override
            public void onFailure(String result, String tag) {
                LogUtils.logerI("clickRead","onFailure");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                LogUtils.logerI("clickRead","onCancelled");
            }

        },params,"clickRead");
    }


    private void showRecordDialog(String adminRemarks, final String id, final int position) {
        // Inflated with mGameActivity rather than this activity, so setActivity must have run
        // before a row is tapped.
        View containerView = View.inflate(mGameActivity, XTInflaterUtils.getLayout(mGameActivity,"xt_dialog_apply_record"), null);


        dialog = new AlertDialog.Builder(mGameActivity).setView(containerView).create();

        dialog.show();

        Window window = dialog.getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);

        // Sizes come from the shorter screen side. Example: landscape 1920x1080 gives width
        // 1080*0.7*1.1 = 831 and height 648; portrait 1080x1920 gives 756 by 648.
        if (outSize.x >= outSize.y) {
            window.getAttributes().width = (int) (outSize.y * 0.7f * 1.1);
            window.getAttributes().height = (int) (outSize.y * 0.6f);
        } else {
            window.getAttributes().width = (int) (outSize.x * 0.7f);
            window.getAttributes().height = (int) (outSize.x * 0.6f);
        }

        window.setGravity(Gravity.CENTER);
        // A transparent window background lets the inflated layout's own shape show.
        window.setBackgroundDrawableResource(android.R.color.transparent);


        TextView recordDialogContent = (TextView) containerView.findViewById(XTInflaterUtils.getId(mGameActivity, "xt_tv_content"));
        TextView button = (TextView) containerView.findViewById(XTInflaterUtils.getId(mGameActivity, "xt_tv_confirm_submit"));

        // Html.fromHtml renders the remarks' markup as styled text.
        recordDialogContent.setText(Html.fromHtml(adminRemarks));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking read happens only on confirm; closing the dialog any other way leaves
                // the record unread.
                clickRead(id,position);
                dialog.dismiss();
            }
        });
    }


}
