package com.cylanex.paysdk.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cylanex.paysdk.utils.XTInflaterUtils;

/**
 * Bottom sheet for changing the avatar: take a photo (id "paizhao"), pick from the album (id
 * "xiangce") or cancel. The first two go to the caller's listener; cancel and a touch outside
 * close the sheet.
 * It wraps a PopupWindow instead of extending it: PopupWindow also has showAtLocation(IBinder, ...),
 * which would make a call with the generic findViewById as anchor ambiguous.
 */
public class PopupWindow_Paizhao {

    private final PopupWindow mPopupWindow;

    public PopupWindow_Paizhao(Activity context, View.OnClickListener itemsOnClick) {
        // The layout and the ids are looked up by name through XTInflaterUtils, so they must keep
        // these names.
        View view = View.inflate(context, XTInflaterUtils.getLayout(context, "xt_popupwindow_paizhao"), null);
        // Both buttons share the caller's listener, which tells them apart by view id. The sheet
        // stays open after these clicks unless the caller calls dismiss.
        view.findViewById(XTInflaterUtils.getId(context, "paizhao")).setOnClickListener(itemsOnClick);
        view.findViewById(XTInflaterUtils.getId(context, "xiangce")).setOnClickListener(itemsOnClick);
        view.findViewById(XTInflaterUtils.getId(context, "xt_tv_paizhao_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focusable, so the sheet takes touches and the back key while it is shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // On older Android versions an outside touch only dismisses a window that has a
        // background. A transparent one leaves the layout's own look unchanged.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
