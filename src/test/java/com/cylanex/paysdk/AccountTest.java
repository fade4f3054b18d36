/*
 * Exercises the personal centre opened by tapping the floating ball: MenuActivity hosting
 * AccountActivity and the pages it embeds for the password, phone, real-name and other rows. Each
 * test logs a player in on the shared PlatformServer, either directly with StandIn.login or
 * through the login screen with enterGame, opens the menu with openMenu, drives the views by id,
 * and checks both the screen and the server's State.Account record. Network answers are delivered
 * on the main looper, so waits use StandIn.idleUntil. Exit codes reach the tests through
 * initExitFromPersonInfoParams; the game's own exit callback is set to do nothing.
 */
package com.cylanex.paysdk;

import static com.cylanex.open.StandIn.find;
import static com.cylanex.open.StandIn.text;
import static com.cylanex.open.StandIn.pages;
import static com.cylanex.open.StandIn.clipboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cylanex.open.StandIn;
import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.activity.AccountActivity;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.interfaces.SetRedDotCallbackGameManager;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.utils.XTInflaterUtils;
import com.cylanex.stub.PlatformServer;
import com.cylanex.stub.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The personal centre's menu and account tab, from the floating-ball tap, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Static counter that keeps rising across tests, so generated names stay distinct.
     */
    private static int players;
    private PlatformServer server;
    private Activity game;
    private ActivityController<MenuActivity> menu;
    /**
     * Codes from the personal-centre exit callback; switching account and changing the password
     * both expect exactly [-5].
     */
    private final List<Integer> exits = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // newGame clears the SDK singleton and runs init against the server, so each test starts
        // with a fresh front.
        game = StandIn.newGame();
        XTApiFactory sdk = XTApiFactory.getInstance();
        sdk.setExitCallback(result -> { });
        sdk.initExitFromPersonInfoParams(result -> exits.add(result.mResultCode));
    }

    @After
    public void tearDown() {
        // Stops the ball and forgets both logins, since the session models are shared between
        // tests.
        StandIn.endGame(game);
    }

    private String loginPlayer() throws Exception {
        // E.g. the second call with a nanoTime remainder of 507 gives acct2507.
        String name = "acct" + (++players) + System.nanoTime() % 100000;
        StandIn.login(name);
        return name;
    }

    private State.Account player() {
        // The server-side record for whoever the session model names; tests change balances,
        // mobiles or tickets on it and read back what the SDK sent.
        return server.state().byUsername(LoginUserModel.getInstance().getUsername());
    }

    /** Taps the floating ball and opens the menu it starts; the account tab once its user info shows. */
    private AccountActivity openMenu() throws Exception {
        // Puts the ball in the game's window manager; the loop clicks each added view holding the
        // ball icon, and only the next started activity is then taken as the menu.
        XTApiFactory.getInstance().startFloating();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View view : windows.getViews()) {
            if (StandIn.find(view, "yc_float_icon_iv") != null) {
                view.performClick();
            }
        }
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the menu through create, start and resume, so its embedded pages exist when
        // pages() reads them.
        menu = Robolectric.buildActivity(MenuActivity.class, started).setup();
        AccountActivity account = (AccountActivity) pages(menu.get()).getActivity("Module1");
        TextView username = account.findViewById(XTInflaterUtils.getId(account, "xt_tv_username"));
        // The tab loads user info over the network; waiting until the shown name matches the
        // server's record means later reads of the tab see loaded data.
        assertTrue(StandIn.idleUntil(() -> player().username.equals(username.getText().toString())));
        return account;
    }

    private static boolean dot(Activity menu, String id) {
        // Reads the tab button's private mShowSmallDot flag by reflection; true means its red dot
        // is on.
        return ReflectionHelpers.getField(find(menu, id), "mShowSmallDot");
    }

    /** Taps a row of the account tab: the page embedded under that name, once the view shownId is on it. */
    private static Activity page(AccountActivity account, String row, String page, String shownId) throws Exception {
        find(account, row).performClick();
        // The row's click embeds the page under that name in the tab's own LocalActivityManager;
        // the wait covers views that appear only after a network answer.
        Activity embedded = pages(account).getActivity(page);
        assertTrue(StandIn.idleUntil(() -> find(embedded, shownId) != null));
        return embedded;
    }

    /** Types into the page's fields (id, text, id, text...) and taps the button. */
    private static void submit(Activity page, String button, String... fields) {
        // fields alternate id and text, so i steps by 2; an odd count would read past the end of
        // the array.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) find(page, fields[i])).setText(fields[i + 1]);
        }
        find(page, button).performClick();
    }

    @Test
    public void theBallOpensTheMenuWithItsTabsAndDotsAndItCloses() throws Exception {
        StandIn.enterGame(game, "menu" + System.nanoTime() % 100000);
        AccountActivity account = openMenu();
        MenuActivity centre = menu.get();
        assertTrue(XTApiFactory.getInstance().isShowMenuActivity());
        for (String tab : new String[]{"xt_rb_account", "xt_rb_message", "xt_rb_welfare", "xt_rb_waiter"}) {
            assertEquals(View.VISIBLE, find(centre, tab).getVisibility());
        }
        assertNotNull(((ImageView) find(centre, "xt_iv_bg")).getDrawable());
        assertEquals(View.VISIBLE, account.getWindow().getDecorView().getVisibility());

        // the catalogue's unclaimed gifts light the welfare dot and its unread notices the message
        // dot; once the player has read them all, a page asks for the dots and the message dot goes out
        State.Account a = player();
        assertTrue(StandIn.idleUntil(() -> dot(centre, "xt_rb_welfare") && dot(centre, "xt_rb_message")));
        // Marks every catalogue notice and active as read on the server record, then asks for a
        // refresh, which makes a page fetch the dot states again.
        server.catalogue().list("notices").forEach(n -> a.readNotices.add(n.getAsJsonObject().get("id").getAsString()));
        server.catalogue().list("actives").forEach(n -> a.readActives.add(n.getAsJsonObject().get("id").getAsString()));
        SetRedDotCallbackGameManager.getInstance().OnUpateGameRefresh();
        assertTrue(StandIn.idleUntil(() -> !dot(centre, "xt_rb_message")));
        // The welfare dot stays on, because marking items read leaves the gifts unclaimed.
        assertTrue(dot(centre, "xt_rb_welfare"));

        find(centre, "view_close_menu").performClick();
        // Closing only finishes the menu; isShowMenuActivity turns false once the lifecycle is run
        // to destroy on the next line.
        assertTrue(centre.isFinishing());
        menu.pause().stop().destroy();
        assertFalse(XTApiFactory.getInstance().isShowMenuActivity());
    }
    @Test
    public void theOverviewShowsTheAccountAndCopiesTheUserName() throws Exception {
        String name = "view" + System.nanoTime() % 100000;
        StandIn.enterGame(game, name);
        State.Account a = player();
        // 1250 on the server shows as "12.50" in the overview, the value divided by 100 with two
        // decimals.
        a.moneyFen = 1250;
        a.welfare = 30;
        a.payPassword = "654321";
        // Empties the tickets so the count depends only on the three added: a usable coupon, a
        // used voucher and one whose endtime of 1 is already past; only the first counts, so the
        // overview shows 1.
        a.tickets.clear();
        server.state().addTicket(a, "coupon", new java.util.HashMap<>());
        server.state().addTicket(a, "voucher", new java.util.HashMap<>()).used = true;
        server.state().addTicket(a, "voucher", java.util.Collections.singletonMap("endtime", 1)); // expired
        AccountActivity account = openMenu();
        // Waiting on the balance shows the overview has loaded before the other labels are read.
        assertTrue(StandIn.idleUntil(() -> "12.50".equals(text(account, "xt_tv_overage"))));
        assertEquals("1", text(account, "xt_tv_ticket_count"));
        assertEquals("30", text(account, "xt_tv_fuli_count"));
        assertEquals(name, text(account, "xt_tv_nick_name"));
        assertEquals(a.subs.get(0).nickname, text(account, "xt_tv_sub_account"));
        assertEquals("未绑定", text(account, "tv_bind_flag"));
        assertEquals("去认证", text(account, "tv_verified_flag"));
        assertEquals("已设置", text(account, "tv_set_level2_password_flag"));
        assertEquals("版本号 1.3.1", text(account, "xt_account_tv_version_code"));

        // A long press copies the user name to the system clipboard and shows a toast.
        find(account, "xt_tv_username").performLongClick();
        assertEquals(name, clipboard());
        assertEquals("成功复制账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAutoLoginSwitchIsKeptPerAccountAndTheNextLoginHonoursIt() throws Exception {
        String name = "auto" + System.nanoTime() % 100000;
        StandIn.enterGame(game, name);
        AccountActivity account = openMenu();
        Switch autoLogin = (Switch) find(account, "xt_sw_auto_login");
        // A new account starts with the switch on, and then the next startLogin opens
        // AutoLoginDialog.
        assertTrue(autoLogin.isChecked());
        assertEquals("AutoLoginDialog", nextLoginDialog());

        autoLogin.performClick();
        // Turning it off is stored in ConfigUtils under the username as key, read with true as the
        // default; the next login screen then opens the plain LoginDialog.
        assertFalse(new ConfigUtils(game).getBoolean(name, true));
        assertEquals("LoginDialog", nextLoginDialog());
    }

    /** The dialog the login screen opens on the game's next startLogin. */
    private String nextLoginDialog() throws Exception {
        XTApiFactory.getInstance().startLogin(game, result -> { });
        Activity login = Robolectric.buildActivity(com.cylanex.paysdk.activity.TransparencyActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        String[] shown = new String[1];
        // Keeps the simple name of the last fragment listed; the poll ends as soon as any fragment
        // is attached.
        StandIn.idleUntil(() -> {
            for (android.app.Fragment f : login.getFragmentManager().getFragments()) {
                shown[0] = f.getClass().getSimpleName();
            }
            return shown[0] != null;
        });
        // Finishes the screen so the following call starts from the game again.
        login.finish();
        return shown[0];
    }

    @Test
    public void theNicknameChangesAndAnEmptyOneIsRefused() throws Exception {
        loginPlayer();
        AccountActivity account = openMenu();
        find(account, "xt_tv_nick_name").performClick();
        View dialog = StandIn.dialog(account, "ChangeNickNameDialog");
        StandIn.find(dialog, "xt_tv_submit").performClick();
        // An empty field is refused with a toast before any request is made.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        ((EditText) StandIn.find(dialog, "xt_et_nickname")).setText("新昵称");
        StandIn.find(dialog, "xt_tv_submit").performClick();
        assertTrue(StandIn.idleUntil(() -> "新昵称".equals(text(account, "xt_tv_nick_name"))));
        assertEquals("新昵称", player().nickname);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change dismisses the dialog, leaving no fragments on the tab.
        assertTrue(account.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aPickedAvatarIsShownUploadedToOssAndLoadedByTheOverview() throws Exception {
        loginPlayer();
        AccountActivity account = openMenu();
        MenuActivity centre = menu.get();
        // Grants camera and storage so picking from the album does not stop at a permission
        // request.
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView head = (ImageView) find(account, "xt_iv_head_icon");
        head.performClick();
        // The avatar choice is a popup window; xiangce is the entry that opens the album.
        shadowOf(game.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(XTInflaterUtils.getId(account, "xiangce")).performClick();

        // the album (asked through the menu, which gets the result), then the square crop
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
        // The tab asks through the menu, so the picked result is fed to centre; the answer is a
        // 60x60 blue PNG written to the cache dir.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        java.io.File photo = new java.io.File(game.getCacheDir(), "picked.png");
        android.graphics.Bitmap picked = android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888);
        picked.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            picked.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        android.net.Uri cropped = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The crop writes to the URI in EXTRA_OUTPUT; registering the same PNG as that URI's input
        // stream lets the tab read a cropped image back.
        shadowOf(account.getContentResolver()).registerInputStream(cropped, new java.io.FileInputStream(photo));
        shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // the OSS SDK puts the file on the stand-in; uploadPortrait keeps its address
        assertTrue(StandIn.idleUntil(() -> !player().portrait.isEmpty()));
        String portrait = player().portrait;
        // The object key is the last path segment of the stored address, e.g. an address ending in
        // /xt-avatar/abc.png gives abc.png.
        String key = portrait.substring(portrait.lastIndexOf('/') + 1);
        byte[] stored = server.storedObject("xt-avatar", key);
        assertNotNull(stored);
        // The stored address itself must serve the file over HTTP with status 200.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(portrait).openConnection();
        assertEquals(200, get.getResponseCode());

        // the next overview loads that address into the avatar
        find(centre, "view_close_menu").performClick();
        // Runs the old menu through to destroy before a new one is opened from the ball.
        menu.pause().stop().destroy();
        AccountActivity next = openMenu();
        ImageView nextHead = (ImageView) find(next, "xt_iv_head_icon");
        assertTrue(StandIn.idleUntil(() -> nextHead.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
    }

    @Test
    public void permissionAnswersReachTheAccountTabThroughTheMenu() throws Exception {
        loginPlayer();
        AccountActivity account = openMenu();
        MenuActivity centre = menu.get();
        find(account, "xt_iv_head_icon").performClick();
        // with storage granted but not the camera, taking a photo asks for the camera first
        android.content.pm.PackageInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        // Drops CAMERA from the package's requested permissions, so taking a photo has to ask for
        // it first.
        app.requestedPermissions = java.util.Arrays.stream(app.requestedPermissions)
                .filter(p -> !android.Manifest.permission.CAMERA.equals(p)).toArray(String[]::new);
        shadowOf(game.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(XTInflaterUtils.getId(account, "paizhao")).performClick();
        // The tab asks through the menu, so the shadow records request code 2 and the system
        // permission intent started for it.
        assertEquals(2, shadowOf(centre).getLastRequestedPermission().requestCode);
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(centre).getNextStartedActivityForResult().intent.getAction());
        // what the menu hears back for the tab's requests (2 camera, 1 album) goes on to the tab
        String[] asked = {android.Manifest.permission.CAMERA};
        // The menu passes results on by code, not by permission: code 1 is handled as the album
        // request, so a denial shows the album toast even though the permission named is the
        // camera.
        centre.onRequestPermissionsResult(1, asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限无法打开相册", ShadowToast.getTextOfLatestToast());
        // Granting under code 2 lets the tab go on and start the camera capture.
        centre.onRequestPermissionsResult(2, asked, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }

    @Test
    public void switchingAccountLogsOutAndOpensTheLoginScreenWithoutAutoLogin() throws Exception {
        loginPlayer();
        String token = LoginUserModel.getInstance().getToken();
        AccountActivity account = openMenu();
        find(account, "xt_iv_change_sub_account").performClick();
        // The row first asks for confirmation in a ConfirmDialog on the tab.
        View confirm = StandIn.dialog(account, "ConfirmDialog");
        assertEquals("切换账号", ((TextView) StandIn.find(confirm, "xt_tv_title")).getText().toString());
        StandIn.find(confirm, "xt_tv_confirm_submit").performClick();

        assertTrue(StandIn.idleUntil(() -> !exits.isEmpty()));
        assertEquals("[-5]", exits.toString());
        // The server no longer knows the old token.
        assertEquals(null, server.state().account(token));
        // the tab finishes (on Android its finish closes the menu through finishFromChild)
        assertTrue(account.isFinishing());
        Intent login = shadowOf(game).getNextStartedActivity();
        // The switch passes type 8888, and the new screen must open LoginDialog rather than
        // AutoLoginDialog.
        assertEquals(8888, login.getIntExtra("type", 0));
        Activity screen = Robolectric.buildActivity(com.cylanex.paysdk.activity.TransparencyActivity.class, login).setup().get();
        assertNotNull(StandIn.dialog(screen, "LoginDialog"));
    }

    @Test
    public void changingThePasswordLogsOutAndTheOldOneIsRefused() throws Exception {
        String name = loginPlayer();
        AccountActivity account = openMenu();
        // Opens the password row and submits the old, new and repeated new passwords.
        submit(page(account, "xt_rl_update_password", "ChangePwdActivity", "xt_old_pwd"), "xt_commit_change",
                "xt_old_pwd", "abc123", "xt_new_pwd", "newpass1", "xt_re_new_pwd", "newpass1");

        assertTrue(StandIn.idleUntil(() -> !exits.isEmpty()));
        assertEquals("[-5]", exits.toString());
        assertEquals("修改密码成功请重新登录", ShadowToast.getTextOfLatestToast());
        // The frame that held the embedded page is hidden again after the change.
        assertEquals(View.GONE, find(account, "frameLayout_account_group").getVisibility());
        // The server's login now answers code 0 for the old password and 200 for the new one.
        assertEquals(0, StandIn.post("login", "username", name, "password", "abc123").get("code").getAsInt());
        assertEquals(200, StandIn.post("login", "username", name, "password", "newpass1").get("code").getAsInt());
    }

    @Test
    public void aWrongOldPasswordShowsTheServersRefusal() throws Exception {
        loginPlayer();
        AccountActivity account = openMenu();
        submit(page(account, "xt_rl_update_password", "ChangePwdActivity", "xt_old_pwd"), "xt_commit_change",
                "xt_old_pwd", "wrong99", "xt_new_pwd", "newpass1", "xt_re_new_pwd", "newpass1");
        assertTrue(StandIn.idleUntil(() -> "修改密码失败:原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // The server record keeps the original password, and no exit code arrives.
        assertEquals("abc123", player().password);
        assertTrue(exits.isEmpty());
        // the page's back hides the frame and shows the overview again
        find(pages(account).getActivity("ChangePwdActivity"), "ll_back").performClick();
        // The overview's scroll view is shown again once the frame is hidden.
        assertEquals(View.GONE, find(account, "frameLayout_account_group").getVisibility());
        assertEquals(View.VISIBLE, find(account, "xt_sv_account").getVisibility());
    }

    private static String newMobile() {
        // 139 followed by eight digits, zero padded: a remainder of 1234567 gives 13901234567.
        return "139" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /** Types the mobile, taps send, waits for the screen's sent toast, and answers the code the stand-in sent to it. */
    private String sendCode(Activity page, String phoneField, String mobile, String sentToast) throws Exception {
        // Resets toasts so showedToast below sees only those from this send.
        ShadowToast.reset();
        submit(page, "xt_tv_send", phoneField, mobile);
        // The server keeps the last code sent to each mobile, which the test reads back to type
        // in.
        assertTrue(StandIn.idleUntil(() -> server.lastSmsCode(mobile) != null));
        assertTrue(StandIn.idleUntil(() -> ShadowToast.showedToast(sentToast)));
        return server.lastSmsCode(mobile);
    }

    @Test
    public void aPhoneIsBoundWithTheCodeSentToIt() throws Exception {
        loginPlayer();
        AccountActivity account = openMenu();
        Activity page = page(account, "xt_rl_binding_phone", "BindPhoneActivity", "xt_et_account");
        String mobile = newMobile();
        String code = sendCode(page, "xt_et_account", mobile, "发送验证码成功");

        // A code sure to differ from the sent one: 111111 if that was 000000, else 000000.
        submit(page, "xt_tv_next", "xt_et_code", code.equals("000000") ? "111111" : "000000");
        assertTrue(StandIn.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // The refused code leaves the server record without a mobile.
        assertEquals("", player().mobile);

        submit(page, "xt_tv_next", "xt_et_code", code);
        assertTrue(StandIn.idleUntil(() -> "已绑定".equals(text(account, "tv_bind_flag"))));
        assertEquals(mobile, player().mobile);
        assertEquals(View.GONE, find(account, "frameLayout_account_group").getVisibility());
        // the step the bind adds shows the number just bound
        assertEquals("已绑定手机号:" + mobile, text(page, "xt_tv_bind_mobile"));
    }

    @Test
    public void theBoundPhoneChangesAfterTheOldOneIsChecked() throws Exception {
        loginPlayer();
        String old = newMobile();
        // A mobile set directly on the server record makes the page open at the bound-number step.
        player().mobile = old;
        AccountActivity account = openMenu();
        Activity page = page(account, "xt_rl_binding_phone", "BindPhoneActivity", "xt_tv_bind_mobile");
        assertEquals("已绑定手机号:" + old, text(page, "xt_tv_bind_mobile"));
        find(page, "xt_tv_update_bind_phone").performClick();
        // Lets the tap's step change settle on the main looper before the next field is filled.
        ShadowLooper.idleMainLooper();

        // The old number is verified first with a code sent to it.
        String code = sendCode(page, "xt_et_phone", old, "发送验证成功");
        submit(page, "xt_tv_submit", "xt_et_code", code);
        assertTrue(StandIn.idleUntil(() -> "验证成功".equals(ShadowToast.getTextOfLatestToast())));
        ShadowLooper.idleMainLooper();

        String mobile = newMobile();
        // a send that fails is told, and the button can send again
        String sendUrl = NetRequestURL.manySendCode;
        // Redirects the static send endpoint to loopback port 1 so the send fails; finally
        // restores it for the sends that follow.
        NetRequestURL.manySendCode = "http://127.0.0.1:1/sdk/manySendCode";
        try {
            submit(page, "xt_tv_send", "xt_et_phone", mobile);
            assertTrue(StandIn.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            NetRequestURL.manySendCode = sendUrl;
        }
        // The same button sends again after the failure, this time to the new number.
        code = sendCode(page, "xt_et_phone", mobile, "发送验证码成功");
        submit(page, "xt_tv_submit", "xt_et_code", code);
        assertTrue(StandIn.idleUntil(() -> "换绑成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(mobile, player().mobile);
        // After rebinding, the frame that held the page is hidden again.
        assertEquals(View.GONE, find(account, "frameLayout_account_group").getVisibility());
    }

    @Test
    public void realNameVerificationKeepsTheNameAndId() throws Exception {
        loginPlayer();
        AccountActivity account = openMenu();
        // Submits a name and id on the real-name row; the server keeps both and the flag turns to
        // the verified text.
        submit(page(account, "xt_rl_verified", "VerifiedActivity", "xt_et_real_name"), "xt_tv_next",
                "xt_et_real_name", "张三", "xt_et_id_card", "110101199003071233");
        assertTrue(StandIn.idleUntil(() -> "已认证".equals(text(account, "tv_verified_flag"))));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", player().realname);
        assertEquals("110101199003071233", player().idcard);
        assertEquals(View.GONE, find(account, "frameLayout_account_group").getVisibility());
        // the done step took the form's place, and the page goes when the menu is closed
        Activity verified = pages(account).getActivity("VerifiedActivity");
        // The frame holds one child: the done step replaced the form.
        assertEquals(1, ((android.view.ViewGroup) find(verified, "frameLayout_verified")).getChildCount());
        menu.pause().stop().destroy();
        // Destroying the menu also destroys the page embedded in its tab.
        assertTrue(verified.isDestroyed());
    }

    @Test
    public void aMinorsIdIsRefusedWithTheRefusalDialog() throws Exception {
        loginPlayer();
        AccountActivity account = openMenu();
        submit(page(account, "xt_rl_verified", "VerifiedActivity", "xt_et_real_name"), "xt_tv_next",
                "xt_et_real_name", "李四", "xt_et_id_card", "11010120150307123X");
        // The test expects the server to refuse this id: the refusal dialog shows on the game and
        // no id is stored.
        assertTrue(StandIn.idleUntil(() -> game.getFragmentManager().findFragmentByTag("RefuseLoginDialog") != null));
        assertEquals("", player().idcard);
    }

    @Test
    public void theMoneySavingGuideHandsOffToThePlatformApp() throws Exception {
        loginPlayer();
        AccountActivity account = openMenu();
        find(account, "xt_rl_money_saving_navigation").performClick();
        // Confirming starts another app's activity by explicit component from the application
        // context, with jump type 1, the game's package name in two extras and tab position "0".
        StandIn.find(StandIn.dialog(account, "ConfirmDialog"), "xt_tv_confirm_submit").performClick();
        Intent app = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("com.youcsy.gameapp/com.youcsy.gameapp.ui.activity.MainActivity", app.getComponent().flattenToString());
        assertEquals(1, app.getIntExtra("jumpType", 0));
        assertEquals(game.getPackageName(), app.getStringExtra("user_package_name"));
        assertEquals(game.getPackageName(), app.getStringExtra("accesskey"));
        assertEquals("0", app.getStringExtra("tabPosition"));
    }

    @Test
    public void aPaymentRefreshesTheTotalsOfTheOpenMenuOnly() throws Exception {
        loginPlayer();
        AccountActivity first = openMenu();
        // A new account's balance shows as 0.00.
        assertTrue(StandIn.idleUntil(() -> "0.00".equals(text(first, "xt_tv_overage"))));
        player().moneyFen = 880;
        // A payment-success string posted on the default EventBus makes the open tab reload its
        // totals, so 880 then shows as 8.80.
        org.greenrobot.eventbus.EventBus.getDefault().post("支付成功了");
        assertTrue(StandIn.idleUntil(() -> "8.80".equals(text(first, "xt_tv_overage"))));

        find(menu.get(), "view_close_menu").performClick();
        menu.pause().stop().destroy();
        // The destroyed tab has unregistered, so later posts reach only the tab of the next menu.
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(first));
        AccountActivity second = openMenu();
        assertTrue(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(second));
    }
}
