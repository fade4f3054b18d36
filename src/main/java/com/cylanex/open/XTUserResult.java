package com.cylanex.open;

/**
 * Login result handed to the game: mErrCode 1 = logged in, -1 = failed. The uid, nickname, token,
 * ID card and real name are those of the sub-account ("小号") that entered the game; the token is
 * its user_play_token.
 */
public class XTUserResult {

    /**
     * Defaults to 0, which is neither 1 nor -1.
     */
    private int mErrCode;
    private String uid;
    private String nickname;
    /**
     * This is the sub-account's user_play_token. Pair it with this uid, not with the main account.
     */
    private String token;
    private String idCard;
    private String realName;

    public XTUserResult() {
    }

    public int getmErrCode() {
        return mErrCode;
    }

    public void setmErrCode(int mErrCode) {
        this.mErrCode = mErrCode;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
