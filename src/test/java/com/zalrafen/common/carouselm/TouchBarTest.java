/*
 * Builds a TouchBar from an attribute set that asks for a red background and checks that its
 * background is still a green ColorDrawable, so the view's own colour overrides the background
 * attribute.
 */
package com.zalrafen.common.carouselm;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchBarTest {

    @Test
    public void theBarIsGreenWhateverTheLayoutSays() {
        TouchBar bar = new TouchBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#FF0000").build());
        assertEquals(Color.GREEN, ((ColorDrawable) bar.getBackground()).getColor());
    }
}
