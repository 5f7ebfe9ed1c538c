package com.zalrafen.common.carouselm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Hosts one inner ICarousel chosen by item count. Every setting is also kept here, so each reload
 * can rebuild the inner view and hand the settings over again.
 */
public class CarouselX extends RelativeLayout {
    static final byte NUMBER_OF_STEPS = 5;
    static final int CAROUSEL_MAX_ICONS_SIZE = 120;
    static final int CAROUSEL_MIN_ICON_SIZE = 50;
    static final byte NOTIFICATION_BUTTOM_TEXT_SIZE = 20;

    // Inner view types; INNER_VIEW_TYPE_5 is used for three or more items.
    private static final byte INNER_VIEW_TYPE_5 = 5;
    private static final byte INNER_VIEW_TYPE_2 = 2;
    private static final byte INNER_VIEW_TYPE_1 = 1;
    private static final byte INNER_VIEW_TYPE_0 = 0;
    static final float ICON_SELECTION_SCALE_FACTOR = 1.323f;
    static final float ICON_MAX_SCALE_FACTOR = 1.0f;
    static final byte CAROUSEL_DESTROYED_ITEM_POSITION = -1;
    static final String CAROUSEL_DESTROYED_ITEM_NAME = "DestroyedItemName";
    /**
     * The zero-item view reports this as the selected position and the click position, because it
     * has no real index.
     */
    public static final int ITEM_INFO_LIST_EMPTY = Integer.MIN_VALUE;
    static final byte CAROUSEL_BOTTOM_VIEW_HEIGHT = 62;
    private AttributeSet attributeSet = null;
    private ICarousel carousel = null;
    private byte carouselInnerView = -1;
    private CircularListAdapter circularListAdapter = null;
    private int touchBarWidth = -1;
    private boolean notificationCounterEnabled = false;
    private boolean notificationBelowTextEnabled = false;
    private OnItemSelectedListener onItemSelectedListener = null;
    private OnCarouselItemClickListener _onCarouselItemClickListener = null;
    private OnItemUponCenterListener onItemUponCenterListener = null;
    private OnOpeningAnimationEndListener onOpeningAnimationEndListener = null;
    private CarouselBehavior carouselBehavior = new CarouselBehavior();
    private int initCenterItemInfoPosition = -1;
    private boolean carouselTwoFlipFlag = false;
    private int removeItemInfoPosition = -1;
    private boolean closedView = false;
    private boolean isAnimationInProcess = false;
    private boolean firstUserStopMove = true;

    private ReduceReceiver reduceReceiver = null;
    private boolean viewWasVisibleBefore = false;
    private boolean useNewCarousel;

    /**
     * Maps the two reduce actions to onReduce(true) and onReduce(false). Any other action is
     * ignored, and so is a missing inner carousel.
     */
    class ReduceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (intentAction.equals("Reduce Active")) {
                if (carousel != null) {
                    carousel.onReduce(true);
                }
            } else if (intentAction.equals("Reduce Disactive")) {
                if (carousel != null) {
                    carousel.onReduce(false);
                }
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ItemInfo selectedItemInfo);
    }

    public CarouselX(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.attributeSet = attrs;

        registerReduceReceiver();
    }

    /**
     * Adds the corresponding carousel inner view to layout.
     */
    private void addCarouselToContainer() {

        // reloadCarousel clears carousel first, so every reload creates a new CarouselWrapper.
        // Only the adapter, center position, click and upon-center listeners are passed to it. The
        // return also skips the closedView and animation resets below.
        if (useNewCarousel) {
            if (carousel == null) {
                carousel = new CarouselWrapper(getContext(), attributeSet);
                addView((View) carousel);
            }

            carousel.setCarouselItemsInfo(circularListAdapter, initCenterItemInfoPosition);
            carousel.setOnCarouselItemClickListener(_onCarouselItemClickListener);
            carousel.setOnItemUponCenterListener(onItemUponCenterListener);
            return;
        }

        // Get inner view type byte identifier.
        carouselInnerView = figureCarouselInnerView();

        // Add the corresponding layout to this view.
        switch (carouselInnerView) {
            case INNER_VIEW_TYPE_0:
                CarouselZero carouselZero = new CarouselZero(getContext(), attributeSet);
                transferState(carouselZero);
                carousel = carouselZero;

                addView(carouselZero);
                break;
            case INNER_VIEW_TYPE_1:
                CarouselOne carouselOne = new CarouselOne(getContext(), attributeSet);
                transferState(carouselOne);
                carousel = carouselOne;

                addView(carouselOne);
                break;
            case INNER_VIEW_TYPE_2:
                CarouselTwo carouselTwo = new CarouselTwo(getContext(), attributeSet);

                // carouselTwo carousel has flipped views laying direction.
                // Call flip method to flip the views.
                if (carouselTwoFlipFlag) carouselTwo.flipViews();

                transferState(carouselTwo);
                carousel = carouselTwo;

                addView(carouselTwo);
                break;
            case INNER_VIEW_TYPE_5:
                CarouselFive carouselFive = new CarouselFive(getContext(), attributeSet);
                transferState(carouselFive);
                carousel = carouselFive;

                addView(carouselFive);
                break;

            default:
                break;
        }

        // A freshly built inner view is open and idle, so a reload after closeView makes the
        // forwarding calls work again.
        isAnimationInProcess = false;
        closedView = false;
    }

    /**
     * setCarouselItemsInfo goes last because an inner view may build its views there. CarouselZero
     * does, and it reads the text flags set just before.
     */
    private void transferState(ICarousel newCarousel) {
        newCarousel.setCarouselXReference(this);
        newCarousel.enableUpperText(notificationCounterEnabled);
        newCarousel.enableLowerText(notificationBelowTextEnabled);
        // -1 means never set; the inner view then refuses touch.
        if (touchBarWidth != -1)
            newCarousel.setTouchBarWidth(touchBarWidth);
        newCarousel.setOnCarouselItemClickListener(_onCarouselItemClickListener);
        newCarousel.setOnItemSelectedListener(onItemSelectedListener);
        newCarousel.setOnItemUponCenterListener(onItemUponCenterListener);
        newCarousel.setOnOpeningAnimationEndListener(onOpeningAnimationEndListener);
        newCarousel.setCarouselBehavior(carouselBehavior);
        newCarousel.setCarouselItemsInfo(circularListAdapter, initCenterItemInfoPosition);
    }

    /**
     * Moves the carousel to the right or left.
     */
    void clientRequestMove(boolean moveDirection, int additionalIconsShown) {
        // Only closedView is checked, so an inner carousel must already exist. Before the first
        // load carousel is null while closedView is false. The other client forwarders below
        // follow the same rule.
        if (!closedView)
            carousel.clientRequestMove(moveDirection, additionalIconsShown);
    }

    /**
     * Reloads the carousel with the items already held by the adapter, centered
     * on the given position.
     */
    public void setCarouselItemsInfo(int centerItemInfoPosition) {
        // Check that circularListAdapter is set.
        if (circularListAdapter == null) {
            // Passes the adapter's own list, so this only recenters and rebuilds.
            throw new IllegalArgumentException("Carousel item info data is not set.");
        }

        ArrayList<ItemInfo> itemsList = circularListAdapter.getItemsList();
        setCarouselItemsInfo(itemsList, centerItemInfoPosition);
    }


    public void setCarouselItemsInfo(ArrayList<ItemInfo> itemsList) {
        // Centers on the first item.
        setCarouselItemsInfo(itemsList, 0);
    }

    public void addItemView(ViewGroup itemView) {
        // With no adapter an empty one is made. The rebuilt inner view is then the zero-item type
        // unless useNewCarousel is set.
        if (circularListAdapter == null) {

            circularListAdapter = new CircularListAdapter(new ArrayList<ItemInfo>());
        }

        reloadCarousel();
        carousel.addItemView(itemView);
    }

    public void setCarouselItemsInfo(ArrayList<ItemInfo> itemsList, int centerItemInfoPosition) {
        // Clamp a centerItemInfoPosition that is out of range.
        if (centerItemInfoPosition >= itemsList.size()) {

            Log.d("EVS", "CarouselX:setCarouselItemsInfo: centerItemInfoPosition out of range "
                    + centerItemInfoPosition);

            centerItemInfoPosition = itemsList.size() > 0 ? itemsList.size() - 1 : 0;
        } else if (centerItemInfoPosition < 0) {

            Log.d("EVS", "CarouselX:setCarouselItemsInfo: centerItemInfoPosition out of range "
                    + centerItemInfoPosition);

            centerItemInfoPosition = 0;
        }

        initCenterItemInfoPosition = centerItemInfoPosition;

        // Another list gets a new adapter. The adapter's own list keeps it, so only the center
        // position changes before the rebuild.
        if (circularListAdapter == null || circularListAdapter.getItemsList() != itemsList)
            circularListAdapter = new CircularListAdapter(itemsList);

        reloadCarousel();
    }

    /**
     * Figures the Carousel View type according to the size of the items info list.
     */
    private byte figureCarouselInnerView() {

        int noItems = circularListAdapter.getCount();

        if (noItems >= 3)
            return INNER_VIEW_TYPE_5;

        return (byte) noItems;
    }

    /**
     * Stops the moving carousel.
     */
    public void clientStopMove() {
        if (!closedView)
            carousel.clientStopMove();
    }

    /**
     * Forwards a selection request to the current inner carousel view.
     */
    public void clientRequestSelection() {
        if (!closedView)
            carousel.clientRequestSelection();
    }

    /**
     * Forwards an item removal request to the current inner carousel view.
     */
    public void clientRequestRemoveItemInfo() {
        if (!closedView)
            carousel.clientRequestRemoveItem(this);
    }

    /**
     * Forwards the touch event to the current inner carousel view.
     */
    public boolean onAdjustTouch(View v, MotionEvent event) {
        if (!closedView)
            return carousel.onAdjustTouch(v, event);

        return false;
    }

    /**
     * Sets the width of the touch bar of the carousel.
     */
    public void setTouchBarWidth(int touchWidth) {
        touchBarWidth = touchWidth;

        if (carousel != null)
            carousel.setTouchBarWidth(touchWidth);
    }

    /**
     * Returns the selected item position, or -1 if there is no inner carousel.
     */
    public int getSelectedItemPos() {
        // -1 means there is no inner carousel. The zero-item view reports ITEM_INFO_LIST_EMPTY
        // instead.
        if (carousel != null)
            return carousel.getSelectedItemPos();

        return CAROUSEL_DESTROYED_ITEM_POSITION;
    }

    /**
     * Returns the selected item name.
     */
    public String getSelectedIName() {
        if (carousel != null)
            return carousel.getSelectedIName();

        // Without an inner carousel the placeholder name is returned rather than null.
        return CAROUSEL_DESTROYED_ITEM_NAME;
    }

    /**
     * Returns the selected item.
     */
    public ItemInfo getSelectedItem() {
        if (carousel != null)
            return carousel.getSelectedItem();

        return null;
    }

    /**
     * Returns an array that holds the items currently shown in the carousel.
     */
    public ItemInfo[] getCurrentlyShownItems() {
        if (carousel != null) return carousel.getCurrentlyShownItems();

        return null;
    }

    /**
     * Sets the corresponding listener while transfers its state to inner view.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;

        if (carousel != null)
            carousel.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * Sets the corresponding listener while transfers its state to inner view.
     */
    public void setOnItemUponCenterListener(OnItemUponCenterListener onItemUponCenterListener) {
        this.onItemUponCenterListener = onItemUponCenterListener;

        if (carousel != null)
            carousel.setOnItemUponCenterListener(onItemUponCenterListener);
    }

    /**
     * Sets the corresponding listener while transfers its state to inner view.
     */
    public void setOnOpeningAnimationEndListener
    (OnOpeningAnimationEndListener onOpeningAnimationEndListener) {
        this.onOpeningAnimationEndListener = onOpeningAnimationEndListener;

        if (carousel != null)
            carousel.setOnOpeningAnimationEndListener(onOpeningAnimationEndListener);
    }

    /**
     * Reloads the carousel.
     */
    private void reloadCarousel() {
        // Dropping the reference and all children first leaves exactly one inner view after
        // addCarouselToContainer.
        carousel = null;
        removeAllViews();

        addCarouselToContainer();
    }

    public ICarousel getCarousel() {
        return carousel;
    }

    /**
     * Removes item from list and reloads the list.
     */
    private void removeItem(int itemPosition) {
        // An empty list is left as is. A position outside a non-empty list throws from
        // ArrayList.remove.
        if (circularListAdapter.getCount() == 0) return;

        circularListAdapter.removeItem(itemPosition);
        reloadCarousel();
    }

    public void addItem(ItemInfo item) {
        // Requires an existing adapter. Unlike addItemView, this method never creates one.
        circularListAdapter.addItem(item);
        reloadCarousel();
    }

    /**
     * Enables or disables the upper text and transfers the state to inner view if exists.
     */
    public void enableUpperText(boolean enable) {
        notificationCounterEnabled = enable;
        if (carousel != null)
            carousel.enableUpperText(enable);
    }

    /**
     * Enables or disables the lower text and transfers the state to inner view if exists.
     */
    public void enableLowerText(boolean enable) {
        notificationBelowTextEnabled = enable;
        if (carousel != null)
            carousel.enableLowerText(enable);
    }

    /**
     * Sets the corresponding onCarouselItemClickListener function and
     * transfers the state to inner view if exists.
     */
    public void setOnCarouselItemClickListener
    (OnCarouselItemClickListener onCarouselItemClickListener) {
        _onCarouselItemClickListener = onCarouselItemClickListener;
        if (carousel != null)
            carousel.setOnCarouselItemClickListener(onCarouselItemClickListener);
    }

    /**
     * Returns the object of type CarouselX.
     */
    public CarouselX getListView() {
        return this;
    }

    /**
     * Requests a leap to the right.
     */
    public void clientRequestLeapRight() {
        if (!closedView)
            carousel.clientRequestLeap(true);
    }

    /**
     * Requests a leap to the left.
     */
    public void clientRequestLeapLeft() {
        if (!closedView)
            carousel.clientRequestLeap(false);
    }

    /**
     * Hosts the multiplecarousel Carousel instead of the classic inner views from the next load or
     * reload on.
     */
    public void setUseNewCarousel(boolean useNewCarousel) {
        this.useNewCarousel = useNewCarousel;
    }

    public void setBehavior(CarouselBehavior carouselBehavior) {
        this.carouselBehavior = carouselBehavior;
        // A new behavior counts as a fresh start for the stop-move tracking.
        setFirstUserStopMove(true);

        // carouselBehavior called and carousel is not available yet.
        if (!closedView) {
            if (carousel != null)
                carousel.setCarouselBehavior(carouselBehavior);
        }
    }

    /**
     * Removes the item at removeItemInfoPosition and reloads the carousel.
     */
    void removeItemInfoAndReload() {
        // -1 means no position was set. The stored value is kept after use.
        if (removeItemInfoPosition == -1) {
            throw new IllegalArgumentException("Remove item info position value is not set.");
        }
        removeItemInfoAndReload(removeItemInfoPosition);
    }

    /**
     * Updates the carousel data structure and reloads the carousel.
     */
    void removeItemInfoAndReload(int centerItemInfoPosition) {
        // Must run before removeItem, because it reads the item count from before the removal.
        updateForReloadCenterItemInfoPosition(centerItemInfoPosition);
        removeItem(centerItemInfoPosition);
    }

    /**
     * Updates the initCenterItemInfoPosition value and the carouselTwoFlipFlag value if the removal
     * leaves two items.
     */
    private void updateForReloadCenterItemInfoPosition(int centerItemInfoPosition) {
        // Example with 5 items: removing index 4 (the last) centers on 0. Removing index 2 centers
        // on 2, which after the removal holds the former index 3.
        int itemCountBeforeRemove = circularListAdapter.getCount();

        if (centerItemInfoPosition == itemCountBeforeRemove - 1)
            initCenterItemInfoPosition = 0;
        else
            initCenterItemInfoPosition = centerItemInfoPosition;

        // Only a removal from three items changes the flip flag. Removing the middle item (1)
        // leaves it off, and removing 0 or 2 turns it on. Any other count keeps the previous
        // value.
        if (itemCountBeforeRemove == 3) {
            if (centerItemInfoPosition == 1)
                carouselTwoFlipFlag = false;
            else
                carouselTwoFlipFlag = true;
        }
    }

    /**
     * Sets the position of the item to be removed.
     */
    void setRemoveItemInfoPosition(int removeItemInfoPosition) {
        this.removeItemInfoPosition = removeItemInfoPosition;
    }

    /**
     * Closes the view and removes the inner view.
     */
    public void closeView() {
        // The inner carousel reference is kept. The getters still answer from it, while the
        // forwarding calls stop until a reload.
        closedView = true;
        removeAllViews();
    }

    /**
     * Closes the view, drops the inner carousel and removes this view from its parent.
     */
    public void destroyView() {

        closedView = true;

        carousel = null;

        // The view must have a ViewGroup parent at this point.
        ViewGroup outsideParent = (ViewGroup) getParent();
        outsideParent.removeView(this);
    }

    /**
     * Sets if animation was set for carousel.
     */
    void setIsAnimationInProcess(boolean isAnimationInProcess) {
        this.isAnimationInProcess = isAnimationInProcess;
    }

    /**
     * Returns a flag indicating if there is a system animation in process affecting the
     * carousel or not.
     */
    boolean getIsAnimationInProcess() {
        return isAnimationInProcess;
    }

    /**
     * Get inner parameter firstUserStopMove.
     *
     * @return Is it first time that user stop move.
     */
    public final boolean getFirstUserStopMove() {
        return firstUserStopMove;
    }

    /**
     * Set inner parameter firstUserStopMove.
     */
    public final void setFirstUserStopMove(boolean firstUserStopMove) {
        this.firstUserStopMove = firstUserStopMove;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReduceReceiver();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any non-visible state resets the stop-move tracking. The receiver is unregistered only
        // after the view has been visible once, and it is registered on every change to VISIBLE.
        if (visibility != View.VISIBLE) {
            setFirstUserStopMove(true);

            // Unregister once the view has been shown and gets hidden.
            if (viewWasVisibleBefore)
                unregisterReduceReceiver();
        } else if (visibility == View.VISIBLE) {
            viewWasVisibleBefore = true;

            registerReduceReceiver();
        }
    }

    private void registerReduceReceiver() {
        if (reduceReceiver != null)
            return;

        reduceReceiver = new ReduceReceiver();
        IntentFilter filter = new IntentFilter("Reduce Active");
        filter.addAction("Reduce Disactive");
        // The reduce broadcasts come from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getContext().registerReceiver(reduceReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            getContext().registerReceiver(reduceReceiver, filter);
    }

    private void unregisterReduceReceiver() {
        if (reduceReceiver == null)
            return;

        getContext().unregisterReceiver(reduceReceiver);
        reduceReceiver = null;
    }
}
