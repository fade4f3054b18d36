// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the personal centre's game-centre tab: recommended games, news, trades, gifts,
 * coupons, events, rebate activities and their apply records. What operators publish comes from
 * the catalogue lists "games", "news", "trades", "gifts", "coupons", "events" and "rebates"; lists
 * come back page by page, game_centre.page_size entries a page (10 when the catalogue names none).
 */
final class GameCentreEndpoints {

    private final PlatformServer server;
    private final State state;
    private final Catalogue catalogue;
    private int nextRecord = 1;

    private GameCentreEndpoints(PlatformServer server) {
        this.server = server;
        state = server.state();
        catalogue = server.catalogue();
    }

    static void register(PlatformServer server) {
        GameCentreEndpoints e = new GameCentreEndpoints(server);
        server.handle("gameList", e::gameList);
        server.handle("getInformationList", e::getInformationList);
        server.handle("getInformationContent", e::getInformationContent);
        server.handleSignedIn("getTransactionBannerDetil", e::getTransactionBannerDetil);
        server.handleSignedIn("getGiftList", e::getGiftList);
        server.handleSignedIn("getGiftCode", e::getGiftCode);
        server.handleSignedIn("getCouponList", e::getCouponList);
        server.handleSignedIn("receiveCoupon", e::receiveCoupon);
        server.handle("getEventList", e::getEventList);
        server.handleSignedIn("getRebateActivityList", e::getRebateActivityList);
        server.handleSignedIn("rebateApply", e::rebateApply);
        server.handleSignedIn("getApplyRecord", e::getApplyRecord);
        server.handleSignedIn("clickRead", e::clickRead);
    }

    /** data {total, list}: a page of the catalogue's recommended games {id, name, features, icon, introduction, filesize, background, url}. */
    private Reply gameList(Map<String, String> p) {
        return Reply.ok(listPage(catalogue.list("games"), p));
    }

    /** data {total, giftList}: a page of the catalogue's news {id, identification, game_id, title, cover, game_name, introduce, label}. */
    private Reply getInformationList(Map<String, String> p) {
        JsonArray news = catalogue.list("news");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", news.size());
        data.put("giftList", page(news.asList(), p));
        return Reply.ok(data);
    }

    /** data.href: the article's own href, or its page on this stand-in (/news/&lt;id&gt;). */
    private Reply getInformationContent(Map<String, String> p) {
        JsonObject article = byId(catalogue.list("news"), p.get("information_id"));
        if (article == null) {
            return Reply.fail("资讯不存在");
        }
        String href = Catalogue.text(article, "href");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("href", href.isEmpty() ? "http://127.0.0.1:" + server.port() + "/news/" + Catalogue.text(article, "id") : href);
        return Reply.ok(data);
    }

    /** data {total, list}: a page of the trades on offer {id, ordernumber, title, game_name, icon, game_server, features, price, payamount, createtime}. */
    private Reply getTransactionBannerDetil(State.Account account, Map<String, String> p) {
        return Reply.ok(listPage(catalogue.list("trades"), p));
    }

    /**
     * data {rechargeList, freeList}: the catalogue's gifts of type "recharge" (all, on page 1) and
     * "free" (a page), each {id, name, icon, gamename, game_id, content, Instructions, starttime,
     * endtime, gift_status (1 once this account has claimed it), key (the code it was given),
     * surplus (share of codes left, "80%")}.
     */
    private Reply getGiftList(State.Account account, Map<String, String> p) {
        JsonArray recharge = new JsonArray();
        JsonArray free = new JsonArray();
        for (JsonElement e : catalogue.list("gifts")) {
            JsonObject gift = e.getAsJsonObject().deepCopy();
            String id = Catalogue.text(gift, "id");
            int codes = codes(gift).size();
            int left = codesLeft(state, gift);
            gift.remove("codes");
            gift.addProperty("gift_status", account.claimedGifts.containsKey(id) ? 1 : 0);
            gift.addProperty("key", account.claimedGifts.getOrDefault(id, ""));
            gift.addProperty("surplus", (codes == 0 ? 0 : left * 100 / codes) + "%");
            ("recharge".equals(Catalogue.text(gift, "type")) ? recharge : free).add(gift);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rechargeList", Endpoint.pageNumber(p) == 1 ? recharge : new JsonArray());
        data.put("freeList", page(free.asList(), p));
        return Reply.ok(data);
    }

    /** data: the gift's next code not yet given out, kept as this account's; each code is given once. */
    private Reply getGiftCode(State.Account account, Map<String, String> p) {
        JsonObject gift = byId(catalogue.list("gifts"), p.get("gift_id"));
        if (gift == null) {
            return Reply.fail("礼包不存在");
        }
        String id = Catalogue.text(gift, "id");
        if (account.claimedGifts.containsKey(id)) {
            return Reply.fail("您已领取过该礼包");
        }
        int given = state.giftCodesGiven.getOrDefault(id, 0);
        JsonArray codes = codes(gift);
        if (given >= codes.size()) {
            return Reply.fail("礼包已领完");
        }
        String code = codes.get(given).getAsString();
        state.giftCodesGiven.put(id, given + 1);
        account.claimedGifts.put(id, code);
        return Reply.ok(code);
    }

    /** data {total, list}: a page of the coupons on offer {id, name, amount, threshold, range, expire, is_receive (1 once this account holds it)}. */
    private Reply getCouponList(State.Account account, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue.list("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", Catalogue.number(coupon, "id"));
            row.addProperty("name", Catalogue.text(coupon, "name"));
            row.addProperty("amount", Catalogue.text(coupon, "amount"));
            row.addProperty("threshold", Catalogue.text(coupon, "startfee"));
            row.addProperty("range", Catalogue.text(coupon, "range"));
            row.addProperty("expire", Catalogue.text(coupon, "endtime"));
            row.addProperty("is_receive", holdsCoupon(account, Catalogue.number(coupon, "id")) ? 1 : 0);
            list.add(row);
        }
        return Reply.ok(listPage(list, p));
    }

    /** Gives this account the coupon coupon_id once, as a ticket in getMyCoupon's row form. */
    private Reply receiveCoupon(State.Account account, Map<String, String> p) {
        JsonObject coupon = byId(catalogue.list("coupons"), p.get("coupon_id"));
        if (coupon == null) {
            return Reply.fail("优惠券不存在");
        }
        if (holdsCoupon(account, Catalogue.number(coupon, "id"))) {
            return Reply.fail("该优惠券已领取");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("game_name", Catalogue.text(coupon, "game_name"));
        fields.put("game_id", Catalogue.number(coupon, "game_id"));
        fields.put("name", Catalogue.text(coupon, "name"));
        fields.put("coupon_id", Catalogue.number(coupon, "id"));
        fields.put("amount", Catalogue.text(coupon, "amount"));
        fields.put("startfee", Catalogue.text(coupon, "startfee"));
        fields.put("starttime", Catalogue.text(coupon, "starttime"));
        fields.put("endtime", Catalogue.text(coupon, "endtime"));
        fields.put("status", 0);
        fields.put("condition", Catalogue.text(coupon, "condition"));
        fields.put("reasons", "");
        fields.put("range", Catalogue.text(coupon, "range"));
        state.addTicket(account, "coupon", fields);
        return Reply.ok(null);
    }

    /** data {total, list}: a page of the catalogue's events {id, title}. */
    private Reply getEventList(Map<String, String> p) {
        return Reply.ok(listPage(catalogue.list("events"), p));
    }

    /**
     * data {total, list}: a page of the rebate activities {id, title, type_name, pid_type (0 apply
     * by hand), activity_time (0 timed, 1 permanent), endtime (s), is_read_list (0 while this
     * account has an unread apply record for it)}.
     */
    private Reply getRebateActivityList(State.Account account, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue.list("rebates")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            int read = 1;
            for (Map<String, Object> record : account.applyRecords) {
                if (Catalogue.text(row, "id").equals(String.valueOf(record.get("bt_id"))) && (int) record.get("is_read") == 0) {
                    read = 0;
                }
            }
            row.addProperty("is_read_list", read);
            list.add(row);
        }
        return Reply.ok(listPage(list, p));
    }

    /**
     * Applies for a running manual activity for the sub-account user_play, with the role its
     * setUserPlayInfo reported: a new record under review (status 0), unread, with the
     * operator's acknowledgement in admin_remarks.
     */
    private Reply rebateApply(State.Account account, Map<String, String> p) {
        State.SubAccount sub = state.sub(account, p.getOrDefault("user_play", ""));
        if (sub == null) {
            return Reply.fail("小号不存在");
        }
        JsonObject activity = byId(catalogue.list("rebates"), p.get("activity_id"));
        if (activity == null) {
            return Reply.fail("活动不存在");
        }
        if (Catalogue.number(activity, "pid_type") != 0) {
            return Reply.fail("该活动自动返利，无需申请");
        }
        if (Catalogue.number(activity, "activity_time") == 0
                && Catalogue.number(activity, "endtime") <= System.currentTimeMillis() / 1000) {
            return Reply.fail("活动已结束");
        }
        int id = nextRecord++;
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", String.valueOf(id));
        record.put("uid", sub.uid);
        record.put("user_id", String.valueOf(account.id));
        record.put("game_name", Catalogue.text(catalogue.section("game"), "game_name"));
        record.put("game_server", sub.roleData.getOrDefault("servername", ""));
        record.put("role_id", sub.roleData.getOrDefault("roleid", ""));
        record.put("role_name", sub.roleData.getOrDefault("rolename", ""));
        record.put("recharge_money", "0.00");
        record.put("status", 0);
        record.put("createtime", State.now());
        record.put("bt_id", Catalogue.text(activity, "id"));
        record.put("btordernumber", "BT" + System.currentTimeMillis() + id);
        record.put("nickname", sub.nickname);
        record.put("icon", "");
        record.put("is_read", 0);
        record.put("admin_remarks", "已收到您的“" + Catalogue.text(activity, "title") + "”返利申请，审核后发放");
        account.applyRecords.add(0, record);
        return Reply.ok(null);
    }

    /** data {total, list}: a page of this account's apply records, newest first. */
    private Reply getApplyRecord(State.Account account, Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", account.applyRecords.size());
        data.put("list", page(account.applyRecords, p));
        return Reply.ok(data);
    }

    /** Marks this account's apply record id read. */
    private Reply clickRead(State.Account account, Map<String, String> p) {
        for (Map<String, Object> record : account.applyRecords) {
            if (record.get("id").equals(p.get("id"))) {
                record.put("is_read", 1);
                return Reply.ok(null);
            }
        }
        return Reply.fail("记录不存在");
    }

    // ---- helpers ----

    private int pageSize() {
        long size = Catalogue.number(catalogue.section("game_centre"), "page_size");
        return size > 0 ? (int) size : 10;
    }

    /** Entries of page p (from 1); empty past the end. */
    private <T> List<T> page(List<T> all, Map<String, String> p) {
        return Endpoint.page(all, p, pageSize());
    }

    /** {total, list}: the list form most of these pages read. */
    private Map<String, Object> listPage(JsonArray all, Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", all.size());
        data.put("list", page(all.asList(), p));
        return data;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (Catalogue.text(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray codes(JsonObject gift) {
        JsonElement codes = gift.get("codes");
        return codes != null && codes.isJsonArray() ? codes.getAsJsonArray() : new JsonArray();
    }

    /** How many of a catalogue gift's codes have not been given out yet. */
    static int codesLeft(State state, JsonObject gift) {
        return codes(gift).size() - state.giftCodesGiven.getOrDefault(Catalogue.text(gift, "id"), 0);
    }

    private static boolean holdsCoupon(State.Account account, long couponId) {
        for (State.Ticket t : account.tickets) {
            if ("coupon".equals(t.kind) && String.valueOf(couponId).equals(String.valueOf(t.fields.get("coupon_id")))) {
                return true;
            }
        }
        return false;
    }
}
