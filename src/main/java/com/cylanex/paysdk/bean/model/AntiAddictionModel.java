/*
 * Fetches the anti-addiction notice for the logged-in player through one lazily created instance.
 * requestAntiAddictionInfo checks both login tokens, posts the main token, and on a code 200 reply
 * forwards a non-empty data.announcement to the game's callback. Failures, other codes and bad
 * JSON are only logged; nothing is retried or returned to the caller.
 */
package com.cylanex.paysdk.bean.model;

import com.cylanex.open.AnnounceTimeCallBack;
import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Anti-addiction information of the logged-in player. A time announcement in the answer
 * (data.announcement, e.g. how long the player has played today) goes to the game's
 * AnnounceTimeCallBack registered through XTApiFactory.initAnnounceTimeCallBack.
 */
public class AntiAddictionModel {

	private static AntiAddictionModel instance;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static AntiAddictionModel getInstance() {
		if (instance == null) {
			instance = new AntiAddictionModel();
		}
		return instance;
	}

	private String TAG = "AntiAddictionModel";

	/**
	 * 请求防沉迷信息
	 */
	public void requestAntiAddictionInfo() {
		LoginUserModel loginUserModel = LoginUserModel.getInstance();
		LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
		// Like the offline notice: both the main and the sub-account token must be present.
		if (loginUserModel == null || loginSubUserModel == null || TextUtils.isEmpty(loginUserModel.getToken()) || TextUtils.isEmpty(loginSubUserModel.getToken())) {
			LogUtils.e(TAG, "用户未登录！");
			return;
		}
		HashMap<String, String> map = new HashMap<>();
		// Only the main account token is sent, although the check above also requires a
		// sub-account token.
		map.put("token", loginUserModel.getToken());
		HttpCom.POST(NetRequestURL.getAntiAddictionInfo, new NetWorkCallback() {

			@Override
			public void onCancelled(Callback.CancelledException cex, String requestTag) {
			}

			@Override
			public void onFailure(String msg, String requestTag) {
				LogUtils.e(TAG, "请求防沉迷信息失败：" + msg);
			}

			@Override
			public void onSuccess(String result, String requestTag) {
				// The tag passed to POST comes back here, and a reply under any other tag is
				// ignored.
				if ("getAntiAddictionInfo".equals(requestTag)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("msg");
						if (code == 200) {
							JSONObject data = jsonObject.optJSONObject("data");
							// A missing data object becomes an empty announcement, so the callback
							// is skipped instead of a null being dereferenced.
							String announcement = data == null ? "" : data.optString("announcement");
							AnnounceTimeCallBack callBack = XTApiFactory.getInstance().getAnnounceTimeCallBack();
							// The callback is optional: if the game never registered one, the
							// announcement is dropped without a log.
							if (!TextUtils.isEmpty(announcement) && callBack != null) {
								callBack.onAnnounceTime(announcement);
							}
						} else {
							LogUtils.e(TAG, "请求防沉迷信息失败：" + msg);
						}
					} catch (JSONException e) {
						// A malformed body is only printed, and no failure reaches the game.
						e.printStackTrace();
					}
				}
			}
		}, map, "getAntiAddictionInfo");
	}
}
