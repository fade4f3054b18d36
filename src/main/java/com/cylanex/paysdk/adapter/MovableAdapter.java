/*
 * Rows come from the adapter's own list, which setData replaces and addData extends. Each change
 * calls notifyDataSetChanged so the list view rebinds.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.bean.MovableBean;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of titles, reusing row views through MovableHolder kept in each row's tag. Only
 * the title is bound.
 */
public class MovableAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context mContext;

    private List<MovableBean> list = new ArrayList<>();

    public MovableAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Appends after the current rows, keeping existing positions.
     */
    public void addData(List<MovableBean> t) {
        list.addAll(t);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MovableBean getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MovableHolder viewHolder = null;
        final MovableBean bean = list.get(position);
        // A layout is inflated only when no view is offered for reuse. The title view is looked up
        // once and cached in the tag.
        if (convertView == null) {
            viewHolder = new MovableHolder();
            view = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_adapter_movable_list_item"), null);
            viewHolder.tvTitle = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_title"));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (MovableHolder) view.getTag();
        }
        viewHolder.tvTitle.setText(bean.getTitle());

        return view;
    }

    /**
     * Copies the entries into the adapter's list, so adding to or removing from the argument list
     * later does not change the rows.
     */
    public void setData(List<MovableBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class MovableHolder {

        public TextView tvTitle;
    }
}
