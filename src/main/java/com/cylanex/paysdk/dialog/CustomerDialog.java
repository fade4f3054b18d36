/*
 * Shows a frameless, centered contact dialog with two rows whose titles, values and icons come
 * from a server config request. onCreateView binds the views and calls loadData, which posts the
 * login token to the basicConfig endpoint. mNetWorkCallback parses four config entries into
 * CustomerMethodBean fields, fills the rows, and only then attaches their click handlers. Tapping
 * the first row opens a ConfirmDialog and, on confirm, launches an ACTION_VIEW intent if
 * checkApkExist finds the package. Tapping the second row copies its value to the clipboard. Back
 * or an outside touch closes the dialog.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.bean.CustomerMethodBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class CustomerDialog extends XTBaseDialog {
    private static final String TAG = "CustomerDialog";
    private Context mContent;
    /**
     * Holds the last confirmation opened by toQQ. Its listeners read this field at click time to
     * dismiss it, and it is null if show() got no fragment manager.
     */
    ConfirmDialog mConfirmDialog;

    private TextView tvTitle;
    /**
     * The row views are bound in onCreateView before loadData runs, because the network callback
     * writes to them.
     */
    public RelativeLayout llOne;
    public ImageView icon;
    public TextView title;
    public RelativeLayout llTwo;
    public ImageView iconTwo;
    public TextView titleTwo;
    TextView customerItemQq;
    TextView customerItemwx;

    /**
     * Filled from data.sdkqq, data.sdkqq_icon, data.wechat and data.wechat_icon. Of the icon
     * entries, only the value is used, passed to Utils.fillImage.
     */
    CustomerMethodBean sdkqqBean;
    CustomerMethodBean sdkqqiconBean;
    CustomerMethodBean wechatBean;
    CustomerMethodBean wechaticonBean;

    public CustomerDialog() {
    }

    public CustomerDialog(Context context){
        mContent = context;
    }


    private void loadData() {
        // With no login token no request is sent, so the rows keep their layout defaults and get
        // no click listeners.
        String loginToken = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(loginToken)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", loginToken);
        // The last argument is the request code that comes back to onSuccess as reqcode; it has to
        // stay "basicConfig" to match the check there.
        HttpCom.POST(NetRequestURL.basicConfig, mNetWorkCallback, map, "basicConfig");
    }

    /**
     * Cancellation and failure only log, so the dialog stays as laid out.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

        @Override
        public void onCancelled(Callback.CancelledException cex,String reqcode) {
            LogUtils.logerI(TAG,reqcode+"请求取消");
        }

        @Override
        public void onFailure(String errCode, String errMsg) {
            LogUtils.logerI(TAG,errMsg+"："+errCode);
        }

        @Override
        public void onSuccess(String result,String reqcode) {
            LogUtils.logerI(TAG,"网络返回数据："+result);
            // Responses with any other request code are ignored.
            if (reqcode.equals("basicConfig")) {
                try {
                    JSONObject json = new JSONObject(result);
                    int errCode = json.optInt("code");
                    // A code other than 200 is dropped with only the raw result logged above.
                    if (errCode == 200) {
                        // getJSONObject throws a JSONException, caught below, when a key is
                        // missing.
                        JSONObject data = json.getJSONObject("data");
                        // Fields inside each entry are read with optString, so an absent name,
                        // title, type or value becomes an empty string rather than an error.
                        JSONObject sdkqqJson = data.getJSONObject("sdkqq");
                        sdkqqBean = new CustomerMethodBean();
                        sdkqqBean.setName(sdkqqJson.optString("name"));
                        sdkqqBean.setTitle(sdkqqJson.optString("title"));
                        sdkqqBean.setType(sdkqqJson.optString("type"));
                        sdkqqBean.setValue(sdkqqJson.optString("value"));

                        JSONObject sdkqq_iconJson = data.getJSONObject("sdkqq_icon");
                        sdkqqiconBean = new CustomerMethodBean();
                        sdkqqiconBean.setName(sdkqq_iconJson.optString("name"));
                        sdkqqiconBean.setTitle(sdkqq_iconJson.optString("title"));
                        sdkqqiconBean.setType(sdkqq_iconJson.optString("type"));
                        sdkqqiconBean.setValue(sdkqq_iconJson.optString("value"));

                        JSONObject wechatJson = data.getJSONObject("wechat");
                        wechatBean = new CustomerMethodBean();
                        wechatBean.setName(wechatJson.optString("name"));
                        wechatBean.setTitle(wechatJson.optString("title"));
                        wechatBean.setType(wechatJson.optString("type"));
                        wechatBean.setValue(wechatJson.optString("value"));

                        JSONObject wechat_iconJson = data.getJSONObject("wechat_icon");
                        wechaticonBean = new CustomerMethodBean();
                        wechaticonBean.setName(wechat_iconJson.optString("name"));
                        wechaticonBean.setTitle(wechat_iconJson.optString("title"));
                        wechaticonBean.setType(wechat_iconJson.optString("type"));
                        wechaticonBean.setValue(wechat_iconJson.optString("value"));

                        // Views are updated only after all four entries are parsed, so an
                        // exception on any entry leaves every view unchanged.
                        title.setText(sdkqqBean.getTitle());
                        customerItemQq.setText(sdkqqBean.getValue());
                        titleTwo.setText(wechatBean.getTitle());
                        customerItemwx.setText(wechatBean.getValue());

                        Utils.fillImage(icon, sdkqqiconBean.getValue());
                        Utils.fillImage(iconTwo, wechaticonBean.getValue());

                        // Click handlers are attached only after a successful parse, so the rows
                        // do nothing until then; each handler reads its bean at click time.
                        llOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toQQ(sdkqqBean.getValue());
                            }
                        });

                        llTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty value is handled inside toWechat with a toast instead
                                // of a copy.
                                toWechat(wechatBean.getValue());
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"数据解析异常:" + e.getMessage());
                }
            }

        }
    };

    private void toQQ(final String value) {
        // Both listeners dismiss through mConfirmDialog, because ConfirmDialog does not close
        // itself on confirm and its cancel button dismisses only when a listener is set.
        mConfirmDialog = new ConfirmDialog.Builder()
                .setTtile("联系客服")
                .setContent("即将打开QQ联系客服")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mConfirmDialog != null) {
                            mConfirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mConfirmDialog != null) {
                            mConfirmDialog.dismiss();
                        }
                        // The package check runs before the intent is built, so startActivity is
                        // reached only when the package is found; the row value is placed into the
                        // URI's uin parameter.
                        if (checkApkExist(getActivity(), "com.tencent.mobileqq")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + value + "&version=1"));//uin是发送过去的qq号码
                            startActivity(intent);
                        } else {
                            ToastUtil.show(mContent, "本机未安装QQ应用");
                        }

                    }
                })
                .show(mContent, getFragmentManager());
    }


    private void toWechat(String value) {
        // An empty value gets a not-available toast. Otherwise the value is copied as plain text
        // through the clipboard service obtained from x.app().
        if (TextUtils.isEmpty(value)) {
            ToastUtil.show(mContent, "暂未开放");
        } else {
            ClipboardManager cm = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(value);
            ToastUtil.show(mContent, "复制成功");

        }
    }

    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty name returns false without querying the PackageManager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which maps
            // to false. The GET_UNINSTALLED_PACKAGES flag also finds packages removed with their
            // data kept, so those count as present too.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_customer"), container, false);
        tvTitle = (TextView) view.findViewById(getId("xt_tv_title"));
        llOne = (RelativeLayout) view.findViewById(getId("xt_ll_customer_item"));
        icon = (ImageView) view.findViewById(getId("xt_customer_item_icon"));
        title = (TextView) view.findViewById(getId("xt_customer_item_title"));

        llTwo = (RelativeLayout) view.findViewById(getId("xt_ll_customer_item_two"));
        iconTwo = (ImageView) view.findViewById(getId("xt_customer_item_icon_two"));
        titleTwo = (TextView) view.findViewById(getId("xt_customer_item_title_two"));

        customerItemQq = (TextView) view.findViewById(getId("xt_customer_item_qq"));
        customerItemwx = (TextView) view.findViewById(getId("xt_customer_item_wx"));

        // setFlags replaces the paint's flags with only the underline flag, which underlines the
        // first row's value.
        customerItemQq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Called after every view above is bound, because the response handler writes to these
        // fields.
        loadData();

        // This dialog is cancelable, so an outside touch closes it, and the key listener still
        // dismisses directly on back.
        setCancelable(true);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        // The sizes are written into the window attributes before super.onStart() shows the
        // dialog.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // Height factor 0.55: 1080x1920 gives 756x594, and 1920x1080 gives 831x594.
        if (size.x < size.y) {
            window.getAttributes().width = (int) (size.x * 0.7f);
            window.getAttributes().height = (int) (size.x * 0.55f);
        } else {
            window.getAttributes().width = (int) (size.y * 0.7f * 1.1d);
            window.getAttributes().height = (int) (size.y * 0.55f);
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }


    public static class Builder {

        private Bundle mmBundle = new Bundle();

        /**
         * Uses the Context constructor only; no arguments or listeners are passed, because the
         * dialog loads its own content.
         */
        private CustomerDialog create(Context context) {
            return new CustomerDialog(context);
        }

        /**
         * A null manager logs and returns null. Otherwise the dialog is added under tag
         * "CustomerDialog", committed allowing state loss, and the instance is returned.
         */
        public CustomerDialog show(Context context, FragmentManager manager) {
            if (manager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            CustomerDialog dialog = create(context);
            LogUtils.d(TAG, "show ChangeNickNameDialog");
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(dialog, "CustomerDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
