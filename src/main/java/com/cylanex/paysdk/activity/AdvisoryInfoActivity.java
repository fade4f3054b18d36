/*
 * Shows one information entry in a WebView. The AdvisoryBean passed as an intent extra supplies
 * the id, a content request returns an href, and the reply handler configures the WebView and
 * loads that address. onCreate reads the extras before initData. onNewIntent reads them again and
 * repeats the request, so the page follows the latest intent. The back text closes the full-screen
 * container through a static GameActivity call.
 */
package com.cylanex.paysdk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.AdvisoryBean;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class AdvisoryInfoActivity extends XTBaseActivity{

    private static String TAG= "AdvisoryInfoActivity";

    private GameActivity gameActivity;
    private WebView webView;
    private AdvisoryBean advisoryBean;
    private TextView tvBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_advisory_info"));
        // Both extras are read before initData, which needs advisoryBean's id to build the
        // request.
        gameActivity = (GameActivity)getIntent().getSerializableExtra("gameContext");
        advisoryBean = (AdvisoryBean) getIntent().getSerializableExtra("advisoryBean");
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent above makes getIntent return the new intent, so these reads pick up the new
        // entry before the request is repeated.
        gameActivity = (GameActivity)getIntent().getSerializableExtra("gameContext");
        advisoryBean = (AdvisoryBean) getIntent().getSerializableExtra("advisoryBean");
        initData();
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        // The numeric id is sent as its decimal string, e.g. id 42 is sent as "42".
        params.put("information_id",advisoryBean.getId()+"");
        HttpCom.POST(NetRequestURL.getInformationContent, mNetworkCallback, params,"getInformationContent");
    }


    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {

            if(tag.equals("getInformationContent")){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("code");
                    // Only code 200 loads a page; any other code leaves the WebView as it was.
                    if(code==200) {
                        JSONObject data = jsonObj.optJSONObject("data");

                        String href = data.optString("href");

                        // Settings are applied on each successful reply, right before loadUrl, so
                        // they are in place for the page being loaded.
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setUseWideViewPort(true); 				//将图片调整到适合webview的大小
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setAppCacheEnabled(true);
                        // LOAD_NO_CACHE makes each load fetch from the network rather than the
                        // cache.
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webSettings.setSupportZoom(false); 					//支持缩放，默认为true。
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setDomStorageEnabled(true);

                        // setMixedContentMode exists only from API 21, hence the version check.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }

                        webView.setHorizontalScrollBarEnabled(false);
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setScrollbarFadingEnabled(true);
                        webView.loadUrl(href);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"资讯详情数据解析异常:"+e.getMessage());
                }
            }

        }

        @Override
        public void onFailure(String result, String tag) {

            LogUtils.logerI(TAG,tag+"："+result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {

            LogUtils.logerI(TAG,tag+"请求取消");
        }
    };



    private void initListener() {

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handed to GameActivity's static container call rather than finishing
                // this activity.
                GameActivity.hideFrameLayoutFull();
            }
        });
    }

    private void initView() {
        tvBack = (TextView) findViewById(getId("xt_tv_back"));
        webView = (WebView) findViewById(getId("xt_advisory_web_view"));
    }
}
