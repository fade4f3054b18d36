/*
 * Shows a user's sub-accounts in a ListView, with per-row actions to switch to an account, edit
 * it, delete it, or toggle it as the default. Tapping a row selects it locally, clears the other
 * rows and reports its uid through the SwitchTrumpetCallBack. Edit and delete go to the callbacks
 * given to setSmallManagerUpdateCallback and setSmallManagerDeleteCallback, which must be set
 * before those icons are tapped. Toggling the default flips the bean's flag at once and sends it
 * through setTransfer. When the server replies with code 200, mNetWorkCallback clears the other
 * defaults, and mAccountBean carries the toggled bean from the request to that reply.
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

import com.cylanex.paysdk.bean.SubAccountBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.callback.SmallManagerDeleteCallback;
import com.cylanex.paysdk.callback.SmallManagerUpdateCallback;
import com.cylanex.paysdk.callback.SwitchTrumpetCallBack;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.ProgressUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PCenterSubListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * setList replaces the contents of this list, not the reference, so the field keeps the same
     * instance throughout.
     */
    private List<SubAccountBean> list = new ArrayList<>();
    private LayoutInflater inflater;
    private SmallManagerDeleteCallback smallManagerDeleteCallback;
    private SmallManagerUpdateCallback smallManagerUpdateCallback;
    SwitchTrumpetCallBack myswitchTrumpetCallBack;
    /**
     * Holds the bean whose default flag was last sent. setTransfer writes it and the success
     * branch reads it, so only the most recent request's bean is remembered.
     */
    private SubAccountBean mAccountBean;
    private ProgressUtils mProgressUtils;

    public PCenterSubListAdapter(Context context, SwitchTrumpetCallBack myswitchTrumpetCallBack) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.myswitchTrumpetCallBack = myswitchTrumpetCallBack;
        mProgressUtils = new ProgressUtils(mContext);


    }

    @Override
    public int getCount() {
        if (list == null) return 0;
        return list.size();
    }

    /**
     * Returns the whole backing list whatever position is asked for.
     */
    @Override
    public List<SubAccountBean> getItem(int position) {
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final SubAccountBean bean = list.get(position);
        final SmallHolder holder;
        // A row is inflated only when none can be reused. Otherwise the SmallHolder saved as the
        // tag supplies the child views.
        if (convertView == null) {
            holder = new SmallHolder();
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_sub_account_item"), null);
            holder.rootLayout = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_root_layout"));
            holder.tvAcount = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_sub_account_name"));
            holder.ivDefault = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_default"));
            holder.ivDelete = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_delete"));
            holder.ivUpdate = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_update"));
            holder.xtTvDefault = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_default"));
            convertView.setTag(holder);
        } else {
            holder = (SmallHolder) convertView.getTag();
        }
        holder.tvAcount.setText(bean.getNickname());
        // Selected rows get one background and text colour, and unselected rows another. Both
        // branches set both values, so recycled rows are restyled.
        if (bean.isIs_selected()) {
            holder.rootLayout.setBackground(mContext.getResources().getDrawable(XTInflaterUtils.getDrawable(mContext, "xt_bg_1a0fc8c8_2_shape")));

            holder.tvAcount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_f9f9f9")));

        } else {
            holder.rootLayout.setBackground(mContext.getResources().getDrawable(XTInflaterUtils.getDrawable(mContext, "xt_bg_1af9f9f9_2_shape")));
            holder.tvAcount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_8a8a8a")));
        }

        // A default flag of 1 colours the default label and shows the selected icon. Any other
        // value shows the unset look.
        if (bean.getIs_default() == 1) {
            holder.xtTvDefault.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_0FC8C8")));
            holder.ivDefault.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_is_selected"));
        } else {
            holder.xtTvDefault.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_8a8a8a")));
            holder.ivDefault.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_not_selected"));
        }
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smallManagerDeleteCallback.deleteSmall(bean);
            }
        });
        holder.ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smallManagerUpdateCallback.updateSmall(bean);
            }
        });
        holder.ivDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opened here is closed by mNetWorkCallback on success,
                // failure or cancel.
                mProgressUtils.showProgressDialog();
                // Flips the flag between 1 and 0 before the request is built, so is_all below
                // reflects the new value.
                if (bean.getIs_default() == 1) {
                    bean.setIs_default(0);

                } else {
                    bean.setIs_default(1);
                }
                // is_all is 1 when no account in the list is default after the flip, and 0
                // otherwise. With A default and B, C not: tapping A sets A to 0, none remain, so
                // is_all is 1. Tapping B instead sets B to 1, so is_all is 0.
                int is_all = 1;
                for (int i = 0; i < list.size(); i++) {
                    SubAccountBean accountBean = list.get(i);
                    if (accountBean.getIs_default() == 1) {
                        is_all = 0;
                    }
                }
                setTransfer(bean, is_all);
            }
        });
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on an unselected row, so tapping the already-selected row does not
                // report its uid again.
                if (!bean.isIs_selected()) {
                    bean.setIs_selected(true);
                    myswitchTrumpetCallBack.getUID(bean.getUid());
                    for (int i = 0; i < list.size(); i++) {
                        SubAccountBean accountBean = list.get(i);
                        if (accountBean != bean) {
                            accountBean.setIs_selected(false);
                        }
                    }
                    // A redraw is needed because other rows' selected flags changed as well as
                    // this one.
                    notifyDataSetChanged();
                }
            }
        });


        return convertView;
    }

    /**
     * Empties and refills the same list instance, then redraws.
     */
    public void setList(List<SubAccountBean> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void setSmallManagerDeleteCallback(SmallManagerDeleteCallback smallManagerDeleteCallback) {
        this.smallManagerDeleteCallback = smallManagerDeleteCallback;
    }

    public void setSmallManagerUpdateCallback(SmallManagerUpdateCallback smallManagerUpdateCallback) {
        this.smallManagerUpdateCallback = smallManagerUpdateCallback;
    }

    public class SmallHolder {
        public RelativeLayout rootLayout;
        public TextView tvAcount;
        public ImageView ivDefault;
        public ImageView ivDelete;
        public ImageView ivUpdate;
        public TextView xtTvDefault;

    }

    /**
     * Sends the token, the bean id and is_all as a POST tagged "userPlayTransfer". It returns
     * without sending when LoginUserModel.getInstance() is null or its token is empty.
     */
    private void setTransfer(SubAccountBean bean, int is_all) {
        // Stored before the request so the reply handler knows which bean keeps its default flag.
        mAccountBean = bean;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken()))
            return;
        Map<String, String> map = new HashMap<>();
        map.put("token", loginUserModel.getToken());
        map.put("id", "" + bean.getId());
        map.put("is_all", "" + is_all);

        HttpCom.POST(NetRequestURL.userPlayTransfer, mNetWorkCallback, map, "userPlayTransfer");
    }

    /**
     * Handles the reply to the default-toggle request and closes the progress dialog opened in the
     * click handler.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            // Only replies tagged userPlayTransfer are handled, matching the tag passed in
            // setTransfer.
            if (tag.equals("userPlayTransfer")) {
                mProgressUtils.closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // On code 200 every other account's default flag is cleared, leaving at most
                    // the toggled bean as default. For example, if B was just made default while A
                    // was default, A becomes 0. Any other code shows the server's msg as a toast.
                    if (code == 200) {
                        for (int i = 0; i < list.size(); i++) {
                            SubAccountBean accountBean = list.get(i);
                            if (accountBean != mAccountBean) {
                                accountBean.setIs_default(0);
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.show(mContext, jsonObject.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String msg, String tag) {
            // Failure and cancel only close the dialog. Bean flags stay as the click handler left
            // them.
            mProgressUtils.closeProgressDialog();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            mProgressUtils.closeProgressDialog();

        }
    };

}
