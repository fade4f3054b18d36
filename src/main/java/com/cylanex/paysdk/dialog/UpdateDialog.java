/*
 * Shows a non-cancelable update prompt with a content text and confirm and cancel buttons, built
 * in one of two ways. The five-argument constructor puts title, content and href into the
 * arguments, keeps a CallbackListener that runs on dismiss, and its show() attaches the fragment
 * through the Activity passed in. The Builder instead fills isup and href, sets
 * View.OnClickListener actions, and shows through a given FragmentManager. Each button prefers its
 * onYes or onNo listener and falls back to the View.OnClickListener. Neither button path dismisses
 * the dialog by itself.
 */
package com.cylanex.paysdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.utils.LogUtils;

public class UpdateDialog extends XTBaseDialog {

    private static final String TAG = "UpdateDialog";
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvSubmit;
    private Context mContent;
    private View.OnClickListener mConfirmClick;
    private View.OnClickListener mCancleClick;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    /**
     * Run from onDismiss, and only set by the five-argument constructor.
     */
    private CallbackListener callbackListener;

    public UpdateDialog() {
    }

    public UpdateDialog(Context mContent) {
        this.mContent = mContent;
    }

    /**
     * Dialog shown by {@link #show()}; content is the update text, shown in xt_tv_content.
     * The listener is called when the dialog is dismissed.
     */
    public UpdateDialog(Context mContent, String title, String content, String href, CallbackListener listener) {
        this.mContent = mContent;
        this.callbackListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("href", href);
        // Of the three keys, onCreateView displays only content.
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless, using the style getStyle returns for XtTranslucentNoTitle.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View v = inflater.inflate(getLayout("xt_dialog_update"), container, false);
        tvContent = v.findViewById(getId("xt_tv_content"));
        tvCancel = v.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = v.findViewById(getId("xt_tv_confirm_submit"));

        Bundle bundle = getArguments();
        // The href and isup values are read but not shown in any view; without a content
        // argument (the Builder form) the layout text is displayed unchanged.
        if (bundle != null) {
            String tvsImgUrl = bundle.getString("href");
            String tvsContent = bundle.getString("isup");
            if (bundle.getString("content") != null) {
                tvContent.setText(bundle.getString("content"));
            }
        }
        // A set onYes listener wins over the View listener. With neither set, the tap does
        // nothing.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                } else if (mConfirmClick != null) {
                    mConfirmClick.onClick(v);
                }
            }
        });
        // Cancel follows the same order: the onNo listener first, then the View listener.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                } else if (mCancleClick != null){
                    mCancleClick.onClick(v);
                }
            }
        });
        // Back presses and outside taps are ignored, so the dialog closes only when code dismisses
        // it, which then triggers the callback in onDismiss.
        setCancelable(false);
        return v;
    }

    @Override
    public void onStart() {
        // No size or gravity is set here, so the window keeps the dimensions that come from the
        // style and layout.
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs super first, then the callback. The callback fires on every dismiss, whatever
        // button or code caused it.
        super.onDismiss(dialog);
        if (callbackListener != null) {
            callbackListener.callback();
        }
    }

    public void setYesOnclickListener(onYesOnclickListener listener) {
        this.yesOnclickListener = listener;
    }

    public void setNoOnclickListener(onNoOnclickListener listener) {
        this.noOnclickListener = listener;
    }

    /**
     * Shows the dialog on the Activity given to the constructor, under the "UpdateDialog" tag
     * with a state-loss-tolerant commit.
     */
    public void show() {
        // The stored context must be an Activity, or the cast throws ClassCastException. A dialog
        // made with the no-argument constructor has a null context here.
        FragmentTransaction fragmentTransaction = ((Activity) mContent).getFragmentManager().beginTransaction();
        fragmentTransaction.add(this, TAG);
        fragmentTransaction.show(this);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public interface CallbackListener {
        void callback();
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public void setmOnConfirmListener(View.OnClickListener mConfirmClick) {
        this.mConfirmClick = mConfirmClick;
    }

    public void setmOnCancleListener(View.OnClickListener mCancleClick) {
        this.mCancleClick = mCancleClick;
    }

    /**
     * Builder dialogs get View listeners but no CallbackListener, so dismissing them runs no
     * callback.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmConfirmClick;
        private View.OnClickListener mmCancleClick;

        public Builder setIsup(CharSequence isup) {
            mmBundle.putCharSequence("isup", isup);
            return this;
        }

        public Builder setHerf(CharSequence herf) {
            mmBundle.putCharSequence("href", herf);
            return this;
        }


        public Builder setOnConfirmListener(View.OnClickListener listener) {
            mmConfirmClick = listener;
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener listener) {
            this.mmCancleClick = listener;
            return this;
        }


        /**
         * Logs and returns null when fm is null. Otherwise it adds the dialog under TAG, shows it
         * and commits with state loss allowed.
         */
        public UpdateDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            UpdateDialog dialog = create(context);
            LogUtils.d(TAG, "show ConfirmDialog");
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(dialog, TAG);
            fragmentTransaction.show(dialog);
            fragmentTransaction.commitAllowingStateLoss();
            return dialog;
        }

        /**
         * Uses the one-argument constructor, so callbackListener stays null.
         */
        private UpdateDialog create(Context context) {
            UpdateDialog dialog = new UpdateDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            dialog.setmOnCancleListener(mmCancleClick);
            return dialog;
        }
    }
}
