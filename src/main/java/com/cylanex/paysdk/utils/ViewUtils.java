/*
 * Looks up layouts and views by resource name through XTInflaterUtils; findId resolves the id with
 * the root view's own context.
 */
package com.cylanex.paysdk.utils;

import android.content.Context;
import android.view.View;

/**
 * Name-based view helpers used by the floating window.
 */
public class ViewUtils {

    public static int getLayout(Context context, String name) {
        return XTInflaterUtils.getLayout(context, name);
    }

    public static View findId(View root, String idName) {
        return root.findViewById(XTInflaterUtils.getId(root.getContext(), idName));
    }
}
