package com.cylanex.paysdk.http;

import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Form POST to the platform server through xUtils. xUtils delivers every callback on the main
 * thread; the response body is handed over raw, the code in it is checked by the caller.
 */
public class HttpCom {

    private static final String TAG = "HttpCom";

    /**
     * Each xUtils outcome goes to exactly one callback method, and tag is handed back unchanged.
     * That way one callback object can serve several requests and tell them apart.
     */
    public static void POST(String url, final NetWorkCallback callback, Map<String, String> params, final String tag) {
        x.http().post(buildParams(url, params), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result, tag);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback: the exception came out of the caller's own onSuccess, which has
                // already run; it is only logged so the caller does not also run its failure path.
                if (isOnCallback) {
                    LogUtils.e(TAG, tag + " callback threw: " + ex);
                    return;
                }
                LogUtils.e(TAG, tag + " failed: " + ex);
                // String.valueOf turns an exception with no message into the text "null", so
                // onFailure never receives a null message.
                callback.onFailure(String.valueOf(ex.getMessage()), tag);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex, tag);
            }

            // xUtils calls this after success, error and cancel alike. Nothing is held here that
            // needs releasing.
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Overload for NetCallBack: error and cancel both end in onFailed. Here tag is used only in
     * the log lines.
     */
    public static void POST(String url, final NetCallBack callback, Map<String, String> params, final String tag) {
        x.http().post(buildParams(url, params), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isOnCallback) {
                    LogUtils.e(TAG, tag + " callback threw: " + ex);
                    return;
                }
                LogUtils.e(TAG, tag + " failed: " + ex);
                callback.onFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onFailed();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Every map entry becomes one form body field, so params must not be null. An empty map sends
     * a POST with no fields.
     */
    private static RequestParams buildParams(String url, Map<String, String> params) {
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return requestParams;
    }
}
