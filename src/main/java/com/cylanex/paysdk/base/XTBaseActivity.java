package com.cylanex.paysdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.cylanex.paysdk.utils.ConfigUtils;
import com.cylanex.paysdk.utils.XTInflaterUtils;

/**
 * Base activity: name-to-id helpers through this activity and the SDK's config store, set in
 * onCreate before the subclass's own code runs. Sets no content view.
 */
public class XTBaseActivity extends Activity {

    protected ConfigUtils mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made after super.onCreate, so a subclass that calls super first can use mConfig for the
        // rest of its own onCreate.
        mConfig = new ConfigUtils(this);
    }

    protected int getAnim(String name) {
        return XTInflaterUtils.getAnim(this, name);
    }

    protected int getColor(String name) {
        return XTInflaterUtils.getColor(this, name);
    }

    protected int getDrawable(String name) {
        return XTInflaterUtils.getDrawable(this, name);
    }

    protected int getId(String name) {
        return XTInflaterUtils.getId(this, name);
    }

    protected int getLayout(String name) {
        return XTInflaterUtils.getLayout(this, name);
    }

    /**
     * Unlike Context.getString(int), this returns the resource id for the name, not the text.
     * getColor and getDrawable here likewise return ids, not values.
     */
    protected int getString(String name) {
        return XTInflaterUtils.getString(this, name);
    }

    protected int getStyle(String name) {
        return XTInflaterUtils.getStyle(this, name);
    }
}
