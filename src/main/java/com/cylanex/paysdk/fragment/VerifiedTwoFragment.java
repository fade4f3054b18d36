/*
 * Shows the verified name and ID number held by the hosting VerifiedActivity, passing an
 * 18-character ID through Utils.getEncryptCode before display.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylanex.paysdk.activity.VerifiedActivity;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.Utils;

public class VerifiedTwoFragment extends XTBaseFragment {

    public static final String TAG = "VerifiedTwoFragment";
    private TextView tvRealName, tvIdCard;
    /**
     * Holds the displayed ID text. It is reassigned on every onCreateView, so the empty default is
     * never what gets shown.
     */
    private String encryptCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_verified_two"), container, false);

        tvRealName = (TextView) view.findViewById(getId("xt_tv_verified_real_name"));
        tvIdCard = (TextView) view.findViewById(getId("xt_tv_verified_id_card"));

        VerifiedActivity verifiedActivity = (VerifiedActivity) getActivity();
        String realName = verifiedActivity.getRealName();
        String idCard = verifiedActivity.getIdCard();
        // Only an 18-character ID goes through getEncryptCode with the arguments 5 and 2. An empty
        // ID, or one of any other length such as 15 characters, is shown exactly as stored.
        if (!TextUtils.isEmpty(idCard) && idCard.length() == 18) {
            encryptCode = Utils.getEncryptCode(idCard, 5, 2);
        } else {
            encryptCode = idCard;
        }
        tvRealName.setText(realName);
        tvIdCard.setText(encryptCode);

        return view;
    }

}
