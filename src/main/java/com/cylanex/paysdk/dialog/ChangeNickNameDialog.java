/*
 * Shows a frameless, centered dialog with one text field for a nickname, a live length counter,
 * and submit and cancel buttons. Builder.show creates the dialog with the given Context and
 * callback and adds it through a FragmentTransaction. onCreateView then wires the views, and
 * onStart sizes the window from the screen. Submitting passes the trimmed, non-empty text to the
 * ChangeNicknameCallback and leaves the dialog open; cancel and the back key dismiss it. The
 * counter counts each character below 128 as 1 and any other as 2, shown out of 12.
 */
package com.cylanex.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.callback.ChangeNicknameCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.MyInputFilter;
import com.cylanex.paysdk.utils.ToastUtil;

public class ChangeNickNameDialog extends XTBaseDialog{
    /**
     * Context given to the one-argument constructor and used for toasts; it stays null when the
     * no-argument constructor is used.
     */
    private Context mContent;
    private EditText etNickname;
    private static final String TAG = "ChangeNickNameDialog";
    private TextView tvCount, tvCancel, tvSubmit;
    /**
     * Receives the trimmed nickname on submit. It is set through setChangeNicknameCallback, which
     * Builder.create calls, and it is invoked without a null check.
     */
    private ChangeNicknameCallback mChangeNicknameCallback;

    public ChangeNickNameDialog() {
    }

    public ChangeNickNameDialog(Context context) {
        mContent = context;
    }

    /**
     * 计算字数长度
     */
    private int calculateLength(String fullName){
        // Walks every char and adds 2 when the char matches the condition (anything at or above
        // 0x80 does), else 1. For example "ab" followed by two non-ASCII chars gives 1+1+2+2 = 6,
        // and a surrogate pair counts as two chars, so 4.
        char[] tempCh=fullName.toCharArray();
        //非ASCII字符计长度为2，其余为1
        int chLength=0;
        for(char c:tempCh){
            if (c >= 0x2e80 && c <= 0xfe4f || c >= 0xa13f && c <= 0xaa40
                    || c >= 0x80) {
                chLength=chLength+2;
            }else{
                chLength++;
            }
        }
        return chLength;
    }

    // 统计昵称长度（非ASCII字符计2），计数超过12后停止
    private void changeEditLength(String s){
        // Counts the same way inline, but the loop checks len <= 12 before each char, so it stops
        // early and the shown total can reach 13 or 14. For example, seven non-ASCII chars reach
        // 12 after six, the seventh makes 14, and the label reads "14/12".
        int len = 0;
        for(int i=0; len<=12 && i < s.length(); i++){
            if (s.charAt(i) < 128) {
                len += 1;
            } else {
                len += 2;
            }
        }
        tvCount.setText(len + "/12");
    }

    /**
     * 禁止Edittext输入空格
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        // Replaces any filters the field already has with one MyInputFilter built with 12. The
        // counter below is computed separately and does not limit input.
        InputFilter filter = new MyInputFilter(12);

        editText.setFilters(new InputFilter[]{filter});

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the default dialog frame; the theme is resolved by name through
        // getStyle from the base class.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are resolved by resource name through the base class helpers
        // rather than through R constants.
        View view = inflater.inflate(getLayout("xt_dialog_change_nickname"), container, false);
        etNickname = (EditText)view.findViewById(getId("xt_et_nickname"));
        // Applied right after lookup, so the field is filtered from the first keystroke.
        setEditTextInhibitInputSpace(etNickname);
        tvCount = (TextView)view.findViewById(getId("xt_tv_count"));
        tvCancel = (TextView)view.findViewById(getId("xt_tv_cancel"));
        tvSubmit = (TextView)view.findViewById(getId("xt_tv_submit"));
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to an empty string and gets the prompt toast instead
                // of reaching the callback.
                String nickname = etNickname.getText().toString().trim();
                if(nickname == null || nickname.equals("")){
                    ToastUtil.show(mContent,"请输入昵称");
                }else{
                    // The dialog stays open after this call; it closes only through cancel, back,
                    // or a dismiss() on the instance Builder.show returned.
                    mChangeNicknameCallback.addChangeNicknameCallback(nickname);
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
                // The counter uses the trimmed text, so leading and trailing spaces are not
                // counted.
                String inputStr = s.toString().trim();
                changeEditLength(inputStr);
            }
        });
        // Blocks cancelling by an outside touch and by the default back handling; the key listener
        // below handles back itself with dismiss().
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true to consume the back key, and dismisses on the first back event that
                // arrives, normally the key-down.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // In portrait the size comes from the width: on 1080x1920 the window is 756 wide and 540
        // high. Landscape uses the height instead: on 1920x1080 the width is (int)(1080*0.7*1.1) =
        // 831 and the height is 540.
        if(size.x < size.y){
            window.getAttributes().width = (int) (size.x * 0.7f);
            window.getAttributes().height = (int)(size.x*0.5f);
        } else {
            window.getAttributes().width = (int) (size.y * 0.7f * 1.1d);
            window.getAttributes().height = (int)(size.y*0.5f);
        }
        window.setGravity(Gravity.CENTER);
        // The attributes are changed before super.onStart(), which shows the dialog, so size and
        // gravity apply on first display.
        super.onStart();
    }

    public void setChangeNicknameCallback(ChangeNicknameCallback callback) {
        mChangeNicknameCallback = callback;
    }

    public static class Builder {
        private ChangeNicknameCallback mmChangeNicknameCallback;
        private Bundle mmBundle = new Bundle();

        private ChangeNickNameDialog create(Context context) {
            ChangeNickNameDialog dialog = new ChangeNickNameDialog(context);
            dialog.setChangeNicknameCallback(mmChangeNicknameCallback);
            return dialog;
        }

        public Builder setChangeNicknameback(ChangeNicknameCallback listener) {
            mmChangeNicknameCallback = listener;
            return this;
        }

        /**
         * When the manager is null, this adds nothing and returns null. Otherwise it adds the
         * dialog under tag "ChangeNickNameDialog" and commits with commitAllowingStateLoss, which
         * does not throw after the host saved its state but may lose the transaction on restore.
         */
        public ChangeNickNameDialog show(Context context, FragmentManager manager) {
            if (manager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            ChangeNickNameDialog dialog = create(context);
            LogUtils.d(TAG, "show ChangeNickNameDialog");
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(dialog, "ChangeNickNameDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
