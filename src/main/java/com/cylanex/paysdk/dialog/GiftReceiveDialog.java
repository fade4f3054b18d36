/*
 * Shows a non-cancelable dialog that displays a gift code and hands it to a GiftReceiverCallback
 * when the copy view is tapped. The nested Builder puts the code into an arguments Bundle and
 * keeps the listener, then creates the dialog and commits it through a FragmentTransaction.
 * onCreateView reads the code back from the arguments, and onStart sizes and centres the window
 * from the display size.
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
import com.cylanex.paysdk.callback.GiftReceiverCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;

public class GiftReceiveDialog extends XTBaseDialog {
    private static final String TAG = "GiftReceiveDialog";

    private Context mContent;

    private TextView tvCode;

    private TextView tvCopy;

    private GiftReceiverCallback mCopyClick;

    private String code;

    public GiftReceiveDialog() {
    }

    public GiftReceiveDialog(Context mContent) {
        this.mContent = mContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_gift_receive"), container, false);

        tvCode = view.findViewById(getId("xt_gift_code"));
        tvCopy = view.findViewById(getId("xt_gift_receive"));

        // The Builder always sets the arguments, with the code under "code".
        code = getArguments().getString("code");
        tvCode.setText(code);

        // The tap only acts when a listener is set, and then it always dismisses. With no listener
        // the tap does nothing, and because setCancelable(false) below blocks back and outside
        // touches, the dialog stays open.
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCopyClick != null) {
                    // An empty or null code still dismisses the dialog but skips the copy
                    // callback.
                    if (!TextUtils.isEmpty(code)) {
                        mCopyClick.onCopyGiftCode(code);
                    }
                    dismiss();
                }
            }
        });

        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenHeight = point.y;
        int screenWidth = point.x;

        // Landscape (width at least height) sizes from the height, portrait from the width. For
        // 1920x1080 the window is (int)(1080*0.7*1.1)=831 wide and 540 high; for 1080x1920 it is
        // 756 by 540.
        if (point.x >= point.y) {
            window.getAttributes().width = (int) (screenHeight * 0.7F * 1.1);
            window.getAttributes().height = (int) (screenHeight * 0.5F);
        } else {
            window.getAttributes().width = (int) (screenWidth * 0.7F);
            window.getAttributes().height = (int) (screenWidth * 0.5F);
        }
        window.setGravity(Gravity.CENTER);
        // The attributes are changed before super.onStart shows the dialog, so the size is in
        // place when its window is added.
        super.onStart();
    }

    public void setmOnCopyListener(GiftReceiverCallback listener) {
        this.mCopyClick = listener;
    }

    public static class Builder {

        private Bundle mmBundle = new Bundle();
        private GiftReceiverCallback mmCopyClick;

        private GiftReceiveDialog create(Context context) {
            GiftReceiveDialog dialog = new GiftReceiveDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnCopyListener(mmCopyClick);
            return dialog;
        }

        public Builder setmOnCopyListener(GiftReceiverCallback listener) {
            mmCopyClick = listener;
            return this;
        }

        /**
         * Stored with putCharSequence but read with getString, which returns the value only when
         * it is a String and null otherwise.
         */
        public Builder setCode(CharSequence code) {
            mmBundle.putCharSequence("code", code);
            return this;
        }

        /**
         * Returns null and logs when fm is null. Otherwise the dialog is added under TAG with
         * commitAllowingStateLoss, which does not throw after the host's state is saved and runs
         * later, so the returned dialog has no views yet.
         */
        public GiftReceiveDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            GiftReceiveDialog dialog = create(context);
            LogUtils.d(TAG, "show GiftReceiveDialog");
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dialog, TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
