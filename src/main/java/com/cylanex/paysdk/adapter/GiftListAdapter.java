/*
 * Lists gift packs in two sections, recharge gifts first and free gifts after them, with one
 * position range mapped over both lists. Each row shows icon, name, content, a remaining-amount
 * bar and, by gift status, either a receive or a copy button. Receiving posts the gift id and
 * login token through HttpCom. A successful reply opens a dialog with the code that copies it on
 * tap, and dismissing that dialog calls initData on the GiftActivity held as mContext. Taps on a
 * row's xt_rl_view area go to the OnClickCallBack set by setOnClickCallBack.
 */
package com.cylanex.paysdk.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.paysdk.activity.GiftActivity;
import com.cylanex.paysdk.bean.GiftBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.interfaces.SetRedDotCallbackGameManager;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.XTInflaterUtils;
import com.cylanex.paysdk.view.drawable.ProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 礼包列表适配器
 *
 */
public class GiftListAdapter extends BaseAdapter {

    public static String TAG = "GiftListAdapter";
    private LayoutInflater inflater;
    /**
     * Used for inflating rows, toasts and the dismiss callback, which casts it to GiftActivity, so
     * it must be one.
     */
    private Context mContext;
    /**
     * Context used only to inflate, build and look up views in the gift-code dialog.
     */
    private Context parent;
    private List<GiftBean> listRecharge = new ArrayList<>();
    /**
     * Free gifts. addData appends only to this list, so added gifts always follow every recharge
     * gift.
     */
    private List<GiftBean> listFree = new ArrayList<>();
    /**
     * Dialog most recently opened by showGiftCodeDialog. Its copy button dismisses it.
     */
    private AlertDialog alertDialog;
    private OnClickCallBack onClickCallBack;
    /**
     * Views of the latest code dialog, reassigned each time one is shown.
     */
    private TextView gift_code;
    private TextView xt_gift_receive;

    public GiftListAdapter(Context context, Context parent) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.parent = parent;
    }

    public void addData(List<GiftBean> t) {
        listFree.addAll(t);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows cover both lists; for example, 2 recharge and 3 free gifts give 5 rows.
        return listRecharge.size() + listFree.size();
    }

    @Override
    public GiftBean getItem(int location) {
        // Positions below the recharge count read listRecharge. The rest are shifted down by that
        // count, so with 2 recharge gifts position 3 reads listFree index 1.
        if (location < listRecharge.size()) {
            return listRecharge.get(location);
        } else {
            return listFree.get(location - listRecharge.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        GiftListHolder viewHolder = null;

        final GiftBean bean;
        int mPayListSize = listRecharge.size();
        if (position < mPayListSize) {
            bean = listRecharge.get(position);
        } else {
            bean = listFree.get(position - mPayListSize);
        }

        if (convertView == null) {
            viewHolder = new GiftListHolder();
            view = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_adapter_gift_list_item"), null);
            viewHolder.tvTitle = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_title"));
            viewHolder.ivGameIcon = (ImageView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_icon"));
            viewHolder.tvGiftName = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_name"));
            viewHolder.tvGiftContent = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_content"));
            viewHolder.tvGiftReceive = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_receive"));
            viewHolder.tvGiftLast = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_last"));
            viewHolder.tvGiftCopy = (TextView) view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_copy"));
            viewHolder.xt_rl_view = (RelativeLayout) view.findViewById(XTInflaterUtils.getId(mContext, "xt_rl_view"));
            viewHolder.progress = view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_progress"));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (GiftListHolder) view.getTag();
        }

        // Section headers: the recharge title goes on row 0 when recharge gifts exist, and the
        // free title on the first free row. With no recharge gifts mPayListSize is 0, so row 0
        // gets the free title. Other rows hide the title because a recycled row may still carry
        // one.
        if (position == 0 && mPayListSize != 0) {
            viewHolder.tvTitle.setText("充值礼包");
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        } else if (position == mPayListSize) {
            viewHolder.tvTitle.setText("免费礼包");
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        Utils.fillImage(viewHolder.ivGameIcon, bean.getGame_icon());
        // Status 1 hides the receive button and shows copy, and status 0 does the reverse. Any
        // other status leaves both as the reused row had them.
        if (bean.getGift_status() == 1) {
            viewHolder.tvGiftReceive.setVisibility(View.INVISIBLE);
            viewHolder.tvGiftCopy.setVisibility(View.VISIBLE);
        } else if (bean.getGift_status() == 0) {
            viewHolder.tvGiftReceive.setVisibility(View.VISIBLE);
            viewHolder.tvGiftCopy.setVisibility(View.INVISIBLE);
        }
        viewHolder.tvGiftName.setText(bean.getName());
        viewHolder.tvGiftContent.setText(bean.getContent());

        // Listeners are replaced on every bind so each captures the row's current bean rather than
        // the one from an earlier use of the view.
        viewHolder.xt_rl_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickCallBack.onClickCall(bean);
            }
        });

        viewHolder.tvGiftReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.e(TAG, "领取礼包！");
                LoginUserModel user = LoginUserModel.getInstance();
                // Sends the request only when a logged-in user with a non-empty token exists;
                // otherwise the tap does nothing. The "getGiftCode" tag routes the reply in
                // mNetworkCallback.
                if (user!= null && !TextUtils.isEmpty(user.getToken())){
                    Map msgMap = new HashMap();
                    msgMap.put("gift_id",bean.getId()+"");
                    msgMap.put("token",user.getToken());
                    HttpCom.POST(NetRequestURL.getGiftCode,mNetworkCallback,msgMap,"getGiftCode");
                }
            }
        });

        viewHolder.tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the key already held in the bean, getting the clipboard through the
                // xUtils application context.
                ClipboardManager cmb = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(bean.getKey());
                ToastUtil.show(mContext,"成功复制礼包码");
            }
        });

        ProgressDrawable progressDrawable = new ProgressDrawable(viewHolder.progress.getContext());
        progressDrawable.setRadius(2);
        String surplusText = bean.getSurplus();

        // 去掉末尾的单位字符后作为进度值
        String surplus = null;
        if (bean != null && surplusText != null){
            // The surplus text minus its last character must parse as an int, so "35%" gives a
            // progress of 35.
            surplus = surplusText.substring(0, surplusText.length() - 1);
        }else{
            surplus = surplusText;
        }

        int progress = Integer.parseInt(surplus);
        progressDrawable.setProgress(progress);
        viewHolder.progress.setBackground(progressDrawable);

        // Colors the surplus text from index 2 to its end, so the text needs at least two
        // characters.
        SpannableString spannableString = new SpannableString(bean.getSurplus());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffb500")), 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.tvGiftLast.setText(spannableString);
        return view;
    }

    /**
     * Handles replies from HttpCom by tag; only "getGiftCode" is acted on, and failures and
     * cancels are ignored.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String response, String tag) {
            if(tag.equals("getGiftCode")){

                try {
                    JSONObject js = new JSONObject(response);
                    int code = js.optInt("code");
                    String strMsg = js.optString("msg");
                    String giftCode = js.optString("data");
                    // Code 200 means the data field holds the gift code, so the code is shown and
                    // the red-dot state refreshed. Other codes show the server msg as a toast. A
                    // body that is not JSON only prints the stack trace.
                    if (code == 200){
                        showGiftCodeDialog(giftCode);
                        SetRedDotCallbackGameManager.getInstance().OnUpateGameRefresh();
                    }else{
                        ToastUtil.show(mContext,strMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String msg, String tag) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex,String tag) {

        }
    };

    /**
     * Shows the received code in a dialog built on parent, sized from the display, that copies the
     * code when its button is tapped.
     */
    private void showGiftCodeDialog(final String giftCode) {
        View dialogView = View.inflate(parent,
                XTInflaterUtils.getLayout(parent, "xt_dialog_gift_receive"), null);
        alertDialog = new AlertDialog.Builder(parent)
                .setView(dialogView).create();

        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // In landscape the width is 0.77 of the display height and the height is 0.6 of it. In
        // portrait the width is 0.7 and the height 0.6 of the display width. A 1920x1080 landscape
        // screen gives 831 by 648, and a 1080x1920 portrait one gives 756 by 648.
        if (size.x >= size.y){
            WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            p.width = (int) (size.y * 0.7f * 1.1);
            window.getAttributes().height = (int) (size.y * 0.6f);
        }else{
            WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            p.width = (int) (size.x * 0.7f);
            window.getAttributes().height = (int) (size.x * 0.6f);
        }

        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        gift_code = dialogView.findViewById(XTInflaterUtils.getId(parent, "xt_gift_code"));
        xt_gift_receive = dialogView.findViewById(XTInflaterUtils.getId(parent, "xt_gift_receive"));

        // The code is wrapped in a colored font tag after a label and rendered through
        // Html.fromHtml.
        String codeHtml = "礼包码 <font color='#0FC8C8'>" + giftCode + "</font>";
        gift_code.setText(Html.fromHtml(codeHtml));

        xt_gift_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the code received from the server, then dismisses the dialog, which
                // triggers the dismiss listener below.
                ClipboardManager cmb = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(giftCode);
                ToastUtil.show(mContext,"成功复制礼包码");
                if (alertDialog != null){
                    alertDialog.dismiss();
                }
            }
        });

        // Runs on any dismissal, by the copy button or otherwise, and makes the activity reload
        // its data so gift statuses refresh.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((GiftActivity)mContext).initData();
            }
        });

    }

    /**
     * Replaces both sections at once: the first argument fills the recharge gifts and the second
     * the free gifts.
     */
    public void setData(List<GiftBean> list, List<GiftBean> listFree) {
        listRecharge.clear();
        listRecharge.addAll(list);
        this.listFree.clear();
        this.listFree.addAll(listFree);
        notifyDataSetChanged();
    }

    public class GiftListHolder {
        public TextView tvTitle;
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvGiftContent;
        public TextView tvGiftReceive;
        public TextView tvGiftLast;
        public TextView tvGiftCopy;
        public RelativeLayout xt_rl_view;
        /**
         * Background view for the remaining-amount bar; getView gives it a new ProgressDrawable on
         * each bind.
         */
        public View progress;
    }

    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    /**
     * Receives the bean of the row whose xt_rl_view area was tapped.
     */
    public interface OnClickCallBack {
        void onClickCall(GiftBean giftBean);
    }
}
