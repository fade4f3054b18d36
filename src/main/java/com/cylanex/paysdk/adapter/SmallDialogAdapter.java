/*
 * Renders a list of sub-accounts in which a tap on a row makes that row the single selected
 * account, and a tap on the row's default area turns its default flag on or off on the server.
 * getView binds each SubAccountBean and wires both click handlers. Row taps go straight to
 * smallManagerUpdateCallback, and two taps within 300 ms are reported as doubleClick instead. A
 * default tap flips the bean in place, and setTransfer then posts it with the tag
 * "userPlayTransfer". mNetWorkCallback closes the progress dialog and either clears the other
 * defaults on a 200 code or flips the bean back, reaching that bean through mAccountBean.
 */
package com.cylanex.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.bean.SubAccountBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.callback.SmallManagerTipsCallback;
import com.cylanex.paysdk.callback.SmallManagerUpdateCallback;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.ConfigUtils;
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

public class SmallDialogAdapter extends BaseAdapter {
    private static String TAG = "SmallDialogAdapter";
    private Context mContext;
    private LayoutInflater inflater;
    private List<SubAccountBean> list = new ArrayList<>();
    private SmallManagerUpdateCallback smallManagerUpdateCallback;
    private SmallManagerTipsCallback smallManagerTipsCallback;
    private PopupWindow popWnd;
    private ConfigUtils mConfig;
    private ProgressUtils mProgressUtils;
    /**
     * Receives the first row's tips icon each time that row is bound, and receives that icon's
     * taps; getView calls it for row 0, so it must be set through setTvCall before the first row
     * is bound.
     */
    private TvCall tvCall;
    /**
     * The bean most recently passed to setTransfer; every branch of mNetWorkCallback reads or
     * flips this bean.
     */
    private SubAccountBean mAccountBean;

    public SmallDialogAdapter(final Context mContext) {
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        mConfig = new ConfigUtils(mContext);
        mProgressUtils = new ProgressUtils(mContext);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public List<SubAccountBean> getItem(int position) {
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Time of the last row tap handled as a single tap, in milliseconds from
     * System.currentTimeMillis; being static, it is shared by every instance of this adapter and
     * every row.
     */
    private static long lastClickTime;
    /**
     * Window in milliseconds within which a second row tap counts as a double tap.
     */
    private static final long CLICK_INTERVAL_TIME = 300;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final SubAccountBean account = list.get(position);
        SmallDialogHolder holder;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are found by resource name once and stored in the tag; a recycled view reuses that
        // holder.
        if (view == null) {
            holder = new SmallDialogHolder();
            view = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_small_dialog"), null);
            holder.rootLayout = view.findViewById(XTInflaterUtils.getId(mContext, "xt_root_layout"));
            holder.tvSmallAccount = view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_small_account"));
            holder.ivDefault = view.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_default"));
            holder.xt_rl_default = view.findViewById(XTInflaterUtils.getId(mContext, "xt_rl_default"));
            holder.xt_tv_moren = view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_moren"));
            holder.xt_iv_tips = view.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_tips"));
            view.setTag(holder);
        } else {
            holder = (SmallDialogHolder) view.getTag();
        }
        holder.tvSmallAccount.setText(account.getNickname());
        // Only the first row shows the tips icon, and the icon is handed to tvCall on every bind
        // of that row.
        if (position == 0) {
            holder.xt_iv_tips.setVisibility(View.VISIBLE);
            tvCall.getTvCall(holder.xt_iv_tips);
            holder.xt_iv_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvCall.click(v);
                }
            });
        } else {
            // Hidden here because a recycled view that last showed row 0 would otherwise keep a
            // visible icon; INVISIBLE keeps the icon's space in the layout.
            holder.xt_iv_tips.setVisibility(View.INVISIBLE);
        }
        // Both branches set the background and both text colours, so a recycled view never keeps
        // the look of the row it showed before.
        if (account.isIs_selected()) {
            holder.rootLayout.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_bg_190fc8c8_2_shape_style"));
            holder.tvSmallAccount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_0FC8C8")));
            holder.xt_tv_moren.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_0FC8C8")));
        } else {
            holder.rootLayout.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_bg_1af9f9f9_2_shape"));
            holder.tvSmallAccount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_8a8a8a")));
            holder.xt_tv_moren.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_8a8a8a")));
        }
        // Only an is_default of exactly 1 shows the checked image; any other value shows the
        // unselected one.
        if (account.getIs_default() == 1) {
            holder.ivDefault.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_wallet_pay_type_checke"));
        } else {
            holder.ivDefault.setImageResource(XTInflaterUtils.getDrawable(mContext, "xt_not_selected"));
        }


        // The local flag is flipped before the request is sent. If the request fails or returns a
        // non-200 code, the flip is reverted.
        holder.xt_rl_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed by mNetWorkCallback on cancel, on failure and on success.
                mProgressUtils.showProgressDialog();
                // The bean is changed without a redraw, so the row keeps showing its old icon
                // until a 200 reply triggers notifyDataSetChanged.
                if (account.getIs_default() == 1) {
                    account.setIs_default(0);
                } else {
                    account.setIs_default(1);
                }

                // is_all stays 1 only when no account is default after the flip. Example: if A is
                // the only default and A is tapped, A drops to 0 and is_all is 1; if B is tapped
                // instead, B becomes 1 and is_all is 0.
                int is_all = 1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIs_default() == 1) {
                        is_all = 0;
                    }
                }
                setTransfer(account, is_all);
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                // The double-tap branch returns before lastClickTime is updated, so the next tap
                // is still timed from the earlier single tap. Example: taps at 0, 200 and 400 ms
                // give a single tap, then a double tap (200 < 300), then a single tap (400 - 0 =
                // 400).
                if (currentClickTime - lastClickTime < CLICK_INTERVAL_TIME) {
                    smallManagerUpdateCallback.doubleClick(account);
                    return;
                }
                lastClickTime = currentClickTime;
                // updateSmall is called even when the row is already selected; for that row only
                // the reselection and the redraw below are skipped.
                smallManagerUpdateCallback.updateSmall(account);
                if (account.isIs_selected()) {
                    return;
                }
                account.setIs_selected(true);
                // Other beans are cleared by reference comparison, so exactly one bean stays
                // selected before the redraw.
                for (int i = 0; i < list.size(); i++) {
                    SubAccountBean subAccountBean = list.get(i);
                    if (subAccountBean == account) {
                        continue;
                    }
                    subAccountBean.setIs_selected(false);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Holds one row's child views so getView looks them up only when the row is first inflated.
     */
    public class SmallDialogHolder {
        public TextView tvSmallAccount;
        public ImageView ivDefault;
        public RelativeLayout rootLayout;
        public RelativeLayout xt_rl_default;
        public TextView xt_tv_moren;
        public ImageView xt_iv_tips;

    }

    /**
     * Copies the given entries into the adapter's own list, so adding to or removing from the
     * caller's list afterwards does not change the rows.
     */
    public void setList(final List<SubAccountBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setSmallManagerTipsCallback(SmallManagerTipsCallback smallManagerTipsCallback) {
        this.smallManagerTipsCallback = smallManagerTipsCallback;
    }

    public void setSmallManagerUpdateCallback(SmallManagerUpdateCallback smallManagerUpdateCallback) {
        this.smallManagerUpdateCallback = smallManagerUpdateCallback;
    }

    /**
     * Posts the bean's id and the is_all value together with the stored login token; with no login
     * model or an empty token, it returns before anything is sent.
     */
    private void setTransfer(final SubAccountBean accountBean, int is_all) {
        mAccountBean = accountBean;
        LoginUserModel instance = LoginUserModel.getInstance();
        if (instance == null || TextUtils.isEmpty(instance.getToken())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", instance.getToken());
        params.put("id", accountBean.getId() + "");
        // 该项表示是否默认以及取消默认选中
        params.put("is_all", is_all + "");
        // This tag must match the string that each mNetWorkCallback branch checks, or the reply is
        // ignored.
        HttpCom.POST(NetRequestURL.userPlayTransfer, mNetWorkCallback, params, "userPlayTransfer");

    }

    /**
     * Acts only on replies tagged "userPlayTransfer"; any other tag passes through all three
     * methods with no effect.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException e, String tag) {
            if (tag.equals("userPlayTransfer")) {
                mProgressUtils.closeProgressDialog();
                // Toggling again restores the value held before the tap: 1 goes back to 0 and 0
                // goes back to 1.
                mAccountBean.setIs_default(mAccountBean.getIs_default() == 1 ? 0 : 1);
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            if (tag.equals("userPlayTransfer")) {
                mProgressUtils.closeProgressDialog();
                mAccountBean.setIs_default(mAccountBean.getIs_default() == 1 ? 0 : 1);
            }
        }

        @Override
        public void onSuccess(String result, String tag) {
            if (tag.equals("userPlayTransfer")) {
                mProgressUtils.closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 200 counts as success; optInt yields 0 when the field is missing,
                    // so such a reply takes the revert branch and shows the server's msg as a
                    // toast.
                    if (code == 200) {
                        // On success every other bean's default is set to 0, so at most one
                        // account is default when the list is redrawn.
                        for (int i = 0; i < list.size(); i++) {
                            SubAccountBean subAccountBean = list.get(i);
                            if (subAccountBean == mAccountBean) {
                                continue;
                            }
                            subAccountBean.setIs_default(0);
                        }
                        notifyDataSetChanged();
                    } else {
                        mAccountBean.setIs_default(mAccountBean.getIs_default() == 1 ? 0 : 1);
                        ToastUtil.show(mContext, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Callback pair for the first row's tips icon: getTvCall receives the icon view on each bind,
     * and click receives it on each tap.
     */
    public interface TvCall {
        void getTvCall(View view);

        void click(View view);
    }

    public void setTvCall(TvCall tvCall) {
        this.tvCall = tvCall;
    }
}
