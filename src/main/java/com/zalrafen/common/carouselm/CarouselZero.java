/*
 * Inner carousel view that CarouselX hosts when the item list is empty: it ignores the adapter it
 * is handed and shows one placeholder item built from the empty item name and a fixed drawable.
 * setCarouselItemsInfo inflates the layout and fills the center view, reading the upper and lower
 * text flags at that moment, so those flags must be set before it. Selection hands the placeholder
 * to both listeners with ITEM_INFO_LIST_EMPTY as the position, and the first draw posts the
 * opening-animation-end callback. Move, stop, leap, touch-bar, behavior and removal requests have
 * no effect here.
 */
package com.zalrafen.common.carouselm;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CarouselZero
        extends RelativeLayout
        implements ICarousel {

    /**
     * Center item view and its caption from the inflated layout; both stay null until
     * setCarouselItemsInfo runs.
     */
    private CarouselItemView zeroItemView = null;
    private TextView zeroText = null;
    /**
     * These flags are only stored; they take effect at the next setCarouselItemsInfo, because
     * changing them does not touch the views already filled.
     */
    private boolean notificationCounterEnabled = false;
    private boolean notificationBelowTextEnabled = false;

    private CarouselX.OnItemSelectedListener onItemSelectedListener = null;
    private OnCarouselItemClickListener _onCarouselItemClickListener = null;
    private OnOpeningAnimationEndListener onOpeningAnimationEndListener = null;

    private ItemInfo zeroItemInfo = null;
    /**
     * Cleared on the first dispatchDraw so that the opening-animation-end event fires once per
     * instance.
     */
    private boolean firstDispatchDraw = true;

    private WeakReference<CarouselX> carouselXReference = null;

    public CarouselZero(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addItemView(ViewGroup itemView) {
        
    }

    @Override
    public void setCarouselItemsInfo(CircularListAdapter circularListAdapter,
                                     int centerItemInfoPosition) {
        // The adapter and center position are not read; each call builds a fresh placeholder and
        // runs the full view setup again.
        zeroItemInfo =
                new ItemInfo(ItemInfo.EMPTY_ITEM_NAME, getResources().getDrawable(R.drawable.ic_not_counter_background), 0);


        initCarouselItemViews();
    }

    /**
     * Inflates the layout, assigns the references to the layout views and
     * sets the views to the draw.
     */
    private void initCarouselItemViews() {
        // Inflate corresponding layout.
        inflateCarouselLayout(getContext());

        // Assign references to the views from the inflated layout XML.
        assignViewReferences();

        // Set the view with current drawable.
        zeroItemView.setItemView(zeroItemInfo,
                notificationCounterEnabled,
                notificationBelowTextEnabled);

        // With lower text enabled, the caption view keeps its layout text; the item name is
        // written into it only when lower text is off.
        if (!notificationBelowTextEnabled) {
            // Set the text view with the item name.
            zeroText.setText(zeroItemInfo.getFormattedName());

            // Set the carousel item text color
            if (zeroItemInfo.getTextColor() != null) {
                // A null color leaves the layout's own text color in place.
                zeroText.setTextColor(zeroItemInfo.getTextColor());
            }
        }
    }

    /**
     * Assigns references to the layout views regarding current carousel inner view.
     */
    private void assignViewReferences() {
        zeroItemView = findViewById(R.id.carousel_0_center);
        zeroText = findViewById(R.id.carousel_0_textCenter);
    }

    /**
     * Inflates layout regarding current type of carousel inner view.
     */
    private void inflateCarouselLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated views as children of this layout, which is why
        // findViewById on this view finds them right after.
        inflater.inflate(R.layout.carousel_0, this, true);
    }

    @Override
    public void clientRequestMove(boolean moveDirection, int additionalIconsShown) {
    }

    @Override
    public void clientRequestSelection() {
        fireSelectionEvent();
    }

    @Override
    public void clientStopMove() {
    }

    @Override
    public String getSelectedIName() {
        return zeroItemInfo.getName();
    }

    @Override
    public ItemInfo getSelectedItem() {
        // There is no real item, so null comes back here while getSelectedIName and
        // getCurrentlyShownItems still expose the placeholder.
        return null;
    }

    @Override
    public int getSelectedItemPos() {
        // ITEM_INFO_LIST_EMPTY is Integer.MIN_VALUE, never a valid list index, so callers can tell
        // the empty state apart from a selection.
        return CarouselX.ITEM_INFO_LIST_EMPTY;
    }

    @Override
    public ItemInfo[] getCurrentlyShownItems() {
        return new ItemInfo[]{zeroItemInfo};
    }

    @Override
    public void enableUpperText(boolean enable) {
        this.notificationCounterEnabled = enable;
    }

    @Override
    public void enableLowerText(boolean enable) {
        this.notificationBelowTextEnabled = enable;
    }

    @Override
    public void setTouchBarWidth(int touchWidth) {
    }

    @Override
    public boolean onAdjustTouch(View v, MotionEvent event) {
        // Returning true reports the touch as consumed even though nothing moves.
        return true;
    }

    @Override
    public void setOnItemSelectedListener(CarouselX.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setOnCarouselItemClickListener(OnCarouselItemClickListener onCarouselItemClickListener) {
        _onCarouselItemClickListener = onCarouselItemClickListener;
    }

    @Override
    public void setOnItemUponCenterListener(OnItemUponCenterListener onItemUponCenterListener) {
    }

    @Override
    public void fireSelectionEvent() {

        // Each listener is optional; the click listener gets ITEM_INFO_LIST_EMPTY as the position
        // together with the placeholder.
        if (onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(zeroItemInfo);

        if (_onCarouselItemClickListener != null)
            _onCarouselItemClickListener.onItemClick(CarouselX.ITEM_INFO_LIST_EMPTY,
                    zeroItemInfo);
    }

    @Override
    public void clientRequestLeap(boolean leapDirection) {

    }

    @Override
    public void setCarouselBehavior(CarouselBehavior carouselBehavior) {

    }

    @Override
    public CarouselBehavior getCarouselBehavior() {
        return null;
    }

    @Override
    public void clientRequestRemoveItem(final CarouselX carouselX) {

    }

    @Override
    public final CarouselX getCarouselXReference() {
        // The host is held weakly, so this yields null once CarouselX has been garbage collected.
        return carouselXReference.get();
    }

    @Override
    public void setCarouselXReference(CarouselX carouselX) {
        carouselXReference = new WeakReference<CarouselX>(carouselX);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // dispatchDraw runs on every redraw; the flag limits the event to the first one.
        if (firstDispatchDraw) {

            firstDispatchDraw = false;

            fireOpeningAnimationEndEvent();
        }
    }

    @Override
    public void fireOpeningAnimationEndEvent() {
        Runnable onOpeningAnimationEndRunnable = new Runnable() {
            public void run() {
                onOpeningAnimationEndListener.onOpeningAnimationEnd();
            }
        };

        // Posting defers the callback to the UI message queue so it runs after the current draw
        // pass finishes; nothing is posted when no listener is set.
        if (onOpeningAnimationEndListener != null)
            post(onOpeningAnimationEndRunnable);
    }

    @Override
    public void setOnOpeningAnimationEndListener
            (OnOpeningAnimationEndListener onOpeningAnimationEndListener) {
        this.onOpeningAnimationEndListener = onOpeningAnimationEndListener;
    }

    /**
     * Reduce broadcasts forwarded by CarouselX change nothing in this view.
     */
    @Override
    public void onReduce(boolean reduceActive) {

    }
}
