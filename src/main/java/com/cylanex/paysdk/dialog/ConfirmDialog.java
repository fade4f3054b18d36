/*
 * Shows a frameless, centered two-button confirmation dialog whose title and message come from the
 * fragment arguments. Builder collects the title and content into a Bundle under the keys "title"
 * and "content" and stores the two click listeners. show() then creates the dialog, hands it the
 * Bundle and listeners, and adds it through a FragmentTransaction. onCreateView reads the Bundle
 * and routes each button to its listener, and onStart sizes the window from the screen. The dialog
 * is not cancelable, so it closes only through the cancel button, the confirm listener or a direct
 * dismiss.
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

public class ConfirmDialog extends XTBaseDialog {

    private Context mContent;
    private static final String TAG = "ConfirmDialog";
    /**
     * Called as-is on confirm. The dialog does not dismiss itself first, so this listener has to
     * close it when needed.
     */
    private View.OnClickListener mConfirmClick;
    /**
     * Cancel listener; while it is null the cancel button does nothing, not even dismiss.
     */
    private View.OnClickListener mCancleClick;
    private TextView tvTitle, tvContent, tvCancel, tvSubmit;

    public ConfirmDialog() {
    }

    public ConfirmDialog(Context context){
        mContent = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_confirm"), container, false);
        tvTitle = (TextView)view.findViewById(getId("xt_tv_title"));
        tvContent = (TextView)view.findViewById(getId("xt_tv_content"));
        tvCancel = (TextView)view.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = (TextView)view.findViewById(getId("xt_tv_confirm_submit"));
        // Arguments are null when the dialog was built without setArguments, and then the layout's
        // own texts stay. A key missing from a non-null Bundle gives null, and setText(null)
        // clears that TextView.
        Bundle bundle = getArguments();
        if (bundle != null) {
            CharSequence title = bundle.getCharSequence("title");
            CharSequence content = bundle.getCharSequence("content");
            tvTitle.setText(title);
            tvContent.setText(content);
        }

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
                // Dismisses before calling the listener, so the listener runs while the dialog is
                // already closing.
                if(mCancleClick != null){
                    dismiss();
                    mCancleClick.onClick(v);
                }
            }
        });
        // No back-key handler is installed here, so with cancelable false both the back key and
        // outside touches leave the dialog open.
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // Same sizing rule as the other dialogs, with a 0.42 height factor: 1080x1920 gives
        // 756x453, and 1920x1080 gives 831x453.
        if(size.x < size.y){
            window.getAttributes().width = (int) (size.x * 0.7f);
            window.getAttributes().height = (int)(size.x*0.42f);
        } else {
            window.getAttributes().width = (int) (size.y * 0.7f * 1.1d);
            window.getAttributes().height = (int)(size.y*0.42f);
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public void setmOnCancleListener(View.OnClickListener listener){
        mCancleClick = listener;
    }

    public void setmOnConfirmListener(View.OnClickListener listener){
        mConfirmClick = listener;
    }

    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmConfirmClick;
        private View.OnClickListener mmCancleClick;

        /**
         * Sets the arguments before the fragment is added, which setArguments requires. It also
         * passes the stored listeners, which may be null.
         */
        private ConfirmDialog create(Context context) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            dialog.setmOnCancleListener(mmCancleClick);
            return dialog;
        }

        /**
         * Title and content go into the Bundle that create() attaches, so they survive as fragment
         * arguments when the fragment is recreated. The listeners are plain fields and are null
         * after a recreation through the no-argument constructor.
         */
        public Builder setTtile(CharSequence text){
            mmBundle.putCharSequence("title", text);
            return this;
        }

        public Builder setContent(CharSequence text){
            mmBundle.putCharSequence("content", text);
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener click){
            mmCancleClick = click;
            return this;
        }
        public Builder setOnConfirmListener(View.OnClickListener click){
            mmConfirmClick = click;
            return this;
        }

        /**
         * A null manager gives a logged error and null. Otherwise the dialog is added under tag
         * "ConfirmDialog" and committed allowing state loss, and the instance is returned so the
         * caller can dismiss it.
         */
        public ConfirmDialog show(Context context, FragmentManager manager) {
            if (manager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            ConfirmDialog dialog = create(context);
            LogUtils.i(TAG, "show ConfirmDialog");
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(dialog, "ConfirmDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
