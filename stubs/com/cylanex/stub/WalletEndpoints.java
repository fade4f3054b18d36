// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the personal centre's sub-account, security-password, wallet, welfare-coin, ticket
 * and gift pages: deleting and renaming sub-accounts, the SMS check and the level-2 password,
 * balance and records (10 a page), top-ups, welfare coins, coupons and vouchers held, claimed gifts.
 * A new account gets the catalogue's "welcome" grant (welfare coins, coupons, vouchers). A top-up is
 * an order paid on its pay page; a test's markPaid credits it.
 */
final class WalletEndpoints {

    /** Rows per page of records, tickets and gifts. */
    static final int PAGE = 10;

    private final PlatformServer server;
    private final State state;
    private final Catalogue catalogue;
    /** modPaycode's passed check per account id: {mobile, sms code, token handed out}. */
    private final Map<Integer, String[]> checks = new HashMap<>();

    private WalletEndpoints(PlatformServer server) {
        this.server = server;
        state = server.state();
        catalogue = server.catalogue();
    }

    static void register(PlatformServer server) {
        WalletEndpoints e = new WalletEndpoints(server);
        server.state().onNewAccount = e::welcome;
        server.handleSignedIn("userPlayDel", e::userPlayDel);
        server.handleSignedIn("userPlayUpdate", e::userPlayUpdate);
        server.handleSignedIn("modPaycode", e::modPaycode);
        server.handleSignedIn("modPayPasswordNew", e::modPayPasswordNew);
        server.handleSignedIn("modPayPassword", e::modPayPassword);
        server.handleSignedIn("getWalletUserInfo", e::getWalletUserInfo);
        server.handleSignedIn("getMoneyDetail", e::getMoneyDetail);
        server.handleSignedIn("balanceRecharge", e::balanceRecharge);
        server.handleSignedIn("getWelfareDetail", e::getWelfareDetail);
        server.handleSignedIn("getMyCouponNumber", (a, p) -> e.ticketNumbers(a, "coupon"));
        server.handleSignedIn("getMyCoupon", (a, p) -> e.tickets(a, p, "coupon"));
        server.handleSignedIn("getMyVoucherNumber", (a, p) -> e.ticketNumbers(a, "voucher"));
        server.handleSignedIn("getMyVoucher", (a, p) -> e.tickets(a, p, "voucher"));
        server.handleSignedIn("getMyGiftList", e::getMyGiftList);
    }

    /** The catalogue's "welcome" section: {welfare, coupons: [row], vouchers: [row]}. */
    private void welcome(State.Account a) {
        JsonObject welcome = catalogue.section("welcome");
        int welfare = (int) Catalogue.number(welcome, "welfare");
        if (welfare > 0) {
            state.changeWelfare(a, welfare, "新人福利");
        }
        for (String kind : new String[]{"coupon", "voucher"}) {
            JsonElement list = welcome.get(kind + "s");
            if (list != null && list.isJsonArray()) {
                for (JsonElement row : list.getAsJsonArray()) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> f : row.getAsJsonObject().entrySet()) {
                        fields.put(f.getKey(), f.getValue().getAsJsonPrimitive().isNumber()
                                ? f.getValue().getAsLong() : f.getValue().getAsString());
                    }
                    state.addTicket(a, kind, fields);
                }
            }
        }
    }

    /** Deletes sub-account id. */
    private Reply userPlayDel(State.Account a, Map<String, String> p) {
        State.SubAccount sub = subById(a, p.get("id"));
        if (sub == null) {
            return Reply.fail("小号不存在");
        }
        a.subs.remove(sub);
        return Reply.ok(null);
    }

    /** Renames sub-account id to nickname (not empty, not another sub-account's). */
    private Reply userPlayUpdate(State.Account a, Map<String, String> p) {
        State.SubAccount sub = subById(a, p.get("id"));
        String nickname = p.getOrDefault("nickname", "").trim();
        if (sub == null) {
            return Reply.fail("小号不存在");
        }
        if (nickname.isEmpty()) {
            return Reply.fail("请输入小号昵称");
        }
        for (State.SubAccount s : a.subs) {
            if (s != sub && s.nickname.equals(nickname)) {
                return Reply.fail("小号昵称已存在");
            }
        }
        sub.nickname = nickname;
        return Reply.ok(null);
    }

    /** Checks the SMS code sent to the account's bound mobile; data {token} for the next step. */
    private Reply modPaycode(State.Account a, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        String code = p.getOrDefault("sms_code", "");
        if (a.mobile.isEmpty()) {
            return Reply.fail("请先绑定手机号");
        }
        if (!a.mobile.equals(mobile)) {
            return Reply.fail("手机号与绑定的手机号不一致");
        }
        if (!state.useSmsCode(mobile, code)) {
            return Reply.fail("验证码错误");
        }
        String tokens = state.randomHex(32);
        checks.put(a.id, new String[]{mobile, code, tokens});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", tokens);
        return Reply.code(Reply.OK, "验证成功", data);
    }

    /** Sets the level-2 password after modPaycode, proven by the token it gave (tokens). */
    private Reply modPayPasswordNew(State.Account a, Map<String, String> p) {
        String[] check = checks.get(a.id);
        if (check == null || !check[2].equals(p.get("tokens"))) {
            return Reply.fail("验证已失效，请重新获取验证码");
        }
        return setPayPassword(a, p.getOrDefault("pay_password", ""));
    }

    /** Sets the level-2 password after modPaycode, proven by its mobile and SMS code. */
    private Reply modPayPassword(State.Account a, Map<String, String> p) {
        String[] check = checks.get(a.id);
        if (check == null || !check[0].equals(p.get("mobile")) || !check[1].equals(p.get("sms_code"))) {
            return Reply.fail("验证已失效，请重新获取验证码");
        }
        return setPayPassword(a, p.getOrDefault("pay_password", ""));
    }

    private Reply setPayPassword(State.Account a, String password) {
        if (password.length() < 6) {
            return Reply.fail("安全密码至少6位");
        }
        a.payPassword = password;
        checks.remove(a.id);
        return Reply.ok(null);
    }

    /** data {money: yuan with 2 decimals, welfare: coins}. */
    private Reply getWalletUserInfo(State.Account a, Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("money", String.format("%.2f", a.moneyFen / 100.0));
        data.put("welfare", a.welfare);
        return Reply.ok(data);
    }

    private Reply getMoneyDetail(State.Account a, Map<String, String> p) {
        return records(a.moneyRecords, p);
    }

    private Reply getWelfareDetail(State.Account a, Map<String, String> p) {
        return records(a.welfareRecords, p);
    }

    /** data {list}: page (from 1) of the records of type (0 all, 1 income, 2 expense). */
    private Reply records(List<Map<String, Object>> records, Map<String, String> p) {
        String type = p.getOrDefault("type", "0");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : records) {
            if ("0".equals(type) || type.equals(String.valueOf(r.get("type")))) {
                rows.add(r);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", Endpoint.page(rows, p, PAGE));
        return Reply.ok(data);
    }

    /**
     * Makes a top-up order for money (yuan); data {result: the address of its pay page, order_id}.
     * Billing answers unpaid: only a test's markPaid pays it.
     */
    private Reply balanceRecharge(State.Account a, Map<String, String> p) {
        long fen;
        try {
            fen = new BigDecimal(p.getOrDefault("money", "")).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return Reply.fail("充值金额不正确");
        }
        if (fen <= 0) {
            return Reply.fail("充值金额必须大于0");
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("money", p.get("money"));
        params.put("title", "余额充值");
        params.put("topup_fen", String.valueOf(fen));
        State.Order order = state.newOrder(a, params);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", "http://127.0.0.1:" + server.port() + "/pay/" + order.orderId);
        data.put("order_id", order.orderId);
        return Reply.ok(data);
    }

    /** data {not_total, use_total, expire_total} of the coupons or vouchers held. */
    private Reply ticketNumbers(State.Account a, String kind) {
        int[] totals = new int[4];
        for (State.Ticket t : a.tickets) {
            if (t.kind.equals(kind)) {
                totals[ticketType(t)]++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("not_total", totals[1]);
        data.put("use_total", totals[2]);
        data.put("expire_total", totals[3]);
        return Reply.ok(data);
    }

    /** data is the array: page of the coupons or vouchers of type (1 unused, 2 used, 3 expired). */
    private Reply tickets(State.Account a, Map<String, String> p, String kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Ticket t : a.tickets) {
            if (t.kind.equals(kind) && String.valueOf(ticketType(t)).equals(p.get("type"))) {
                rows.add(t.fields);
            }
        }
        return Reply.ok(Endpoint.page(rows, p, PAGE));
    }

    /** 2 used, 3 expired (endtime past), 1 unused. */
    static int ticketType(State.Ticket t) {
        return t.used ? 2 : past(t.fields.get("endtime")) ? 3 : 1;
    }

    /**
     * data {list}: page of the claimed gifts with their codes (key); type 2 usable, 1 expired, as
     * MyGiftBeUsedFragment and MyGiftExpiredFragment ask.
     */
    private Reply getMyGiftList(State.Account a, Map<String, String> p) {
        boolean expired = "1".equals(p.get("type"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : catalogue.list("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            String code = a.claimedGifts.get(Catalogue.text(gift, "id"));
            if (code == null || past(Catalogue.text(gift, "endtime")) != expired) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", Catalogue.number(gift, "id"));
            row.put("key", code);
            row.put("game_id", Catalogue.number(gift, "game_id"));
            for (String f : new String[]{"name", "icon", "gamename", "starttime", "endtime", "Instructions", "content"}) {
                row.put(f, Catalogue.text(gift, f));
            }
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", Endpoint.page(rows, p, PAGE));
        return Reply.ok(data);
    }

    /** True when a "yyyy-MM-dd HH:mm:ss" time (or unix seconds) is before now. */
    private static boolean past(Object time) {
        String s = String.valueOf(time);
        if (s.matches("\\d+")) {
            return Long.parseLong(s) * 1000 < System.currentTimeMillis();
        }
        return !s.isEmpty() && s.compareTo(State.now()) < 0;
    }

    private static State.SubAccount subById(State.Account a, String id) {
        for (State.SubAccount s : a.subs) {
            if (String.valueOf(s.id).equals(id)) {
                return s;
            }
        }
        return null;
    }
}
