/*
 * Shows a full-width loading panel at the bottom of the screen with a spinning image, a message
 * naming the game and a switch-account button. The Builder keeps a ChangeAccountCallback and an
 * arguments Bundle, and show creates the dialog through the Context constructor and adds it to the
 * FragmentManager. The button calls the callback, and onStart pins the window to the bottom edge
 * at full width.
 */
package com.cylanex.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.bean.SdkDomain;
import com.cylanex.paysdk.callback.ChangeAccountCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

public class AutoLoginDialog extends XTBaseDialog {

    private static final String TAG = "AutoLoginDialog";
    /**
     * Needed for the id and animation lookups in onCreateView, and only the Context constructor
     * sets it.
     */
    private Context mContent;
    private ChangeAccountCallback changeAccountCallback;

    public AutoLoginDialog() {
    }

    public AutoLoginDialog(Context context) {
        mContent = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialogTow"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout("xt_switch_account_loading"), container, false);
        // Ids come from XTInflaterUtils with mContent rather than the base getId, so this view
        // relies on a dialog made through the Context constructor.
        ImageView img_switch_account_loading = v.findViewById(XTInflaterUtils.getId(mContent, "xt_img_switch_account_loading"));
        TextView tv_switch_account_loading = v.findViewById(XTInflaterUtils.getId(mContent, "xt_tv_switch_account_loading"));
        TextView xt_btn_switch_account = v.findViewById(XTInflaterUtils.getId(mContent, "xt_btn_switch_account"));
        Animation progressAnim = AnimationUtils.loadAnimation(mContent, XTInflaterUtils.getAnim(mContent, "xt_loading_progress_anim"));
        // The animation starts as soon as the view is built, before the dialog is on screen.
        img_switch_account_loading.startAnimation(progressAnim);
        // The name comes from the SdkDomain singleton. When it is empty the text is "登陆中...", and
        // a name "X" gives "X，登陆中...".
        String game_name = SdkDomain.getInstance().getGame_name();
        tv_switch_account_loading.setText(TextUtils.isEmpty(game_name) ? "登陆中..." : game_name + "，登陆中...");

        xt_btn_switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with no null check and without dismissing, so the callback must be set,
                // and the dialog stays open unless something dismisses it.
                changeAccountCallback.changeAccount();
            }
        });
        // Back presses and outside taps cannot close the panel.
        setCancelable(false);

        return v;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        // setAttributes applies the changed params before super.onStart shows the dialog.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        super.onStart();
    }

    public static class Builder {

        private Bundle mmBundle = new Bundle();
        private ChangeAccountCallback mChangeAccountCallback;

        private AutoLoginDialog create(Context context) {
            AutoLoginDialog dialog = new AutoLoginDialog(context);
            // Passes the Builder's Bundle itself, including any "game_name" stored by setGameName.
            dialog.setArguments(mmBundle);
            dialog.setChangeAccountCallback(mChangeAccountCallback);
            return dialog;
        }

        public Builder setGameName(CharSequence charSequence) {
            mmBundle.putCharSequence("game_name", charSequence);
            return this;
        }

        public Builder setmChangeAccountCallback(ChangeAccountCallback changeAccountCallback){
            this.mChangeAccountCallback = changeAccountCallback;
            return this;
        }

        /**
         * Returns null when the manager is null. Otherwise it commits allowing state loss, and the
         * returned dialog has no views until the commit runs.
         */
        public AutoLoginDialog show(Context context, FragmentManager fragmentManager) {
            if(fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            final AutoLoginDialog dialog = this.create(context);
            LogUtils.d(TAG, "show AddSubAccountDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, dialog.TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }

    }

    public void setChangeAccountCallback(ChangeAccountCallback changeAccountCallback) {
        this.changeAccountCallback = changeAccountCallback;
    }

}
