/*
 * Shows unused coupons, one row per PcenterCouponBean with denomination, usage threshold, name,
 * range and validity period. setData replaces the items, addData appends, and both call
 * notifyDataSetChanged. getView inflates the xt_coupon_unused_list_item layout only when nothing
 * is recycled, keeps the looked-up text views in a CouponListHolder tag, then trims the amount and
 * threshold and adds resource labels to range and expiry. The expired and used adapters follow the
 * same steps with their own layout.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.paysdk.bean.pay.PcenterCouponBean;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponUnusedListAdapter extends BaseAdapter {

    private static String TAG = "CouponUnusedListAdapter";

    private LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * Starts empty and is never reassigned, so getCount never sees null.
     */
    private List<PcenterCouponBean> coupontList = new ArrayList<>();

    public CouponUnusedListAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void addData(List<PcenterCouponBean> coupons) {
        coupontList.addAll(coupons);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (coupontList == null) {
            return 0;
        } else {
            return coupontList.size();
        }
    }

    @Override
    public PcenterCouponBean getItem(int position) {
        return coupontList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PcenterCouponBean coupon = coupontList.get(position);
        CouponListHolder holder = null;
        // The holder in the tag lets a recycled row skip every findViewById lookup.
        if (convertView == null) {
            holder = new CouponListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_coupon_unused_list_item"), null);
            holder.tvCouponDenomination = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_denomination"));
            holder.tvUseCondition = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_use_condition"));
            holder.tvCouponName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_name"));
            holder.tvCouponRange = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_range"));
            convertView.setTag(holder);
            holder.tvCouponValidityPeriod = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_validity_period"));
            convertView.setTag(holder);
        } else {
            holder = (CouponListHolder) convertView.getTag();
        }

        String amount = coupon.getAmount();
        // Removes the last three characters, e.g. "20.00" shows as "20"; a null amount or one
        // shorter than three characters throws.
        String amt = amount.substring(0, amount.length() - 3);
        holder.tvCouponDenomination.setText(amt);
        String startfee = coupon.getStartfee();
        // The threshold is cut the same way, so "200.00" becomes "200".
        String sfee = startfee.substring(0, startfee.length() - 3);
        // The trimmed threshold is substituted into the xt_string_full_use pattern by the inner
        // String.format.
        holder.tvUseCondition.setText(String.format(String.format(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_full_use")), sfee)));
        holder.tvCouponName.setText(coupon.getName());
        // Label and value are joined directly, with nothing between them.
        holder.tvCouponRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) + coupon.getRange());
        holder.tvCouponValidityPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + coupon.getExpire());

        return convertView;
    }

    /**
     * Replaces the current rows; addData is the call for appending another page.
     */
    public void setData(List<PcenterCouponBean> couponList) {
        this.coupontList.clear();
        this.coupontList.addAll(couponList);


        notifyDataSetChanged();
    }

    public class CouponListHolder {
        public TextView tvCouponDenomination;
        public TextView tvUseCondition;
        public TextView tvCouponName;
        public TextView tvCouponRange;
        public TextView tvCouponValidityPeriod;
    }
}
