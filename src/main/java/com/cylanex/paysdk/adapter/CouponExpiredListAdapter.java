/*
 * Shows expired coupons, one row per PcenterCouponBean with denomination, usage threshold, name,
 * range and validity period. setData replaces the items and addData appends, each followed by
 * notifyDataSetChanged. getView inflates the xt_coupon_expired_list_item layout only when no row
 * is recycled, caches its text views in a CouponListHolder tag, then trims the amount and
 * threshold strings and prefixes range and expiry with string resources. The unused and used
 * coupon adapters follow the same steps with a different layout name.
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

public class CouponExpiredListAdapter extends BaseAdapter {

    private static String TAG = "PecenterCouponListAdapter";

    private LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * Never reassigned, so it is never null; positions index straight into it.
     */
    private List<PcenterCouponBean> coupontList = new ArrayList<>();

    public CouponExpiredListAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void addData(List<PcenterCouponBean> coupontList) {
        this.coupontList.addAll(coupontList);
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
        // Without a recycled row the layout is inflated and its views cached in the tag; otherwise
        // the cached holder is reused.
        if (convertView == null) {
            holder = new CouponListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_coupon_expired_list_item"), null);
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
        // Drops the last three characters, so "50.00" becomes "50"; the amount must be non-null
        // and at least three characters long or this throws.
        String amt = amount.substring(0, amount.length() - 3);
        holder.tvCouponDenomination.setText(amt);
        String startfee = coupon.getStartfee();
        // Same trimming for the threshold, e.g. "100.00" gives "100", with the same length
        // precondition.
        String sfee = startfee.substring(0, startfee.length() - 3);
        // The inner String.format puts the trimmed threshold into the xt_string_full_use pattern.
        holder.tvUseCondition.setText(String.format(String.format(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_full_use")), sfee)));
        holder.tvCouponName.setText(coupon.getName());
        // Range and expiry are plain concatenation: the resource label followed directly by the
        // bean's value.
        holder.tvCouponRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) + coupon.getRange());
        holder.tvCouponValidityPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + coupon.getExpire());

        return convertView;
    }

    /**
     * Clears first so earlier items do not stay in front of the new ones.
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
