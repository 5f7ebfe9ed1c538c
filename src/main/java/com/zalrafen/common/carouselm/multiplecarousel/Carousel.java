/*
 * A ViewGroup that lays out item views along a path supplied by a pluggable ICarouselBehaviour,
 * horizontal by default, and moves them between slots with short animations. setCarouselItemsInfo
 * inflates one view per ItemInfo into itemsList, rotated so the chosen item sits at the middle
 * index, plus a placeholder view kept outside the list. Each ItemViewHolder asks the shared
 * behaviour for its ItemLocation and keeps the previous one. It is then either snapped there by
 * onLayout or fixLocation, or interpolated there frame by frame by animateToNewLocation.
 * clientRequestLeap shifts the list by one slot and notifies the center listener;
 * clientRequestSelection reports the item at centerIndex.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrafen.common.carouselm.ItemInfo;
import com.zalrafen.common.carouselm.OnCarouselItemClickListener;
import com.zalrafen.common.carouselm.OnItemUponCenterListener;
import com.zalrafen.common.carouselm.R;

import java.util.ArrayList;
import java.util.Collections;

public class Carousel extends ViewGroup
{
    /**
     * Index in itemsList of the centered item. After a non-empty setCarouselItemsInfo it is size /
     * 2, and only a two-item leap toggles it between 0 and 1.
     */
    protected int centerIndex;

    /**
     * Holders in slot order. It is null until the first setCarouselItemsInfo call, and the
     * placeholder holder is never in it.
     */
    protected ArrayList<ItemViewHolder> itemsList;


    private OnCarouselItemClickListener onCarouselItemClickListener;
    /**
     * Extra holder outside itemsList that plays a fading copy of the wrapping item during a leap;
     * animateToNewLocation moves it on every frame.
     */
    private ItemViewHolder placeholderViewHolder;

    private boolean animating;
    // Set when views are added, so the next layout places them although the size stayed.
    private boolean itemsAdded;
    /**
     * Behaviour shared by every holder: it computes their locations and supplies text, image and
     * background styling.
     */
    private ICarouselBehaviour locationCalculator;
    private OnItemUponCenterListener onItemUponCenterListener;


    public Carousel(Context context)
    {
        super(context);
        init(context);
    }

    public Carousel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public Carousel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The horizontal behaviour is the default, so a carousel can show items without a
     * setLocationCalculator call.
     */
    private void init(Context context)
    {
        setLocationCalculator(new HorizontalCarouselBehaviour(context));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Lays out only when the size changes or views were added; otherwise views keep the
        // bounds set by the animations, which call layout themselves.
        if (itemsList == null)
            return;

        if (!changed && !itemsAdded)
            return;
        itemsAdded = false;

        // Each holder gets the location for its slot relative to centerIndex and is snapped there
        // without animation, for example after the first layout pass.
        for (int i = 0; i < itemsList.size(); i++)
        {
            ItemViewHolder itemViewHolder = itemsList.get(i);
            itemViewHolder.calculateLocation(itemsList, i, centerIndex);
            itemViewHolder.fixLocation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The overlay is drawn before the children, so item views paint on top of it.
        locationCalculator.dispatchOverlay(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Swaps the behaviour. Existing holders are restyled by it and get a new target location while
     * their old one becomes the animation start, and animateToNewLocation moves them there. Before
     * any items exist, only the field is set.
     */
    public void setLocationCalculator(ICarouselBehaviour locationCalculator)
    {
        this.locationCalculator = locationCalculator;

        if (itemsList == null)
            return;

        for (int i = 0; i < itemsList.size(); i++)
        {
            ItemViewHolder itemViewHolder = itemsList.get(i);
            itemViewHolder.setCalculator(locationCalculator);
            itemViewHolder.calculateLocation(itemsList, i, centerIndex);
            animateToNewLocation();
        }
        // Refreshes the behaviour's cached parent and item sizes, which setCalculator's
        // remeasuring may have changed.
        this.locationCalculator.updateItems(itemsList);
    }

    /**
     * Replaces all items; synchronized, so two calls of it cannot interleave the view removal and
     * the list rebuild.
     */
    public synchronized void setCarouselItemsInfo(ArrayList<ItemInfo> items, int centerItemInfoPosition)
    {
        // A copy, so later changes to the caller's list do not affect this build.
        ArrayList<ItemInfo> itemInfoList = new ArrayList<>(items);
        boolean wasInitialized = itemsList != null;
        // The views of the former items and placeholder go, so only the new ones show.
        if (wasInitialized)
            removeAllViews();
        centerIndex = centerItemInfoPosition;
        itemsList = new ArrayList<>(itemInfoList.size());

        // An empty list leaves no item views, creates no new placeholder, and keeps centerIndex at
        // the given position.
        if (itemInfoList.size() == 0)
            return;

        for (ItemInfo itemInfo : itemInfoList)
        {
            addItemFor(itemInfo);
        }

        // rotate(k) moves index i to (i + k) mod n, so item centerItemInfoPosition lands on the
        // middle index, e.g. 5 items, center 0: [a,b,c,d,e] becomes [d,e,a,b,c].
        Collections.rotate(itemsList, itemsList.size() / 2 - centerItemInfoPosition);

        // extra view, not part of the list, used to animate the item leaving one side
        placeholderViewHolder = addItemFor(null);


        // Index of the centered item after the rotation, e.g. 2 for both 5 and 4 items.
        centerIndex = itemsList.size() / 2;
        // The behaviour caches parent and item sizes from the fresh list; the measuring in
        // addItemFor gives it item sizes before the first layout.
        locationCalculator.updateItems(itemsList);
    }

    /**
     * Inflates one item view. A null ItemInfo makes the placeholder, which becomes a child view
     * but not a list entry and is left unmeasured here.
     */
    private ItemViewHolder addItemFor(ItemInfo itemInfo)
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.carousel_item_multiple, this, false);
        // Inflating with attachToRoot false takes layout params from this group;
        // addCustomCarouselItem then adds the view as a child.
        ItemViewHolder itemViewHolder = addCustomCarouselItem(view, itemInfo != null);

        if (itemInfo != null)
        {
            // setCalculator runs again after setItemInfo because the call inside
            // addCustomCarouselItem came while itemInfo was still null. That call returned before
            // the image, size and measure setup.
            itemViewHolder.setItemInfo(itemInfo);

            itemViewHolder.setCalculator(locationCalculator);
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Measured against the screen size, so behaviours can read a size before the
            // carousel's first layout.
            view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        }

        return itemViewHolder;
    }

    /**
     * Appends a caller-built view at the end of itemsList without any rotation, so
     * setCarouselItemsInfo must have run first. The view needs a child with the
     * carousel_item_bottom id, whose text size setCalculator sets.
     */
    public ItemViewHolder addCustomCarouselItem(ViewGroup contentView)
    {
        // Without an ItemInfo, setCalculator leaves the view unmeasured; behaviours read its size.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return addCustomCarouselItem(contentView, true);
    }

    /**
     * itemsAdded makes the next onLayout place the new view even when the carousel's size did not
     * change.
     */
    private ItemViewHolder addCustomCarouselItem(ViewGroup contentView, boolean addToList)
    {
        addView(contentView);
        itemsAdded = true;
        ItemViewHolder itemViewHolder = new ItemViewHolder(contentView);
        if (addToList)
            itemsList.add(itemViewHolder);
        itemViewHolder.setCalculator(locationCalculator);


        return itemViewHolder;
    }

    public void setOnItemUponCenterListener(OnItemUponCenterListener onItemUponCenterListener)
    {
        this.onItemUponCenterListener = onItemUponCenterListener;
    }

    public void setOnCarouselItemClickListener(OnCarouselItemClickListener onCarouselItemClickListener)
    {
        this.onCarouselItemClickListener = onCarouselItemClickListener;
    }

    /**
     * Moves every item one slot and animates the change. Items wrap around, so the item leaving
     * one end reappears at the other.
     */
    public void clientRequestLeap(boolean leapToRight)
    {
        // The flag is inverted on entry. From here on, true means the last item wraps to index 0
        // and every other item moves up one index.
        leapToRight = !leapToRight;
        if (itemsList == null || itemsList.isEmpty())
            return;

        animating = true;

        // The item that wraps: the last one when leapToRight, otherwise the first.
        ItemViewHolder itemMovingSide = itemsList.get(leapToRight ? itemsList.size() - 1 : 0);

        // With three or more items, the wrapping item is animated twice. The placeholder shrinks
        // and fades out of its old slot while the item itself grows in at the opposite end. A
        // custom view has no ItemInfo for the placeholder to show, so the placeholder rests then.
        placeholderViewHolder.previousLocation = null;
        if (itemsList.size() > 2 && itemMovingSide.itemInfo != null)
        {
            placeholderViewHolder.setItemInfo(itemMovingSide.itemInfo);
            placeholderViewHolder.setCalculator(locationCalculator);
            // The placeholder is snapped to the wrapping item's current rect. Through the cloned
            // location it ends in that same rect at 0.3 scale and zero alpha, while
            // previousLocation keeps the original object.
            placeholderViewHolder.previousLocation = itemMovingSide.location;
            placeholderViewHolder.location = itemMovingSide.location.cloneLocation();
            placeholderViewHolder.fixLocation();
            placeholderViewHolder.location.scale = .3f;
            placeholderViewHolder.location.alpha = 0;

            // Remeasured for the copied ItemInfo so the placeholder's size matches its new text
            // and image.
            DisplayMetrics displayMetrics = placeholderViewHolder.itemView.getContext().getResources().getDisplayMetrics();
            placeholderViewHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        }

        if (itemsList.size() > 2)
        {
            // The wrapping item is first snapped, invisible and at zero scale, to the slot it will
            // take, so the animation grows it in place. For example, with 5 items [a,b,c,d,e] and
            // leapToRight, e is parked at slot 0, the list becomes [e,a,b,c,d], and b then sits at
            // centerIndex 2.
            int nextIndex = (leapToRight ? 0 : itemsList.size() - 1);
            itemMovingSide.calculateLocation(itemsList, nextIndex, centerIndex);
            itemMovingSide.location.scale = 0;
            itemMovingSide.location.alpha = 0;
            itemMovingSide.fixLocation();
        }

        // Rotation needs more than two items. With two, the center index flips to the other item
        // instead; with one, nothing changes and no listener runs.
        if (itemsList.size() > 2)
        {
            Collections.rotate(itemsList, leapToRight ? 1 : -1);

            // The listener gets the new center's ItemInfo, which is null for a custom view.
            if (onItemUponCenterListener != null)
                onItemUponCenterListener.onItemUponCenter(itemsList.get(centerIndex).getItemInfo());

        } else if (itemsList.size() == 2)
            centerIndex = centerIndex == 0 ? 1 : 0;

        // Recomputing every location turns each holder's old location into the start of the
        // animation.
        for (int i = 0; i < itemsList.size(); i++)
        {
            ItemViewHolder itemViewHolder = itemsList.get(i);
            itemViewHolder.calculateLocation(itemsList, i, centerIndex);
            // On API 21 and later, elevation orders drawing by direction: with leapToRight, lower
            // indices sit higher, e.g. index 0 of 5 gets 5.
            if (Build.VERSION.SDK_INT >= 21)
                itemViewHolder.itemView.setElevation(leapToRight ? itemsList.size() - i : i);
        }
        // The animation starts from a runnable posted 10 ms later, after this method has returned.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                animateToNewLocation();
            }
        }, 10);

    }

    /**
     * Runs one 120 ms animation from 0 to 1. Each frame moves the placeholder and every holder
     * from previousLocation toward location, and the end clears animating.
     */
    private void animateToNewLocation()
    {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                animating = false;
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float value = (float) animation.getAnimatedValue();

                // The placeholder goes first; when no fade was set up, its previousLocation is
                // null and it does not move.
                placeholderViewHolder.moveLocationOverTime(value);

                for (int i = 0; i < itemsList.size(); i++)
                {
                    ItemViewHolder itemViewHolder = itemsList.get(i);
                    itemViewHolder.moveLocationOverTime(value);
                }
            }
        });
        valueAnimator.setDuration(120);
        valueAnimator.start();
    }

    /**
     * Reports the centered slot to the click listener with its ItemInfo, or null when there are no
     * items or the center holds a custom view.
     */
    public void clientRequestSelection()
    {
        if (onCarouselItemClickListener != null)
            onCarouselItemClickListener.onItemClick(centerIndex, itemsList != null && !itemsList.isEmpty() ? itemsList.get(centerIndex).itemInfo : null);
    }

    /**
     * Wraps one item view with its bottom text, image and upper text children, plus the behaviour
     * that positions it. location is the current target and previousLocation the start of the
     * running animation.
     */
    public static class ItemViewHolder
    {
        protected ViewGroup itemView;
        private TextView textView;
        private final ImageView imageView;
        private final TextView upperTextView;


        private ICarouselBehaviour calculator;
        private ItemLocation location;
        private ItemLocation previousLocation;
        private ItemInfo itemInfo;


        /**
         * The children are found by the item layout's ids, so a custom view may lack some of them.
         */
        public ItemViewHolder(ViewGroup itemView)
        {
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.carousel_item_bottom);
            imageView = itemView.findViewById(R.id.carousel_item_main);
            upperTextView = itemView.findViewById(R.id.carousel_item_top);
        }

        /**
         * Text size and caps apply to every view. The rest needs an ItemInfo, so a custom view or
         * a fresh placeholder returns early.
         */
        public void setCalculator(ICarouselBehaviour calculator)
        {
            this.calculator = calculator;

            textView.setTextSize(calculator.getTextSize());
            textView.setAllCaps(calculator.isAllCaps());

            if (itemInfo == null)
                return;

            int itemDrawableResourceId = itemInfo.getDrawableResourceId();
            Drawable itemDrawable = itemInfo.getDrawable();

            // The image shows only when the behaviour allows images and the item has a Drawable or
            // a non-zero resource id.
            boolean isImageVisible = calculator.isImageVisible() && (itemDrawable != null || itemDrawableResourceId != 0);
            imageView.setVisibility(isImageVisible ? View.VISIBLE : View.GONE);

            itemView.setMinimumWidth(calculator.getMinimumItemWidth());
            int backgroundColor = calculator.getBackgroundColor();
            itemView.setBackgroundColor(backgroundColor);


            // A square image of the behaviour's size, centered, with an 8-pixel bottom margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(calculator.getImageSize(), calculator.getImageSize());
            params.bottomMargin = 8;
            params.gravity = Gravity.CENTER;

            imageView.setLayoutParams(params);


            upperTextView.setTextSize(calculator.getUpperTextSize());

            // Remeasured so the new text size, image size and minimum width reach the measured
            // size that behaviours read.
            DisplayMetrics displayMetrics = itemView.getContext().getResources().getDisplayMetrics();
            itemView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        }


        /**
         * Keeps the current target as the animation start before asking the behaviour for slot
         * newIndex relative to centerIndex. Two calls before an animation lose the first start.
         */
        public void calculateLocation(ArrayList<ItemViewHolder> itemsList, int newIndex, int centerIndex)
        {
            previousLocation = location;
            location = calculator.calculateLocationFor(itemsList, newIndex, centerIndex);
        }

        public ItemInfo getItemInfo()
        {
            return itemInfo;
        }

        /**
         * Linear interpolation: value 0 gives the previous location and 1 the target. For example,
         * left going from 100 to 200 at 0.25 gives 100 - (100 - 200) * 0.25 = 125; scale and alpha
         * follow the same formula.
         */
        public void moveLocationOverTime(float value)
        {
            if (previousLocation == null)
                return;

            // interpolate between the previous and the target location
            int left = (int) (previousLocation.rect.left - (previousLocation.rect.left - location.rect.left) * value);
            int top = (int) (previousLocation.rect.top - (previousLocation.rect.top - location.rect.top) * value);
            int right = (int) (previousLocation.rect.right - (previousLocation.rect.right - location.rect.right) * value);
            int bottom = (int) (previousLocation.rect.bottom - (previousLocation.rect.bottom - location.rect.bottom) * value);
            float scale = previousLocation.scale - (previousLocation.scale - location.scale) * value;
            float alpha = previousLocation.alpha - (previousLocation.alpha - location.alpha) * value;


            // Laying out the child directly bypasses onLayout, which therefore skips passes where
            // nothing changed.
            itemView.layout(left, top, right, bottom);
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);
            itemView.setAlpha(alpha);
            // Text dims together with the view's alpha; a custom view has no itemInfo to dim.
            if (itemInfo != null)
                textView.setTextColor(darkenColor(itemInfo.getTextColor(), alpha));
        }

        /**
         * Snaps the view straight to its target with no interpolation; it does nothing before the
         * first location is computed.
         */
        public void fixLocation()
        {
            if (location == null)
                return;

            itemView.layout(location.rect.left, location.rect.top, location.rect.right, location.rect.bottom);
            itemView.setScaleX(location.scale);
            itemView.setScaleY(location.scale);
            itemView.setAlpha(location.alpha);
            if (itemInfo != null)
                textView.setTextColor(darkenColor(itemInfo.getTextColor(), location.alpha));

        }

        /**
         * Scales the HSV value (brightness) by fraction. 1 returns the color unchanged, a negative
         * fraction gives black, and 0.5 halves the brightness. The result is fully opaque, since
         * HSVToColor(float[]) sets alpha to 255.
         */
        public int darkenColor(int color, float fraction)
        {
            if (fraction == 1)
                return color;

            if (fraction < 0)
                fraction = 0;
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= fraction; // value component
            color = Color.HSVToColor(hsv);
            return color;
        }

        /**
         * The upper text shows only when it is non-empty, and keeps its space when hidden. The
         * image prefers the resource id over the Drawable.
         */
        public void setItemInfo(ItemInfo itemInfo)
        {
            String upperText = itemInfo.getUpperText();

            if (upperText != null && !upperText.isEmpty())
            {
                upperTextView.setVisibility(VISIBLE);
                upperTextView.setText(itemInfo.getUpperText());
            } else
            {
                upperTextView.setVisibility(INVISIBLE);
            }


            // The formatted name, so the item's upper-case setting applies.
            textView.setText(itemInfo.getFormattedName());

            int itemDrawableResourceId = itemInfo.getDrawableResourceId();

            Drawable itemDrawable = itemInfo.getDrawable();

            if (itemDrawableResourceId != 0)
                imageView.setImageResource(itemDrawableResourceId);
            else if (itemDrawable != null)
                imageView.setImageDrawable(itemDrawable);

            this.itemInfo = itemInfo;
        }
    }

    /**
     * Target for one item view: bounds in the carousel's coordinates plus scale and alpha, both 1
     * by default.
     */
    public static class ItemLocation
    {
        public Rect rect;
        public float scale = 1;
        public float alpha = 1;

        public ItemLocation cloneLocation()
        {
            ItemLocation clone = new ItemLocation();
            // The rect is copied, so changing the clone's rect leaves the source unmoved; the leap
            // relies on this for the placeholder.
            clone.rect = new Rect(rect.left, rect.top, rect.right, rect.bottom);
            clone.scale = scale;
            clone.alpha = alpha;
            return clone;
        }
    }
}
