package com.cylanex.open;

import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.stub.PlatformServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * The stand-in platform server for the tests, started once per class loader on a free port, and a
 * player logged in on it the way TransparencyActivity leaves the session models after a login.
 */
public final class StandIn {

    private static PlatformServer server;

    public static synchronized PlatformServer server() throws Exception {
        if (server == null) {
            server = new PlatformServer();
            server.start(0, Paths.get("stubs/catalogue.json"));
        }
        return server;
    }

    public static String address() throws Exception {
        return "127.0.0.1:" + server().port();
    }

    /** Form POST to /sdk/name with key/value pairs; the JSON answer. */
    public static JsonObject post(String name, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + address() + "/sdk/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(in.next()).getAsJsonObject();
        }
    }

    /** Registers a new account with one sub-account, logs both in and fills the session models. */
    public static void login(String username) throws Exception {
        JsonObject user = post("register", "username", username, "password", "abc123")
                .getAsJsonObject("data").getAsJsonObject("userInfo");
        String token = user.get("token").getAsString();
        String uid = post("userPlayRegister", "token", token, "nickname", username + "_1")
                .getAsJsonObject("data").get("uid").getAsString();
        JsonObject info = post("userPlayLogin", "token", token, "uid", uid).getAsJsonObject("data").getAsJsonObject("Info");
        LoginUserModel.getInstance().setUsername(username);
        LoginUserModel.getInstance().setToken(token);
        LoginSubUserModel.getInstance().setUid(uid);
        LoginSubUserModel.getInstance().setUser_play_token(info.get("user_play_token").getAsString());
    }

    /** Runs the main looper until the condition holds (network answers arrive there); false after 10 s. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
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
