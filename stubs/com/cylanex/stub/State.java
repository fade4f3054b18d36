// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in remembers, all in memory and all made by the requests it has had: accounts,
 * tokens, sub-accounts, SMS codes, orders, crash logs. Every answer is computed from it.
 */
public final class State {

    /** Lifetime of a main-account token, sent to the SDK as expires_in. */
    public static final int TOKEN_SECONDS = 7 * 24 * 3600;

    public static final class Account {
        public final int id;
        public String username;
        public String password = "";
        public String mobile = "";
        public String nickname = "";
        public String realname = "";
        public String idcard = "";
        public String portrait = "";
        public String email = "";
        public int score;
        public final List<SubAccount> subs = new ArrayList<>();
        /** 1 once the sub-account tip has been closed (loginLayer). */
        public int firstUserPlay;
        /** Ids of catalogue notices this account has been shown or has read in the message centre. */
        public final Set<String> readNotices = new HashSet<>();
        /** Catalogue gifts this account has claimed: gift id to the code it was given. */
        public final Map<String, String> claimedGifts = new LinkedHashMap<>();
        /** Start of the current play session (ms), 0 when offline. */
        public long onlineSince;
        /** Play time of the ended sessions, in seconds. */
        public long playedSeconds;
        /** Level-2 (security) password, "" until set in the personal centre; payOrder checks it. */
        public String payPassword = "";
        /** Wallet balance in fen. */
        public long moneyFen;
        /** Welfare coins. */
        public int welfare;
        /** Coupons and vouchers the player holds. */
        public final List<Ticket> tickets = new ArrayList<>();
        /** Wallet records, newest first, in getMoneyDetail's row form. */
        public final List<Map<String, Object>> moneyRecords = new ArrayList<>();
        /** Welfare-coin records, newest first, in the same form. */
        public final List<Map<String, Object>> welfareRecords = new ArrayList<>();
        /** Rebate apply records, newest first, in getApplyRecord's row form (is_read 0 until clickRead). */
        public final List<Map<String, Object>> applyRecords = new ArrayList<>();
        /** Ids of catalogue activity notices ("actives") this account has read in the message centre. */
        public final Set<String> readActives = new HashSet<>();
        /**
         * Questions asked in the customer-service tab, newest first, in getFeedBack's row form plus
         * user_play and replycreatetime; is_read 0 marks a reply not seen yet.
         */
        public final List<Map<String, Object>> opinions = new ArrayList<>();

        Account(int id, String username) {
            this.id = id;
            this.username = username;
        }

        /** Play time so far, the current session included, in seconds. */
        public long playedSecondsNow() {
            return playedSeconds + (onlineSince == 0 ? 0 : (System.currentTimeMillis() - onlineSince) / 1000);
        }
    }

    public static final class SubAccount {
        public final int id;
        public final String uid;
        public String nickname;
        public final String createtime;
        public int isDefault;
        /** 1 = usable. */
        public int status = 1;
        public String userPlayToken = "";
        /** The fields of the last setUserPlayInfo for this sub-account. */
        public Map<String, String> roleData = new LinkedHashMap<>();

        SubAccount(int id, String nickname) {
            this.id = id;
            this.uid = String.valueOf(100000 + id);
            this.nickname = nickname;
            this.createtime = now();
        }
    }

    /** A coupon or voucher a player holds: the catalogue's offer fields, and whether it is used. */
    public static final class Ticket {
        public final int id;
        /** "coupon" or "voucher". */
        public final String kind;
        public final Map<String, Object> fields;
        public boolean used;

        Ticket(int id, String kind, Map<String, Object> fields) {
            this.id = id;
            this.kind = kind;
            this.fields = fields;
        }
    }

    public static final class Order {
        public final String orderId;
        public final int accountId;
        public final Map<String, String> params;
        public final String createtime;
        /** Set only by a test's own markPaid call. */
        public boolean paid;
        /** Set by the last payOrder before it is paid: spends its tickets and writes its pay logs (markPaid runs it). */
        Runnable settle;

        Order(String orderId, int accountId, Map<String, String> params) {
            this.orderId = orderId;
            this.accountId = accountId;
            this.params = params;
            this.createtime = now();
        }
    }

    private static final class Token {
        final Account account;
        final long expiresAt;

        Token(Account account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    private static final class SmsCode {
        final String code;
        final String type;

        SmsCode(String code, String type) {
            this.code = code;
            this.type = type;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> crashLogs = new ArrayList<>();
    /** Catalogue gift id to how many of its codes have been given out (GameCentreEndpoints). */
    final Map<String, Integer> giftCodesGiven = new HashMap<>();
    private int nextSubId = 1;
    private int nextTicket = 1;
    private int nextRecord = 1;
    private int nextOrder = 1;
    /** Runs for each new account (the catalogue's welcome grant, WalletEndpoints). */
    public java.util.function.Consumer<Account> onNewAccount = account -> { };

    // ---- accounts and tokens ----

    public synchronized Account newAccount(String username) {
        Account account = new Account(accounts.size() + 1, username);
        account.nickname = username;
        accounts.add(account);
        onNewAccount.accept(account);
        return account;
    }

    public synchronized Account byUsername(String username) {
        for (Account a : accounts) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account byMobile(String mobile) {
        for (Account a : accounts) {
            if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    public synchronized String newToken(Account account) {
        String token = randomHex(32);
        tokens.put(token, new Token(account, System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        return token;
    }

    /** The account a token belongs to, or null when it is unknown, ended or past its lifetime. */
    public synchronized Account account(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return t.account;
    }

    public synchronized void endToken(String token) {
        tokens.remove(token);
    }

    // ---- sub-accounts ----

    public synchronized SubAccount newSubAccount(Account account, String nickname) {
        SubAccount sub = new SubAccount(nextSubId++, nickname);
        account.subs.add(sub);
        return sub;
    }

    public synchronized SubAccount sub(Account account, String uid) {
        for (SubAccount s : account.subs) {
            if (s.uid.equals(uid)) {
                return s;
            }
        }
        return null;
    }

    /** Role data last sent by setUserPlayInfo for a sub-account uid (empty when none). */
    public synchronized Map<String, String> roleData(String uid) {
        for (Account a : accounts) {
            for (SubAccount s : a.subs) {
                if (s.uid.equals(uid)) {
                    return new LinkedHashMap<>(s.roleData);
                }
            }
        }
        return new LinkedHashMap<>();
    }

    // ---- tickets ----

    public synchronized Ticket addTicket(Account account, String kind, Map<String, Object> fields) {
        Ticket ticket = new Ticket(nextTicket++, kind, new LinkedHashMap<>(fields));
        account.tickets.add(ticket);
        return ticket;
    }

    // ---- wallet and welfare coins ----

    /** Adds fen (negative: spends) to the balance and records it with its title. */
    public synchronized void changeMoney(Account account, long fen, String title) {
        account.moneyFen += fen;
        account.moneyRecords.add(0, record(account, String.format("%.2f", Math.abs(fen) / 100.0), fen >= 0, title));
    }

    /** Adds coins (negative: spends) to the welfare coins and records it ("n.00") with its title. */
    public synchronized void changeWelfare(Account account, int coins, String title) {
        account.welfare += coins;
        account.welfareRecords.add(0, record(account, Math.abs(coins) + ".00", coins >= 0, title));
    }

    /** A record row: type 1 income, 2 expense. */
    private Map<String, Object> record(Account account, String amount, boolean income, String title) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextRecord++);
        row.put("amount", amount);
        row.put("user_id", account.id);
        row.put("type", income ? 1 : 2);
        row.put("createtime", now());
        row.put("title", title);
        row.put("type_cate", title);
        row.put("type_name", income ? "收入" : "支出");
        return row;
    }

    // ---- play sessions (login time / offline records) ----

    public synchronized void online(Account account) {
        if (account.onlineSince == 0) {
            account.onlineSince = System.currentTimeMillis();
        }
    }

    public synchronized void offline(Account account) {
        account.playedSeconds = account.playedSecondsNow();
        account.onlineSince = 0;
    }

    // ---- SMS codes ----

    /** Makes a random 6-digit code for a mobile, prints it on the console and keeps it. */
    public synchronized String sendSmsCode(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new SmsCode(code, type));
        System.out.println("[sms] " + mobile + " (" + type + "): " + code);
        return code;
    }

    /** True when code is the last one sent to mobile; a matching code is used up. */
    public synchronized boolean useSmsCode(String mobile, String code) {
        SmsCode sent = smsCodes.get(mobile);
        if (sent == null || !sent.code.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /** The last code sent to a mobile and not used yet, or null. */
    public synchronized String lastSmsCode(String mobile) {
        SmsCode sent = smsCodes.get(mobile);
        return sent == null ? null : sent.code;
    }

    // ---- orders ----

    public synchronized Order newOrder(Account account, Map<String, String> params) {
        String id = "SP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        Order order = new Order(id, account.id, new LinkedHashMap<>(params));
        orders.put(id, order);
        return order;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /**
     * Marks an order paid (tests only); a balance top-up (param topup_fen) is credited to the
     * wallet once, and the tickets its last payOrder chose are spent and its pay logs written.
     * False when there is no such order.
     */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        if (!order.paid && order.params.containsKey("topup_fen")) {
            changeMoney(accounts.get(order.accountId - 1), Long.parseLong(order.params.get("topup_fen")), order.params.get("title"));
        }
        if (!order.paid && order.settle != null) {
            order.settle.run();
        }
        order.paid = true;
        return true;
    }

    // ---- crash logs ----

    public synchronized void addCrashLog(Map<String, String> params) {
        crashLogs.add(new LinkedHashMap<>(params));
    }

    public synchronized List<Map<String, String>> crashLogs() {
        return new ArrayList<>(crashLogs);
    }

    // ---- feedback ----

    /** The operator's reply to a question (tests and runs only); false when there is no such question. */
    public synchronized boolean replyFeedBack(int opinionId, String reply) {
        for (Account a : accounts) {
            for (Map<String, Object> opinion : a.opinions) {
                if (opinion.get("id").equals(opinionId)) {
                    opinion.put("replymessage", reply);
                    opinion.put("status", 1);
                    opinion.put("replycreatetime", now());
                    opinion.put("is_read", 0);
                    return true;
                }
            }
        }
        return false;
    }

    // ---- helpers ----

    public synchronized String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** True when an 18-digit ID number's birth date (digits 7-14) is less than 18 years ago. */
    public static boolean isMinor(String idcard) {
        if (idcard == null || idcard.length() != 18) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.plusYears(18).isAfter(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }
}
