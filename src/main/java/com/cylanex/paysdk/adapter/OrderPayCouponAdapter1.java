/*
 * Lists vouchers for an order, showing each one's amount, description, expiry and minimum spend,
 * with a check image that follows the bean's selected flag. A tap makes the tapped voucher the
 * only selected one and passes both the full list and that voucher to the ChooseCouponCallback1
 * set through setCouponCallback. Tapping a voucher that is already selected keeps it selected.
 * setData takes over the caller's list object itself, while addData appends to whichever list the
 * adapter holds at that moment.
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
import com.cylanex.paysdk.callback.ChooseCouponCallback1;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderPayCouponAdapter1 extends BaseAdapter {
    private static String TAG = "OrderPayVoucherAdapter";

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Starts as an adapter-owned ArrayList but is replaced by the caller's list in setData; after
     * that, addData writes into the caller's list.
     */
    private List<PcenterCouponBean> pcenterCouponBeans = new ArrayList<PcenterCouponBean>();
    private ChooseCouponCallback1 couponCallback;

    public OrderPayCouponAdapter1(Context context){
        pcenterCouponBeans.clear();
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void addData(List<PcenterCouponBean> datas){
        pcenterCouponBeans.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pcenterCouponBeans.size();
    }

    @Override
    public PcenterCouponBean getItem(int position) {
        return pcenterCouponBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PcenterCouponBean coupon = pcenterCouponBeans.get(position);

        OrderPayVoucherHolder holder = null;
        // A new row is inflated and its seven child views cached in the holder only when no
        // recycled view is available.
        if(convertView == null){
            holder = new OrderPayVoucherHolder();

            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_order_pay_voucher_item"), null);
            holder.xt_root_layout = (RelativeLayout)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_root_layout"));
            holder.xt_text_view = (TextView)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_text_view"));
            holder.xt_tv_voucher_name = (TextView)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_name"));
            holder.xt_iv_check_tag = (ImageView)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_check_tag"));
            holder.xt_tv_jian = (TextView)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_jian"));
            holder.xt_tv_man = (TextView)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_man"));
            holder.xt_effective_time = (TextView)convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_effective_time"));

            convertView.setTag(holder);
        }else{
            holder = (OrderPayVoucherHolder) convertView.getTag();
        }

        if(coupon.isSelected()){
            holder.xt_iv_check_tag.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_is_selected"));
        }else{
            holder.xt_iv_check_tag.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_not_selected"));
        }

        String amountStr = coupon.getAmount();

        // drop the last three characters of the amount text
        if(amountStr != null){
            amountStr = amountStr.substring(0, amountStr.length() - 3);
        }
        // With an amount of "20.00" the view shows "20"; a null amount skips the trim and reaches
        // setText as null.
        holder.xt_tv_jian.setText(amountStr);
        holder.xt_tv_voucher_name.setText(coupon.getDesc());
        holder.xt_effective_time.setText("有效期:"+coupon.getExpire());

        String manStr = coupon.getStartfee();
        // Minimum spend is trimmed the same way, so a startfee of "100.00" shows 100 inside the
        // 满…可用 text; when startfee is null the view is not set, and a recycled row keeps its
        // earlier text.
        if(manStr != null ){
            manStr = manStr.substring(0, manStr.length() - 3);
            holder.xt_tv_man.setText("满" + manStr + "可用");
        }

        holder.xt_root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对当前进行选中  对其他同要点击的代金券进行反选
                coupon.setSelected(true);
                // Every flag is set by reference identity, so exactly one bean is selected
                // afterwards: with A selected, tapping B gives A=false and B=true, and tapping B
                // again leaves B true.
                for (int i = 0; i < pcenterCouponBeans.size(); i++) {
                    PcenterCouponBean bean = pcenterCouponBeans.get(i);
                    bean.setSelected(bean == coupon);
                }

                // The adapter does not call notifyDataSetChanged here; the callback gets the list
                // and the chosen voucher.
                couponCallback.chooseCoupon(pcenterCouponBeans, coupon);
            }
        });

        return convertView;
    }

    public class OrderPayVoucherHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_text_view;
        public TextView xt_tv_voucher_name;
        public ImageView xt_iv_check_tag;
        public TextView xt_tv_jian;
        public TextView xt_tv_man;
        public TextView xt_effective_time;
    }

    public void setCouponCallback(ChooseCouponCallback1 couponCallback) {
        this.couponCallback = couponCallback;
    }

    public void setData(List<PcenterCouponBean> couponBeans){
        // Keeps a reference to the given list rather than copying it, so changes the caller later
        // makes to that list show up in getCount and getView.
        pcenterCouponBeans = couponBeans;
        notifyDataSetChanged();
    }
}
