/*
 * Runs the change-phone screen: the user enters a new mobile number, requests an SMS code of type
 * changeMobile, then submits the number and code with the login token. The fragment is its own
 * NetWorkCallback, and onSuccess routes replies by the tags manySendCode and changeMobile. A 200
 * send-code reply starts a java.util.Timer whose task posts message 0 to mHandler every second.
 * The handler shows the seconds left and, at zero, resets countdown, re-enables sending and
 * cancels the timer. canClick blocks new code requests from the moment one is sent until the
 * countdown ends or the request fails.
 */
package com.cylanex.paysdk.fragment;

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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BindPhoneFourFragment extends XTBaseFragment implements NetWorkCallback{

    public static final String TAG = "BindPhoneFourFragment";

    private Context mContext;

    private EditText etPhone,etCode;
    private TextView tvSendCode,tvSubmit;
    private Timer mTimer;
    private int verificationCode;//验证码类型
    private BindPhoneActivity activity;

    /**
     * Kept current by the etCode watcher and read by submit instead of the view; it stays null
     * until the user first edits that field.
     */
    private String code;
    private Boolean canClick=true;
    /**
     * Seconds left on the send button; the timer task lowers it from 60, and the handler puts it
     * back to 60 once it reaches 0.
     */
    int countdown=60;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_bind_phone_four"), container, false);
        mContext = getActivity();
        // Assumes the host is a BindPhoneActivity; onSuccess later uses its accountContext to
        // close the frame.
        activity=(BindPhoneActivity) getActivity();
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
            public void onClick(View v) {
                if(canClick) {
                    sendCode();
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void afterTextChanged(Editable s) {
                code = etCode.getText().toString().trim();
            }
        });
    }

    /**
     * Checks the trimmed number for emptiness, then format, with a toast for each failure; only a
     * valid number reaches getSendCode.
     */
    private void sendCode() {
        String phone = etPhone.getText().toString().trim();
        if (!canClick) {
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(mContext, "请输入手机号码");
        } else {
            if (Utils.isMobileNO(phone)) {
                getSendCode(phone);
            } else {
                ToastUtil.show(mContext, "请输入正确的手机号码");
            }
        }
    }

    private void getSendCode(String phone) {
        LoginUserModel instance = LoginUserModel.getInstance();
        // Without a login token the user is told to log in, and canClick stays unchanged.
        if(TextUtils.isEmpty(instance.getToken())){
            ToastUtil.show(mContext, "请登录");
            return;
        }
        Map<String,String> map=new HashMap<>();
        map.put("mobile",phone);
        map.put("type","changeMobile");
        // Set before the request; a non-200 code, an unreadable reply or a failed request sets it
        // back to true.
        canClick=false;
        HttpCom.POST(NetRequestURL.manySendCode,this,map,"manySendCode");


    }

    /**
     * Tied to the looper of the thread that builds the fragment, so the timer's background thread
     * changes the button text only through these messages.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage( Message msg) {
            switch (msg.what){
                case 0:
                    // While countdown is above 0 it is shown as seconds. At 0 the button offers a
                    // resend, the counter returns to 60, sending is allowed again and the timer is
                    // cancelled.
                    if(countdown>0){
                        tvSendCode.setText((countdown)+"s");
                    }else{
                        tvSendCode.setText("重新获取");
                        countdown=60;
                        canClick=true;
                        mTimer.cancel();
                    }
                    break;
            }
        }
    };


    /**
     * Checks run in order: empty number, number format, then empty code; the first failure shows a
     * toast and stops.
     */
    private void submit() {
        String phone = etPhone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.show(mContext, "请输入手机号码");
            return;
        }
        if(!Utils.isMobileNO(phone)){
            ToastUtil.show(mContext, "请输入正确的手机号码");
            return;
        }
        if(TextUtils.isEmpty(code)){
            ToastUtil.show(mContext, "请输入短信验证码");
            return;
        }
        updataBindPhone(phone,code);

    }

    /**
     * Posts the number, code and token; the reply returns to onSuccess tagged changeMobile.
     */
    private void updataBindPhone(String mobile,String code) {
        LoginUserModel instance = LoginUserModel.getInstance();
        String token = instance.getToken();
        if(TextUtils.isEmpty(token)){
            ToastUtil.show(mContext, "请登录");
            return;
        }
        Map<String,String> map=new HashMap<>();
        map.put("mobile",mobile);
        map.put("sms_code",code);
        map.put("token",token);
        HttpCom.POST(NetRequestURL.changeMobile,this,map,"changeMobile");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        // Stops the timer thread so no more ticks are scheduled.
        if(mTimer!=null){
            mTimer.cancel();
        }
        if(mHandler!=null){
            // A TimerTask still running (or started by a late reply) sees this and stops.
            mHandler=null;
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        if(tag.equals("changeMobile")){
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");

                // On 200 the user is told the change worked and the account frame is closed; any
                // other code goes to ResponseCodeUtil with the server message.
                if(code==200){
                    JSONObject object =jsonObject.optJSONObject("userInfo");
                    ToastUtil.show(mContext, "换绑成功");
                    activity.accountContext.hideFrameLayout();
                }else{
                    String msg = jsonObject.optString("msg");
                    ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, tag + ": 数据解析异常");
            }
        }
        if(tag.equals("manySendCode")){
            analyzeSendCodeResponse( response);
        }
    }

    private void analyzeSendCodeResponse(String response ) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 200) {

                // getJSONObject throws when data is missing, which lands in the catch below and
                // re-enables sending.
                JSONObject dataObj = jsonObject.getJSONObject("data");
                int status = dataObj.optInt("status");
                int type = dataObj.optInt("verify");
                // The countdown starts for any 200 reply; status 1 only adds the success toast.
                if (status == 1) {
                    ToastUtil.show(mContext, "发送验证码成功");
                }
                verificationCode = type;
                // Each run posts a tick, then lowers countdown unless it is already 0. Starting
                // from 60, it takes about 60 runs to reach 0, after which the handler's reset
                // cancels the timer.
                TimerTask mReleaseTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // A reply that came after the screen was closed must not tick into it.
                        if(mHandler==null){
                            cancel();
                            return;
                        }
                        mHandler.sendEmptyMessage(0);
                        if(countdown==0){
                            return;
                        }
                        countdown--;
                    }
                };
                // A new Timer is made for each successful send; the first tick comes after 1000
                // ms, then one every 1000 ms.
                mTimer = new Timer();
                mTimer.schedule(mReleaseTimerTask,1000,1000);
                canClick=false;
            } else {
                canClick=true;
                String msg = jsonObject.optString("msg");
                ToastUtil.show(mContext, msg);
            }
        } catch (JSONException e) {
            canClick=true;
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }



    /**
     * Only a failed send-code request re-enables sending, but every failure shows a network-error
     * toast whatever its tag.
     */
    @Override
    public void onFailure(String response, String tag) {
        LogUtils.i(TAG, "onFailure:  " + response);
        if(tag.equals("manySendCode")){
            canClick=true;
        }
        ToastUtil.show(mContext, "网络异常");
    }

    /**
     * A cancelled send-code request also re-enables sending, but no toast is shown.
     */
    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        LogUtils.i(TAG, "onCancelled:");
        if(tag.equals("manySendCode")){
            canClick=true;
        }
    }
}
