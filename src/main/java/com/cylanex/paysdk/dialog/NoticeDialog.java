/*
 * Shows a frameless, non-cancelable dialog whose title comes from the fragment arguments and whose
 * body is a WebView loading the address stored under "herf". Callers chain setters on the nested
 * Builder, which fills one Bundle and keeps two click listeners, then call show, which creates the
 * dialog, attaches both, and adds it through a fragment transaction. onCreate picks the theme,
 * onCreateView binds the views and forwards the close icon and submit clicks to the listeners, and
 * onStart sizes the window from the screen's shorter side.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.utils.LogUtils;

/**
 * 提示框
 */
public class NoticeDialog extends XTBaseDialog {

	private static final String TAG = "NoticeDialog";
	private TextView tvTitle;
	private WebView tvContent;
	private ImageView tvCancel;
	private TextView tvSubmit;
	private CharSequence title, content;
	private String herf;
	/**
	 * Set by Builder.create before the dialog is added; they live only in fields, not in the
	 * arguments, so an instance rebuilt by the framework has none and its buttons do nothing.
	 */
	private View.OnClickListener mCancleClick, mConfirmClick;
	private Context mContent;

	public NoticeDialog() {
	}

	/**
	 * The context is kept for use by this instance; the framework re-creates fragments through the
	 * no-argument constructor above, and such a dialog closes itself (XTBaseDialog).
	 */
	public NoticeDialog(Context mContent){
		this.mContent = mContent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStyle turns the theme name into the int that setStyle needs; STYLE_NO_FRAME drops the
		// default dialog frame so the inflated layout draws its own.
		setStyle(DialogFragment.STYLE_NO_FRAME,
				getStyle("XtTranslucentNoTitle"));
	}

	/**
	 * <p>创建显示的view，这其是通过从相应的layout的xml文件中加载的</p>
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e(TAG, "onCreateView");
		View view = inflater.inflate(getLayout("xt_dialog_notice"),container, false);
		tvTitle = (TextView) view.findViewById(getId("xt_tv_title"));
		tvContent = (WebView) view.findViewById(getId("xt_tv_content"));
		tvCancel = (ImageView) view.findViewById(getId("xt_tv_confirm_cancel"));
		tvSubmit = (TextView) view.findViewById(getId("xt_tv_confirm_submit"));
		// Arguments are absent when the dialog is made directly instead of through Builder; then
		// the views keep their layout defaults and no page loads, but the click listeners below
		// are still wired.
		Bundle arg = getArguments();
		if (arg != null) {
			// Title and content are written as CharSequence by the builder and read back the same
			// way; the address is read as a String.
			title = arg.getCharSequence("title");
			content = arg.getCharSequence("content");
			herf = arg.getString("herf");
			tvTitle.setText(title);
			WebSettings webSettings = tvContent.getSettings();
			// 如果访问的页面中要与Javascript交互，则web view必须设置支持Javascript
			webSettings.setJavaScriptEnabled(true);
			// 设置WebView自适应屏幕大小
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			// 开启application Cache功能
			webSettings.setAppCacheEnabled(true);
			//设置不使用缓存
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// 允许JS自动打开窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setDisplayZoomControls(false);

			tvContent.setHorizontalScrollBarEnabled(false);//水平不显示
			tvContent.setVerticalScrollBarEnabled(false); //垂直不显示
			tvContent.setScrollbarFadingEnabled(false);

			// A client whose override returns the default false keeps pages the WebView navigates
			// to inside this dialog instead of handing them to another app.
			tvContent
					.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request) {
							return super.shouldOverrideUrlLoading(view, request);
						}
					});
			tvContent.loadUrl(herf);
		}
		// Neither button dismisses the dialog itself; each only forwards the click to its listener
		// when one was set.
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConfirmClick != null) {
					mConfirmClick.onClick(v);
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancleClick != null) {
					mCancleClick.onClick(v);
				}
			}
		});
		// With cancellation off, Back and outside touches no longer close the dialog, so the key
		// listener restores Back as a plain dismiss and returns true to consume the key.
		setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		// The size is written into the window attributes before super.onStart, which shows the
		// dialog, so the window opens at this size.
		Window window = getDialog().getWindow();
		WindowManager wm = window.getWindowManager();
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// Both branches scale only the shorter side, so the box keeps its size on rotation but
		// swaps ratios: on 1920x1080 landscape it is about 972 wide by 756 high, on 1080x1920
		// portrait about 756 wide by 972 high.
		if(point.x >= point.y){
			window.getAttributes().width = (int)  (point.y * 0.9f);
			window.getAttributes().height = (int) (point.y * 0.7f);
		}else{
			window.getAttributes().width = (int) (point.x * 0.7f);
			window.getAttributes().height = (int) (point.x * 0.9f);
		}
		window.setGravity(Gravity.CENTER);
		super.onStart();
	}

	/**
	 * Gathers arguments and listeners before any dialog exists; each setter returns the Builder
	 * for chaining, and calling a setter again replaces the earlier value.
	 */
	public static class Builder {
		private Bundle mmBundle = new Bundle();
		private View.OnClickListener mmCancleClick, mmConfirmClick;

		/**
		 * 设置标题
		 */
		@SuppressWarnings("all")
		public Builder setTtile(CharSequence charSequence) {
			mmBundle.putCharSequence("title", charSequence);
			return this;
		}

		/**
		 * 设置内容
		 */
		@SuppressWarnings("all")
		public Builder setContent(CharSequence charSequence) {
			mmBundle.putCharSequence("content", charSequence);
			return this;
		}

		@SuppressWarnings("all")
		public Builder setHerf(CharSequence charSequence) {
			mmBundle.putCharSequence("herf", charSequence);
			return this;
		}

		/**
		 * 点击取消按钮
		 */
		public Builder setOnCancleListener(View.OnClickListener cancleListener){
			this.mmCancleClick = cancleListener;
			return this;
		}
		
		/**
		 * 点击确定按钮
		 */
		public Builder setOnConfirmListener(View.OnClickListener listener){
			this.mmConfirmClick = listener;
			return this;
		}

		private NoticeDialog create(Context mConext) {
			NoticeDialog dialog = new NoticeDialog(mConext);
			dialog.setArguments(mmBundle);
			dialog.setmOnConfirmListener(mmConfirmClick);
			dialog.setmOnCancleListener(mmCancleClick);
			return dialog;
		}

		/**
		 * 弹出对话框
		 * @param mContent 上下文
		 * @param mFragmentManager FragmentManager
		 */
		public NoticeDialog show(Context mContent, FragmentManager mFragmentManager) {

			if (mFragmentManager == null) {
				LogUtils.e(TAG,
						"show error : fragment manager is null.");
				return null;
			}

			NoticeDialog dialog = create(mContent);
			LogUtils.d(TAG, "show ConfirmDialog");
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			// Added without a container under the tag "NoticeDialog", so it lives only as a dialog
			// window; commitAllowingStateLoss lets the commit go through even after the host saved
			// its state, at the cost of the dialog not being restored with it.
			ft.add(dialog, "NoticeDialog");
			ft.show(dialog);
			ft.commitAllowingStateLoss();
			return dialog;
		}

	}
	
	public void setmOnCancleListener(View.OnClickListener mCancleClick) {
		this.mCancleClick = mCancleClick;
	}
	
	public void setmOnConfirmListener(View.OnClickListener mConfirmClick) {
		this.mConfirmClick = mConfirmClick;
	}

}
