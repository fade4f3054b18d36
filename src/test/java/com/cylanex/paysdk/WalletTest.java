/*
 * Exercises the account-tab pages under Robolectric, one test per flow: each test logs in a fresh
 * player through StandIn, seeds or edits that player's records in the server state, opens the
 * menu's account tab and taps through to a page, then checks both the widgets and the server's
 * records. setUp fills server and game and login fills player, so login (or enterGame plus a
 * byUsername lookup) must run before accountTab, which waits for player.username to show. Replies
 * reach the pages asynchronously, so each check that follows a tap or a load goes through
 * StandIn.idleUntil rather than being read at once. The list helpers differ on the footer: rows
 * counts data rows only, while row indexes the full adapter.
 */
package com.cylanex.paysdk;

import static com.cylanex.open.StandIn.find;
import static com.cylanex.open.StandIn.text;
import static com.cylanex.open.StandIn.pages;
import static com.cylanex.open.StandIn.clipboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylanex.open.StandIn;
import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.activity.AccountActivity;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.activity.TransparencyActivity;
import com.cylanex.paysdk.activity.WalletActivity;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.dialog.DeleteTrumpetVerificationDialog;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.XTInflaterUtils;
import com.cylanex.paysdk.view.spring.SpringView;
import com.cylanex.stub.PlatformServer;
import com.cylanex.stub.State;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The personal centre's sub-account, security-password, wallet, welfare-coin, ticket and gift pages,
 * each opened from the account tab as a player does, against the stand-in platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Static so it keeps counting across tests in one run, which together with the nanoTime suffix
     * gives each login a username no earlier test has registered.
     */
    private static int players;
    private PlatformServer server;
    private Activity game;
    private State.Account player;
    /**
     * Result codes handed to the switch-sub-account callback, in arrival order; the switching test
     * expects -7 as the first entry.
     */
    private final List<Integer> switches = new ArrayList<>();
    /** Gifts a test published in the catalogue. */
    private final List<JsonObject> gifts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        game = StandIn.newGame();
        // The exit callback is a no-op and the switch callback only records codes, so SDK
        // callbacks never end a test.
        XTApiFactory sdk = XTApiFactory.getInstance();
        sdk.setExitCallback(result -> { });
        sdk.initSwitchSmallCallback(result -> switches.add(result.mResultCode));
    }

    @After
    public void tearDown() {
        // The method reference fetches the gifts list once and removes each JsonObject this test
        // added, leaving no published gift behind for other tests.
        gifts.forEach(server.catalogue().list("gifts")::remove);
        StandIn.endGame(game);
    }

    private void login() throws Exception {
        // For example the third login at a nanoTime ending in 42017 gives "wallet342017".
        String name = "wallet" + (++players) + System.nanoTime() % 100000;
        StandIn.login(name);
        player = server.state().byUsername(name);
    }

    /** The menu as the ball opens it, on its account tab once the player's info has come. */
    private AccountActivity accountTab() throws Exception {
        // Built with setup(), so the menu runs through create, start and resume before its
        // embedded pages are looked up.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent(game, MenuActivity.class)).setup().get();
        // The account tab is the page embedded under the id "Module1"; the cast fails if another
        // activity is found there.
        AccountActivity tab = (AccountActivity) pages(menu).getActivity("Module1");
        // Waits until the player's info has arrived and the username row shows player.username;
        // this needs login to have set player first.
        assertTrue(StandIn.idleUntil(() -> text(tab, "xt_tv_username").equals(player.username)));
        return tab;
    }

    /** Taps a row of a page and gives the page it embeds under that id. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity host, String row, String page) {
        // The click starts the embedded page; if no page is found under that id, getActivity's
        // null passes through the unchecked cast unchanged.
        find(host, row).performClick();
        return (T) pages(host).getActivity(page);
    }

    /**
     * Throws ClassCastException if the view under that id is not an EditText.
     */
    private static void type(View root, String id, String value) {
        ((EditText) StandIn.find(root, id)).setText(value);
    }

    /** The rows of a list, without its footer. */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with a footer wraps its adapter in a HeaderViewListAdapter; unwrapping it makes
        // getCount count data rows only, so a list of 2 sub-accounts plus a footer reports 2, not
        // 3.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Row i (the footer counted) as the list makes it, with its listeners. */
    private static View row(ListView list, int i) {
        // Uses the full adapter, so the footer sits at getCount() - 1, and passing null as
        // convertView builds a fresh row each call, which is why the tests call row again after
        // each change instead of keeping a view.
        return list.getAdapter().getView(i, null, list);
    }

    private static ListView list(View root, String id) {
        return (ListView) StandIn.find(root, id);
    }

    /**
     * Gives the first child fragment of that class, or null when none is attached.
     */
    private static Fragment child(Fragment parent, Class<?> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Same search over the activity's top-level fragments.
     */
    private static Fragment fragment(Activity a, Class<?> cls) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** A pull on a SpringView: down refreshes, up (more) loads the next page. */
    private static void pull(View spring, boolean more) {
        // Reads the private listener by reflection and calls it directly, so a load or refresh
        // starts without simulating a drag gesture.
        SpringView.OnFreshListener listener = ReflectionHelpers.getField(spring, "mListener");
        if (more) {
            listener.onLoadmore();
        } else {
            listener.onRefresh();
        }
    }

    // ---- sub-accounts ----

    @Test
    public void subAccountsAreListedRenamedMadeDefaultAndAdded() throws Exception {
        login();
        // Each new player starts with exactly one sub-account, which the next check waits for.
        Activity manage = open(accountTab(), "xt_rl_trumpet_manage", "TrumpetManageActivity");
        ListView list = list(manage.getWindow().getDecorView(), "pcenter_sublist");
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 1));

        // The rename icon on the first row opens an embedded page; the server record is checked
        // first, then the rebuilt row.
        StandIn.find(row(list, 0), "xt_iv_update").performClick();
        Activity rename = pages(manage).getActivity("SmallUpdateActivity");
        type(rename.getWindow().getDecorView(), "xt_et_nickname", "战士");
        StandIn.find(rename.getWindow().getDecorView(), "xt_tv_submit").performClick();
        assertTrue(StandIn.idleUntil(() -> player.subs.get(0).nickname.equals("战士")));
        assertTrue(StandIn.idleUntil(() -> text(row(list, 0), "xt_tv_sub_account_name").equals("战士")));

        // Tapping the default icon must set isDefault to 1 on the server record of that
        // sub-account.
        StandIn.find(row(list, 0), "xt_iv_default").performClick();
        assertTrue(StandIn.idleUntil(() -> player.subs.get(0).isDefault == 1));

        // The add button lives in the footer, the last item of the full adapter.
        View footer = row(list, list.getAdapter().getCount() - 1);
        StandIn.find(footer, "xt_tv_add_sub_account").performClick();
        Activity add = pages(manage).getActivity("SmallAddActivity");
        type(add.getWindow().getDecorView(), "xt_et_nickname", "法师");
        StandIn.find(add.getWindow().getDecorView(), "xt_tv_submit").performClick();
        // The new sub-account is appended, so it is index 1 both on the server and in the list.
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 2));
        assertEquals("法师", player.subs.get(1).nickname);
        assertEquals("法师", text(row(list, 1), "xt_tv_sub_account_name"));
    }

    @Test
    public void deletingASubAccountTakesTheImageCodeAndAWrongOneIsRefused() throws Exception {
        login();
        // Registers a second sub-account straight on the server with the session token, so the
        // list opens with 2 rows.
        StandIn.post("userPlayRegister", "token", LoginUserModel.getInstance().getToken(), "nickname", "spare");
        AccountActivity tab = accountTab();
        Activity manage = open(tab, "xt_rl_trumpet_manage", "TrumpetManageActivity");
        ListView list = list(manage.getWindow().getDecorView(), "pcenter_sublist");
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 2));

        StandIn.find(row(list, 1), "xt_iv_delete").performClick();
        // Deleting asks twice: first a ConfirmDialog, then a dialog that wants an image code.
        StandIn.find(StandIn.dialog(tab, "ConfirmDialog"), "xt_tv_confirm_submit").performClick();
        View check = StandIn.dialog(tab, "DeleteTrumpetVerificationDialog");
        // A code that cannot match is refused with a toast, and the dialog stays open for a second
        // try.
        type(check, "xt_edit_code", "????");
        StandIn.find(check, "xt_tv_confirm_submit").performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // The expected code is read from the dialog fragment itself, since the test cannot read
        // the image.
        DeleteTrumpetVerificationDialog dialog = (DeleteTrumpetVerificationDialog) fragment(tab, DeleteTrumpetVerificationDialog.class);
        type(check, "xt_edit_code", dialog.getmCode());
        // Nothing is deleted until the right code is submitted.
        assertEquals(2, player.subs.size());
        StandIn.find(check, "xt_tv_confirm_submit").performClick();
        assertTrue(StandIn.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, player.subs.size());
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 1));
    }

    @Test
    public void switchingToAnotherSubAccountReportsMinus7AndTheNextLoginEntersIt() throws Exception {
        // Uses enterGame instead of login so that a later login screen in this game can
        // auto-login.
        String name = "switch" + (++players) + System.nanoTime() % 100000;
        StandIn.enterGame(game, name);
        player = server.state().byUsername(name);
        // The uid of the new sub-account is read from the register reply's data object and kept as
        // the switch target.
        String other = StandIn.post("userPlayRegister", "token", LoginUserModel.getInstance().getToken(), "nickname", "second")
                .getAsJsonObject("data").get("uid").getAsString();
        Activity manage = open(accountTab(), "xt_rl_trumpet_manage", "TrumpetManageActivity");
        ListView list = list(manage.getWindow().getDecorView(), "pcenter_sublist");
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 2));

        // Tapping row 1 selects the second sub-account; the footer's switch button then acts on
        // that selection.
        StandIn.find(row(list, 1), "xt_root_layout").performClick();
        StandIn.find(row(list, list.getAdapter().getCount() - 1), "xt_tv_cutover_sub_account").performClick();
        // Confirms in the alert; the callback then gets -7 and the target uid is saved under the
        // config key xt_is_switch_trumpet.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(XTInflaterUtils.getId(game, "xt_alert_dialog_tv_confirm_submit")).performClick();
        assertEquals(-7, (int) switches.get(0));
        assertEquals(other, new ConfigUtils(game).getString("xt_is_switch_trumpet", ""));

        // the login screen starts again and its auto-login goes straight to the chosen sub-account
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(TransparencyActivity.class.getName(), login.getComponent().getClassName());
        // Starting the relaunched login activity runs its auto-login with the saved uid.
        Robolectric.buildActivity(TransparencyActivity.class, login).setup();
        // Advances the main looper 3 seconds so delayed steps of the auto-login run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(StandIn.idleUntil(() -> other.equals(LoginSubUserModel.getInstance().getUid())));
        // After entering the sub-account the saved uid is cleared to an empty string, so later
        // logins do not switch again.
        assertEquals("", new ConfigUtils(game).getString("xt_is_switch_trumpet", ""));
        // The server gives the chosen sub-account a non-empty userPlayToken once it is entered.
        assertTrue(StandIn.idleUntil(() -> !server.state().sub(player, other).userPlayToken.isEmpty()));
    }

    // ---- level-2 password ----

    @Test
    public void level2PasswordAsksForAPhoneFirstThenIsSetAfterTheSmsCheck() throws Exception {
        login();
        AccountActivity tab = accountTab();
        // A fresh player has no bound phone, so the row shows a toast and no page is embedded.
        find(tab, "xt_rl_set_level2_password").performClick();
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertNull(pages(tab).getActivity("SetLevel2PwdActivity"));

        // Binds a phone directly in the server state; the tab is rebuilt so it loads the player's
        // info again.
        player.mobile = "13800001111";
        tab = accountTab();
        Activity page = open(tab, "xt_rl_set_level2_password", "SetLevel2PwdActivity");
        View root = page.getWindow().getDecorView();
        // With no payPassword yet the page is titled as setting the password; the change test gets
        // the other title.
        assertEquals("设置安全密码", text(page, "xt_tv_title"));
        smsCheck(root, player.mobile);
        newPassword(root, "123456");
        assertTrue(StandIn.idleUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, find(tab, "xt_sv_account").getVisibility());
        // Copied to a local that is never reassigned, so the lambda can capture it.
        AccountActivity back = tab;
        assertTrue(StandIn.idleUntil(() -> text(back, "tv_set_level2_password_flag").equals("已设置")));
    }

    @Test
    public void level2PasswordChangeChecksTheBoundPhone() throws Exception {
        login();
        player.mobile = "13800002222";
        // A preset payPassword makes the page a change, which checks the typed phone against the
        // bound one.
        player.payPassword = "111111";
        Activity page = open(accountTab(), "xt_rl_set_level2_password", "SetLevel2PwdActivity");
        View root = page.getWindow().getDecorView();
        assertEquals("修改安全密码", text(page, "xt_tv_title"));

        // A phone that differs from the bound one is refused by a toast after the code is sent.
        smsCheck(root, "13900003333");
        assertTrue(StandIn.idleUntil(() -> "手机号与绑定的手机号不一致".equals(ShadowToast.getTextOfLatestToast())));

        // a minute later the send button takes the bound phone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After the 60-second countdown the send button reads as resend, so a second code can be
        // sent to the bound phone.
        assertEquals("重新获取", text(root, "xt_tv_send"));
        smsCheck(root, player.mobile);
        newPassword(root, "654321");
    }

    // ---- wallet ----

    @Test
    public void walletShowsTheBalanceAndRecordsPageByPageWithItsFilter() throws Exception {
        login();
        // Indices divisible by 3 (3, 6, 9, 12) spend 100 fen and the other 8 add 250 fen, so the
        // balance is 8 × 250 − 4 × 100 = 1600 fen, shown as "16.00".
        for (int i = 1; i <= 12; i++) {
            server.state().changeMoney(player, i % 3 == 0 ? -100 : 250, i % 3 == 0 ? "购买道具" : "充值返利");
        }
        Activity wallet = open(accountTab(), "xt_ll_wallet_over", "WalletActivity");
        View root = wallet.getWindow().getDecorView();
        ListView list = list(root, "xt_wallet_list");
        // the balance and the records are two requests, answered in either order
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 10 && "16.00".equals(text(root, "xt_tv_over"))));
        // Rows run newest first: row 0 is i = 12, a spend of 100 fen shown as "1.00".
        assertEquals("购买道具", text(row(list, 0), "xt_tv_type"));
        assertEquals("1.00", text(row(list, 0), "xt_tv_amount"));
        assertEquals("支出", text(row(list, 0), "xt_tv_mode"));

        pull(StandIn.find(root, "xt_wallet_spring"), true);
        // Pages hold 10 records, so the second page adds the remaining 2 and the last row is i =
        // 1, an income.
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 12));
        assertEquals("收入", text(row(list, 11), "xt_tv_mode"));
        // With 12 records a third page is empty and only a toast answers.
        pull(StandIn.find(root, "xt_wallet_spring"), true);
        assertTrue(StandIn.idleUntil(() -> "没有更多了~".equals(ShadowToast.getTextOfLatestToast())));
        // once page 3 has a record, the next load-more asks for page 3 again
        for (int i = 13; i <= 21; i++) {
            server.state().changeMoney(player, 250, "充值返利");
        }
        // With 21 records page 3 holds 1, so the list grows from 12 to 13.
        pull(StandIn.find(root, "xt_wallet_spring"), true);
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 13));

        StandIn.find(root, "xt_tv_condition").performClick();
        // The filter popup is held in a static field of WalletActivity and read by reflection.
        PopupWindow popup = ReflectionHelpers.getStaticField(WalletActivity.class, "popWnd");
        assertTrue(popup.isShowing());
        ListView types = (ListView) StandIn.find(popup.getContentView(), "list");
        // Position 2 in the popup's list selects spending records; the label changes at once.
        types.performItemClick(null, 2, 2);
        assertEquals("支出", text(root, "xt_tv_condition"));
        // Of the 21 records only the 4 spends remain, and a pull-down refresh keeps the filter, so
        // the count stays 4.
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 4));
        pull(StandIn.find(root, "xt_wallet_spring"), false);
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 4));
    }

    @Test
    public void rechargeHandsOffToThePayPageAndTheBalanceShowsItOnlyOncePaid() throws Exception {
        login();
        AccountActivity tab = accountTab();
        Activity wallet = open(tab, "xt_ll_wallet_over", "WalletActivity");
        // A new player's balance is zero.
        assertTrue(StandIn.idleUntil(() -> text(wallet, "xt_tv_over").equals("0.00")));
        Activity recharge = open(wallet, "xt_tv_pay", "BalanceRechargeActivity");
        assertEquals("0.00", text(recharge, "xt_tv_over"));
        type(recharge.getWindow().getDecorView(), "xt_et_recharge_money", "6");
        find(recharge, "xt_tv_recharge_submit").performClick();

        // A one-slot array lets the lambda store the started intent it finds for use after the
        // wait.
        Intent[] payPage = new Intent[1];
        assertTrue(StandIn.idleUntil(() -> (payPage[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, payPage[0].getAction());
        // The pay page is opened as an ACTION_VIEW intent whose last path segment is the order id,
        // which the server's order records with money "6".
        String orderId = payPage[0].getData().getLastPathSegment();
        assertEquals("6", server.state().order(orderId).params.get("money"));
        // This view is made visible on the wallet once the recharge hands off.
        assertEquals(View.VISIBLE, find(wallet, "xt_rl_view").getVisibility());

        // Reopened before payment: no records and the balance still 0.00.
        Activity unpaid = open(tab, "xt_ll_wallet_over", "WalletActivity");
        assertTrue(StandIn.idleUntil(() -> "暂无明细哦".equals(text(unpaid, "xt_tv_no_data"))));
        assertEquals("0.00", text(unpaid, "xt_tv_over"));

        // Marking the order paid on the server credits 6 yuan, 600 fen, and adds one record.
        server.markPaid(orderId);
        Activity paid = open(tab, "xt_ll_wallet_over", "WalletActivity");
        ListView list = list(paid.getWindow().getDecorView(), "xt_wallet_list");
        assertTrue(StandIn.idleUntil(() -> text(paid, "xt_tv_over").equals("6.00") && rows(list).getCount() == 1));
        assertEquals("余额充值", text(row(list, 0), "xt_tv_type"));
        assertEquals("6.00", text(row(list, 0), "xt_tv_amount"));
        assertEquals(600, player.moneyFen);
    }

    // ---- welfare coins ----

    @Test
    public void welfareCoinsShowTheirBalanceAndRecords() throws Exception {
        login();
        // Login leaves 100 coins from a welcome grant; spending 30 leaves 70 and two records,
        // newest first.
        server.state().changeWelfare(player, -30, "兑换礼品");
        Activity welfare = open(accountTab(), "xt_ll_welfare_currency", "WelfareCurrencyActivity");
        ListView list = list(welfare.getWindow().getDecorView(), "xt_wallet_list");
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 2 && text(welfare, "xt_tv_over").equals("70")));
        assertEquals("兑换礼品", text(row(list, 0), "xt_tv_type"));
        assertEquals("30", text(row(list, 0), "xt_tv_amount"));
        assertEquals("新人福利", text(row(list, 1), "xt_tv_type"));
        assertEquals("100", text(row(list, 1), "xt_tv_amount"));
    }

    // ---- tickets ----

    @Test
    public void ticketsTheSystemRecreatesKeepOneSetOfTabs() throws Exception {
        login();
        // Built outside the menu and then recreated, to check that restoring the activity does not
        // add a second set of fragments.
        org.robolectric.android.controller.ActivityController<com.cylanex.paysdk.activity.TicketListActivity> tickets =
                Robolectric.buildActivity(com.cylanex.paysdk.activity.TicketListActivity.class).setup();
        tickets.recreate();
        List<Fragment> lists = tickets.get().getFragmentManager().getFragments();
        // Two list fragments (coupons and vouchers), each with three tabs: unused, used and
        // expired.
        assertEquals(2, lists.size());
        for (Fragment list : lists) {
            assertEquals(3, list.getChildFragmentManager().getFragments().size());
        }
    }

    @Test
    public void ticketsListCouponsAndVouchersUnusedUsedAndExpiredWithTheirCounts() throws Exception {
        login();
        // Copies the fields of the coupon the login gave the player, so added tickets differ only
        // in the fields changed below.
        Map<String, Object> coupon = new LinkedHashMap<>(player.tickets.get(0).fields);
        coupon.put("name", "已用券");
        // The first copy is marked used; the second shares the map with its name and endtime
        // changed, so it lands in expired.
        server.state().addTicket(player, "coupon", coupon).used = true;
        coupon.put("name", "过期券");
        coupon.put("endtime", "2020-01-01 00:00:00");
        server.state().addTicket(player, "coupon", coupon);
        // The second login ticket is a voucher; one expired copy is added and none used.
        Map<String, Object> voucher = new LinkedHashMap<>(player.tickets.get(1).fields);
        voucher.put("endtime", "2020-01-01 00:00:00");
        server.state().addTicket(player, "voucher", voucher);

        Activity tickets = open(accountTab(), "xt_ll_ticket_over", "TicketListActivity");
        Fragment coupons = fragment(tickets, com.cylanex.paysdk.fragment.CouponListFragment.class);
        View badges = coupons.getView();
        // Coupon badges show bare counts, 1 in each of the three states.
        assertTrue(StandIn.idleUntil(() -> text(badges, "xt_tv_unused_count").equals("1")));
        assertEquals("1", text(badges, "xt_tv_used_count"));
        assertEquals("1", text(badges, "xt_tv_expired_count"));
        String[][] tabs = {{"CouponUnusedFragment", "新人优惠券"}, {"CouponUsedFragment", "已用券"}, {"CouponExpiredFragment", "过期券"}};
        for (String[] t : tabs) {
            ListView list = list(child(coupons, Class.forName("com.cylanex.paysdk.fragment." + t[0])).getView(), "xt_voucher_list");
            assertTrue(t[0], StandIn.idleUntil(() -> rows(list).getCount() == 1));
            assertEquals(t[1], text(row(list, 0), "xt_tv_coupon_name"));
        }
        View unusedCoupon = row(list(child(coupons, com.cylanex.paysdk.fragment.CouponUnusedFragment.class).getView(), "xt_voucher_list"), 0);
        assertEquals("5", text(unusedCoupon, "xt_tv_coupon_denomination"));

        find(tickets, "xt_tv_ticket_voucher").performClick();
        Fragment vouchers = fragment(tickets, com.cylanex.paysdk.fragment.VoucherListFragment.class);
        assertTrue(StandIn.idleUntil(vouchers::isVisible));
        // Voucher badges are compared with parentheses, "(1)", unlike the coupon badges.
        assertTrue(StandIn.idleUntil(() -> text(vouchers.getView(), "xt_tv_unused_count").equals("(1)")));
        // Expected row counts per voucher tab: the login voucher unused, none used, the added copy
        // expired.
        String[][] voucherTabs = {{"VoucherUnusedFragment", "1"}, {"VoucherUsedFragment", "0"}, {"VoucherExpiredFragment", "1"}};
        for (String[] t : voucherTabs) {
            ListView list = list(child(vouchers, Class.forName("com.cylanex.paysdk.fragment." + t[0])).getView(), "xt_voucher_list");
            assertTrue(t[0], StandIn.idleUntil(() -> rows(list).getCount() == Integer.parseInt(t[1])));
        }
    }

    // ---- my gifts ----

    @Test
    public void myGiftsListUsableAndExpiredCodesAndCopyOne() throws Exception {
        login();
        // 9001 is claimed and still valid, 9002 claimed but past its endtime, 9003 valid but never
        // claimed, so it appears in neither list.
        addGift(9001, "新手礼包", "2099-12-31 23:59:59");
        addGift(9002, "开服礼包", "2020-01-01 00:00:00");
        addGift(9003, "未领礼包", "2099-12-31 23:59:59");
        player.claimedGifts.put("9001", "NEW-0001");
        player.claimedGifts.put("9002", "OPEN-0002");

        Activity gifts = open(accountTab(), "xt_rl_gift_over", "MyGiftListActivity");
        // Usable gifts are listed by one fragment, expired ones by another shown after tapping the
        // expired tab.
        ListView usable = list(fragment(gifts, com.cylanex.paysdk.fragment.MyGiftBeUsedFragment.class).getView(), "xt_my_gift_list");
        assertTrue(StandIn.idleUntil(() -> rows(usable).getCount() == 1));
        View gift = row(usable, 0);
        assertEquals("新手礼包", text(gift, "xt_tv_gift_name"));
        assertEquals("NEW-0001", text(gift, "xt_tv_activation_code"));
        StandIn.find(gift, "xt_tv_copy").performClick();
        assertEquals("NEW-0001", clipboard());
        assertEquals("成功复制礼包码", ShadowToast.getTextOfLatestToast());

        find(gifts, "xt_tv_gift_expired").performClick();
        ListView expired = list(fragment(gifts, com.cylanex.paysdk.fragment.MyGiftExpiredFragment.class).getView(), "xt_my_gift_list");
        assertTrue(StandIn.idleUntil(() -> rows(expired).getCount() == 1));
        assertEquals("OPEN-0002", text(row(expired, 0), "xt_tv_activation_code"));
    }

    private void addGift(long id, String name, String endtime) {
        // Fields shared by every test gift; id, name and endtime are added per call.
        JsonObject gift = JsonParser.parseString("{\"game_id\": 1, \"gamename\": \"示例游戏\", \"icon\": \"\", "
                + "\"starttime\": \"2026-01-01 00:00:00\", \"Instructions\": \"进入游戏后兑换\", \"content\": \"金币x100\"}").getAsJsonObject();
        gift.addProperty("id", id);
        gift.addProperty("name", name);
        gift.addProperty("endtime", endtime);
        // Published in the server catalogue and recorded in gifts so tearDown can remove it.
        server.catalogue().list("gifts").add(gift);
        gifts.add(gift);
    }

    /** The password step once the SMS check has passed: the password twice; the stand-in keeps it. */
    private void newPassword(View root, String password) throws Exception {
        // The password fields only appear once the SMS check has passed, so this waits for them
        // before typing.
        assertTrue(StandIn.idleUntil(() -> StandIn.find(root, "xt_et_level2_pwd") != null));
        type(root, "xt_et_level2_pwd", password);
        type(root, "xt_et_level2_repwd", password);
        StandIn.find(root, "xt_tv_set_level2_pwd_confirm").performClick();
        // Success is judged from the server state, which must hold the new password.
        assertTrue(StandIn.idleUntil(() -> player.payPassword.equals(password)));
    }

    /** The SMS step: the phone, its code sent (the sent toast shown) and typed, next. */
    private void smsCheck(View root, String mobile) throws Exception {
        type(root, "xt_et_account", mobile);
        // Clears earlier toasts so showedToast below only sees the one this send produces.
        ShadowToast.reset();
        StandIn.find(root, "xt_tv_send").performClick();
        // Waits until the server has issued a code for that phone, then types that code.
        assertTrue(StandIn.idleUntil(() -> server.lastSmsCode(mobile) != null));
        assertTrue(StandIn.idleUntil(() -> ShadowToast.showedToast("发送验证成功")));
        type(root, "xt_et_code", server.lastSmsCode(mobile));
        StandIn.find(root, "xt_tv_next").performClick();
    }
}
