/*
 * Limits a text field by weighted length. Characters below 128 count 1 and any other character
 * counts 2, measured against the maxLen given to the constructor. The filter first measures the
 * existing text, then accepts only as much of the new input as still fits, and shows a toast when
 * the input is cut.
 */
package com.cylanex.paysdk.utils;

import android.text.InputFilter;
import android.text.Spanned;

import org.xutils.x;

public class MyInputFilter implements InputFilter {
    private int maxLen = 0;

    public MyInputFilter(int len) {
        this.maxLen = len;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // An input of exactly one space is rejected outright.
        if (source.equals(" ")) {
            return "";
        }

        int count = 0;// 字符个数
        int dindex = 0;
        // The loop stops as soon as the running weight passes maxLen, so dindex is then one past
        // the character that overflowed.
        while (count <= maxLen && dindex < dest.length()) {
            char c = dest.charAt(dindex++);
            if (c < 128) {
                count += 1;
            } else {
                count += 2;
            }
        }
        if (count > maxLen) {
            return dest.subSequence(0, dindex - 1);
        }
        int sindex = 0;
        while (count <= maxLen && sindex < source.length()) {
            char c = source.charAt(sindex++);
            if (c < 128) {
                count += 1;
            } else {
                count += 2;
            }
        }
        if (count > maxLen) {
            ToastUtil.show(x.app(), "昵称最多6个中文字符或12个英文字符");
            // Example with maxLen 12 and dest already weighing 10: source "中x" reaches 12 after 中
            // and 13 after x. sindex goes from 2 back to 1, so only "中" is inserted.
            sindex--;
        }
        return source.subSequence(0, sindex);
    }

}
