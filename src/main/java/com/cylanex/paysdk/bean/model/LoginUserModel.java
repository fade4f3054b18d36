/*
 * Keeps the main account's profile in a UserInfoBean behind a lazily created singleton. Getters
 * return "" or 0 when userInfo is null, and string setters skip null arguments. A non-empty token
 * is taken to mean the user is logged in. clearUserLoginInfo shows a not-logged-in toast when the
 * token is empty; otherwise it resets the bean and shows a logged-out toast. Unlike the
 * sub-account model, offLine here makes no API call and only replaces the bean. OffLineModel and
 * XTPayModel both read this token to decide whether a payment or offline request may proceed.
 */
package com.cylanex.paysdk.bean.model;

import android.content.Context;

import com.cylanex.paysdk.bean.UserInfoBean;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

/**
 * 登录后，自己的个人信息
 */
public class LoginUserModel {

	public UserInfoBean userInfo = null;

	public LoginUserModel() {

		userInfo = new UserInfoBean();

	}

	private static LoginUserModel instance;

	/**
	 * Lazily creates one shared instance and returns it on every later call.
	 */
	public static LoginUserModel getInstance() {
		if (instance == null) {
			instance = new LoginUserModel();
		}
		return instance;
	}

	/**
	 * 清理用户登录信息
	 */
	public void clearUserLoginInfo(Context mContext) {
		// Checks for a login before resetting, so a repeated logout only toasts "not logged in"
		// and does not replace the bean again.
		if (TextUtils.isEmpty(LoginUserModel.getInstance().getToken())) {
			ToastUtil.show(mContext, "用户未登录");
			return;
		}
		// The reset runs before the toast, so the user is shown a logout only after the token has
		// already been cleared.
		offLine(mContext);
		ToastUtil.show(mContext, "已退出登录");
	}

	/**
	 * @return 返回用户 邮箱
	 */
	public String getEmail() {
		if (userInfo == null) {
			return "";
		}
		return userInfo.getEmail();
	}

	/**
	 * @return 返回用户 Expires In
	 */
	public int getExpires_in() {
		if (userInfo == null) {
			return 0;
		}
		return userInfo.getExpires_in();
	}

	/**
	 * @return 返回用户 身份证
	 */
	public String getIdcard() {
		if (userInfo == null) {
			return "";
		}
		return userInfo.getIdcard();
	}

	/**
	 * @return 返回用户 手机号码
	 */
	public String getMobile() {
		if (userInfo == null) {
			return "";
		}
		return userInfo.getMobile();
	}

	/**
	 * @return 返回用户 用户昵称
	 */
	public String getNickname() {
		if (userInfo == null) {
			return "";
		}
		return userInfo.getNickname();
	}

	/**
	 * @return 返回用户 头像
	 */
	public String getPortrait() {
		if (userInfo == null) {
			return "";
		}
		return userInfo.getPortrait();
	}

	/**
	 * @return 返回用户 积分
	 */
	public int getScore() {
		if (userInfo == null) {
			return 0;
		}
		return userInfo.getScore();
	}

	/**
	 * @return 返回用户 token
	 */
	public String getToken() {
		if (userInfo == null) {
			return "";
		}
		return userInfo.getToken();
	}

	/**
	 * @return 返回用户 用户名
	 */
	public String getUsername() {
		if (userInfo == null) {
			return "";
		}
		return userInfo.getUsername();
	}

	/**
	 * Swaps in a new bean rather than clearing fields, so afterwards the getters return whatever a
	 * fresh UserInfoBean holds; references to the old bean keep the old values.
	 */
	public void offLine(Context mContext) {
		userInfo = new UserInfoBean();
	}

	public void setEmail(String email) {

		// A null email is ignored, so passing null leaves the stored email unchanged rather than
		// clearing it.
		if (userInfo != null && email != null) {
			userInfo.setEmail(email);
		}
	}

	/**
	 * Int fields have no null check, so any value, including 0, overwrites the stored one.
	 */
	public void setExpires_in(int expires_in) {

		if (userInfo != null) {
			userInfo.setExpires_in(expires_in);
		}
	}

	public void setIdcard(String idcard) {
		if (userInfo != null && idcard != null) {
			userInfo.setIdcard(idcard);
		}
	}

	public void setMobile(String mobile) {
		if (userInfo != null && mobile != null) {
			userInfo.setMobile(mobile);
		}

	}

	public void setNickname(String nickname) {
		if (userInfo != null && nickname != null) {
			userInfo.setNickname(nickname);
		}
	}

	public void setPortrait(String portrait) {
		if (userInfo != null && portrait != null) {
			userInfo.setPortrait(portrait);
		}
	}

	public void setScore(int score) {
		if (userInfo != null) {
			userInfo.setScore(score);
		}
	}

	public void setToken(String token) {
		if (userInfo != null && token != null) {
			userInfo.setToken(token);
		}
	}

	public void setUsername(String username) {
		if (userInfo != null && username != null) {
			userInfo.setUsername(username);
		}
	}

}
