/*
 * Drives ExampleGameActivity through a whole session in one test. It builds the game with the
 * server address, opens the login screen that startLogin requested, registers and picks a
 * sub-account, then presses each game button in turn. Progress is tracked by printed, the count of
 * game.events already reported: print() reports the new ones, and StandIn.idleUntil waits for the
 * count to grow where a callback is expected. Every click idles the main looper, so posted UI work
 * has run before the next lookup. A missing dialog or button fails the run with an AssertionError.
 */
package com.cylanex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cylanex.open.StandIn;
import com.cylanex.paysdk.activity.TransparencyActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the example game under Robolectric against a running stand-in platform server
 * (-Dstub.address, default 127.0.0.1:8080) and plays its part: a player registers an account in
 * the login dialog and enters the game, then uses the game's buttons. Prints what the SDK did and
 * saves screenshots to target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameRun {

    private ExampleGameActivity game;
    /**
     * Index of the first event in game.events not yet printed; it only grows, so each event is
     * reported once.
     */
    private int printed;

    @Test
    public void play() throws Exception {
        // Granted before the activity is built, so the permission is already held while onCreate
        // initialises the SDK.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent start = new Intent().putExtra("ip_address", System.getProperty("stub.address", "127.0.0.1:8080"));
        // setup() takes the activity through create, start and resume, so init and startLogin have
        // already been called when it returns.
        game = Robolectric.buildActivity(ExampleGameActivity.class, start).setup().get();
        print();

        // startLogin opened the SDK's login screen; the player registers in its one-key tab
        Intent loginIntent = shadowOf(game).getNextStartedActivity();
        // Robolectric only records the intent startLogin started, so the login activity is built
        // here from that intent to get its dialog.
        TransparencyActivity login = Robolectric.buildActivity(TransparencyActivity.class, loginIntent).setup().get();
        View dialog = waitForDialog(login, "LoginDialog");
        say("the login dialog shows");
        click(StandIn.find(dialog, "xt_one_key_register"));
        View register = StandIn.find(dialog, "xt_tv_register");
        // The account and password fields are looked up under the register button's parent, so
        // only fields of that form match. The account name takes the millisecond count modulo
        // 100000: a count ending in 1234567 gives player34567, and one ending in 00042 gives
        // player42.
        View form = (View) register.getParent();
        ((EditText) StandIn.find(form, "xt_edit_account")).setText("player" + System.currentTimeMillis() % 100000);
        ((EditText) StandIn.find(form, "xt_edit_password")).setText("abc123");
        screenshot(login, "login");
        click(register);
        // a new account has no sub-account yet: the SDK makes one and offers the choice
        View subAccounts = waitForDialog(login, "SubAccountDialog");
        say("the sub-account dialog shows");
        screenshot(login, "sub_accounts");
        click(StandIn.find(subAccounts, "xt_tv_submit"));
        // Waits until the game holds an event past printed, the login result, before reporting it.
        StandIn.idleUntil(() -> game.events.size() > printed);
        print();

        press("悬浮球");
        // The floating ball is added through the window manager rather than the content view, so
        // every view it holds is searched for the icon id.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View view : windows.getViews()) {
            if (StandIn.find(view, "yc_float_icon_iv") != null) {
                say("the floating ball is in the game's window");
            }
        }
        press("退出游戏");
        // Cancelling the confirm dialog leaves the game running for the remaining buttons; print()
        // then reports any exit result that arrived.
        click(StandIn.find(waitForDialog(game, "ConfirmDialog"), "xt_tv_confirm_cancel"));
        print();
        press("充值6元");
        Intent pay = shadowOf(game).getNextStartedActivity();
        // No started intent gives null, which is printed as none instead of failing the run.
        say("pay screen started: " + (pay == null ? "none" : pay.getComponent().getShortClassName()));
        press("注销");
        // The run waits for an event past printed before reading the latest toast and printing.
        StandIn.idleUntil(() -> game.events.size() > printed);
        say("toast: " + ShadowToast.getTextOfLatestToast());
        print();
    }

    private void press(String text) {
        // The buttons are the children of the first view in the content frame, the LinearLayout
        // that onCreate set as content; the label must match exactly, or the run fails.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                say("press " + text);
                click(child);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void click(View view) {
        // Idling the main looper runs what the click posted, so dialogs and callbacks are in place
        // before the caller's next lookup.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private View waitForDialog(Activity activity, String className) throws Exception {
        // StandIn.dialog gives null when no such dialog is shown; the failure message then carries
        // the latest toast, which may show why.
        View found = StandIn.dialog(activity, className);
        if (found == null) {
            throw new AssertionError(className + " did not show; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        return found;
    }

    private void print() {
        // Starts from printed and advances it, so calling this twice in a row prints nothing the
        // second time.
        for (; printed < game.events.size(); printed++) {
            say("game got " + game.events.get(printed));
        }
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    /** Draws the window of the dialog the player sees last into target/example/name.png. */
    private void screenshot(Activity activity, String name) throws Exception {
        // The last DialogFragment with a live dialog in the fragment manager's list counts as the
        // top one.
        DialogFragment top = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                top = (DialogFragment) f;
            }
        }
        View window = top.getDialog().getWindow().getDecorView();
        StandIn.screenshot(window, new File("target/example", name + ".png"));
        say("screenshot target/example/" + name + ".png");
    }
}
