/*
 * Edits the nickname of one sub account and sends the change to the server. onCreate pre-fills the
 * field from the bean in the intent. The submit tap checks the input and the login, then POSTs
 * token, id, user_id and nickname to userPlayUpdate under the tag "userPlayUpdate".
 * mNetWorkCallback acts on the reply's code: on 200 it reloads the manage screen's list through
 * the static trumpetContext and hides the frame; on 1001 it passes the reply to ResponseCodeUtil;
 * on any other code it shows the server's msg. Failures and cancellations are only logged.
 */
package com.cylanex.paysdk.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.SubAccountBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.MyInputFilter;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 修改小号昵称: hosted inside TrumpetManageActivity's frame, for the sub account in the
 * "subAccountBean" extra. On success the manage screen reloads its list.
 */
public class SmallUpdateActivity extends XTBaseActivity {

    private static final String TAG = "SmallUpdateActivity";
    /**
     * Handed over by TrumpetManageActivity after this activity has been started, so it is only read
     * when the reply arrives.
     */
    private static TrumpetManageActivity trumpetContext;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private EditText etNickname;
    private TextView tvCount;
    private TextView tvSubmit;
    private SubAccountBean subAccountBean;

    public static void setContext(TrumpetManageActivity context) {
        trumpetContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_small_nickname"));
        // This can be null. The field then stays empty, and submit returns without a request.
        subAccountBean = (SubAccountBean) getIntent().getSerializableExtra("subAccountBean");
        ll_back = (LinearLayout) findViewById(getId("ll_back"));
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));
        etNickname = (EditText) findViewById(getId("xt_et_nickname"));
        tvCount = (TextView) findViewById(getId("xt_tv_count"));
        tvSubmit = (TextView) findViewById(getId("xt_tv_submit"));
        xt_tv_title.setText("修改小号昵称");
        // Uses the same 12-unit limit as the add screen.
        etNickname.setFilters(new InputFilter[]{new MyInputFilter(12)});
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reuses SmallAddActivity's counter so that both screens measure names alike.
                tvCount.setText(SmallAddActivity.nicknameLength(s.toString().trim()) + "/12");
            }
        });
        // The name is set after the watcher is registered, so the counter shows the current name's
        // length as soon as the screen opens.
        if (subAccountBean != null) {
            etNickname.setText(subAccountBean.getNickname());
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = etNickname.getText().toString().trim();
                // Unlike the add screen, a blank name is refused here. Whitespace-only input trims
                // to "" and is refused as well.
                if (nickname.equals("")) {
                    ToastUtil.show(SmallUpdateActivity.this, "请输入昵称");
                    return;
                }
                LoginUserModel userModel = LoginUserModel.getInstance();
                // A missing bean, no user model or an empty token ends the tap silently, without a
                // request or a toast.
                if (subAccountBean == null || userModel == null || TextUtils.isEmpty(userModel.getToken())) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("token", userModel.getToken());
                // The numeric id and user_id are turned into strings by appending them to "".
                map.put("id", subAccountBean.getId() + "");
                map.put("user_id", subAccountBean.getUser_id() + "");
                map.put("nickname", nickname);
                // The reply arrives in mNetWorkCallback with this tag.
                HttpCom.POST(NetRequestURL.userPlayUpdate, mNetWorkCallback, map, "userPlayUpdate");
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrumpetManageActivity.hideFrameLayout();
            }
        });
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt returns 0 when code is missing or not a number, so such a reply falls
                // through to the toast branch.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 200) {
                    ToastUtil.show(SmallUpdateActivity.this, "修改成功");
                    // Without a context the list is not reloaded, but the frame is still hidden.
                    if (trumpetContext != null) {
                        trumpetContext.initData();
                    }
                    TrumpetManageActivity.hideFrameLayout();
                } else if (code == 1001) {
                    // Code 1001 is passed to ResponseCodeUtil together with the server's msg.
                    ResponseCodeUtil.getInstance().responseDealWith(SmallUpdateActivity.this, code, msg);
                } else {
                    ToastUtil.show(SmallUpdateActivity.this, msg);
                }
            } catch (JSONException e) {
                // A body that is not JSON only prints a stack trace. The user gets no toast, and
                // the frame stays open.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message, String tag) {
            // Nothing is shown to the user on failure, so the screen looks unchanged.
            LogUtils.i(TAG, tag + "--->onFailure:  " + message);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
