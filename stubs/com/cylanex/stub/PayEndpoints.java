// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of payment and orders (XTChoosePayActivityOrder, XTChoosePayActivityRecharge,
 * XTChooseVoucherActivity, OrderListFragment, OrderInforFragment). Orders are the State's; the pay
 * methods are the catalogue's "pay" section; vouchers and coupons are the tickets the player holds.
 * Billing answers unpaid: payOrder gives every method the address of the stand-in's own pay page
 * (GET /pay/&lt;ordernumber&gt;/&lt;pay_code&gt;), and only an order a test marked paid
 * ({@link PlatformServer#markPaid}) is answered "true".
 */
final class PayEndpoints {

    /** Orders a page of getSpendOrder holds. */
    static final int PAGE_SIZE = 10;

    private final PlatformServer server;
    private final State state;
    private final Catalogue catalogue;
    /** Numbers of the orders createSpendOrder made, oldest first. */
    private final List<String> orderIds = new ArrayList<>();
    /** Orders the player cancelled (operateOrder). */
    private final Set<String> cancelled = new HashSet<>();
    /** Per order, the pay methods of the payOrder that found it paid: its pay logs. */
    private final Map<String, List<Map<String, Object>>> payLogs = new LinkedHashMap<>();

    private PayEndpoints(PlatformServer server) {
        this.server = server;
        state = server.state();
        catalogue = server.catalogue();
    }

    static void register(PlatformServer server) {
        PayEndpoints e = new PayEndpoints(server);
        server.handleSignedIn("createSpendOrder", e::createSpendOrder);
        server.handleSignedIn("getOrderPayList", e.ofOrder(e::getOrderPayList));
        server.handleSignedIn("getOrderVoucher", e.ofOrder(e::getOrderVoucher));
        server.handleSignedIn("payOrder", e.ofOrder(e::payOrder));
        server.handleSignedIn("getSpendOrder", e::getSpendOrder);
        server.handleSignedIn("getSpendOrderDetail", e.ofOrder(e::getSpendOrderDetail));
        server.handleSignedIn("operateOrder", e.ofOrder(e::operateOrder));
    }

    /** The stand-in's pay page for an order and a method: says whether the order is paid; never takes money. */
    static String payPage(State state, String path) {
        String[] parts = path.split("/");
        State.Order order = state.order(parts[0]);
        if (order == null) {
            return null;
        }
        String method = parts.length > 1 ? parts[1] : "";
        String result = order.paid
                ? "<p>已支付</p><a href=\"/pay/" + order.orderId + "/" + method + "?pay_result=1\">返回</a>"
                : "<p>待支付（示例支付页，不会扣款）</p><a href=\"/pay/" + order.orderId + "/" + method + "?pay_result=0\">返回</a>";
        return "<html><body><h3>" + method + "</h3><p>订单号：" + order.orderId + "</p><p>￥"
                + amount(order) + "</p>" + result + "</body></html>";
    }

    /**
     * cpnumber, orderamount, goods_name, goods_desc, uid (a sub-account of the token's account),
     * token. data {ordernumber, payList}.
     */
    private Reply createSpendOrder(State.Account a, Map<String, String> p) {
        if (state.sub(a, p.getOrDefault("uid", "")) == null) {
            return Reply.fail("小号不存在");
        }
        if (p.getOrDefault("cpnumber", "").isEmpty()) {
            return Reply.fail("缺少游戏订单号");
        }
        if (money(p.get("orderamount")) <= 0) {
            return Reply.fail("订单金额错误");
        }
        State.Order order = state.newOrder(a, p);
        orderIds.add(order.orderId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ordernumber", order.orderId);
        data.put("payList", payList(a, order));
        return Reply.ok(data);
    }

    /** token, ordernumber, order_type: the pay methods of an unpaid order; data {payList}. */
    private Reply getOrderPayList(State.Account a, State.Order order, Map<String, String> p) {
        if (order.paid || cancelled.contains(order.orderId)) {
            return Reply.fail("订单已完成或已关闭");
        }
        return Reply.ok(Collections.singletonMap("payList", payList(a, order)));
    }

    /**
     * token, ordernumber, sub_type (a voucher method's pay_code): the player's unused tickets of
     * that method's kind that the order can use; data {voucherList: [{id, money, name, desc, expire}]}.
     */
    private Reply getOrderVoucher(State.Account a, State.Order order, Map<String, String> p) {
        JsonObject method = method(p.getOrDefault("sub_type", ""));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (method != null) {
            for (State.Ticket t : usable(a, order, Catalogue.text(method, "ticket_kind"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", t.id);
                row.put("money", ticketMoney(t));
                row.put("name", String.valueOf(t.fields.getOrDefault("gamename", Catalogue.text(catalogue.section("game"), "game_name"))));
                row.put("desc", "coupon".equals(t.kind) ? "满" + t.fields.get("startfee") + "可用" : "余额" + t.fields.get("balance"));
                row.put("expire", String.valueOf(t.fields.getOrDefault("endtime", "")));
                rows.add(row);
            }
        }
        return Reply.ok(Collections.singletonMap("voucherList", rows));
    }

    /**
     * ordernumber, token, order_type, payList (JSON [{pay_code, pay_amount, pay_extend_id}]) and
     * pay_password (checked against the level-2 password when a voucher method is in payList).
     * data [{name, result}]: result "true" for every method when the order is paid, else the
     * address of the stand-in's pay page for that method. The tickets named are spent and the pay
     * logs written once: when billing marks the order paid (State.markPaid settles the last unpaid
     * payOrder), or here when the order is already paid and not yet settled.
     */
    private Reply payOrder(State.Account a, State.Order order, Map<String, String> p) {
        if (cancelled.contains(order.orderId)) {
            return Reply.fail("订单已关闭");
        }
        JsonArray list;
        try {
            list = JsonParser.parseString(p.getOrDefault("payList", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.fail("请选择支付方式");
        }
        if (list.size() == 0) {
            return Reply.fail("请选择支付方式");
        }
        boolean settled = payLogs.containsKey(order.orderId);
        List<State.Ticket> tickets = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            JsonObject method = method(Catalogue.text(item, "pay_code"));
            if (method == null) {
                return Reply.fail("不支持的支付方式");
            }
            String kind = Catalogue.text(method, "ticket_kind");
            if (kind.isEmpty()) {
                continue;
            }
            if (a.payPassword.isEmpty()) {
                return Reply.fail("未设置安全密码");
            }
            if (!a.payPassword.equals(p.get("pay_password"))) {
                return Reply.fail("安全密码错误");
            }
            for (String id : Catalogue.text(item, "pay_extend_id").split(",")) {
                State.Ticket ticket = settled || id.isEmpty() ? null : ticket(usable(a, order, kind), id);
                if (!settled && !id.isEmpty() && ticket == null) {
                    return Reply.fail("代金券不可用");
                }
                if (ticket != null) {
                    tickets.add(ticket);
                }
            }
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            String code = Catalogue.text(item, "pay_code");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", Catalogue.text(method(code), "pay_code_name"));
            row.put("result", order.paid ? "true"
                    : "http://127.0.0.1:" + server.port() + "/pay/" + order.orderId + "/" + code);
            results.add(row);
        }
        if (order.paid && !settled) {
            settle(order, list, tickets);
        } else if (!order.paid) {
            order.settle = () -> settle(order, list, tickets);
        }
        return Reply.ok(results);
    }

    /** Spends the tickets a payOrder chose and writes the order's pay logs, one for each method of its payList. */
    private void settle(State.Order order, JsonArray list, List<State.Ticket> tickets) {
        for (State.Ticket t : tickets) {
            t.used = true;
        }
        List<Map<String, Object>> logs = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("paycodename", Catalogue.text(method(Catalogue.text(item, "pay_code")), "pay_code_name"));
            log.put("amount", Catalogue.text(item, "pay_amount").isEmpty()
                    ? String.format("%.2f", ticketsMoney(tickets, Catalogue.text(item, "pay_extend_id")))
                    : Catalogue.text(item, "pay_amount"));
            log.put("paynumber", "PN" + state.randomHex(12).toUpperCase());
            log.put("status", 1);
            log.put("createtime", State.now());
            logs.add(log);
        }
        payLogs.put(order.orderId, logs);
    }

    /**
     * token, page, user_play (sub-account uid), order_type: that sub-account's orders, newest
     * first, PAGE_SIZE a page; data {total, orderList}.
     */
    private Reply getSpendOrder(State.Account a, Map<String, String> p) {
        String uid = p.getOrDefault("user_play", "");
        List<State.Order> orders = new ArrayList<>();
        for (String id : orderIds) {
            State.Order o = state.order(id);
            if (o.accountId == a.id && uid.equals(o.params.get("uid"))) {
                orders.add(0, o);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Order o : Endpoint.page(orders, p, PAGE_SIZE)) {
            rows.add(orderInfo(a, o));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", orders.size());
        data.put("orderList", rows);
        return Reply.ok(data);
    }

    /** token, ordernumber: data {orderInfo} with order_goods and order_pay_logs. */
    private Reply getSpendOrderDetail(State.Account a, State.Order order, Map<String, String> p) {
        Map<String, Object> info = orderInfo(a, order);
        info.put("order_pay_logs", payLogs.getOrDefault(order.orderId, new ArrayList<>()));
        return Reply.ok(Collections.singletonMap("orderInfo", info));
    }

    /** token, ordernumber, order_type: cancels an unpaid order; data {status: 1 cancelled, 0 not}. */
    private Reply operateOrder(State.Account a, State.Order order, Map<String, String> p) {
        if (order.paid) {
            return Reply.code(Reply.FAIL, "订单已支付，不能取消", Collections.singletonMap("status", 0));
        }
        cancelled.add(order.orderId);
        return Reply.ok(Collections.singletonMap("status", 1));
    }

    // ---- helpers ----

    /** An endpoint about one order of the token's account (token, ordernumber). */
    private interface OrderCall {
        Reply handle(State.Account a, State.Order order, Map<String, String> p);
    }

    /** Answers "订单不存在" (data {status: 0}) for an order not the account's. */
    private Endpoint.SignedIn ofOrder(OrderCall call) {
        return (a, p) -> {
            String orderId = p.get("ordernumber");
            State.Order order = orderId == null ? null : state.order(orderId);
            if (order == null || order.accountId != a.id) {
                return Reply.code(Reply.FAIL, "订单不存在", Collections.singletonMap("status", 0));
            }
            return call.handle(a, order, p);
        };
    }

    private static State.Ticket ticket(List<State.Ticket> tickets, String id) {
        for (State.Ticket t : tickets) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The catalogue's pay method with that pay_code, or null. */
    private JsonObject method(String payCode) {
        for (JsonElement e : catalogue.section("pay").getAsJsonArray("methods")) {
            if (payCode.equals(Catalogue.text(e.getAsJsonObject(), "pay_code"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The catalogue's methods as payList rows; a voucher method's total counts the tickets the order can use. */
    private List<Map<String, Object>> payList(State.Account a, State.Order order) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : catalogue.section("pay").getAsJsonArray("methods")) {
            JsonObject m = e.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"pay_code", "pay_code_name", "pay_type", "must_pwd", "has_choose", "max_choose_num", "icon"}) {
                row.put(key, Catalogue.text(m, key));
            }
            String kind = Catalogue.text(m, "ticket_kind");
            row.put("total", kind.isEmpty() ? 0 : usable(a, order, kind).size());
            rows.add(row);
        }
        return rows;
    }

    /** The player's unused, unexpired tickets of a kind for this game; a coupon also needs its startfee reached. */
    private List<State.Ticket> usable(State.Account a, State.Order order, String kind) {
        String gameId = Catalogue.text(catalogue.section("game"), "game_id");
        long now = System.currentTimeMillis() / 1000;
        List<State.Ticket> list = new ArrayList<>();
        for (State.Ticket t : a.tickets) {
            Object game = t.fields.get("game_id");
            Object end = t.fields.get("endtime");
            if (t.used || !t.kind.equals(kind) || (game != null && !gameId.equals(String.valueOf(game)))
                    || (end != null && money(String.valueOf(end)) > 0 && money(String.valueOf(end)) < now)
                    || ("coupon".equals(kind) && money(String.valueOf(t.fields.get("startfee"))) > money(order.params.get("orderamount")))) {
                continue;
            }
            list.add(t);
        }
        return list;
    }

    /** What the tickets named in pay_extend_id ("12,15") are worth (voucher rows send no pay_amount). */
    private static double ticketsMoney(List<State.Ticket> tickets, String ids) {
        double sum = 0;
        for (String id : ids.split(",")) {
            State.Ticket t = ticket(tickets, id);
            sum += t == null ? 0 : ticketMoney(t);
        }
        return sum;
    }

    /** A voucher's face value is its balance; a coupon's its amount. */
    private static double ticketMoney(State.Ticket t) {
        return money(String.valueOf(t.fields.get("coupon".equals(t.kind) ? "amount" : "balance")));
    }

    /** The row getSpendOrder and getSpendOrderDetail give; status 0 to pay, 1 paid, 4 closed. */
    private Map<String, Object> orderInfo(State.Account a, State.Order o) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ordernumber", o.orderId);
        row.put("game_name", Catalogue.text(catalogue.section("game"), "game_name"));
        row.put("orderamount", amount(o));
        row.put("status", o.paid ? 1 : cancelled.contains(o.orderId) ? 4 : 0);
        row.put("createtime", o.createtime);
        row.put("payamount", amount(o));
        State.SubAccount sub = state.sub(a, o.params.getOrDefault("uid", ""));
        row.put("nickname", sub == null ? "" : sub.nickname);
        Map<String, Object> goods = new LinkedHashMap<>();
        goods.put("name", o.params.getOrDefault("goods_name", ""));
        goods.put("details", o.params.getOrDefault("goods_desc", ""));
        row.put("order_goods", Collections.singletonList(goods));
        return row;
    }

    private static String amount(State.Order o) {
        return String.format("%.2f", money(o.params.get("orderamount")));
    }

    private static double money(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
