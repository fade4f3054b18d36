/*
 * Feeds a list view with notice rows, each showing a shortened title, a description, a publish
 * time and a read or unread label. Callers fill the backing list with setData, which replaces it,
 * or with addData, which appends to it, and both ask the view to redraw. getView inflates a row
 * only when no recycled view is given, keeps that row's four text views in a holder stored as the
 * view's tag, and rebinds the bean at the requested position.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.bean.PcenterNoticeBean;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class PecenterNoticeAdapter extends BaseAdapter {

    private static String TAG = PecenterNoticeAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater layoutInflater;

    private List<PcenterNoticeBean> noticeList = new ArrayList<>();

    /**
     * Holds the row's text views, found once when the row is inflated, so a recycled row only
     * needs its text and colours set.
     */
    public class NoticeListHolder {
        public TextView title;//标题
        public TextView desc;
        public TextView time;
        public TextView status;
    }

    public PecenterNoticeAdapter(Context mContext) {
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void addData(List<PcenterNoticeBean> list) {
        noticeList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return noticeList == null ? 0 : noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeListHolder holder = null;
        // Read before the recycle check because both branches bind the same bean, and position
        // must be below getCount.
        PcenterNoticeBean bean = noticeList.get(position);
        if (convertView == null) {
            holder = new NoticeListHolder();
            // Layout and view ids are resolved from name strings through XTInflaterUtils, not from
            // a generated R class.
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_notice_list_item"), null);
            holder.title = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_notice_tv_title"));
            holder.desc = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_notice_tv_desc"));
            holder.time = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_notice_tv_time"));
            holder.status = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_notice_tv_status"));
            convertView.setTag(holder);
        } else {
            holder = (NoticeListHolder) convertView.getTag();
        }

        String title = bean.getTitle();
        // Titles longer than 11 characters are cut, so a 15-character title becomes its first 11
        // characters plus "..." (14 in all), while an 11-character title is shown whole.
        if(title.length() > 11){
            //截取前十一位，并手动添加 ...
            title = title.substring(0, 11) +"...";
        }
        holder.title.setText(title);
        holder.desc.setText(bean.getDescription());
        holder.time.setText("发布于" + bean.getCreatetime());
        // Only 1 counts as read and is drawn grey; every other value shows the unread label in the
        // second colour.
        if (bean.getIs_read() == 1) {//已读样式
            holder.status.setText("已读");
            holder.status.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            holder.status.setText("未读");
            holder.status.setTextColor(Color.parseColor("#0FC8C8"));
        }
        return convertView;
    }

    /**
     * Clears first so the adapter holds exactly the given items, unlike addData, which keeps the
     * old ones.
     */
    public void setData(List<PcenterNoticeBean> list) {
        noticeList.clear();
        noticeList.addAll(list);
        notifyDataSetChanged();
    }
}
