/*
 * Asks for a sub-account nickname in a frameless dialog and passes the trimmed name to an
 * AddSubAccountCallback when submit is tapped. The nested Builder carries only that callback; show
 * creates the dialog, hands the callback over and adds it with a fragment transaction.
 * onCreateView wires submit, cancel, a live character counter and a Back-key handler, and onStart
 * sizes the window from the screen's shorter side.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.AddSubAccountCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ToastUtil;

/**
 * 添加子账号框
 */
public class PCenterAddSubAccountDialog extends XTBaseDialog {

	//上下文
	private Context mContent;

	private static final String TAG = "AddSubAccountDialog";
	//昵称填写
	private EditText etNickname;
	private TextView tvCount, tvCancel, tvSubmit;
	/**
	 * Must be set before submit is tapped with a non-empty name; it is a plain field, so it is not
	 * part of any saved fragment state.
	 */
	private AddSubAccountCallback mAddSubAccountCallback;

	public PCenterAddSubAccountDialog() {
	}

	public PCenterAddSubAccountDialog(Context mContent){
		this.mContent = mContent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
	}

	/**
	 * <p>创建显示的view，这其是通过从相应的layout的xml文件中加载的</p>
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout("xt_dialog_add_sub_account"),container, false);
		etNickname = (EditText) view.findViewById(getId("xt_et_nickname"));
		tvCount = (TextView) view.findViewById(getId("xt_tv_count"));
		tvCancel = (TextView) view.findViewById(getId("xt_tv_cancel"));
		tvSubmit = (TextView) view.findViewById(getId("xt_tv_submit"));
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to empty and gets the prompt toast instead of the
				// callback; the dialog stays open either way, so the callback decides when to
				// close it.
				String name = etNickname.getText().toString().trim();
				if(name == null || name.equals("")){
					ToastUtil.show(mContent, "请输入昵称");
				}else {
					mAddSubAccountCallback.addSubAccountCallback(name);
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel is the one control that closes only the dialog and leaves the host
				// activity running.
				dismiss();
			}
		});
		/**
		 * 实时监听输入的字符长度
		 */
		etNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Counts the trimmed text, so "  ab " shows 2/12; the counter only displays the
				// length and refuses no input.
				String name = s.toString().trim();
				tvCount.setText(name.length() + "/12");
			}
		});
		setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					// Back closes the whole host activity, not just the dialog; returning true
					// consumes the key, whose normal cancel is off anyway since cancellation was
					// disabled above.
					getActivity().finish();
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
		Window window = getDialog().getWindow();
		WindowManager wm = window.getWindowManager();
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// Sizes come from the shorter side: on 1920x1080 landscape about 974 wide (1080*0.82*1.1)
		// by 749 high, on 1080x1920 portrait about 959 wide by 753 high.
		if(point.x >= point.y){
			window.getAttributes().width = (int)  (point.y * 0.82f * 1.1);
			window.getAttributes().height = (int) (point.y * 0.694f);
		}else{
			window.getAttributes().width = (int) (point.x * 0.888f);
			window.getAttributes().height = (int) (point.x * 0.698f);
		}
		window.setGravity(Gravity.CENTER);
		super.onStart();
	}

	public static class Builder {
		private Bundle mmBundle = new Bundle();
		private AddSubAccountCallback mmAddSubAccountCallback;

		/**
		 * Only the callback reaches the dialog; no arguments are set on it.
		 */
		private PCenterAddSubAccountDialog create(Context mConext) {
			PCenterAddSubAccountDialog dialog = new PCenterAddSubAccountDialog(mConext);
			dialog.setAddSubAccountCallback(mmAddSubAccountCallback);
			return dialog;
		}

		public Builder setAddSubAccountCallback(AddSubAccountCallback addSubAccountCallback) {
			this.mmAddSubAccountCallback = addSubAccountCallback;
			return this;
		}

		/**
		 * 弹出对话框
		 * @param mContent 上下文
		 * @param mFragmentManager FragmentManager
		 */
		public PCenterAddSubAccountDialog show(Context mContent, FragmentManager mFragmentManager) {
			// Without a FragmentManager nothing is created and null is returned, so callers must
			// check the result.
			if (mFragmentManager == null) {
				LogUtils.e(TAG,
						"show error : fragment manager is null.");
				return null;
			}

			PCenterAddSubAccountDialog dialog = create(mContent);
			LogUtils.d(TAG, "show AddSubAccountDialog");
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			// Added without a container under the tag "AddSubAccountDialog";
			// commitAllowingStateLoss avoids failing after the host saved its state, though the
			// dialog is then not restored.
			ft.add(dialog, "AddSubAccountDialog");
			ft.show(dialog);
			ft.commitAllowingStateLoss();
			return dialog;
		}
	}

	/**
	 * Called by Builder.create; the submit handler reads this field on each tap, so a later
	 * replacement applies to the next submit.
	 */
	public void setAddSubAccountCallback(
			AddSubAccountCallback mAddSubAccountCallback) {
		this.mAddSubAccountCallback = mAddSubAccountCallback;
	}
}
