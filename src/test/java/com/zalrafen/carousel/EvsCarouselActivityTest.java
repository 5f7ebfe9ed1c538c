/*
 * Tests the menu-opening overloads and the Down handling of the carousel activity, using the
 * example activity as host with a subclass that counts the onDownCompleted hook. Each test builds
 * a fresh activity through Robolectric's setup, so the example's own menu is already open when the
 * test begins.
 */
package com.zalrafen.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrafen.carousel.example.CarouselExampleActivity;
import com.zalrafen.common.carouselm.CarouselBehavior;
import com.zalrafen.common.carouselm.CarouselX;
import com.zalrafen.common.carouselm.ItemInfo;
import com.zalrafen.common.carouselm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EvsCarouselActivityTest {

    /** Counts the onDownCompleted hook. */
    public static class CountingActivity extends CarouselExampleActivity {
        /**
         * Raised once per onDownCompleted call; the Down test reads it after each onDown.
         */
        int downsCompleted;

        @Override
        protected void onDownCompleted() {
            downsCompleted++;
        }
    }

    /**
     * Items carry only a name, item plus index, and no drawable, which is enough for the carousel
     * to count and label them.
     */
    private static ArrayList<ItemInfo> items(int count) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new ItemInfo("item" + i, null));
        }
        return items;
    }

    @Test
    public void eachOverloadOpensTheCarouselAndReopeningClosesThePrevious() {
        CountingActivity activity = Robolectric.buildActivity(CountingActivity.class).setup().get();
        ViewGroup holder = activity.findViewById(R.id.carouselHolder);
        CarouselX first = activity.getMenuCarousel();
        // The carousel sits one container below the layout's holder, so its grandparent is the
        // holder.
        assertSame(holder, first.getParent().getParent());

        activity.openMenuCarousel(false, items(3), null);
        // Reopening replaces rather than adds: the holder still has exactly one child and the
        // carousel object is a new one.
        assertEquals(1, holder.getChildCount());
        assertNotSame(first, activity.getMenuCarousel());

        FrameLayout other = new FrameLayout(activity);
        CarouselBehavior behavior = new CarouselBehavior();
        activity.openMenuCarousel(false, items(5), other, null, behavior);
        // Passing another container moves the menu there, leaving the holder with no child, and
        // the given behavior is the one the inner view uses.
        assertEquals(0, holder.getChildCount());
        assertSame(other, activity.getMenuCarousel().getParent().getParent());
        assertSame(behavior, activity.getMenuCarousel().getCarousel().getCarouselBehavior());

        // With null for the container the menu no longer sits in the other frame, and the trailing
        // 3 becomes the selected position.
        activity.openMenuCarousel(false, items(5), null, null, null, 3);
        assertEquals(3, activity.getMenuCarousel().getSelectedItemPos());
        assertEquals(0, other.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.carousel_5_textCenter).getVisibility());

        // The overload ending in true starts at position zero and hides the five-item center
        // label.
        activity.openMenuCarousel(false, items(5), null, null, null, true);
        assertEquals(0, activity.getMenuCarousel().getSelectedItemPos());
        assertEquals(View.GONE, activity.findViewById(R.id.carousel_5_textCenter).getVisibility());
    }

    @Test
    public void downClosesOnlyAMenuOpenedSoAndThenRunsTheHook() {
        CountingActivity activity = Robolectric.buildActivity(CountingActivity.class).setup().get();
        // The menu from the example's onCreate is open here, so Down closes it instead of
        // finishing; the hook still runs.
        activity.onDown();
        assertFalse(activity.isCarouselOpened());
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.downsCompleted);

        // A menu opened with false stays open on Down, the activity finishes, and the hook runs a
        // second time.
        activity.openMenuCarousel(false, items(2), null);
        activity.onDown();
        assertTrue(activity.isCarouselOpened());
        assertTrue(activity.isFinishing());
        assertEquals(2, activity.downsCompleted);
    }
}
