/*
 * Shows a full-screen loading dialog with a spinning image for one Context, and closes it on
 * request. The layout, view id, animation and theme are all looked up by name through
 * XTInflaterUtils. The dismiss listener clears the stored dialog, so a closed dialog is never
 * reused and each show after a close builds a new one.
 */
package com.cylanex.paysdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ProgressUtils {
    /**
     * Non-null only while a dialog built here has not yet been dismissed.
     */
    private Dialog mResponseServerDialogWindow;
    private Context mContext;

    public ProgressUtils(Context context) {
        mContext = context;
    }

    public void closeProgressDialog() {
        // Does nothing when no dialog is showing.
        if (mResponseServerDialogWindow != null
                && mResponseServerDialogWindow.isShowing()) {
            // cancel() also dismisses the dialog, which runs the dismiss listener below and clears
            // the field.
            mResponseServerDialogWindow.cancel();
        }
    }

    public void showProgressDialog() {
        // A second call while the dialog is up returns early, so overlapping requests share one
        // dialog.
        if (mResponseServerDialogWindow != null
                && mResponseServerDialogWindow.isShowing())
            return;

        View view = LayoutInflater.from(mContext).inflate(
                XTInflaterUtils.getLayout(mContext, "xt_loading_progress_dialog"),
                null);
        ImageView process_img = (ImageView) view.findViewById(XTInflaterUtils.
                getId(mContext, "xt_iv_progress_dialog"));
        Animation process_animation = AnimationUtils.loadAnimation(mContext
                , XTInflaterUtils.getAnim(mContext, "xt_loading_progress_anim"));

        process_img.startAnimation(process_animation);

        mResponseServerDialogWindow = new Dialog(mContext,
                XTInflaterUtils.getStyle(mContext, "XtProgressRoundTheme")
        );
        mResponseServerDialogWindow.setContentView(view,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
        // The back key can close the dialog, but a touch outside it cannot.
        mResponseServerDialogWindow.setCancelable(true);
        mResponseServerDialogWindow.setCanceledOnTouchOutside(false);
        mResponseServerDialogWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the reference here makes the next show build a new dialog, view and
                // animation.
                mResponseServerDialogWindow = null;
            }
        });
        mResponseServerDialogWindow.show();
    }
}
