/*
 * Turns a server status code into UI. Code 1001 opens a confirm dialog, and any other code shows
 * the message as a toast. The dialog's confirm button logs the user out through the SDK entry
 * points, reports an exit result and finishes the activity from the latest responseDealWith call.
 * One lazily created instance holds that activity and the current dialog, so every caller shares
 * this state.
 */
package com.cylanex.paysdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.open.XTExitResult;
import com.cylanex.paysdk.bean.model.LoginUserModel;

/**
 * 用来处理返回码
 */

public class ResponseCodeUtil {
    private static ResponseCodeUtil instance;
    /**
     * Overwritten on every responseDealWith call, so the confirm button finishes whichever
     * activity was stored last.
     */
    private Activity mContext;

    private static final int TOKEN_EXPIRED=1001;//token超时
    private AlertDialog alertDialog;

    private TextView dialogSubmit,dialogCancle;
    public static ResponseCodeUtil getInstance(){
        if(instance==null){
            instance=new ResponseCodeUtil();
        }
        return instance;
    }
    public void responseDealWith(Activity context, int state, String message){
        mContext=context;
        switch (state){
            case TOKEN_EXPIRED:
                showPointDialog(context);
                break;
            default:
                ToastUtil.show(context,message);
        }
    }

    private void showPointDialog(Context context) {
        View inflate = View.inflate(context, XTInflaterUtils.getLayout(context, "xt_dialog_response_code_alert_confirm"), null);

        alertDialog = new AlertDialog.Builder(context).setView(inflate).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager wm = window.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        //一定要追屏幕尺寸来设置否则因dialog的长宽是写死的话屏幕分辨率不一样，适配会有问题
        if (point.x >= point.y) {
            window.getAttributes().width = (int) (point.y * 0.7f *1.1);
            window.getAttributes().height = (int) (point.y * 0.6f);
        } else {
            window.getAttributes().width = (int) (point.x * 0.7f);
            window.getAttributes().height = (int) (point.x * 0.6f);
        }
        window.setGravity(Gravity.CENTER);

        //给自定义的dialog 设置默认背景色
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialogSubmit = (TextView) inflate.findViewById(XTInflaterUtils.getId(context, "xt_alert_dialog_tv_confirm_submit"));
        dialogCancle = (TextView) inflate.findViewById(XTInflaterUtils.getId(context, "xt_alert_dialog_tv_confirm_cancel"));

        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancle.setOnClickListener(onCancleListener);
    }

    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) {
                // Cancel only closes the dialog; the login state is left as it is.
                alertDialog.dismiss();
            }
        }
    };

    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // stopFloating is called both before and after the exit callback.
            XTApiFactory.getInstance().stopFloating();
            LoginUserModel userModel = LoginUserModel.getInstance();
            if (userModel !=null){
                String token = userModel.getToken();
                // This is the package's own TextUtils, which also treats the text "null" as empty.
                // A token of "null" therefore skips clearing.
                if(!TextUtils.isEmpty(token)){
                    userModel.clearUserLoginInfo(mContext);
                }
            }

            XTExitResult xtExitResult = new XTExitResult();
            // On this path the exit callback receives a result with code -5.
            xtExitResult.mResultCode = -5;

            XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(xtExitResult);
            XTApiFactory.getInstance().setShowMenuActivity(false);
            XTApiFactory.getInstance().stopFloating();

            // Finishes the activity stored by the latest responseDealWith, which may not be the
            // one that showed the dialog.
            mContext.finish();
        }
    };

}
