/*
 * Shows a wheel picker of strings in a dialog fragment and passes the chosen string to an
 * OnSelectListener when OK is tapped. The Builder stores the list, listener and starting index,
 * copies them onto a new instance through the setters, and adds that instance to the given
 * FragmentManager under the TAG tag. onCreateView fills the picker from trumpetList, seeds
 * selectNickname from selectIndex and wires the buttons. Scrolling the picker overwrites
 * selectNickname, and OK hands its current value to the listener before dismissing. onStart sizes
 * the window from the display before the dialog appears.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.view.MyPickerView;

import java.util.List;

public class TrumpetListDialog extends XTBaseDialog {

    private static final String TAG = "TrumpetListDialog";
    private Context mContext;
    private OnSelectListener onSelectListener;
    private List<String> trumpetList;
    private MyPickerView myPickerView;
    private TextView txtCancel;
    private TextView txtOk;
    /**
     * Holds the entry that OK delivers: either the preset taken from selectIndex or the last text
     * the picker reported. It is null until onCreateView seeds it or the picker reports.
     */
    private String selectNickname;
    /**
     * Position in trumpetList that is shown first. It must be a valid index whenever a list is
     * set, because onCreateView calls trumpetList.get(selectIndex).
     */
    private int selectIndex = 0;

    public TrumpetListDialog() {
    }

    public TrumpetListDialog(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Called at the end of onCreateView, after the three views are bound. Cancel only dismisses,
     * while OK reports selectNickname and then dismisses.
     */
    private void initListener() {
        myPickerView.setOnSelectListener(new MyPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectNickname = text;
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectListener.onSelect(selectNickname);
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no title bar and the style that getStyle returns for XtCustomDateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, getStyle("XtCustomDateDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the view ids are resolved from names through the base class helpers
        // rather than from R constants.
        View v = inflater.inflate(getLayout("xt_dialog_trumpet_list"), container, false);
        txtCancel = v.findViewById(getId("xt_txt_cancel"));
        txtOk = v.findViewById(getId("xt_txt_ok"));
        myPickerView = v.findViewById(getId("myPickerView"));
        myPickerView.setIsLoop(false);
        // With no list set, the picker stays empty and selectNickname stays null.
        if (trumpetList != null) {
            // Defaults the choice to the preselected entry so OK never reports null; throws if
            // trumpetList is empty.
            if (TextUtils.isEmpty(selectNickname)){
                selectNickname = trumpetList.get(selectIndex);
            }
            myPickerView.setData(trumpetList);
            // The preselected index is applied to the picker too, so both show the same entry
            // until the user scrolls.
            myPickerView.setSelected(selectIndex);
        }
        initListener();
        return v;
    }

    @Override
    public void onStart() {
        // Landscape (width >= height) bases both dimensions on the screen height, and portrait
        // bases both on the screen width. For example, a 1920x1080 landscape display gives width
        // (int)(1080*0.7*1.1)=831 and height (int)(1080*0.42)=453, and a 1080x1920 portrait
        // display gives 756 by 453.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point outPoint = new Point();
        windowManager.getDefaultDisplay().getSize(outPoint);
        //判断横竖屏
        if (outPoint.x >= outPoint.y) {
            //横屏
            window.getAttributes().width = (int) ((outPoint.y * 0.7f) * 1.1);
            window.getAttributes().height = (int) (outPoint.y * 0.42f);
        } else {
            //竖屏
            window.getAttributes().width = (int) (outPoint.x * 0.7f);
            window.getAttributes().height = (int) (outPoint.x * 0.42f);
        }
        window.setGravity(Gravity.CENTER);
        // Size and gravity are written before super.onStart(), which shows the dialog, so the
        // dialog opens at this size.
        super.onStart();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(String nickname);
    }

    /**
     * Only takes effect if called before the view is created. The list reference is stored as
     * given, not copied.
     */
    public void setTrumpetList(List<String> trumpetList) {
        this.trumpetList = trumpetList;
    }

    /**
     * Looks up selectNickname in the given list and moves the picker to each matching index, so
     * with duplicates the last match wins. It needs onCreateView to have run, so that myPickerView
     * is set, and selectNickname to be non-null.
     */
    public void setSelectNickname(List<String> nicknames) {
        for (int i = 0; i < nicknames.size(); i++) {
            if (selectNickname.equals(nicknames.get(i))) {
                myPickerView.setSelected(i);
            }
        }
    }

    /**
     * Only read in onCreateView, so a change after the view exists does not move the picker.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public static class Builder{
        private List<String> trumpetList;
        private OnSelectListener onSelectListener;
        private int selectIndex = 0;

        public Builder setList(List<String> trumpetList) {
            this.trumpetList = trumpetList;
            return this;
        }

        public Builder setOnSelectListener(OnSelectListener onSelectListener) {
            this.onSelectListener = onSelectListener;
            return this;
        }

        public Builder setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }

        /**
         * Returns null without showing anything when fm is null. commitAllowingStateLoss lets this
         * run even after the host has saved its state, but then the transaction may be lost on
         * restore.
         */
        public TrumpetListDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            TrumpetListDialog dialog = create(context);
            LogUtils.d(TAG, "show TrumpetListDialog");
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(dialog,TAG);
            fragmentTransaction.show(dialog);
            fragmentTransaction.commitAllowingStateLoss();
            return dialog;
        }

        /**
         * Passes the Builder's values through the instance setters. The fragment gets no arguments
         * Bundle, so these values are not kept if the framework recreates it through the
         * no-argument constructor.
         */
        private TrumpetListDialog create(Context context) {
            TrumpetListDialog dialog = new TrumpetListDialog(context);
            dialog.setOnSelectListener(onSelectListener);
            dialog.setTrumpetList(trumpetList);
            dialog.setSelectIndex(selectIndex);
            return dialog;
        }
    }

}
