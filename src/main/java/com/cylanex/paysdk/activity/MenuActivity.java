/*
 * Hosts a menu screen that embeds one of four tab screens at a time inside a frame and swaps them
 * as the radio group selection changes. A LocalActivityManager runs each tab activity, and the
 * tab's decor view is placed into the frame. The menu asks the server which tabs have news and
 * toggles small dots on the message and welfare buttons from the reply. It registers itself as the
 * red-dot callback and marks the menu as shown when created, then undoes both when destroyed.
 * Activity results and permission answers are passed on to the embedded account screen, but only
 * while that screen is the current tab.
 */
package com.cylanex.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.callback.SetRedDotGameCallback;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.interfaces.SetRedDotCallbackGameManager;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.view.BlurBGImageView;
import com.cylanex.paysdk.view.MCenterRadioButton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements the red-dot callback so that outside code can make the menu fetch its dot state
 * again.
 */
public class MenuActivity extends XTBaseActivity implements SetRedDotGameCallback {

    /**
     * Created with singleMode true, so at most one embedded activity is kept resumed. The manager
     * follows this host only through the dispatchCreate and dispatchDestroy calls below.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    private RadioGroup radioGroup;
    private FrameLayout frameLayout;

    private MCenterRadioButton rbAccount;
    private MCenterRadioButton rbMessage;
    private MCenterRadioButton rbWelfare;
    private MCenterRadioButton rbWaiter;

    private TextView tvNickname;

    private LinearLayout xtLlVagueBg;
    private BlurBGImageView xtIvBg;
    private View viewCloseMenu;

    private static String TAG = "MenuActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏

        setContentView(getLayout("xt_activity_menu"));
        overridePendingTransition(getAnim("xt_activity_open"), getAnim("xt_activity_close_right"));
        initView();

        // Set to true here and set back to false in onDestroy, so it is true only while this menu
        // exists.
        XTApiFactory.getInstance().setShowMenuActivity(true);
        SetRedDotCallbackGameManager.getInstance().setSetRedDotCallback(this);

        // Must run before the first startActivity so the manager can take up any saved state of
        // the embedded activities.
        localActivityManager.dispatchCreate(savedInstanceState);
        frameLayout.removeAllViews();
        Intent intent = new Intent(this, AccountActivity.class);
        // The account tab is shown first under the id "Module1". The account radio branch starts
        // it again under that same id.
        frameLayout.addView(localActivityManager.startActivity("Module1", intent).getDecorView());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            window.setNavigationBarColor(Color.TRANSPARENT);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Fetches the dots once at creation. Later fetches happen only through
        // setOnUpateGameRefresh.
        setRedBall();
    }

    /**
     * 首页小红点
     */
    private void setRedBall() {
        LoginUserModel model = LoginUserModel.getInstance();
        // No request is sent without a login model. The token is put into the map even when it is
        // null.
        if (null != model) {
            String token = model.getToken();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            // The tag "getRedBallMenu" is what onSuccess checks, so replies for other tags on the
            // same callback are ignored.
            HttpCom.POST(NetRequestURL.getRedBall, netWorkCallback, map, "getRedBallMenu");
        }
    }

    /**
     * Only a successful reply with the menu tag changes the dots. Failures and cancellations leave
     * the dots as they were.
     */
    NetWorkCallback netWorkCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String content, String tag) {
            if ("getRedBallMenu".equals(tag)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    // getJSONObject throws a JSONException, caught below, when "data" is missing.
                    JSONObject datas = jsonObject.getJSONObject("data");
                    //tidings = 1 消息中心有小红点
                    int tidings = datas.optInt("tidings");
                    //gamedraw = 1 游戏中心有小红点
                    int gamedraw = datas.optInt("gamedraw");

                    // optInt gives 0 for a missing key, so any value other than 1 hides the dot.
                    // Example: data {"tidings":1} shows the message dot and hides the welfare dot.
                    if (tidings == 1) {
                        rbMessage.setShowSmallDot(true);
                    } else {
                        rbMessage.setShowSmallDot(false);
                    }

                    if (gamedraw == 1) {
                        rbWelfare.setShowSmallDot(true);
                    } else {
                        rbWelfare.setShowSmallDot(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String msg, String tag) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {

        }
    };


    /**
     * The expression reduces to the content view's top. Example: status bar top 48 and content top
     * 48 gives 48 + (48 - 48) = 48.
     */
    private int getOtherHeight() {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return statusBarHeight + (contentViewTop - statusBarHeight);
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideSystemNavigationBar() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            View view = this.getWindow().getDecorView();
            view.setSystemUiVisibility(View.GONE);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Hides both the navigation bar and the status bar. With the sticky immersive flag, a
            // swipe shows them only for a short time and keeps the flags set.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Views are looked up by resource name through getId, so this must run after setContentView.
     */
    private void initView() {

        xtIvBg = (BlurBGImageView) findViewById(getId("xt_iv_bg"));
        radioGroup = (RadioGroup) findViewById(getId("xt_rg_menu"));
        rbAccount = (MCenterRadioButton) findViewById(getId("xt_rb_account"));
        rbMessage = (MCenterRadioButton) findViewById(getId("xt_rb_message"));
        rbWelfare = (MCenterRadioButton) findViewById(getId("xt_rb_welfare"));
        rbWaiter = (MCenterRadioButton) findViewById(getId("xt_rb_waiter"));
        frameLayout = (FrameLayout) findViewById(getId("xt_fl_activity_menu"));
        tvNickname = (TextView) findViewById(getId("xt_tv_nick_name"));
        viewCloseMenu = findViewById(getId("view_close_menu"));
        xtLlVagueBg = (LinearLayout) findViewById(getId("xt_ll_vague_bg"));

        xtIvBg.refreshBG(xtLlVagueBg);

        // Only landscape and portrait change the button heights. Any other orientation value keeps
        // the heights from the layout.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRLHeightHorizontal(rbAccount);
            setRLHeightHorizontal(rbMessage);
            setRLHeightHorizontal(rbWaiter);
            setRLHeightHorizontal(rbWelfare);
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRLHeightVertical(rbAccount);
            setRLHeightVertical(rbMessage);
            setRLHeightVertical(rbWaiter);
            setRLHeightVertical(rbWelfare);
        }

        // Tapping the area outside the menu closes it, and the overridden finish picks the close
        // animation.
        viewCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each branch clears the frame, dismisses the static popups of the wallet and
        // welfare-currency screens, and then adds the new tab's decor view. Because the frame is
        // cleared first, it holds one tab view at a time. The ids are fixed per tab: account
        // Module1, message Module2, welfare (GameActivity) Module3, waiter Module4.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent i;

                if (checkedId == getId("xt_rb_account")) {
                    frameLayout.removeAllViews();
                    WalletActivity.dismissPopwind();
                    WelfareCurrencyActivity.dismissPopwind();
                    i = new Intent(MenuActivity.this, AccountActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module1", i).getDecorView());
                } else if (checkedId == getId("xt_rb_welfare")) {
                    frameLayout.removeAllViews();
                    WalletActivity.dismissPopwind();
                    WelfareCurrencyActivity.dismissPopwind();
                    i = new Intent(MenuActivity.this, GameActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module3", i).getDecorView());
                } else if (checkedId == getId("xt_rb_message")) {
                    frameLayout.removeAllViews();
                    WalletActivity.dismissPopwind();
                    WelfareCurrencyActivity.dismissPopwind();
                    i = new Intent(MenuActivity.this, MessageActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module2", i).getDecorView());
                } else if (checkedId == getId("xt_rb_waiter")) {
                    frameLayout.removeAllViews();
                    WalletActivity.dismissPopwind();
                    WelfareCurrencyActivity.dismissPopwind();
                    i = new Intent(MenuActivity.this, CustomerActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module4", i).getDecorView());
                }
            }
        });
    }

    /**
     * In landscape the height is one fifth of the value from Utils.getWindowHeight. Example: 1080
     * / 5 = 216. Integer division drops any remainder.
     */
    private void setRLHeightHorizontal(MCenterRadioButton button) {
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.height = Utils.getWindowHeight(this) / 5;
        Log.e("params.heightHorizontal", "" + Utils.getWindowWidth(this) / 5);
        button.setLayoutParams(params);
    }

    /**
     * In portrait the height is one fifth of the window width. Example: 1080 / 5 = 216.
     */
    private void setRLHeightVertical(MCenterRadioButton button) {
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.height = Utils.getWindowWidth(this) / 5;
        Log.e("params.heightVertical", "" + Utils.getWindowWidth(this) / 5);
        button.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later getIntent calls return it instead of the one that
        // created the menu.
        setIntent(intent);
    }


    /**
     * Results for activities started from inside an embedded tab come back to this host activity.
     * They are handed to the account screen only when it is the current tab, and are dropped
     * otherwise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 如果当前activity不是AccountActivity，return掉
        if (!(localActivityManager.getCurrentActivity() instanceof AccountActivity))
            return;

        ((AccountActivity) localActivityManager.getCurrentActivity()).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AccountActivity asks for the avatar permissions through this activity, so the answer is
        // handed back to it.
        if (localActivityManager.getCurrentActivity() instanceof AccountActivity)
            ((AccountActivity) localActivityManager.getCurrentActivity()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passing 0 as the enter animation means only the close animation plays when the menu is
     * closed.
     */
    @Override
    public void finish() {
        super.finish();

        // 关闭菜单时不做enter动画，只保留关闭动画
        overridePendingTransition(0, getAnim("xt_activity_close"));
    }

    /**
     * Undoes each registration made in onCreate, so the manager no longer calls back into a
     * destroyed menu.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The embedded tabs are destroyed with the menu, so none stays registered (EventBus).
        localActivityManager.dispatchDestroy(isFinishing());
        SetRedDotCallbackGameManager.getInstance().removeSetRedDotCallback(this);
        XTApiFactory.getInstance().setShowMenuActivity(false);
    }

    /**
     * Called through the red-dot callback. It sends a fresh request, and the dots change only when
     * the reply arrives in netWorkCallback.
     */
    @Override
    public void setOnUpateGameRefresh() {
        setRedBall();
    }
}
