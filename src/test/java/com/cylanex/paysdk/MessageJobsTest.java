package com.cylanex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.open.StandIn;
import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.activity.MessageActivity;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.utils.XTInflaterUtils;
import com.cylanex.stub.PlatformServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The personal centre's message and customer-service tabs, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private static int players;
    private PlatformServer server;
    private Activity game;
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        ReflectionHelpers.setStaticField(XTApiFactory.class, "instance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        XTApiFactory.getInstance().setParams("7", "channel_7", "1", "示例游戏", "key", StandIn.address());
        XTApiFactory.getInstance().init(game, result -> { }, true);
        StandIn.login("msg" + (++players) + System.nanoTime() % 100000);
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        LoginUserModel.getInstance().clearUserLoginInfo(game);
        LoginSubUserModel.getInstance().loginUser = new com.cylanex.paysdk.bean.LoginUser();
    }

    /** Checks a tab of the menu; the page the menu embeds for it. */
    private Activity tab(String radio, String module) {
        find(menu.getWindow().getDecorView(), radio).performClick();
        LocalActivityManager pages = ReflectionHelpers.getField(menu, "localActivityManager");
        return pages.getActivity(module);
    }

    private boolean messageDot() {
        return ReflectionHelpers.getField(find(menu.getWindow().getDecorView(), "xt_rb_message"), "mShowSmallDot");
    }

    private static View find(View root, String idName) {
        return root.findViewById(XTInflaterUtils.getId(root.getContext(), idName));
    }

    private static String text(View root, String idName) {
        return ((TextView) find(root, idName)).getText().toString();
    }

    /** Row position of a list as the list draws it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        assertTrue(StandIn.idleUntil(condition));
    }

    @Test
    public void messageCentreListsNoticesAndActivitiesAndReadingThemClearsTheDot() throws Exception {
        until(this::messageDot);
        MessageActivity centre = (MessageActivity) tab("xt_rb_message", "Module2");
        View page = centre.getWindow().getDecorView();
        ListView notices = (ListView) find(page, "xt_notice_list_view");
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
        until(() -> "已读".equals(text(row(notices, 0), "xt_notice_tv_status")));
        notices.performItemClick(row(notices, 1), 1, 1);
        until(() -> "已读".equals(text(row(notices, 1), "xt_notice_tv_status")));
        assertTrue(messageDot());

        find(page, "xt_rb_active").performClick();
        ListView actives = (ListView) find(page, "xt_active_list_view");
        assertEquals(View.VISIBLE, find(page, "xt_active_spring_view").getVisibility());
        View active = row(actives, 0);
        assertEquals("双旦充值返利活动", text(active, "xt_active_tv_title"));
        assertEquals("发布于2026-12-05 09:00:00", text(active, "xt_active_tv_time"));
        assertEquals("未读", text(active, "xt_active_tv_status"));
        actives.performItemClick(active, 0, 0);
        until(() -> "已读".equals(text(row(actives, 0), "xt_active_tv_status")));
        // nothing unread is left: the menu's message dot goes out
        until(() -> !messageDot());
    }
}
