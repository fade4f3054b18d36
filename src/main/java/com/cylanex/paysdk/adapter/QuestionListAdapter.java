/*
 * Backs a list of questions and binds each item's title and description into a row. setData
 * replaces the items and addData appends to them, and both trigger a redraw. getView inflates a
 * row only when no recycled view is given; otherwise it reuses the holder stored in that view's
 * tag and sets fresh text.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.bean.pay.QuestionBean;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
    private static String TAG = QuestionListAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Context mContext;

    private List<QuestionBean> list = new ArrayList<>();


    public QuestionListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public void addData(List<QuestionBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, found once at inflate time, so rebinding a recycled row only sets
     * text.
     */
    public class QuestionListHolder {
        public LinearLayout itemLayout;
        public TextView tvTitle;
        public TextView tvContent;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the typed bean instead of Object, so callers need no cast.
     */
    @Override
    public QuestionBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items are inserted or
        // removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionListHolder holder = null;
        QuestionBean bean = list.get(position);
        if (convertView == null) {
            holder = new QuestionListHolder();
            // The layout and view ids are looked up by name through XTInflaterUtils.
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_question_list_item"), null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_root_layout"));
            holder.tvTitle = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_list_item_title"));
            holder.tvContent = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_list_item_content"));
            convertView.setTag(holder);
        } else {
            // A non-null convertView was built by this method, so its tag is a QuestionListHolder.
            holder = (QuestionListHolder) convertView.getTag();
        }

        holder.tvTitle.setText(bean.getTitle());
        holder.tvContent.setText(bean.getDescription());

        return convertView;
    }

    /**
     * Clears first, so items passed in an earlier call are dropped rather than kept.
     */
    public void setData(List<QuestionBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

}
