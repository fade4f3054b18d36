/*
 * Starts a payment for an order and keeps the order and its callback in a singleton, so the
 * payment screen can read them through order() and getPck(). pay refuses to continue, with a
 * toast, unless channel and game info has been read and both the main and sub-account tokens are
 * set. It then stores the callback and order, stamps the game and channel IDs and names into the
 * order, and opens XTChoosePayActivityOrder. mNetWorkCallback handles a "GetUserInfo" response: on
 * code 200 without a set security password it shows a dialog leading to MenuActivity; otherwise it
 * opens the same payment screen. Both paths use the Context saved by the last pay call.
 */
package com.cylanex.paysdk.bean.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cylanex.open.OrderInfo;
import com.cylanex.open.PayCallback;
import com.cylanex.paysdk.activity.MenuActivity;
import com.cylanex.paysdk.activity.XTChoosePayActivityOrder;
import com.cylanex.paysdk.bean.model.LoginSubUserModel;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.dialog.ConfirmDialog;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class XTPayModel {

	private static final String TAG = "MCPayModel";
	/**
	 * Set on each pay call and later used by the callback for toasts, the dialog and starting
	 * activities, so it refers to the most recent caller.
	 */
	private Context mContext;
	private ConfirmDialog confirmDialog;
	private PayCallback pck;
	/**
	 * Replaced on each accepted pay call; stays null until the first one succeeds.
	 */
	private OrderInfo currentOrderInfo = null;
	private static XTPayModel payModel;

	private XTPayModel() {
	}

	public static XTPayModel Instance() {
		if (payModel == null) {
			payModel = new XTPayModel();
		}
		return payModel;
	}

	public PayCallback getPck() {
		return pck;
	}

	public OrderInfo order() {
		return currentOrderInfo;
	}

	/**
	 * Replaces only the callback and leaves the current order in place.
	 */
	public void patchOrder(PayCallback pck) {
		this.pck = pck;
	}

	public void pay(Context mContext, OrderInfo currentOrderInfo, PayCallback pck) {
		this.mContext = mContext;
		ChannelAndGameInfo gameInfo = ChannelAndGameInfo.getInstance();
		if (!gameInfo.haveReadGameInfo()) {
			ToastUtil.show(mContext, "渠道信息异常");
			return;
		}

		LoginUserModel userInfo = LoginUserModel.getInstance();
		LoginSubUserModel userInfo2 = LoginSubUserModel.getInstance();
		LogUtils.e(TAG, "userInfo:" + !TextUtils.isEmpty(userInfo.getToken()) + "----->userInfo2:" + !TextUtils.isEmpty(userInfo2.getToken()));
		if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())
				|| userInfo2 == null || TextUtils.isEmpty(userInfo2.getToken())) {
			LogUtils.e(TAG, "用户未登录");
			ToastUtil.show(mContext, "用户未登录");
			return;
		}

		// Order and callback are stored only after both checks pass, so a rejected pay call keeps
		// the previous order and callback.
		this.pck = pck;
		this.currentOrderInfo = currentOrderInfo;
		// Writes straight into the caller's OrderInfo object, so the caller sees the game and
		// channel fields filled in as well.
		currentOrderInfo.setGameID(gameInfo.getGameId());
		currentOrderInfo.setGameName(gameInfo.getGameName());
		currentOrderInfo.setChannelID(gameInfo.getChannelId());
		currentOrderInfo.setChannelName(gameInfo.getChannelName());

		Intent intent = new Intent(mContext, XTChoosePayActivityOrder.class);
		mContext.startActivity(intent);

	}

	/**
	 * Acts only on responses tagged "GetUserInfo"; other tags are logged on success and otherwise
	 * ignored.
	 */
	NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

		@Override
		public void onCancelled(Callback.CancelledException cex, String requestTag) {
			if (requestTag.equals("GetUserInfo")) {
				LogUtils.i(TAG, "onCancelled:");
			}
		}

		@Override
		public void onFailure(String msg, String requestTag) {
			if (requestTag.equals("GetUserInfo")) {
				LogUtils.i(TAG, requestTag + "--->onFailure:  " + msg);
				ToastUtil.show(mContext, "网络异常");
			}
		}

		@Override
		public void onSuccess(String result, String requestTag) {
			LogUtils.i(TAG, requestTag + ":请求成功:" + result);
			if (requestTag.equals("GetUserInfo")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject data = jsonObject.optJSONObject("data");
					int code = jsonObject.optInt("code");
					if (code == 200) {
						int has_password = data.optJSONObject("userInfo").optInt("has_password");
						// A missing has_password reads as 0 through optInt, so it is treated the
						// same as "not set" and triggers the prompt.
						if (has_password != 1) {
							ToastUtil.show(mContext, "未设置安全密码");
							// 设置安全密码
							Activity activity = (Activity) mContext;
							confirmDialog = new ConfirmDialog.Builder().setContent("还未设置安全密码，现在去设置？").setTtile("设置安全密码")
									.setOnCancleListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (confirmDialog != null)
												confirmDialog.dismiss();
										}
									}).setOnConfirmListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(mContext, MenuActivity.class);
											// NEW_TASK lets the menu screen start from the saved
											// Context.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											mContext.startActivity(intent);

											if (confirmDialog != null)
												confirmDialog.dismiss();
										}
									}).show(mContext, activity.getFragmentManager());
							// Returns so the payment screen is opened only when the password is
							// already set; after setting one, the user has to start the payment
							// again.
							return;
						}
						Intent intent = new Intent(mContext, XTChoosePayActivityOrder.class);
						mContext.startActivity(intent);
					} else {
						// 获取用户信息失败

						LogUtils.e(TAG, "个人信息获取失败" + jsonObject.optString("msg"));
					}

				} catch (JSONException e) {
					// Parse errors are only logged, so the user gets no toast and no screen opens.
					LogUtils.e(TAG, "个人信息获取异常");
					e.printStackTrace();
				}
			}

		}
	};
}
