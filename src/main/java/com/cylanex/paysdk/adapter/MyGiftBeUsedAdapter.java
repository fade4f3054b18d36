/*
 * Feeds a list view with rows for gifts whose codes can still be used, one row per GiftBean. Rows
 * come in through setData, which replaces the list, or addData, which appends to it; both then
 * call notifyDataSetChanged so the view asks getCount and getView again. getView inflates a row
 * only when no recycled view is passed in and caches its child views in a MyGiftHolder kept as the
 * view's tag. It then rebinds the icon, name, code, end time and copy action on every call.
 */
package com.cylanex.paysdk.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.bean.GiftBean;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MyGiftBeUsedAdapter extends BaseAdapter {
    private static String TAG = "MyGiftBeUsedAdapter";

    private Context mContext;
    private LayoutInflater layoutInflater;

    public MyGiftBeUsedAdapter(Context context){
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Owned by the adapter and changed only in place; addData and setData copy the caller's
     * elements in, so later changes to the caller's list do not reach the rows.
     */
    private List<GiftBean> giftList = new ArrayList<>();

    public void addData(List<GiftBean> giftList) {
        this.giftList.addAll(giftList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (giftList == null) {
            return 0;
        }
        return giftList.size();
    }

    @Override
    public GiftBean getItem(int position) {
        return giftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final because the copy listener below reads it after getView has returned.
        final GiftBean gift = giftList.get(position);
        MyGiftHolder holder = null;
        if (convertView == null) {
            holder = new MyGiftHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_my_gift_be_used"), null);
            holder.ivGameIcon = (ImageView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_game_icon"));
            holder.tvGiftName = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_gift_name"));
            holder.tvactivationCode = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_activation_code"));
            holder.tvValidPeriod = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_valid_period"));
            holder.tvCopy = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_copy"));
            convertView.setTag(holder);
        } else {
            // A recycled view still carries the holder set when it was first inflated, so the
            // findViewById lookups are not repeated.
            holder = (MyGiftHolder) convertView.getTag();
        }

        Utils.fillImage(holder.ivGameIcon, gift.getGame_icon());
        holder.tvGiftName.setText(gift.getName());
        holder.tvactivationCode.setText(gift.getKey());
        holder.tvValidPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + " " + gift.getEndtime());
        // The listener is replaced on every bind, so a recycled row copies the code of the gift it
        // shows now, not of the gift it was first built for.
        holder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service is reached through the xUtils application object rather
                // than the adapter's context; the code goes on the clipboard as plain text and a
                // toast confirms it.
                ClipboardManager cm = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(gift.getKey());
                ToastUtil.show(mContext, "成功复制礼包码");
            }
        });
        return convertView;
    }

    public void setData(List<GiftBean> giftList) {
        this.giftList.clear();
        this.giftList.addAll(giftList);
        notifyDataSetChanged();
    }

    public class MyGiftHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvactivationCode;
        public TextView tvValidPeriod;
        public TextView tvCopy;
    }
}
