/*
 * Shows a dialog that asks for a sub-account nickname and passes it to an AddSubAccountCallback.
 * The nested Builder holds the add and switch-account callbacks, and show builds the dialog
 * through the Context constructor, copies both callbacks in, and adds it to the FragmentManager.
 * Once the view exists, typing updates a weighted length counter. Submit checks the trimmed text
 * before calling the add callback, Cancel dismisses, and switch account dismisses and then
 * forwards the click. onStart sizes the window from the screen before it appears.
 */
package com.cylanex.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.AddSubAccountCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.MyInputFilter;
import com.cylanex.paysdk.utils.ToastUtil;

/**
 * 小号
 */
public class AddSubAccountDialog extends XTBaseDialog {

    private static final String             TAG = "AddSubAccountDialog";
    /**
     * Read only for toasts. Only the Context constructor sets it, so it stays null when the
     * no-argument constructor runs, as it does when the system recreates the fragment.
     */
    private        Context                  mContent;
    /**
     * Called with no null check after a switch-account tap, so it must be set through the Builder
     * before the user can tap.
     */
    private        View.OnClickListener     mSwitchAccountCallback;
    private        TextView                 tvSwitchAccount, tvCount, tvCancel, tvSubmit;
    private        EditText                 etNickname;//小号
    private        AddSubAccountCallback    mAddSubAccountCallback;

    /**
     * show the length of the text in tvCount, non-ASCII chars count as two
     */
    private void changeEditLength(String editStart) {
        // Each char below 128 adds 1 and any other char adds 2, and the loop stops once the total
        // passes 12, so the display tops out at 13 or 14. For example "ab中" gives 1+1+2 = "4/12",
        // and thirteen ASCII letters stop at "13/12".
        int count = 0;

        for (int i = 0; count <= 12 && i < editStart.length(); i++) {
            if (editStart.charAt(i) < 128) {
                count = count + 1;
            } else {
                count = count + 2;
            }
        }
        tvCount.setText(count + "/12");
    }

    /**
     * 禁止EditText输入空格
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter[] newFilter = new InputFilter[1];
        // setFilters replaces every filter already on the field, including any length limit from
        // the layout, so MyInputFilter is the only one left.
        newFilter[0] = new MyInputFilter(12);
        editText.setFilters(newFilter);
    }

    public AddSubAccountDialog() {
    }

    public AddSubAccountDialog(Context context) {
        mContent = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the Dialog is built, so the frameless style and the theme looked
        // up by name take effect.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout("xt_dialog_add_sub_account"), container, false);

        tvSwitchAccount = v.findViewById(getId("xt_tv_switch_account"));
        etNickname = v.findViewById(getId("xt_et_nickname"));
        tvCount = v.findViewById(getId("xt_tv_count"));
        tvCancel = v.findViewById(getId("xt_tv_cancel"));
        tvSubmit = v.findViewById(getId("xt_tv_submit"));

        //禁止输入空格
        setEditTextInhibitInputSpace(etNickname);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming keeps surrounding spaces out of the 3-12 check. That check counts
                // chars, not the counter's weights, so "中文名" passes with 3 chars while the counter
                // shows 6/12. Submitting does not dismiss the dialog.
                String nickname = etNickname.getText().toString().trim();
                if (nickname != null && !nickname.equals("")) {
                    if (nickname.length() < 3 || nickname.length() > 12) {
                        ToastUtil.show(mContent, "请输入3-12位的名字");
                    } else {
                        mAddSubAccountCallback.addSubAccountCallback(nickname);
                    }
                } else {
                    ToastUtil.show(mContent, "请输入昵称");
                }

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed the same way as on submit, so leading and trailing spaces are left out
                // of the count.
                String editStart = s.toString().trim();
                changeEditLength(editStart);
            }
        });
        tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog before forwarding the click, and the listener receives the
                // switch-account view.
                dismiss();
                mSwitchAccountCallback.onClick(v);
            }
        });

        // Back presses and taps outside do nothing. Within this class, only Cancel and switch
        // account call dismiss.
        setCancelable(false);
        return v;
    }

    @Override
    public void onStart() {
        Window dialogWindow = getDialog().getWindow();

        WindowManager manager = dialogWindow.getWindowManager();
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // In portrait the dialog takes 88.8% of the width, and in landscape it takes 0.82 × 1.1 ≈
        // 90.2% of the height. A 1080×1920 screen gives 959 px and a 1920×1080 screen gives about
        // 974 px.
        if (size.x < size.y) {
            dialogWindow.getAttributes().width = (int) (size.x * 0.888f);
        } else {
            dialogWindow.getAttributes().width = (int) (size.y * 0.82f * 1.1);
        }
        dialogWindow.setGravity(Gravity.CENTER);

        super.onStart();
    }

    public static class Builder {

        private Bundle                   mmBundle        = new Bundle();
        private AddSubAccountCallback    mmAddSubAccountCallback;
        private View.OnClickListener     mmSwitchAccountCallback;

        private AddSubAccountDialog create(Context context) {
            AddSubAccountDialog dialog = new AddSubAccountDialog(context);
            dialog.setAddSubAccountCallback(mmAddSubAccountCallback);
            dialog.setmSwitchAccountCallback(mmSwitchAccountCallback);
            return dialog;
        }

        public Builder setAddSubAccountCallback(AddSubAccountCallback addSubAccountCallback) {
            mmAddSubAccountCallback = addSubAccountCallback;
            return this;
        }

        /**
         * 点击切换账号之后的跳转界定
         */
        public Builder setSwitchAccountCallback(View.OnClickListener onClickListener) {
            mmSwitchAccountCallback = onClickListener;
            return this;
        }

        /**
         * Returns null without showing anything when the manager is null. commitAllowingStateLoss
         * does not throw after state is saved. The commit runs later, so the returned dialog has
         * no views yet.
         */
        public AddSubAccountDialog show(Context context, FragmentManager fragmentManager) {
            if(fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            final AddSubAccountDialog dialog = this.create(context);
            LogUtils.d(TAG, "show " + dialog.TAG);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, dialog.TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }

    public void setAddSubAccountCallback(AddSubAccountCallback addSubAccountCallback){
        mAddSubAccountCallback = addSubAccountCallback;
    }

    public void setmSwitchAccountCallback(View.OnClickListener onClickListener){
        mSwitchAccountCallback = onClickListener;
    }
}
