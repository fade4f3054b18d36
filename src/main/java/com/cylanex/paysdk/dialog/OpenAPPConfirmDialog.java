/*
 * Shows a frameless confirm box with a title, a text body and two text buttons, filled from
 * fragment arguments that the nested Builder stores before show adds the dialog through a fragment
 * transaction. Builder keeps the two click listeners and hands them over in create; onCreateView
 * binds the views and forwards each button click to its listener, and onStart sizes the window
 * from the screen's shorter side. Cancellation is off and no key listener is set, so Back and
 * outside touches leave the box open.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.utils.LogUtils;

/**
 * 打开应用确认框
 */
public class OpenAPPConfirmDialog extends XTBaseDialog {

	private static final String TAG = "OpenAPPConfirmDialog";
	private TextView tvTitle, tvContent, tvCancel, tvSubmit;
	/**
	 * Filled by Builder.create; as plain fields they are not saved with the fragment, so a rebuilt
	 * instance has no listeners.
	 */
	private View.OnClickListener mCancleClick, mConfirmClick;
	private Context mContent;

	public OpenAPPConfirmDialog() {
	}

	public OpenAPPConfirmDialog(Context mContent){
		this.mContent = mContent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// getLayout and getId turn resource names into the int ids that inflate and findViewById
		// need.
		View view = inflater.inflate(getLayout("xt_dialog_confirm_open_app"),container, false);
		tvTitle = (TextView) view.findViewById(getId("xt_tv_title"));
		tvContent = (TextView) view.findViewById(getId("xt_tv_content"));
		tvCancel = (TextView) view.findViewById(getId("xt_tv_confirm_cancel"));
		tvSubmit = (TextView) view.findViewById(getId("xt_tv_confirm_submit"));
		Bundle arg = getArguments();
		if (arg != null) {
			// The builder stores CharSequence values, read back as such, so styled text keeps its
			// spans.
			CharSequence title = arg.getCharSequence("title");
			CharSequence content = arg.getCharSequence("content");
			tvTitle.setText(title);
			tvContent.setText(content);
		}
		// Neither button dismisses the dialog; the caller's listeners must call dismiss when they
		// are done.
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
		setCancelable(false);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		Window window = getDialog().getWindow();
		WindowManager wm = window.getWindowManager();
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// On 1920x1080 landscape the width is 1080*0.7*1.1, about 831, and the height 432; on
		// 1080x1920 portrait the width is 756 and the height 432, so only landscape gets the extra
		// tenth of width.
		if(point.x >= point.y){
			window.getAttributes().width = (int)  (point.y * 0.7f * 1.1);
			window.getAttributes().height = (int) (point.y * 0.4f);
		}else{
			window.getAttributes().width = (int) (point.x * 0.7f);
			window.getAttributes().height = (int) (point.x * 0.4f);
		}
		window.setGravity(Gravity.CENTER);
		super.onStart();
	}
	
	public static class Builder {

		/**
		 * One Bundle per Builder; create hands this same instance to the dialog as its arguments,
		 * so it carries whatever the setters stored before show.
		 */
		private Bundle mmBundle = new Bundle();
		private View.OnClickListener mmCancleClick, mmConfirmClick;

		/**
		 * 设置标题
		 */
		public Builder setTtile(CharSequence charSequence) {
			mmBundle.putCharSequence("title", charSequence);
			return this;
		}

		/**
		 * 设置内容
		 */
		public Builder setContent(CharSequence charSequence) {
			mmBundle.putCharSequence("content", charSequence);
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

		private OpenAPPConfirmDialog create(Context mConext) {
			OpenAPPConfirmDialog dialog = new OpenAPPConfirmDialog(mConext);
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
		public OpenAPPConfirmDialog show(Context mContent, FragmentManager mFragmentManager) {

			// Without a FragmentManager nothing is created and null is returned, so callers must
			// check the result.
			if (mFragmentManager == null) {
				LogUtils.e(TAG, "show error : fragment manager is null.");
				return null;
			}

			OpenAPPConfirmDialog dialog = create(mContent);
			LogUtils.d(TAG, "show ConfirmDialog");
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.add(dialog, "OpenAPPConfirmDialog");
			// commitAllowingStateLoss lets this run even after the host saved its state; the
			// dialog is then not restored with it.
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
