/*
 * Shows feedback messages as rows in a list view, filled by setData (replace) or addData (append),
 * each followed by notifyDataSetChanged. getView recycles rows through a FeedBackListHolder kept
 * in the view tag. It binds message, time, an optional reply, read-state colors and a replied or
 * not-replied status label from each FeedBackBean.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.bean.FeedBackBean;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈列表
 *
 */
public class FeedBackAdapter extends BaseAdapter {

    private static String TAG = "FeedBackAdapter";

    private Context mContext;

    private List<FeedBackBean> feedbackList = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public FeedBackAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends after the current rows and redraws, so existing positions stay the same.
     */
    public void addData(List<FeedBackBean> t) {
        feedbackList.addAll(t);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (feedbackList == null) {
            return 0;
        } else {
            return feedbackList.size();
        }

    }

    @Override
    public Object getItem(int location) {
        return feedbackList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedBackBean feedBack = feedbackList.get(position);
        View view = convertView;

        FeedBackListHolder holder = null;
        // Inflate only when there is no row to reuse. The holder keeps the four text views so a
        // rebind needs no lookups.
        if (view == null) {
            holder = new FeedBackListHolder();
            view = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_feedback_list_item"), null);
            holder.message = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_feedback_tv_message"));
            holder.replyMessage = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_feedback_tv_reply_message"));
            holder.status = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_feedback_tv_status"));
            holder.time = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_feedback_tv_time"));
            view.setTag(holder);
        } else {
            holder = (FeedBackListHolder) view.getTag();
        }
        holder.message.setText(feedBack.getMessage());
        holder.time.setText(feedBack.getCreatetime());

        // The reply line is shown only for a non-empty reply and is set GONE otherwise, since a
        // recycled row may still have it visible from an earlier bean.
        if (!TextUtils.isEmpty(feedBack.getReplymessage())) {
            holder.replyMessage.setText(feedBack.getReplymessage());
            holder.replyMessage.setVisibility(View.VISIBLE);
        } else {
            holder.replyMessage.setVisibility(View.GONE);
        }

        // is_read 1 picks one color for both the message and the reply, and any other value picks
        // the other color.
        holder.message.setTextColor(feedBack.getIs_read() == 1 ? Color.parseColor("#8a8a8a") : Color.parseColor("#f9f9f9"));
        holder.replyMessage.setTextColor(feedBack.getIs_read() == 1 ? Color.parseColor("#8a8a8a") : Color.parseColor("#f9f9f9"));
        // status 1 shows the replied label. Any other value shows the not-replied label in its own
        // color; both branches set text and color so recycled rows are fully overwritten.
        if (feedBack.getStatus() == 1) {
            holder.status.setText("已回复");
            holder.status.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            holder.status.setText("未回复");
            holder.status.setTextColor(Color.parseColor("#0FC8C8"));
        }
        return view;
    }

    /**
     * Clears and refills the adapter's own list, so the rows match t exactly.
     */
    public void setData(List<FeedBackBean> t) {
        feedbackList.clear();
        feedbackList.addAll(t);
        notifyDataSetChanged();
    }


    public class FeedBackListHolder {
        public TextView message;

        public TextView replyMessage;

        public TextView status;

        public TextView time;

    }

}
