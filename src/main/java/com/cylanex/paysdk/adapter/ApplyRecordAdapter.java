/*
 * Lists apply records, each row showing an order number, game icon and name, application time, a
 * coloured status badge and an unread dot. setData replaces the items and addData appends, both
 * followed by notifyDataSetChanged. getView creates or recycles a row through a ViewHolder kept in
 * the view tag, then fills it. The two labelled lines go through setSpannableStringBuilder, and
 * the badge goes through setTxtApplyStatus, which turns status resource ids into text, colour and
 * background.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.bean.ApplyRecordBean;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplyRecordAdapter extends BaseAdapter {
    private List<ApplyRecordBean> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public ApplyRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void addData(List<ApplyRecordBean> beans) {
        list.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ApplyRecordBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // list.get throws IndexOutOfBoundsException for a position past the current size.
        ApplyRecordBean bean = list.get(i);
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_item_apply_record"), null);
            holder.txtOrderNo = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"txtOrderNo"));
            holder.imgGame = (ImageView) view.findViewById(XTInflaterUtils.getId(mContext,"imgGame"));
            holder.xt_iv_record_dot = (ImageView) view.findViewById(XTInflaterUtils.getId(mContext,"xt_iv_record_dot"));
            holder.txtGameName = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"txtGameName"));
            holder.txtApplyStatus = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"txtApplyStatus"));
            holder.txtApplyTime = (TextView) view.findViewById(XTInflaterUtils.getId(mContext,"txtApplyTime"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The prefix is five characters long, so the span set in setSpannableStringBuilder colours
        // only the order number after it.
        setSpannableStringBuilder(holder.txtOrderNo, "订单编号：" + bean.getBtordernumber());
        holder.txtGameName.setText(bean.getGame_name());
        // The third argument is 4 dp converted to pixels by Utils.dip2px for this context.
        Utils.setRoundImage(holder.imgGame, bean.getIcon(), Utils.dip2px(mContext, 4));
        setSpannableStringBuilder(holder.txtApplyTime, "申请时间：" + bean.getCreatetime());
        // Status 0 and 1 each get their own text, colour and background; 2 and 3 share one colour
        // and background and differ only in text; any other value sets nothing here, leaving the
        // badge as it was.
        if (bean.getStatus() == 0) {
            setTxtApplyStatus(holder, XTInflaterUtils.getString(mContext,"xt_txt_under_review"), XTInflaterUtils.getColor(mContext,"xt_color_FF28A848"),
                    XTInflaterUtils.getDrawable(mContext,"xt_bg_1a28a848_2_shape"));
        } else if (bean.getStatus() == 1) {
            setTxtApplyStatus(holder, XTInflaterUtils.getString(mContext,"xt_txt_hand_out"), XTInflaterUtils.getColor(mContext,"xt_color_0FC8C8"),
                    XTInflaterUtils.getDrawable(mContext,"xt_bg_1a0fc8c8_2_shape"));
        } else if (bean.getStatus() == 3) {
            setTxtApplyStatus(holder, XTInflaterUtils.getString(mContext,"xt_txt_issued"), XTInflaterUtils.getColor(mContext,"xt_color_customer"),
                    XTInflaterUtils.getDrawable(mContext,"xt_bg_1af9f9f9_2_shape"));
        } else if (bean.getStatus() == 2) {
            setTxtApplyStatus(holder, XTInflaterUtils.getString(mContext,"xt_txt_rejected"), XTInflaterUtils.getColor(mContext,"xt_color_customer"),
                    XTInflaterUtils.getDrawable(mContext,"xt_bg_1af9f9f9_2_shape"));
        }
        // The dot is hidden only when is_read equals 1; every other value shows it.
        holder.xt_iv_record_dot.setVisibility(bean.getIs_read() == 1 ? View.GONE : View.VISIBLE);
        return view;
    }

    public void setData(List<ApplyRecordBean> beans) {
        list.clear();
        list.addAll(beans);
        notifyDataSetChanged();
    }

    /**
     * Cached as the row's tag; txtOrderNo is private yet still usable by the adapter because the
     * holder is an inner class.
     */
    public class ViewHolder {

        private TextView txtOrderNo;
        public ImageView imgGame;
        public ImageView xt_iv_record_dot;
        public TextView txtGameName;
        public TextView txtApplyStatus;
        public TextView txtApplyTime;
    }

    /**
     * Colours from index 5 to the end; for a five-character prefix followed by "123", indexes 5 to
     * 8 get the colour and the prefix keeps the view's own colour. The string must have at least
     * five characters or setSpan throws. With SPAN_EXCLUSIVE_INCLUSIVE, text added at the end
     * would also take the colour.
     */
    private void setSpannableStringBuilder(TextView tx, String s) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(s);
        // XTInflaterUtils.getColor yields a resource id, which Resources.getColor resolves to the
        // colour value.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_login_et_bg")));
        stringBuilder.setSpan(colorSpan, 5, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tx.setText(stringBuilder);
    }

    /**
     * All three arguments are resource ids; the text is set from its id and the colour and
     * drawable are resolved here.
     */
    private void setTxtApplyStatus(ViewHolder holder, int txt, int color, int bgColor) {
        holder.txtApplyStatus.setText(txt);
        holder.txtApplyStatus.setTextColor(mContext.getResources().getColor(color));
        holder.txtApplyStatus.setBackground(mContext.getResources().getDrawable(bgColor));
    }
}
