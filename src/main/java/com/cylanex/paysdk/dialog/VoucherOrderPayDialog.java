/*
 * Bottom-anchored dialog fragment that lists coupon beans for an order payment and reports the
 * user's choice or cancellation to a callback. The Builder gathers an argument Bundle and the
 * callbacks. Its create() builds the dialog from a context and list, and show() adds it in a
 * FragmentTransaction. onCreateView inflates the layout, binds the list to an adapter and wires
 * the listeners, and onStart then pins the window to the bottom at full width. The list is held by
 * reference, so flags changed here on its beans are seen by the caller too.
 */
package com.cylanex.paysdk.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.OrderPayCouponAdapter1;
import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.bean.pay.PcenterCouponBean;
import com.cylanex.paysdk.callback.ChooseCouponCallback1;
import com.cylanex.paysdk.callback.GetVoucherSelectionCallback;
import com.cylanex.paysdk.utils.LogUtils;

import java.util.List;

/**
 * 选择代金券
 */

public class VoucherOrderPayDialog extends XTBaseDialog {
    /**
     * Bundle key under which Builder.setCancel stores the cancel label in the dialog's arguments.
     */
    private static String CANCEL_KEY = "cancel";


    private static final String TAG = "VoucherOrderPayDialog";
    private Context mContext;
    private TextView xtTvCancel;
    private ListView xtLvList;
    private OrderPayCouponAdapter1 voucherAdapter;
    /**
     * Assigned from the constructor, not copied; cancel clears the selected flag on these same
     * bean objects.
     */
    private List<PcenterCouponBean> pcenterCouponBeans;
    private View.OnClickListener mBack;
    /**
     * Receives both outcomes and is called without a null check, so it must be set through the
     * Builder before the user taps anything.
     */
    private GetVoucherSelectionCallback mGetVoucherSelectionCallback;

    /**
     * Leaves context and list null; only the two-argument form, used by Builder.create, fills
     * them.
     */
    public VoucherOrderPayDialog() {
    }

    public VoucherOrderPayDialog(Context context, List<PcenterCouponBean> pcenterCouponBeans) {
        this.pcenterCouponBeans = pcenterCouponBeans;
        this.mContext = context;
    }
    /**
     * Must run after xtLvList is bound in onCreateView; builds the adapter from the context and
     * hands it the shared list.
     */
    private void init() {
        voucherAdapter = new OrderPayCouponAdapter1(mContext);
        voucherAdapter.setData(pcenterCouponBeans);
        xtLvList.setAdapter(voucherAdapter);
    }

    /**
     * Depends on init() having created voucherAdapter, which is why onCreateView calls init()
     * first.
     */
    private void initListener() {
        voucherAdapter.setCouponCallback(new ChooseCouponCallback1() {
            @Override
            public void chooseCoupon(Object list, Object pcenterCouponBean) {
                // The adapter hands back the updated list. It is pushed back into the adapter,
                // then passed to the callback along with the chosen bean, and only then is the
                // dialog closed.
                List<PcenterCouponBean> pcenterCouponBeans = (List<PcenterCouponBean>) list;
                voucherAdapter.setData(pcenterCouponBeans);
                mGetVoucherSelectionCallback.verificationCodeCallback(pcenterCouponBeans, (PcenterCouponBean) pcenterCouponBean);
                dismiss();
            }
        });
        xtTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Every bean's selected flag is reset before the callback runs, so a cancel
                // reports the list with nothing chosen.
                for (int i = 0;i < pcenterCouponBeans.size();i++) {
                    pcenterCouponBeans.get(i).setSelected(false);
                }
                mGetVoucherSelectionCallback.verificationCodeCancel(pcenterCouponBeans);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style, like the layout and view ids below, is looked up by resource name through the
        // base class.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialogTow"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are found by name, and both fields must be set here before init() and
        // initListener() use them.
        View view = inflater.inflate(getLayout("xt_dialog_voucher_order_pay"), container, false);
        xtTvCancel = (TextView) view.findViewById(getId("xt_tv_cancel"));
        xtLvList = (ListView) view.findViewById(getId("xt_lv_list"));
        init();
        initListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;   //可以自定义显示位置
        // Full width with a transparent window background, so only the inflated layout is drawn
        // along the bottom edge.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setmBack(View.OnClickListener mBack) {
        this.mBack = mBack;
    }
    public void setmGetVoucherSelectionCallback(GetVoucherSelectionCallback mGetVoucherSelectionCallback) {
        this.mGetVoucherSelectionCallback = mGetVoucherSelectionCallback;
    }
    /**
     * Collects arguments and callbacks before the dialog exists; each setter returns the builder
     * so calls can be chained.
     */
    public static class Builder {
        private Bundle mmBundle;
        private View.OnClickListener mmOnBack;
        private GetVoucherSelectionCallback mmGetVoucherSelectionCallback;

        public Builder() {
            this.mmBundle = new Bundle();
        }


        /**
         * Creates the dialog and adds it under TAG in one transaction; commitAllowingStateLoss
         * lets the commit proceed even after the host's state was saved.
         */
        public VoucherOrderPayDialog show(Context context, List<PcenterCouponBean> pcenterCouponBeans, FragmentManager fm) {
            VoucherOrderPayDialog dialog = create(context,pcenterCouponBeans);
            LogUtils.d(TAG, "show SelectPTBTypeDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, TAG);
            ft.show(dialog);

            ft.commitAllowingStateLoss();

            return dialog;
        }

        private VoucherOrderPayDialog create(Context context,List<PcenterCouponBean> pcenterCouponBeans) {
            VoucherOrderPayDialog dialog = new VoucherOrderPayDialog(context,pcenterCouponBeans);
            // The same Bundle instance is given to every dialog this builder creates.
            dialog.setArguments(mmBundle);
            dialog.setmBack(mmOnBack);
            dialog.setmGetVoucherSelectionCallback(mmGetVoucherSelectionCallback);
            return dialog;
        }


        public Builder setBackClick(View.OnClickListener onBack) {
            mmOnBack = onBack;
            return this;
        }

        /**
         * 设置取消的描述文字
         */
        public Builder setCancel(CharSequence text) {
            mmBundle.putCharSequence(CANCEL_KEY, text);
            return this;
        }
        public Builder setGetVoucherSelectionCallback(GetVoucherSelectionCallback getVoucherSelectionCallback) {
            mmGetVoucherSelectionCallback = getVoucherSelectionCallback;
            return this;
        }
    }
}
