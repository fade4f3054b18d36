/*
 * Builds the views and their adapters, wires the listeners, then requests the question list; the
 * FAQ grid and the question list are both filled from that one response. Two requests,
 * getQuestionList and submitFeedBack, share mNetworkCallback and are told apart by their tag.
 * Categories go to the grid adapter, and each category's questions go into questionLists at the
 * same index, so a grid click at position p shows questionLists.get(p). The question form is a
 * FeedbackDialog kept in a field, so both its cancel button and a successful submit can dismiss
 * it.
 */
package com.cylanex.paysdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.QuestionListAdapter;
import com.cylanex.paysdk.adapter.QuestionTypeAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.QuestionTypeBean;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.bean.pay.QuestionBean;
import com.cylanex.paysdk.callback.FeedBackSubmitCallback;
import com.cylanex.paysdk.dialog.CustomerDialog;
import com.cylanex.paysdk.dialog.FeedbackDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 客服中心: the customer-service tab of MenuActivity. It opens the service contacts
 * (CustomerDialog) and the question form (FeedbackDialog), and shows the FAQ: a grid of categories
 * and the questions with their answers of the category chosen.
 */
public class CustomerActivity extends XTBaseActivity {

    private static final String TAG = "CustomerActivity";

    private TextView tvContactCustomer;
    private TextView tvSubmitQuestion;
    private GridView gvQuestionType;
    private ListView lvQuestion;

    private QuestionTypeAdapter questionTypeAdapter;
    private QuestionListAdapter questionListAdapter;
    //每个分类下的问题，与分类同序
    private List<List<QuestionBean>> questionLists = new ArrayList<>();

    /**
     * Holds only the latest dialog: opening the form again replaces it, and the reference is kept
     * after dismissal.
     */
    private FeedbackDialog feedbackDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_customer"));
        // Views must exist before listeners are attached, and adapters before any data arrives,
        // hence this order.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tvContactCustomer = (TextView) findViewById(getId("xt_tv_contact_customer"));
        tvSubmitQuestion = (TextView) findViewById(getId("xt_tv_submit_question"));
        gvQuestionType = (GridView) findViewById(getId("xt_gv_question_type"));
        lvQuestion = (ListView) findViewById(getId("xt_lv_question"));

        // Both adapters start empty and are filled by the getQuestionList response.
        questionTypeAdapter = new QuestionTypeAdapter(this);
        gvQuestionType.setAdapter(questionTypeAdapter);
        questionListAdapter = new QuestionListAdapter(this);
        lvQuestion.setAdapter(questionListAdapter);
    }

    private void initListener() {
        // Dialogs go on the hosting MenuActivity, since this page is embedded.
        tvContactCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomerDialog.Builder().show(getParent(), getParent().getFragmentManager());
            }
        });

        tvSubmitQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog = new FeedbackDialog.Builder()
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (feedbackDialog != null) {
                                    feedbackDialog.dismiss();
                                }
                            }
                        })
                        .setFeedBackSubmitCallback(new FeedBackSubmitCallback() {
                            @Override
                            public void onFeedBackSubmitCallback(String content) {
                                submitFeedBack(content);
                            }
                        })
                        .show(getParent(), getParent().getFragmentManager());
            }
        });

        gvQuestionType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes questionLists, which is built in the same loop and order as
                // the grid's categories. Before the response arrives the grid has no items, so no
                // click reaches here.
                questionListAdapter.setData(questionLists.get(position));
            }
        });
    }

    /**
     * 常见问题: every category with its questions; the first category's questions are shown.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // The token is optional: without a login the request is still sent, just without it.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            params.put("token", loginUserModel.getToken());
        }
        HttpCom.POST(NetRequestURL.getQuestionList, mNetworkCallback, params, "getQuestionList");
    }

    /**
     * 提交问题 for the current sub-account; the dialog closes only when the server accepts it.
     */
    private void submitFeedBack(String content) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        // Both the account token and the sub-account uid are required; if either is missing, only
        // a toast shows and the dialog stays open.
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())
                || loginSubUserModel == null || TextUtils.isEmpty(loginSubUserModel.getUid())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        // The sub-account uid goes under user_play, and the text as typed goes under message.
        params.put("user_play", loginSubUserModel.getUid());
        params.put("message", content);
        HttpCom.POST(NetRequestURL.submitFeedBack, mNetworkCallback, params, "submitFeedBack");
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                int code = jsonObj.optInt("code");
                // Each tag matches only one of the two branches below, which lets one callback
                // serve both requests.
                if ("submitFeedBack".equals(tag)) {
                    // A rejected submit shows the server's msg and leaves the dialog open, so the
                    // text can be sent again.
                    if (code == 200) {
                        ToastUtil.show(CustomerActivity.this, "提交成功，请留意消息中心的回复");
                        if (feedbackDialog != null) {
                            feedbackDialog.dismiss();
                        }
                    } else {
                        ToastUtil.show(CustomerActivity.this, jsonObj.optString("msg"));
                    }
                }

                if ("getQuestionList".equals(tag)) {
                    // The status is checked before questionLists is cleared, so a failed reload
                    // keeps the previous categories and questions.
                    if (code != 200) {
                        ToastUtil.show(CustomerActivity.this, jsonObj.optString("msg"));
                        return;
                    }
                    JSONObject data = jsonObj.optJSONObject("data");
                    JSONArray array = data == null ? null : data.optJSONArray("list");
                    List<QuestionTypeBean> types = new ArrayList<>();
                    // Cleared and refilled in the same pass as types, so index i names the same
                    // category in both. For example, a list of A with two questions and B with
                    // none gives types [A, B] and questionLists [[q1, q2], []].
                    questionLists.clear();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            QuestionTypeBean type = new QuestionTypeBean();
                            // optString returns blank text for a missing key instead of throwing,
                            // so a category without a name or icon still appears.
                            type.setName(item.optString("name"));
                            type.setIcon(item.optString("icon"));
                            types.add(type);

                            List<QuestionBean> questions = new ArrayList<>();
                            JSONArray questionArray = item.optJSONArray("questions");
                            // A category with no questions array still gets an empty list, which
                            // keeps questionLists aligned with the grid.
                            if (questionArray != null) {
                                for (int j = 0; j < questionArray.length(); j++) {
                                    JSONObject q = questionArray.optJSONObject(j);
                                    QuestionBean question = new QuestionBean();
                                    question.setTitle(q.optString("title"));
                                    question.setDescription(q.optString("description"));
                                    questions.add(question);
                                }
                            }
                            questionLists.add(questions);
                        }
                    }
                    questionTypeAdapter.setData(types);
                    // The first category's questions are shown at once; with no categories the
                    // list is emptied.
                    questionListAdapter.setData(questionLists.size() > 0 ? questionLists.get(0) : new ArrayList<QuestionBean>());
                }
            } catch (JSONException e) {
                // A parse failure is only logged with the request's tag; the screen keeps whatever
                // it showed.
                e.printStackTrace();
                LogUtils.logerE(TAG, tag + "数据解析异常:" + e.getMessage());
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            // Failures and cancellations are only logged, with no toast, so the grid stays as it
            // was.
            LogUtils.logerI(TAG, tag + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };
}
