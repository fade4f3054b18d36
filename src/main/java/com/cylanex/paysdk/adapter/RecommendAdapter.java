/*
 * Lists recommended games, each row showing an icon, a name, a size, feature text and a link that
 * opens the game's url. setData swaps in the caller's list and triggers a redraw. getView inflates
 * a row only when no recycled view is given, keeps its views in a holder stored as the tag, and
 * rebinds the image, the text and a click handler on every call. A tap on the link builds an
 * ACTION_VIEW intent from the bean's url and starts it from the adapter's context.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.bean.RecommendGameBean;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;


    private List<RecommendGameBean> list = new ArrayList<>();


    public RecommendAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Caches the row's views so recycled rows are rebound without looking them up again.
     */
    public class RecommendHolder {
        public ImageView ivGameIcon; //游戏 icon 图标
        public TextView tvGameName; //游戏名字
        public TextView tvGameSize; //游戏大小
        public TextView tvGameSynopsis; //游戏简介
        public TextView tvToInfo; //到游戏信息
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RecommendGameBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendHolder holder = null;
        // Declared final so the click listener below can read this row's url when tapped.
        final RecommendGameBean bean = list.get(position);
        if (convertView == null) {
            holder = new RecommendHolder();
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_recommend_list_item"), null);
            holder.ivGameIcon = (ImageView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_icon"));
            holder.tvGameName = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_name"));
            holder.tvGameSize = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_size"));
            holder.tvGameSynopsis = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_synopsis"));
            holder.tvToInfo = (TextView) convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_to_info"));
            convertView.setTag(holder);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }

        // Set on every bind so a reused row does not keep the previous game's icon.
        Utils.fillImage(holder.ivGameIcon, bean.getIcon());
        holder.tvGameName.setText(bean.getName());
        holder.tvGameSize.setText(bean.getFilesize());
        holder.tvGameSynopsis.setText(bean.getFeatures());
        // Replaced on every bind, so a recycled row opens its current game's url and not the one
        // it showed before.
        holder.tvToInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = bean.getUrl();
                // Uses the SDK's own TextUtils; when it reports the url empty, the tap does
                // nothing.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                }

            }
        });

        return convertView;
    }

    public void setData(List<RecommendGameBean> list) {
        // Stores the given list object itself, not a copy, so later edits the caller makes to it
        // change what the adapter shows. The list must not be null, because getCount calls size on
        // it.
        this.list = list;
        notifyDataSetChanged();
    }
}
