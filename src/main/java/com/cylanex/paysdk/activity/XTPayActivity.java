package com.cylanex.paysdk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.pay.PayInfo;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import java.util.List;

/**
 * Shows the pay pages of the pay methods that payOrder left undone ("payUrlList", one PayInfo each:
 * name and the page address in result), one after another.
 *
 * A pay page ends by going to an address that carries the query parameter pay_result: "1" when the
 * page reports the payment done, anything else when it is not. Only when every page has reported
 * "1" does this screen return "1"; otherwise, and when the user leaves, it returns "0". The result
 * goes back with result code 666 and the extra "pay_result".
 */
public class XTPayActivity extends XTBaseActivity {

    private static final String TAG = "XTPayActivity";
    private static final int RESULT_PAY = 666;

    private TextView tvBack, tvTitle;
    private WebView webView;
    private List<PayInfo> payInfoList;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_pay"));
        tvBack = (TextView) findViewById(getId("xt_pay_tv_back"));
        tvTitle = (TextView) findViewById(getId("xt_pay_tv_title"));
        webView = (WebView) findViewById(getId("xt_pay_web_view"));

        // Nothing counts as paid until a pay page says so.
        setPayResult("0");

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True keeps the WebView from loading the address itself.
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A page may also reach its result address by a form post, which does not go
                // through shouldOverrideUrlLoading.
                String result = payResultOf(url);
                if (result != null) {
                    onPageResult(result);
                }
            }
        });

        payInfoList = (List<PayInfo>) getIntent().getSerializableExtra("payUrlList");
        // Nothing to pay. The "0" result set above is what the caller receives.
        if (payInfoList == null || payInfoList.isEmpty()) {
            LogUtils.e(TAG, "payUrlList is empty");
            finish();
            return;
        }
        showPage(0);
    }

    private void showPage(int i) {
        // onPageResult advances from this index.
        index = i;
        PayInfo payInfo = payInfoList.get(i);
        tvTitle.setText(payInfo.getName());
        LogUtils.i(TAG, payInfo.getName() + ":" + payInfo.getResult());
        webView.loadUrl(payInfo.getResult());
    }

    /**
     * Web addresses stay in the page, except the result address. Any other scheme belongs to a pay
     * app, which is handed the address.
     */
    private boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String result = payResultOf(url);
            // An ordinary web address loads in the page.
            if (result == null) {
                return false;
            }
            onPageResult(result);
            // The result address itself is never loaded.
            return true;
        }
        try {
            // Either way the page stays, and true stops the WebView from trying the foreign
            // scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no app for " + url);
            ToastUtil.show(this, "未安装对应的支付应用");
        }
        return true;
    }

    private String payResultOf(String url) {
        Uri uri = Uri.parse(url);
        // Opaque addresses such as "mailto:" have no query, and Uri.getQueryParameter throws on
        // them.
        if (!uri.isHierarchical()) {
            return null;
        }
        return uri.getQueryParameter("pay_result");
    }

    private void onPageResult(String result) {
        // The same result address can arrive through both the override and onPageStarted. This
        // stops a second report after the screen is already closing.
        if (isFinishing()) {
            return;
        }
        LogUtils.i(TAG, "pay_result:" + result);
        if ("1".equals(result)) {
            // With 3 pages, a "1" on page 0 shows page 1, and a "1" on page 2 sets "1" and
            // finishes.
            if (index + 1 < payInfoList.size()) {
                showPage(index + 1);
                return;
            }
            setPayResult("1");
        }
        // Any result other than "1" ends the whole run with "0" still set.
        finish();
    }

    private void setPayResult(String payResult) {
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_PAY, data);
    }
}
