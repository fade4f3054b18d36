/*
 * Lists coupons that can be applied to an order and lets the user pick at most one. Each row shows
 * the coupon name, and its text colour and check image follow the coupon's selected flag. A tap
 * flips that coupon's flag, clears the flag on every other coupon, and hands the whole list to the
 * ChooseCouponCallback set through setCouponCallback, which needs to be set before any tap. The
 * selection is stored in the PcenterCouponBean objects themselves, not in the adapter.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.bean.pay.PcenterCouponBean;
import com.cylanex.paysdk.callback.ChooseCouponCallback;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderPayCouponAdapter extends BaseAdapter {
    private static String TAG = "OrderPayCouponAdapter";

    private Context mContext;
    private LayoutInflater layoutInflater;

    public OrderPayCouponAdapter(Context context){
        // Field initializers have already run, so couponList exists here even though it is
        // declared below the constructor.
        couponList.clear();
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    private List<PcenterCouponBean> couponList = new ArrayList<>();

    public void addData(List<PcenterCouponBean> datas){
        couponList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public PcenterCouponBean getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PcenterCouponBean coupon = couponList.get(position);

        OrderPayCouponHolder holder = null;
        if(convertView == null){
            holder = new OrderPayCouponHolder();

            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_order_coupon"), null);
            holder.xt_root_layout = (RelativeLayout)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_root_layout"));
            holder.xt_tv_coupon_name = (TextView)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_name"));
            holder.xt_iv_check_tag = (ImageView)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_check_tag"));

            convertView.setTag(holder);
        }else{
            holder = (OrderPayCouponHolder) convertView.getTag();
        }

        // Colour and check image come only from the bean's flag, and the click does not call
        // notifyDataSetChanged, so the rows show a new choice only once the list is refreshed.
        if (coupon.isSelected()) {
            holder.xt_tv_coupon_name.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_forget_password")));
            holder.xt_iv_check_tag.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_wallet_pay_type_check"));
        } else {
            holder.xt_tv_coupon_name.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_login_normal")));
            holder.xt_iv_check_tag.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_wallet_pay_type_normal"));
        }
        holder.xt_tv_coupon_name.setText(coupon.getName());

        holder.xt_root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle, then clear the rest: with A selected and B not, tapping B gives A=false
                // and B=true; tapping B again gives both false, so a coupon can be dropped.
                boolean isCurrentSelected = coupon.isSelected();
                coupon.setSelected(!isCurrentSelected);
                for (int i = 0; i < couponList.size(); i++) {
                    PcenterCouponBean bean = couponList.get(i);
                    // Compared by reference, so two beans with equal fields still count as
                    // different coupons.
                    if (bean != coupon) {
                        bean.setSelected(false);
                    }
                }
                couponCallback.chooseCoupon(couponList);
            }
        });
        return convertView;
    }

    public class OrderPayCouponHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_tv_coupon_name;
        public ImageView xt_iv_check_tag;
    }

    private ChooseCouponCallback couponCallback;

    public void setCouponCallback(ChooseCouponCallback couponCallback) {
        this.couponCallback = couponCallback;
    }

    /**
     * Replaces the contents in place; the bean objects are shared with the caller, so their
     * selected flags change in the caller's objects too.
     */
    public void setData(List<PcenterCouponBean> couponBeans){
        couponList.clear();
        couponList.addAll(couponBeans);
        notifyDataSetChanged();
    }
}
