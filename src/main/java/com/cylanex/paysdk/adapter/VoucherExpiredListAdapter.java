/*
 * Shows expired vouchers as rows of the xt_voucher_expired_list_item layout, each with its usable
 * range, the usebalance text, a formatted balance and an expiry line. Labels come from string
 * resources that XTInflaterUtils finds by name, so their text follows the app's resources. setData
 * replaces the rows and addData appends to them, and both redraw the list. getView reuses recycled
 * rows through the VoucherListHolder kept in each view's tag.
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

public class VoucherExpiredListAdapter extends BaseAdapter {
    private static String TAG = "VoucherUsedListAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * The adapter's own list; entries from the caller's lists are copied in, and the caller's list
     * itself is not kept.
     */
    private List<PcenterVoucherBean> vouchertList = new ArrayList<>();

    public VoucherExpiredListAdapter(final Context mContext) {
        super();
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends after the current rows and keeps earlier positions; setData is the call that starts
     * over.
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
        return vouchertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PcenterVoucherBean bean = vouchertList.get(position);
        VoucherListHolder tempHolder;
        View convertToView;
        // A fresh inflate finds the four text views by name and stores them in the tag; a recycled
        // view reuses them.
        if (view == null) {
            tempHolder = new VoucherListHolder();
            convertToView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_voucher_expired_list_item"), null);
            tempHolder.tvUseRange = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_use_range"));
            tempHolder.tvVoucherOver = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_over"));
            tempHolder.tvVoucherBalance = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_balance"));
            tempHolder.tvVoucherValidityPeriod = convertToView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_validity_period"));
            convertToView.setTag(tempHolder);
        } else {
            tempHolder = (VoucherListHolder) view.getTag();
            convertToView = view;
        }
        String gamename = bean.getGamename();
        // When TextUtils reports the game name as empty, the range label is followed by the
        // all-games string; otherwise the label is followed by the name itself.
        if (TextUtils.isEmpty(gamename)) {
            tempHolder.tvUseRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) + mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_all_game")));
        } else {
            tempHolder.tvUseRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) + gamename);
        }
        // The usebalance text is shown as returned, without a label.
        tempHolder.tvVoucherOver.setText(bean.getUsebalance());
        // The balance is put into the placeholder of the xt_string_recharge_voucher format string,
        // so the surrounding words and their order come from that resource.
        tempHolder.tvVoucherBalance.setText(String.format(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_recharge_voucher")), bean.getBalance()));
        // The expiry value is appended unchanged to the valid-period label.
        tempHolder.tvVoucherValidityPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + bean.getExpire());
        return convertToView;
    }

    /**
     * Holds one row's four text views so they are found only once per inflated row.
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
