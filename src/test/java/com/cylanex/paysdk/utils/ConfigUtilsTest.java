/*
 * Checks that values put through one ConfigUtils can be read through another built on a different
 * context, and that a removed key falls back to the caller's default.
 */
package com.cylanex.paysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    @Test
    public void valuesPutThroughOneInstanceAreReadThroughAnother() {
        ConfigUtils writer = new ConfigUtils(RuntimeEnvironment.getApplication());
        writer.put("login_type", "login_type_pwd");
        writer.put("auto_login_score", 7);
        writer.put("small_default_tips", false);
        writer.put("user_name", "tester");
        // Since user_name is removed, the reader must return the supplied default "none".
        writer.remove("user_name");

        // A created Activity gives the reader a second context that is distinct from the
        // application.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ConfigUtils reader = new ConfigUtils(activity);
        assertEquals("login_type_pwd", reader.getString("login_type", ""));
        assertEquals(7, reader.getInt("auto_login_score", 0));
        assertFalse(reader.getBoolean("small_default_tips", true));
        assertEquals("none", reader.getString("user_name", "none"));
    }
}
