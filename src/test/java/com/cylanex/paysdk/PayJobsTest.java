package com.cylanex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.open.OrderInfo;
import com.cylanex.open.StandIn;
import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.activity.AccountActivity;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.activity.MyOrderListdActivity;
import com.cylanex.paysdk.activity.XTChoosePayActivityOrder;
import com.cylanex.paysdk.activity.XTChoosePayActivityRecharge;
import com.cylanex.paysdk.activity.XTChooseVoucherActivity;
import com.cylanex.paysdk.activity.XTPayActivity;
import com.cylanex.paysdk.bean.SdkDomain;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.bean.pay.PayInfo;
import com.cylanex.paysdk.bean.pay.XTPayModel;
import com.cylanex.stub.Endpoint;
import com.cylanex.stub.PlatformServer;
import com.cylanex.stub.Reply;
import com.cylanex.stub.State;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Payment and orders as a game (startPay) and its player (the account tab) use them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private static int players;
    private PlatformServer server;
    private Activity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        ReflectionHelpers.setStaticField(XTApiFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(SdkDomain.class, "instance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        XTApiFactory sdk = XTApiFactory.getInstance();
        sdk.setParams("7", "channel_7", "1", "示例游戏", "key", StandIn.address());
        sdk.init(game, result -> { }, true);
    }

    @After
    public void tearDown() {
        LoginUserModel.getInstance().clearUserLoginInfo(game);
        LoginSubUserModel.getInstance().loginUser = new com.cylanex.paysdk.bean.LoginUser();
    }

    private State.Account player() throws Exception {
        StandIn.login("payer" + (++players) + System.nanoTime() % 100000);
        return server.state().byUsername(LoginUserModel.getInstance().getUsername());
    }

    private static OrderInfo order(double price) {
        OrderInfo order = new OrderInfo();
        order.setProductPrice(price);
        order.setProductName("60钻石");
        order.setProductDesc("钻石x60");
        order.setCpNumber("cp" + System.nanoTime());
        return order;
    }

    /** startPay and the pay screen it opens, once createSpendOrder has given the order and its methods. */
    private XTChoosePayActivityOrder payScreen(double price) throws Exception {
        XTApiFactory.getInstance().startPay(game, order(price), results::add);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(XTChoosePayActivityOrder.class.getName(), started.getComponent().getClassName());
        XTChoosePayActivityOrder screen = Robolectric.buildActivity(XTChoosePayActivityOrder.class, started).setup().get();
        ListView methods = (ListView) find(screen, "xt_order_list_view");
        assertTrue(StandIn.idleUntil(() -> methods.getAdapter() != null));
        return screen;
    }

    private static View find(Activity activity, String id) {
        return StandIn.find(activity.getWindow().getDecorView(), id);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    private static String orderNumber(Activity screen) {
        return text(screen, "xt_order_tv_order_id").substring("订单号：".length());
    }

    /** Taps the pay method row at position (catalogue order: voucher, coupon, alipay, wxpay). */
    private static void tapRow(Activity screen, int position) {
        ListView list = (ListView) find(screen, "xt_order_list_view");
        layOut(screen);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Lays the screen out again (a list filled after the first layout has no rows until then). */
    private static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** Taps pay; the screen drops a tap within 1 s of the last one, so the clock of the last tap is cleared. */
    private static void tapPay(Activity screen) {
        ReflectionHelpers.setField(screen, "lastTiem", 0L);
        find(screen, "xt_order_tv_pay").performClick();
    }

    /** Picks the vouchers at these rows in XTChooseVoucherActivity opened from row, and hands the result back. */
    private static XTChooseVoucherActivity chooseVouchers(Activity screen, int row, int... picks) throws Exception {
        tapRow(screen, row);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(XTChooseVoucherActivity.class.getName(), started.getComponent().getClassName());
        XTChooseVoucherActivity chooser = Robolectric.buildActivity(XTChooseVoucherActivity.class, started).setup().get();
        ListView list = (ListView) find(chooser, "xt_choose_voucher_list_view");
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null));
        for (int pick : picks) {
            list.performItemClick(null, pick, pick);
        }
        find(chooser, "xt_choose_voucher_tv_confirm").performClick();
        ShadowActivity shadow = shadowOf(chooser);
        shadowOf(screen).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        return chooser;
    }

    private static Map<String, Object> voucher(String balance) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("game_id", 1);
        fields.put("gamename", "示例游戏");
        fields.put("balance", balance);
        fields.put("usebalance", "0.00");
        fields.put("starttime", 0);
        fields.put("endtime", System.currentTimeMillis() / 1000 + 86400);
        return fields;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startPayOpensThePayScreenWithTheOrderAndItsMethods() throws Exception {
        server.state().addTicket(player(), "voucher", voucher("4.00"));
        XTChoosePayActivityOrder screen = payScreen(6);
        assertEquals("60钻石", text(screen, "xt_order_tv_commodity_id"));
        assertEquals("￥6.0", text(screen, "xt_order_tv_price"));
        assertEquals("示例游戏", text(screen, "xt_order_tv_game_name"));
        assertEquals("￥6.0去支付", text(screen, "xt_order_tv_pay"));
        State.Order order = server.state().order(orderNumber(screen));
        assertEquals("6.0", order.params.get("orderamount"));
        assertFalse(order.paid);
        ListView methods = (ListView) find(screen, "xt_order_list_view");
        assertEquals(4, methods.getAdapter().getCount());
        layOut(screen);
        assertEquals("1张可使用劵", ((TextView) StandIn.find(methods.getChildAt(0), "xt_order_tv_voucher_count")).getText().toString());
        assertEquals("支付宝", ((TextView) StandIn.find(methods.getChildAt(2), "xt_order_tv_pay_type")).getText().toString());

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/pay_screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startPayRefusesWithoutLoginOrGameInfo() throws Exception {
        XTApiFactory.getInstance().startPay(game, order(6), results::add);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        player();
        ReflectionHelpers.setStaticField(SdkDomain.class, "instance", null);
        XTApiFactory.getInstance().setParams("7", "channel_7", "", "示例游戏", "key", StandIn.address());
        XTApiFactory.getInstance().startPay(game, order(6), results::add);
        assertEquals("渠道信息异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    @Test
    public void vouchersLowerThePriceAndTheRowFollows() throws Exception {
        State.Account a = player();
        server.state().addTicket(a, "voucher", voucher("4.00"));
        server.state().addTicket(a, "voucher", voucher("1.50"));
        XTChoosePayActivityOrder screen = payScreen(6);
        chooseVouchers(screen, 0, 0, 1);
        assertEquals("￥0.5去支付", text(screen, "xt_order_tv_pay"));
        ListView methods = (ListView) find(screen, "xt_order_list_view");
        tapRow(screen, 2);
        assertEquals("选中2张劵", ((TextView) StandIn.find(methods.getChildAt(0), "xt_order_tv_voucher_count")).getText().toString());
    }
}
