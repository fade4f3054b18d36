// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Endpoints of the personal centre's account tab (AccountActivity and the pages it embeds): the
 * overview, nickname, avatar upload (OSS upload settings pointing at this stand-in), login
 * password, binding and changing the phone.
 */
final class AccountEndpoints {

    /** The OSS bucket avatars are uploaded to (PUT /&lt;bucket&gt;/&lt;key&gt; on this stand-in). */
    static final String AVATAR_BUCKET = "xt-avatar";

    private final PlatformServer server;
    private final State state;
    /** Accounts whose bound phone passed changeMobileFirst and may now be changed once. */
    private final Set<State.Account> oldMobileChecked = new HashSet<>();

    private AccountEndpoints(PlatformServer server) {
        this.server = server;
        state = server.state();
    }

    static void register(PlatformServer server) {
        AccountEndpoints e = new AccountEndpoints(server);
        server.handleSignedIn("getUserInfo", e::getUserInfo);
        server.handleSignedIn("getTotal", e::getTotal);
        server.handleSignedIn("changeNickName", e::changeNickName);
        server.handleSignedIn("getOssUploadConfig", e::getOssUploadConfig);
        server.handleSignedIn("uploadPortrait", e::uploadPortrait);
        server.handleSignedIn("changePassword", e::changePassword);
        server.handleSignedIn("bindPhone", e::bindPhone);
        server.handleSignedIn("changeMobileFirst", e::changeMobileFirst);
        server.handleSignedIn("changeMobile", e::changeMobile);
    }

    /** data {userInfo} as login gives it, with the token sent and has_password: 1 once a level-2 password is set. */
    private static Reply userInfo(State.Account a, String token) {
        Map<String, Object> info = LoginEndpoints.userInfo(a, token);
        info.put("has_password", a.payPassword.isEmpty() ? 0 : 1);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", info);
        return Reply.ok(data);
    }

    private Reply getUserInfo(State.Account a, Map<String, String> p) {
        return userInfo(a, p.get("token"));
    }

    /**
     * data {money: wallet balance in yuan ("12.50"), cardtotal: coupons and vouchers held that the
     * tickets page calls unused (not used, not expired), welfare: coins}.
     */
    private Reply getTotal(State.Account a, Map<String, String> p) {
        int unused = 0;
        for (State.Ticket t : a.tickets) {
            if (WalletEndpoints.ticketType(t) == 1) {
                unused++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("money", String.format("%.2f", a.moneyFen / 100.0));
        data.put("cardtotal", unused);
        data.put("welfare", a.welfare);
        return Reply.ok(data);
    }

    /** Keeps the trimmed nickname (1 to 12 characters); data {userInfo}. */
    private Reply changeNickName(State.Account a, Map<String, String> p) {
        String nickname = p.getOrDefault("nickname", "").trim();
        if (nickname.isEmpty() || nickname.length() > 12) {
            return Reply.fail("昵称须为1-12个字符");
        }
        a.nickname = nickname;
        return userInfo(a, p.get("token"));
    }

    /**
     * OSS upload settings: oss_endpoint is this stand-in (http://127.0.0.1:&lt;port&gt;), which
     * stores what the OSS SDK PUTs; bucket_name; STS-like credentials valid for an hour.
     */
    private Reply getOssUploadConfig(State.Account a, Map<String, String> p) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> credentials = new LinkedHashMap<>();
        credentials.put("AccessKeyId", "STS." + state.randomHex(24));
        credentials.put("AccessKeySecret", state.randomHex(40));
        credentials.put("SecurityToken", state.randomHex(64));
        credentials.put("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("oss_endpoint", "http://127.0.0.1:" + server.port());
        data.put("bucket_name", AVATAR_BUCKET);
        data.put("credentials", credentials);
        return Reply.ok(data);
    }

    /** Keeps the avatar address (portrait) on the account; getUserInfo gives it from then on. */
    private Reply uploadPortrait(State.Account a, Map<String, String> p) {
        String portrait = p.getOrDefault("portrait", "");
        if (!portrait.startsWith("http")) {
            return Reply.fail("头像地址不正确");
        }
        a.portrait = portrait;
        return Reply.ok(null);
    }

    /**
     * Replaces the login password when old_password is the current one and the two new entries
     * agree; data {userInfo} with the token sent (the SDK logs out with it).
     */
    private Reply changePassword(State.Account a, Map<String, String> p) {
        String password = p.getOrDefault("new_password", "");
        if (a.password.isEmpty() || !a.password.equals(p.get("old_password"))) {
            return Reply.fail("原密码错误");
        }
        if (password.isEmpty() || !password.equals(p.get("new_again_password"))) {
            return Reply.fail("两次输入的新密码不一致");
        }
        a.password = password;
        return userInfo(a, p.get("token"));
    }

    /** Binds a mobile to an account that has none, with the SMS code last sent to it. */
    private Reply bindPhone(State.Account a, Map<String, String> p) {
        return a.mobile.isEmpty() ? bindMobile(a, p) : Reply.fail("已绑定手机号");
    }

    /** First step of a change: the bound mobile with its SMS code; data {status: 1}. */
    private Reply changeMobileFirst(State.Account a, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (a.mobile.isEmpty() || !a.mobile.equals(mobile)) {
            return Reply.fail("与已绑定手机号不一致");
        }
        if (!state.useSmsCode(mobile, p.getOrDefault("sms_code", ""))) {
            return Reply.fail("验证码错误");
        }
        oldMobileChecked.add(a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", 1);
        return Reply.code(Reply.OK, "验证成功", data);
    }

    /** Second step: the new mobile with its SMS code, once changeMobileFirst has passed. */
    private Reply changeMobile(State.Account a, Map<String, String> p) {
        if (!oldMobileChecked.contains(a)) {
            return Reply.fail("请先验证原手机号");
        }
        Reply reply = bindMobile(a, p);
        if (reply.code == Reply.OK) {
            oldMobileChecked.remove(a);
        }
        return reply;
    }

    /**
     * Binds the request's mobile to the account unless it is malformed, bound elsewhere or sent
     * with a wrong code (a right code is used up); data {userInfo}.
     */
    private Reply bindMobile(State.Account a, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail("手机号码格式不正确");
        }
        if (state.byMobile(mobile) != null) {
            return Reply.fail("该手机号已被绑定");
        }
        if (!state.useSmsCode(mobile, p.getOrDefault("sms_code", ""))) {
            return Reply.fail("验证码错误");
        }
        a.mobile = mobile;
        return userInfo(a, p.get("token"));
    }
}
