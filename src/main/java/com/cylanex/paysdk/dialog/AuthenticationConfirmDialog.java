/*
 * Shows a confirmation dialog for real-name verification with a title, a body and one confirm
 * button. The nested Builder puts the title and body into an arguments Bundle and keeps a confirm
 * listener. show creates the dialog, attaches both, and adds it to the FragmentManager.
 * onCreateView copies the arguments into the text views and wires confirm to the listener, and
 * onStart sizes the window from the screen before it appears.
 */
package com.cylanex.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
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
 * 实名认证确认
 */
public class AuthenticationConfirmDialog extends XTBaseDialog {

    private static final String    TAG            = "AuthenticationConfirmDialog";
    private              TextView  tvTitle;
    private              TextView  tvContent;
    private              TextView  tvSubmit;
    private              Context   mContent;
    /**
     * May be null, and then confirm does nothing. Because the dialog is not cancelable, it then
     * stays on screen until code dismisses it.
     */
    private              View.OnClickListener mConfirmClick;

    public AuthenticationConfirmDialog() {
    }

    public AuthenticationConfirmDialog(Context context){
        mContent = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG,"onCreateView");
        View userSdkView = inflater.inflate(getLayout("xt_dialog_authentication"), container, false);

        tvTitle = userSdkView.findViewById(getId("xt_tv_title"));
        tvContent = userSdkView.findViewById(getId("xt_tv_content"));
        tvSubmit = userSdkView.findViewById(getId("xt_tv_confirm_submit"));

        // Null only when the dialog was not made by the Builder, and then the layout's own texts
        // remain. A missing key yields null, which setText shows as empty.
        Bundle bundle = getArguments();
        if(bundle != null){
            // Builder stores the title and content with putCharSequence, and they are read back
            // the same way, so a Spanned keeps its spans.
            CharSequence title = bundle.getCharSequence("title");
            CharSequence content = bundle.getCharSequence("content");
            tvTitle.setText(title);
            tvContent.setText(content);
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm never dismisses, so closing the dialog is left to the listener or the
                // caller.
                if(mConfirmClick != null){
                    mConfirmClick.onClick(v);
                }
            }
        });

        setCancelable(false);//点击Dialog之外不取消，点击返回键也不能取消

        return userSdkView;
    }

    @Override
    public void onStart() {
        Window dialogWindow = getDialog().getWindow();

        WindowManager manager = dialogWindow.getWindowManager();
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // In portrait the dialog is 70% by 50% of the width. In landscape it is 0.7 × 1.1 = 77% of
        // the height wide and 50% of the height tall. A 1080×1920 screen gives 756×540 px, and
        // 1920×1080 gives 831×540 px.
        if (size.x < size.y) {
            dialogWindow.getAttributes().width = (int) (size.x * 0.7f);
            dialogWindow.getAttributes().height = (int) (size.x * 0.5f);
        } else {
            dialogWindow.getAttributes().width = (int) (size.y * 0.7f * 1.1);
            dialogWindow.getAttributes().height = (int) (size.y * 0.5f);
        }
        dialogWindow.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public void setmOnConfirmListener(View.OnClickListener onConfirmListener) {
        mConfirmClick = onConfirmListener;
    }

    public static class Builder {

        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmConfirmClick;

        private AuthenticationConfirmDialog create(Context context) {
            AuthenticationConfirmDialog dialog = new AuthenticationConfirmDialog(context);
            // The dialog receives the Builder's own Bundle, so every dialog one Builder creates
            // shares the same arguments object.
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            return dialog;
        }

        public Builder setOnConfirmListener(View.OnClickListener onConfirmListener) {
            mmConfirmClick = onConfirmListener;
            return this;
        }

        /**
         * The key must match the "title" that onCreateView reads, and setContent uses "content"
         * the same way.
         */
        public Builder setTtile(CharSequence charSequence) {
            mmBundle.putCharSequence("title", charSequence);
            return this;
        }

        public Builder setContent(CharSequence charSequence) {
            mmBundle.putCharSequence("content", charSequence);
            return this;
        }

        /**
         * Returns null when the manager is null. Otherwise the add is committed allowing state
         * loss, so it does not throw after state is saved, and it runs later.
         */
        public AuthenticationConfirmDialog show(Context context, FragmentManager fragmentManager) {
            if(fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            final AuthenticationConfirmDialog dialog = this.create(context);
            LogUtils.d(TAG, "show ConfirmDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, dialog.TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
