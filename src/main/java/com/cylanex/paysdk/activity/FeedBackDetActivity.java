/*
 * Shows one feedback entry together with its reply. The FeedBackBean comes from the intent extra
 * "feedbackBean", and its id is posted with the login token to the detail endpoint. The message,
 * reply and both timestamps are then filled from data.opinion in the reply. The back control uses
 * the static MessageActivity and FeedBackActivity references set through setContext to hide the
 * full-screen frame and reload both lists. onNewIntent reads the bean again and repeats the
 * request.
 */
package com.cylanex.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.FeedBackBean;
import com.cylanex.paysdk.bean.FeedBackDetBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Only onSuccess acts on replies. On failure or cancel the text views keep whatever they showed
 * before.
 */
public class FeedBackDetActivity extends XTBaseActivity implements NetWorkCallback {
    private static final String TAG = "FeedBackDetActivity";

    private LinearLayout back;
    private TextView xt_tv_title;

    private TextView message;
    private TextView replymessage;
    private TextView createtime;
    private TextView replycreatetime;

    private FeedBackBean feedbackBean;

    /**
     * Static references set through setContext; only the back listener uses them.
     */
    private static MessageActivity messageContext;
    private static FeedBackActivity feedBackContext;

    public static void setContext(MessageActivity context, FeedBackActivity feedBackContext) {
        messageContext = context;
        FeedBackDetActivity.feedBackContext = feedBackContext;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_feedback_det"));

        // Null when the extra is absent, and in that case initData sends nothing.
        feedbackBean = (FeedBackBean) getIntent().getSerializableExtra("feedbackBean");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));
        back = (LinearLayout) findViewById(getId("ll_back"));
        message = (TextView) findViewById(getId("xt_feedback_det_tv_message"));
        replymessage = (TextView) findViewById(getId("xt_feedback_det_tv_replymessage"));
        createtime = (TextView) findViewById(getId("xt_feedback_det_tv_createtime"));
        replycreatetime = (TextView) findViewById(getId("xt_feedback_det_tv_replycreatetime"));

        xt_tv_title.setText("回复详情");


        // Does nothing unless messageContext is set. The feedback list is reloaded only when
        // feedBackContext is set as well. This listener never finishes this activity itself.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageContext != null) {
                    MessageActivity.hideFrameLayoutFull();
                    messageContext.initData();
                    if (feedBackContext != null) {
                        feedBackContext.initData();
                    }
                }
            }
        });

    }

    private void initListener() {


    }

    /**
     * Needs both a bean and a non-empty token, and skips the request without notice when either is
     * missing.
     */
    private void initData() {
        if (feedbackBean != null) {
            LoginUserModel loginUserModel = LoginUserModel.getInstance();
            if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                Map<String, String> map = new HashMap<>();
                map.put("token", loginUserModel.getToken());
                // The int id is sent as its decimal string, for example 42 becomes "42".
                map.put("opinion_id", feedbackBean.getId()+"");
                HttpCom.POST(NetRequestURL.getFeedBackDet, FeedBackDetActivity.this, map, "getFeedBackDet");
            }
        }

    }

    @Override
    public void onSuccess(String result, String tag) {

        LogUtils.e(TAG, "反馈回复详情数据：" + result);
        if ("getFeedBackDet".equals(tag)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String mag = jsonObject.optString("mag");
                // Any code other than 200 leaves the four text views unchanged.
                if (code == 200) {//成功
                    //处理数据
                    JSONObject jsonObject_data = jsonObject.optJSONObject("data");
                    JSONObject jsonObject_opinion = jsonObject_data.optJSONObject("opinion");

                    FeedBackDetBean feedBackDetBean = new FeedBackDetBean();
                    feedBackDetBean.setMessage(jsonObject_opinion.optString("message"));
                    feedBackDetBean.setReplymessage(jsonObject_opinion.optString("replymessage"));
                    feedBackDetBean.setCreatetime(jsonObject_opinion.optString("createtime"));
                    feedBackDetBean.setReplycreatetime(jsonObject_opinion.optString("replycreatetime"));

                    message.setText(feedBackDetBean.getMessage());
                    replymessage.setText(feedBackDetBean.getReplymessage());
                    createtime.setText(feedBackDetBean.getCreatetime());
                    replycreatetime.setText(feedBackDetBean.getReplycreatetime());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(String result, String tag) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {

    }

    /**
     * Reading the extra again after setIntent means the request uses the newly delivered entry,
     * not the one from onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        feedbackBean = (FeedBackBean) getIntent().getSerializableExtra("feedbackBean");
        initData();
    }
}
