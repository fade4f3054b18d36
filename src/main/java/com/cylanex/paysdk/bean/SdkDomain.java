/*
 * Holds the SDK's configuration in a single lazily created instance and runs its startup work.
 * Configuration values come from the map held by XTApiFactory, except that the access key is first
 * looked up in the app manifest's meta-data. init passes the IP address to NetRequestURL, touches
 * ChannelAndGameInfo, uploads a leftover crash log if one exists, and then asks the server for
 * update info. The reply goes to UpdateInfoCallBack, which splits and decodes it and may show an
 * optional or forced update dialog. The context given to init must be an Activity, because
 * showUpdateDialog casts it.
 */
package com.cylanex.paysdk.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.bean.pay.ChannelAndGameInfo;
import com.cylanex.paysdk.dialog.UpdateDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetCallBack;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.utils.CrashLogUtil;
import com.cylanex.paysdk.utils.EncodeUtil;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.Toast;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.io.File;
import java.util.HashMap;

import static com.cylanex.paysdk.http.NetRequestURL.net_str_key;

public class SdkDomain {

    private static final String TAG = "SdkDomain";
    /**
     * Keys into XTApiFactory's map. ACCESS_KEY is also the manifest meta-data name read by
     * getAccess_key.
     */
    public static final String ACCESS_KEY = "access_key";
    public static final String GAME_ID = "game_id";
    public static final String IP_ADDRESS = "ip_address";

    public static final String PROMOTE_ACCOUNT = "promote_account";
    public static final String PROMOTE_ID = "promote_id";
    public static final String GAME_NAME = "game_name";

    /**
     * Created on the first getInstance call and then held in this static field.
     */
    private static SdkDomain instance = null;

    private String access_key;
    private String game_id;
    private String ip_address;
    private String promote_id;
    private String promote_account;
    private String game_name;

    String isup;
    String href;


    private SdkDomain(){

    }

    /**
     * GET_META_DATA is needed for metaData to be filled in. A null context or an unknown package
     * name yields null.
     */
    private ApplicationInfo getAppInfo(Context context) {
        try {
            if (context != null) {
                return context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG,"package name not found, error:" + ex.toString());
        }
        return null;
    }

    public static SdkDomain getInstance(){
        if(instance == null){
            instance = new SdkDomain();
        }
        return instance;
    }


    /**
     * Unlike the other getters, this reads the manifest on every call and falls back to the map
     * only when the meta-data value is empty.
     */
    public String getAccess_key(Context context) {
        access_key = getMetaValue(context, ACCESS_KEY);
        if (TextUtils.isEmpty(access_key)){
            access_key = XTApiFactory.getInstance().getMap().get(ACCESS_KEY);
        }
        return access_key;
    }

    private String getMetaValue(Context context, String key){
        String value = "";

        try {
            // A null ApplicationInfo or a missing metaData bundle throws here and is caught, so
            // the method then returns the empty string.
            value = getAppInfo(context).metaData.getString(key, "");
        } catch (Exception ex) {
            Log.w(TAG, key + " is null."+ex.toString());
        }
        return value;
    }

    public void init(Context context){
        NetRequestURL.getInstance().setIpAddress(getIp_address());
        NetRequestURL.getInstance().initUrl();
        LogUtils.e("SdkDomain:getIp_address()+",getIp_address());

        // The returned instance is discarded, so the call matters only for what getInstance does
        // on first use, ahead of showUpdateDialog reading channel and version.
        ChannelAndGameInfo.getInstance();

        File dir;
        // The crash log sits under the same relative path on external storage when that is
        // mounted, and under the app's cache directory otherwise.
        if (isSDAvailable()){
            LogUtils.e(TAG,"有外部存储");
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Crash/YoucsySdkCrash/crash_log.txt");
        } else {
            LogUtils.e(TAG,"没有外部存储");
            dir = new File(context.getCacheDir().getAbsolutePath() + "/Crash/YoucsySdkCrash/crash_log.txt");
        }

        // The upload runs only when a log file is already there.
        if (dir.exists()){
            LogUtils.e(TAG,"file exists");
            CrashLogUtil.getInstance(context).uploadExceptionToServer(dir.getPath(),dir.getName());
        } else {
            LogUtils.e(TAG,"file not exists");
        }

        // The update request is sent last, after initUrl has set up the URLs.
        showUpdateDialog(context);

    }

    /**
     * Any other state, including read-only media, counts as unavailable.
     */
    public static boolean isSDAvailable(){
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Each of these getters reads the map again while its field is null or empty. Once a non-empty
     * value is stored, later changes to the map are not seen.
     */
    public String getGame_id() {
        if (TextUtils.isEmpty(game_id)){
            game_id = XTApiFactory.getInstance().getMap().get(GAME_ID);
        }
        return game_id;
    }

    public String getIp_address() {
        if (TextUtils.isEmpty(ip_address)){
            ip_address = XTApiFactory.getInstance().getMap().get(IP_ADDRESS);
        }
        return ip_address;
    }

    public String getPromoteId(){
        if (TextUtils.isEmpty(promote_id)){
            promote_id = XTApiFactory.getInstance().getMap().get(PROMOTE_ID);
        }
        return promote_id;
    }

    public String getPromote_account() {
        if (TextUtils.isEmpty(promote_account)){
            promote_account = XTApiFactory.getInstance().getMap().get(PROMOTE_ACCOUNT);
        }
        return promote_account;
    }

    public String getGame_name() {
        if (TextUtils.isEmpty(game_name)){
            game_name = XTApiFactory.getInstance().getMap().get(GAME_NAME);
        }
        return game_name;
    }

    /**
     * context is cast to Activity, so a non-Activity context throws ClassCastException. Channel
     * id, channel name and version from ChannelAndGameInfo are posted, and the reply goes to
     * UpdateInfoCallBack.
     */
    public void showUpdateDialog(Context context) {
        Activity activity = (Activity)context;
        HashMap<String, String> params = new HashMap<>();
        params.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
        params.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
        params.put("version", ChannelAndGameInfo.getInstance().getVersion());
        HttpCom.POST(NetRequestURL.getUpdateInfo, new UpdateInfoCallBack(context,activity), params, "getUpdateInfo");
    }

    /** Handles the update-info response and shows the optional or forced update dialog. */
    public class UpdateInfoCallBack implements NetCallBack{

        /**
         * When created by showUpdateDialog, context and mContext are the same object. mContext is
         * typed as Activity for finish() and toasts.
         */
        Context context;
        Activity mContext;

        public UpdateInfoCallBack(Context context,Activity activity){
            this.context = context;
            this.mContext = activity;
        }

        @Override
        public void onSuccess(String result) {
            // An empty reply is dropped without any message.
            if (TextUtils.isEmpty(result)){
                return;
            }
            // The response has the form "<json header>@@@<encoded body>". A response without the
            // separator has an empty body.
            String[] split = result.split("@@@");
            String header = split[0];
            String body = split.length > 1 ? split[1] : "";
            NetWorkResponse bean = null;
            try {
                // Only a JSON syntax error is caught. In debug mode it shows a toast, and the
                // reply is then dropped.
                bean = new Gson().fromJson(header,NetWorkResponse.class);
                // The body is decoded with the result code and net_str_key before the code is
                // checked.
                body = EncodeUtil.decode(bean.getResultCode(),body,net_str_key);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                if (XTApiFactory.getInstance().getDebugMode(context)){
                    Toast.show(mContext,"网络访问错误",true);
                }
                return;
            }

            if(bean == null){
                return;
            }
            // Only result code "0" leads to parsing the body. Any other code only shows a toast in
            // debug mode.
            if (bean.getResultCode().equals("0")) {
                LogUtils.e(TAG,"getUpdateInfo,"+body);
                UpdateInfo upInfo = new Gson().fromJson(body,UpdateInfo.class);
                // Only the first item is read, so the body must hold at least one item.
                String href = upInfo.getItems().get(0).getHref();
                String strisUpdate = upInfo.getItems().get(0).getIsup();
                String upDateText = upInfo.getItems().get(0).getInformation();
                LogUtils.e(TAG,"getUpdateInfo_href"+href);
                LogUtils.e(TAG,"getUpdateInfo_strisUpdate"+strisUpdate);
                LogUtils.e(TAG,"getUpdateInfo_upDateText"+upDateText);
                // isup picks the dialog: "yes" for an optional update and "force" for a forced
                // one. "no" and any other value show nothing.
                if(!TextUtils.isEmpty(strisUpdate)){
                    switch (strisUpdate){
                        // An optional update: "yes" closes the activity and opens href in a new
                        // task; "no" only closes the dialog.
                        case "yes":
                            // Each offer's buttons close their own dialog, as in the forced case,
                            // so an offer answered twice does not leave one dialog that no button
                            // closes.
                            UpdateDialog noticeDialog = new UpdateDialog(context,context.getResources().getString(XTInflaterUtils.getString(context,"xt_string_have_new_hardware")),upDateText,href,
                                    new UpdateDialog.CallbackListener() {
                                        @Override
                                        public void callback() {
                                        }
                                    }
                            );
                            noticeDialog.setYesOnclickListener(new UpdateDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    noticeDialog.dismiss();
                                    // The calling activity is finished before the view intent
                                    // starts. FLAG_ACTIVITY_NEW_TASK lets that intent open in its
                                    // own task.
                                    mContext.finish();
                                    LogUtils.e(TAG,"url_android_"+Build.VERSION.SDK_INT);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(href);
                                    intent.setData(content_url);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });
                            noticeDialog.setNoOnclickListener(new UpdateDialog.onNoOnclickListener() {
                                @Override
                                public void onNoClick()
                                {
                                    noticeDialog.dismiss();
                                }
                            });
                            noticeDialog.show();
                            break;
                        // Forced update: "yes" behaves as in the optional case, but "no" ends the
                        // whole process.
                        case "force":
                            UpdateDialog forceUpdateDialog = new UpdateDialog(context, context.getResources().getString(XTInflaterUtils.getString(context,"xt_string_have_new_hardware")),upDateText,href,
                                    new UpdateDialog.CallbackListener() {
                                        @Override
                                        public void callback() {
                                        }
                                    }
                            );
                            forceUpdateDialog.setYesOnclickListener(new UpdateDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    forceUpdateDialog.dismiss();
                                    mContext.finish();
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(href);
                                    intent.setData(content_url);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    context.startActivity(intent);
                                }
                            });
                            forceUpdateDialog.setNoOnclickListener(new UpdateDialog.onNoOnclickListener() {
                                @Override
                                public void onNoClick()
                                {
                                    // Declining a forced update finishes the activity and then
                                    // calls System.exit(0), so the app does not keep running.
                                    forceUpdateDialog.dismiss();
                                    mContext.finish();
                                    ((Activity)context).finish();
                                    System.exit(0);
                                }
                            });
                            forceUpdateDialog.show();
                            break;
                        // No update is offered.
                        case "no":

                            break;
                    }
                }
            } else {
                // Outside debug mode, a failed result code leaves no trace for the user.
                if (XTApiFactory.getInstance().getDebugMode(context)){
                    Toast.show(mContext,"getUpdateInfo:服务器内部错误",true);
                }
            }
        }

        @Override
        public void onFailed() {
            // A network failure is likewise silent outside debug mode, and the request is not
            // retried.
            if (XTApiFactory.getInstance().getDebugMode(context)){
                Toast.show(mContext,"getUpdateInfo:服务器内部错误",true);
            }
        }
    }

}
