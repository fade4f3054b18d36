/*
 * Lists the vouchers for an order payment in an Android ListView and lets the user pick at most
 * one. getView builds each row through a recycled view holder and styles it by the bean's selected
 * flag. Its click listener flips the clicked voucher, clears every other one, then passes the
 * whole list to the ChooseCouponCallback. addData appends to the backing list and setData replaces
 * it, and both ask the ListView to redraw. setCouponCallback has to be called before any row is
 * clicked, because the listener calls that callback directly.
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

import com.cylanex.paysdk.bean.pay.PcenterVoucherBean;
import com.cylanex.paysdk.callback.ChooseCouponCallback;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderPayVoucherAdapter extends BaseAdapter {

    private static String TAG = "OrderPayVoucherAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * The adapter owns this list. Callers' lists are copied in with addAll, so later edits to
     * those lists do not show up here.
     */
    private List<PcenterVoucherBean> voucherList;
    private ChooseCouponCallback couponCallback;

    public OrderPayVoucherAdapter(Context mContext) {
        voucherList = new ArrayList<PcenterVoucherBean>();
        voucherList.clear();
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends without clearing, so passing the same list twice shows each voucher twice. setData
     * is the replacing variant.
     */
    public void addData(List<PcenterVoucherBean> datas) {
        voucherList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return voucherList.size();
    }

    @Override
    public PcenterVoucherBean getItem(int position) {
        return voucherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PcenterVoucherBean voucherBean = voucherList.get(position);
        OrderPayVoucherHolder orderPayVoucherHolder = null;
        // A new row is inflated only when the ListView has none to reuse. The holder stored as the
        // tag lets recycled rows skip the findViewById lookups; resource ids come from
        // XTInflaterUtils given a name string.
        if (convertView == null) {
            orderPayVoucherHolder = new OrderPayVoucherHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_order_voucher"), null);
            orderPayVoucherHolder.xt_root_layout = (RelativeLayout) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_root_layout"));
            orderPayVoucherHolder.xt_text_view = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_text_view"));
            orderPayVoucherHolder.xt_tv_voucher_name = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_name"));
            orderPayVoucherHolder.xt_iv_check_tag = (ImageView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_check_tag"));
            convertView.setTag(orderPayVoucherHolder);
        } else {
            orderPayVoucherHolder = (OrderPayVoucherHolder) convertView.getTag();
        }
        // Both branches set both text colours and the check image, so a recycled row never keeps
        // the look of the voucher it showed before.
        if (voucherBean.isSelected()) {
            orderPayVoucherHolder.xt_text_view.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_forget_password")));
            orderPayVoucherHolder.xt_tv_voucher_name.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_forget_password")));
            orderPayVoucherHolder.xt_iv_check_tag.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_wallet_pay_type_check"));
        } else {
            orderPayVoucherHolder.xt_text_view.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_login_normal")));
            orderPayVoucherHolder.xt_tv_voucher_name.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_login_normal")));
            orderPayVoucherHolder.xt_iv_check_tag.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_wallet_pay_type_normal"));
        }

        // The label is the voucher balance followed by a fixed Chinese suffix.
        orderPayVoucherHolder.xt_tv_voucher_name.setText(voucherBean.getBalance() + "元代金券");
        orderPayVoucherHolder.xt_root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked bean is toggled before the others are cleared. Clicking B while A is
                // selected leaves only B selected, and clicking the selected A again leaves none
                // selected.
                boolean isSelected = voucherBean.isSelected();
                voucherBean.setSelected(!isSelected);
                for (int i = 0; i < voucherList.size(); i++) {
                    PcenterVoucherBean bean = voucherList.get(i);
                    if (bean != voucherBean) {
                        bean.setSelected(false);
                    }
                }
                // The callback receives the full list with the updated flags. This listener does
                // not call notifyDataSetChanged itself.
                couponCallback.chooseCoupon(voucherList);
            }
        });

        return convertView;
    }

    /**
     * Clears before adding, unlike addData, so the list then holds exactly the given items.
     */
    public void setData(List<PcenterVoucherBean> list) {
        this.voucherList.clear();
        this.voucherList.addAll(list);
        notifyDataSetChanged();
    }

    public void setCouponCallback(ChooseCouponCallback couponCallback) {
        this.couponCallback = couponCallback;
    }

    /**
     * Caches a row's child views. It is stored as the row's tag and read back when the row is
     * recycled.
     */
    public class OrderPayVoucherHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_text_view;
        public TextView xt_tv_voucher_name;
        public ImageView xt_iv_check_tag;
    }
}
