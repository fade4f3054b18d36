/*
 * Shows one recommended game's icon, name, file size and introduction, taken from the serializable
 * "recommendGameBean" extra, and also reads a GameActivity from the "gameContext" extra. onCreate
 * finds the views, attaches the back handler and then fills the fields; onNewIntent reads both
 * extras again and refills the same views. The back text calls the static
 * GameActivity.hideFrameLayoutFull.
 */
package com.cylanex.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.RecommendGameBean;
import com.cylanex.paysdk.utils.Utils;

public class RecommendInfoActivity extends XTBaseActivity {

	private static String TAG = "RecommendInfoActivity";

	private TextView tvBack;
	private ImageView ivGameIcon;
	private TextView tvGameName;
	private TextView tvGameSize;
	private TextView tvGameSynopsis;
	private TextView tvDownload;
	//游戏接口对象
	private GameActivity gameActivity;
	private RecommendGameBean recommendGameBean;

	private void initView() {
		tvBack = (TextView) findViewById(getId("xt_tv_back"));
		ivGameIcon = (ImageView) findViewById(getId("xt_iv_icon"));
		tvGameName = (TextView) findViewById(getId("xt_tv_game_name"));
		tvGameSize = (TextView) findViewById(getId("xt_tv_game_size"));
		tvGameSynopsis = (TextView) findViewById(getId("xt_tv_game_synopsis"));
		tvDownload = (TextView) findViewById(getId("xt_tv_to_info"));
	}

	private void initListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameActivity.hideFrameLayoutFull();
			}
		});
	}

	private void initData() {
		// Needs recommendGameBean to be set, so both onCreate and onNewIntent read the extra
		// before calling this method.
		Utils.fillImage(ivGameIcon,recommendGameBean.getIcon());
		tvGameName.setText(recommendGameBean.getName());
		tvGameSize.setText(recommendGameBean.getFilesize());
		tvGameSynopsis.setText(recommendGameBean.getIntroduction());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("xt_activity_recommend_info"));
		// Both extras are read before initData runs, since initData fills every field from the
		// bean.
		gameActivity = (GameActivity) this.getIntent().getSerializableExtra("gameContext");
		recommendGameBean = (RecommendGameBean) this.getIntent().getSerializableExtra("recommendGameBean");
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent runs first so that getIntent returns the new intent and its extras.
		gameActivity = (GameActivity) this.getIntent().getSerializableExtra("gameContext");
		recommendGameBean = (RecommendGameBean) this.getIntent().getSerializableExtra("recommendGameBean");
		initData();
	}
}
