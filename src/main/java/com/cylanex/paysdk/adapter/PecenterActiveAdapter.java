/*
 * Lists activity notices in a ListView, each with a title, a description, a publish time and a
 * read or unread marker. Rows are recycled through ActiveListHolder, and getView refills every
 * field each time a row is bound. addData appends to the list and setData replaces it, and both
 * trigger a redraw.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.bean.PcenterActiveBean;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class PecenterActiveAdapter extends BaseAdapter {

    private static String TAG = "PecenterActiveAdapter";
    private Context mContext;
    /**
     * The adapter owns this list, and beans from addData and setData are copied into it.
     */
    private List<PcenterActiveBean> activeList = new ArrayList<PcenterActiveBean>();
    private LayoutInflater layoutInflater;

    public PecenterActiveAdapter(Context mContext) {
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends to the existing notices. setData is the call that clears first.
     */
    public void addData(List<PcenterActiveBean> datas) {
        activeList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (activeList == null) {
            return 0;
        }
        return activeList.size();
    }

    @Override
    public Object getItem(int position) {
        return activeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PcenterActiveBean activeBean = activeList.get(position);
        ActiveListHolder activeListHolder = null;
        // A row is inflated only when the ListView offers none to reuse. The holder tag saves the
        // four findViewById lookups on recycled rows.
        if (convertView == null) {
            activeListHolder = new ActiveListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext,
                    "xt_active_list_item"), null);
            activeListHolder.title = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_active_tv_title"));
            activeListHolder.desc = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_active_tv_desc"));
            activeListHolder.time = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_active_tv_time"));
            activeListHolder.status = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_active_tv_status"));
            convertView.setTag(activeListHolder);
        } else {
            activeListHolder = (ActiveListHolder) convertView.getTag();
        }
        String currentTitle = activeBean.getTitle();
        // Titles longer than 11 characters are cut to their first 11 plus "...", so a 15-character
        // title shows as 14 characters. A title of exactly 11 is unchanged.
        if (currentTitle.length() > 11){
            currentTitle = currentTitle.substring(0,11) + "...";
        }
        activeListHolder.title.setText(currentTitle);
        activeListHolder.desc.setText(activeBean.getDescription());
        // The creation time is shown after a fixed Chinese prefix.
        activeListHolder.time.setText("发布于" + activeBean.getCreatetime());
        // is_read of 1 shows "已读" in one colour, and any other value shows "未读" in another. Both
        // branches set the text and the colour, so recycled rows are updated.
        if (activeBean.getIs_read() == 1) {
            activeListHolder.status.setText("已读");
            activeListHolder.status.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            activeListHolder.status.setText("未读");
            activeListHolder.status.setTextColor(Color.parseColor("#0FC8C8"));
        }
        return convertView;
    }

    public class ActiveListHolder {
        public TextView title;
        public TextView desc;
        public TextView time;
        public TextView status;
    }

    /**
     * Clears before adding, so the list then holds exactly the given notices.
     */
    public void setData(List<PcenterActiveBean> pcenterActiveBeans) {
        this.activeList.clear();
        this.activeList.addAll(pcenterActiveBeans);
        notifyDataSetChanged();
    }
}
