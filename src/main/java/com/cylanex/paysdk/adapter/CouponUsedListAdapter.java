/*
 * Shows used coupons, one row per PcenterCouponBean with denomination, usage threshold, name,
 * range and validity period. setData swaps in a new list and addData extends it, each then calling
 * notifyDataSetChanged. getView inflates xt_coupon_used_list_item only when no row is recycled,
 * stores its text views in a CouponListHolder tag, then fills them after trimming the amount and
 * threshold. The code matches the expired and unused adapters apart from the layout name.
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

public class CouponUsedListAdapter extends BaseAdapter {

    private static String TAG = "PecenterCouponListAdapter";

    private LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * Never reassigned, so it is never null and positions map directly to its entries.
     */
    private List<PcenterCouponBean> coupontList = new ArrayList<>();

    public CouponUsedListAdapter(Context context) {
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
        // Recycled rows bring their holder in the tag, so only a fresh row needs the id lookups.
        if (convertView == null) {
            holder = new CouponListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_coupon_used_list_item"), null);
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
        // Cuts off the final three characters: "30.00" is shown as "30"; the amount must be
        // non-null with at least three characters or substring throws.
        String amt = amount.substring(0, amount.length() - 3);
        holder.tvCouponDenomination.setText(amt);
        String startfee = coupon.getStartfee();
        // The threshold is cut in the same way, e.g. "150.00" gives "150".
        String sfee = startfee.substring(0, startfee.length() - 3);
        // The inner String.format places the trimmed threshold into the xt_string_full_use
        // pattern.
        holder.tvUseCondition.setText(String.format(String.format(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_full_use")), sfee)));
        holder.tvCouponName.setText(coupon.getName());
        // The resource label is followed directly by the bean's range, and the next line does the
        // same for expiry.
        holder.tvCouponRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) + coupon.getRange());
        holder.tvCouponValidityPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + coupon.getExpire());

        return convertView;
    }

    /**
     * Clearing before adding means the list holds only the new coupons.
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
