/*
 * Binds TransactionBean entries to rows of the xt_adapter_transaction layout, showing a game icon,
 * name, server, synopsis, cumulative spend, price and title. setData replaces the rows and addData
 * appends to them, and both end in notifyDataSetChanged so the list redraws. getView reuses
 * recycled rows through the TransactionHolder kept in each view's tag.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.bean.TransactionBean;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {
    private static String TAG = "DiscountAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * The adapter's own list; setData and addData copy entries into it rather than keeping the
     * caller's list.
     */
    private List<TransactionBean> list = new ArrayList<>();

    public TransactionAdapter(final Context mContext) {
        super();
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends after the current rows and keeps the existing positions, which suits loading further
     * pages; setData is the call that replaces everything.
     */
    public void addData(final List<TransactionBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public TransactionBean getItem(int position) {
        // The lookup is direct, so a position outside 0 to getCount() - 1 throws.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TransactionBean transactionBean = list.get(position);
        TransactionHolder tempHolder;
        View convertToView;
        // Only a fresh inflate looks up the child views by resource name; a recycled view brings
        // its holder back through getTag.
        if (view == null) {
            tempHolder = new TransactionHolder();
            convertToView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_transaction"), null);
            tempHolder.tvTitle = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_title"));
            tempHolder.ivGameIcon = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_game_icon"));
            tempHolder.ivTag = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_tag"));
            tempHolder.tvGameName = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_name"));
            tempHolder.tvServer = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_server"));
            tempHolder.tvSynopsis = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_synopsis"));
            convertToView.setTag(tempHolder);
            tempHolder.tvCumulativeConsumption = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_cumulative_consumption"));
            tempHolder.tvPrice = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_price"));
            convertToView.setTag(tempHolder);
        } else {
            tempHolder = (TransactionHolder) view.getTag();
            convertToView = view;
        }
        // The icon and all six text views are set on every bind, so a recycled row keeps none of
        // their earlier values.
        Utils.fillImage(tempHolder.ivGameIcon, transactionBean.getIcon());
        tempHolder.tvGameName.setText(transactionBean.getGame_name());
        // Server and synopsis are shown after fixed label prefixes, and the price is shown after a
        // currency sign.
        tempHolder.tvServer.setText("区服:" + transactionBean.getGame_server());
        tempHolder.tvSynopsis.setText("简述:" + transactionBean.getFeatures());
        // The spend value is shown exactly as the bean returns it, with no label or formatting.
        tempHolder.tvCumulativeConsumption.setText(transactionBean.getPayamount());
        // 价格
        tempHolder.tvPrice.setText("￥" + transactionBean.getPrice());
        tempHolder.tvTitle.setText(transactionBean.getTitle());
        return convertToView;
    }

    /**
     * Holds one row's looked-up child views so getView avoids repeated findViewById calls.
     */
    public class TransactionHolder {
        public ImageView ivGameIcon;
        public ImageView ivTag;
        public TextView tvGameName;
        public TextView tvServer;
        public TextView tvSynopsis;
        public TextView tvPrice;
        public TextView tvCumulativeConsumption;
        public TextView tvTitle;
    }

    public void setData(final List<TransactionBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
}
