// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of the message and customer-service tabs (MessageActivity, FeedBackActivity,
 * FeedBackDetActivity, CustomerActivity, CustomerDialog): the catalogue's notices, activity notices,
 * service contacts and FAQ, read marks, and the player's questions with the operator's replies
 * (replied through {@link PlatformServer#replyFeedBack}).
 */
final class MessageEndpoints {

    /** Rows per page of the notice, activity and feedback lists. */
    static final int PAGE_SIZE = 10;

    private final State state;
    private final Catalogue catalogue;
    private int nextOpinion = 1;

    private MessageEndpoints(PlatformServer server) {
        state = server.state();
        catalogue = server.catalogue();
    }

    static void register(PlatformServer server) {
        MessageEndpoints e = new MessageEndpoints(server);
        server.handleSignedIn("getNoticeList", e::getNoticeList);
        server.handleSignedIn("getActiveList", e::getActiveList);
        server.handleSignedIn("readMessage", e::readMessage);
        server.handleSignedIn("getFeedBack", e::getFeedBack);
        server.handleSignedIn("getFeedBackDet", e::getFeedBackDet);
        server.handleSignedIn("basicConfig", e::basicConfig);
        server.handle("getQuestionList", e::getQuestionList);
        server.handleSignedIn("submitFeedBack", e::submitFeedBack);
    }

    /** True when the message centre has something unread: a notice, an activity notice or a reply. */
    static boolean unread(Catalogue catalogue, State.Account account) {
        List<Map<String, Object>> rows = messages(catalogue.list("notices"), account.readNotices);
        rows.addAll(messages(catalogue.list("actives"), account.readActives));
        rows.addAll(account.opinions);
        for (Map<String, Object> row : rows) {
            if ((int) row.get("is_read") == 0) {
                return true;
            }
        }
        return false;
    }

    /** The catalogue's notices: data {total, list: [{id, title, description, createtime, is_read}]}, a page of 10. */
    private Reply getNoticeList(State.Account account, Map<String, String> p) {
        return page(messages(catalogue.list("notices"), account.readNotices), p, "list", null);
    }

    /** The catalogue's activity notices ("actives"), in getNoticeList's form. */
    private Reply getActiveList(State.Account account, Map<String, String> p) {
        return page(messages(catalogue.list("actives"), account.readActives), p, "list", null);
    }

    /** Marks notice id (type "notice") or activity notice id (type "active") read. */
    private Reply readMessage(State.Account account, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Set<String> read = "notice".equals(type) ? account.readNotices : "active".equals(type) ? account.readActives : null;
        if (read != null) {
            for (JsonElement e : catalogue.list(type + "s")) {
                String id = Catalogue.text(e.getAsJsonObject(), "id");
                if (id.equals(p.get("id"))) {
                    read.add(id);
                    return Reply.ok(null);
                }
            }
        }
        return Reply.fail("消息不存在");
    }

    /**
     * The questions of sub-account user_play (all of the account's when none is sent), newest
     * first: data {total, readTotal, opinionList: [{id, message, replymessage, status (1 replied),
     * createtime, is_read}]}, a page of 10.
     */
    private Reply getFeedBack(State.Account account, Map<String, String> p) {
        String userPlay = p.getOrDefault("user_play", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        int read = 0;
        for (Map<String, Object> opinion : account.opinions) {
            if (userPlay.isEmpty() || userPlay.equals(opinion.get("user_play"))) {
                rows.add(opinion);
                read += (int) opinion.get("is_read");
            }
        }
        return page(rows, p, "opinionList", read);
    }

    /** One question: data {opinion: {message, replymessage, createtime, replycreatetime}}; a reply shown is read. */
    private Reply getFeedBackDet(State.Account account, Map<String, String> p) {
        for (Map<String, Object> opinion : account.opinions) {
            if (String.valueOf(opinion.get("id")).equals(p.get("opinion_id"))) {
                opinion.put("is_read", 1);
                Map<String, Object> det = new LinkedHashMap<>();
                for (String key : new String[]{"message", "replymessage", "createtime", "replycreatetime"}) {
                    det.put(key, opinion.get(key));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("opinion", det);
                return Reply.ok(data);
            }
        }
        return Reply.fail("反馈不存在");
    }

    /** The catalogue's service contacts: data {sdkqq, sdkqq_icon, wechat, wechat_icon}, each {name, title, type, value}. */
    private Reply basicConfig(State.Account account, Map<String, String> p) {
        return Reply.ok(catalogue.section("service"));
    }

    /** The catalogue's FAQ: data {list: [{name, icon, questions: [{title, description}]}]}. */
    private Reply getQuestionList(Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", catalogue.list("faq"));
        return Reply.ok(data);
    }

    /** Keeps a question of sub-account user_play, unanswered (status 0) until the operator replies. */
    private Reply submitFeedBack(State.Account account, Map<String, String> p) {
        String message = p.getOrDefault("message", "").trim();
        if (message.isEmpty()) {
            return Reply.fail("请输入想反馈的问题");
        }
        if (state.sub(account, p.getOrDefault("user_play", "")) == null) {
            return Reply.fail("小号不存在");
        }
        Map<String, Object> opinion = new LinkedHashMap<>();
        opinion.put("id", nextOpinion++);
        opinion.put("message", message);
        opinion.put("replymessage", "");
        opinion.put("status", 0);
        opinion.put("createtime", State.now());
        opinion.put("is_read", 1);
        opinion.put("replycreatetime", "");
        opinion.put("user_play", p.get("user_play"));
        account.opinions.add(0, opinion);
        return Reply.ok(null);
    }

    /** Catalogue messages {id, title, content, createtime} as list rows, is_read 1 for the ids in read. */
    private static List<Map<String, Object>> messages(JsonArray list, Set<String> read) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject m = e.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", Catalogue.number(m, "id"));
            row.put("title", Catalogue.text(m, "title"));
            row.put("description", Catalogue.text(m, "content"));
            row.put("createtime", Catalogue.text(m, "createtime"));
            row.put("is_read", read.contains(Catalogue.text(m, "id")) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    /** Page p.page (from 1) of rows under key, with total (and readTotal when given). */
    private static Reply page(List<Map<String, Object>> rows, Map<String, String> p, String key, Integer readTotal) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        if (readTotal != null) {
            data.put("readTotal", readTotal);
        }
        data.put(key, Endpoint.page(rows, p, PAGE_SIZE));
        return Reply.ok(data);
    }
}
