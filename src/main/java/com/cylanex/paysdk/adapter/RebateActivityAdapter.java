/*
 * Renders rebate activity rows with a title, a running or ended status, an apply button and an
 * unread dot, and passes apply taps to the listener set through setOnClickRebateApplyListener.
 * Items come from setData, which replaces them, or addData, which appends. For each row, getView
 * picks the button text and background from pid_type and compares the bean's end time with the
 * current time from TimeUtil. That comparison decides both the status text and whether the button
 * is enabled. It also attaches a fresh click handler that captures that row's bean.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.bean.GameRebateActivityBean;
import com.cylanex.paysdk.utils.TimeUtil;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class RebateActivityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;

    private List<GameRebateActivityBean> list = new ArrayList<>();
    /**
     * Receives the bean of the row whose apply button was tapped; it must be set before any button
     * is tapped, because onClick calls it directly.
     */
    private OnClickRebateApplyListener onClickRebateApplyListener;

    public interface OnClickRebateApplyListener {
        void OnClickRebateApply(GameRebateActivityBean gameRebateActivityBean);
    }

    /**
     * txtActivityStatus is private but still reachable from getView because ViewHolder is an inner
     * class of this adapter.
     */
    public class ViewHolder {
        private TextView txtActivityStatus;
        public TextView txtActivityTitle;
        public TextView txtApplyType;
        public ImageView ac_iv_item_dot;
    }

    public RebateActivityAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public void addData(List<GameRebateActivityBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GameRebateActivityBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Declared final so the anonymous click listener below can capture this row's bean.
        final GameRebateActivityBean bean = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_item_rebate_activity"), null);

            holder.txtActivityStatus = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "txtActivityStatus"));
            holder.txtActivityTitle = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "txtActivityTitle"));
            holder.txtApplyType = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "txtApplyType"));
            holder.ac_iv_item_dot= (ImageView) convertView.findViewById(XTInflaterUtils.getId(mContext, "ac_iv_item_dot"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // pid_type 0 gets the apply label and the first drawable; any other value gets the
        // automatic label and the second drawable.
        if (bean.getPid_type() == 0) {
            //************手动 apply*

            holder.txtApplyType.setText(XTInflaterUtils.getString(mContext, "xt_txt_rebate_apply"));
            holder.txtApplyType.setBackground(mContext.getResources().getDrawable(XTInflaterUtils.getDrawable(mContext, "xt_btn_0fc8c8_2_bg_shape")));
        } else {
            //************automatic*

            holder.txtApplyType.setText(XTInflaterUtils.getString(mContext, "xt_txt_auto_rebate"));
            holder.txtApplyType.setBackground(mContext.getResources().getDrawable(XTInflaterUtils.getDrawable(mContext, "xt_bg_1af9f9f9_2_shape")));
        }

       //activity_time活动状态，值为0时自动计时活动，值为1时为永久活动
        if (bean.getActivity_time() == 0&&bean.getEndtime()<=Long.parseLong(TimeUtil.getSystemTime())) {
            holder.txtActivityStatus.setText(XTInflaterUtils.getString(mContext, "xt_txt_end"));
        } else {
            holder.txtActivityStatus.setText(XTInflaterUtils.getString(mContext, "xt_txt_runing"));
        }

         // Enabled only for manual rows (pid_type 0) that are still open: either permanent
         // (activity_time 1) or timed with endtime after now. Every row with another pid_type is
         // disabled, and so is a manual timed row with endtime 100 at now 100.
         if (bean.getPid_type() == 0 && (bean.getActivity_time() == 1 || (bean.getActivity_time() == 0 && bean.getEndtime()>Long.parseLong(TimeUtil.getSystemTime())))) {
            holder.txtApplyType.setEnabled(true); //可点击按钮
        } else {
            holder.txtApplyType.setEnabled(false); //不可点击按钮
        }

        // With a type name the title reads "title|type"; when the type name is empty, only the
        // title is shown.
        if (TextUtils.isEmpty(bean.getType_name())){
            holder.txtActivityTitle.setText(bean.getTitle());
        }else {
            holder.txtActivityTitle.setText(bean.getTitle() + "|" + bean.getType_name());
        }

        // A new listener is set on every bind because rows are recycled; without it a reused row
        // would pass on the bean it showed before.
        holder.txtApplyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRebateApplyListener.OnClickRebateApply(bean);
            }
        });

        // 1 hides the unread dot; any other value shows it.
        if (bean.getIs_read_list() == 1) {//是否已读 0：未读 1：已读
            holder.ac_iv_item_dot.setVisibility(View.GONE);
        } else {
            holder.ac_iv_item_dot.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * Clears first so the adapter holds exactly the given activities.
     */
    public void setData(List<GameRebateActivityBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnClickRebateApplyListener(OnClickRebateApplyListener onClickRebateApplyListener) {
        this.onClickRebateApplyListener = onClickRebateApplyListener;
    }
}
