/*
 * Shows a feedback dialog with a text field and cancel/submit buttons. Submit trims the text,
 * shows a toast when it is empty, and otherwise hands it to a FeedBackSubmitCallback. Cancel
 * forwards the click to a View.OnClickListener. The nested Builder stores both listeners, creates
 * the fragment with a Context (used for the toast) and adds it through a FragmentTransaction.
 */
package com.cylanex.paysdk.dialog;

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
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.FeedBackSubmitCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

public class FeedbackDialog extends XTBaseDialog {

    private static String TAG = "FeedbackDialog";
    /**
     * Context used for the empty-input toast; only the one-argument constructor, which the Builder
     * uses, sets it.
     */
    private Context mContext;

    private TextView  tvCancel ;
    private TextView  tvSubmit ;
    private EditText etFeedback;
    private View.OnClickListener  mCancelListener;
    private FeedBackSubmitCallback  mSubmitListener;

    public FeedbackDialog() {
    }

    public FeedbackDialog(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_feedback"), container, false);
        tvCancel = (TextView) view.findViewById(getId("xt_tv_feedback_cancel"));
        tvSubmit = (TextView) view.findViewById(getId("xt_tv_feedback_submit"));
        etFeedback = (EditText)view.findViewById(getId("xt_et_feedback"));
        // The click is forwarded without a null check, so a cancel listener must be set before the
        // button can be tapped.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelListener.onClick(v);
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input of only spaces trims to "" and gets the toast instead of the callback;
                // submitting leaves dismissing the dialog to the callback.
                String content = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(mContext,"请输入想反馈的问题");
                    return;
                }
                mSubmitListener.onFeedBackSubmitCallback(content);
            }
        });
        // Default cancelling is switched off, and the key listener below takes over the back key
        // by dismissing directly, without calling the cancel listener.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Width and height follow the shorter screen side, e.g. 1280x720 landscape gives 633 by 504
     * and 720x1280 portrait gives 576 by 504.
     */
    @Override
    public void onStart() {
        Window dialogWindow = getDialog().getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        if (size.x >= size.y) {
            dialogWindow.getAttributes().width = (int) (0.8f * size.y * 1.1);
            dialogWindow.getAttributes().height = (int) (size.y * 0.7f);
        } else {
            dialogWindow.getAttributes().width = (int) (0.8f * size.x);
            dialogWindow.getAttributes().height = (int) (size.x * 0.7f);
        }
        dialogWindow.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    public void setFeedBackSubmitCallback(FeedBackSubmitCallback submitListener) {
        this.mSubmitListener = submitListener;
    }

    public static class Builder {

        private Bundle mmBundle;
        private View.OnClickListener  mmCancelListener;
        private FeedBackSubmitCallback mmSubmitListener;


        public Builder() {
            mmBundle = new Bundle();
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.mmCancelListener = cancelListener;
            return this;
        }

        public Builder setFeedBackSubmitCallback(FeedBackSubmitCallback submitListener) {
            this.mmSubmitListener = submitListener;
            return this;
        }

        private FeedbackDialog create(Context context){
            FeedbackDialog fragment = new FeedbackDialog(context) ;
            fragment.setCancelListener(mmCancelListener);
            fragment.setFeedBackSubmitCallback(mmSubmitListener);
            return fragment ;
        }

        /**
         * Returns null without a manager; otherwise it adds the fragment under tag TAG with no
         * container and commits allowing state loss.
         */
        public FeedbackDialog show(Context context, FragmentManager fragmentManager){
            if (fragmentManager==null){
                LogUtils.e(TAG,"show error : fragment manager is null.");
                return null ;
            }
            final FeedbackDialog fragment =  create(context);
            LogUtils.d(TAG,"show ChangeNickNameDialog");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment,TAG);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
            return fragment;
        }
    }
}
