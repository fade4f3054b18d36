/*
 * Shows recommended games fetched page by page with a POST request: the first five entries become
 * banner images and the rest fill a pull-to-refresh list. The first page loads on create, pulling
 * down reloads page 1, and pulling up asks for the next page. All three requests share one
 * callback, whose tag decides whether the shared game list is replaced or extended; the banner and
 * the list adapter are then both rebuilt from that list. Tapping a banner image or a row opens the
 * game's URL through an ACTION_VIEW intent, and rows do this only after a GameActivity has been
 * set through the static setContext.
 */
package com.cylanex.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cylanex.paysdk.adapter.RecommendAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.RecommendGameBean;
import com.cylanex.paysdk.callback.ImageClickCallback;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.view.ImageBannerFragemntLayout;
import com.cylanex.paysdk.view.spring.SimpleFooter;
import com.cylanex.paysdk.view.spring.SimpleHeader;
import com.cylanex.paysdk.view.spring.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class RecommendActivity extends XTBaseActivity {

	private static String TAG = "RecommendActivity";
	// 容器
	private FrameLayout frameLayoutGroup;
	/**
	 * Banner showing the background images of the first five games; its height is set from its
	 * measured width once layout has run.
	 */
	private ImageBannerFragemntLayout imageBannerFragemntLayout;
	//上下滑动刷新控件
	private SpringView springView;
	//游戏列表
	private ListView listView;
	//游戏列表适配器
	private RecommendAdapter recommendAdapter;
	//游戏列表数据对象
	private List<RecommendGameBean> list = new ArrayList<>();
	//页数
	private int page = 1;
	/**
	 * Created with this activity as parent and single-activity mode on; onCreate hands it the
	 * saved state.
	 */
	final LocalActivityManager localActivityManager = new LocalActivityManager(this,
			true);
	/**
	 * Static, so it is shared by every instance and can be set through setContext before this
	 * activity exists; row clicks do nothing while it is null.
	 */
	private static GameActivity gameActivity;

	private void initView() {
		frameLayoutGroup = (FrameLayout) findViewById(getId("frameLayout_recommend_group"));
		imageBannerFragemntLayout = (ImageBannerFragemntLayout) findViewById(getId("xt_image_banner_fl"));
		// Posting defers the resize until after layout, when getWidth returns the real width
		// instead of 0.
		imageBannerFragemntLayout.post(new Runnable() {
			@Override
			public void run() {
				int width = imageBannerFragemntLayout.getWidth();
				int height = imageBannerFragemntLayout.getHeight();
				LogUtils.e(TAG,"width:"+width+"    height:"+height);
				ViewGroup.LayoutParams params = imageBannerFragemntLayout.getLayoutParams();
				params.width = width;
				// Height is width times 9/16, truncated: a width of 1080 gives 607.5, stored as
				// 607.
				params.height = (int)(width*0.5625);
				imageBannerFragemntLayout.setLayoutParams(params);
				LogUtils.e(TAG,"width2222:"+params.width+"    height2222:"+params.height);
			}
		});
		springView = (SpringView) findViewById(getId("xt_recommend_spring_view"));
		listView = (ListView) findViewById(getId("xt_recommend_list_view"));
		springView.setType(SpringView.Type.FOLLOW);
		// The listener routes pull-down to refrshData and pull-up to loadMore.
		springView.setListener(onFreshListener);
		springView.setHeader(new SimpleHeader(this));
		springView.setFooter(new SimpleFooter(this));
		recommendAdapter = new RecommendAdapter(this);
		listView.setAdapter(recommendAdapter);
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter only holds list entries from index 5 onward, so row 0 is list entry
				// 5 and row 3 is entry 8.
				RecommendGameBean recommendGameBean = list.get(position+5);
				// A blank URL only logs; a non-blank one is parsed and handed to the system to
				// open.
				if (gameActivity!=null){
					String url = recommendGameBean.getUrl();
					if (!TextUtils.isEmpty(url)){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					}else {
						LogUtils.e(TAG,"该游戏暂无详情跳转链接");
					}
				}
			}
		});

		imageBannerFragemntLayout.setImageClick(new ImageClickCallback() {
			@Override
			public void imageClick(int index) {
				// Banner images are built from list entries 0 to 4 in order, so banner index i is
				// list entry i.
				String url = list.get(index).getUrl();
				if (!TextUtils.isEmpty(url)){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		// The first load is the same request as a refresh, sent with the "gameList" tag.
		loadData();
	}

	/**
	 * 上下滑动刷新控件监听
	 */
	SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
		@Override
		public void onRefresh() {
			refrshData();
		}

		@Override
		public void onLoadmore() {
			loadMore();
		}
	};


	/**
	 * 加载推荐游戏数据
	 */
	private void loadData() {
		page = 1;
		Map<String, String> map = new HashMap<>();
		map.put("game_type","1");
		map.put("page",page+"");
		// The last argument is the tag handed back as the tag parameter of the callback, which
		// picks the parsing branch.
		HttpCom.POST(NetRequestURL.gameList,mNetworkCallback,map,"gameList");
	}

	/**
	 * 加载更多数据
	 */
	private void loadMore() {
		// The page is increased before the request; a failed, cancelled or empty load lowers it
		// again.
		page++;
		Map<String, String> map = new HashMap<>();
		map.put("game_type","1");
		map.put("page",page+"");
		HttpCom.POST(NetRequestURL.gameList,mNetworkCallback,map,"gameListLoadMore");
	}

	/**
	 * 刷新数据
	 */
	private void refrshData() {
		page = 1;
		Map<String, String> map = new HashMap<>();
		map.put("game_type","1");
		map.put("page",page+"");
		HttpCom.POST(NetRequestURL.gameList,mNetworkCallback,map,"gameListRefresh");
	}

	public static void setContext(GameActivity gameActivity){
		RecommendActivity.gameActivity = gameActivity;
	}

	NetWorkCallback mNetworkCallback = new NetWorkCallback() {

		@Override
		public void onSuccess(String result,String tag) {
			// Both the refresh and the load-more animations stop before any parsing, whatever the
			// tag or outcome.
			springView.onFinishFreshAndLoad();
			// "gameList" and "gameListRefresh" parse in the same way and replace the list;
			// "gameListLoadMore" appends to it instead.
			if (tag.equals("gameList")){
				try {
					JSONObject object = new JSONObject(result);
					// optInt returns 0 when "code" is missing, so such a reply goes to the branch
					// that shows the server's "msg".
					int code = object.optInt("code");
					if (code==200){
						// getJSONObject throws when "data" is missing; the catch below logs it and
						// leaves the list, banner and adapter unchanged.
						JSONObject jsonObject = object.getJSONObject("data");
						int total = jsonObject.optInt("total");
						JSONArray array = jsonObject.optJSONArray("list");
						if (array!=null &&array.length()>0){
							List<RecommendGameBean> listTmp = new ArrayList<>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject tmpObject = array.optJSONObject(i);
								RecommendGameBean bean = new RecommendGameBean();
								bean.setId(tmpObject.optInt("id"));
								bean.setName(tmpObject.optString("name"));
								bean.setFeatures(tmpObject.optString("features"));
								bean.setIcon(tmpObject.optString("icon"));
								bean.setIntroduction(tmpObject.optString("introduction"));
								bean.setFilesize(tmpObject.optString("filesize"));
								bean.setBackground(tmpObject.optString("background"));
								bean.setUrl(tmpObject.optString("url"));
								listTmp.add(bean);
							}
							// The list is cleared only after the whole page has parsed, so a page
							// that fails to parse leaves the old data in place.
							list.clear();
							list.addAll(listTmp);
							initBanner(list);
							List<RecommendGameBean> listTmp2 = new ArrayList<>();
							// With 7 games the banner gets entries 0 to 4 and the adapter gets
							// copies of entries 5 and 6; with 5 or fewer the adapter gets an empty
							// list.
							if (list.size()>5){
								for (int i = 5; i <list.size() ; i++) {
									// Each row bean is a new object copied field by field, so the
									// adapter's beans are separate objects from those in list.
									RecommendGameBean bean = new RecommendGameBean();
									bean.setId(list.get(i).getId());
									bean.setName(list.get(i).getName());
									bean.setFeatures(list.get(i).getFeatures());
									bean.setIcon(list.get(i).getIcon());
									bean.setIntroduction(list.get(i).getIntroduction());
									bean.setFilesize(list.get(i).getFilesize());
									bean.setBackground(list.get(i).getBackground());
									bean.setUrl(list.get(i).getUrl());
									listTmp2.add(bean);
								}
							}
							recommendAdapter.setData(listTmp2);
						}else {
							// An empty first page keeps whatever list, banner and rows were
							// already shown.
							ToastUtil.show(RecommendActivity.this,"暂无推荐游戏");
						}
					}else {
						ToastUtil.show(RecommendActivity.this,object.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.logerE(TAG,"推荐游戏数据解析异常:"+e.getMessage());
				}
			}
			if (tag.equals("gameListRefresh")){
				try {
					JSONObject object = new JSONObject(result);
					int code = object.optInt("code");
					if (code==200){
						JSONObject jsonObject = object.getJSONObject("data");
						int total = jsonObject.optInt("total");
						JSONArray array = jsonObject.optJSONArray("list");
						if (array!=null &&array.length()>0){
							List<RecommendGameBean> listTmp = new ArrayList<>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject tmpObject = array.optJSONObject(i);
								RecommendGameBean bean = new RecommendGameBean();
								bean.setId(tmpObject.optInt("id"));
								bean.setName(tmpObject.optString("name"));
								bean.setFeatures(tmpObject.optString("features"));
								bean.setIcon(tmpObject.optString("icon"));
								bean.setIntroduction(tmpObject.optString("introduction"));
								bean.setFilesize(tmpObject.optString("filesize"));
								bean.setBackground(tmpObject.optString("background"));
								bean.setUrl(tmpObject.optString("url"));
								listTmp.add(bean);
							}
							list.clear();
							list.addAll(listTmp);
							initBanner(list);
							List<RecommendGameBean> listTmp2 = new ArrayList<>();
							if (list.size()>5){
								for (int i = 5; i <list.size() ; i++) {
									RecommendGameBean bean = new RecommendGameBean();
									bean.setId(list.get(i).getId());
									bean.setName(list.get(i).getName());
									bean.setFeatures(list.get(i).getFeatures());
									bean.setIcon(list.get(i).getIcon());
									bean.setIntroduction(list.get(i).getIntroduction());
									bean.setFilesize(list.get(i).getFilesize());
									bean.setBackground(list.get(i).getBackground());
									bean.setUrl(list.get(i).getUrl());
									listTmp2.add(bean);
								}
							}
							recommendAdapter.setData(listTmp2);
						}else {
							// An empty refresh also keeps the current data rather than clearing
							// it.
							ToastUtil.show(RecommendActivity.this,"暂无推荐游戏");
						}
					}else {
						ToastUtil.show(RecommendActivity.this,object.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.logerE(TAG,"推荐游戏数据解析异常:"+e.getMessage());
				}
			}
			if (tag.equals("gameListLoadMore")){
				try {
					JSONObject object = new JSONObject(result);
					int code = object.optInt("code");
					if (code==200){
						JSONObject jsonObject = object.getJSONObject("data");
						int total = jsonObject.optInt("total");
						JSONArray array = jsonObject.optJSONArray("list");
						if (array!=null &&array.length()>0){
							List<RecommendGameBean> listTmp = new ArrayList<>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject tmpObject = array.optJSONObject(i);
								RecommendGameBean bean = new RecommendGameBean();
								bean.setId(tmpObject.optInt("id"));
								bean.setName(tmpObject.optString("name"));
								bean.setFeatures(tmpObject.optString("features"));
								bean.setIcon(tmpObject.optString("icon"));
								bean.setIntroduction(tmpObject.optString("introduction"));
								bean.setFilesize(tmpObject.optString("filesize"));
								bean.setBackground(tmpObject.optString("background"));
								bean.setUrl(tmpObject.optString("url"));
								listTmp.add(bean);
							}
							// The new page is appended; the banner is rebuilt from the same first
							// five entries and the adapter is handed the whole tail from index 5,
							// not only the new rows.
							list.addAll(listTmp);
							initBanner(list);
							List<RecommendGameBean> listTmp2 = new ArrayList<>();
							if (list.size()>5){
								for (int i = 5; i <list.size() ; i++) {
									RecommendGameBean bean = new RecommendGameBean();
									bean.setId(list.get(i).getId());
									bean.setName(list.get(i).getName());
									bean.setFeatures(list.get(i).getFeatures());
									bean.setIcon(list.get(i).getIcon());
									bean.setIntroduction(list.get(i).getIntroduction());
									bean.setFilesize(list.get(i).getFilesize());
									bean.setBackground(list.get(i).getBackground());
									bean.setUrl(list.get(i).getUrl());
									listTmp2.add(bean);
								}
							}
							recommendAdapter.setData(listTmp2);
						}else {
							// An empty page shows the end-of-list toast and gives its page back.
							page--;
							ToastUtil.show(RecommendActivity.this,"已经到底了~");
						}
					}else {
						ToastUtil.show(RecommendActivity.this,object.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.logerE(TAG,"推荐游戏数据解析异常:"+e.getMessage());
				}
			}
		}

		@Override
		public void onFailure(String msg,String tag) {
			// Failure and cancel stop the refresh animation and log; the list is left as it is and
			// a failed load-more gives its page back.
			springView.onFinishFreshAndLoad();
			if (tag.equals("gameListLoadMore")) {
				page--;
			}
			LogUtils.logerI(TAG,tag+"："+msg);
		}

		@Override
		public void onCancelled(Callback.CancelledException cex, String tag) {
			springView.onFinishFreshAndLoad();
			if (tag.equals("gameListLoadMore")) {
				page--;
			}
			LogUtils.logerI(TAG,tag+"请求取消");
		}
	};

	private void initBanner(List<RecommendGameBean> list) {
		// Removing the old banner first keeps images from an earlier load from piling up; with an
		// empty list the banner stays cleared.
		imageBannerFragemntLayout.removeBanner();
		if (list.size()>0){
			List<String> urlList = new ArrayList<>();
			// The banner is capped at five images: 8 games give 5 URLs and 3 games give 3.
			if (list.size()>5){
				for (int i = 0; i <5 ; i++) {
					urlList.add(list.get(i).getBackground());
				}
			}else {
				for (int i = 0; i <list.size() ; i++) {
					urlList.add(list.get(i).getBackground());
				}
			}
			imageBannerFragemntLayout.addBitmaps(urlList);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent; nothing on this screen
		// reloads because of it.
		setIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("xt_activity_recommend"));
		localActivityManager.dispatchCreate(savedInstanceState);
		// Views must be found before initListener attaches handlers to them, and before initData
		// starts the request whose callback uses springView and the adapter.
		initView();
		initListener();
		initData();
	}
}
