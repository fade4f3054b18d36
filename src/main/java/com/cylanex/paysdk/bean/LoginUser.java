/*
 * Holder of the entered sub-account. Every String field starts null and code starts 0, and that
 * untouched state is what logged-out means. Replacing the instance with a new one is therefore the
 * way to reset it.
 */
package com.cylanex.paysdk.bean;

/**
 * The sub-account ("小号") that entered the game (LoginSubUserModel); a new bean is the
 * logged-out state.
 */
public class LoginUser {

    /**
     * Defaults to 0 in a new, logged-out bean.
     */
    private int code;
    private String idcard;
    private String nickname;
    private String realname;
    /**
     * Null in a new bean; only the filling code gives it a value.
     */
    private String user_play_token;
    private String uid;

    public LoginUser() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getUser_play_token() {
        return user_play_token;
    }

    public void setUser_play_token(String user_play_token) {
        this.user_play_token = user_play_token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
