package com.cylanex.paysdk.bean;

import java.io.Serializable;

/**
 * One sub-account (小号) of the logged-in user, filled by hand from the sub-account list replies.
 * is_default 1 marks the default sub-account; is_selected marks the one in use (local state only).
 * Serializable because it travels as the "subAccountBean" Intent extra.
 */
public class SubAccountBean implements Serializable {

    /**
     * Sub-account id; 0 on a new bean until the list reply sets it.
     */
    private int id;
    private int user_id;
    private int game_id;
    /**
     * String uid of the sub-account; SwitchTrumpetCallBack.getUID receives this value when the
     * user switches.
     */
    private String uid;
    private String nickname;
    private String createtime;
    /**
     * 1 marks the default sub-account; any other value means it is not the default.
     */
    private int is_default;
    private int status;
    /**
     * Never taken from the reply. The list sets it to mark the sub-account in use, and it is false
     * on a new bean.
     */
    private boolean is_selected;

    public SubAccountBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
