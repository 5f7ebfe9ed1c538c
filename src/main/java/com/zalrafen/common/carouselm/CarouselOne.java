/*
 * Shows a single-item carousel: it inflates one center item view and its caption from the
 * adapter's first item, and treats that item as the selected one at all times. A selection request
 * scales the selection mark, then runs an animation chosen from the item's or the carousel's
 * behavior; in the no-animation case, the end of the click animation calls fireSelectionEvent,
 * which notifies listeners and reopens requests. The blockClientRequest flag and the owning
 * CarouselX's animation flag together keep one selection or removal in flight at a time. The first
 * draw reports the opening animation end and clears the block. Moves, leaps and touch adjustment
 * do nothing here.
 */
package com.zalrafen.common.carouselm;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CarouselOne extends RelativeLayout implements ICarousel {

    /**
     * Adapter index of the item shown in the center. With a single visible item it is always 0, so
     * every lookup and every reported position uses it.
     */
    private static final byte CENTER_ITEM_INFO_POSITION = 0;

    /**
     * Held weakly so this view does not keep its owning CarouselX alive; getCarouselXReference
     * returns null once it is collected. setCarouselXReference must run before any selection or
     * removal request.
     */
    private WeakReference<CarouselX> carouselXReference = null;

    private CircularListAdapter circularListAdapter = null;

    private CarouselItemView centerItemView = null;
    private TextView centerText = null;

    /**
     * Both text flags are read only while the layout is built in setCarouselItemsInfo, so
     * enableUpperText and enableLowerText must be called before it to take effect.
     */
    private boolean notificationCounterEnabled = false;
    private boolean notificationBelowTextEnabled = false;

    private CarouselX.OnItemSelectedListener onItemSelectedListener = null;
    private OnCarouselItemClickListener _onCarouselItemClickListener = null;
    private OnItemUponCenterListener onItemUponCenterListener = null;
    private OnOpeningAnimationEndListener onOpeningAnimationEndListener = null;
    private CarouselBehavior carouselBehavior = null;

    //Flags
    private boolean blockClientRequest = false;
    private boolean firstDispatchDraw = true; //Stays true until the first draw has fired the opening animation end event.

    public CarouselOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addItemView(ViewGroup itemView) {
        //not needed.
    }

    @Override
    public void setCarouselItemsInfo(final CircularListAdapter circularListAdapter, int centerItemInfoPosition) {
        // The centerItemInfoPosition argument is ignored, because the center is always adapter
        // position 0. The views are built before the center event is scheduled.
        this.circularListAdapter = circularListAdapter;

        initCarouselItemViews();
        fireItemUponCenterEvent();
    }

    private void fireItemUponCenterEvent(){
        // The center item is looked up when the event is scheduled, not when the posted runnable
        // runs.
        final ItemInfo centerItemInfo = (ItemInfo) circularListAdapter.getItem(CENTER_ITEM_INFO_POSITION);
        Runnable onItemUponCenterRunnable = new Runnable() {
            @Override
            public void run() {
                onItemUponCenterListener.onItemUponCenter(centerItemInfo);
            }
        };

        if(onItemUponCenterListener != null){
            // Posting puts the callback on the view's message queue instead of calling it inside
            // setCarouselItemsInfo.
            post(onItemUponCenterRunnable);
        }
    }

    private void initCarouselItemViews(){
        // Inflation attaches the carousel_1 layout directly to this RelativeLayout, so the
        // findViewById calls can look up its views on this.
        inflateCarouselLayout(getContext());
        assignViewReferences();

        ItemInfo centerItemInfo = (ItemInfo) circularListAdapter.getItem(CENTER_ITEM_INFO_POSITION);

        centerItemView.setItemView(centerItemInfo, notificationCounterEnabled, notificationBelowTextEnabled);

        // The caption is set only when lower text is off. When it is on, the item view gets the
        // flag instead and the mark is raised.
        if (!notificationBelowTextEnabled) {
            centerText.setText(centerItemInfo.getFormattedName());
            if (centerItemInfo.getTextColor() != null) {
                centerText.setTextColor(centerItemInfo.getTextColor());
            }
        }

        if (notificationBelowTextEnabled) {
            ImageView selectionMark = findViewById(R.id.carousel_1_selectionMark);
            // The negative translation moves the selection mark up by CAROUSEL_BOTTOM_VIEW_HEIGHT
            // while lower text is on.
            selectionMark.setTranslationY(-CarouselX.CAROUSEL_BOTTOM_VIEW_HEIGHT);
        }
    }

    private void assignViewReferences() {
        centerItemView = findViewById(R.id.carousel_1_center);
        centerText = findViewById(R.id.carousel_1_textCenter);
    }

    private void inflateCarouselLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.carousel_1, this, true);
    }

    @Override
    public void clientRequestMove(boolean left, int timesToMove) {
        //not needed.
    }

    @Override
    public void clientRequestSelection() {
        // A request goes through only if no earlier selection or removal is pending here and the
        // owning CarouselX reports no animation. Otherwise it is dropped and logged.
        if(!blockClientRequest && !getCarouselXReference().getIsAnimationInProcess()){
            // Stays set until fireSelectionEvent or the first draw clears it, so repeated taps
            // during the animation are dropped.
            blockClientRequest = true;

            getCarouselXReference().setIsAnimationInProcess(true);
            ImageView selectionMark = findViewById(R.id.carousel_1_selectionMark);
            AnimationCommand.command(AnimationCommand.SCALE, selectionMark, CarouselX.ICON_SELECTION_SCALE_FACTOR);

            animateSelectionWithBehavior(centerItemView, selectionMark);
        } else{
            Log.d("DBG", "clientRequestSelection :blockClientRequest = " + blockClientRequest);
        }
    }

    private void animateSelectionWithBehavior(CarouselItemView carouselItemView, ImageView selectionMark) {
        final ItemInfo centerItemInfo = (ItemInfo) circularListAdapter.getItem(CENTER_ITEM_INFO_POSITION);
        // The item's animation type overrides the carousel's, and the carousel's is used only when
        // the item's is null. For example, an item with partialAnimation on a carousel with
        // noAnimation takes the partial branch.
        final CarouselBehavior.CarouselSelectionAnimationType itemAnimationType = centerItemInfo.getSelectionAnimationType();
        final CarouselBehavior.CarouselSelectionAnimationType carouselAnimationType = carouselBehavior.getSelectionAnimation();

        // The full, partial and transition branches all make the same animateSelectionMark call,
        // passing this carousel.
        if ((itemAnimationType == null && carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.fullAnimation) ||
                (itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.fullAnimation)) {
            //full animation
            AnimatorSelection.animateSelectionMark(carouselItemView, selectionMark, this);
        } else if ((itemAnimationType == null && carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.partialAnimation) ||
                (itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.partialAnimation)) {
            //partial animation
            AnimatorSelection.animateSelectionMark(carouselItemView, selectionMark, this);
        } else if ((itemAnimationType == null && carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.transitionAnimation) ||
                (itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.transitionAnimation)) {
            //transition animation
            AnimatorSelection.animateSelectionMark(carouselItemView, selectionMark, this);
        } else if ((itemAnimationType == null && carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.noAnimation) ||
                (itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.noAnimation)) {
            // In the no-animation case only the click animation runs, and its end fires the
            // selection event.
            AnimatorSelection.animateClick(carouselItemView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fireSelectionEvent();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // Reached when the item's type is null and the carousel's matches none of the four,
            // for instance when the carousel's type is also null.
            throw new IllegalArgumentException("Fire selection event was not fire from carousel, please check why.");
        }
    }


    @Override
    public void clientStopMove() {
        //not needed.
    }

    @Override
    public String getSelectedIName() {
        // Returns the unformatted name, while the caption shows getFormattedName.
        ItemInfo centerItemInfo = (ItemInfo) circularListAdapter.getItem(CENTER_ITEM_INFO_POSITION);
        return centerItemInfo.getName();
    }

    @Override
    public ItemInfo getSelectedItem() {
        return (ItemInfo) circularListAdapter.getItem(CENTER_ITEM_INFO_POSITION);
    }

    @Override
    public int getSelectedItemPos() {
        return CENTER_ITEM_INFO_POSITION;
    }

    @Override
    public ItemInfo[] getCurrentlyShownItems() {
        // Returns the whole adapter list, not only the single item on screen.
        return circularListAdapter.getItemsListAsArray();
    }


    @Override
    public void enableUpperText(boolean enabled) {
        notificationCounterEnabled = enabled;
    }

    @Override
    public void enableLowerText(boolean enabled) {
        notificationBelowTextEnabled = enabled;
    }

    @Override
    public void setTouchBarWidth(int touchWidth) {
        //Not needed.
    }

    @Override
    public boolean onAdjustTouch(View v, MotionEvent event) {
        //Not needed.
        return true;
    }

    @Override
    public void setOnItemSelectedListener(CarouselX.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setOnCarouselItemClickListener(OnCarouselItemClickListener listener) {
        _onCarouselItemClickListener = listener;
    }

    @Override
    public void setOnItemUponCenterListener(OnItemUponCenterListener listener) {
        onItemUponCenterListener = listener;
    }

    @Override
    public void setOnOpeningAnimationEndListener(OnOpeningAnimationEndListener listener) {
        onOpeningAnimationEndListener = listener;
    }

    @Override
    public void fireSelectionEvent() {
        final ItemInfo centerItemInfo = (ItemInfo) circularListAdapter.getItem(CENTER_ITEM_INFO_POSITION);

        // The owner's animation flag is cleared before listeners are notified. blockClientRequest
        // is reset only after both listeners return, so a request made from inside a listener is
        // still dropped.
        getCarouselXReference().setIsAnimationInProcess(false);

        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(centerItemInfo);
        }

        if (_onCarouselItemClickListener != null) {
            // Click listeners always receive position 0 along with the centered item.
            _onCarouselItemClickListener.onItemClick(CENTER_ITEM_INFO_POSITION, centerItemInfo);
        }

        blockClientRequest = false;
    }

    @Override
    public void fireOpeningAnimationEndEvent() {
        Runnable onOpeningAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                onOpeningAnimationEndListener.onOpeningAnimationEnd();
            }
        };

        // Deferred like the center event, so when called from dispatchDraw the callback runs after
        // the current draw finishes.
        if (onOpeningAnimationEndListener != null) {
            post(onOpeningAnimationEndRunnable);
        }
    }

    //Not needed.
    @Override
    public void clientRequestLeap(boolean left) { }

    @Override
    public void setCarouselBehavior(CarouselBehavior behavior) {
        this.carouselBehavior = behavior;
    }

    @Override
    public CarouselBehavior getCarouselBehavior() {
        return carouselBehavior;
    }

    @Override
    public void clientRequestRemoveItem(CarouselX carouselX) {
        // Gated by the same two flags as selection, but the animation flag is set on the passed
        // carouselX rather than on the held reference. Removal always targets position 0.
        if(!blockClientRequest && !getCarouselXReference().getIsAnimationInProcess()){
            blockClientRequest = true;

            carouselX.setIsAnimationInProcess(true);
            carouselX.setRemoveItemInfoPosition(CENTER_ITEM_INFO_POSITION);
            carouselX.removeItemInfoAndReload(CENTER_ITEM_INFO_POSITION);
        } else{
            Log.d("DBG", "clientRequestRemoveItem :blockClientRequest = " + blockClientRequest);
        }
    }

    @Override
    public CarouselX getCarouselXReference() {
        return carouselXReference.get();
    }

    @Override
    public void setCarouselXReference(CarouselX carouselX) {
        carouselXReference = new WeakReference<>(carouselX);
    }

    @Override
    public void onReduce(boolean reduce) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Runs once: the first draw reports the opening animation end and resets
        // blockClientRequest, clearing any block set before the first frame.
        if (firstDispatchDraw) {
            firstDispatchDraw = false;
            fireOpeningAnimationEndEvent();
            blockClientRequest = false;
        }
    }
}
