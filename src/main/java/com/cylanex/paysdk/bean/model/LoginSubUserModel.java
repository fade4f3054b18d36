/*
 * Holds the logged-in sub-account's details in a single shared LoginUser behind a lazily created
 * singleton. Getters fall back to "" or 0 when loginUser is null, and setters ignore null strings.
 * The play token doubles as the logged-in test: clearSubUserLoginInfo does nothing when it is
 * empty. Otherwise offLine sends the API's offline notice and swaps in a fresh LoginUser.
 */
package com.cylanex.paysdk.bean.model;

import android.content.Context;

import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.bean.LoginUser;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;

/**
 * 登录后，小号的信息
 */
public class LoginSubUserModel {

	public LoginUser loginUser = null;

	public LoginSubUserModel() {

		loginUser = new LoginUser();

	}

	private static final String TAG = "LoginSubUserModel";

	private static LoginSubUserModel instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; other code
	 * reaches the sub-account state through it.
	 */
	public static LoginSubUserModel getInstance() {
		if (instance == null) {
			instance = new LoginSubUserModel();
		}
		return instance;
	}

	/**
	 * 清理用户登录信息
	 */
	public void clearSubUserLoginInfo(Context mContext) {
		// An empty token means no sub-account is logged in, so no offline notice is sent and
		// nothing is logged.
		if (TextUtils.isEmpty(LoginSubUserModel.getInstance().getToken())) {
			return;
		}
		offLine(mContext);
		LogUtils.e(TAG,"已清理本地小号信息");
	}

	/**
	 * @return 返回用户 code
	 */
	public int getCode() {
		if (loginUser == null) {
			return 0;
		}
		return loginUser.getCode();
	}

	/**
	 * @return 返回用户 身份证
	 */
	public String getIdCard() {
		if (loginUser == null) {
			return "";
		}
		return loginUser.getIdcard();
	}

	/**
	 * @return 返回用户 昵称
	 */
	public String getNickname() {
		if (loginUser == null) {
			return "";
		}
		return loginUser.getNickname();
	}

	/**
	 * @return 返回用户 真实姓名
	 */
	public String getRealName() {
		if (loginUser == null) {
			return "";
		}
		return loginUser.getRealname();
	}

	/**
	 * @return 返回用户 token
	 */
	public String getToken() {
		if (loginUser == null) {
			return "";
		}
		// Reads the same field as getUser_play_token, so "token" and "user_play_token" are one
		// value under two names.
		return loginUser.getUser_play_token();
	}

	/**
	 * @return 返回用户 uid
	 */
	public String getUid() {
		if (loginUser == null) {
			return "";
		}
		return loginUser.getUid();
	}

	/**
	 * @return 返回用户 用户token
	 */
	public String getUser_play_token() {
		if (loginUser == null) {
			return "";
		}
		return loginUser.getUser_play_token();
	}

	/**
	 * Sends the offline notice while the tokens are still set, then replaces rather than clears the
	 * LoginUser, so any reference held elsewhere keeps the old values.
	 */
	public void offLine(Context mContext) {
		XTApiFactory.getInstance().offline();
		loginUser = new LoginUser();
	}

	/**
	 * An int has no null case, so this setter applies whenever loginUser exists, including a code
	 * of 0.
	 */
	public void setCode(int code) {
		if (loginUser != null) {
			loginUser.setCode(code);
		}
	}

	/**
	 * A null argument keeps the old value, so these setters cannot blank a field; only offLine
	 * resets the fields.
	 */
	public void setIdCard(String idcard) {
		if (loginUser != null && idcard != null) {
			loginUser.setIdcard(idcard);
		}
	}

	public void setNickname(String nickname) {
		if (loginUser != null && nickname != null) {
			loginUser.setNickname(nickname);
		}
	}

	public void setRealName(String realName) {
		if (loginUser != null && realName != null) {
			loginUser.setRealname(realName);
		}
	}

	/**
	 * Writes the same field as setUser_play_token, so whichever of the two runs last wins.
	 */
	public void setToken(String token) {
		if (loginUser != null && token != null) {
			loginUser.setUser_play_token(token);
		}

	}

	public void setUid(String uid) {
		if (loginUser != null && uid != null) {
			loginUser.setUid(uid);
		}
	}

	public void setUser_play_token(String user_play_token) {
		if (loginUser != null && user_play_token != null) {
			loginUser.setUser_play_token(user_play_token);
		}
	}

}
