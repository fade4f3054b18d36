// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import com.cylanex.paysdk.http.NetRequestURL;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Endpoints the SDK's front calls (XTApiFactory, SdkDomain, the floating ball): update check,
 * game notice, role data, real-name status, red dot, play time, logout, crash logs.
 */
final class CoreEndpoints {

    private final PlatformServer server;
    private final State state;
    private final Catalogue catalogue;

    private CoreEndpoints(PlatformServer server) {
        this.server = server;
        state = server.state();
        catalogue = server.catalogue();
    }

    static void register(PlatformServer server) {
        CoreEndpoints e = new CoreEndpoints(server);
        server.handle("getUpdateInfo", e::getUpdateInfo);
        server.handle("getGameNotice", e::getGameNotice);
        server.handleSignedIn("setUserPlayInfo", e::setUserPlayInfo);
        server.handleSignedIn("getAuthenticationStatus", e::getAuthenticationStatus);
        server.handleSignedIn("getRedBall", e::getRedBall);
        server.handleSignedIn("getUserLogintimeSum", e::getUserLogintimeSum);
        server.handleSignedIn("getAntiAddictionInfo", e::getAntiAddictionInfo);
        server.handleSignedIn("logout", e::logout);
        server.handle("uploadCrashLog", e::uploadCrashLog);
    }

    /**
     * "&lt;header&gt;@@@&lt;body&gt;": header {"resultCode":"0"}; body = Base64 of the UTF-8 JSON
     * {"items":[{href, isup, information}]} XOR-ed with the UTF-8 bytes of net_str_key, cycled.
     * isup is the catalogue's, or "no" when the version sent is not older than the published one.
     */
    private Reply getUpdateInfo(Map<String, String> p) {
        JsonObject update = catalogue.section("update");
        String isup = Catalogue.text(update, "isup");
        if (isup.isEmpty() || !olderThan(p.getOrDefault("version", ""), Catalogue.text(update, "version"))) {
            isup = "no";
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("href", Catalogue.text(update, "href"));
        item.put("isup", isup);
        item.put("information", Catalogue.text(update, "information"));
        String json = PlatformServer.toJson(Collections.singletonMap("items", Collections.singletonList(item)));

        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        byte[] key = NetRequestURL.net_str_key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return Reply.text("{\"resultCode\":\"0\"}@@@" + Base64.getEncoder().encodeToString(data));
    }

    /** The current notice (the catalogue's first); showing it to a logged-in account marks it read. */
    private Reply getGameNotice(Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", "");
        data.put("content", "");
        data.put("href", "");
        if (catalogue.list("notices").size() > 0) {
            JsonObject notice = catalogue.list("notices").get(0).getAsJsonObject();
            data.put("title", Catalogue.text(notice, "title"));
            data.put("content", Catalogue.text(notice, "content"));
            String href = Catalogue.text(notice, "href");
            data.put("href", href.isEmpty() ? "http://127.0.0.1:" + server.port() + "/notice/" + Catalogue.text(notice, "id") : href);
            State.Account account = state.account(p.get("token"));
            if (account != null) {
                account.readNotices.add(Catalogue.text(notice, "id"));
            }
        }
        return Reply.ok(data);
    }

    /** Keeps the role fields (everything but token and uid) on the sub-account. */
    private Reply setUserPlayInfo(State.Account account, Map<String, String> p) {
        State.SubAccount sub = state.sub(account, p.getOrDefault("uid", ""));
        if (sub == null) {
            return Reply.fail("小号不存在");
        }
        Map<String, String> role = new LinkedHashMap<>(p);
        role.remove("token");
        role.remove("uid");
        sub.roleData = role;
        return Reply.ok(null);
    }

    private Reply getAuthenticationStatus(State.Account account, Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("idcard_status", idcardStatus(catalogue));
        data.put("idcard", account.idcard);
        return Reply.ok(data);
    }

    /**
     * tidings 1: something unread in the message centre (MessageEndpoints.unread); gamedraw 1: a
     * gift it has not claimed that still has a code left, or a rebate apply record it has not read.
     */
    private Reply getRedBall(State.Account account, Map<String, String> p) {
        int tidings = MessageEndpoints.unread(catalogue, account) ? 1 : 0;
        int gamedraw = 0;
        for (JsonElement e : catalogue.list("gifts")) {
            if (!account.claimedGifts.containsKey(Catalogue.text(e.getAsJsonObject(), "id"))
                    && GameCentreEndpoints.codesLeft(state, e.getAsJsonObject()) > 0) {
                gamedraw = 1;
            }
        }
        for (Map<String, Object> record : account.applyRecords) {
            if ((int) record.get("is_read") == 0) {
                gamedraw = 1;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tidings", tidings);
        data.put("gamedraw", gamedraw);
        return Reply.ok(data);
    }

    /** The offline notice: ends the play session; data.logintime_sum = play time so far (s). */
    private Reply getUserLogintimeSum(State.Account account, Map<String, String> p) {
        state.offline(account);
        return Reply.ok(Collections.singletonMap("logintime_sum", account.playedSeconds));
    }

    /** data.logintime_sum (s, current session included) and data.announcement, a sentence saying it. */
    private Reply getAntiAddictionInfo(State.Account account, Map<String, String> p) {
        long seconds = account.playedSecondsNow();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("logintime_sum", seconds);
        data.put("announcement", "您已累计游戏" + (seconds / 60) + "分钟，请注意休息");
        return Reply.ok(data);
    }

    /** Ends the token and the account's play session. */
    private Reply logout(State.Account account, Map<String, String> p) {
        state.offline(account);
        state.endToken(p.get("token"));
        return Reply.ok(null);
    }

    private Reply uploadCrashLog(Map<String, String> p) {
        state.addCrashLog(p);
        return Reply.ok(null);
    }

    /** The catalogue's real-name setting: 0 off, 1 required, 2 optional. */
    static int idcardStatus(Catalogue catalogue) {
        return (int) Catalogue.number(catalogue.section("authentication"), "idcard_status");
    }

    /** Dotted numeric versions compared part by part; a version with no number counts as older. */
    private static boolean olderThan(String version, String published) {
        String[] a = version.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = published.replaceAll("[^0-9.]", "").split("\\.");
        if (a.length == 0 || a[0].isEmpty()) {
            return true;
        }
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
