/*
 * Feeds a list widget with rows built from AdvisoryBean items held in memory. setData replaces the
 * items and addData appends to them, and both call notifyDataSetChanged so the widget asks for
 * counts and rows again. getView inflates a row only when no recycled view is offered, caching its
 * child views in an AdvisoryHolder stored as the view tag, then copies the bean's cover, title,
 * introduction, game name and label into them.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.bean.AdvisoryBean;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvisoryAdapter extends BaseAdapter {
    /**
     * Only store of rows; it is never reassigned, only cleared or extended, so positions index
     * straight into it.
     */
    private List<AdvisoryBean> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public AdvisoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void addData(List<AdvisoryBean> beans) {
        list.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AdvisoryBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever setData or addData changes the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AdvisoryBean item = list.get(i);
        AdvisoryHolder holder = null;
        // A null view means nothing to recycle; otherwise the holder saved in the tag is reused
        // and the findViewById lookups are skipped.
        if (view == null) {
            holder = new AdvisoryHolder();
            // Inflating with a null parent means the root's XML layout parameters are not applied.
            view = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_advisory_list_item"), null);
            holder.ivGameIcon = view.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_game_icon"));
            holder.tvTitle = view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_title"));
            holder.tvContent = view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_content"));
            holder.tvGameName = view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_name"));
            holder.tvLabel = view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_label"));

            view.setTag(holder);
        } else {
            holder = (AdvisoryHolder) view.getTag();
        }
        // Every field is set on each call because a recycled row still holds the previous item's
        // values.
        Utils.fillImage(holder.ivGameIcon, item.getCover());
        holder.tvTitle.setText(item.getTitle());
        holder.tvContent.setText(item.getIntroduce());
        holder.tvGameName.setText(item.getGame_name());
        holder.tvLabel.setText(item.getLabel());

        return view;
    }

    public void setData(List<AdvisoryBean> beans) {
        list.clear();
        list.addAll(beans);
        notifyDataSetChanged();
    }

    public class AdvisoryHolder {

        public ImageView ivGameIcon;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvGameName;
        public TextView tvLabel;

    }
}
