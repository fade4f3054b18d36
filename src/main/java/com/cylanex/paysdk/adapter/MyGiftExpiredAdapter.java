/*
 * Feeds a list view with rows for expired gifts, one per GiftBean, using its own row layout. Data
 * arrives through setData, which replaces the list, or addData, which appends to it; each then
 * calls notifyDataSetChanged. getView builds a MyGiftExpiredHolder only when it must inflate a new
 * row and keeps it as the view's tag. It then rebinds the icon, name, code and end-time text on
 * every call.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.bean.GiftBean;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGiftExpiredAdapter extends BaseAdapter {
    private static String TAG = "MyGiftExpiredAdapter";

    private Context mContext;
    private LayoutInflater layoutInflater;

    public MyGiftExpiredAdapter(Context context){
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Owned by the adapter and changed only in place; callers' lists are copied in element by
     * element.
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
        GiftBean gift = giftList.get(position);
        MyGiftExpiredHolder holder = null;
        // Inflation and the id lookups happen once per new row view; recycled views reuse the
        // holder from their tag.
        if (convertView == null) {
            holder = new MyGiftExpiredHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_my_gift_expired"), null);
            holder.ivGameIcon = (ImageView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_game_icon"));
            holder.tvGiftName = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_gift_name"));
            holder.tvactivationCode = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_activation_code"));
            holder.tvValidPeriod = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_valid_period"));
            holder.tvCopy = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_copy"));
            convertView.setTag(holder);
        } else {
            holder = (MyGiftExpiredHolder) convertView.getTag();
        }

        Utils.fillImage(holder.ivGameIcon, gift.getGame_icon());
        holder.tvGiftName.setText(gift.getName());
        holder.tvactivationCode.setText(gift.getKey());
        // The line reads the label looked up by name, a single space, then getEndtime() exactly as
        // returned, with no formatting of the time.
        holder.tvValidPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + " " + gift.getEndtime());
        return convertView;
    }

    /**
     * Clearing before adding means rows never build up across refreshes; an empty argument leaves
     * the list empty.
     */
    public void setData(List<GiftBean> giftList) {
        this.giftList.clear();
        this.giftList.addAll(giftList);
        notifyDataSetChanged();
    }

    public class MyGiftExpiredHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvactivationCode;
        public TextView tvValidPeriod;
        public TextView tvCopy;
    }
}
