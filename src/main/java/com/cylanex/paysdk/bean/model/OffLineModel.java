/*
 * Asks the server to take the user offline, but only when both the main account and the
 * sub-account hold a token. The request posts the main account's token under the tag
 * "getUserLogintimeSum". The callback only logs the server's code and message: failures and
 * cancellations are ignored, and local login state is left as it is.
 */
package com.cylanex.paysdk.bean.model;

import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class OffLineModel {

	private static OffLineModel instance;

	public static OffLineModel getInstance() {
		if (instance == null) {
			instance = new OffLineModel();
		}
		return instance;
	}

	private String TAG = "OffLineModel";

	/**
	 * 请求用户下线
	 */
	public void requestOffLine() {
		LoginUserModel loginUserModel = LoginUserModel.getInstance();
		LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
		// getInstance never returns null here, so the check comes down to the two tokens; if
		// either is empty the request is skipped and only a log line is written.
		if (loginUserModel==null||loginSubUserModel==null||TextUtils.isEmpty(loginUserModel.getToken())||TextUtils.isEmpty(loginSubUserModel.getToken())) {
			LogUtils.e(TAG,"用户未登录！");
			return;
		}
		HashMap<String, String> map = new HashMap<>();
		// Only the main account's token is sent; the sub-account token is checked above but not
		// posted.
		map.put("token", loginUserModel.getToken());
		HttpCom.POST(NetRequestURL.getUserLogintimeSum, new NetWorkCallback() {

			@Override
			public void onCancelled(Callback.CancelledException cex, String requestTag) {
			}

			@Override
			public void onFailure(String msg, String requestTag) {
			}

			@Override
			public void onSuccess(String result, String requestTag) {
				// The tag must match the one passed to POST below, or the response is ignored.
				if ("getUserLogintimeSum".equals(requestTag)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("msg");
						jsonObject.optJSONObject("data");
						// Only code 200 counts as success; any other code, or a missing one
						// (optInt gives 0), is logged as a failure with the server's msg.
						if (code == 200) {
							LogUtils.e(TAG,"请求下线成功："+msg);
						} else {
							LogUtils.e(TAG,"请求下线失败："+msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, map, "getUserLogintimeSum");
	}
}
