/*
 * Checks that CircularListAdapter maps a position to an item by wrapping it once by the list's
 * length, and that it refuses a null list.
 */
package com.zalrafen.common.carouselm;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CircularListAdapterTest {

    @Test
    public void positionsWrapByOneLength() {
        ItemInfo a = new ItemInfo("a", 0), b = new ItemInfo("b", 0), c = new ItemInfo("c", 0);
        CircularListAdapter adapter = new CircularListAdapter(new ArrayList<>(Arrays.asList(a, b, c)));
        assertSame(c, adapter.getItem(-1));
        assertSame(a, adapter.getItem(3));
        assertSame(b, adapter.getItem(1));
        // With three items, -1 and 3 each wrap once into range, but 6 is two lengths out, so a
        // single wrap still leaves it outside and it must throw.
        assertThrows(IndexOutOfBoundsException.class, () -> adapter.getItem(6));
    }

    @Test
    public void aNullListIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new CircularListAdapter(null));
    }
}
