/*
 * Backs a voucher chooser list, one row per VoucherBean showing amount, name, description,
 * validity period and a check icon. The constructor copies the given vouchers into the adapter's
 * own list and setData appends more, so the shown code never removes items. Selection is read from
 * each bean's isSelected in getView, so a caller changes it by updating the beans and then calling
 * notifyDataSetChanged.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.bean.VoucherBean;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooserVouchertAdapter extends BaseAdapter {

    private static String TAG = "vouchertListAdapter";

    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Filled with addAll, so later changes to the caller's list are not seen, though the bean
     * objects themselves are shared.
     */
    private List<VoucherBean> vouchertList = new ArrayList<>();

    public ChooserVouchertAdapter(Context context, List<VoucherBean> vouchertList) {
        mContext = context;
        // A null argument makes addAll throw NullPointerException.
        this.vouchertList.addAll(vouchertList);
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (vouchertList == null) {
            return 0;
        } else {
            return vouchertList.size();
        }
    }

    @Override
    public VoucherBean getItem(int position) {
        return vouchertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VoucherBean voucher = vouchertList.get(position);
        VouchertListHolder holder = null;
        // A null convertView means no recycled row; otherwise the holder stored in its tag is
        // reused.
        if (convertView == null) {
            holder = new VouchertListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_choose_voucher_item"), null);
            holder.tvSurplusbalance = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_surplusbalance"));
            // tvDesc is bound to the "balance" id, and it shows the description.
            holder.tvDesc = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_balance"));
            holder.tvName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_name"));
            holder.tvValidityPeriod = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_validity_period"));
            holder.checkIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_check_icon"));
            convertView.setTag(holder);
        } else {
            holder = (VouchertListHolder) convertView.getTag();
        }

        // Each field is rewritten on every call so a recycled row keeps nothing from its previous
        // voucher.
        holder.tvValidityPeriod.setText("有效期：" + voucher.getExpire());
        // The amount is shown as a fixed symbol followed directly by getMoney's text.
        holder.tvSurplusbalance.setText("\uffe5" + voucher.getMoney());
        holder.tvName.setText(voucher.getName());
        holder.tvDesc.setText(voucher.getDesc());

        // Puts the icon in the selected state only for a bean flagged as selected.
        holder.checkIcon.setSelected(voucher.isSelected());

        return convertView;
    }

    /**
     * Appends rather than replaces: passing the same list twice shows every voucher twice.
     */
    public void setData(List<VoucherBean> vouchertList) {
        this.vouchertList.addAll(vouchertList);
        notifyDataSetChanged();
    }

    public class VouchertListHolder {
        public TextView tvSurplusbalance;
        public TextView tvName;
        public TextView tvDesc;
        public TextView tvValidityPeriod;
        public ImageView checkIcon;
    }
}
