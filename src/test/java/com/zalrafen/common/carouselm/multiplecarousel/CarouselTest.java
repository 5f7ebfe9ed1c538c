/*
 * Tests Carousel under Robolectric on a freshly set-up activity with five items that share one
 * icon. The show helper installs a behaviour, hands over the items with a chosen center, makes the
 * carousel the content view and advances the paused main looper, so that layout and animation
 * finish before the assertions read positions. Other helpers read item views by slot from
 * carousel.itemsList, measure how far they stand from the bottom middle and count what the overlay
 * draws. The tests cover where each behaviour places items, which item takes the center, replacing
 * the items, leaps and selection.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.zalrafen.common.carouselm.ItemInfo;
import com.zalrafen.common.carouselm.OnCarouselItemClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    private Activity activity;
    private Carousel carousel;
    /**
     * Kept so tests can shrink the list and compare item identity with what the carousel holds.
     */
    private ArrayList<ItemInfo> items;

    @Before
    public void create() {
        // setup() takes the activity through its start-up states, so setContentView lays the
        // carousel out with a real size.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        carousel = new Carousel(activity);
        items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            items.add(new ItemInfo("item" + i, android.R.drawable.ic_menu_camera));
        }
    }

    /** Sets the items, then shows the carousel full screen and lays it out. */
    private void show(ICarouselBehaviour behaviour, int center) {
        carousel.setLocationCalculator(behaviour);
        carousel.setCarouselItemsInfo(items, center);
        activity.setContentView(carousel);
        // 500 ms of fake time is enough for the layout pass and any animation, so the tests can
        // read final values.
        idle(500);
    }

    private static void idle(long millis) {
        // idleFor moves the looper clock forward and runs the tasks and frames that fall due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int index) {
        // The index is a slot in the carousel, not a position in items; after a leap the two
        // differ.
        return carousel.itemsList.get(index).itemView;
    }

    private float scale(int index) {
        return view(index).getScaleX();
    }

    /** How far the center of the item at index stands from the circle's center, the bottom middle. */
    private double distanceFromCircleCenter(int index) {
        float x = (view(index).getLeft() + view(index).getRight()) / 2f - carousel.getWidth() / 2f;
        // Measured from the bottom edge, so y is negative above it: on a 1000 by 1500 carousel, an
        // item centered at (500, 1300) gives x 0, y -200 and a distance of 200.
        float y = (view(index).getTop() + view(index).getBottom()) / 2f - carousel.getHeight();
        return Math.hypot(x, y);
    }

    /** Counts what the behaviour's overlay draws. */
    private int overlayShapes() {
        // A one-element array lets the anonymous Canvas count into a variable the lambda-like
        // class can still change.
        final int[] shapes = {0};
        // The bitmap gives draw() a real surface of the carousel's size; only lines and circles
        // are counted, and every other call draws normally.
        Canvas canvas = new Canvas(Bitmap.createBitmap(carousel.getWidth(), carousel.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                shapes[0]++;
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                shapes[0]++;
            }
        };
        carousel.draw(canvas);
        return shapes[0];
    }

    @Test
    public void eachBehaviourPlacesTheItemsAndDrawsItsOverlay() {
        show(new HorizontalCarouselBehaviour(activity), 0);
        int width = carousel.getWidth();
        for (int i = 0; i < 5; i++) {
            assertTrue(view(i).getWidth() > 0);
            assertEquals(view(2).getTop(), view(i).getTop());
            // Slot 2 is the middle, so the scales run 0.5, 0.75, 1, 0.75, 0.5 and the alphas run
            // 0.4, 0.7, 1, 0.7, 0.4.
            assertEquals(1f - 0.25f * Math.abs(i - 2), scale(i), 0.001f);
            assertEquals(1f - 0.3f * Math.abs(i - 2), view(i).getAlpha(), 0.001f);
            if (i > 0) {
                // Each slot starts at least 140 px to the right of the one before, so
                // left-to-right order follows slot order.
                assertTrue(view(i).getLeft() >= view(i - 1).getLeft() + 140);
            }
        }
        assertTrue(view(2).getLeft() < width / 2 && view(2).getRight() > width / 2);
        // The horizontal behaviour's overlay draws two lines or circles.
        assertEquals(2, overlayShapes());

        // Switching the behaviour moves the shown items to their new places.
        carousel.setLocationCalculator(new SpinnerCarouselBehaviour(activity));
        idle(500);
        for (int i = 0; i < 5; i++) {
            // The spinner centers every item horizontally, with a tolerance of 1 px, and stacks
            // the slots downwards.
            assertEquals(width / 2, (view(i).getLeft() + view(i).getRight()) / 2, 1);
            assertEquals(view(i).getAlpha(), scale(i), 0.001f);
            if (i > 0) {
                assertTrue(view(i).getTop() > view(i - 1).getTop());
            }
        }
        assertEquals(0, overlayShapes());
    }

    @Test
    public void theOtherBehavioursFollowTheirRules() {
        show(new CircleCarouselBehaviour(activity), 2);
        // The circle is centered at the bottom middle, with a radius of a fifth of the width: a
        // 1000 px wide carousel puts every item center 200 px away, give or take 2 px.
        int radius = carousel.getWidth() / 5;
        for (int i = 0; i < 5; i++) {
            assertEquals(radius, distanceFromCircleCenter(i), 2);
        }
        assertEquals(1, overlayShapes());

        carousel.setLocationCalculator(new Floating3DCarouselBehaviour(activity));
        idle(500);
        for (int i = 1; i < 5; i++) {
            // Floating 3D lines the slots up in one column, each one higher than the one before.
            assertEquals(view(0).getLeft(), view(i).getLeft());
            assertTrue(view(i).getTop() < view(i - 1).getTop());
        }
        assertEquals(1, overlayShapes());

        carousel.setLocationCalculator(new Floating3DCarouselBehaviour(activity, true));
        idle(500);
        // With the flag set, each slot shifts 100 px to the right, and the scale falls from 1 at
        // the middle to 0.2 two slots away.
        assertEquals(view(2).getLeft() + 100, view(3).getLeft());
        assertEquals(0.2f, scale(0), 0.001f);
        assertEquals(1f, scale(2), 0.001f);

        carousel.setLocationCalculator(new SimpleCarouselBehaviour(activity));
        idle(500);
        for (int i = 0; i < 5; i++) {
            // The simple behaviour raises each item 40 px per step away from the middle and takes
            // 0.3 off its scale per step.
            assertEquals(view(2).getTop() - 40 * Math.abs(i - 2), view(i).getTop());
            assertEquals(1f - 0.3f * Math.abs(i - 2), scale(i), 0.001f);
        }
        assertTrue(view(1).getLeft() < view(2).getLeft() && view(2).getLeft() < view(3).getLeft());
        assertEquals(0, overlayShapes());

        // A single item stands on the circle too.
        items.subList(1, 5).clear();
        // A new Carousel, so nothing from the five-item layout carries over; the radius from the
        // earlier width is reused.
        carousel = new Carousel(activity);
        show(new CircleCarouselBehaviour(activity), 0);
        assertEquals(radius, distanceFromCircleCenter(0), 2);
    }

    @Test
    public void theGivenItemTakesTheCenter() {
        // Every possible center gets a fresh carousel, and the slot at centerIndex must hold
        // exactly the requested item.
        for (int center = 0; center < 5; center++) {
            carousel = new Carousel(activity);
            show(new HorizontalCarouselBehaviour(activity), center);
            assertSame(items.get(center), carousel.itemsList.get(carousel.centerIndex).getItemInfo());
        }
        // Four items, an even count, with the center at the last one.
        items.remove(4);
        carousel = new Carousel(activity);
        show(new HorizontalCarouselBehaviour(activity), 3);
        assertSame(items.get(3), carousel.itemsList.get(carousel.centerIndex).getItemInfo());
    }

    @Test
    public void newItemsReplaceTheShownOnesAndAnEmptyListLeapsAndSelectsNothing() {
        List<String> clicks = new ArrayList<>();
        carousel.setOnCarouselItemClickListener((position, item) -> clicks.add(position + ":" + item));
        show(new HorizontalCarouselBehaviour(activity), 0);
        carousel.setCarouselItemsInfo(new ArrayList<>(items.subList(0, 3)), 0);
        idle(500);
        // Three items and the placeholder, each laid out although the size stayed.
        assertEquals(4, carousel.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(view(i).getWidth() > 0);
        }

        carousel.setCarouselItemsInfo(new ArrayList<>(), 0);
        // A leap and a selection on an empty carousel must not fail.
        carousel.clientRequestLeap(true);
        idle(500);
        carousel.clientRequestSelection();
        assertEquals(0, carousel.getChildCount());
        // The single click comes from the empty selection, at position 0 with a null item.
        assertEquals(List.of("0:null"), clicks);
    }

    @Test
    public void leapsRotateTheItemsAndReportTheNewCenter() {
        List<ItemInfo> centered = new ArrayList<>();
        carousel.setOnItemUponCenterListener(centered::add);
        show(new HorizontalCarouselBehaviour(activity), 0);
        int centerLeft = view(2).getLeft();
        carousel.clientRequestLeap(true);
        idle(500);
        // A forward leap moves the next item into the middle slot and reports it.
        assertSame(items.get(1), centered.get(0));
        assertSame(items.get(1), carousel.itemsList.get(2).getItemInfo());
        carousel.clientRequestLeap(false);
        idle(500);
        carousel.clientRequestLeap(false);
        idle(500);
        // Two backward leaps from item1 go to item0 and then wrap to item4, the third item
        // reported.
        assertSame(items.get(4), centered.get(2));
        assertEquals(centerLeft, view(2).getLeft());
        assertEquals(1f, scale(2), 0.001f);
        // After the animation the middle slot is back in place at full scale, and the outer slot
        // is at half scale.
        assertEquals(0.5f, scale(0), 0.001f);

        items.subList(2, 5).clear();
        carousel = new Carousel(activity);
        show(new HorizontalCarouselBehaviour(activity), 0);
        // With two items, the center item sits in slot 1.
        assertEquals(1, carousel.centerIndex);
        int left = view(0).getLeft();
        carousel.clientRequestLeap(true);
        idle(500);
        assertEquals(0, carousel.centerIndex);
        // Here a leap moves the center index to the other slot and moves that slot's view.
        assertNotEquals(left, view(0).getLeft());
    }

    @Test
    public void selectionGivesTheCenterIndexAndItem() {
        List<String> clicks = new ArrayList<>();
        OnCarouselItemClickListener listener = (position, item) -> clicks.add(position + ":" + item.getName());
        carousel.setOnCarouselItemClickListener(listener);
        show(new HorizontalCarouselBehaviour(activity), 3);
        carousel.clientRequestSelection();
        carousel.clientRequestLeap(true);
        idle(500);
        carousel.clientRequestSelection();
        // Selection reports the center slot, 2, with the item in it, first item3 and then item4
        // after a leap.
        assertEquals(List.of("2:item3", "2:item4"), clicks);

        // A single item stays at the center through a leap.
        items.subList(1, 5).clear();
        carousel = new Carousel(activity);
        carousel.setOnCarouselItemClickListener(listener);
        show(new HorizontalCarouselBehaviour(activity), 0);
        carousel.clientRequestLeap(true);
        idle(500);
        carousel.clientRequestSelection();
        // With one item the center slot is 0, and a leap leaves item0 there.
        assertEquals(List.of("2:item3", "2:item4", "0:item0"), clicks);
    }
}
