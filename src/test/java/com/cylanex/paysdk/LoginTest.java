/*
 * Drives the SDK's login flows end to end under Robolectric. Each test has the game activity call
 * startLogin, builds the TransparencyActivity that call starts, then types and taps through the
 * dialog fragments on it. It then checks what reached the game's callback, the saved preferences
 * and the server's recorded state. setUp resets the XTApiFactory singleton and initialises it
 * against StandIn.address(), and tearDown puts back the catalogue settings and static login state
 * that tests change. Account helpers go straight to the server through StandIn.post, while the UI
 * helpers find views by resource name and idle the main looper after each tap so posted work lands
 * before the next step.
 */
package com.cylanex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.open.StandIn;
import com.cylanex.open.XTApiFactory;
import com.cylanex.open.XTUserResult;
import com.cylanex.paysdk.activity.AuthenticationActivity;
import com.cylanex.paysdk.activity.TransparencyActivity;
import com.cylanex.paysdk.adapter.SmallDialogAdapter;
import com.cylanex.paysdk.bean.LoginUser;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.VerificationCountDownTimer;
import com.cylanex.stub.PlatformApp;
import com.cylanex.stub.PlatformServer;
import com.cylanex.stub.State;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Login, registration and the sub-account step, each from startLogin against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Static counter shared by every test in the run; name() and mobile() both bump it so two
     * calls in the same nanosecond still give different values.
     */
    private static int names;
    /**
     * The server returned by StandIn.server(); tests read accounts, SMS codes and catalogue
     * sections from it to check what the SDK sent.
     */
    private PlatformServer server;
    /**
     * Host activity standing in for the game; the SDK is initialised with it and the login screen
     * is started from it.
     */
    private Activity game;
    /**
     * Preferences the SDK reads and writes; tests seed auto-login values into it and check what a
     * login saved.
     */
    private ConfigUtils prefs;
    /**
     * The current login screen, set by startLogin() and replaced after a recreate; dialog(), tab()
     * and shows() all look inside it.
     */
    private TransparencyActivity login;
    /**
     * Every result the login callback delivers, in order; result() reads the last one and an empty
     * list means the game was never told of a login.
     */
    private final List<XTUserResult> results = new ArrayList<>();
    /**
     * Result codes passed to the exit callback, e.g. -5 after a refused minor confirms the
     * refusal.
     */
    private final List<Integer> exits = new ArrayList<>();

    /**
     * Runs before each test, so each one starts with a fresh SDK instance bound to the same game
     * activity.
     */
    @Before
    public void setUp() throws Exception {
        // as on a device: a receiver for another program's broadcast must say it is exported
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // Fetched before the SDK is configured, since its address is passed to setParams below.
        server = StandIn.server();
        // Clears the cached singleton so getInstance() below builds a new SDK and no callbacks or
        // state carry over from the last test.
        ReflectionHelpers.setStaticField(XTApiFactory.class, "instance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers an accelerometer with the shadow SensorManager, so SDK code that looks one up
        // finds it.
        shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Granted by default; the two permission tests revoke it with denyPermissions to reach the
        // refusal paths.
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        XTApiFactory sdk = XTApiFactory.getInstance();
        sdk.setParams("7", "channel_7", "1", "示例游戏", "key", StandIn.address());
        sdk.init(game, result -> { }, true);
        // Records exit codes instead of acting on them, so the refusal flow can be checked through
        // the exits list.
        sdk.setExitCallback(result -> exits.add(result.mResultCode));
        // Built on the game activity, so it reads the same stored values the SDK writes during
        // login.
        prefs = new ConfigUtils(game);
    }

    /**
     * Undoes what the tests change in shared and static state, so a later test does not inherit a
     * forced real-name check, a future opening time or a logged-in user.
     */
    @After
    public void tearDown() {
        System.clearProperty("robolectric.validateReceiverExportFlags");
        // loginOutcomesByCode and realNameFromTheOptionalPromptIsKept raise this setting; 0 puts
        // it back for the next test.
        server.catalogue().section("authentication").addProperty("idcard_status", 0);
        server.catalogue().section("game").addProperty("open_time", 0);
        // Static flag; putting it back to true lets the next test's countdown start as on a first
        // entry.
        VerificationCountDownTimer.FLAG_FIRST_IN = true;
        LoginUserModel.getInstance().clearUserLoginInfo(game);
        // A fresh LoginUser drops the sub-account state kept in the singleton, which would
        // otherwise survive into the next test.
        LoginSubUserModel.getInstance().loginUser = new LoginUser();
    }

    // ---- helpers ----

    private static String name() {
        // Letters first, then counter and clock digits, e.g. counter 2 and nanoTime % 1000000 =
        // 4567 give "lj24567", which the one-key form's rule of a letter first and 6-15 letters
        // and digits accepts.
        return "lj" + (++names) + System.nanoTime() % 1000000;
    }

    private static String mobile() {
        // Always 11 digits: the sum is taken mod 10^8 and zero-padded to 8 after "139", e.g.
        // 123456789012 + 3 gives 56789015 and "13956789015".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++names) % 100000000);
    }

    /** The game calls startLogin; the login screen the SDK starts. */
    private void startLogin() {
        // The SDK does not show its screen directly; it starts an activity, which is taken from
        // the shadow and driven through its lifecycle so its fragments exist.
        XTApiFactory.getInstance().startLogin(game, results::add);
        // setup() runs create, start and resume, so the first dialog is attached before any helper
        // looks for it.
        login = Robolectric.buildActivity(TransparencyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private View dialog(String className) throws Exception {
        // Finds the view of the dialog fragment with that class name on the login screen.
        return StandIn.dialog(login, className);
    }

    /** The view of a login tab's fragment, after tapping its tab (null: stay). */
    private View tab(String tabId, String fragmentName) throws Exception {
        // Looked up first so a missing login dialog fails here rather than inside the
        // child-fragment search.
        View dialog = dialog("LoginDialog");
        if (tabId != null) {
            StandIn.find(dialog, tabId).performClick();
            // Lets the fragment transaction for the newly chosen tab run, so its fragment is among
            // the children searched below.
            ShadowLooper.idleMainLooper();
        }
        // Matches by simple class name among the LoginDialog's child fragments, so any fragment
        // still attached from an earlier tab is searched as well.
        for (Fragment f : login.getFragmentManager().findFragmentByTag("LoginDialog").getChildFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(fragmentName)) {
                return f.getView();
            }
        }
        // No child fragment of that class: callers then fail on the null view.
        return null;
    }

    /** Whether a dialog of that class is on the login screen. */
    private boolean shows(String className) {
        // Only the screen's top-level fragments are searched, not children of the login dialog.
        for (Fragment f : login.getFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private static void type(View root, String id, String text) {
        ((EditText) StandIn.find(root, id)).setText(text);
    }

    /**
     * Sets the resource-named view's field and clicks it; callers pass views found by dialog() or
     * tab().
     */
    private void tap(View root, String id) {
        // the login screen ignores a second tap within a second of the last
        ReflectionHelpers.setField(login, "lastTiem", 0L);
        // Clicks the view whose resource name is id inside root.
        StandIn.find(root, id).performClick();
        // Runs what the click posted to the main thread, so toasts and dialog changes are visible
        // right after tap returns.
        ShadowLooper.idleMainLooper();
    }

    private void passwordLogin(View form, String account, String password) {
        // Fields are filled before the tap because the login click reads them at that moment.
        type(form, "xt_edit_account", account);
        type(form, "xt_edit_password", password);
        tap(form, "xt_tv_login");
    }

    /** Sends an SMS code to the mobile from the phone tab, waits for the sent toast, and logs in with it. */
    private void smsLogin(View form, String mobile) throws Exception {
        type(form, "xt_edit_phone", mobile);
        // Clears earlier toasts so showedToast below can only match one raised by this send.
        ShadowToast.reset();
        tap(form, "xt_send_code");
        // The server records the code it issued; waiting for it means the send request reached the
        // server.
        assertTrue(StandIn.idleUntil(() -> server.lastSmsCode(mobile) != null));
        // Waits for the success toast too, since the code field is only useful once the form has
        // handled the reply.
        assertTrue(StandIn.idleUntil(() -> ShadowToast.showedToast("发送验证成功")));
        // Types the very code the server issued, so the login that follows can only fail for some
        // other reason.
        type(form, "xt_edit_verification_code", server.lastSmsCode(mobile));
        tap(form, "xt_tv_login");
    }

    private static boolean toast(String text) throws Exception {
        // True once the latest toast is exactly this text; false if StandIn.idleUntil gives up
        // first, which assertTrue reports as a failure.
        return StandIn.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private XTUserResult result() throws Exception {
        // Waits for a callback but does not fail on timeout; null comes back instead so the
        // assertion that reads the result fails.
        StandIn.idleUntil(() -> !results.isEmpty());
        // The last entry is taken, since a test may have seen earlier results.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /** Enters the game with the first sub-account the sub-account step lists. */
    private XTUserResult submitSubAccount() throws Exception {
        // Submit enters with the row the dialog has selected, which with no tap on a row is the
        // first listed.
        StandIn.find(dialog("SubAccountDialog"), "xt_tv_submit").performClick();
        return result();
    }

    /** A new account with a password on the stand-in; its token. */
    private String account(String username, String password) throws Exception {
        // Registration goes straight to the server, not through the UI, so a test can start from
        // an existing account.
        return StandIn.post("register", "username", username, "password", password)
                .getAsJsonObject("data").getAsJsonObject("userInfo").get("token").getAsString();
    }

    /** A new account bound to a mobile by SMS login, with a password set; its token. */
    private String phoneAccount(String mobile, String password) throws Exception {
        // Type login_phone makes the server issue a code that phoneLogin below accepts; reading it
        // back from the server skips any SMS.
        StandIn.post("manySendCode", "mobile", mobile, "type", "login_phone");
        String token = StandIn.post("phoneLogin", "mobile", mobile, "sms_code", server.lastSmsCode(mobile))
                .getAsJsonObject("data").getAsJsonObject("userInfo").get("token").getAsString();
        // Adds a password so the same account can also log in on the password tab.
        StandIn.post("setPassword", "token", token, "password", password);
        return token;
    }

    private String subAccount(String token, String nickname) throws Exception {
        // Creates a sub-account under the account and returns its uid.
        return StandIn.post("userPlayRegister", "token", token, "nickname", nickname)
                .getAsJsonObject("data").get("uid").getAsString();
    }

    /** A new account (password abc123) with a default sub-account; its token. */
    private String player(String username) throws Exception {
        String token = account(username, "abc123");
        String uid = subAccount(token, username + "_1");
        // The sub-account's numeric id is only known on the server side, so it is looked up from
        // the account state.
        State.Account a = server.state().byUsername(username);
        // Transfer with is_all 0 on the new sub-account; the account comes out with a default
        // sub-account, as player()'s description says.
        StandIn.post("userPlayTransfer", "token", token, "id", String.valueOf(server.state().sub(a, uid).id), "is_all", "0");
        return token;
    }

    /** The player's last login is saved (auto_login_*): startLogin logs straight in after the bar's 3 s. */
    private void autoLogin(String username, String token) throws Exception {
        // These are the two values startLogin checks to offer the automatic login instead of the
        // login tabs.
        prefs.put("auto_login_account", username);
        prefs.put("auto_login_token", token);
        startLogin();
        // Three seconds of virtual time runs out the auto-login bar's delay, so the login request
        // is sent before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Appends the check digit of an 18-character resident ID (ISO 7064 MOD 11-2): each of the
     * first 17 digits times its weight, summed, mod 11 picks from "10X98765432".
     */
    private static String idCard(String first17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        // Example: "11010119900101123" sums to 126, 126 % 11 = 5, and index 5 is '7'; the test's
        // "…123X" therefore fails the check.
        return first17 + "10X98765432".charAt(sum % 11);
    }

    // ---- logging in ----

    @Test
    public void oneKeyRegistrationWithTheGeneratedNameEntersTheGame() throws Exception {
        // Registration with a generated name, then the sub-account step, checked against what the
        // server stored.
        startLogin();
        View form = tab("xt_one_key_register", "OneKeyRegisterFragment");
        EditText account = (EditText) StandIn.find(form, "xt_edit_account");
        // The one-key form fills the account field by itself after opening, so the test waits
        // until that field is non-empty.
        assertTrue(StandIn.idleUntil(() -> account.getText().length() > 0));
        String username = account.getText().toString();
        // The generated name must pass the same rule as a typed one; the name is the failure
        // message.
        assertTrue(username, Utils.verifyAccount(username));
        type(form, "xt_edit_password", "abc123");
        tap(form, "xt_tv_register");

        XTUserResult result = submitSubAccount();
        // Result code 1 is what a successful login delivers to the game across these tests.
        assertEquals(1, result.getmErrCode());
        State.Account a = server.state().byUsername(username);
        assertEquals("abc123", a.password);
        // The game receives the first sub-account's uid and play token, not the account's own.
        assertEquals(a.subs.get(0).uid, result.getUid());
        assertEquals(a.subs.get(0).userPlayToken, result.getToken());
        // The login screen closes itself once the game has its result.
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginSavesTheRecordAndAutoLogin() throws Exception {
        String username = name();
        account(username, "abc123");
        startLogin();
        View form = tab("xt_pwd_login", "PwdLoginFragment");
        // A wrong password first, so the record and auto-login values checked below can only come
        // from the successful second login.
        passwordLogin(form, username, "wrong1");
        assertTrue(toast("账号或密码错误"));
        passwordLogin(form, username, "abc123");
        assertEquals(1, submitSubAccount().getmErrCode());
        // The first key of the login record is checked, so the account must be stored as a key
        // there.
        assertEquals(username, Utils.getLoginRecord(prefs).keySet().iterator().next());
        assertEquals(username, prefs.getString("auto_login_account", ""));
        // The saved token is checked by looking up whose it is on the server, not by its value.
        assertEquals(username, server.state().account(prefs.getString("auto_login_token", "")).username);
        assertEquals("login_type_pwd", prefs.getString("login_type", ""));
    }

    @Test
    public void phoneLoginWithTheSmsCode() throws Exception {
        String mobile = mobile();
        phoneAccount(mobile, "abc123");
        startLogin();
        // null keeps the tab the login dialog opens on, which here holds the phone form.
        View form = tab(null, "PhoneLoginFragment");
        smsLogin(form, mobile);
        TextView send = (TextView) StandIn.find(form, "xt_send_code");
        // The send button now shows a countdown such as "59s"; the pattern accepts one or two
        // digits followed by s.
        assertTrue(send.getText().toString(), send.getText().toString().matches("[1-6]?\\ds"));
        assertFalse(send.isEnabled());
        assertEquals(1, submitSubAccount().getmErrCode());
        assertEquals(mobile, LoginUserModel.getInstance().getMobile());
        assertEquals("[" + mobile + "]", Utils.getPhoneLoginRecord(prefs).toString());
        assertEquals("login_type_phone", prefs.getString("login_type", ""));
        // Sixty-one seconds of virtual time outlasts the countdown, so the button returns to its
        // resend text and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void forgotPasswordResetsItBySms() throws Exception {
        String mobile = mobile();
        // The account has an old password, so the later login can prove the old one was replaced.
        phoneAccount(mobile, "old123");
        startLogin();
        // Forgot-password is a link on the password tab; tapping it opens the verification dialog
        // on the screen.
        tap(tab("xt_pwd_login", "PwdLoginFragment"), "xt_tv_forget_password");
        View verify = dialog("VerificationCodeDialog");
        type(verify, "xt_et_account", mobile);
        ShadowToast.reset();
        tap(verify, "xt_tv_send");
        assertTrue(StandIn.idleUntil(() -> server.lastSmsCode(mobile) != null));
        assertTrue(StandIn.idleUntil(() -> ShadowToast.showedToast("发送验证成功")));
        type(verify, "xt_et_code", server.lastSmsCode(mobile));
        // A correct code moves on to the dialog where the new password is entered.
        tap(verify, "xt_tv_next");
        View reset = dialog("ForgetPasswordDialog");
        type(reset, "xt_et_new_password", "new456");
        // A different confirmation first; the form must refuse it locally with a toast before any
        // request.
        type(reset, "xt_et_again_new_password", "new457");
        tap(reset, "xt_tv_submit");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(reset, "xt_et_again_new_password", "new456");
        tap(reset, "xt_tv_submit");
        assertTrue(toast("重置密码成功"));
        // Both dialogs close after the reset, leaving the login dialog under them for the checks
        // below.
        assertFalse(shows("VerificationCodeDialog") || shows("ForgetPasswordDialog"));

        // The password tab is still selected, so tab is asked to stay on it.
        View form = tab(null, "PwdLoginFragment");
        // The old password must now fail and the new one succeed.
        passwordLogin(form, mobile, "old123");
        assertTrue(toast("账号或密码错误"));
        passwordLogin(form, mobile, "new456");
        assertEquals(1, submitSubAccount().getmErrCode());
    }

    @Test
    public void autoLoginOnTheNextStartAndSwitchingAccount() throws Exception {
        // StandIn.enterGame logs a new player all the way in, which leaves the auto-login values
        // saved for the next start.
        XTUserResult first = StandIn.enterGame(game, name());
        startLogin();
        TextView bar = (TextView) StandIn.find(dialog("AutoLoginDialog"), "xt_tv_switch_account_loading");
        // The bar shows the saved account ahead of its loading text; only the ending is checked.
        assertTrue(bar.getText().toString().endsWith("登陆中..."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the bar's 3 s pass, the same sub-account as the first session comes back.
        assertEquals(first.getUid(), submitSubAccount().getUid());

        startLogin();
        // Tapping switch account within the bar's 3 s must cancel the pending automatic login.
        StandIn.find(dialog("AutoLoginDialog"), "xt_btn_switch_account").performClick();
        assertNotNull(dialog("LoginDialog"));
        // The bar's delay passes with no login: neither the sub-account step nor the bar remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shows("SubAccountDialog"));
        assertFalse(shows("AutoLoginDialog"));
    }

    @Test
    public void settingAPasswordWhenTheServerAsks() throws Exception {
        String mobile = mobile();
        startLogin();
        // A mobile without an account: the SMS login creates one and the server asks for a
        // password before going on.
        smsLogin(tab(null, "PhoneLoginFragment"), mobile);
        View set = dialog("SettingPasswordDialog");
        // Submitting with nothing typed is refused with a toast.
        tap(set, "xt_tv_submit");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Only the confirmation field is filled here; the password stored is what it holds.
        type(set, "xt_et_again_new_password", "set789");
        tap(set, "xt_tv_submit");
        assertEquals(1, submitSubAccount().getmErrCode());
        assertEquals("set789", server.state().byMobile(mobile).password);
    }

    @Test
    public void subAccountsAddDefaultTipsAndEnter() throws Exception {
        String username = name();
        String token = account(username, "abc123");
        subAccount(token, "first");
        startLogin();
        passwordLogin(tab("xt_pwd_login", "PwdLoginFragment"), username, "abc123");
        // Password login of an account with one sub-account opens the sub-account step listing it.
        View subs = dialog("SubAccountDialog");
        ListView list = (ListView) StandIn.find(subs, "xt_list_view");
        // a first visit shows the tips by itself; the tips icon then tells the server they were seen
        Fragment shown = login.getFragmentManager().findFragmentByTag("SubAccountDialog");
        // popWnd is the tips window the fragment opens by itself on a first visit; it is read by
        // reflection since the fragment has no accessor for it.
        assertTrue(StandIn.idleUntil(() -> ReflectionHelpers.getField(shown, "popWnd") != null));
        StandIn.find(list.getChildAt(0), "xt_iv_tips").performClick();
        State.Account a = server.state().byUsername(username);
        // The server marks the tips as seen once the row's tips icon is tapped.
        assertTrue(StandIn.idleUntil(() -> a.firstUserPlay == 1));

        tap(subs, "xt_tv_add_account");
        View add = dialog("AddSubAccountDialog");
        // Two characters is below the 3-12 range, so the dialog refuses it before any request.
        type(add, "xt_et_nickname", "ab");
        tap(add, "xt_tv_submit");
        assertEquals("请输入3-12位的名字", ShadowToast.getTextOfLatestToast());
        type(add, "xt_et_nickname", "second");
        tap(add, "xt_tv_submit");
        View[] relisted = new View[1];
        // After the add, the sub-account dialog is shown again with a new view; waiting for a view
        // other than subs proves it was rebuilt.
        assertTrue(StandIn.idleUntil(() -> {
            Fragment f = login.getFragmentManager().findFragmentByTag("SubAccountDialog");
            relisted[0] = f == null ? null : f.getView();
            return relisted[0] != null && relisted[0] != subs;
        }));
        assertFalse(shows("AddSubAccountDialog"));

        ListView again = (ListView) StandIn.find(relisted[0], "xt_list_view");
        // Both sub-accounts must be listed before the second row is used.
        assertTrue(StandIn.idleUntil(() -> again.getChildCount() == 2));
        View second = again.getChildAt(1);
        // The row's default switch is sent to the server, which then marks the second sub-account
        // as the default.
        StandIn.find(second, "xt_rl_default").performClick();
        assertTrue(StandIn.idleUntil(() -> a.subs.get(1).isDefault == 1));
        // Tapping the row selects it, so the submit below enters with the second sub-account.
        StandIn.find(second, "xt_root_layout").performClick();
        XTUserResult result = submitSubAccount();
        assertEquals(a.subs.get(1).uid, result.getUid());
        assertEquals("second", result.getNickname());
        // After entering, a notice dialog is shown on the game activity, not on the closed login
        // screen.
        assertNotNull(StandIn.dialog(game, "NoticeDialog"));
    }

    @Test
    public void loginOutcomesByCode() throws Exception {
        // 102: the account's ID number is a minor's and the real-name setting is on
        server.catalogue().section("authentication").addProperty("idcard_status", 1);
        String minor = name();
        String token = player(minor);
        // Gives the account a minor's ID number with a valid check digit (…1233), which the server
        // checks only while idcard_status is 1.
        server.state().byUsername(minor).idcard = idCard("11010120150101123");
        autoLogin(minor, token);
        // The refusal is shown on the game, since the login screen closes without delivering a
        // result.
        View refuse = StandIn.dialog(game, "RefuseLoginDialog");
        assertTrue(login.isFinishing());
        assertTrue(results.isEmpty());
        StandIn.find(refuse, "xt_tv_confirm_submit").performClick();
        // Confirming the refusal exits the game with code -5.
        assertTrue(StandIn.idleUntil(() -> exits.contains(-5)));

        // 2: the catalogue's opening time is still to come
        server.catalogue().section("authentication").addProperty("idcard_status", 0);
        // Opening time in seconds, one day ahead; the dialog shows it formatted in the device's
        // time zone as the assertion builds it.
        long open = System.currentTimeMillis() / 1000 + 86400;
        server.catalogue().section("game").addProperty("open_time", open);
        String early = name();
        autoLogin(early, player(early));
        TextView time = (TextView) StandIn.find(dialog("UnopenedServiceDialog"), "xt_tv_time");
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(open * 1000)), time.getText().toString());
        // A server not yet open gives the game no result at all.
        assertTrue(results.isEmpty());

        // any other code: -1 to the game (here a sub-account switched to that no longer exists)
        server.catalogue().section("game").addProperty("open_time", 0);
        // A saved switch target naming a sub-account id that does not exist, so the login fails
        // with the server's message.
        prefs.put("xt_is_switch_trumpet", "999999");
        String switched = name();
        autoLogin(switched, player(switched));
        assertEquals(-1, result().getmErrCode());
        assertTrue(toast("小号不存在"));
        // The failed switch clears the saved target to an empty string; the default "x" shows the
        // key is still set.
        assertEquals("", prefs.getString("xt_is_switch_trumpet", "x"));
    }

    @Test
    public void realNameFromTheOptionalPromptIsKept() throws Exception {
        // Setting 2 makes real-name entry optional: login succeeds first and a prompt to verify
        // follows.
        server.catalogue().section("authentication").addProperty("idcard_status", 2);
        String username = name();
        autoLogin(username, player(username));
        assertEquals(1, result().getmErrCode());
        StandIn.find(StandIn.dialog(game, "AuthenticationNonCompulsoryConfirmDialog"), "xt_tv_confirm_submit").performClick();
        // Confirming the prompt starts the real-name activity from the game, taken and set up like
        // the login screen.
        AuthenticationActivity form = Robolectric.buildActivity(AuthenticationActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        View root = form.getWindow().getDecorView();
        type(root, "xt_et_real_name", "张三");
        type(root, "xt_et_id_card", "11010119900101123X");
        StandIn.find(root, "xt_tv_submit").performClick();
        // The first ID number has a wrong check digit, and the form refuses it with the toast
        // checked here.
        assertEquals("姓名和身份证号码不匹配", ShadowToast.getTextOfLatestToast());
        String id = idCard("11010119900101123");
        type(root, "xt_et_id_card", id);
        StandIn.find(root, "xt_tv_submit").performClick();
        assertTrue(toast("认证成功"));
        assertTrue(form.isFinishing());

        // Cleared so result() below can only return the next login's result.
        results.clear();
        startLogin();
        // The finished login left the auto-login values saved, so this start logs in after the
        // bar's 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        XTUserResult later = result();
        assertEquals(id, later.getIdCard());
        assertEquals("张三", later.getRealName());
        // Verified details come back with the login, so the optional prompt is not shown a second
        // time.
        assertNull(game.getFragmentManager().findFragmentByTag("AuthenticationNonCompulsoryConfirmDialog"));
    }

    @Test
    public void quickLoginAuthorisedByThePlatformApp() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = PlatformApp.PACKAGE;
        // Installs a package with the platform app's name, which makes the SDK offer logging in
        // through that app.
        shadowOf(game.getPackageManager()).installPackage(app);
        String username = name();
        account(username, "abc123");
        startLogin();
        // The fast-login tab is the one shown first once the platform app is present.
        tap(tab(null, "FastLoginFragment"), "btnAuthoriseLogin");
        Intent opened = shadowOf(login).getNextStartedActivity();
        // PlatformApp.cancel answers the started intent as if the player cancelled in the app; the
        // login screen then shows the cancel toast.
        assertTrue(PlatformApp.cancel(game, opened));
        assertTrue(toast("取消登录!"));

        // The one-key tab has its own button for the same app authorisation.
        tap(tab("xt_one_key_register", "OneKeyRegisterFragment"), "xt_app_authorization");
        opened = shadowOf(login).getNextStartedActivity();
        // PlatformApp.authorize answers with the account's credentials, and the login then
        // continues to the sub-account step like a password login.
        assertTrue(PlatformApp.authorize(game, opened, StandIn.address(), username, "abc123"));
        XTUserResult result = submitSubAccount();
        assertEquals(1, result.getmErrCode());
        assertEquals(server.state().byUsername(username).subs.get(0).uid, result.getUid());
        assertEquals(username, prefs.getString("auto_login_account", ""));
    }

    // ---- rules ----

    @Test
    public void emptyAccountOrPasswordAndShortPhoneAreRefused() throws Exception {
        startLogin();
        View register = tab("xt_one_key_register", "OneKeyRegisterFragment");
        // The one-key form checks fields in order: empty name, then the name rule, then a missing
        // password.
        type(register, "xt_edit_account", "");
        tap(register, "xt_tv_register");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // Starts with digits, so the name rule refuses it before any request.
        type(register, "xt_edit_account", "12abcdef");
        tap(register, "xt_tv_register");
        assertEquals("用户名为字母开头的6-15位数字、字母组合", ShadowToast.getTextOfLatestToast());
        type(register, "xt_edit_account", name());
        tap(register, "xt_tv_register");
        assertEquals("请设置密码", ShadowToast.getTextOfLatestToast());

        // the password tab passes what was typed on: the server's message shows
        View pwd = tab("xt_pwd_login", "PwdLoginFragment");
        type(pwd, "xt_edit_account", "");
        tap(pwd, "xt_tv_login");
        // Waited for, since this message arrives with the server's reply rather than at once.
        assertTrue(toast("请输入账号"));
        type(pwd, "xt_edit_account", name());
        tap(pwd, "xt_tv_login");
        assertTrue(toast("请输入密码"));

        View phone = tab("xt_phone_login", "PhoneLoginFragment");
        // Seven digits: refused locally, and the server records no code for it.
        type(phone, "xt_edit_phone", "1391234");
        tap(phone, "xt_send_code");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("1391234"));
        type(phone, "xt_edit_verification_code", "123456");
        // The login button checks the number as well, so a code typed by hand does not get past
        // it.
        tap(phone, "xt_tv_login");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aLoginScreenTheSystemRecreatesShowsOneFreshLoginDialog() throws Exception {
        // The controller is kept here, not in startLogin(), so the screen can be recreated.
        XTApiFactory.getInstance().startLogin(game, results::add);
        ActivityController<TransparencyActivity> screen = Robolectric.buildActivity(TransparencyActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        login = screen.get();
        // Fails the test if the first screen shows no login dialog.
        dialog("LoginDialog");
        // e.g. the process is restored: the old dialog has lost its listeners, the new screen shows its own
        screen.recreate();
        login = screen.get();
        dialog("LoginDialog");
        int dialogs = 0;
        for (Fragment f : login.getFragmentManager().getFragments()) {
            dialogs += f.getClass().getSimpleName().equals("LoginDialog") ? 1 : 0;
        }
        // Exactly one login dialog must remain, not a restored one plus a new one.
        assertEquals(1, dialogs);
        String username = name();
        account(username, "abc123");
        // A full login on the recreated screen proves its dialog still works.
        passwordLogin(tab("xt_pwd_login", "PwdLoginFragment"), username, "abc123");
        assertEquals(1, submitSubAccount().getmErrCode());
    }

    @Test
    public void anInterruptedPermissionRequestIsNoGrantAndItsDialogClosesWithBack() throws Exception {
        // READ_PHONE_STATE is denied, so registration must ask for it first.
        shadowOf(game.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        String username = name();
        startLogin();
        View form = tab("xt_one_key_register", "OneKeyRegisterFragment");
        AlertDialog[] settings = new AlertDialog[2];
        // Two rounds, to show that each refusal builds a new settings dialog rather than reusing a
        // closed one.
        for (int i = 0; i < 2; i++) {
            type(form, "xt_edit_account", username);
            type(form, "xt_edit_password", "abc123");
            tap(form, "xt_tv_register");
            // The request code the SDK used is taken back from the shadow so the reply matches its
            // request.
            int asked = shadowOf(login).getLastRequestedPermission().requestCode;
            // the system hands back no answers: the player is sent to the settings, not logged in
            login.onRequestPermissionsResult(asked, new String[0], new int[0]);
            settings[i] = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(settings[i].isShowing());
            // back closes it; the next refusal builds a new one on the current screen
            settings[i].onBackPressed();
            ShadowLooper.idleMainLooper();
            assertFalse(settings[i].isShowing());
        }
        // Different instances: the second refusal made its own dialog.
        assertNotSame(settings[0], settings[1]);
        // With no permission, the registration request is never sent to the server.
        assertNull(server.state().byUsername(username));
    }

    @Test
    public void aPhoneLoginWhosePermissionIsRefusedClosesItsSpinner() throws Exception {
        shadowOf(game.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        String mobile = mobile();
        phoneAccount(mobile, "abc123");
        startLogin();
        smsLogin(tab(null, "PhoneLoginFragment"), mobile);
        // The latest dialog is the progress spinner shown while the login waits for the
        // permission.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // An explicit denial, unlike the empty reply in the previous test.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // the player turns down the way to the settings: no login, and the screen is usable again
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(spinner.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aDefaultSubAccountTheServerRefusesIsNotKept() throws Exception {
        String username = name();
        subAccount(account(username, "abc123"), "first");
        startLogin();
        passwordLogin(tab("xt_pwd_login", "PwdLoginFragment"), username, "abc123");
        // A password login of an account with one sub-account opens the sub-account step listing
        // it.
        ListView list = (ListView) StandIn.find(dialog("SubAccountDialog"), "xt_list_view");
        assertTrue(StandIn.idleUntil(() -> list.getChildCount() == 1));
        // The row's data object held by the adapter, read before the tap so its flag can be
        // compared after.
        com.cylanex.paysdk.bean.SubAccountBean first = ((SmallDialogAdapter) list.getAdapter()).getItem(0).get(0);
        // The value before the tap; a refused change must leave it as it was.
        int before = first.getIs_default();
        // the session ends on the server before the player taps the row's default switch
        LoginUserModel.getInstance().setToken("ended");
        StandIn.find(list.getChildAt(0), "xt_rl_default").performClick();
        assertTrue(toast("登录已失效，请重新登录"));
        // The local flag is left as it was when the server refuses.
        assertEquals(before, first.getIs_default());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachLoginTabShowsItsForm() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = PlatformApp.PACKAGE;
        // The platform app is installed so the fast-login tab is offered too.
        shadowOf(game.getPackageManager()).installPackage(app);
        startLogin();
        // Each row: tab view id, fragment class, and a control that only that tab's form has.
        String[][] tabs = {{"txtFastLogin", "FastLoginFragment", "btnAuthoriseLogin"},
                {"xt_phone_login", "PhoneLoginFragment", "xt_send_code"},
                {"xt_pwd_login", "PwdLoginFragment", "xt_tv_forget_password"},
                {"xt_one_key_register", "OneKeyRegisterFragment", "xt_tv_register"}};
        for (String[] t : tabs) {
            View form = tab(t[0], t[1]);
            // The control must be shown on screen, not only present in the layout.
            assertTrue(t[1], StandIn.find(form, t[2]).isShown());
            screenshot(t[1]);
        }
    }

    /**
     * Captures the whole login dialog window to target/login-tabs/<fragment>.png.
     */
    private void screenshot(String name) throws Exception {
        // The fragment's own view would leave out the dialog's frame, so the window's decor view
        // is drawn instead.
        View window = ((DialogFragment) login.getFragmentManager().findFragmentByTag("LoginDialog")).getDialog()
                .getWindow().getDecorView();
        StandIn.screenshot(window, new File("target/login-tabs/" + name + ".png"));
    }
}
