/*
 * Exercises CarouselX inflated from the carouselx layout inside a plain Robolectric activity,
 * recording clicks, selections and center changes in three lists. Most tests load items with show,
 * which sets the list and center and then calls frame to lay out, draw once and advance the main
 * looper, since much of the carousel's work starts from drawing and runs as timed animations.
 * Between requests the tests idle the looper so a leap or animation ends; requests made while one
 * runs are dropped. Touch is fed straight to onAdjustTouch as synthetic motion events.
 */
package com.zalrafen.common.carouselm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrafen.common.carouselm.CarouselBehavior.CarouselItemCloseAnimationType;
import com.zalrafen.common.carouselm.CarouselBehavior.CarouselOpeningAnimationType;
import com.zalrafen.common.carouselm.CarouselBehavior.CarouselSelectionAnimationType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CarouselX inflated from carouselx, shown in an activity with a frame drawn. */
@RunWith(RobolectricTestRunner.class)
public class CarouselXTest {

    private Activity activity;
    private CarouselX carousel;
    /**
     * Each click is kept as position, colon, name, so a null item is recorded as the text null.
     */
    private final List<String> clicks = new ArrayList<>();
    private final List<ItemInfo> selected = new ArrayList<>();
    private final List<ItemInfo> centered = new ArrayList<>();

    @Before
    public void inflate() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = View.inflate(activity, R.layout.carouselx, null);
        activity.setContentView(root);
        carousel = root.findViewById(R.id.activity_main_carousel);
        carousel.setOnCarouselItemClickListener((position, item) -> clicks.add(position + ":" + (item == null ? null : item.getName())));
        carousel.setOnItemSelectedListener(selected::add);
        carousel.setOnItemUponCenterListener(centered::add);
    }

    static ArrayList<ItemInfo> items(int count) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new ItemInfo("item" + i, null));
        }
        return items;
    }

    /**
     * Returns the very list handed to the carousel, so tests can watch removals and additions
     * change it in place.
     */
    private ArrayList<ItemInfo> show(int count, int center) {
        ArrayList<ItemInfo> items = items(count);
        carousel.setCarouselItemsInfo(items, center);
        frame();
        return items;
    }

    /** Lays out, draws the window once as the device would, and runs what that starts. */
    private void frame() {
        // A short idle first lets the layout pass run, so the decor view has a size before the
        // bitmap is made from it.
        idle(20);
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Two seconds lets the animations started by the draw run to their end.
        idle(2000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float x) {
        // Down time, event time and y are all zero, so only the action and x vary between calls.
        carousel.onAdjustTouch(carousel, MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    @Test
    public void theItemCountPicksTheInnerView() {
        // Indexed by item count: none, one and two have their own inner views, and three or more
        // all use the five-slot view.
        Class<?>[] inner = {CarouselZero.class, CarouselOne.class, CarouselTwo.class,
                CarouselFive.class, CarouselFive.class, CarouselFive.class};
        for (int count = 0; count < inner.length; count++) {
            // count - 1 centers the last item; the -1 passed for the empty list is never checked
            // against a position.
            ArrayList<ItemInfo> items = show(count, count - 1);
            assertSame(inner[count], carousel.getCarousel().getClass());
            assertEquals(1, carousel.getChildCount());
            if (count > 0) {
                assertEquals(count - 1, carousel.getSelectedItemPos());
                assertEquals("item" + (count - 1), carousel.getSelectedIName());
                assertSame(items.get(count - 1), carousel.getSelectedItem());
                assertEquals(items, Arrays.asList(carousel.getCurrentlyShownItems()));
            }
            if (count >= 3) {
                // With three or four items the five-slot view hides its outer neighbour, which
                // shows only at exactly five.
                int neighbours = count == 5 ? View.VISIBLE : View.GONE;
                assertEquals(neighbours, carousel.findViewById(R.id.carousel_5_firstLeftApp).getVisibility());
                assertEquals("item" + (count - 1), ((TextView) carousel.findViewById(R.id.carousel_5_textCenter)).getText());
            }
        }
    }

    @Test
    public void noItemsShowThePlaceholder() {
        show(0, 0);
        // The empty list reports the ITEM_INFO_LIST_EMPTY position and the placeholder name, with
        // no item.
        assertEquals(CarouselX.ITEM_INFO_LIST_EMPTY, carousel.getSelectedItemPos());
        assertEquals(ItemInfo.EMPTY_ITEM_NAME, carousel.getSelectedIName());
        assertNull(carousel.getSelectedItem());
        assertEquals("NO ITEMS", ((TextView) carousel.findViewById(R.id.carousel_0_textCenter)).getText());
        // Selecting on the empty carousel still calls the click listener, with the empty position
        // and the NO ITEMS text.
        carousel.clientRequestSelection();
        assertEquals(Arrays.asList(CarouselX.ITEM_INFO_LIST_EMPTY + ":NO ITEMS"), clicks);
    }

    @Test
    public void theCenterIsClampedAndAnotherListReplacesTheFirst() {
        // A center past the end is clamped to the last index, 9 to 4 here, and a negative one to
        // zero.
        show(5, 9);
        assertEquals(4, carousel.getSelectedItemPos());
        show(5, -3);
        assertEquals(0, carousel.getSelectedItemPos());

        ArrayList<ItemInfo> other = new ArrayList<>(Arrays.asList(new ItemInfo("a", null), new ItemInfo("b", null)));
        // The one-argument list overload starts at the first item; the int overload then recenters
        // the current list without replacing it.
        carousel.setCarouselItemsInfo(other);
        frame();
        assertEquals("a", carousel.getSelectedIName());
        carousel.setCarouselItemsInfo(1);
        frame();
        assertEquals("b", carousel.getSelectedIName());
        assertSame(other.get(1), carousel.getCurrentlyShownItems()[1]);
    }

    @Test
    public void leapsMoveTheCenterRoundAndTellTheListener() {
        show(2, 0);
        // With two items a leap right moves the center from 0 to 1, and a second one wraps back to
        // 0.
        carousel.clientRequestLeapRight();
        idle(1000);
        assertEquals(1, carousel.getSelectedItemPos());
        assertEquals("item1", centered.get(centered.size() - 1).getName());
        carousel.clientRequestLeapRight();
        idle(1000);
        assertEquals(0, carousel.getSelectedItemPos());

        // With five items a leap right steps down the list with wrap, 0 to 4, while two lefts step
        // up, 4 to 0 to 1.
        show(5, 0);
        carousel.clientRequestLeapRight();
        idle(1000);
        assertEquals(4, carousel.getSelectedItemPos());
        assertEquals("item4", centered.get(centered.size() - 1).getName());
        carousel.clientRequestLeapLeft();
        idle(1000);
        carousel.clientRequestLeapLeft();
        idle(1000);
        assertEquals(1, carousel.getSelectedItemPos());
        assertEquals("item1", centered.get(centered.size() - 1).getName());
        assertEquals("item1", ((TextView) carousel.findViewById(R.id.carousel_5_textCenter)).getText());
    }

    @Test
    public void touchMovesAndSnapsToAWholePosition() {
        show(5, 0);
        // Before setTouchBarWidth is called, a touch down throws IllegalArgumentException for both
        // five and two items.
        assertThrows(IllegalArgumentException.class, () -> touch(MotionEvent.ACTION_DOWN, 0));
        show(2, 0);
        assertThrows(IllegalArgumentException.class, () -> touch(MotionEvent.ACTION_DOWN, 0));

        // With a 300 px bar, a 100 px drag on two items moves the center from 0 to 1.
        carousel.setTouchBarWidth(300);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 100);
        touch(MotionEvent.ACTION_UP, 100);
        idle(1000);
        assertEquals(1, carousel.getSelectedItemPos());

        show(5, 0);
        // 35 steps a bar width: 30 px of 300 is three steps, past the middle, so the shift completes.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_UP, 30);
        idle(1000);
        // The positive drag moves the center from 0 to 4, the same way a leap right does on five
        // items.
        assertEquals(4, carousel.getSelectedItemPos());
        // One step snaps back.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, -10);
        touch(MotionEvent.ACTION_UP, -10);
        idle(1000);
        assertEquals(4, carousel.getSelectedItemPos());
        assertEquals("item4", ((TextView) carousel.findViewById(R.id.carousel_5_textCenter)).getText());
    }

    @Test
    public void everySelectionTypeGivesTheCenterItemOnceAndFullClosesTheView() {
        // Every selection type is tried on one, two and five items, set either on the behavior or
        // on the centered item itself.
        for (int count : new int[]{1, 2, 5}) {
            for (CarouselSelectionAnimationType type : CarouselSelectionAnimationType.values()) {
                for (boolean onItem : new boolean[]{false, true}) {
                    String what = count + " items, " + type + (onItem ? " on the item" : "");
                    CarouselBehavior behavior = new CarouselBehavior();
                    ArrayList<ItemInfo> items = items(count);
                    if (onItem) {
                        items.get(count - 1).setSelectionAnimationType(type);
                    } else {
                        behavior.setSelectionAnimation(type);
                    }
                    carousel.setBehavior(behavior);
                    carousel.setCarouselItemsInfo(items, count - 1);
                    frame();
                    clicks.clear();
                    selected.clear();

                    // Three requests, two at once and one posted 100 ms later, must yield exactly
                    // one click and one selection of the center, so repeats during a selection are
                    // dropped.
                    carousel.clientRequestSelection();
                    carousel.clientRequestSelection();
                    carousel.postDelayed(carousel::clientRequestSelection, 100);
                    // Two frames let the selection animation and whatever it posts run out.
                    frame();
                    frame();
                    assertEquals(what, Arrays.asList((count - 1) + ":item" + (count - 1)), clicks);
                    assertEquals(what, Arrays.asList(items.get(count - 1)), selected);
                    // Only fullAnimation leaves the carousel with no child; every other type keeps
                    // the inner view.
                    assertEquals(what, type == CarouselSelectionAnimationType.fullAnimation ? 0 : 1, carousel.getChildCount());
                }
            }
        }
    }

    @Test
    public void aRequestDuringALeapIsDropped() {
        show(5, 0);
        // The selection and the second leap arrive while the first leap runs, so no click is
        // recorded and the center moves only once, 0 to 4.
        carousel.clientRequestLeapRight();
        carousel.clientRequestSelection();
        carousel.clientRequestLeapRight();
        idle(1000);
        assertTrue(clicks.isEmpty());
        assertEquals(4, carousel.getSelectedItemPos());
    }

    @Test
    public void removingTheCenterReloadsForEachNewCount() {
        Class<?>[] inner = {CarouselZero.class, CarouselOne.class, CarouselTwo.class,
                CarouselFive.class, CarouselFive.class, CarouselFive.class};
        // Every close type is tried, removing the center six times, from six items down to none.
        for (CarouselItemCloseAnimationType close : CarouselItemCloseAnimationType.values()) {
            CarouselBehavior behavior = new CarouselBehavior();
            behavior.setItemCloseAnimation(close);
            carousel.setBehavior(behavior);
            ArrayList<ItemInfo> items = show(6, 2);
            for (int count = 5; count >= 0; count--) {
                ItemInfo removed = carousel.getSelectedItem();
                carousel.clientRequestRemoveItemInfo();
                frame();
                assertEquals(close + " to " + count, count, items.size());
                assertFalse(items.contains(removed));
                // After each removal the inner view matches the new count, as in the item-count
                // table.
                assertSame(inner[count], carousel.getCarousel().getClass());
            }
            assertEquals(ItemInfo.EMPTY_ITEM_NAME, carousel.getSelectedIName());
        }
    }

    @Test
    public void theItemsOwnCloseTypeWinsAndTheNextItemTakesTheCenter() {
        CarouselBehavior behavior = new CarouselBehavior();
        behavior.setItemCloseAnimation(CarouselItemCloseAnimationType.noAnimation);
        carousel.setBehavior(behavior);
        ArrayList<ItemInfo> items = items(5);
        // The item's own fullAnimation overrides the behavior's noAnimation, so this removal is
        // animated rather than immediate.
        items.get(2).setItemCloseAnimationType(CarouselItemCloseAnimationType.fullAnimation);
        carousel.setCarouselItemsInfo(items, 2);
        frame();
        carousel.clientRequestRemoveItemInfo();
        // The close animation is running: the item is still there and requests are dropped.
        assertEquals(5, items.size());
        // This leap is dropped; after the frame the item is gone and the next one, item3, is
        // centered.
        carousel.clientRequestLeapRight();
        frame();
        assertEquals(4, items.size());
        assertEquals("item3", carousel.getSelectedIName());

        // Removing the last item centers on the first.
        carousel.setCarouselItemsInfo(3);
        frame();
        carousel.clientRequestRemoveItemInfo();
        frame();
        assertEquals("item0", carousel.getSelectedIName());
    }

    @Test
    public void addItemAddsAndReloads() {
        ArrayList<ItemInfo> items = show(2, 0);
        // Adding a third item grows the same list and switches the inner view from two-slot to
        // five-slot.
        carousel.addItem(new ItemInfo("added", null));
        frame();
        assertEquals(3, items.size());
        assertSame(CarouselFive.class, carousel.getCarousel().getClass());
        assertEquals("added", carousel.getCurrentlyShownItems()[2].getName());
    }

    @Test
    public void theOpeningEndIsToldWithAndWithoutAnAnimation() {
        // A one-cell array lets the lambda change the count.
        int[] ends = {0};
        carousel.setOnOpeningAnimationEndListener(() -> ends[0]++);
        for (CarouselOpeningAnimationType type : CarouselOpeningAnimationType.values()) {
            CarouselBehavior behavior = new CarouselBehavior();
            behavior.setOpeningAnimationType(type);
            carousel.setBehavior(behavior);
            ArrayList<ItemInfo> items = items(5);
            items.get(0).setInverseDrawable(new ColorDrawable(Color.RED));
            carousel.setCarouselItemsInfo(items, 0);
            View center = carousel.findViewById(R.id.carousel_5_centerApp);
            boolean animated = type != CarouselOpeningAnimationType.noAnimation;
            // An animated opening keeps the center slot invisible until a frame runs; noAnimation
            // shows it at once.
            assertEquals(animated ? View.INVISIBLE : View.VISIBLE, center.getVisibility());
            frame();
            // The end listener fires once per type, animated or not, so after each type the
            // running count is its ordinal plus one.
            assertEquals(type.toString(), type.ordinal() + 1, ends[0]);
            assertEquals(View.VISIBLE, center.getVisibility());
            ViewGroup layout = carousel.findViewById(R.id.carousel_5_Layout);
            // The menu opening type leaves one more child in the five-slot layout than the others,
            // nine against eight.
            assertEquals(type == CarouselOpeningAnimationType.menu ? 9 : 8, layout.getChildCount());
        }
        show(2, 0);
        show(1, 0);
        show(0, 0);
        assertEquals(6, ends[0]);
    }

    @Test
    public void upperAndLowerTextsShowWithTheItemColour() {
        ArrayList<ItemInfo> items = items(5);
        // setUpperText returns the item, so the colour and uppercase setters chain; uppercase
        // turns item0 into ITEM0 in the center label.
        items.get(0).setUpperText("3").setTextColor(Color.BLUE).setIsMainTextIsUpperCase(true);
        carousel.enableUpperText(true);
        carousel.setCarouselItemsInfo(items, 0);
        frame();
        View center = carousel.findViewById(R.id.carousel_5_centerApp);
        TextView upper = center.findViewById(R.id.carousel_item_top);
        TextView lower = center.findViewById(R.id.carousel_item_bottom);
        TextView name = carousel.findViewById(R.id.carousel_5_textCenter);
        assertEquals(View.VISIBLE, upper.getVisibility());
        assertEquals("3", upper.getText().toString());
        assertEquals(View.GONE, lower.getVisibility());
        assertEquals("ITEM0", name.getText().toString());
        assertEquals(Color.BLUE, name.getCurrentTextColor());

        // With lower text enabled instead, the uppercase name moves into the center item's bottom
        // text, in the item's colour, and the separate center label is hidden.
        carousel.enableUpperText(false);
        carousel.enableLowerText(true);
        carousel.setCarouselItemsInfo(0);
        frame();
        center = carousel.findViewById(R.id.carousel_5_centerApp);
        lower = center.findViewById(R.id.carousel_item_bottom);
        assertEquals(View.GONE, center.findViewById(R.id.carousel_item_top).getVisibility());
        assertEquals(View.VISIBLE, lower.getVisibility());
        assertEquals("ITEM0", lower.getText().toString());
        assertEquals(Color.BLUE, lower.getCurrentTextColor());
        assertEquals(View.GONE, carousel.findViewById(R.id.carousel_5_textCenter).getVisibility());
    }

    @Test
    public void theCloseIndicationShowsOnceButNeverForTheNotificationCenter() {
        CarouselBehavior behavior = new CarouselBehavior();
        // With close indication on, the first leap on five items adds one child to the layout and
        // the second adds none.
        behavior.setEnableCloseIndication(true);
        carousel.setBehavior(behavior);
        show(5, 0);
        ViewGroup layout = carousel.findViewById(R.id.carousel_5_Layout);
        int children = layout.getChildCount();
        carousel.clientRequestLeapRight();
        idle(2000);
        assertEquals(children + 1, layout.getChildCount());
        carousel.clientRequestLeapRight();
        idle(2000);
        assertEquals(children + 1, layout.getChildCount());

        carousel.setBehavior(behavior);
        show(2, 0);
        // On two items a touch drag likewise leaves the two-slot layout with four children.
        carousel.setTouchBarWidth(300);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 100);
        touch(MotionEvent.ACTION_UP, 100);
        idle(2000);
        assertEquals(4, ((ViewGroup) carousel.findViewById(R.id.carousel_2_Layout)).getChildCount());

        carousel.setBehavior(behavior);
        ArrayList<ItemInfo> items = items(5);
        // A center item carrying the notification center stub name gets no close indication, so
        // the child count stays as before.
        items.get(4).setName(ItemInfo.NOTIF_CENTER_STUB_NAME);
        carousel.setCarouselItemsInfo(items, 0);
        frame();
        carousel.clientRequestLeapRight();
        idle(2000);
        assertEquals(children, ((ViewGroup) carousel.findViewById(R.id.carousel_5_Layout)).getChildCount());
    }

    @Test
    public void aClosedViewIgnoresRequestsUntilReloadedAndDestroyLeavesTheParent() {
        show(5, 0);
        // closeView empties the carousel; leaps and selections then do nothing until a list is set
        // again.
        carousel.closeView();
        assertEquals(0, carousel.getChildCount());
        carousel.clientRequestLeapRight();
        carousel.clientRequestSelection();
        idle(2000);
        assertEquals("item0", carousel.getSelectedIName());
        assertTrue(clicks.isEmpty());

        // setCarouselItemsInfo(0) reloads the kept list, after which leaps work again: leap right
        // goes from item0 to item4.
        carousel.setCarouselItemsInfo(0);
        frame();
        carousel.clientRequestLeapRight();
        idle(2000);
        assertEquals("item4", carousel.getSelectedIName());

        ViewGroup parent = (ViewGroup) carousel.getParent();
        // destroyView detaches the carousel from its parent and drops the inner view.
        carousel.destroyView();
        assertNull(carousel.getParent());
        assertEquals(0, parent.getChildCount());
        assertNull(carousel.getCarousel());
    }

    @Test
    public void theReduceReceiverIsRegisteredOnceWhileShown() {
        show(5, 0);
        // These action strings must match the ones the carousel registers for; one receiver each
        // is expected while it is shown.
        Intent active = new Intent("Reduce Active");
        Intent inactive = new Intent("Reduce Disactive");
        ShadowApplication application = shadowOf(activity.getApplication());
        assertEquals(1, application.getReceiversForIntent(active).size());
        assertEquals(1, application.getReceiversForIntent(inactive).size());
        activity.sendBroadcast(active);
        activity.sendBroadcast(inactive);
        idle(100);

        // Becoming invisible unregisters, going gone and then visible again registers once rather
        // than twice, and removal from the parent unregisters too.
        carousel.setVisibility(View.INVISIBLE);
        assertEquals(0, application.getReceiversForIntent(active).size());
        carousel.setVisibility(View.VISIBLE);
        carousel.setVisibility(View.GONE);
        carousel.setVisibility(View.VISIBLE);
        assertEquals(1, application.getReceiversForIntent(active).size());

        ((ViewGroup) carousel.getParent()).removeView(carousel);
        assertEquals(0, application.getReceiversForIntent(active).size());
    }

    @Test
    public void theNewCarouselShowsLeapsSelectsAndTakesACustomView() {
        // The new carousel swaps the inner view for CarouselWrapper; here leap right goes forward,
        // 0 to 1, and two lefts wrap to 4.
        carousel.setUseNewCarousel(true);
        ArrayList<ItemInfo> items = show(5, 0);
        assertSame(CarouselWrapper.class, carousel.getCarousel().getClass());
        assertSame(items.get(0), carousel.getSelectedItem());
        carousel.clientRequestLeapRight();
        idle(500);
        assertSame(items.get(1), centered.get(centered.size() - 1));
        carousel.clientRequestLeapLeft();
        idle(500);
        carousel.clientRequestLeapLeft();
        idle(500);
        assertSame(items.get(4), centered.get(centered.size() - 1));
        carousel.clientRequestSelection();
        // The click reports position 2 for item4, unlike the list index the other inner views
        // give.
        assertEquals(Arrays.asList("2:item4"), clicks);

        ViewGroup custom = (ViewGroup) View.inflate(activity, R.layout.carousel_item_multiple, null);
        ((TextView) custom.findViewById(R.id.carousel_item_bottom)).setText("custom");
        // A custom view is added to the inner wrapper after the items and gets a nonzero width
        // once laid out.
        carousel.addItemView(custom);
        frame();
        assertSame(carousel.getCarousel(), custom.getParent());
        assertTrue(custom.getWidth() > 0);
        int left = custom.getLeft();
        // Round the whole ring both ways, the custom view wrapping each time.
        for (int leap = 0; leap < 12; leap++) {
            if (leap < 6) {
                carousel.clientRequestLeapRight();
            } else {
                carousel.clientRequestLeapLeft();
            }
            idle(500);
        }
        assertEquals(left, custom.getLeft());
        // Three more rights center a slot with no item: the listener gets null and the click
        // records 2:null.
        for (int leap = 0; leap < 3; leap++) {
            carousel.clientRequestLeapRight();
            idle(500);
        }
        assertNull(centered.get(centered.size() - 1));
        carousel.clientRequestSelection();
        assertEquals(Arrays.asList("2:item4", "2:null"), clicks);
    }
}
