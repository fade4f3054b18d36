/*
 * Shows the payment types available for an order in a ListView, each row with the type name and
 * icon. A row takes one of two looks based on the bean's has_choose count: a chosen look with a
 * count text and a check image, or a plain look with a checkbox. The constructor copies the given
 * beans into the adapter's own list. refreshData replaces that list, setData appends to it and
 * updateChangedItemBean swaps one entry, and each then asks the ListView to redraw.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.bean.PayTypeBean;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class PayTypeListAdapter extends BaseAdapter {

    private static String TAG = "PayTypeListAdapter";
    private Context mContext;
    /**
     * The adapter owns this list, and beans are copied into it with addAll.
     */
    private List<PayTypeBean> payTypeList = new ArrayList<PayTypeBean>();
    private LayoutInflater layoutInflater;
    private String orderNumber;
    public class PayTypeListHolder {

        public CheckBox cbPayTypeCheckBox;
        public ImageView ivPayTypeICon;
        public ImageView ivPayTypeCheck;
        public TextView tePayType;
        public LinearLayout llVoucher;
        public TextView tvVoucherCount;

    }

    /**
     * Copies the beans into payTypeList, so later changes to payTypeBeanList itself are not seen
     * by the adapter.
     */
    public PayTypeListAdapter(Context mContext, List<PayTypeBean> payTypeBeanList, String orderNumber) {
        this.mContext = mContext;
        this.orderNumber = orderNumber;
        payTypeList.addAll(payTypeBeanList);
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (payTypeList == null) {
            return 0;
        }
        return this.payTypeList.size();
    }

    @Override
    public PayTypeBean getItem(int position) {
        return this.payTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PayTypeBean payTypeBean = this.payTypeList.get(position);
        PayTypeListHolder payTypeListHolder = null;
        // Inflates a new row only when none is recycled. The holder kept as the tag supplies the
        // child views on reuse.
        if (convertView == null) {
            payTypeListHolder = new PayTypeListHolder();
            convertView = this.layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_pay_type_item"), null);
            payTypeListHolder.llVoucher = (LinearLayout) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_order_ll_voucher"));
            payTypeListHolder.ivPayTypeICon = (ImageView) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_order_iv_icon"));
            payTypeListHolder.tePayType = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_order_tv_pay_type"));
            payTypeListHolder.tvVoucherCount = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_order_tv_voucher_count"));
            payTypeListHolder.ivPayTypeCheck = (ImageView) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_order_iv_voucher_check"));

            payTypeListHolder.cbPayTypeCheckBox = (CheckBox) convertView.findViewById(XTInflaterUtils.getId(mContext,
                    "xt_order_iv_voucher_checkbox"));
            convertView.setTag(payTypeListHolder);
        } else {
            payTypeListHolder = (PayTypeListHolder) convertView.getTag();
        }

        // has_choose is parsed as a decimal integer. Above 0, the row shows the getStrSelect text
        // and the check image and hides the checkbox with INVISIBLE, so the checkbox still keeps
        // its space.
        if (Integer.parseInt(payTypeBean.getHas_choose()) > 0) {
            payTypeListHolder.tvVoucherCount.setText(payTypeBean.getStrSelect());
            payTypeListHolder.tvVoucherCount.setVisibility(View.VISIBLE);
            payTypeListHolder.ivPayTypeCheck.setVisibility(View.VISIBLE);
            payTypeListHolder.cbPayTypeCheckBox.setVisibility(View.INVISIBLE);
        } else {
            // At zero or below, the count text is emptied and set to GONE so it takes no space.
            // The check image is hidden and the checkbox is shown.
            payTypeListHolder.tvVoucherCount.setText("");
            payTypeListHolder.tvVoucherCount.setVisibility(View.GONE);
            payTypeListHolder.ivPayTypeCheck.setVisibility(View.INVISIBLE);
            payTypeListHolder.cbPayTypeCheckBox.setVisibility(View.VISIBLE);
            // A disabled type has its checkbox forced unchecked. An enabled one keeps whatever
            // checked state the view already has.
            if (!payTypeBean.isEnabled()) {
                payTypeListHolder.cbPayTypeCheckBox.setChecked(false);
            }
        }
        payTypeListHolder.tePayType.setText(payTypeBean.getPay_code_name());
        String icon = payTypeBean.getIcon();
        // The icon is loaded through Utils.fillImage only when the bean has a non-empty icon
        // string.
        if (!TextUtils.isEmpty(icon))
            Utils.fillImage(payTypeListHolder.ivPayTypeICon, icon);
        return convertView;
    }

    public void refreshData(List<PayTypeBean> payTypeBeanList) {
        this.payTypeList.clear();
        this.payTypeList.addAll(payTypeBeanList);
        notifyDataSetChanged();
    }

    /**
     * Appends instead of replacing. refreshData is the replacing variant.
     */
    public void setData(List<PayTypeBean> payTypeBeanList) {
        this.payTypeList.addAll(payTypeBeanList);
        notifyDataSetChanged();
    }

    /**
     * position must lie within the list, or List.set throws IndexOutOfBoundsException.
     */
    public void updateChangedItemBean(int position, PayTypeBean bean) {
        this.payTypeList.set(position, bean);
        notifyDataSetChanged();
    }

}
