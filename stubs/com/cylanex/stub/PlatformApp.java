// Stand-in for the platform app com.youcsy.gameapp, another program (stubs/): not part of the SDK.
package com.cylanex.stub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * A plain stand-in for the platform app com.youcsy.gameapp on its authorisation page: handed the
 * Intent the SDK's Utils.openApp started (VIEW xtapp://open?page=authorization), its player either
 * authorises with an account, which it logs in on the stand-in server (POST /sdk/login, as the SDK
 * would), or cancels. Either way it broadcasts com.youcsy.gameapp.authorization with the extras the
 * SDK's TransparencyActivity.AuthReceiver reads: code 200 and the login, or code 101.
 */
public final class PlatformApp {

    public static final String PACKAGE = "com.youcsy.gameapp";
    public static final String ACTION_AUTHORIZATION = "com.youcsy.gameapp.authorization";

    private PlatformApp() {
    }

    /**
     * The player authorises with username and password on the server at address (host:port). The
     * broadcast carries code 200 and the login, or the server's code and msg when it refuses. False
     * when the Intent is not the authorisation page's.
     */
    public static boolean authorize(Context context, Intent opened, String address, String username, String password)
            throws IOException {
        if (!isAuthorization(opened)) {
            return false;
        }
        JsonObject answer = login(address, username, password);
        Intent result = new Intent(ACTION_AUTHORIZATION);
        result.putExtra("app_pkg", PACKAGE);
        result.putExtra("code", answer.get("code").getAsInt());
        result.putExtra("msg", answer.get("msg").getAsString());
        if (answer.get("code").getAsInt() == Reply.OK) {
            JsonObject user = answer.getAsJsonObject("data").getAsJsonObject("userInfo");
            for (String key : new String[]{"token", "username", "nickname", "mobile", "email", "idcard", "portrait"}) {
                result.putExtra(key, user.get(key).getAsString());
            }
            result.putExtra("score", user.get("score").getAsInt());
            result.putExtra("expires_in", user.get("expires_in").getAsInt());
        }
        context.sendBroadcast(result);
        return true;
    }

    /** The player cancels: the broadcast carries code 101. False when the Intent is not the authorisation page's. */
    public static boolean cancel(Context context, Intent opened) {
        if (!isAuthorization(opened)) {
            return false;
        }
        Intent result = new Intent(ACTION_AUTHORIZATION);
        result.putExtra("app_pkg", PACKAGE);
        result.putExtra("code", 101);
        result.putExtra("msg", "用户取消授权");
        context.sendBroadcast(result);
        return true;
    }

    private static boolean isAuthorization(Intent opened) {
        Uri uri = opened == null ? null : opened.getData();
        return uri != null && Intent.ACTION_VIEW.equals(opened.getAction()) && "xtapp".equals(uri.getScheme())
                && "authorization".equals(uri.getQueryParameter("page"));
    }

    private static JsonObject login(String address, String username, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + "/sdk/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(in.next()).getAsJsonObject();
        }
    }
}
