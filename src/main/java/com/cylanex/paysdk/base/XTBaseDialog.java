package com.cylanex.paysdk.base;

import android.app.DialogFragment;
import android.os.Bundle;

import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

/**
 * Base dialog: name-to-id helpers through the host activity (usable while attached) and the SDK's
 * config store, set in onCreate, before onCreateView.
 */
public class XTBaseDialog extends DialogFragment {

    protected ConfigUtils mConfig;

    /**
     * The system re-creates fragments through this no-argument constructor, so it must stay public
     * and empty. Anything handed in by other means is gone after a re-create.
     */
    public XTBaseDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity() gives the host here. The name
        // lookups below pass getActivity() too, so they depend on the same attachment.
        mConfig = new ConfigUtils(getActivity());
        // A dialog the system re-creates (rotation, process restore) has lost the context and
        // listeners its creator handed in, so it closes before its view is made; the creator shows
        // a new one where it is needed.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    protected int getAnim(String name) {
        return XTInflaterUtils.getAnim(getActivity(), name);
    }

    protected int getColor(String name) {
        return XTInflaterUtils.getColor(getActivity(), name);
    }

    protected int getDrawable(String name) {
        return XTInflaterUtils.getDrawable(getActivity(), name);
    }

    protected int getId(String name) {
        return XTInflaterUtils.getId(getActivity(), name);
    }

    protected int getLayout(String name) {
        return XTInflaterUtils.getLayout(getActivity(), name);
    }

    protected int getString(String name) {
        return XTInflaterUtils.getString(getActivity(), name);
    }

    protected int getStyle(String name) {
        return XTInflaterUtils.getStyle(getActivity(), name);
    }
}
