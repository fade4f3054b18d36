/*
 * Feeds wallet transaction rows to an Android list view, showing each entry's category, amount,
 * type name and creation time. The list grows with addData or is replaced with setData, and each
 * is followed by notifyDataSetChanged. getView recycles rows through a holder stored as the view's
 * tag. The index given to the constructor only changes how amounts are shown.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.bean.WalletDetailsBean;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter {

    private static String TAG = "WalletDetailsAdapter";

    private Context mContext;
    private List<WalletDetailsBean> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Display mode, set once in the constructor. The value 1 trims amounts in getView.
     */
    private int index;

    public void addData(List<WalletDetailsBean> data){
        list.addAll(data);
        notifyDataSetChanged();
    }

    public WalletDetailsAdapter(Context context, int index) {
        this.mContext = context;
        this.index = index;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public WalletDetailsBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        WalletDetailsBean detailsBean = list.get(i);
        WalletDetailsHolder holder;

        // The layout is inflated and the four TextViews are looked up only for a new row. Recycled
        // rows reuse the holder from their tag.
        if (view == null){
            holder = new WalletDetailsHolder();
            view = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_adapter_wallet_details"),null);
            holder.tvType = (TextView)view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_type"));
            holder.tvAmount = (TextView)view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_amount"));
            holder.tvMode = (TextView)view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_mode"));
            holder.tvTime = (TextView)view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_time"));
            view.setTag(holder);
        } else {
            holder = (WalletDetailsHolder)view.getTag();
        }

        holder.tvType.setText(detailsBean.getType_cate());

        String amount = detailsBean.getAmount();
        // With index 1 the last three characters are dropped, so "12.00" (length 5) becomes
        // substring(0, 2), which is "12". An amount that is null or shorter than three characters
        // throws here.
        if (index == 1){
            amount = amount.substring(0,amount.length() - 3);
        }


        holder.tvAmount.setText(amount);
        holder.tvMode.setText(detailsBean.getType_name());
        holder.tvTime.setText(detailsBean.getCreatetime());

        return view;
    }

    public class WalletDetailsHolder{
        public TextView tvType;
        public TextView tvAmount;
        public TextView tvMode;
        public TextView tvTime;
    }

    /**
     * Copies list into the adapter's own list after clearing it, whereas addData keeps the
     * existing rows.
     */
    public void setData(List<WalletDetailsBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
}
