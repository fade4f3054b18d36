/*
 * Plain record with setters for every field but getters for only some. uid, user_id, game_server,
 * role_id, role_name, recharge_money, bt_id and nickname are set but cannot be read back through
 * this class. The int fields default to 0, which gives a new bean meaning before any setter runs.
 */
package com.cylanex.paysdk.bean;

/**
 * One rebate application record of getApplyRecord, filled by hand in ApplyRecordActivity.
 * status: 0 under review, 2 rejected, 1 and 3 the paid-out states (see ApplyRecordAdapter); is_read 1 = read.
 */
public class ApplyRecordBean {

    /**
     * Both ids are Strings, so comparing them needs equals rather than ==.
     */
    private String id;
    private String uid;
    private String user_id;
    private String game_name;
    private String game_server;
    private String role_id;
    private String role_name;
    /**
     * Kept as text exactly as received; any sum or comparison must parse it first.
     */
    private String recharge_money;
    /**
     * Defaults to 0, so a record whose status was never set counts as under review.
     */
    private int status;
    /**
     * Kept as the received text, with no parsing or time-zone handling here.
     */
    private String createtime;
    private String bt_id;
    private String btordernumber;
    private String nickname;
    private String icon;
    /**
     * Defaults to 0, so a record that was never given is_read counts as unread.
     */
    private int is_read;
    /**
     * Null until set, so display code must allow for a record with no remark.
     */
    private String admin_remarks;

    public ApplyRecordBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public void setGame_server(String game_server) {
        this.game_server = game_server;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRecharge_money(String recharge_money) {
        this.recharge_money = recharge_money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setBt_id(String bt_id) {
        this.bt_id = bt_id;
    }

    public String getBtordernumber() {
        return btordernumber;
    }

    public void setBtordernumber(String btordernumber) {
        this.btordernumber = btordernumber;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getAdmin_remarks() {
        return admin_remarks;
    }

    public void setAdmin_remarks(String admin_remarks) {
        this.admin_remarks = admin_remarks;
    }
}
