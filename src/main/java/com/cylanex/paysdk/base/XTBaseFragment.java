/*
 * Base fragment whose helpers turn a resource name into its int id through XTInflaterUtils, using
 * the host activity. Each helper passes getActivity(), which is null while the fragment is
 * detached, so call them only while it is attached.
 */
package com.cylanex.paysdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylanex.paysdk.utils.XTInflaterUtils;

public class XTBaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defers to the platform implementation, which returns null, so a subclass must override
        // this to show a view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected int getAnim(String name){
        return XTInflaterUtils.getAnim(getActivity(),name);
    }

    protected int getColor(String name){
        return XTInflaterUtils.getColor(getActivity(),name);
    }

    protected int getDrawable(String name){
        return XTInflaterUtils.getDrawable(getActivity(),name);
    }

    protected int getId(String name){
        return XTInflaterUtils.getId(getActivity(),name);
    }

    protected int getLayout(String name){
        return XTInflaterUtils.getLayout(getActivity(),name);
    }

    protected int getString(String name){
        return XTInflaterUtils.getString(getActivity(),name);
    }

    protected int getStyle(String name){
        return XTInflaterUtils.getStyle(getActivity(),name);
    }
}
