/*
 * Collects a real name and ID number, checks them locally, and posts them with the login token to
 * the verification endpoint under the tag "verified". Two text watchers keep the realName and
 * idCard fields in step with the trimmed input. The Next click reads those fields, and
 * mNetWorkCallback handles the reply by its code. Code 200 hands the values to the hosting
 * VerifiedActivity and fires the shared success callback, and 102 shows the refuse-login dialog.
 * Code 1001 goes to ResponseCodeUtil, and any other code shows the server message.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.activity.AccountActivity;
import com.cylanex.paysdk.activity.VerifiedActivity;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.CallbackUtil;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VerifiedFirstFragment extends XTBaseFragment {

    public static final String TAG = "VerifiedFirstFragment";
    private EditText etrRealName, etIdCard;
    /**
     * Trimmed snapshots of the two inputs. The click handler and the success branch of the
     * callback both read these fields, not the EditTexts, so an input of "  ab  " is sent and
     * stored as "ab".
     */
    private String realName, idCard;
    private TextView tvNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_verified_first"), container, false);

        etrRealName = (EditText) view.findViewById(getId("xt_et_real_name"));
        etIdCard = (EditText) view.findViewById(getId("xt_et_id_card"));
        tvNext = (TextView) view.findViewById(getId("xt_tv_next"));
        // Seeding from the fields covers any text already present when the view is built, because
        // the watchers only fire on later changes.
        realName = etrRealName.getText().toString().trim();
        idCard = etIdCard.getText().toString().trim();

        etrRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                realName = etrRealName.getText().toString().trim();
            }
        });

        etIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                idCard = etIdCard.getText().toString().trim();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: both values must be non-empty, then both must pass
                // Utils.isLegalName and Utils.isLegalId. Failing the first check shows one toast
                // and failing the second shows another, and neither case sends a request.
                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)) {
                    if (Utils.isLegalName(realName) && Utils.isLegalId(idCard)) {
                        LoginUserModel userModel = LoginUserModel.getInstance();
                        // The request is sent only when a user model exists and carries a
                        // non-empty token; otherwise the click ends with no request and no toast.
                        if (userModel != null) {
                            if (!TextUtils.isEmpty(userModel.getToken())) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("realname", realName);
                                params.put("idcard", idCard);
                                params.put("token", userModel.getToken());
                                params.put("version", "131");
                                // onSuccess matches the "verified" tag to route this reply, and
                                // the reply arrives on mNetWorkCallback rather than on the
                                // fragment itself.
                                HttpCom.POST(NetRequestURL.userVerified, mNetWorkCallback, params, "verified");
                            }
                        }

                    } else
                        ToastUtil.show(getActivity(), "姓名和身份证号码不匹配");
                } else
                    ToastUtil.show(getActivity(), "请填写身份信息");
            }
        });

        return view;
    }

    /**
     * Every Next click shares this callback. It reads realName and idCard when the reply arrives,
     * so edits made while a request is in flight are the values stored on success.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            if (tag.equals("verified")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.optJSONObject("data");
                    // A missing or non-numeric code reads as 0 through optInt and falls to the
                    // last branch, which toasts the msg value.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // Assumes the host is a VerifiedActivity that is still attached; the cast
                        // fails if it is not.
                        VerifiedActivity verifiedActivity = (VerifiedActivity) getActivity();
                        // The values are copied to the activity before the inputs are cleared
                        // below, because setText("") fires the watchers and resets realName and
                        // idCard to empty strings.
                        verifiedActivity.setRealName(realName);
                        verifiedActivity.setIdCard(idCard);
                        verifiedActivity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "认证成功");
                        verifiedActivity.accountContext.hideFrameLayout();
                        etrRealName.setText("");
                        etIdCard.setText("");
                        // Only code 200 fires the shared success callback; code 102 and the last
                        // branch close the frame layout without it.
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    } else if (code == 102) {
                        LogUtils.i(TAG, tag + "未满18岁 拒绝登录");
                        XTApiFactory.getInstance().showRefuseLoginDialog();
                        ((VerifiedActivity) getActivity()).accountContext.hideFrameLayout();
                        etrRealName.setText("");
                        etIdCard.setText("");
                    } else {
                        String msg = jsonObject.optString("msg");
                        if (code == 1001) {
                            // Code 1001 is left entirely to ResponseCodeUtil, so this branch
                            // neither hides the frame layout nor clears the inputs.
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(),
                                    code, msg);
                        } else {
                            VerifiedActivity verifiedActivity = (VerifiedActivity) getActivity();
                            ToastUtil.show(getActivity(), "认证失败:" + msg);
                            verifiedActivity.accountContext.hideFrameLayout();
                            etrRealName.setText("");
                            etIdCard.setText("");
                        }
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON only prints the stack trace, and the frame
                    // layout and the inputs stay as they were.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            // Network failure and cancellation only log, so the form stays filled and Next can be
            // pressed again.
            LogUtils.i(TAG, tag + "--->onFailure:  " + error);
        }


        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
