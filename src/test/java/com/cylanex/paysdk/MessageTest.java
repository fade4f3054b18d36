/*
 * Drives the personal centre's MenuActivity under Robolectric. Each test logs in a new player and
 * builds the menu, then clicks tab radios and reaches the embedded pages through each host's
 * LocalActivityManager field. Server data is set up by posting to platform endpoints with
 * StandIn.post, or by calling PlatformServer.replyFeedBack. The UI is then polled with until(),
 * because list loads finish asynchronously. Rows are read straight from the adapters, and the
 * unread dot on the message radio is read by reflection, so reading notices, activities and
 * replies can be tied to it.
 */
package com.cylanex.paysdk;

import static com.cylanex.open.StandIn.find;
import static com.cylanex.open.StandIn.text;
import static com.cylanex.open.StandIn.clipboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.open.StandIn;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.activity.FeedBackActivity;
import com.cylanex.paysdk.activity.MessageActivity;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.view.spring.SpringView;
import com.cylanex.stub.PlatformServer;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The personal centre's message and customer-service tabs, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Counter shared by every test in the class. Together with the nanoTime suffix it gives each
     * setUp a login name not used earlier in the run, so one test's questions and read marks
     * belong only to its own player.
     */
    private static int players;
    /**
     * Taken from StandIn.server(). Tests use it to answer feedback without going through the HTTP
     * API.
     */
    private PlatformServer server;
    /**
     * Created before login and ended in tearDown.
     */
    private Activity game;
    /**
     * Built after login. tab() and messageDot() search its decor view for the radios.
     */
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        // The menu is built last, so its first loads run with the session of the player logged in
        // just before.
        server = StandIn.server();
        game = StandIn.newGame();
        // The name is "msg", the counter, then nanoTime modulo 100000. For example, counter 3 with
        // a remainder of 12345 gives msg312345.
        StandIn.login("msg" + (++players) + System.nanoTime() % 100000);
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Ends the game created in setUp.
        StandIn.endGame(game);
    }

    /** Checks a tab of the menu; the page the menu embeds for it. */
    private Activity tab(String radio, String module) {
        // The click comes before the lookup, so page() asks the LocalActivityManager for the
        // module after the tab switch has run.
        find(menu.getWindow().getDecorView(), radio).performClick();
        return page(menu, module);
    }

    /** The page a host embeds under that id. */
    private static Activity page(Activity host, String id) {
        // Reads the private localActivityManager field by reflection and returns the activity
        // started under id. It serves both the menu and the message centre, which hosts its own
        // pages.
        return ReflectionHelpers.<LocalActivityManager>getField(host, "localActivityManager").getActivity(id);
    }

    /** The message tab's feedback tab. */
    private FeedBackActivity feedbackTab() {
        // Module2 is the message centre. Its feedback radio shows a page the centre itself hosts,
        // so this lookup goes two hosts deep.
        Activity centre = tab("xt_rb_message", "Module2");
        find(centre.getWindow().getDecorView(), "xt_rb_feedback").performClick();
        return (FeedBackActivity) page(centre, "FeedBackActivity");
    }

    /** The logged-in player's sub-account asks a question. */
    private static void ask(String message) throws Exception {
        // Posts submitFeedBack with the session token and the sub-account uid, so questions exist
        // on the server without going through the form.
        StandIn.post("submitFeedBack", "token", LoginUserModel.getInstance().getToken(),
                "user_play", LoginSubUserModel.getInstance().getUid(), "message", message);
    }

    /**
     * Reads the message radio's mShowSmallDot field by reflection. It is true while the menu shows
     * the unread dot.
     */
    private boolean messageDot() {
        return ReflectionHelpers.getField(find(menu.getWindow().getDecorView(), "xt_rb_message"), "mShowSmallDot");
    }

    /** Row position of a list as the list draws it. */
    private static View row(AdapterView<?> list, int position) {
        // Asks the adapter for a new view with no convertView, so a row can be read whether or not
        // the ListView has laid out any children.
        return list.getAdapter().getView(position, null, list);
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Fails the test when idleUntil returns false, so each wait on an asynchronous load is an
        // assertion in its own right.
        assertTrue(StandIn.idleUntil(condition));
    }

    @Test
    public void messageCentreListsNoticesAndActivitiesAndReadingThemClearsTheDot() throws Exception {
        // A new player starts with unread notices and activities, so the dot must be lit before
        // the centre is opened.
        until(this::messageDot);
        MessageActivity centre = (MessageActivity) tab("xt_rb_message", "Module2");
        View page = centre.getWindow().getDecorView();
        ListView notices = (ListView) find(page, "xt_notice_list_view");
        // Waits for both notices. The count is the number of notices loaded so far.
        until(() -> notices.getAdapter().getCount() == 2);
        View first = row(notices, 0);
        assertEquals("开服公告", text(first, "xt_notice_tv_title"));
        assertEquals("欢迎来到示例游戏，新服已开启！", text(first, "xt_notice_tv_desc"));
        assertEquals("发布于2026-12-01 10:00:00", text(first, "xt_notice_tv_time"));
        assertEquals("未读", text(first, "xt_notice_tv_status"));

        // opening a notice shows it and marks it read
        notices.performItemClick(first, 0, 0);
        View shown = StandIn.dialog(menu, "ConfirmDialog");
        assertEquals("开服公告", text(shown, "xt_tv_title"));
        assertEquals("欢迎来到示例游戏，新服已开启！", text(shown, "xt_tv_content"));
        // row() is called again on each poll, because only a new view reflects the updated read
        // state.
        until(() -> "已读".equals(text(row(notices, 0), "xt_notice_tv_status")));
        notices.performItemClick(row(notices, 1), 1, 1);
        until(() -> "已读".equals(text(row(notices, 1), "xt_notice_tv_status")));
        // Both notices are read but the activity is not, so the dot stays lit.
        assertTrue(messageDot());

        // Switches the centre to its activities list, which is shown inside its spring view.
        find(page, "xt_rb_active").performClick();
        ListView actives = (ListView) find(page, "xt_active_list_view");
        assertEquals(View.VISIBLE, find(page, "xt_active_spring_view").getVisibility());
        View active = row(actives, 0);
        assertEquals("双旦充值返利活动", text(active, "xt_active_tv_title"));
        assertEquals("发布于2026-12-05 09:00:00", text(active, "xt_active_tv_time"));
        assertEquals("未读", text(active, "xt_active_tv_status"));
        // Reading the last unread item is what should put the dot out, as the wait below checks.
        actives.performItemClick(active, 0, 0);
        until(() -> "已读".equals(text(row(actives, 0), "xt_active_tv_status")));
        // nothing unread is left: the menu's message dot goes out
        until(() -> !messageDot());
    }

    @Test
    public void feedbackRepliesLoadMoreAndAThreadOpensOverTheCentre() throws Exception {
        String token = LoginUserModel.getInstance().getToken();
        // A page holds ten questions, newest first. Eleven questions therefore fill page 1 with
        // questions 11 to 2 and leave question 1 alone on page 2.
        for (int i = 1; i <= 11; i++) {
            ask("问题" + i);
        }
        // Marks both notices and the one activity read, so only the feedback reply can light the
        // dot.
        StandIn.post("readMessage", "token", token, "type", "notice", "id", "1");
        StandIn.post("readMessage", "token", token, "type", "notice", "id", "2");
        StandIn.post("readMessage", "token", token, "type", "active", "id", "1");
        // the operator answers the oldest question, which is on the list's second page
        int oldest = StandIn.post("getFeedBack", "token", token, "page", "2")
                .getAsJsonObject("data").getAsJsonArray("opinionList").get(0).getAsJsonObject().get("id").getAsInt();
        // Returns true when the id exists. The reply is what makes messageDot true again.
        assertTrue(server.replyFeedBack(oldest, "已为您处理"));
        until(this::messageDot);

        FeedBackActivity feedback = feedbackTab();
        // The thread page opens inside this centre, not inside the feedback page.
        Activity centre = feedback.getParent();
        ListView list = (ListView) find(feedback.getWindow().getDecorView(), "xt_feedback_list");
        // Only the first page has loaded, so question 11 heads the list.
        until(() -> list.getAdapter().getCount() == 10);
        assertEquals("问题11", text(row(list, 0), "xt_feedback_tv_message"));
        assertEquals("未回复", text(row(list, 0), "xt_feedback_tv_status"));
        // Calls the page's spring listener directly instead of dragging. onLoadmore fetches the
        // next page and appends it.
        ReflectionHelpers.<SpringView.OnFreshListener>getField(feedback, "onFreshListener").onLoadmore();
        until(() -> list.getAdapter().getCount() == 11);
        // Position 10 is the eleventh row: question 1, appended from page 2.
        View replied = row(list, 10);
        assertEquals("问题1", text(replied, "xt_feedback_tv_message"));
        assertEquals("已为您处理", text(replied, "xt_feedback_tv_reply_message"));
        assertEquals(View.VISIBLE, find(replied, "xt_feedback_tv_reply_message").getVisibility());
        assertEquals("已回复", text(replied, "xt_feedback_tv_status"));
        // an unseen reply is drawn bright, the rest dimmed
        assertEquals(Color.parseColor("#f9f9f9"), ((TextView) find(replied, "xt_feedback_tv_message")).getCurrentTextColor());
        assertEquals(Color.parseColor("#8a8a8a"), ((TextView) find(row(list, 0), "xt_feedback_tv_message")).getCurrentTextColor());

        // Clicking a replied row shows the centre's full-screen frame and hosts
        // FeedBackDetActivity in it.
        list.performItemClick(replied, 10, 10);
        View full = find(centre.getWindow().getDecorView(), "xt_fl_message_full");
        assertEquals(View.VISIBLE, full.getVisibility());
        View thread = page(centre, "FeedBackDetActivity").getWindow().getDecorView();
        until(() -> "已为您处理".equals(text(thread, "xt_feedback_det_tv_replymessage")));
        assertEquals("问题1", text(thread, "xt_feedback_det_tv_message"));
        assertFalse(text(thread, "xt_feedback_det_tv_createtime").isEmpty());
        assertFalse(text(thread, "xt_feedback_det_tv_replycreatetime").isEmpty());

        // Back closes the thread and reloads the lists: the reply has been read, so the dot goes out
        find(thread, "ll_back").performClick();
        assertEquals(View.GONE, full.getVisibility());
        // The reload starts again from page 1, so the count drops back to 10. The reply now counts
        // as read, so the dot goes out.
        until(() -> list.getAdapter().getCount() == 10 && !messageDot());
    }

    @Test
    public void aFailedOrEmptyFeedbackPageIsAskedForAgain() throws Exception {
        for (int i = 1; i <= 11; i++) {
            ask("问题" + i);
        }
        // Saves the static endpoint so the finally block can put it back.
        String address = NetRequestURL.getFeedBack;
        // Points the endpoint at port 1 on localhost, so the feedback requests fail, as the toasts
        // below show.
        NetRequestURL.getFeedBack = "http://127.0.0.1:1/sdk/getFeedBack";
        FeedBackActivity feedback;
        try {
            // the first page and a load-more both fail: each is told, and neither moves the page on
            feedback = feedbackTab();
            until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            // Clears the recorded toast, so the second wait cannot pass on the first failure's
            // toast.
            ShadowToast.reset();
            ReflectionHelpers.<SpringView.OnFreshListener>getField(feedback, "onFreshListener").onLoadmore();
            until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored whatever happens; otherwise the bad address would stay in the static for
            // later tests.
            NetRequestURL.getFeedBack = address;
        }
        // back on line, the next load-more asks for page 2 again and its row is listed
        ListView list = (ListView) find(feedback.getWindow().getDecorView(), "xt_feedback_list");
        // The failures left the page counter where it was, so this load-more asks for page 2. Page
        // 1 never loaded, so question 1 becomes the only row.
        ReflectionHelpers.<SpringView.OnFreshListener>getField(feedback, "onFreshListener").onLoadmore();
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("问题1", text(row(list, 0), "xt_feedback_tv_message"));
        // page 3 is empty; once it has a row, the next load-more asks for page 3 again
        ReflectionHelpers.<SpringView.OnFreshListener>getField(feedback, "onFreshListener").onLoadmore();
        // With 11 questions, page 3 is empty. It is toasted and the page counter does not advance.
        until(() -> "没有更多了~".equals(ShadowToast.getTextOfLatestToast()));
        // There are now 21 questions, newest first: page 1 holds 21 to 12, page 2 holds 11 to 2,
        // and page 3 holds question 1 alone.
        for (int i = 12; i <= 21; i++) {
            ask("问题" + i);
        }
        ReflectionHelpers.<SpringView.OnFreshListener>getField(feedback, "onFreshListener").onLoadmore();
        // The retried page 3 adds its one row, making two.
        until(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void feedbackWithoutQuestionsShowsNoDataAndAnUnansweredThreadStaysClosed() throws Exception {
        FeedBackActivity feedback = feedbackTab();
        View page = feedback.getWindow().getDecorView();
        // A new player has no questions, so the no-data layout shows and the spring view is gone.
        until(() -> find(page, "xt_layout_no_data_root").getVisibility() == View.VISIBLE);
        assertEquals("暂无相关消息哦", text(page, "xt_tv_no_data"));
        assertEquals(View.GONE, find(page, "xt_feedback_spring").getVisibility());

        ask("还没人回");
        // onRefresh reloads from the first page and picks up the question posted after the page
        // opened.
        ReflectionHelpers.<SpringView.OnFreshListener>getField(feedback, "onFreshListener").onRefresh();
        ListView list = (ListView) find(page, "xt_feedback_list");
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, find(page, "xt_layout_no_data_root").getVisibility());
        // The only question has no reply. The click gives a toast instead of opening the thread,
        // and the full-screen frame stays gone.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("该问题暂无回复！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, find(feedback.getParent().getWindow().getDecorView(), "xt_fl_message_full").getVisibility());
    }

    @Test
    public void serviceContactsHandOffToQqAndCopyTheWechatId() throws Exception {
        // Module4 is the customer-service tab. Its contact link opens CustomerDialog, whose QQ and
        // WeChat values arrive after a load, hence the wait.
        find(tab("xt_rb_waiter", "Module4").getWindow().getDecorView(), "xt_tv_contact_customer").performClick();
        View contacts = StandIn.dialog(menu, "CustomerDialog");
        until(() -> "800000000".equals(text(contacts, "xt_customer_item_qq")));
        assertEquals("客服QQ", text(contacts, "xt_customer_item_title"));
        assertEquals("客服微信", text(contacts, "xt_customer_item_title_two"));
        assertEquals("game_service", text(contacts, "xt_customer_item_wx"));

        // without QQ on the device the hand-off is refused; with it, QQ's chat Intent is started
        find(contacts, "xt_ll_customer_item").performClick();
        // The hand-off asks for confirmation first. With no QQ package installed, confirming gives
        // a toast and starts nothing.
        find(StandIn.dialog(menu, "ConfirmDialog"), "xt_tv_confirm_submit").performClick();
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
        // Registers a package named com.tencent.mobileqq with the shadow PackageManager, so the
        // check for an installed QQ passes on the second try.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(menu.getPackageManager()).installPackage(qq);
        find(contacts, "xt_ll_customer_item").performClick();
        find(StandIn.dialog(menu, "ConfirmDialog"), "xt_tv_confirm_submit").performClick();
        // The started Intent's data is a mqqwpa chat URI with uin set to the service QQ number.
        Intent chat = shadowOf(menu).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000&version=1", chat.getDataString());

        // The WeChat row copies its id to the clipboard, which StandIn.clipboard() reads back.
        find(contacts, "xt_ll_customer_item_two").performClick();
        assertEquals("game_service", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqByTypeAndAQuestionAskedGetsItsReplyInTheFeedbackList() throws Exception {
        View page = tab("xt_rb_waiter", "Module4").getWindow().getDecorView();
        GridView types = (GridView) find(page, "xt_gv_question_type");
        ListView questions = (ListView) find(page, "xt_lv_question");
        // Two question types load. The first is selected at the start, so its two questions are
        // listed.
        until(() -> types.getAdapter().getCount() == 2);
        assertEquals("账号问题", text(row(types, 0), "xt_question_item_name"));
        assertEquals(2, questions.getAdapter().getCount());
        assertEquals("忘记密码怎么办？", text(row(questions, 0), "xt_question_list_item_title"));
        // Selecting the second type filters the list down to its one question.
        types.performItemClick(row(types, 1), 1, 1);
        assertEquals(1, questions.getAdapter().getCount());
        assertEquals("充值未到账？", text(row(questions, 0), "xt_question_list_item_title"));
        assertEquals("请稍等几分钟，仍未到账请联系客服并提供订单号。", text(row(questions, 0), "xt_question_list_item_content"));

        // an empty question is refused in the form; a real one is sent and closes it
        find(page, "xt_tv_submit_question").performClick();
        View form = StandIn.dialog(menu, "FeedbackDialog");
        ((EditText) find(form, "xt_et_feedback")).setText("   ");
        find(form, "xt_tv_feedback_submit").performClick();
        assertEquals("请输入想反馈的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) find(form, "xt_et_feedback")).setText(" 充值没到账 ");
        find(form, "xt_tv_feedback_submit").performClick();
        // After a successful submit the form dismisses itself, so its fragment tag disappears.
        until(() -> menu.getFragmentManager().findFragmentByTag("FeedbackDialog") == null);
        assertEquals("提交成功，请留意消息中心的回复", ShadowToast.getTextOfLatestToast());

        // This player has asked only this one question, so index 0 of the returned list is it.
        JsonObject asked = StandIn.post("getFeedBack", "token", LoginUserModel.getInstance().getToken())
                .getAsJsonObject("data").getAsJsonArray("opinionList").get(0).getAsJsonObject();
        assertEquals("充值没到账", asked.get("message").getAsString());
        assertTrue(server.replyFeedBack(asked.get("id").getAsInt(), "已为您补发"));
        // The feedback tab is opened after the reply, so its single row shows the reply and the
        // replied status.
        ListView list = (ListView) find(feedbackTab().getWindow().getDecorView(), "xt_feedback_list");
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("充值没到账", text(row(list, 0), "xt_feedback_tv_message"));
        assertEquals("已为您补发", text(row(list, 0), "xt_feedback_tv_reply_message"));
        assertEquals("已回复", text(row(list, 0), "xt_feedback_tv_status"));
    }
}
