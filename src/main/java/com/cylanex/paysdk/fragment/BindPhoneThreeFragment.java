/*
 * Runs the first step of changing the account's bound phone number: the user asks for an SMS code
 * and then submits it, each as one server request. The send button checks the number and posts a
 * code request. A confirmed reply starts a one-second Timer, and its background ticks are passed
 * through mHandler to update the button label and unlock it when the count runs out. Submit posts
 * the number with the code kept by the text watcher, and a confirmed reply swaps this fragment for
 * BindPhoneFourFragment. Both replies arrive in onSuccess, which tells them apart by the tag given
 * to HttpCom.POST.
 */
package com.cylanex.paysdk.fragment;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.activity.BindPhoneActivity;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 第一次输入手机号短信验证码的fragment页面
 */

public class BindPhoneThreeFragment extends XTBaseFragment implements NetWorkCallback {

  public static final String TAG = "BindPhoneThreeFragment";
  private EditText etPhone;
  private EditText etCode;
  private TextView tvSendCode;
  private TextView tvSubmit;
  private Context mContext;
  /**
   * Created only when the server confirms a send, and replaced on each later confirmation. It is
   * cancelled when the count runs out and in onDestroy.
   */
  private Timer mTimer;
  private int verificationCode;
  private String code;
  private BindPhoneActivity activity;
  /**
   * Locks the send button. It is cleared once a send is confirmed and set again only by the
   * handler when the countdown ends, so no new request goes out while the countdown runs.
   */
  private Boolean canClick = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(getLayout("xt_fragment_bind_phone_three"), container, false);
    mContext = getActivity();
    // The cast assumes the host is BindPhoneActivity; any other host throws ClassCastException
    // here.
    activity = (BindPhoneActivity) getActivity();
    etPhone = (EditText) view.findViewById(getId("xt_et_phone"));
    etCode = (EditText) view.findViewById(getId("xt_et_code"));
    tvSendCode = (TextView) view.findViewById(getId("xt_tv_send"));
    tvSubmit = (TextView) view.findViewById(getId("xt_tv_submit"));
    initListener();
    return view;
  }

  private void initListener() {
    tvSendCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (canClick)
          sendCode();
      }
    });
    tvSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        submit();
      }
    });
    etCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Submit reads this field, not the EditText. The code it sends is therefore the trimmed
        // text as of the last edit, and the field is null until the code field is first edited.
        code = etCode.getText().toString().trim();
      }
    });
  }

  /**
   * 倒计时秒数
   */
  int countdown = 60;
  /**
   * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
   * fragment, and the messages posted by the Timer thread are handled there. Message 0 shows the
   * current count, e.g. 59 as "59s". At 0 it shows the retry text, puts the count back to 60 and
   * unlocks sending.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          if (countdown > 0) {
            tvSendCode.setText(countdown + "s");
          } else {
            tvSendCode.setText("重新获取");
            countdown = 60;
            canClick = true;
            // Stops the ticks. Without it, the next tick would find 60 and start counting down
            // again.
            mTimer.cancel();
          }
          break;
      }
    }
  };

  /**
   * 发送验证码按钮的逻辑
   */
  private void sendCode() {
    String phone = etPhone.getText().toString().trim();
    if (!canClick) {
      return;
    }
    // The two checks run in order: an empty number and a malformed one each get their own toast,
    // and no request is sent.
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.show(mContext, "请输入手机号码");
    } else if (!Utils.isMobileNO(phone)) {
      ToastUtil.show(mContext, "请输入正确的手机号码");
    } else {
      getSendCode(phone);
    }
  }

  /**
   * 第一次换绑发送验证码
   * mobile    手机号
   * username  用户名
   * type      操作类型: changeMobileFirst 换绑旧手机号
   */
  private void getSendCode(String mobile) {
    // The token only gates the request here. What is sent is the number, the stored username and
    // the fixed type changeMobileFirst.
    LoginUserModel mLoginUserModel = LoginUserModel.getInstance();
    String token = mLoginUserModel.getToken();
    if (TextUtils.isEmpty(token)) {
      ToastUtil.show(mContext, "请登录");
      return;
    }

    HashMap<String, String> params = new HashMap<>();
    params.put("mobile", mobile);
    params.put("username", mLoginUserModel.getUsername());
    params.put("type", "changeMobileFirst");
    // The last argument is the tag that onSuccess uses to route the reply to
    // analyzeSendCodeResponse.
    HttpCom.POST(NetRequestURL.manySendCode, this, params, "manySendCode");
  }

  /**
   * 请求 获取手机验证码  回调数据
   */
  private void analyzeSendCodeResponse(String loginResponse) {
    try {
      JSONObject jsonobject = new JSONObject(loginResponse);
      // This local int hides the String field of the same name that holds the typed code.
      int code = jsonobject.optInt("code");
      if (code == 200) {
        // getJSONObject throws if data is missing, so a 200 reply without it lands in the catch
        // and no timer starts.
        JSONObject object = jsonobject.getJSONObject("data");
        int status = object.optInt("status");  //判断发送短信是否成功 1:成功
        int verify = object.optInt("verify");  //验证码
        // Any other status leaves the button unlocked, so the user can ask again at once.
        if (status == 1) {    //发送成功  开始计时
          canClick = false;
          TimerTask task = new TimerTask() {
            @Override
            public void run() {
              // A reply that came after the screen was closed must not tick into it.
              if (mHandler == null) {
                cancel();
                return;
              }
              mHandler.sendEmptyMessage(0);
              if (countdown == 0) {
                return;
              }
              countdown--;

            }
          };
          // A second reply (two taps before the first answer) replaces the running timer.
          if (mTimer != null) {
            mTimer.cancel();
          }
          mTimer = new Timer();
          // First tick after one second, then one every second. From 60 the count reaches 0 after
          // 60 ticks, and the 61st tick makes the handler restore the button.
          mTimer.schedule(task, 1000, 1000);
          canClick = false;
          ToastUtil.show(mContext, "发送验证成功");
        }
        verificationCode = verify;

      } else {
        // A non-200 reply shows the server's msg as it is.
        String msg = jsonobject.optString("msg");
        ToastUtil.show(mContext, msg);
      }
    } catch (JSONException e) {
      LogUtils.e(TAG, "SendCode 数据解析异常");
      e.printStackTrace();
    }
  }

  /**
   * 提交
   */
  private void submit() {
    String phone = etPhone.getText().toString().trim();

    if (TextUtils.isEmpty(phone)) {
      ToastUtil.show(mContext, "请输入手机号码");
      return;
    } else if (!Utils.isMobileNO(phone)) {
      ToastUtil.show(mContext, "请输入正确的手机号码");
      return;
    } else if (TextUtils.isEmpty(code)) {
      ToastUtil.show(mContext, "请输入短信验证码");
      return;
    }

    LogUtils.i(TAG, "提交验证码");
    changeMobileFirst(phone, code);
  }

  /**
   * 解包 第一次换绑手机号 的内容, 原来手机号发送验证码之后的回调
   */
  private void analyzeChangeMobileFirst(String data) {
    try {
      JSONObject json = new JSONObject(data);
      int code = json.optInt("code");
      String msg = json.optString("msg");
      if (code == 200) {
        // Status 1 moves on to the next step. Any other status only shows msg and keeps this page.
        int status = json.getJSONObject("data").optInt("status");
        ToastUtil.show(mContext, msg);
        if (status == 1) {
          FragmentTransaction mFt = getFragmentManager().beginTransaction();
          mFt.replace(getId("frameLayout_bind_phone"), new BindPhoneFourFragment());
          // commitAllowingStateLoss lets the swap go through even if the reply arrives after the
          // activity has saved its state, where plain commit would throw.
          mFt.commitAllowingStateLoss();
        }
      } else if (code == 1001) {
        // Code 1001 is handed to ResponseCodeUtil along with the activity.
        ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
      } else {
        ToastUtil.show(mContext, msg);
      }
    } catch (JSONException e) {
      LogUtils.e(TAG, "SendCode 数据解析异常");
      e.printStackTrace();
    }
  }

  /**
   * 换绑手机号 第一次提交验证码
   * mobile     手机号
   * sms_code   短信验证码
   * token      token
   */
  private void changeMobileFirst(String phone, String code) {
    // Unlike the send request, this one carries the token itself.
    LoginUserModel mLoginUserModel = LoginUserModel.getInstance();
    String token = mLoginUserModel.getToken();
    if (TextUtils.isEmpty(token)) {
      ToastUtil.show(mContext, "请登录");
      return;
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("mobile", phone);
    params.put("sms_code", code);
    params.put("token", token);
    HttpCom.POST(NetRequestURL.changeMobileFirst, this, params, "changeMobileFirst");
  }

  @Override
  public void onSuccess(String data, String type) {
    // Two separate ifs, one per tag; a tag matching neither is ignored.
    if (type.equals("manySendCode")) {
      analyzeSendCodeResponse(data);
    }
    if (type.equals("changeMobileFirst")) {
      LogUtils.i(TAG, "验证原手机号机:" + data);
      analyzeChangeMobileFirst(data);
    }
  }

  @Override
  public void onFailure(String errMsg, String type) {
    // Failures and cancellations are only logged: no toast is shown, and the send button state
    // stays as it was.
    LogUtils.i(TAG, "onFailure:  " + errMsg);
  }

  @Override
  public void onCancelled(Callback.CancelledException cex, String type) {
    LogUtils.i(TAG, "onCancelled:");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtils.e(TAG, "onDestroy");
    // Cancelling the timer and nulling the handler work together: a task that runs after this sees
    // the null handler and cancels itself instead of posting.
    if (mTimer != null)
      mTimer.cancel();
    if (mHandler != null) {
      mHandler = null;
    }
  }
}
