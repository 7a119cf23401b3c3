package com.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.res.ColorStateList;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen's texts and images are looked up by key among the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class SkinStringsTest {

    @Test
    public void keysResolveToTheirTextOrStayAsWritten() {
        assertEquals("Connect", SkinStrings.getString("newble_027"));
        assertEquals("Cancel", SkinStrings.getString("Cancel"));
        assertEquals("icon:Rename:1:rename", SkinStrings.getString("icon:Rename:1:rename"));
        assertEquals("Sunday", SkinStrings.getStringArray("alarm_Rate_Weeks")[0]);
        assertEquals(0, SkinStrings.getStringArray("no_such_array").length);
    }

    @Test
    public void drawablesByNameAndTwoColourStates() {
        assertNotNull(SkinStrings.getDrawable("launchflow_launchimage"));
        assertNull(SkinStrings.getDrawable("no_such_image"));
        ColorStateList colors = SkinStrings.createColorStateList(Color.BLACK, Color.GRAY);
        assertEquals(Color.GRAY, colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        assertEquals(Color.BLACK, colors.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
    }
}
