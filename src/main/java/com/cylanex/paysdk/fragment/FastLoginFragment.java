/*
 * Shows a screen with one authorise-login button. Tapping it formats Utils.mUri with
 * Utils.AUTHORIZATION and passes the result, with the stored context, to Utils.openApp.
 */
package com.cylanex.paysdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.Utils;

/**
 * 快速登录界面
 * */
public class FastLoginFragment extends XTBaseFragment implements View.OnClickListener {
    private static String TAG = "FastLoginFragment";
    /**
     * Inflated in onCreateView. initView looks up the button in it.
     */
    private View rootView; //缓存Fragment view
    private Context mContext;
    private ConfigUtils mConfig;

    private Button btnAuthoriseLogin;
    public FastLoginFragment(){

    }
    /**
     * mContext is set only by this constructor. With the no-argument one it stays null, and that
     * null reaches ConfigUtils and Utils.openApp.
     */
    public FastLoginFragment(Context context){
        this.mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayout("xt_fragment_fast_login"),container,false);
        // Built from the context passed to the constructor, not from the fragment's activity.
        mConfig = new ConfigUtils(mContext);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        btnAuthoriseLogin = (Button) rootView.findViewById(getId("btnAuthoriseLogin"));
        btnAuthoriseLogin.setOnClickListener(this);
    }


    private void initData() {
    }

    @Override
    public void onClick(View v) {
        // Compared with the same id name that initView used to find the button.
        if (v.getId() == getId("btnAuthoriseLogin")){
            LogUtils.e("muri","Utils.mUri"+Utils.mUri+"-------Utils.AUTHORIZATION"+Utils.AUTHORIZATION);
            // String.format fills the placeholders in mUri with AUTHORIZATION.
            Utils.openApp(mContext,String.format(Utils.mUri,Utils.AUTHORIZATION));
        }
    }

}
