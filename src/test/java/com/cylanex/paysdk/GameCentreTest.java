package com.cylanex.paysdk;

import static com.cylanex.open.StandIn.find;
import static com.cylanex.open.StandIn.pages;
import static com.cylanex.open.StandIn.clipboard;
import static com.cylanex.open.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.open.StandIn;
import com.cylanex.paysdk.activity.AdvisoryInfoActivity;
import com.cylanex.paysdk.activity.ApplyRecordActivity;
import com.cylanex.paysdk.activity.GameActivity;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.view.spring.SpringView;
import com.cylanex.stub.PlatformServer;
import com.cylanex.stub.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The personal centre's game-centre tab (xt_rb_welfare) and its pages, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameCentreTest {

    /**
     * Counts logins across all tests in the run, so that each username gets a different prefix.
     */
    private static int players;
    private PlatformServer server;
    private Activity game;
    private String username;
    /**
     * Set by openTab and read by tests that check the welfare button's small dot, which belongs to
     * the menu and not to the game centre.
     */
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        // The server handle is what lets tests edit the catalogue and read an account's state
        // directly, outside the app.
        server = StandIn.server();
        game = StandIn.newGame();
        // For example, the third test with nanoTime ending in 12345 gets "centre312345"; the
        // modulo keeps the suffix within 0 to 99999.
        username = "centre" + (++players) + System.nanoTime() % 100000;
        StandIn.login(username);
    }

    @After
    public void tearDown() {
        // Puts page_size back to 6 after the tests that set it to 2, because the recommend test's
        // counts of five banner items plus one row depend on a page of 6.
        server.catalogue().section("game_centre").addProperty("page_size", 6);
        StandIn.endGame(game);
    }

    @Test
    public void recommendedGamesFillTheBannerAndRowsLoadMoreAndHandTheGameToTheBrowser() throws Exception {
        GameActivity centre = openTab();
        // Null means no tab is clicked: the recommend page is the one the game centre shows first.
        Activity recommend = page(centre, null, "RecommendActivity");
        ListView rows = (ListView) find(recommend, "xt_recommend_list_view");
        // a page of 6: the first five in the banner, the sixth a row
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 1));
        View banner = find(recommend, "xt_image_banner_fl");
        // Reaches into the banner's private mPages container to count the pages it built from the
        // first page of games.
        assertEquals(5, ((ViewGroup) ReflectionHelpers.getField(banner, "mPages")).getChildCount());

        // Holds one listener for the whole test, so every later refresh and load-more goes through
        // the same page instance.
        SpringView.OnFreshListener pull = pull(recommend, "xt_recommend_spring_view");
        // a load-more that fails gives its page back, so the next one asks for page 2 again
        String gamesUrl = NetRequestURL.gameList;
        // Port 1 on the loopback address is where the request is expected to fail, which exercises
        // the load-more error path.
        NetRequestURL.gameList = "http://127.0.0.1:1/sdk/gameList";
        try {
            pull.onLoadmore();
            // The page counter falling back to 1 shows that the failed request did not use up page
            // 2.
            assertTrue(idleUntil(() -> ReflectionHelpers.<Integer>getField(recommend, "page") == 1));
        } finally {
            // Restored in finally so a failed assertion cannot leave the broken URL for the next
            // request or the next test.
            NetRequestURL.gameList = gamesUrl;
        }
        pull.onLoadmore();
        // The retry now fetches page 2, which adds one row to the one from page 1.
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
        pull.onLoadmore();
        // A further load-more gets nothing, so the page shows this toast instead of adding rows.
        assertTrue(idleUntil(() -> "已经到底了~".equals(ShadowToast.getTextOfLatestToast())));
        pull.onRefresh();
        // A refresh reloads only page 1, so the list drops back to its single row.
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 1));

        // Sends a real down/up touch sequence, so the banner handles a touch gesture rather than a
        // click call.
        tap(banner);
        assertEquals("http://127.0.0.1/games/1", viewed(Intent.ACTION_VIEW).getDataString());
        // Row 0 is the sixth game of page 1, since the first five went to the banner.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("http://127.0.0.1/games/6", viewed(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void newsListLoadsMoreAndAnArticleShowsItsPageUntilBack() throws Exception {
        // With two items per page, the news list's paging can be checked against three articles.
        server.catalogue().section("game_centre").addProperty("page_size", 2);
        GameActivity centre = openTab();
        // the first page fails; a load-more after it still lists what it brings
        String newsUrl = NetRequestURL.getInformationList;
        // Broken only while page() opens the news tab, so just the first load fails and the
        // load-more below uses the real URL.
        NetRequestURL.getInformationList = "http://127.0.0.1:1/sdk/getInformationList";
        Activity news = page(centre, "xt_rb_advisory", "AdvisoryActivity");
        NetRequestURL.getInformationList = newsUrl;
        ListView rows = (ListView) find(news, "xt_advisory_list_view");
        pull(news, "xt_advisory_spring_view").onLoadmore();
        // One row with a page size of 2 means the load-more fetched page 2 and not page 1: the
        // refresh below shows page 1 holds two items.
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 1));
        pull(news, "xt_advisory_spring_view").onRefresh();
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
        pull(news, "xt_advisory_spring_view").onLoadmore();
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));

        // Index 2 is the third article, which should open the page at /news/3.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        Activity article = pages(centre).getActivity("AdvisoryInfoActivity");
        assertTrue(article instanceof AdvisoryInfoActivity);
        WebView web = (WebView) find(article, "xt_advisory_web_view");
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
        String href = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://" + StandIn.address() + "/news/3", href);
        try (Scanner in = new Scanner(new URL(href).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(in.next().contains("周末双倍经验"));
        }
        // This full-screen frame of the game centre hosts the article page; it shows while the
        // article is open and hides again on back.
        View full = find(centre, "xt_fl_game_full");
        assertEquals(View.VISIBLE, full.getVisibility());
        find(article, "xt_tv_back").performClick();
        assertEquals(View.GONE, full.getVisibility());
    }

    @Test
    public void aTradeRowAndTheOpenAppButtonConfirmThenHandOffToThePlatformApp() throws Exception {
        GameActivity centre = openTab();
        Activity trades = page(centre, "xt_rb_transaction", "TransactionActivity");
        ListView rows = (ListView) find(trades, "xt_transaction_list_view");
        // Three trades fill one page at the default page size of 6.
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The hand-off only happens after the confirm button in the dialog is pressed.
        find(StandIn.dialog(centre, "ConfirmDialog"), "xt_tv_confirm_submit").performClick();
        assertEquals("xtapp://open?page=commodity_details&order_id=1&ordernumber=JY20260001",
                viewed(Intent.ACTION_VIEW).getDataString());

        find(trades, "xt_tv_open_app").performClick();
        find(StandIn.dialog(centre, "ConfirmDialog"), "xt_tv_confirm_submit").performClick();
        // No action check here: this intent is identified by its target component and extra
        // instead.
        Intent app = viewed(null);
        assertEquals("com.youcsy.gameapp.ui.activity.MainActivity", app.getComponent().getClassName());
        assertEquals("2", app.getStringExtra("tabPosition"));
    }

    @Test
    public void tradesLoadMoreAndShowTheNoDataViewWhenNoneAreOnOffer() throws Exception {
        // Two trades per page, so three trades need one load-more and then a second one that finds
        // nothing.
        server.catalogue().section("game_centre").addProperty("page_size", 2);
        GameActivity centre = openTab();
        Activity trades = page(centre, "xt_rb_transaction", "TransactionActivity");
        ListView rows = (ListView) find(trades, "xt_transaction_list_view");
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
        SpringView.OnFreshListener pull = pull(trades, "xt_transaction_spring_view");
        pull.onLoadmore();
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));
        pull.onLoadmore();
        assertTrue(idleUntil(() -> "没有更多了~".equals(ShadowToast.getTextOfLatestToast())));

        JsonArray onOffer = server.catalogue().list("trades");
        // A deep copy is kept because the live array is about to be emptied in place and must get
        // its original items back.
        JsonArray kept = onOffer.deepCopy();
        try {
            // Elements are removed from the same array object rather than replacing it, so the
            // catalogue the server serves sees the empty list.
            while (onOffer.size() > 0) {
                onOffer.remove(0);
            }
            pull.onRefresh();
            View noData = find(trades, "xt_layout_no_data_root");
            assertTrue(idleUntil(() -> noData.getVisibility() == View.VISIBLE));
            assertEquals("暂无交易哦", ((TextView) find(trades, "xt_tv_no_data")).getText().toString());
            assertEquals(View.GONE, rows.getVisibility());
        } finally {
            // Adds the saved trades back even if an assertion above failed.
            onOffer.addAll(kept);
        }
    }

    @Test
    public void claimingAGiftShowsAndCopiesItsCodeReloadsTheListAndRefreshesTheDot() throws Exception {
        // the player already holds gifts 1 and 3, so gift 2 is the one unclaimed
        claim("1");
        claim("3");
        GameActivity centre = openTab();
        // The small dot is a private flag on the menu's welfare button, read by reflection.
        View dot = find(menu, "xt_rb_welfare");
        // The dot is on because gift 2 is still unclaimed.
        assertTrue(idleUntil(() -> ReflectionHelpers.<Boolean>getField(dot, "mShowSmallDot")));
        Activity gifts = page(centre, "xt_rb_gift", "GiftActivity");
        ListView rows = (ListView) find(gifts, "xt_gift_list_view");
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));

        // a claimed gift (the recharge one on top) shows Copy, which copies its code
        View claimed = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, find(claimed, "xt_gift_copy").getVisibility());
        assertEquals(View.INVISIBLE, find(claimed, "xt_gift_receive").getVisibility());
        find(claimed, "xt_gift_copy").performClick();
        assertEquals(account().claimedGifts.get("1"), clipboard());

        find(rows.getAdapter().getView(1, null, rows), "xt_gift_receive").performClick();
        assertTrue(idleUntil(() -> account().claimedGifts.containsKey("2")));
        String code = account().claimedGifts.get("2");
        // the code is kept on the stand-in before its answer reaches the page
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) find(shown.getWindow().getDecorView(), "xt_gift_code")).getText().toString().contains(code));
        find(shown.getWindow().getDecorView(), "xt_gift_receive").performClick();
        assertEquals(code, clipboard());
        // Pressing the dialog's copy button both copies the code and closes the dialog.
        assertFalse(shown.isShowing());
        // After the list reloads, row 1 switches to the Copy button like the other claimed gifts.
        assertTrue(idleUntil(() -> find(rows.getAdapter().getView(1, null, rows), "xt_gift_copy").getVisibility() == View.VISIBLE));
        // With gifts 1, 2 and 3 all held, nothing left lights the dot.
        assertTrue(idleUntil(() -> !ReflectionHelpers.<Boolean>getField(dot, "mShowSmallDot")));
    }

    @Test
    public void aGiftWithEveryCodeGivenOutShowsNoneLeftAndRefusesTheClaim() throws Exception {
        JsonArray gifts = server.catalogue().list("gifts");
        // Gift 99 has a single code made unique with nanoTime, so one claim uses up its stock.
        gifts.add(JsonParser.parseString("{\"id\":\"99\",\"type\":\"free\",\"name\":\"限量礼包\",\"icon\":\"\",\"game_id\":1,"
                + "\"gamename\":\"示例游戏\",\"Instructions\":\"\",\"content\":\"限量\",\"codes\":[\"ONLY" + System.nanoTime() + "\"]}"));
        try {
            GameActivity centre = openTab();
            Activity page = page(centre, "xt_rb_gift", "GiftActivity");
            ListView rows = (ListView) find(page, "xt_gift_list_view");
            assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 4));
            // Row 3 is the appended gift, showing 100% while its only code is still unclaimed.
            assertEquals("100%", ((TextView) find(rows.getAdapter().getView(3, null, rows), "xt_gift_last")).getText().toString());
            find(rows.getAdapter().getView(3, null, rows), "xt_gift_receive").performClick();
            assertTrue(idleUntil(() -> account().claimedGifts.containsKey("99")));

            // A second player logs in, because the first one already holds gift 99's code.
            StandIn.login(username + "b");
            centre = openTab();
            Activity again = page(centre, "xt_rb_gift", "GiftActivity");
            ListView others = (ListView) find(again, "xt_gift_list_view");
            assertTrue(idleUntil(() -> others.getAdapter().getCount() == 4));
            View last = others.getAdapter().getView(3, null, others);
            // After the first player's claim no code is left, so the same row shows 0% for the new
            // player.
            assertEquals("0%", ((TextView) find(last, "xt_gift_last")).getText().toString());
            find(last, "xt_gift_receive").performClick();
            assertTrue(idleUntil(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Removes the last element, which is gift 99 as long as nothing else was appended
            // after it.
            gifts.remove(gifts.size() - 1);
        }
    }

    @Test
    public void aCouponClaimedFromTheCouponCentreShowsReceivedAndCountsAmongTheTickets() throws Exception {
        GameActivity centre = openTab();
        find(centre, "xt_rb_discount").performClick();
        ListView rows = (ListView) find(centre, "xt_discount_list_view");
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("立即领取", ((TextView) find(row, "xt_tv_status")).getText().toString());

        // The ticket count before the claim gives the index the new ticket is expected at.
        int held = account().tickets.size();
        find(row, "rlStart").performClick();
        assertTrue(idleUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已领取", ((TextView) find(rows.getAdapter().getView(0, null, rows), "xt_tv_status")).getText().toString());
        assertEquals(held + 1, account().tickets.size());
        assertEquals("coupon", account().tickets.get(held).kind);
        assertEquals(1L, account().tickets.get(held).fields.get("coupon_id"));

        // the server's list says so too
        pull(centre, "xt_discount_spring_view").onRefresh();
        // Checks the refreshed adapter item itself, so the received flag comes from the server's
        // answer and not from the row's earlier local update.
        assertTrue(idleUntil(() -> ((com.cylanex.paysdk.bean.DiscountBean) rows.getAdapter().getItem(0)).getIs_receive() == 1));
    }

    @Test
    public void theEventsListShowsTheCataloguesEvents() throws Exception {
        GameActivity centre = openTab();
        find(centre, "xt_rb_movable").performClick();
        ListView rows = (ListView) find(centre, "xt_movable_list_view");
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
        assertEquals("冬季登录送好礼", ((TextView) find(rows.getAdapter().getView(0, null, rows), "xt_tv_title")).getText().toString());
    }

    @Test
    public void applyingForARebateOpensTheRecordsWithTheNewRecordUnderReview() throws Exception {
        GameActivity centre = openTab();
        Activity rebates = page(centre, "xt_rb_rebate", "RebateActivityDetailActivity");
        ListView rows = (ListView) find(rebates, "xt_rebate_list_view");
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));
        // manual and running; manual and ended; automatic
        View apply = find(rows.getAdapter().getView(0, null, rows), "txtApplyType");
        assertTrue(apply.isEnabled());
        View ended = rows.getAdapter().getView(1, null, rows);
        assertEquals("已结束", ((TextView) find(ended, "txtActivityStatus")).getText().toString());
        assertFalse(find(ended, "txtApplyType").isEnabled());
        assertEquals("自动返利", ((TextView) find(rows.getAdapter().getView(2, null, rows), "txtApplyType")).getText().toString());

        // Applies for the running manual rebate in row 0, the only one of the three rows with an
        // enabled apply button.
        apply.performClick();
        assertTrue(idleUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful apply swaps the detail layout for the records frame inside the same rebate
        // page.
        assertEquals(View.VISIBLE, find(rebates, "xt_fl_rebate_record").getVisibility());
        assertEquals(View.GONE, find(rebates, "xt_ll_rebate_detail").getVisibility());
        // The records page is embedded in the rebate page, so it is looked up in that page's own
        // local activity manager.
        Activity records = pages(rebates).getActivity("ApplyRecordActivity");
        ListView list = (ListView) find(records, "listView");
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
        View record = list.getAdapter().getView(0, null, list);
        assertEquals("审核中", ((TextView) find(record, "txtApplyStatus")).getText().toString());
        assertEquals(View.VISIBLE, find(record, "xt_iv_record_dot").getVisibility());

        // The back button of the records page restores the detail layout without leaving the
        // rebate page.
        find(records, "imgBack").performClick();
        assertEquals(View.GONE, find(rebates, "xt_fl_rebate_record").getVisibility());
        assertEquals(View.VISIBLE, find(rebates, "xt_ll_rebate_detail").getVisibility());

        // a second apply shows both records
        apply.performClick();
        // A second apply builds a new records page instance, so the test waits for the instance to
        // change before reading its list.
        assertTrue(idleUntil(() -> pages(rebates).getActivity("ApplyRecordActivity") != records));
        ListView again = (ListView) find(pages(rebates).getActivity("ApplyRecordActivity"), "listView");
        assertTrue(idleUntil(() -> again.getAdapter().getCount() == 2));
    }

    @Test
    public void readingARecordsRemarksMarksItReadAndClearsTheGameCentreDot() throws Exception {
        // every gift claimed, so only the unread record lights the dot
        for (JsonElement gift : server.catalogue().list("gifts")) {
            // Each catalogue gift gets a fresh code and is claimed, so no gift keeps the dot on.
            claim(gift.getAsJsonObject().get("id").getAsString());
        }
        StandIn.post("rebateApply", "token", LoginUserModel.getInstance().getToken(),
                "user_play", LoginSubUserModel.getInstance().getUid(), "activity_id", "1");
        // nor does a gift with no code left, which cannot be claimed
        JsonArray gifts = server.catalogue().list("gifts");
        gifts.add(JsonParser.parseString("{\"id\":\"98\",\"type\":\"free\",\"name\":\"已领完\",\"codes\":[]}"));
        try {
            GameActivity centre = openTab();
            View dot = find(menu, "xt_rb_welfare");
            // The dot is on here because of the unread record alone.
            assertTrue(idleUntil(() -> ReflectionHelpers.<Boolean>getField(dot, "mShowSmallDot")));
            Activity rebates = page(centre, "xt_rb_rebate", "RebateActivityDetailActivity");
            find(rebates, "xt_tv_apply_record").performClick();
            Activity records = pages(rebates).getActivity("ApplyRecordActivity");
            assertTrue(records instanceof ApplyRecordActivity);
            ListView list = (ListView) find(records, "listView");
            assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));

            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            AlertDialog remarks = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) find(remarks.getWindow().getDecorView(), "xt_tv_content")).getText().toString().contains("单日充值返利"));
            find(remarks.getWindow().getDecorView(), "xt_tv_confirm_submit").performClick();
            assertTrue(idleUntil(() -> (int) account().applyRecords.get(0).get("is_read") == 1));
            assertTrue(idleUntil(() -> !ReflectionHelpers.<Boolean>getField(dot, "mShowSmallDot")));
            assertEquals(View.GONE, find(list.getAdapter().getView(0, null, list), "xt_iv_record_dot").getVisibility());
        } finally {
            // Drops gift 98, which was appended last.
            gifts.remove(gifts.size() - 1);
        }
    }

    // ---- helpers ----

    /** The personal centre as the floating ball starts it (no extras), on the welfare tab: the GameActivity there. */
    private GameActivity openTab() {
        // Builds a new MenuActivity each time and keeps it in the menu field, so tests that call
        // openTab twice read the newer menu's dot.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        find(menu, "xt_rb_welfare").performClick();
        // The game centre is embedded under the id Module3 in the menu's local activity manager.
        return (GameActivity) pages(menu).getActivity("Module3");
    }

    /** Taps a game-centre tab (null: the default one) and gives its embedded page. */
    private Activity page(GameActivity centre, String tab, String id) {
        // A null tab leaves the game centre on the page it opened with.
        if (tab != null) {
            find(centre, tab).performClick();
        }
        return pages(centre).getActivity(id);
    }

    /** What a pull down (refresh) or up (load more) of that spring view calls. */
    private static SpringView.OnFreshListener pull(Activity activity, String springViewId) {
        // Reads the listener the spring view keeps privately, so tests can trigger refresh and
        // load-more without simulating drag gestures.
        return ReflectionHelpers.getField(find(activity, springViewId), "mListener");
    }

    private static void tap(View view) {
        // Both events share the down time; the up event comes 50 ms later at the same point, which
        // forms a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The next started activity's Intent, which must have that action (null: any). */
    private static Intent viewed(String action) {
        // Robolectric removes each intent it returns here from its queue of started activities, so
        // successive calls see successive starts in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (action != null) {
            assertEquals(action, intent.getAction());
        }
        return intent;
    }

    private State.Account account() {
        return server.state().byUsername(username);
    }

    /** Claims a catalogue gift for the player through the stand-in, with one more code on offer first. */
    private void claim(String giftId) throws Exception {
        // Looks through every catalogue gift, so a gift listed twice under the same id would get a
        // code in each entry.
        for (JsonElement gift : server.catalogue().list("gifts")) {
            JsonObject g = gift.getAsJsonObject();
            if (g.get("id").getAsString().equals(giftId)) {
                // Adds a unique code before claiming, so the gift is not out of stock and other
                // tests' claims do not use up its codes.
                g.getAsJsonArray("codes").add("T" + System.nanoTime());
            }
        }
        StandIn.post("getGiftCode", "token", LoginUserModel.getInstance().getToken(), "gift_id", giftId);
    }

}
