/*
 * Collects a nickname for a new sub account on a screen shown inside TrumpetManageActivity's
 * frame, and hands it to the manage screen's callback. A counter under the field shows the trimmed
 * length out of 12, measured by nicknameLength. Submitting forwards the trimmed text, clears the
 * field and hides the frame. Back only hides the frame. setContext must have been called
 * beforehand, or submitting does nothing.
 */
package com.cylanex.paysdk.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.utils.MyInputFilter;

/**
 * 添加小号: hosted inside TrumpetManageActivity's frame. The nickname goes to the manage screen's
 * addSubAccountCallback, which registers the sub account and reloads the list; an empty nickname
 * is allowed there (a name is generated).
 */
public class SmallAddActivity extends XTBaseActivity {

    /**
     * Handed over by TrumpetManageActivity after this activity has been started, so it is only read
     * at click time.
     */
    private static TrumpetManageActivity trumpetContext;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private EditText etNickname;
    private TextView tvCount;
    private TextView tvSubmit;

    public static void setContext(TrumpetManageActivity context) {
        trumpetContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_small_nickname"));
        ll_back = (LinearLayout) findViewById(getId("ll_back"));
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));
        etNickname = (EditText) findViewById(getId("xt_et_nickname"));
        tvCount = (TextView) findViewById(getId("xt_tv_count"));
        tvSubmit = (TextView) findViewById(getId("xt_tv_submit"));
        xt_tv_title.setText("添加小号");
        etNickname.setHint("请输入小号昵称，不填则自动生成");
        // The 12 given to the filter is the same budget that the "/12" counter below displays.
        etNickname.setFilters(new InputFilter[]{new MyInputFilter(12)});
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed text is counted, so leading and trailing spaces cost nothing.
                // For example, " ab中 " counts 1 + 1 + 2 = 4 and shows "4/12".
                tvCount.setText(nicknameLength(s.toString().trim()) + "/12");
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If setContext has not been called yet, the tap is ignored: the text stays in the
                // field and the frame stays open.
                if (trumpetContext == null) {
                    return;
                }
                // A blank field is forwarded as "" rather than rejected.
                trumpetContext.addSubAccountCallback.addSubAccountCallback(etNickname.getText().toString().trim());
                // The field is cleared before the frame is hidden, so the old name does not stay
                // in it.
                etNickname.setText("");
                TrumpetManageActivity.hideFrameLayout();
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrumpetManageActivity.hideFrameLayout();
            }
        });
    }

    /**
     * Counted as MyInputFilter counts: ASCII 1, any other char 2.
     */
    static int nicknameLength(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each Java char is judged on its own. A character outside the Basic Multilingual
            // Plane is two chars, so it counts 4.
            len += s.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }
}
