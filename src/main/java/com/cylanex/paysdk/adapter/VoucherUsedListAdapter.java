/*
 * Feeds rows of used vouchers to an Android list view from the adapter's own list of
 * PcenterVoucherBean items. Callers replace that list with setData or append to it with addData,
 * and both call notifyDataSetChanged so the list asks getCount and getView again. getView recycles
 * row views through a holder kept in each view's tag and fills four text fields from the bean.
 * Layouts, ids and strings are all looked up by name through XTInflaterUtils.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.bean.pay.PcenterVoucherBean;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class VoucherUsedListAdapter extends BaseAdapter {

    private static String TAG = "VoucherUsedListAdapter";

    private List<PcenterVoucherBean> vouchertList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * Appends to the rows already shown and keeps them. data must not be null, because addAll
     * throws on null.
     */
    public void addData(List<PcenterVoucherBean> data){
        vouchertList.addAll(data);
        notifyDataSetChanged();
    }

    public VoucherUsedListAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return vouchertList == null ? 0 : vouchertList.size();
    }

    @Override
    public PcenterVoucherBean getItem(int i) {
        return vouchertList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids shift whenever setData or addData changes the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        PcenterVoucherBean voucherBean = vouchertList.get(i);
        VoucherListHolder holder;

        String useRange = "";


        // A layout is inflated only when the list passes no recycled view. Its four TextViews are
        // then found once and kept in the holder, so reused rows skip findViewById.
        if (view == null){
            holder = new VoucherListHolder();
            view = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_voucher_used_list_item"),null);
            holder.tvUseRange = (TextView)view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_use_range"));
            holder.tvVoucherOver = (TextView)view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_voucher_over"));
            holder.tvVoucherBalance = (TextView)view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_voucher_balance"));
            holder.tvVoucherValidityPeriod = (TextView)view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_voucher_validity_period"));
            view.setTag(holder);
        } else {
            holder = (VoucherListHolder)view.getTag();
        }

        String gamename = voucherBean.getGamename();
        // The use range is the use-range label followed by the game name, or by the all-game
        // string when the name is null or empty.
        if (TextUtils.isEmpty(gamename)){
            useRange = mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_use_range")) + mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_all_game"));
        } else {
            useRange = mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_use_range")) + gamename;
        }
        holder.tvUseRange.setText(useRange);
        holder.tvVoucherOver.setText(voucherBean.getUsebalance());
        // The recharge-voucher string is a format pattern that receives the balance through
        // String.format.
        holder.tvVoucherBalance.setText(String.format(mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_recharge_voucher")),voucherBean.getBalance()));
        holder.tvVoucherValidityPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_valid_period")) + voucherBean.getExpire());

        return view;
    }

    public class VoucherListHolder{
        public TextView tvUseRange;
        public TextView tvVoucherOver;
        public TextView tvVoucherBalance;
        public TextView tvVoucherValidityPeriod;
    }


    /**
     * Replaces the rows by copying list into the adapter's own list, so later changes to the
     * caller's list do not reach the adapter.
     */
    public void setData(List<PcenterVoucherBean> list) {
        this.vouchertList.clear();
        this.vouchertList.addAll(list);
        notifyDataSetChanged();
    }
}
