/*
 * Supplies label strings to a list view, one text row per entry, and reuses rows through the
 * view's tag. The layout and the text view id are looked up by resource name at run time, so both
 * must exist under those names in the host app's resources.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.List;

/**
 * Rows of the wallet record filter popup, one label each (全部 / 收入 / 支出).
 */
public class WalletDescriptionTypeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is stored, not copied, so later changes to it show once
     * notifyDataSetChanged is called.
     */
    private List<String> list;
    private LayoutInflater layoutInflater;

    public WalletDescriptionTypeAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the popup shows empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id points at a different label once the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView tvType;
        if (view == null) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params but leaves adding the row to the list view.
            view = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_wallet_description_type"), viewGroup, false);
            tvType = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_description_type"));
            // The text view is kept as the tag so a recycled row skips findViewById, and the cast
            // below relies on it.
            view.setTag(tvType);
        } else {
            tvType = (TextView) view.getTag();
        }
        tvType.setText(list.get(i));
        return view;
    }
}
