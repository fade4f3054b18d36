/*
 * Shows the phone number the host activity reports as bound. Its change button replaces this
 * fragment in the activity's frame with BindPhoneThreeFragment to start the change flow.
 * getUserInfo is a separate path: it posts the stored token, and its callback makes the same swap
 * when the reply has code 200.
 */
package com.cylanex.paysdk.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylanex.paysdk.activity.BindPhoneActivity;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 绑定手机号的fragment
 */

public class BindPhoneTwoFragment extends XTBaseFragment {

  public static final String TAG = "BindPhoneTwoFragment";
  private TextView tvBindMobile;
  private TextView tvUpdateBindPhone;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(getLayout("xt_fragment_bind_phone_two"), container, false);
    tvBindMobile = (TextView) view.findViewById(getId("xt_tv_bind_mobile"));
    tvUpdateBindPhone = (TextView) view.findViewById(getId("xt_tv_update_bind_phone"));
    // The cast assumes the host is BindPhoneActivity. getMobile is read twice, once for the log
    // and once for the label.
    final BindPhoneActivity activity = (BindPhoneActivity) getActivity();
    LogUtils.e(TAG, activity.getMobile());
    tvBindMobile.setText("已绑定手机号:" + activity.getMobile());
    tvUpdateBindPhone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentTransaction mFt = getFragmentManager().beginTransaction();
        mFt.replace(getId("frameLayout_bind_phone"), new BindPhoneThreeFragment());
        // Plain commit here; the callback below uses commitAllowingStateLoss, which also works
        // after the activity has saved its state.
        mFt.commit();
      }
    });
    return view;
  }

  public void getUserInfo() {
    LoginUserModel mLoginUserModel = LoginUserModel.getInstance();
    // Nothing is sent without a stored, non-empty token.
    if (mLoginUserModel == null || TextUtils.isEmpty(mLoginUserModel.getToken())) {
      return;
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("token", mLoginUserModel.getToken());
    HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, params, "getUserInfo");
  }

  /**
   * 网络访问 结果回调
   */
  NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
    @Override
    public void onSuccess(String data, String type) {
      LogUtils.i(TAG, type + ":请求成功:" + data);

      try {
        JSONObject jsonobject = new JSONObject(data);
        int code = jsonobject.optInt("code");
        // data and data.userInfo are read before code is checked, so a reply that lacks them ends
        // in the catch whatever its code.
        JSONObject object = jsonobject.getJSONObject("data");
        JSONObject js = object.getJSONObject("userInfo");
        js.optInt("has_password");
        if (code == 200) {
          FragmentTransaction mFt = getFragmentManager().beginTransaction();
          mFt.replace(getId("frameLayout_bind_phone"), new BindPhoneThreeFragment());
          mFt.commitAllowingStateLoss();
        } else {
          LogUtils.e(TAG, "个人信息获取失败" + jsonobject.optString("msg"));
        }
      } catch (JSONException e) {
        LogUtils.e(TAG, "个人信息获取异常");
        e.printStackTrace();
      }
    }

    @Override
    public void onFailure(String errMsg, String type) {
      // Failures and cancellations are only logged, and no swap happens.
      LogUtils.i(TAG, type + "--->onFailure:  " + errMsg);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String type) {
      LogUtils.i(TAG, "onCancelled:");
    }

  };
}
