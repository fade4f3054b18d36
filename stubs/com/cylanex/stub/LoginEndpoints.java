// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the login path (TransparencyActivity, SubAccountDialog): main-account register and
 * login (password or SMS), SMS codes, setting a password, the sub-account list, creating a
 * sub-account and entering the game with one, a generated account name, and resetting a forgotten
 * password by SMS.
 */
final class LoginEndpoints {

    /** userPlayLogin: logged in, real-name check optional and not done. */
    static final int REALNAME_OPTIONAL = 101;
    /** userPlayLogin: the account's ID number is a minor's; login refused. */
    static final int MINOR = 102;
    /** userPlayLogin: the game's server is not open yet (data.first_time). */
    static final int NOT_OPEN = 2;

    private final State state;
    private final Catalogue catalogue;
    /** Password-reset tokens forgetCode hands out, to the account whose mobile the code went to. */
    private final Map<String, State.Account> resetTokens = new HashMap<>();

    private LoginEndpoints(PlatformServer server) {
        state = server.state();
        catalogue = server.catalogue();
    }

    static void register(PlatformServer server) {
        LoginEndpoints e = new LoginEndpoints(server);
        server.handle("register", e::register);
        server.handle("login", e::login);
        server.handle("manySendCode", e::manySendCode);
        server.handle("phoneLogin", e::phoneLogin);
        server.handleSignedIn("setPassword", e::setPassword);
        server.handleSignedIn("getSubList", e::getSubList);
        server.handleSignedIn("userPlayRegister", e::userPlayRegister);
        server.handleSignedIn("userPlayLogin", e::userPlayLogin);
        server.handleSignedIn("loginLayer", e::loginLayer);
        server.handleSignedIn("userPlayTransfer", e::userPlayTransfer);
        server.handleSignedIn("userVerified", e::userVerified);
        server.handle("getGenerateUsername", e::getGenerateUsername);
        server.handle("forgetCode", e::forgetCode);
        server.handle("forgetPasswordNew", e::forgetPasswordNew);
    }

    /** data.userInfo as login, phoneLogin and register give it (and other endpoints may). */
    static Map<String, Object> userInfo(State.Account a, String token) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("username", a.username);
        info.put("token", token);
        info.put("nickname", a.nickname);
        info.put("mobile", a.mobile);
        info.put("score", a.score);
        info.put("expires_in", State.TOKEN_SECONDS);
        info.put("email", a.email);
        info.put("idcard", a.idcard);
        info.put("realname", a.realname);
        info.put("portrait", a.portrait);
        return info;
    }

    /** data {userInfo, is_password: 1 when the account has no password yet}, with a new token. */
    private Reply loggedIn(State.Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", userInfo(a, state.newToken(a)));
        data.put("is_password", a.password.isEmpty() ? 1 : 0);
        return Reply.ok(data);
    }

    /**
     * One-key form: username + password. Phone form: mobile + sms_code (the username is the
     * mobile) + password. Answers like login, so the new account is logged in.
     */
    private Reply register(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        String mobile = p.getOrDefault("mobile", "");
        String password = p.getOrDefault("password", "");
        if (!mobile.isEmpty()) {
            if (state.byMobile(mobile) != null) {
                return Reply.fail("该手机号已注册");
            }
            if (!state.useSmsCode(mobile, p.getOrDefault("sms_code", ""))) {
                return Reply.fail("验证码错误");
            }
            if (username.isEmpty()) {
                username = mobile;
            }
        }
        if (username.isEmpty()) {
            return Reply.fail("请输入账号");
        }
        if (password.isEmpty()) {
            return Reply.fail("请输入密码");
        }
        if (state.byUsername(username) != null) {
            return Reply.fail("账号已存在");
        }
        State.Account a = state.newAccount(username);
        a.password = password;
        a.mobile = mobile;
        a.email = p.getOrDefault("email", "");
        return loggedIn(a);
    }

    private Reply login(Map<String, String> p) {
        if (p.getOrDefault("username", "").isEmpty()) {
            return Reply.fail("请输入账号");
        }
        if (p.getOrDefault("password", "").isEmpty()) {
            return Reply.fail("请输入密码");
        }
        State.Account a = state.byUsername(p.get("username"));
        if (a == null || a.password.isEmpty() || !a.password.equals(p.get("password"))) {
            return Reply.fail("账号或密码错误");
        }
        return loggedIn(a);
    }

    /** Sends a random 6-digit code (printed on the console); data {status: 1}. */
    private Reply manySendCode(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail("手机号码格式不正确");
        }
        state.sendSmsCode(mobile, p.getOrDefault("type", ""));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", 1);
        return Reply.ok(data);
    }

    /** Logs in the account bound to the mobile, making one (no password yet) the first time. */
    private Reply phoneLogin(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (!state.useSmsCode(mobile, p.getOrDefault("sms_code", ""))) {
            return Reply.fail("验证码错误");
        }
        State.Account a = state.byMobile(mobile);
        if (a == null) {
            a = state.byUsername(mobile) == null ? state.newAccount(mobile) : state.newAccount("m" + mobile);
            a.mobile = mobile;
        }
        return loggedIn(a);
    }

    private Reply setPassword(State.Account a, Map<String, String> p) {
        String password = p.getOrDefault("password", "");
        if (password.isEmpty()) {
            return Reply.fail("请输入密码");
        }
        a.password = password;
        return Reply.ok(null);
    }

    /** data {subList: [{id, user_id, game_id, uid, nickname, createtime, is_default, status}], first_user_play}. */
    private Reply getSubList(State.Account a, Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.SubAccount s : a.subs) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s.id);
            row.put("user_id", a.id);
            row.put("game_id", gameId());
            row.put("uid", s.uid);
            row.put("nickname", s.nickname);
            row.put("createtime", s.createtime);
            row.put("is_default", s.isDefault);
            row.put("status", s.status);
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("subList", rows);
        data.put("first_user_play", a.firstUserPlay);
        return Reply.ok(data);
    }

    /** Creates a sub-account; data {id, uid, nickname}. */
    private Reply userPlayRegister(State.Account a, Map<String, String> p) {
        String nickname = p.getOrDefault("nickname", "").trim();
        if (nickname.isEmpty()) {
            return Reply.fail("请输入小号昵称");
        }
        for (State.SubAccount s : a.subs) {
            if (s.nickname.equals(nickname)) {
                return Reply.fail("小号昵称已存在");
            }
        }
        State.SubAccount sub = state.newSubAccount(a, nickname);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", sub.id);
        data.put("uid", sub.uid);
        data.put("nickname", sub.nickname);
        return Reply.ok(data);
    }

    /**
     * Enters the game with a sub-account: a new user_play_token and the start of a play session;
     * data {Info: {uid, nickname, user_play_token, idcard, realname}}. Code 2 (data.first_time)
     * before the catalogue's game.open_time; with the real-name setting on (1 or 2), 102 when the
     * account's ID number is a minor's; with it optional (2), 101 (the SDK's optional prompt) when
     * the account has none.
     */
    private Reply userPlayLogin(State.Account a, Map<String, String> p) {
        State.SubAccount sub = state.sub(a, p.getOrDefault("uid", ""));
        if (sub == null || sub.status != 1) {
            return Reply.fail("小号不存在");
        }
        long openTime = Catalogue.number(catalogue.section("game"), "open_time");
        if (openTime * 1000 > System.currentTimeMillis()) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("first_time", openTime);
            return Reply.code(NOT_OPEN, "游戏暂未开服，敬请期待", data);
        }
        int idcardStatus = CoreEndpoints.idcardStatus(catalogue);
        if (idcardStatus != 0 && State.isMinor(a.idcard)) {
            return Reply.code(MINOR, "根据国家防沉迷规定，未成年人暂不能登录游戏", null);
        }
        sub.userPlayToken = state.randomHex(32);
        state.online(a);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", sub.uid);
        info.put("nickname", sub.nickname);
        info.put("user_play_token", sub.userPlayToken);
        info.put("idcard", a.idcard);
        info.put("realname", a.realname);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Info", info);
        if (idcardStatus == 2 && a.idcard.isEmpty()) {
            return Reply.code(REALNAME_OPTIONAL, "请尽快完成实名认证", data);
        }
        return Reply.ok(data);
    }

    /** The sub-account tip has been seen: first_user_play becomes 1. */
    private Reply loginLayer(State.Account a, Map<String, String> p) {
        a.firstUserPlay = 1;
        return Reply.ok(new LinkedHashMap<>());
    }

    /** Makes sub-account id the default (the others lose it), or with is_all 1 leaves none default. */
    private Reply userPlayTransfer(State.Account a, Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        boolean none = "1".equals(p.get("is_all"));
        boolean found = false;
        for (State.SubAccount s : a.subs) {
            boolean chosen = String.valueOf(s.id).equals(id);
            found |= chosen;
            s.isDefault = chosen && !none ? 1 : 0;
        }
        return found ? Reply.ok(null) : Reply.fail("小号不存在");
    }

    /**
     * Keeps the real name and ID number on the account; 102 (and nothing kept) when the ID number
     * is a minor's. Later logins carry them.
     */
    private Reply userVerified(State.Account a, Map<String, String> p) {
        String realname = p.getOrDefault("realname", "").trim();
        String idcard = p.getOrDefault("idcard", "").trim().toUpperCase();
        if (realname.isEmpty() || !idcard.matches("\\d{17}[\\dX]")) {
            return Reply.fail("身份信息格式不正确");
        }
        if (State.isMinor(idcard)) {
            return Reply.code(MINOR, "根据国家防沉迷规定，未成年人暂不能登录游戏", null);
        }
        a.realname = realname;
        a.idcard = idcard;
        return Reply.ok(null);
    }

    /** data: a free account name the SDK's check accepts (a letter, then 5-14 letters or digits). */
    private Reply getGenerateUsername(Map<String, String> p) {
        String name;
        do {
            name = "xt" + state.randomHex(8);
        } while (state.byUsername(name) != null);
        return Reply.ok(name);
    }

    /** Checks the SMS code sent to the mobile; data {token}: a reset token for the account bound to it. */
    private Reply forgetCode(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        State.Account a = state.byMobile(mobile);
        if (a == null) {
            return Reply.fail("该手机号未绑定账号");
        }
        if (!state.useSmsCode(mobile, p.getOrDefault("sms_code", ""))) {
            return Reply.fail("验证码错误");
        }
        String token = state.randomHex(32);
        resetTokens.put(token, a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        return Reply.ok(data);
    }

    /**
     * Sets the new password of the account forgetCode's token (used up here) was given for, the
     * mobile matching; data {userInfo} with a new login token.
     */
    private Reply forgetPasswordNew(Map<String, String> p) {
        State.Account a = resetTokens.get(p.getOrDefault("token", ""));
        if (a == null || !a.mobile.equals(p.get("mobile"))) {
            return Reply.fail("验证已失效，请重新获取验证码");
        }
        String password = p.getOrDefault("password", "");
        if (password.isEmpty()) {
            return Reply.fail("请输入密码");
        }
        resetTokens.remove(p.get("token"));
        a.password = password;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", userInfo(a, state.newToken(a)));
        return Reply.ok(data);
    }

    private long gameId() {
        JsonObject game = catalogue.section("game");
        return Catalogue.number(game, "game_id");
    }
}
