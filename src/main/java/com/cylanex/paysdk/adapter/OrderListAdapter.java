/*
 * Shows spend orders as list rows with order number, creation time, goods name, a status label and
 * the amount. Orders come in through setData, which replaces the list, or addData, which appends
 * to it; both are followed by notifyDataSetChanged. getView inflates a row only when no recycled
 * view is passed and caches its five text views in a SpendOrderHolder tag. It then rebinds every
 * field and colour, so nothing from an earlier order remains. Tapping the order number copies it
 * to the clipboard.
 */
package com.cylanex.paysdk.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.bean.SpendOrderBean;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private static String TAG = "OrderListAdapter";

    private Context mContext;
    private LayoutInflater layoutInflater;

    public OrderListAdapter(Context context) {
        // Field initializers run before the constructor body, so list is already an empty
        // ArrayList here even though it is declared below.
        list.clear();
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Adapter-owned; addData and setData copy elements in, so the caller's list can change
     * afterwards without affecting the rows.
     */
    private List<SpendOrderBean> list = new ArrayList<>();

    public void addData(List<SpendOrderBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SpendOrderBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener can read this order's number after getView returns.
        final SpendOrderBean bean = list.get(position);

        SpendOrderHolder holder = null;
        if (convertView == null) {
            holder = new SpendOrderHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_order_list_item"), null);
            holder.orderId = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_spend_order_id"));
            holder.orderCreateTime = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_spend_order_create_time"));
            holder.orderCommName = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_spend_order_comm_name"));
            holder.orderStates = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_spend_order_status"));
            holder.orderAmount = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_spend_order_amount"));
            convertView.setTag(holder);
        } else {
            holder = (SpendOrderHolder) convertView.getTag();
        }

        holder.orderId.setText("订单号：" + bean.getOrdernumber());
        holder.orderCreateTime.setText(bean.getCreatetime());
        // Expects getOrder_goods() to hold at least one entry; only the first entry's name goes
        // into the goods text, and get(0) throws on an empty list.
        holder.orderCommName.setText("购买游戏内" + bean.getOrder_goods().get(0).getName() + "商品");
        // Status 3 and any other value get no status text and grey colours, so nothing stays from
        // the row this view showed before recycling.
        switch (bean.getStatus()) {
            // Statuses 0 and 2 draw both the status and the amount in the theme colour; 1 and 4
            // use xt_color_zi_hui2 for the status and xt_color_zi_hui for the amount, the same
            // greys as the default branch.
            case 0:
                holder.orderStates.setText("待支付");
                holder.orderStates.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
                holder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
                break;
            case 1:
                holder.orderStates.setText("支付完成");
                holder.orderStates.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui2")));
                holder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui")));
                break;
            case 2:
                holder.orderStates.setText("未支付");
                holder.orderStates.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
                holder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
                break;
            case 4:
                holder.orderStates.setText("已关闭");
                holder.orderStates.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui2")));
                holder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui")));
                break;
            default:
                holder.orderStates.setText("");
                holder.orderStates.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui2")));
                holder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui")));
                break;
        }
        // The amount is shown as a debit, so an order amount of "6.00" becomes "-6.00"; the string
        // is not parsed, only prefixed.
        holder.orderAmount.setText("-" + bean.getOrderamount());
        // A fresh listener on each bind keeps the copy tied to the order this recycled row shows
        // now.
        holder.orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip;
                // The order number goes on the clipboard as plain-text ClipData through
                // setPrimaryClip, with the clipboard service taken from the adapter's own context.
                myClip = ClipData.newPlainText("Label", bean.getOrdernumber());
                myClipboard.setPrimaryClip(myClip);
                ToastUtil.show(mContext, "复制成功");
            }
        });
        return convertView;
    }

    public void setData(List<SpendOrderBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class SpendOrderHolder {
        public TextView orderId;
        public TextView orderCreateTime;
        public TextView orderCommName;
        public TextView orderStates;
        public TextView orderAmount;
    }
}
