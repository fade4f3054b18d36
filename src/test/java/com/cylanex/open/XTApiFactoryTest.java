/*
 * Drives the SDK's public front, XTApiFactory, the way a game calls it, against the shared
 * PlatformServer from StandIn, and checks both what the game's callbacks receive and what the
 * server records. setUp builds a fresh front for each test: it clears the singleton, creates a
 * game activity with an accelerometer, points the parameters at the server, and registers init and
 * exit callbacks that append their result codes to lists the tests read. Answers from the network
 * arrive on the main looper, so tests poll with StandIn.idleUntil instead of asserting at once.
 * tearDown undoes catalogue switches and session state, because the server and the session models
 * outlive each test.
 */
package com.cylanex.open;

import static com.cylanex.open.StandIn.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylanex.paysdk.activity.AccountActivity;
import com.cylanex.paysdk.activity.AuthenticationActivity;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.activity.TransparencyActivity;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.dialog.AuthenticationConfirmDialog;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.stub.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's entry points as a game calls them, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class XTApiFactoryTest {

    /**
     * Static, so the count keeps rising across all tests in the class loader; each loginPlayer
     * name differs even when two calls get the same nanoTime remainder.
     */
    private static int players;
    private PlatformServer server;
    private Activity game;
    /**
     * Exit result codes in arrival order, filled by the exit callback set in setUp; tests check
     * the first entry or the whole list.
     */
    private final List<Integer> exits = new ArrayList<>();
    /**
     * Init error codes from setUp's init; the first test expects 1 at index 0.
     */
    private final List<Integer> inits = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every test gets the same server instance, because StandIn starts it only once, so
        // catalogue edits stay until tearDown reverts them.
        server = StandIn.server();
        // a new game process: a fresh SDK front, and a device with an accelerometer
        ReflectionHelpers.setStaticField(XTApiFactory.class, "instance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers an accelerometer so the SDK's shake listener has a sensor to attach to;
        // shake() later sends its events through this manager.
        shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        XTApiFactory sdk = XTApiFactory.getInstance();
        // The address given here is the one the first test expects at the start of
        // NetRequestURL.login.
        sdk.setParams("7", "channel_7", "1", "示例游戏", "key", StandIn.address());
        sdk.init(game, result -> inits.add(result.mInitErrCode), true);
        sdk.setExitCallback(result -> exits.add(result.mResultCode));
    }

    @After
    public void tearDown() throws Exception {
        // Reverts the two catalogue switches that tests turn on, so later tests on the shared
        // server see no update offer and no real-name requirement.
        server.catalogue().section("update").addProperty("isup", "no");
        server.catalogue().section("authentication").addProperty("idcard_status", 0);
        // Removes the floating ball and empties both session models, so the next test's front
        // starts logged out.
        XTApiFactory.getInstance().stopFloating();
        LoginUserModel.getInstance().clearUserLoginInfo(game);
        LoginSubUserModel.getInstance().loginUser = new com.cylanex.paysdk.bean.LoginUser();
    }

    private void loginPlayer() throws Exception {
        // Builds a unique name from the counter and a nanoTime remainder, e.g. the third call with
        // a remainder of 42017 gives player342017.
        StandIn.login("player" + (++players) + System.nanoTime() % 100000);
    }

    private View dialogView(String tag) {
        // Null both when no fragment has that tag and when one exists but its view is not created
        // yet, so polling callers wait for a laid-out dialog.
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getView() == null ? null : dialog.getView();
    }

    private boolean tokenAlive(String token) throws Exception {
        // Asks the server directly: code 200 from getSubList means the token is still accepted,
        // and the logout tests expect any other code once it ends.
        return StandIn.post("getSubList", "token", token).get("code").getAsInt() == 200;
    }

    @Test
    public void initPointsAtTheStandInAndAnOfferedUpdateCanBeDeclined() throws Exception {
        // The code recorded by setUp's init.
        assertEquals(1, (int) inits.get(0));
        assertTrue(NetRequestURL.login.startsWith("http://" + StandIn.address() + "/sdk/"));

        // Turns the update offer on, so this second init shows UpdateDialog once the server's
        // answer arrives.
        server.catalogue().section("update").addProperty("isup", "yes");
        XTApiFactory.getInstance().init(game, result -> { }, true);
        assertTrue(StandIn.idleUntil(() -> dialogView("UpdateDialog") != null));
        TextView text = (TextView) find(dialogView("UpdateDialog"), "xt_tv_content");
        assertEquals("1. 修复已知问题\n2. 优化登录体验", text.getText().toString());
        // the player declines the optional update, each offer shown (the set-up's init may have asked too):
        // only the dialogs close, the game goes on
        assertTrue(StandIn.idleUntil(() -> {
            View update = dialogView("UpdateDialog");
            if (update != null) {
                // Clicks cancel on each pass that finds a dialog; the poll returns true only on a
                // pass that finds none.
                find(update, "xt_tv_confirm_cancel").performClick();
            }
            return update == null;
        }));
        assertFalse(game.isFinishing());
    }

    @Test
    public void startLoginOpensTheLoginScreenWithItsType() {
        // 8888 is passed through unchanged as the login screen's type extra.
        XTApiFactory.getInstance().startLogin(game, result -> { }, 8888);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(TransparencyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8888, started.getIntExtra("type", 0));
    }

    @Test
    public void aPlayerEntersTheGameThroughTheLoginScreen() throws Exception {
        // Goes through the real login screen; the result is null if the callback did not fire
        // within idleUntil's 10 s, and the next line then fails.
        XTUserResult result = StandIn.enterGame(game, "entry" + System.nanoTime() % 100000);
        assertEquals(1, result.getmErrCode());
        assertEquals(LoginSubUserModel.getInstance().getUid(), result.getUid());
        assertTrue(tokenAlive(LoginUserModel.getInstance().getToken()));
    }

    @Test
    public void roleDataReachesTheStandInPerSubAccount() throws Exception {
        loginPlayer();
        UpdateRoleInfo role = new UpdateRoleInfo();
        role.setServerid("s1");
        role.setRolename("剑客");
        role.setRolelevel("30");
        // The role is sent asynchronously, and the server files it under the current sub-account
        // uid, which is why the poll reads roleData for that uid.
        XTApiFactory.getInstance().setUserPlayInfo(role, game);
        String uid = LoginSubUserModel.getInstance().getUid();
        assertTrue(StandIn.idleUntil(() -> "剑客".equals(server.roleData(uid).get("rolename"))));
        assertEquals("30", server.roleData(uid).get("rolelevel"));
    }

    @Test
    public void noticeShowsTitleAndItsPage() throws Exception {
        XTApiFactory.getInstance().initNotice(game);
        assertTrue(StandIn.idleUntil(() -> dialogView("NoticeDialog") != null));
        View notice = dialogView("NoticeDialog");
        assertEquals("开服公告", ((TextView) find(notice, "xt_tv_title")).getText().toString());
        // The notice body is a WebView; its shadow records the last URL loaded, which must point
        // back at the same server.
        String page = shadowOf((WebView) find(notice, "xt_tv_content")).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://" + StandIn.address() + "/notice/"));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheGame() throws Exception {
        // Before any login the test expects a toast and no exit callback at all.
        XTApiFactory.getInstance().loginout(game);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(exits.isEmpty());

        loginPlayer();
        String token = LoginUserModel.getInstance().getToken();
        // Stores an auto-login token so the test can check that the logout empties it.
        new ConfigUtils(game).put("auto_login_token", token);
        XTApiFactory.getInstance().loginout(game);
        assertTrue(StandIn.idleUntil(() -> !exits.isEmpty()));
        // A logout the server accepted gives the exit callback -5.
        assertEquals(-5, (int) exits.get(0));
        assertFalse(tokenAlive(token));
        assertTrue(TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
        assertTrue(TextUtils.isEmpty(LoginSubUserModel.getInstance().getToken()));
        assertEquals("", new ConfigUtils(game).getString("auto_login_token", ""));
    }

    @Test
    public void logoutWithTheServerDownReportsMinusSix() throws Exception {
        loginPlayer();
        String logout = NetRequestURL.logout;
        // Redirects the static logout endpoint to loopback port 1, where the test expects nothing
        // to listen, so the request fails; finally restores it because the field would otherwise
        // leak into later tests.
        NetRequestURL.logout = "http://127.0.0.1:1/sdk/logout";
        try {
            XTApiFactory.getInstance().loginout(game);
            assertTrue(StandIn.idleUntil(() -> !exits.isEmpty()));
        } finally {
            NetRequestURL.logout = logout;
        }
        // On the failure path the code is -6 and the main token is left in place.
        assertEquals(-6, (int) exits.get(0));
        assertFalse(TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
    }

    @Test
    public void exitDialogCancelAndConfirm() {
        XTApiFactory.getInstance().exitDialog(game);
        // The dialog is committed through the fragment manager on the main looper; without idling,
        // dialogView would still return null.
        ShadowLooper.idleMainLooper();
        find(dialogView("ConfirmDialog"), "xt_tv_confirm_cancel").performClick();
        XTApiFactory.getInstance().exitDialog(game);
        ShadowLooper.idleMainLooper();
        find(dialogView("ConfirmDialog"), "xt_tv_confirm_submit").performClick();
        // Cancel first, then confirm, so the list holds -3 then -2 in that order.
        assertEquals("[-3, -2]", exits.toString());
    }

    @Test
    public void destroyAndOfflineEndThePlaySession() throws Exception {
        loginPlayer();
        new ConfigUtils(game).put("password", "abc123");
        // onDestroy empties the sub-account token and the stored password at once, before any
        // network answer arrives.
        XTApiFactory.getInstance().onDestroy(game);
        assertTrue(TextUtils.isEmpty(LoginSubUserModel.getInstance().getToken()));
        assertEquals("", new ConfigUtils(game).getString("password", ""));
        // the offline notice, posted while the main token is still set, ends the online session
        assertTrue(StandIn.idleUntil(() -> server.state().byUsername(LoginUserModel.getInstance().getUsername()).onlineSince == 0));
    }

    @Test
    public void deviceInformationForTheGame() {
        DisplayMetrics metrics = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The resolution string is the display's real metrics as width x height, e.g. 1080 and
        // 1920 give 1080x1920.
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, XTApiFactory.getResolution(game));
        assertEquals(Build.VERSION.SDK_INT, XTApiFactory.getSDK());
    }

    @Test
    public void requiredRealNameAsksForIt() throws Exception {
        // Makes the catalogue require real-name checks; tearDown sets it back to 0.
        server.catalogue().section("authentication").addProperty("idcard_status", 1);
        loginPlayer();
        XTApiFactory.getInstance().initAuthentication(game);
        assertTrue(StandIn.idleUntil(() -> game.getFragmentManager()
                .findFragmentByTag("AuthenticationConfirmDialog") instanceof AuthenticationConfirmDialog));
    }

    @Test
    public void antiAddictionAnnouncesPlayTime() throws Exception {
        loginPlayer();
        List<String> said = new ArrayList<>();
        XTApiFactory.getInstance().initAnnounceTimeCallBack(said::add);
        // The announcement reaches the callback registered just before this request, with the
        // play-time prefix checked below.
        XTApiFactory.getInstance().requestAntiAddiction();
        assertTrue(StandIn.idleUntil(() -> !said.isEmpty()));
        assertTrue(said.get(0), said.get(0).startsWith("您已累计游戏"));
    }

    @Test
    public void floatingBallShowsWithItsDotHidesOnShakeAndOpensTheMenu() throws Exception {
        loginPlayer();
        // startFloating adds the ball's layout to the game's window manager, where floatingBall
        // looks for it.
        XTApiFactory.getInstance().startFloating();
        View ball = floatingBall();
        assertNotNull(ball);
        // an unread notice in the catalogue lights the red dot
        assertTrue(StandIn.idleUntil(() -> find(ball, "yc_floating_dot").getVisibility() == View.VISIBLE));

        ball.performClick();
        Intent menu = shadowOf(game).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // Building the started intent gives the menu; its page named Module1 must be the account
        // tab.
        MenuActivity centre = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        LocalActivityManager pages = ReflectionHelpers.getField(centre, "localActivityManager");
        assertTrue(pages.getActivity("Module1") instanceof AccountActivity);

        XTApiFactory.getInstance().stopFloating();
        assertNull(floatingBall());
        XTApiFactory.getInstance().startFloating();
        // After a restart the ball is shown again, and one shake is expected to remove it just as
        // stopFloating did.
        shake();
        assertNull(floatingBall());
    }

    @Test
    public void refuseLoginConfirmLogsOutAndNonCompulsoryOpensTheForm() throws Exception {
        loginPlayer();
        String token = LoginUserModel.getInstance().getToken();
        // Confirming the refusal dialog logs out the same way loginout does, so the same -5 and a
        // dead token are expected.
        XTApiFactory.getInstance().showRefuseLoginDialog();
        ShadowLooper.idleMainLooper();
        find(dialogView("RefuseLoginDialog"), "xt_tv_confirm_submit").performClick();
        assertTrue(StandIn.idleUntil(() -> !exits.isEmpty()));
        assertEquals(-5, (int) exits.get(0));
        assertFalse(tokenAlive(token));

        // The non-compulsory dialog's confirm starts AuthenticationActivity with canback set to
        // "0".
        XTApiFactory.getInstance().showNonAuthenticationDialog();
        ShadowLooper.idleMainLooper();
        find(dialogView("AuthenticationConfirmDialog"), "xt_tv_confirm_submit").performClick();
        Intent form = shadowOf(game).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("0", form.getStringExtra("canback"));
    }

    /** The floating ball's layout among the views added to the game's window manager, or null. */
    private View floatingBall() {
        // The window manager shadow keeps every view added to it; the ball's root is the one that
        // holds yc_float_icon_iv.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View view : windows.getViews()) {
            if (find(view, "yc_float_icon_iv") != null) {
                return view;
            }
        }
        return null;
    }

    private void shake() throws InterruptedException {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading at rest, (0, 0, 9.8), then after a 150 ms real pause a jump to (25, 25, 9.8);
        // the sleep puts real time between the two events, and the test expects the jump to count
        // as a shake.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        Thread.sleep(150);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 25, 9.8f}).build());
    }
}
