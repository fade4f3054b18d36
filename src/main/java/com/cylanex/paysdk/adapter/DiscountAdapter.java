/*
 * Feeds a list view with coupon rows. setData replaces the adapter's own list and addData appends
 * to it, and each change calls notifyDataSetChanged so the view rebinds through getView. getView
 * reuses a row's DiscountHolder from its tag, then fills amount, threshold, name, range, expiry
 * and a receive-state button. A tap on a row's rlStart area passes that row's bean to the
 * GetCouponsCallback given to setGetCouponsCallback, so that callback has to be set before any row
 * is tapped.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.bean.DiscountBean;
import com.cylanex.paysdk.callback.GetCouponsCallback;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表适配器
 *
 */
public class DiscountAdapter extends BaseAdapter {

    private static String TAG = "DiscountAdapter";
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Backing rows in display order. The adapter keeps its own list and only copies entries in
     * from setData and addData.
     */
    private List<DiscountBean> list = new ArrayList<>();

    private GetCouponsCallback getCouponsCallback;

    public DiscountAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * 动态添加数据
     *
     * @param t 用于集合
     */
    public void addData(List<DiscountBean> t) {
        // Appends after the existing rows, so rows already shown keep their positions.
        list.addAll(t);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public DiscountBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiscountBean bean = list.get(position);
        View view;
        DiscountHolder viewHolder;
        // A null convertView means there is no row to recycle. Inflate the layout, look up each
        // child once and store them in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new DiscountHolder();
            view = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_adapter_discount"), null);
            viewHolder.tvDiscountDenomination = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_discount_denomination"));
            viewHolder.tvUseCondition = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_use_condition"));
            viewHolder.tvStatus = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_status"));
            viewHolder.rlStart = (RelativeLayout) view.findViewById(XTInflaterUtils.getId(mContext,"rlStart"));
            viewHolder.tvDiscountName = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_discount_name"));
            viewHolder.tvDiscountRange = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_discount_range"));
            viewHolder.tvDiscountValidityPeriod = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_discount_validity_period"));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (DiscountHolder) view.getTag();
        }
        String amount = bean.getAmount();
        // Drops the last three characters of the amount, so an amount of "10.00" is shown as "10".
        // The amount needs at least three characters.
        String denomination = amount.substring(0, amount.length() - 3);
        viewHolder.tvDiscountDenomination.setText(denomination);

        // is_receive 0 gets the receive-now color, background and label, and any other value gets
        // the received style. Both branches set all three, so a recycled row keeps nothing from
        // its previous bean.
        if (bean.getIs_receive() == 0) {
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_693E02")));
            viewHolder.tvStatus.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_btn_discount_item_bg_select"));
            viewHolder.tvStatus.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_receive_now")));
        } else {
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_D0D0D0")));
            viewHolder.tvStatus.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_btn_discount_item_bg_no_select"));
            viewHolder.tvStatus.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_received")));
        }
        // A new listener is set on every bind so a recycled row reports its current bean, not the
        // one it was inflated for. It fires whatever the receive state is.
        viewHolder.rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCouponsCallback.getCoupons(bean);
            }
        });
        String threshold = bean.getThreshold();
        // Same trimming as the amount: "100.00" becomes "100", which is then put into the
        // xt_string_full_use format string.
        String useCondition = threshold.substring(0, threshold.length() - 3);
        viewHolder.tvUseCondition.setText(String.format(String.format(this.mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_full_use")), useCondition)));
        viewHolder.tvDiscountName.setText(bean.getName());
        viewHolder.tvDiscountRange.setText(this.mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_use_range")) + bean.getRange());
        String expire = bean.getExpire();
        // The expiry text is shown as is, after the localized label and a colon.
        viewHolder.tvDiscountValidityPeriod.setText(this.mContext.getResources().getString(XTInflaterUtils.getString(mContext,"xt_string_valid_period")) + ":" + expire);
        return view;
    }

    /**
     * Replaces all rows with the entries of the given list and redraws.
     */
    public void setData(List<DiscountBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setGetCouponsCallback(GetCouponsCallback getCouponsCallback) {
        this.getCouponsCallback = getCouponsCallback;
    }

    /**
     * Cached child views of one inflated row, stored as that row's tag.
     */
    public class DiscountHolder {
        public TextView tvDiscountDenomination;

        public TextView tvUseCondition;

        public TextView tvStatus;

        public RelativeLayout rlStart;

        public TextView tvDiscountName;

        public TextView tvDiscountRange;

        public TextView tvDiscountValidityPeriod;
    }

}
