/*
 * Supplies a list or grid with question-category cells, each showing an icon and a name. Items
 * arrive through setData, which replaces them, or addData, which appends, and both trigger a
 * redraw. getView inflates a cell only when no recycled view is given, keeps its views in a holder
 * stored as the tag, and on every bind passes the icon value to Utils.fillImage and sets the name.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.bean.QuestionTypeBean;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<QuestionTypeBean> list = new ArrayList<>();


    public QuestionTypeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public void addData(List<QuestionTypeBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Caches the cell's views so a recycled cell skips the lookups by name.
     */
    public class QuestionTypeHolder {
        public RelativeLayout itemLayout;
        public ImageView ivIcon;
        public TextView tvName;
    }


    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public QuestionTypeBean getItem(int position) {
        // Returns the typed bean, so callers need no cast.
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed ahead of
        // it.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionTypeHolder holder = null;
        QuestionTypeBean bean = list.get(position);

        if (convertView == null) {
            holder = new QuestionTypeHolder();
            // Layout and view ids come from name strings through XTInflaterUtils.
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_question_type_item"), null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_item_rl"));
            holder.ivIcon = (ImageView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_item_icon"));
            holder.tvName = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_item_name"));
            convertView.setTag(holder);
        } else {
            // Any non-null convertView was made here, so its tag is a QuestionTypeHolder.
            holder = (QuestionTypeHolder) convertView.getTag();
        }

        // The icon is set on every bind, not just on inflate, so a reused cell does not keep the
        // previous item's image.
        Utils.fillImage(holder.ivIcon, bean.getIcon());
        holder.tvName.setText(bean.getName());

        return convertView;
    }


    /**
     * Clears before adding, so the cells show only the given list.
     */
    public void setData(List<QuestionTypeBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

}
