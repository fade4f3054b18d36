/*
 * Keeps the main account's profile and session values as plain fields; a freshly constructed bean
 * has null strings and zero numbers, and that empty state is what stands for being logged out.
 */
package com.cylanex.paysdk.bean;

/**
 * The logged-in main account (LoginUserModel); a new bean is the logged-out state.
 */
public class UserInfoBean {

    private String email;
    /**
     * expires_in is an int that defaults to 0; this class fixes no unit for it and does no
     * conversion.
     */
    private int expires_in;
    private String idcard;
    private String mobile;
    private String nickname;
    private String portrait;
    /**
     * score defaults to 0, so an unset score and a real score of 0 look the same.
     */
    private int score;
    /**
     * token is null until setToken runs; nothing here trims, checks or expires it.
     */
    private String token;
    private String username;

    public UserInfoBean() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
