/*
 * Checks ItemInfo's name formatting and text colour under Robolectric, so that
 * android.graphics.Color works: the upper-case flag applies whether the name is set before or
 * after it, and the setters return the same item for chaining.
 */
package com.zalrafen.common.carouselm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemInfoTest {

    @Test
    public void upperCaseFormatsTheNameWhicheverIsSetFirst() {
        ItemInfo item = new ItemInfo("Camera", 0);
        assertEquals("Camera", item.getFormattedName());
        assertSame(item, item.setIsMainTextIsUpperCase(true));
        assertEquals("CAMERA", item.getFormattedName());
        item.setName("Maps");
        assertEquals("MAPS", item.getFormattedName());
        // Upper case changes only the formatted name, never the stored one.
        assertEquals("Maps", item.getName());
        // A null name formats as an empty string instead of failing.
        assertEquals("", item.setName(null).getFormattedName());
    }

    @Test
    public void textColourDefaultsToGreenAndNullRestoresIt() {
        ItemInfo item = new ItemInfo("Camera", null, "tag");
        // A null second constructor argument leaves the colour at the green default.
        assertEquals(Color.parseColor("#00AF00"), (int) item.getTextColor());
        assertSame(item, item.setTextColor(Color.RED).setUpperText("3").setTag("t"));
        assertEquals(Color.RED, (int) item.getTextColor());
        // Setting null restores the default and does not keep null.
        item.setTextColor(null);
        assertEquals(Color.parseColor("#00AF00"), (int) item.getTextColor());
    }
}
