/*
 * Shows unused vouchers as rows of the xt_voucher_unused_list_item layout, binding each one
 * exactly as the expired list does: range, usebalance text, formatted balance and expiry. Label
 * text is read from string resources resolved by name through XTInflaterUtils. setData swaps in a
 * new set of rows and addData extends the current one, and both call notifyDataSetChanged. getView
 * inflates a row only when no recycled view is offered, and otherwise restores its holder from the
 * tag.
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

public class VoucherUnusedListAdapter extends BaseAdapter {
    private static String TAG = "VoucherUnusedListAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Owned by the adapter; setData and addData copy the caller's entries into it.
     */
    private List<PcenterVoucherBean> vouchertList = new ArrayList<>();

    public VoucherUnusedListAdapter(final Context mContext) {
        super();
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * New entries go after the existing ones, so rows already shown keep their positions.
     */
    public void addData(final List<PcenterVoucherBean> vouchertList) {
        this.vouchertList.addAll(vouchertList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vouchertList == null ? 0 : vouchertList.size();
    }

    @Override
    public PcenterVoucherBean getItem(int position) {
        // Reads the list directly, so a position at or past getCount() throws.
        return vouchertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PcenterVoucherBean bean = vouchertList.get(position);
        VoucherListHolder holder;
        View convertToView;
        // The child views are looked up by resource name only here, on first inflate, and then
        // reached through the holder.
        if (view == null) {
            holder = new VoucherListHolder();
            convertToView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_voucher_unused_list_item"), null);
            holder.tvUseRange = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_use_range"));
            holder.tvVoucherOver = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_over"));
            holder.tvVoucherBalance = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_balance"));
            holder.tvVoucherValidityPeriod = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_validity_period"));
            convertToView.setTag(holder);
        } else {
            holder = (VoucherListHolder) view.getTag();
            convertToView = view;
        }
        String gamename = bean.getGamename();
        // An empty game name, as judged by TextUtils, makes the range read the label plus the
        // all-games string instead of a name.
        if (TextUtils.isEmpty(gamename)) {
            holder.tvUseRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) + mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_all_game")));
        } else {
            holder.tvUseRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) + gamename);
        }
        // The usebalance value goes into its view unchanged.
        holder.tvVoucherOver.setText(bean.getUsebalance());
        // The balance fills the placeholder of the recharge-voucher format string taken from
        // resources.
        holder.tvVoucherBalance.setText(String.format(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_recharge_voucher")),bean.getBalance()));
        // The expiry is shown after the valid-period label with no reformatting.
        holder.tvVoucherValidityPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + bean.getExpire());
        return convertToView;
    }

    /**
     * Caches a row's four text views for reuse on later binds.
     */
    public class VoucherListHolder {
        public TextView tvUseRange;
        public TextView tvVoucherOver;
        public TextView tvVoucherBalance;
        public TextView tvVoucherValidityPeriod;
    }

    public void setData(final List<PcenterVoucherBean> vouchertList) {
        this.vouchertList.clear();
        this.vouchertList.addAll(vouchertList);
        notifyDataSetChanged();
    }
}
