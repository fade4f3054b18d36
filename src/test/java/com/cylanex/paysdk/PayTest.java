/*
 * Exercises the SDK's payment flow under Robolectric. startPay opens XTChoosePayActivityOrder,
 * which gets an order and its pay methods from createSpendOrder. Tests pick methods and vouchers,
 * tap pay, and pass each started activity's result back by hand with receiveResult. Server State
 * is edited directly (tickets, mobile, payPassword, markPaid) to steer each branch. The game
 * callback appends its codes to results: the tests read "[0]" as a not-paid report and "[0, 1]" as
 * a later paid one. The my-orders helpers reach the order pages through the floating ball and the
 * personal centre's nested LocalActivityManagers.
 */
package com.cylanex.paysdk;

import static com.cylanex.open.StandIn.find;
import static com.cylanex.open.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.open.OrderInfo;
import com.cylanex.open.StandIn;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.activity.AccountActivity;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.activity.MyOrderListdActivity;
import com.cylanex.paysdk.activity.XTChoosePayActivityOrder;
import com.cylanex.paysdk.activity.XTChoosePayActivityRecharge;
import com.cylanex.paysdk.activity.XTChooseVoucherActivity;
import com.cylanex.paysdk.activity.XTPayActivity;
import com.cylanex.paysdk.bean.PayTypeBean;
import com.cylanex.paysdk.bean.SdkDomain;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.bean.pay.PayInfo;
import com.cylanex.paysdk.fragment.OrderListFragment;
import com.cylanex.paysdk.utils.XTInflaterUtils;
import com.cylanex.paysdk.view.spring.SpringView;
import com.cylanex.stub.PlatformServer;
import com.cylanex.stub.State;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Payment and orders as a game (startPay) and its player (the account tab) use them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Shared counter; with the nanoTime suffix it gives each player() call a login name not used
     * earlier in the run.
     */
    private static int players;
    /**
     * Taken from StandIn.server(). Tests change accounts, tickets and paid flags on its state.
     */
    private PlatformServer server;
    private Activity game;
    /**
     * Every code the game callback receives, in order. results::add is passed as the callback, so
     * its toString() is what the tests compare.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Nulls SdkDomain's static instance before the game is created, so no domain left by an
        // earlier test carries over.
        ReflectionHelpers.setStaticField(SdkDomain.class, "instance", null);
        game = StandIn.newGame();
    }

    @After
    public void tearDown() {
        StandIn.endGame(game);
    }

    /** A logged-in player holding only the tickets the test gives (not the catalogue's welcome ones). */
    private State.Account player() throws Exception {
        StandIn.login("payer" + (++players) + System.nanoTime() % 100000);
        State.Account a = server.state().byUsername(LoginUserModel.getInstance().getUsername());
        a.tickets.clear();
        return a;
    }

    /**
     * Builds an order with the given price and fixed goods. The cpNumber carries nanoTime, so each
     * order has a new game-side number.
     */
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
        // results::add is the pay callback. Robolectric records the start without running it, so
        // the recorded Intent is used to build the screen.
        XTApiFactory.getInstance().startPay(game, order(price), results::add);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(XTChoosePayActivityOrder.class.getName(), started.getComponent().getClassName());
        XTChoosePayActivityOrder screen = Robolectric.buildActivity(XTChoosePayActivityOrder.class, started).setup().get();
        ListView methods = (ListView) find(screen, "xt_order_list_view");
        // The methods adapter is set once createSpendOrder has answered, so its presence marks the
        // screen as ready.
        assertTrue(StandIn.idleUntil(() -> methods.getAdapter() != null));
        return screen;
    }

    private static String orderNumber(Activity screen) {
        // Drops the fixed label before the number, leaving only the order number the server
        // stores.
        return text(screen, "xt_order_tv_order_id").substring("订单号：".length());
    }

    /** Taps the pay method row at position (catalogue order: voucher, coupon, alipay, wxpay). */
    private static void tapRow(Activity screen, int position) {
        // The list is laid out first because getChildAt returns null for rows that have never been
        // laid out. The position doubles as the item id.
        ListView list = (ListView) find(screen, "xt_order_list_view");
        layOut(screen);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Lays the screen out again (a list filled after the first layout has no rows until then). */
    private static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Measures at exactly 480 by 800 and lays out at that size, so the ListView makes children
        // for rows filled in after the first pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Taps pay; the screen drops a tap within 1 s of the last one, so the clock of the last tap is cleared. */
    private static void tapPay(Activity screen) {
        // lastTiem is the screen's own field. Zeroing it places the last tap far in the past, so
        // the next click is handled.
        ReflectionHelpers.setField(screen, "lastTiem", 0L);
        find(screen, "xt_order_tv_pay").performClick();
    }

    /** Picks the vouchers at these rows in XTChooseVoucherActivity opened from row, and hands the result back. */
    private static XTChooseVoucherActivity chooseVouchers(Activity screen, int row, int... picks) throws Exception {
        // Tapping the voucher or coupon row starts XTChooseVoucherActivity, which this helper then
        // builds from the recorded Intent.
        tapRow(screen, row);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(XTChooseVoucherActivity.class.getName(), started.getComponent().getClassName());
        XTChooseVoucherActivity chooser = Robolectric.buildActivity(XTChooseVoucherActivity.class, started).setup().get();
        ListView list = (ListView) find(chooser, "xt_choose_voucher_list_view");
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null));
        for (int pick : picks) {
            // Each pick is one item click by position with no row view. A pick past the chooser's
            // limit is refused with a toast.
            list.performItemClick(null, pick, pick);
        }
        find(chooser, "xt_choose_voucher_tv_confirm").performClick();
        ShadowActivity shadow = shadowOf(chooser);
        // Robolectric does not deliver the chooser's result itself, so its code and Intent are
        // handed to the pay screen here.
        shadowOf(screen).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        return chooser;
    }

    /**
     * The ticket fields the server stores. balance is the spendable amount, usebalance starts at
     * zero, and endtime is now plus 86400 seconds, one day ahead.
     */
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
        // A single 4.00 voucher makes the voucher row report one usable ticket.
        server.state().addTicket(player(), "voucher", voucher("4.00"));
        XTChoosePayActivityOrder screen = payScreen(6);
        assertEquals("60钻石", text(screen, "xt_order_tv_commodity_id"));
        assertEquals("￥6.0", text(screen, "xt_order_tv_price"));
        assertEquals("示例游戏", text(screen, "xt_order_tv_game_name"));
        assertEquals("￥6.0去支付", text(screen, "xt_order_tv_pay"));
        // The number shown on screen finds the server's order, which holds amount 6.0 and is not
        // yet paid.
        State.Order order = server.state().order(orderNumber(screen));
        assertEquals("6.0", order.params.get("orderamount"));
        assertFalse(order.paid);
        ListView methods = (ListView) find(screen, "xt_order_list_view");
        // All four catalogue methods are listed even though the player holds no coupon.
        assertEquals(4, methods.getAdapter().getCount());
        layOut(screen);
        assertEquals("1张可使用劵", ((TextView) StandIn.find(methods.getChildAt(0), "xt_order_tv_voucher_count")).getText().toString());
        assertEquals("支付宝", ((TextView) StandIn.find(methods.getChildAt(2), "xt_order_tv_pay_type")).getText().toString());

        View root = screen.getWindow().getDecorView();
        // Draws the laid-out decor view into a bitmap and writes it to target/pay_screen.png.
        // Native graphics mode makes the pixels real. Nothing asserts on the file.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/pay_screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startPayRefusesWithoutLoginOrGameInfo() throws Exception {
        // No player is logged in yet, so startPay refuses with a toast.
        XTApiFactory.getInstance().startPay(game, order(6), results::add);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        player();
        // Resets the domain again, then sets params with the third argument empty. startPay now
        // refuses with the channel toast.
        ReflectionHelpers.setStaticField(SdkDomain.class, "instance", null);
        XTApiFactory.getInstance().setParams("7", "channel_7", "", "示例游戏", "key", StandIn.address());
        XTApiFactory.getInstance().startPay(game, order(6), results::add);
        assertEquals("渠道信息异常", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity or calls the callback.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    @Test
    public void vouchersLowerThePriceAndTheRowFollows() throws Exception {
        State.Account a = player();
        // 4.00 plus 1.50 gives 5.50 of vouchers against a price of 6, which leaves 0.5 to pay.
        server.state().addTicket(a, "voucher", voucher("4.00"));
        server.state().addTicket(a, "voucher", voucher("1.50"));
        XTChoosePayActivityOrder screen = payScreen(6);
        // Row 2 (alipay) is chosen before the vouchers. It stays checked afterwards and carries
        // the remaining amount.
        tapRow(screen, 2);
        // Row 0 is the voucher row; picks 0 and 1 take both tickets.
        chooseVouchers(screen, 0, 0, 1);
        assertEquals("￥0.5去支付", text(screen, "xt_order_tv_pay"));
        ListView methods = (ListView) find(screen, "xt_order_list_view");
        layOut(screen);
        assertEquals("选中2张劵", ((TextView) StandIn.find(methods.getChildAt(0), "xt_order_tv_voucher_count")).getText().toString());
        // the third-party method chosen before now pays what the vouchers leave
        assertTrue(((CheckBox) StandIn.find(methods.getChildAt(2), "xt_order_iv_voucher_checkbox")).isChecked());
        assertEquals("0.5", ((PayTypeBean) methods.getAdapter().getItem(2)).getPay_amount());
    }

    @Test
    public void payButtonRulesAndVoucherPickerLimit() throws Exception {
        State.Account a = player();
        // Four 1.00 vouchers, one more than the picker allows.
        for (int i = 0; i < 4; i++) {
            server.state().addTicket(a, "voucher", voucher("1.00"));
        }
        // A coupon takes amount off once the price reaches startfee: 2.00 off this 6 order, since
        // 6 is at least 5.00.
        Map<String, Object> coupon = voucher("0");
        coupon.put("amount", "2.00");
        coupon.put("startfee", "5.00");
        server.state().addTicket(a, "coupon", coupon);
        XTChoosePayActivityOrder screen = payScreen(6);
        // With nothing chosen, pay gives exactly one toast. The immediate second click falls
        // inside the one-second window, so the count stays 1.
        tapPay(screen);
        find(screen, "xt_order_tv_pay").performClick(); // within 1 s of the last: dropped
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请选择至少一种支付方式", ShadowToast.getTextOfLatestToast());

        // at most max_choose_num (3) vouchers; the fourth tap is refused
        chooseVouchers(screen, 0, 0, 1, 2, 3);
        assertEquals("最多可选3张", ShadowToast.getTextOfLatestToast());
        // Three vouchers are picked: 6 − 3 × 1.00 leaves 3.0.
        assertEquals("￥3.0去支付", text(screen, "xt_order_tv_pay"));
        // The vouchers do not cover 3.0 and no third-party method is chosen, so pay is refused.
        tapPay(screen);
        assertEquals("抵用券金额不足,请选择第三方支付", ShadowToast.getTextOfLatestToast());

        // the picker shows the row's earlier picks again
        XTChooseVoucherActivity again = chooseVouchers(screen, 0);
        ListView picked = (ListView) find(again, "xt_choose_voucher_list_view");
        // Item 2 was the third pick and is still marked selected.
        assertTrue(((com.cylanex.paysdk.bean.VoucherBean) picked.getAdapter().getItem(2)).isSelected());

        // Takes the coupon row's only ticket: 6 − 3 − 2 leaves 1.0.
        chooseVouchers(screen, 1, 0);
        assertEquals("￥1.0去支付", text(screen, "xt_order_tv_pay"));
        // With alipay added, pay is refused with the type toast, and no result has reached the
        // game.
        tapRow(screen, 2);
        tapPay(screen);
        assertEquals("同一类型支付方式只能选一种", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    private View submitPassword(Activity screen, String password) throws Exception {
        // Types the password into InputPasswordDialog and submits it, returning the dialog's view.
        View dialog = StandIn.dialog(screen, "InputPasswordDialog");
        ((EditText) StandIn.find(dialog, "xt_et_password")).setText(password);
        StandIn.find(dialog, "xt_tv_submit").performClick();
        return dialog;
    }

    @Test
    public void vouchersNeedABoundPhoneAndTheSecurityPassword() throws Exception {
        State.Account a = player();
        // One 6.00 voucher covers the whole price of 6, so nothing is left for a third-party
        // method.
        server.state().addTicket(a, "voucher", voucher("6.00"));
        XTChoosePayActivityOrder screen = payScreen(6);
        tapRow(screen, 2);
        chooseVouchers(screen, 0, 0);
        assertEquals("￥0.0去支付", text(screen, "xt_order_tv_pay"));
        // The account has no mobile, so pay asks to bind a phone first. Cancelling leaves the
        // screen open.
        tapPay(screen);
        View ask = StandIn.dialog(screen, "ConfirmDialog");
        assertEquals("还未绑定手机号，现在去绑定？", ((TextView) StandIn.find(ask, "xt_tv_content")).getText().toString());
        StandIn.find(ask, "xt_tv_confirm_cancel").performClick();

        // Setting mobile on the server state changes what the next pay check sees, without any UI.
        a.mobile = "13800000000";
        tapPay(screen);
        // This check answers asynchronously, so the wait polls the dialog fragment's text until it
        // asks for the security password.
        assertTrue(StandIn.idleUntil(() -> screen.getFragmentManager().findFragmentByTag("ConfirmDialog") != null
                && "还未设置安全密码，现在去设置？".equals(((TextView) StandIn.find(
                        screen.getFragmentManager().findFragmentByTag("ConfirmDialog").getView(), "xt_tv_content")).getText().toString())));

        a.payPassword = "654321";
        tapPay(screen);
        // A three-digit password fails the format check, which is toasted at once.
        submitPassword(screen, "123");
        assertEquals("安全密码格式错误", ShadowToast.getTextOfLatestToast());
        // Six digits pass the format but do not match 654321. The server's refusal is toasted, the
        // game has one 0 report, and the order stays unpaid.
        submitPassword(screen, "111111");
        assertTrue(StandIn.idleUntil(() -> "安全密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("[0]", results.toString());
        assertFalse(server.state().order(orderNumber(screen)).paid);

        // the right password is sent, and billing answers the voucher payment unpaid: its pay page
        tapPay(screen);
        // With the matching password, billing starts XTPayActivity. The page list arrives in its
        // payUrlList extra.
        submitPassword(screen, "654321");
        assertTrue(StandIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // the vouchers cover the price: the method chosen before them is not sent
        Intent pageIntent = shadowOf(screen).getNextStartedActivity();
        List<PayInfo> pages = (List<PayInfo>) pageIntent.getSerializableExtra("payUrlList");
        // Only the voucher page is listed, because the vouchers cover the price.
        assertEquals(1, pages.size());
        assertEquals("代金券", pages.get(0).getName());
        // Starting the pay page does not call back, so there is still only the one report.
        assertEquals("[0]", results.toString());

        // billing marks it paid and the pay page says so, with no second payOrder: that settles the order
        assertTrue(server.markPaid(orderNumber(screen)));
        XTPayActivity page = Robolectric.buildActivity(XTPayActivity.class, pageIntent).setup().get();
        WebView web = (WebView) find(page, "xt_pay_web_view");
        // Calls the WebViewClient's shouldOverrideUrlLoading directly with the result URL plus
        // pay_result=1, standing for the page's redirect.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pages.get(0).getResult() + "?pay_result=1");
        // Hands the pay page's result back to the screen, which then reports 1 to the game.
        shadowOf(screen).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("[0, 1]", results.toString());
        // The settled order's single pay log carries the voucher label.
        assertEquals("代金券：", onlyPayLog(myOrders()));
        // the voucher is spent: the next pay screen offers none
        XTChoosePayActivityOrder next = payScreen(6);
        layOut(next);
        ListView methods = (ListView) find(next, "xt_order_list_view");
        assertEquals("0张可使用劵", ((TextView) StandIn.find(methods.getChildAt(0), "xt_order_tv_voucher_count")).getText().toString());
    }

    @Test
    public void setPasswordRedirectsToThePersonalCentreAndReportsNotPaid() throws Exception {
        State.Account a = player();
        // A mobile is bound but there is no payPassword. Pay asks to set the password, and
        // confirming starts MenuActivity and finishes the pay screen.
        a.mobile = "13800000001";
        server.state().addTicket(a, "voucher", voucher("6.00"));
        XTChoosePayActivityOrder screen = payScreen(6);
        chooseVouchers(screen, 0, 0);
        tapPay(screen);
        StandIn.find(StandIn.dialog(screen, "ConfirmDialog"), "xt_tv_confirm_submit").performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // the pay screen closes unpaid, and the game is told so
        assertEquals("[0]", results.toString());
    }

    /** Counts the messages AccountActivity listens for. */
    public static class PaidMessages {
        /**
         * Every String posted while the subscriber is registered, in order.
         */
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(String message) {
            got.add(message);
        }
    }

    @Test
    public void payOrderOpensThePayPageAndOnlyAMarkedOrderIsPaid() throws Exception {
        player();
        XTChoosePayActivityOrder screen = payScreen(6);
        // Alipay alone, so pay starts XTPayActivity with the third-party page URLs.
        tapRow(screen, 2);
        tapPay(screen);
        assertTrue(StandIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent pageIntent = shadowOf(screen).getNextStartedActivity();
        List<PayInfo> pages = (List<PayInfo>) pageIntent.getSerializableExtra("payUrlList");
        assertEquals("支付宝", pages.get(0).getName());
        XTPayActivity page = Robolectric.buildActivity(XTPayActivity.class, pageIntent).setup().get();
        // The pay page loads the first PayInfo's result URL, which lies under the server's /pay/
        // path for this order.
        assertEquals(pages.get(0).getResult(), shadowOf((WebView) find(page, "xt_pay_web_view")).getLastLoadedUrl());
        assertTrue(pages.get(0).getResult().startsWith("http://" + StandIn.address() + "/pay/" + orderNumber(screen)));

        // the player leaves the pay page unpaid
        find(page, "xt_pay_tv_back").performClick();
        shadowOf(screen).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Leaving unpaid reports 0, and the server order stays unpaid.
        assertEquals("[0]", results.toString());
        assertFalse(server.state().order(orderNumber(screen)).paid);

        PaidMessages messages = new PaidMessages();
        // Registered only around the paid tap, so got counts that call alone. The finally block
        // unregisters even if the wait fails.
        EventBus.getDefault().register(messages);
        try {
            // With the order already marked paid, tapping pay again reports 1 as the second
            // result.
            assertTrue(server.markPaid(orderNumber(screen)));
            tapPay(screen);
            assertTrue(StandIn.idleUntil(() -> results.size() == 2));
        } finally {
            EventBus.getDefault().unregister(messages);
        }
        assertEquals("[0, 1]", results.toString());
        // Exactly one EventBus message was posted, the one AccountActivity listens for.
        assertEquals("[支付成功了]", messages.got.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backReportsNotPaidAndOtherKeysLeaveThePaymentOpen() throws Exception {
        player();
        XTChoosePayActivityOrder screen = payScreen(6);
        // a volume key leaves the payment open and tells the game nothing
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("[]", results.toString());
        assertFalse(screen.isFinishing());
        // The back button reports 0 and finishes the screen.
        find(screen, "xt_order_tv_back").performClick();
        assertEquals("[0]", results.toString());
        assertTrue(screen.isFinishing());
    }

    /** The ball tap, the personal centre's account tab, and its "my orders" row: the embedded order page. */
    private MyOrderListdActivity myOrders() throws Exception {
        // Shows the floating ball and clicks every window view holding yc_float_icon_iv. The ball
        // is hidden in finally, so no ball view is left in the window manager for later tests.
        XTApiFactory.getInstance().startFloating();
        try {
            // The shadow of the game's WindowManager lists the views added to it, the ball among
            // them.
            ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
            for (View view : windows.getViews()) {
                if (StandIn.find(view, "yc_float_icon_iv") != null) {
                    view.performClick();
                }
            }
        } finally {
            XTApiFactory.getInstance().stopFloating();
        }
        // The ball click started MenuActivity from the game; building it from that Intent gives
        // the personal centre.
        MenuActivity centre = Robolectric.buildActivity(MenuActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        LocalActivityManager pages = ReflectionHelpers.getField(centre, "localActivityManager");
        // Module1 is the account tab.
        AccountActivity account = (AccountActivity) pages.getActivity("Module1");
        // The my-orders row hosts MyOrderListdActivity in the account page's own
        // LocalActivityManager.
        find(account, "xt_ll_order_over").performClick();
        LocalActivityManager accountPages = ReflectionHelpers.getField(account, "localActivityManager");
        return (MyOrderListdActivity) accountPages.getActivity("MyOrderListdActivity");
    }

    private static Fragment page(Activity orders) {
        // Idles the main looper so pending fragment transactions commit. It then returns whichever
        // fragment fills the frame: the order list or an order's detail.
        ShadowLooper.idleMainLooper();
        return orders.getFragmentManager().findFragmentById(XTInflaterUtils.getId(orders, "xt_activity_my_order_frame_layout"));
    }

    private String newOrder(String goods) throws Exception {
        // Creates a 6.0 spend order through createSpendOrder directly, bypassing the pay screen,
        // and returns its order number.
        return StandIn.post("createSpendOrder", "token", LoginUserModel.getInstance().getToken(),
                "uid", LoginSubUserModel.getInstance().getUid(), "cpnumber", "cp" + System.nanoTime(),
                "orderamount", "6.0", "goods_name", goods, "goods_desc", goods)
                .getAsJsonObject("data").get("ordernumber").getAsString();
    }

    private static int status(String orderNumber) throws Exception {
        // The order's status as getSpendOrderDetail reports it. These tests expect 0 while unpaid,
        // 1 once paid and 4 after cancelling.
        return StandIn.post("getSpendOrderDetail", "token", LoginUserModel.getInstance().getToken(), "ordernumber", orderNumber)
                .getAsJsonObject("data").getAsJsonObject("orderInfo").get("status").getAsInt();
    }

    @Test
    public void myOrdersListLoadsMoreShowsTheDetailAndCancels() throws Exception {
        player();
        // Eleven orders: the first page holds ten, newest first, so "月卡", created last, is row 0
        // and the oldest is left for page 2.
        for (int i = 0; i < 10; i++) {
            newOrder("金币" + i);
        }
        String newest = newOrder("月卡");
        MyOrderListdActivity orders = myOrders();
        Fragment list = page(orders);
        ListView rows = (ListView) StandIn.find(list.getView(), "xt_recharge_list_view");
        assertTrue(StandIn.idleUntil(() -> rows.getAdapter().getCount() == 10));
        SpringView.OnFreshListener spring = ReflectionHelpers.getField(list, "onFreshListener");
        // a load-more that fails is told, keeps the rows and is asked for again
        String ordersUrl = NetRequestURL.getSpendOrder;
        // Port 1 on localhost makes the load-more fail, as the toast below shows.
        NetRequestURL.getSpendOrder = "http://127.0.0.1:1/sdk/getSpendOrder";
        try {
            spring.onLoadmore();
            assertTrue(StandIn.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            NetRequestURL.getSpendOrder = ordersUrl;
        }
        // The failure leaves the rows on screen.
        assertTrue(rows.isShown());
        spring.onLoadmore();
        // The retry asks for page 2 again and adds its one order.
        assertTrue(StandIn.idleUntil(() -> rows.getAdapter().getCount() == 10 + 1));
        spring.onLoadmore();
        // Page 3 is empty, so the spring reports the bottom with a toast.
        assertTrue(StandIn.idleUntil(() -> "已经到底部了".equals(ShadowToast.getTextOfLatestToast())));

        // Row 0 is the newest order. Clicking it replaces the list fragment with its detail.
        rows.performItemClick(null, 0, 0);
        View detail = page(orders).getView();
        assertTrue(StandIn.idleUntil(() -> "待支付".equals(((TextView) StandIn.find(detail, "xt_tv_order_info_states")).getText().toString())));
        assertEquals(newest, ((TextView) StandIn.find(detail, "xt_tv_order_number")).getText().toString());
        assertEquals("购买游戏内月卡商品", ((TextView) StandIn.find(detail, "xt_tv_order_name")).getText().toString());
        assertEquals("￥6.00 继续支付", ((TextView) StandIn.find(detail, "xt_tv_order_info_make_up")).getText().toString());

        // a refusal without data (the session has ended) shows the server's message
        String token = LoginUserModel.getInstance().getToken();
        // The server refuses the cancel under this token without data, and the message it sends is
        // what gets toasted.
        LoginUserModel.getInstance().setToken("ended");
        StandIn.find(detail, "xt_tv_order_info_cancel").performClick();
        // Cancel asks in an AlertDialog, and its confirm button sends the request.
        StandIn.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "xt_alert_dialog_tv_confirm_submit").performClick();
        assertTrue(StandIn.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        // Restores the real token so the second cancel goes through.
        LoginUserModel.getInstance().setToken(token);
        StandIn.find(detail, "xt_tv_order_info_cancel").performClick();
        StandIn.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "xt_alert_dialog_tv_confirm_submit").performClick();
        assertTrue(StandIn.idleUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(4, status(newest));
        // After cancelling, the frame goes back to the order list.
        assertTrue(page(orders) instanceof OrderListFragment);
    }

    @Test
    public void continuePayingAnUnpaidOrderReportsToTheDetail() throws Exception {
        player();
        String number = newOrder("月卡");
        MyOrderListdActivity orders = myOrders();
        ListView rows = (ListView) StandIn.find(page(orders).getView(), "xt_recharge_list_view");
        assertTrue(StandIn.idleUntil(() -> rows.getAdapter().getCount() == 1));
        rows.performItemClick(null, 0, 0);
        View detail = page(orders).getView();
        // The operating bar shows for this unpaid order once the detail has loaded.
        assertTrue(StandIn.idleUntil(() -> StandIn.find(detail, "xt_ll_order_info_operating").getVisibility() == View.VISIBLE));
        StandIn.find(detail, "xt_tv_order_info_make_up").performClick();
        Intent started = shadowOf(orders).getNextStartedActivity();
        // Continue paying starts XTChoosePayActivityRecharge for the existing order number, not a
        // new order.
        assertEquals(XTChoosePayActivityRecharge.class.getName(), started.getComponent().getClassName());
        XTChoosePayActivityRecharge repay = Robolectric.buildActivity(XTChoosePayActivityRecharge.class, started).setup().get();
        assertEquals("订单号：" + number, text(repay, "xt_order_tv_order_id"));
        ListView methods = (ListView) find(repay, "xt_order_list_view");
        assertTrue(StandIn.idleUntil(() -> methods.getAdapter() != null));

        // Row 3 is wxpay.
        tapRow(repay, 3);
        tapPay(repay);
        assertTrue(StandIn.idleUntil(() -> shadowOf(repay).peekNextStartedActivity() != null));
        Intent pageIntent = shadowOf(repay).getNextStartedActivity();
        XTPayActivity payPage = Robolectric.buildActivity(XTPayActivity.class, pageIntent).setup().get();
        // Backing out of the pay page without paying makes the repay screen toast failure, and the
        // status stays 0.
        payPage.onBackPressed();
        shadowOf(repay).receiveResult(pageIntent, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, status(number));

        // Once the order is marked paid on the server, the next pay tap toasts success, finishes
        // the screen and sets status 1.
        server.markPaid(number);
        tapPay(repay);
        assertTrue(StandIn.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(repay.isFinishing());
        assertEquals(1, status(number));
        assertEquals("微信支付：", onlyPayLog(orders));
    }

    /** Opens the detail of the only order in my orders and waits for its one pay log: its method's label. */
    private static String onlyPayLog(MyOrderListdActivity orders) throws Exception {
        ListView paid = (ListView) StandIn.find(page(orders).getView(), "xt_recharge_list_view");
        assertTrue(StandIn.idleUntil(() -> paid.getAdapter().getCount() == 1));
        // The pay rows fill in only after the detail loads, hence the wait on the child count.
        paid.performItemClick(null, 0, 0);
        ViewGroup payRows = (ViewGroup) StandIn.find(page(orders).getView(), "xt_ll_pay_type");
        assertTrue(StandIn.idleUntil(() -> payRows.getChildCount() == 1));
        return ((TextView) StandIn.find(payRows, "xt_order_info_pay_type")).getText().toString();
    }

    @Test
    public void balanceRechargeSetsTheCallbackTheNextResultReaches() throws Exception {
        player();
        XTChoosePayActivityOrder screen = payScreen(6);
        List<String> rechargeResults = new ArrayList<>();
        // balanceRecharge replaces the callback after the pay screen has opened, so the back
        // report goes to rechargeResults and not to results.
        XTApiFactory.getInstance().balanceRecharge(rechargeResults::add);
        find(screen, "xt_order_tv_back").performClick();
        // patchOrder sets results::add as the callback again, so the back key's report reaches
        // results. Each list ends up with one 0.
        XTApiFactory.getInstance().patchOrder(results::add);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[0]", rechargeResults.toString());
        assertEquals("[0]", results.toString());
    }
}
