/*
 * Binds a list of strings to a ListView, one inflated record row per string, looking up the row
 * layout and text view id by name at run time through XTInflaterUtils. The row's TextView is kept
 * as the view tag, so a recycled row skips the id lookup.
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
 * Rows of the login record drop-down: one saved phone number (or account name) per row. Row taps
 * are handled by the fragment that owns the list.
 */
public class LoginPhoneListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<String> list;

    public LoginPhoneListAdapter(Context context, List<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the strings carry none.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvRecord;
        if (convertView == null) {
            // It is inflated with a null parent, so the inflater does not apply the layout
            // parameters of the layout's root.
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_login_record_item"), null);
            tvRecord = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_record"));
            // The else branch relies on every recycled row having had its TextView stored as the
            // tag here.
            convertView.setTag(tvRecord);
        } else {
            tvRecord = (TextView) convertView.getTag();
        }
        // Runs for new and recycled rows alike, overwriting the previous text.
        tvRecord.setText(list.get(position));
        return convertView;
    }
}
