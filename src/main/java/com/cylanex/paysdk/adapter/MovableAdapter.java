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
 * Shows a list of titles, reusing row views through AdvisoryHolder kept in each row's tag. Only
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
     * Appends to the current items, in contrast to setData, which replaces them all.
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
    public View getView(int i, View converView, ViewGroup arg2) {
        View view;
        AdvisoryHolder viewHolder = null;
        final MovableBean bean = list.get(i);
        if (converView == null) {
            viewHolder = new AdvisoryHolder();
            view = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_adapter_movable_list_item"), null);
            viewHolder.tvTitle = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_title"));
            view.setTag(viewHolder);
        } else {
            view = converView;
            viewHolder = (AdvisoryHolder) view.getTag();
        }
        viewHolder.tvTitle.setText(bean.getTitle());

        return view;
    }

    /**
     * Clears and then refills the list. Because it copies the given items, later changes to the
     * caller's list do not affect this adapter.
     */
    public void setData(List<MovableBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class AdvisoryHolder {

        public TextView tvTitle;
    }
}
