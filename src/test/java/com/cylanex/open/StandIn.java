package com.cylanex.open;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.activity.TransparencyActivity;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.utils.XTInflaterUtils;
import com.cylanex.stub.PlatformServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stand-in platform server for the tests, started once per class loader on a free port, and a
 * player logged in on it the way TransparencyActivity leaves the session models after a login.
 */
public final class StandIn {

    /**
     * One server for every test run in this class loader. Tests share its catalogue and its
     * accounts, so every username a test registers has to be new.
     */
    private static PlatformServer server;

    /**
     * Synchronized so that concurrent first calls still start only one server. Later calls return
     * the running one.
     */
    public static synchronized PlatformServer server() throws Exception {
        if (server == null) {
            server = new PlatformServer();
            // Port 0 lets the system pick a free port. The catalogue path is resolved against the
            // working directory of the test run.
            server.start(0, Paths.get("stubs/catalogue.json"));
        }
        return server;
    }

    public static String address() throws Exception {
        return "127.0.0.1:" + server().port();
    }

    /**
     * A new game process: a fresh SDK front pointed at the stand-in and initialised by a game
     * activity, which is returned.
     */
    public static Activity newGame() throws Exception {
        server();
        // Dropping the singleton makes getInstance build a new front, so nothing set by an earlier
        // test's init carries over.
        ReflectionHelpers.setStaticField(XTApiFactory.class, "instance", null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        XTApiFactory.getInstance().setParams("7", "channel_7", "1", "示例游戏", "key", address());
        XTApiFactory.getInstance().init(game, result -> { }, true);
        return game;
    }

    /** The game ends: no floating ball, and the player's login is forgotten. */
    public static void endGame(Activity game) {
        XTApiFactory.getInstance().stopFloating();
        // Both session models are singletons that outlive the test, so both are reset here.
        LoginUserModel.getInstance().clearUserLoginInfo(game);
        LoginSubUserModel.getInstance().loginUser = new com.cylanex.paysdk.bean.LoginUser();
    }

    /** Form POST to /sdk/name with key/value pairs; the JSON answer. */
    public static JsonObject post(String name, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // The pairs alternate key and value, and an odd count throws on pairs[i + 1]. Only values
        // are URL-encoded, so ("username", "a b", "password", "x") becomes
        // "username=a+b&password=x".
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + address() + "/sdk/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole body in one token. An empty body throws
        // instead of giving an empty object.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(in.next()).getAsJsonObject();
        }
    }

    /** Registers a new account with one sub-account, logs both in and fills the session models. */
    public static void login(String username) throws Exception {
        // The token sits under data.userInfo. Every later call for this player is made with it.
        JsonObject user = post("register", "username", username, "password", "abc123")
                .getAsJsonObject("data").getAsJsonObject("userInfo");
        String token = user.get("token").getAsString();
        // The sub-account's nickname is the username plus "_1", e.g. "acct3123_1".
        String uid = post("userPlayRegister", "token", token, "nickname", username + "_1")
                .getAsJsonObject("data").get("uid").getAsString();
        // The key is "Info" with a capital I, unlike "userInfo" above.
        JsonObject info = post("userPlayLogin", "token", token, "uid", uid).getAsJsonObject("data").getAsJsonObject("Info");
        // These four fields are what the SDK reads as a logged-in session, without going through
        // any screen.
        LoginUserModel.getInstance().setUsername(username);
        LoginUserModel.getInstance().setToken(token);
        LoginSubUserModel.getInstance().setUid(uid);
        LoginSubUserModel.getInstance().setUser_play_token(info.get("user_play_token").getAsString());
    }

    /**
     * A game's player logs in through the SDK: startLogin, the one-key tab of the login screen
     * (a new account with password abc123), and the sub-account the SDK makes for it. The game's
     * result (code 1 with the sub-account), or null when none came.
     */
    public static XTUserResult enterGame(Activity game, String username) throws Exception {
        XTUserResult[] result = new XTUserResult[1];
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // A one-element array lets the callback lambda store the result.
        XTApiFactory.getInstance().startLogin(game, r -> result[0] = r);
        // Robolectric only records the started intent, so the login screen is built here from that
        // intent.
        TransparencyActivity login = Robolectric.buildActivity(TransparencyActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        View dialog = dialog(login, "LoginDialog");
        find(dialog, "xt_one_key_register").performClick();
        // Idling lets the one-key click switch the dialog to its register form before that form's
        // views are looked up.
        ShadowLooper.idleMainLooper();
        View register = find(dialog, "xt_tv_register");
        // The fields are searched for only within the register button's parent, the form that
        // button belongs to.
        View form = (View) register.getParent();
        ((EditText) find(form, "xt_edit_account")).setText(username);
        ((EditText) find(form, "xt_edit_password")).setText("abc123");
        register.performClick();
        find(dialog(login, "SubAccountDialog"), "xt_tv_submit").performClick();
        // The false from a timeout is ignored. result[0] then stays null, which is the documented
        // null return.
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** The view of the dialog fragment of that class once it shows (waiting for the network), or null. */
    public static View dialog(Activity activity, String className) throws Exception {
        View[] found = new View[1];
        idleUntil(() -> {
            // The fragment must have created its view. If several match, the last one wins.
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (f.getClass().getSimpleName().equals(className) && f.getView() != null) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Draws a view (a window's decor view, under NATIVE graphics) into a PNG file. */
    public static void screenshot(View view, File file) throws IOException {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static View find(View root, String idName) {
        // Ids are resolved by name at run time. The result is null when no such view is under
        // root.
        return root.findViewById(XTInflaterUtils.getId(root.getContext(), idName));
    }

    public static View find(Activity activity, String idName) {
        return find(activity.getWindow().getDecorView(), idName);
    }

    public static String text(View root, String idName) {
        return ((TextView) find(root, idName)).getText().toString();
    }

    public static String text(Activity activity, String idName) {
        return text(activity.getWindow().getDecorView(), idName);
    }

    /** The pages an activity embeds (MenuActivity, AccountActivity, GameActivity, ...). */
    public static LocalActivityManager pages(Activity host) {
        // Reads a private field by its name, so renaming that field breaks every caller.
        return ReflectionHelpers.getField(host, "localActivityManager");
    }

    /** The text on the clipboard. */
    public static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws when the clipboard holds nothing, because getPrimaryClip then returns null.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Runs the main looper until the condition holds (network answers arrive there); false after 10 s. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 20 ms sleeps give about 10 s. The condition is checked right after each
        // idle, so one that already holds returns after a single round.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
