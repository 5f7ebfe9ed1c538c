/*
 * Two-item carousel view that inflates a layout with a left and a right item, each with a caption,
 * and moves the selection between them through a step counter that runs from 0 (left selected) to
 * 10 (right selected). Every move request (drag, leap or snap-back) is posted to the view's
 * message queue as single steps. Each step updates the counter, rescales both items, and slides
 * and fades both captions from it, then clamps the counter and, on reaching an end, reports the
 * centered item. Measures taken on the first layout supply the pixel positions those steps use,
 * and client requests stay blocked until the first draw. Selection and removal lock the carousel
 * through blockClientRequest and the owning CarouselX's in-process flag, and prefer the item's own
 * animation type over the carousel behavior's.
 */
package com.zalrafen.common.carouselm;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Callers must set the CarouselX reference and the behavior, optionally call flipViews and the
 * text flags, and then call setCarouselItemsInfo before the first layout; the move, selection and
 * close paths read these without null checks.
 */
class CarouselTwo extends RelativeLayout implements ICarousel {

    /**
     * Scale of the item that is not selected: animateLeftItem uses it for steps 6 to 11,
     * animateRightItem for steps -1 to 5, and initViewsScale uses it for the starting non-selected
     * item.
     */
    static final float MIN_SCALE = 0.41666666f;
    /**
     * One past SELECTED_POSITION_RIGHT. A step can briefly equal it (or -1) when a queued move
     * runs at an end, before limitStepCounter clamps it, and the animate methods render those
     * values as the fully enlarged state. It is also the frame count of a leap and the divisor for
     * caption travel and touch speed.
     */
    private static final byte NUMBER_OF_STEPS = 11;
    private static final byte MIDDLE_STEP = 5;// position where text centered and items has minimum scale
    private static final byte SELECTED_POSITION_LEFT = 0;
    private static final byte SELECTED_POSITION_RIGHT = 10;
    /**
     * Caption alpha at MIDDLE_STEP, where both captions meet at the carousel center; on either
     * side the per-step alpha formulas take over.
     */
    private static final float LOW_ALPHA = 0.15f;
    private static final float MIN_ALPHA = 0.0f;
    /**
     * Side codes returned by figureSelectedViewPosition and passed to the close animation.
     */
    static final byte LEFT_ITEM_VIEW_POSITION = 0;
    static final byte RIGHT_ITEM_VIEW_POSITION = 1;
    /**
     * Default adapter indices bound to the left and right views; flipViews replaces them.
     */
    static final byte LEFT_ITEM_INFO_POSITION = 0;
    static final byte RIGHT_ITEM_INFO_POSITION = 1;
    private static final byte CAROUSEL_LEAP_FRAME_DELAY = 15;// Means the animation last total of 150ms (10*15) and every frame 15 ms
    /**
     * Keys of the map built by mapViews for the close animation; the selected entries point at the
     * side figureSelectedViewPosition picks.
     */
    static final String MAP_SELECTED_ITEM = "selectedItem";
    static final String MAP_SELECTED_TEXT = "selectedText";
    static final String MAP_NON_SELECTED_ITEM = "nonSelectedItem";
    static final String MAP_NON_SELECTED_TEXT = "nonSelectedText";

    /**
     * Held weakly; getCarouselXReference dereferences it, so setCarouselXReference must run before
     * any client request or close hint.
     */
    private WeakReference<CarouselX> carouselXReference = null;
    private CarouselItemView leftItemView = null;
    private CarouselItemView rightItemView = null;
    private TextView leftText = null;
    private TextView rightText = null;
    private CircularListAdapter circularListAdapter = null;
    /**
     * Adapter indices shown by the left and right views; figureSelectedItemInfoIndex maps the
     * selected side back through these.
     */
    private byte leftViewItemInfoIndex = LEFT_ITEM_INFO_POSITION;
    private byte rightViewItemInfoIndex = RIGHT_ITEM_INFO_POSITION;
    /**
     * Read only while binding the items in initCarouselItemViews, so both flags must be set before
     * setCarouselItemsInfo.
     */
    private boolean notificationCounterEnabled = false;
    private boolean notificationBelowTextEnabled = false;

    /**
     * Position on the 0..10 track: 0 is the left item selected at full size, 10 the right item,
     * and 5 the midpoint where both are at minimum scale. The values -1 and 11 exist only inside
     * controlRequestMove, between the step and the clamp.
     */
    private int stepCounter = 0;
    /**
     * Cleared on the first dispatchDraw, which then fires the opening-end event exactly once.
     */
    private boolean firstDispatchDraw = true;
    /**
     * Starts true so no move, selection, leap or removal runs before the first draw. Selection and
     * removal set it again; fireSelectionEvent and the unblock runnable posted by clientStopMove
     * clear it.
     */
    private boolean blockClientRequest = true;
    /**
     * Guards onLayout so measures are taken and the initial scales applied once, from the first
     * layout's positions.
     */
    private boolean firstLayout = true;
    /**
     * Null until the first layout, yet every animate method reads it; the initial
     * blockClientRequest keeps moves out until the first draw, which comes after that layout.
     */
    private Measures measures = null;
    /**
     * Created by setTouchBarWidth; onAdjustTouch throws while it is still null.
     */
    private AdjustTouch adjustTouch = null;

    // Fire native events to parent listener
    private CarouselX.OnItemSelectedListener onItemSelectedListener = null;
    private OnCarouselItemClickListener _onCarouselItemClickListener = null;
    private OnItemUponCenterListener onItemUponCenterListener = null;
    private OnOpeningAnimationEndListener onOpeningAnimationEndListener = null;
    private CarouselBehavior carouselBehavior = null;

    public CarouselTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the item views come from the carousel_2 layout inflated in
     * initCarouselItemViews.
     */
    public void addItemView(ViewGroup container) {
    }

    /**
     * Binds the data. It sets the starting step from the requested item, inflates and fills both
     * views, then reports the centered item at once. Measuring waits for onLayout, because caption
     * widths and positions are not known yet.
     */
    public void setCarouselItemsInfo(CircularListAdapter circularListAdapter, int startItemInfoPosition) {
        this.circularListAdapter = circularListAdapter;
        stepCounter = initStepCounter(startItemInfoPosition);
        initCarouselItemViews();
        fireItemUponCenterEvent();
    }

    /**
     * Only an index equal to the left view's adapter index starts at step 0; any other value
     * starts at step 10 with the right item selected. With the default indices, 0 gives step 0 and
     * 1 gives step 10.
     */
    private int initStepCounter(int startItemInfoPosition) {
        int stepCounter = -1;
        if (startItemInfoPosition == leftViewItemInfoIndex) {
            stepCounter = SELECTED_POSITION_LEFT;
        } else
        {
            stepCounter = SELECTED_POSITION_RIGHT;
        }
        return stepCounter;
    }

    /**
     * Fills each side the same way: the main and top views come from the ItemInfo, the bottom view
     * is hidden, and the caption gets the formatted name and an optional color.
     */
    private void initCarouselItemViews() {
        // Load Carousel layout.
        inflateCarouselLayout(this.getContext());
        assignViewReferences();

        // Set left item
        ItemInfo leftItemInfo = (ItemInfo) circularListAdapter.getItem(leftViewItemInfoIndex);
        leftItemView.setMainView(leftItemInfo);
        leftItemView.setTopView(leftItemInfo, notificationCounterEnabled);
        leftItemView.getBottomView().setVisibility(GONE);
        leftText.setText(leftItemInfo.getFormattedName());
        if (leftItemInfo.getTextColor() != null) {
            leftText.setTextColor(leftItemInfo.getTextColor());
        }
        if (notificationBelowTextEnabled) {
            // The size is in raw pixels, independent of screen density.
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
        }

        // Set right item
        ItemInfo rightItemInfo = (ItemInfo) circularListAdapter.getItem(rightViewItemInfoIndex);
        rightItemView.setMainView(rightItemInfo);
        rightItemView.setTopView(rightItemInfo, notificationCounterEnabled);
        rightItemView.getBottomView().setVisibility(GONE);
        rightText.setText(rightItemInfo.getFormattedName());
        if (rightItemInfo.getTextColor() != null) {
            rightText.setTextColor(rightItemInfo.getTextColor());
        }
        if (notificationBelowTextEnabled) {
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
        }
    }

    /**
     * Attaches the inflated layout directly to this RelativeLayout (attachToRoot true), so
     * findViewById in assignViewReferences finds the item and caption views inside this view.
     */
    private void inflateCarouselLayout(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.carousel_2, this, true);
    }

    private void assignViewReferences() {
        leftItemView = findViewById(R.id.carousel_2_left);
        rightItemView = findViewById(R.id.carousel_2_right);
        leftText = findViewById(R.id.carousel_2_textLeft);
        rightText = findViewById(R.id.carousel_2_textRight);
    }

    /**
     * One animation frame: the four parts each read only the already updated stepCounter and
     * measures, so their order does not matter.
     */
    private void animateFullMove(boolean rightMove) {
        animateLeftItem(rightMove);
        animateRightItem(rightMove);
        animateLeftText(rightMove);
        animateRightText(rightMove);
    }

    /**
     * Left item scale. From step 0 to 5 the icon size drops by tanAlpha (14 px) per step, from
     * CAROUSEL_MIN_ICON_SIZE + 70 down to CAROUSEL_MIN_ICON_SIZE, and is divided by
     * CAROUSEL_MAX_ICONS_SIZE to give a factor; for example, step 2 gives (MIN + 42) / MAX. Past
     * the middle it stays at MIN_SCALE, and the transient -1 overshoot restores full size 1.0.
     */
    private void animateLeftItem(boolean rightMove) {
        float scale = 0;
        if (stepCounter >= SELECTED_POSITION_LEFT && stepCounter <= MIDDLE_STEP) {
            scale = (float) ((CarouselX.CAROUSEL_MIN_ICON_SIZE + ((MIDDLE_STEP - stepCounter) * measures.tanAlpha)) / CarouselX.CAROUSEL_MAX_ICONS_SIZE);
        } else if (stepCounter > MIDDLE_STEP && stepCounter <= NUMBER_OF_STEPS) {
            scale = MIN_SCALE;
        } else if (stepCounter == -1) {
            scale = 1.0f;
        }
        AnimationCommand.command(AnimationCommand.SCALE, leftItemView.getMainView(), scale);
        AnimationCommand.command(AnimationCommand.SCALE, leftItemView.getTopView(), scale);
    }

    /**
     * Mirror of animateLeftItem. The scale stays at minimum through the middle, including the -1
     * overshoot, then grows by tanAlpha per step past 5: step 7 gives (CAROUSEL_MIN_ICON_SIZE +
     * 28) / CAROUSEL_MAX_ICONS_SIZE and step 10 gives MIN + 70. The 11 overshoot sets full size
     * 1.0.
     */
    private void animateRightItem(boolean rightMove) {
        float scale = 0;
        if (stepCounter >= -1 && stepCounter <= MIDDLE_STEP) {
            scale = MIN_SCALE;
        } else if (stepCounter > MIDDLE_STEP && stepCounter < NUMBER_OF_STEPS) {
            scale = (float) ((CarouselX.CAROUSEL_MIN_ICON_SIZE + ((stepCounter - MIDDLE_STEP) * measures.tanAlpha)) / CarouselX.CAROUSEL_MAX_ICONS_SIZE);
        } else if (stepCounter == NUMBER_OF_STEPS) {
            scale = 1f;
        }
        AnimationCommand.command(AnimationCommand.SCALE, rightItemView.getMainView(), scale);
        AnimationCommand.command(AnimationCommand.SCALE, rightItemView.getTopView(), scale);
    }

    /**
     * The left caption slides right by textPixelsMove per step and fades from alpha 1.0 at step 0
     * to 0.2 at step 4; step 2, for example, puts it at leftTextResetPositionX + 2 *
     * textPixelsMove with alpha 3/5 = 0.6. At the middle it sits on the center point at LOW_ALPHA,
     * and after that it is hidden without moving. The -12 offset is the same one initViewsScale
     * applies.
     */
    private void animateLeftText(boolean rightMove) {
        if (stepCounter >= SELECTED_POSITION_LEFT && stepCounter < MIDDLE_STEP) {
            float newX = measures.leftTextResetPositionX + (stepCounter * measures.textPixelsMove);
            float alpha = ((float) (MIDDLE_STEP - stepCounter)) / ((float) MIDDLE_STEP);
            AnimationCommand.command(AnimationCommand.MOVE, leftText, (newX - 12));
            AnimationCommand.command(AnimationCommand.ALPHA, leftText, alpha);
        } else if (stepCounter == MIDDLE_STEP) {
            AnimationCommand.command(AnimationCommand.MOVE, leftText, measures.leftTextCenterPointX - 12);
            AnimationCommand.command(AnimationCommand.ALPHA, leftText, LOW_ALPHA);
        } else if (stepCounter > MIDDLE_STEP && stepCounter <= NUMBER_OF_STEPS) {
            AnimationCommand.command(AnimationCommand.ALPHA, leftText, MIN_ALPHA);
        }
    }

    /**
     * The right caption is hidden up to step 4 and shown dimly at the center at step 5. It then
     * slides from rightTextResetPositionX - 4 * textPixelsMove at step 6 back to its reset
     * position at step 10, with alpha step / 10 (0.6 up to 1.0). The +12 offset matches
     * initViewsScale; the 11 overshoot leaves it unchanged.
     */
    private void animateRightText(boolean rightMove) {

        if (stepCounter >= -1 && stepCounter < MIDDLE_STEP) {
            AnimationCommand.command(AnimationCommand.ALPHA, rightText, MIN_ALPHA);
        } else if (stepCounter == MIDDLE_STEP) {
            AnimationCommand.command(AnimationCommand.MOVE, rightText, measures.rightTextCenterPointX + 12);
            AnimationCommand.command(AnimationCommand.ALPHA, rightText, LOW_ALPHA);

        } else if (stepCounter > MIDDLE_STEP && stepCounter < NUMBER_OF_STEPS) {
            float newX = measures.rightTextResetPositionX - ((NUMBER_OF_STEPS - 1 - stepCounter) * measures.textPixelsMove);
            float alpha = ((float) stepCounter) / ((float) (NUMBER_OF_STEPS - 1));
            AnimationCommand.command(AnimationCommand.MOVE, rightText, newX + 12);
            AnimationCommand.command(AnimationCommand.ALPHA, rightText, alpha);
        }
    }

    /**
     * Queues `times` single steps in one direction. It is ignored while requests are blocked or
     * CarouselX reports an animation, and a request pushing outward from an end is turned around,
     * so a left drag at step 0 moves right. The direction is fixed when queued, so a burst near
     * the far end overshoots there and is clamped back by each step.
     */
    @Override
    public void clientRequestMove(boolean rightMove, int times) {
        if (blockClientRequest || getCarouselXReference().getIsAnimationInProcess()) {
            Log.d("DBG", "clientRequestMove:blockClientRequest = " + blockClientRequest);
            return;
        }

        if ((!rightMove && stepCounter == SELECTED_POSITION_LEFT) || (rightMove && stepCounter == SELECTED_POSITION_RIGHT)) {
            rightMove = !rightMove;
        }
        final boolean isRightMove = rightMove;
        // One runnable shared by every post; each post runs it once on the UI thread, in posting
        // order.
        Runnable moveRunnable = new Runnable() {
            @Override
            public void run() {
                controlRequestMove(isRightMove);
            }
        };

        for (int i = 0; i < times; i++) {
            post(moveRunnable);
        }
    }

    /**
     * Order matters here. The animation must see the unclamped value, so an overshoot to -1 or 11
     * draws the selected item at full scale, and only then does limitStepCounter pull it back.
     * Landing on step 0 or 10 after the clamp may start the close hint and fires the centered
     * event, and this happens again on each overshoot at an end.
     */
    private void controlRequestMove(boolean rightMove) {
        stepCounter = (rightMove) ? stepCounter + 1 : stepCounter - 1;
        animateFullMove(rightMove);
        limitStepCounter();
        if (stepCounter == SELECTED_POSITION_LEFT || stepCounter == SELECTED_POSITION_RIGHT) {
            if (carouselBehavior.getEnableCloseIndication()) {
                animatingCloseIndication();
            }
            fireItemUponCenterEvent();
        }
    }

    /**
     * Looks up the adapter item for the side figureSelectedViewPosition picks; the listener is
     * optional.
     */
    private void fireItemUponCenterEvent() {
        int selectedIndex = figureSelectedItemInfoIndex();
        ItemInfo centerItemInfo = (ItemInfo) circularListAdapter.getItem(selectedIndex);
        if (onItemUponCenterListener != null) {
            onItemUponCenterListener.onItemUponCenter(centerItemInfo);
        }

    }

    /**
     * Keeps the counter within 0..10: 11 becomes 10 and -1 becomes 0.
     */
    private void limitStepCounter() {
        if (stepCounter >= NUMBER_OF_STEPS) {
            stepCounter = SELECTED_POSITION_RIGHT;
        } else if (stepCounter < SELECTED_POSITION_LEFT) {
            stepCounter = SELECTED_POSITION_LEFT;
        }
    }

    /**
     * Sets both lock flags before anything else, so moves and a second selection are refused while
     * the mark animates; fireSelectionEvent releases them. The mark goes over the selected side,
     * decided by the step: 0..5 is left, anything else is right.
     */
    @Override
    public void clientRequestSelection() {
        if (blockClientRequest || getCarouselXReference().getIsAnimationInProcess()) {
            Log.d("DBG", "clientRequestSelection :blockClientRequest = " + blockClientRequest);
            return;
        }
        blockClientRequest = true;
        getCarouselXReference().setIsAnimationInProcess(true);
        int selectedView = figureSelectedViewPosition();

        ImageView iv_selectionMark;
        CarouselItemView carouselItemView;
        if (selectedView == LEFT_ITEM_VIEW_POSITION) {
            // SelectedItem at left position
            iv_selectionMark = addSelectionMark(R.id.carousel_2_left);
            carouselItemView = leftItemView;
        } else {
            // SelectedItem at right position
            iv_selectionMark = addSelectionMark(R.id.carousel_2_right);
            carouselItemView = rightItemView;
        }

        animatingSelectionWithBehavior(carouselItemView, iv_selectionMark);
    }

    /**
     * Picks the selection animation, using the item's own type when set and the carousel
     * behavior's type otherwise. The full, partial and transition types all pass this carousel to
     * animateSelectionMark. noAnimation only plays the click and fires the selection itself when
     * the click ends. If no branch matches, for example when both types are null, it throws
     * IllegalArgumentException.
     */
    private void animatingSelectionWithBehavior(CarouselItemView carouselItemView, ImageView iv_selectionMark) {
        int selectedIndex = figureSelectedItemInfoIndex();
        ItemInfo selectedItemInfo = (ItemInfo) circularListAdapter.getItem(selectedIndex);
        CarouselBehavior.CarouselSelectionAnimationType itemAnimationType = selectedItemInfo.getSelectionAnimationType();
        CarouselBehavior.CarouselSelectionAnimationType carouselAnimationType = carouselBehavior.getSelectionAnimation();


        //Full Animation
        if (((itemAnimationType == null) && (carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.fullAnimation)) ||
                (itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.fullAnimation)) {
            AnimatorSelection.animateSelectionMark(carouselItemView, iv_selectionMark, this);
        } else //Partial Animation
            if (((itemAnimationType == null) && (carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.partialAnimation)) ||
                    (itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.partialAnimation)) {
                AnimatorSelection.animateSelectionMark(carouselItemView, iv_selectionMark, this);
            } else //Transition Animation
                if (((itemAnimationType == null) && (carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.transitionAnimation)) ||
                        (itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.transitionAnimation)) {
                    AnimatorSelection.animateSelectionMark(carouselItemView, iv_selectionMark, this);
                } else //No Animation
                    if (((itemAnimationType == null) && (carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.noAnimation)) ||
                            (itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.noAnimation)) {
                        // With no animation, the selection event fires when the click animation
                        // ends.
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
                        throw new IllegalArgumentException("Fire selection event was not fire from carousel, please check why.");
                    }
    }

    /**
     * Builds an invisible mark the size of the selected item's main view, aligned to its
     * bottom-right corner, scaled by ICON_SELECTION_SCALE_FACTOR, and added to the group holding
     * the item views. It uses the main view's current width and height, so it needs a completed
     * layout.
     */
    private ImageView addSelectionMark(int viewId) {
        ImageView iv_selectionMark = new ImageView(getContext());
        iv_selectionMark.setImageResource(R.drawable.ic_selection_mark);
        iv_selectionMark.setBackground(null);
        iv_selectionMark.setVisibility(INVISIBLE);
        ViewGroup parent = (ViewGroup) leftItemView.getParent();
        CarouselItemView selectedItemView = parent.findViewById(viewId);
        // Disable clipping so the enlarged mark is not cut by the item container and its parent.
        setCarouselTwoClipChildren(parent, false);

        RelativeLayout.LayoutParams params = new LayoutParams(selectedItemView.getMainView().getWidth(), selectedItemView.getMainView().getHeight());

        params.addRule(ALIGN_BOTTOM, viewId);
        params.addRule(ALIGN_RIGHT, viewId);
        iv_selectionMark.setLayoutParams(params);
        parent.addView(iv_selectionMark);
        AnimationCommand.command(AnimationCommand.SCALE, iv_selectionMark, CarouselX.ICON_SELECTION_SCALE_FACTOR);

        return iv_selectionMark;
    }

    /**
     * Applies the flag to the item container and to that container's own parent.
     */
    private void setCarouselTwoClipChildren(ViewGroup carouselTwoItems, boolean clip) {
        carouselTwoItems.setClipChildren(clip);
        ViewGroup carouselTwoLayout = (ViewGroup) carouselTwoItems.getParent();
        carouselTwoLayout.setClipChildren(clip);
    }

    /**
     * Final step of a selection. It clears CarouselX's in-process flag, notifies the selected-item
     * listener and then the click listener with the same index, and only then re-enables client
     * requests.
     */
    @Override
    public void fireSelectionEvent() {
        int selectedIndex = figureSelectedItemInfoIndex();
        ItemInfo selectedItemInfo = (ItemInfo) circularListAdapter.getItem(selectedIndex);
        getCarouselXReference().setIsAnimationInProcess(false);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(selectedItemInfo);
        }

        if (_onCarouselItemClickListener != null) {
            _onCarouselItemClickListener.onItemClick(selectedIndex, selectedItemInfo);
        }

        blockClientRequest = false;
    }

    /**
     * Posts the call so the listener runs after the current draw pass; the runnable reads the
     * field when it runs, and nothing is posted while no listener is set.
     */
    @Override
    public void fireOpeningAnimationEndEvent() {
        Runnable onOpeningAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                onOpeningAnimationEndListener.onOpeningAnimationEnd();
            }
        };

        if (onOpeningAnimationEndListener != null) {
            post(onOpeningAnimationEndRunnable);
        }
    }

    /**
     * Snaps a drag that stopped between the ends to the nearer item: steps 1..5 return to 0, steps
     * 6..9 go on to 10, and steps 0 and 10 need no step. Requests are blocked first, then the
     * steps are posted, and the unblock runnable is posted last so the queue runs it after every
     * snap step. Everything is skipped while CarouselX reports an animation, but
     * blockClientRequest is not checked here.
     */
    @Override
    public void clientStopMove() {
        if (getCarouselXReference().getIsAnimationInProcess()) {
            return;
        }
        final boolean moveToRight = figureResetMoveDirection(MIDDLE_STEP);

        Runnable moveRunnable = new Runnable() {
            @Override
            public void run() {
                controlRequestMove(moveToRight);
            }
        };

        blockClientRequest = true;
        int numberMoveSteps = figureToResetNumberMoveSteps(MIDDLE_STEP);

        for (int i = 0; i < numberMoveSteps; i++) {
            post(moveRunnable);
        }

        Runnable unblockClientRunnable = new Runnable() {
            @Override
            public void run() {
                blockClientRequest = false;
            }
        };

        post(unblockClientRunnable);
        requestLayout();
    }

    /**
     * Direction for the snap: left (false) for steps 1 to 5 and right otherwise. At 0 and 10 it
     * returns true, but figureToResetNumberMoveSteps gives zero steps there.
     */
    private boolean figureResetMoveDirection(byte middleStep) {
        boolean tempMoveToRight = true;
        if (stepCounter > SELECTED_POSITION_LEFT && stepCounter <= middleStep) {
            tempMoveToRight = false;
        } else if (stepCounter > middleStep && stepCounter < SELECTED_POSITION_RIGHT) {
            tempMoveToRight = true;
        }
        return tempMoveToRight;
    }

    /**
     * Number of snap steps: the distance to 0 for steps 1..5 and to 10 for steps 6..9. For
     * example, step 4 gives 4 steps left, step 7 gives 3 steps right, and 0 or 10 gives 0.
     */
    private int figureToResetNumberMoveSteps(byte middleStep) {
        int numberMoveSteps = 0;
        if (stepCounter > SELECTED_POSITION_LEFT && stepCounter <= middleStep) {
            numberMoveSteps = stepCounter;
        } else if (stepCounter > middleStep && stepCounter < SELECTED_POSITION_RIGHT) {
            numberMoveSteps = SELECTED_POSITION_RIGHT - stepCounter;
        }
        return numberMoveSteps;
    }

    /**
     * Name of the adapter item on the selected side.
     */
    @Override
    public String getSelectedIName() {
        int selectedIndex = figureSelectedItemInfoIndex();
        ItemInfo centerItemInfo = (ItemInfo) circularListAdapter.getItem(selectedIndex);
        return centerItemInfo.getName();
    }

    @Override
    public ItemInfo getSelectedItem() {
        int selectedIndex = figureSelectedItemInfoIndex();
        return (ItemInfo) circularListAdapter.getItem(selectedIndex);
    }

    @Override
    public ItemInfo[] getCurrentlyShownItems() {
        return circularListAdapter.getItemsListAsArray();
    }

    @Override
    public int getSelectedItemPos() {
        return figureSelectedItemInfoIndex();
    }

    /**
     * Converts the selected side into an adapter index through the left and right view indices, so
     * after flipViews the left side reports index 1.
     */
    private int figureSelectedItemInfoIndex() {
        int selectedViewPosition = figureSelectedViewPosition();
        if (selectedViewPosition == LEFT_ITEM_VIEW_POSITION) {
            return leftViewItemInfoIndex;
        } else
        {
            return rightViewItemInfoIndex;
        }
    }

    /**
     * Steps 0..5 count as the left item, including the midpoint where both items are at minimum
     * scale; steps 6..10 count as the right item.
     */
    private int figureSelectedViewPosition() {
        if (stepCounter >= SELECTED_POSITION_LEFT && stepCounter <= MIDDLE_STEP) {
            return LEFT_ITEM_VIEW_POSITION;
        } else
        {
            return RIGHT_ITEM_VIEW_POSITION;
        }
    }

    /**
     * Only stored here; it takes effect when the items are bound.
     */
    @Override
    public void enableUpperText(boolean enable){
        notificationCounterEnabled = enable;
    }

    @Override
    public void enableLowerText(boolean enable) {
        notificationBelowTextEnabled = enable;
    }

    /**
     * Creates the touch helper on the first call and recomputes its speed factor on every call.
     */
    @Override
    public void setTouchBarWidth(int touchWidth) {
        if (adjustTouch == null) {
            adjustTouch = new AdjustTouch();
        }
        adjustTouch.setTouchBarWidth(touchWidth);
    }

    /**
     * Every touch event goes through AdjustTouch, which needs the bar width, so calling this
     * before setTouchBarWidth throws.
     */
    @Override
    public boolean onAdjustTouch(View v, MotionEvent event) {
        if (adjustTouch == null) {
            throw new IllegalArgumentException("Have to set carousel touch bar width in pixels.");
        }
        return adjustTouch.onTouch(v, event);
    }

    @Override
    public void setOnItemSelectedListener(CarouselX.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setOnCarouselItemClickListener(OnCarouselItemClickListener onCarouselItemClickListener) {
        this._onCarouselItemClickListener = onCarouselItemClickListener;
    }

    @Override
    public void setOnItemUponCenterListener(OnItemUponCenterListener onItemUponCenterListener) {
        this.onItemUponCenterListener = onItemUponCenterListener;
    }

    @Override
    public void setOnOpeningAnimationEndListener(OnOpeningAnimationEndListener onOpeningAnimationEndListener) {
        this.onOpeningAnimationEndListener = onOpeningAnimationEndListener;
    }

    /**
     * The first completed draw ends the opening: the end event is posted and client requests are
     * released. onLayout has already created measures by then, so moves can animate.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (firstDispatchDraw) {
            firstDispatchDraw = false;

            fireOpeningAnimationEndEvent();
            blockClientRequest = false;
        }
    }

    /**
     * Measures need the laid-out caption positions and widths, so they are taken after
     * super.onLayout on the first layout only; later layouts reuse them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (firstLayout) {
            firstLayout = false;
            measures = new Measures();
            measures.takeMeasures();
            initViewsScale();
        }
    }

    /**
     * Places both captions and shrinks the non-selected item for the starting step, matching what
     * the animate methods produce. At step 0 the left caption rests at its reset position and the
     * right one sits hidden at the center; step 10 is the mirror. The 12 px offsets are the ones
     * every animated move applies.
     */
    private void initViewsScale() {
        CarouselItemView itemView = null;
        if (stepCounter == SELECTED_POSITION_LEFT) {
            itemView = rightItemView;
            leftText.setX(measures.leftTextResetPositionX -  12);
            rightText.setX(measures.rightTextCenterPointX + 12);
            rightText.setAlpha(MIN_ALPHA);
        } else
        {
            itemView = leftItemView;
            rightText.setX(measures.rightTextResetPositionX + 12);
            leftText.setX(measures.leftTextCenterPointX - 12);
            leftText.setAlpha(MIN_ALPHA);
        }

        AnimationCommand.command(AnimationCommand.SCALE, itemView.getMainView(), MIN_SCALE);
        AnimationCommand.command(AnimationCommand.SCALE, itemView.getTopView(), MIN_SCALE);
    }

    /**
     * Debug dump of view positions and measures; it reads measures, so it is only usable after the
     * first layout.
     */
    @Override
    public String toString() {
        String s = "leftItem      X:" + leftItemView.getX() + "   Y:" + leftItemView.getY() +
                "\nrightItem       X:" + rightItemView.getX() + "   Y:" + rightItemView.getY() +
                "\nleftText        X:" + leftText.getX() + "   Y:" + leftText.getY() +
                "\nrightText       X:" + rightText.getX() + "  Y:" + rightText.getY() +
                "\ntextDistance     :" + measures.textDistance +
                "\nmeasureLeftText  :" + measures.measureLeftText +
                "\nmeasureRightText :" + measures.measureRightText +
                "\nleftTextResetPositionX  :" + measures.leftTextResetPositionX +
                "\nrightTextResetPositionX    :" + measures.rightTextResetPositionX + "\n";
        return s;
    }

    /**
     * Runs only while CarouselX still has its first-stop flag set and the selected item is not the
     * notification-center stub. It clears the flag first, so the hint image is added and animated
     * once per flag.
     */
    private final void animatingCloseIndication() {

        if (getCarouselXReference().getFirstUserStopMove() && !ItemInfo.NOTIF_CENTER_STUB_NAME.equals(getSelectedIName())) {
            getCarouselXReference().setFirstUserStopMove(false);
            View closeIndicationView = addCloseIndicationImage();
            AnimatorClose animatorClose = new AnimatorClose();
            animatorClose.startCloseIndicationSequence(closeIndicationView);
        }
    }

    @Override
    public void onReduce(boolean on) {
        // Not used by this carousel

    }

    // All measures are in pixels
    private final class Measures {

        /**
         * textDistance is how far a caption travels between the two reset positions;
         * measureLeftText and measureRightText are the drawn widths of the caption strings and are
         * read only by toString.
         */
        float textDistance = 0;
        float measureLeftText = 0;
        float measureRightText = 0;
        /**
         * Caption travel per step: textDistance divided by 11.
         */
        float textPixelsMove = 0;
        /**
         * alpha is an angle in radians and tanAlpha is its tangent, which works out to sizeDiff /
         * 5 = 14: the icon size change per step between an end and MIDDLE_STEP.
         */
        double alpha = 0;
        double tanAlpha = 0;
        float leftTextResetPositionX = 0;
        float rightTextResetPositionX = 0;
        float leftTextCenterPointX = 0;
        float rightTextCenterPointX = 0;

        /**
         * Derives every position from the laid-out captions. Each caption's item center is 60 px
         * in from its outer edge, and its reset X centers the caption there; the carousel center
         * lies halfway between the left caption's left edge and the right caption's right edge.
         * Example: left X 0, right edge 400 and both widths 100 give resets 10 and 290,
         * textDistance 280, textPixelsMove about 25.45, and a center X of 150 for either caption.
         * Widths are halved with integer division, so an odd width of 101 uses 50.
         */
        final void takeMeasures() {
            measureLeftText = leftText.getPaint().measureText(leftText.getText().toString());
            measureRightText = rightText.getPaint().measureText(rightText.getText().toString());
            float leftItemCenterX = leftText.getX() + 60;
            leftTextResetPositionX = leftItemCenterX - (leftText.getWidth() / 2);
            float rightItemCenterX = rightText.getRight() - 60;
            rightTextResetPositionX = rightItemCenterX - (rightText.getWidth() / 2);
            textDistance = rightTextResetPositionX - leftTextResetPositionX;
            float carouselCenterPointX = (leftText.getX() + ((rightText.getRight() - leftText.getX()) / 2));
            leftTextCenterPointX = carouselCenterPointX - (leftText.getWidth() / 2);
            rightTextCenterPointX = carouselCenterPointX - (rightText.getWidth() / 2);
            textPixelsMove = textDistance / NUMBER_OF_STEPS;
            // Spreads 70 px of size change over 5 steps; applying atan and then tan gives back the
            // slope 14, up to floating-point rounding.
            float sizeDiff = 70;
            alpha = Math.atan(sizeDiff / 5);
            tanAlpha = Math.tan(alpha);
        }
    }

    /**
     * Turns horizontal drag distance into whole carousel steps and carries the leftover fraction
     * between events.
     */
    private final class AdjustTouch {


        /**
         * A drag of this many pixels moves the full 11 steps, whatever the bar width.
         */
        private static final int CAROUSEL_FULL_CYCLE_IN_PIXELS = 140;
        private static final int UP_EVENT_DELAY = 50;
        /**
         * Stays -1 until setTouchBarWidth; the class is only created through that method, so
         * onTouch divides by the width passed there.
         */
        private int touchBarWidth = -1;
        private float totalCarouselDistance;
        private float lastTouchX;
        private float touchAdjustFactor = 0;

        /**
         * touchAdjustFactor = width * 11 / 140, so the width cancels out in onTouch: each pixel of
         * finger travel adds 11/140 of a step, about one step per 12.7 px.
         */
        void setTouchBarWidth(int touchWidth) {
            touchBarWidth = touchWidth;
            touchAdjustFactor = ((float) (touchWidth) * (NUMBER_OF_STEPS) / CAROUSEL_FULL_CYCLE_IN_PIXELS);
        }

        /**
         * On MOVE, the absolute distance since the last event is added to the accumulator, and its
         * whole part becomes the step count, with this event's sign as the direction; the fraction
         * is kept even across direction changes. Example: a 30 px move adds 30 * 11 / 140 ≈ 2.36,
         * so 2 steps are requested and 0.36 is kept. DOWN only records the start X, and UP runs
         * the snap after 50 ms and resets the accumulator then. Every event is consumed.
         */
        boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int times = 0;
                float distance = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                float distancePercentage = Math.abs(distance) / touchBarWidth;
                totalCarouselDistance += touchAdjustFactor * distancePercentage;

                if (totalCarouselDistance >= 1) {
                    times = (int) totalCarouselDistance;
                    totalCarouselDistance -= times;
                }

                if (distance >= 0 && times > 0) {
                    clientRequestMove(true, times);
                } else if (distance < 0 && times > 0) {
                    clientRequestMove(false, times);
                }

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                Runnable stopMoveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        clientStopMove();
                        totalCarouselDistance = 0;
                    }
                };
                postDelayed(stopMoveRunnable, UP_EVENT_DELAY);
            }
            return true;
        }
    }

    /**
     * Jumps to the far end in 11 frames posted 15 ms apart, the first at once. It is refused while
     * blocked or animating and turns around at an end like clientRequestMove. From step 0 it runs
     * steps 1..10 plus a final overshoot to 11 that draws the right item at full size before the
     * clamp; from a middle step the extra frames overshoot and clamp at the end. CarouselX's
     * in-process flag is held for the whole leap, and the final runnable also may show the close
     * hint.
     */
    @Override
    public void clientRequestLeap(boolean rightLeap) {
        if (blockClientRequest || getCarouselXReference().getIsAnimationInProcess()) {
            Log.d("DBG", "clientRequestLeap :blockClientRequest = " + blockClientRequest);
            return;
        }

        Runnable disableAnimationInProcessRunnable = new Runnable() {
            @Override
            public void run() {
                getCarouselXReference().setIsAnimationInProcess(false);
                if (carouselBehavior.getEnableCloseIndication()) {
                    animatingCloseIndication();
                }
            }
        };
        // In Carousel 'right is increment', 'NOT right is decrement'
        if ((!rightLeap && stepCounter == SELECTED_POSITION_LEFT) || (rightLeap && stepCounter == SELECTED_POSITION_RIGHT)) {
            rightLeap = !rightLeap;
        }
        final boolean isRightMove = rightLeap;
        Runnable moveRunnable = new Runnable() {
            @Override
            public void run() {
                controlRequestMove(isRightMove);
            }
        };
        getCarouselXReference().setIsAnimationInProcess(true);
        for (int i = 0; i < NUMBER_OF_STEPS; i++) {
            postDelayed(moveRunnable, (i * CAROUSEL_LEAP_FRAME_DELAY));
        }
/* Right after the last frame ( 10 * 15 = 150 ms ) enable the next command,
even if the animation failed to reset. */
        postDelayed(disableAnimationInProcessRunnable, 1 + ((NUMBER_OF_STEPS - 1) * CAROUSEL_LEAP_FRAME_DELAY));

    }

    @Override
    public void setCarouselBehavior(CarouselBehavior carouselBehavior) {
        this.carouselBehavior = carouselBehavior;
    }

    @Override
    public CarouselBehavior getCarouselBehavior() {
        return carouselBehavior;
    }

    /**
     * Removes the selected item. It locks requests, marks CarouselX as animating and stores the
     * index to remove, then either runs the close animation or calls removeItemInfoAndReload at
     * once. An item's own type decides when set, and only fullAnimation animates. Otherwise the
     * carousel behavior's type decides, and anything but noAnimation animates; with neither set,
     * removal is immediate. Apart from the guard, it works on the CarouselX passed in.
     */
    @Override
    public void clientRequestRemoveItem(CarouselX carouselX) {
        if (blockClientRequest || getCarouselXReference().getIsAnimationInProcess()) {
            Log.d("DBG", "clientRequestRemoveItem :blockClientRequest = " + blockClientRequest);
            return;
        }
        blockClientRequest = true;
        carouselX.setIsAnimationInProcess(true);
        int selectedIndex = figureSelectedItemInfoIndex();
        carouselX.setRemoveItemInfoPosition(selectedIndex);
        ItemInfo selectedItemInfo = (ItemInfo) circularListAdapter.getItem(selectedIndex);
        CarouselBehavior.CarouselItemCloseAnimationType itemAnimationType = selectedItemInfo.getItemCloseAnimationType();
        CarouselBehavior.CarouselItemCloseAnimationType carouselAnimationType = carouselBehavior.getItemCloseAnimation();


        if (null != itemAnimationType) {
            //Full Animation
            if (itemAnimationType == CarouselBehavior.CarouselItemCloseAnimationType.fullAnimation) {
                animatingClose(carouselX);
                // "No Animation"
            } else {
                carouselX.removeItemInfoAndReload(selectedIndex);
            }
        } else if (null != carouselAnimationType) {
            // "No Animation"
            if (carouselAnimationType == CarouselBehavior.CarouselItemCloseAnimationType.noAnimation) {
                carouselX.removeItemInfoAndReload(selectedIndex);
            } else {
                animatingClose(carouselX);
            }
        } else {
            //No special behavior is 'No Animation'
            carouselX.removeItemInfoAndReload(selectedIndex);
        }
    }

    /**
     * Labels the four views as selected or non-selected by side, so the close animation does not
     * need to work out which side was chosen.
     */
    private Map<String, View> mapViews() {
        Map<String, View> viewList = new HashMap<String, View>(5);

        int selectedItemView = figureSelectedViewPosition();
        if (selectedItemView == LEFT_ITEM_VIEW_POSITION) {
            // Insert left element
            viewList.put(MAP_SELECTED_ITEM, leftItemView);
            viewList.put(MAP_SELECTED_TEXT, leftText);
            viewList.put(MAP_NON_SELECTED_ITEM, rightItemView);
            viewList.put(MAP_NON_SELECTED_TEXT, rightText);
        } else {
            // Insert right element
            viewList.put(MAP_SELECTED_ITEM, rightItemView);
            viewList.put(MAP_SELECTED_TEXT, rightText);
            viewList.put(MAP_NON_SELECTED_ITEM, leftItemView);
            viewList.put(MAP_NON_SELECTED_TEXT, leftText);
        }
        return viewList;
    }

    /**
     * Before the close sequence runs, each caption's current text is saved as a view tag under
     * textCenter_nextApplicationText, and both item views are brought to the front of their
     * container.
     */
    private void animatingClose(CarouselX carouselX) {
        Map<String, View> viewList = mapViews();
        leftText.setTag(R.id.textCenter_nextApplicationText, leftText.getText());
        rightText.setTag(R.id.textCenter_nextApplicationText, rightText.getText());
        setViewsZOrder();

        startCloseAnimationSequence(viewList, carouselX);
    }

    private void startCloseAnimationSequence(Map<String, View> itemViewList, CarouselX carouselX) {
        AnimatorClose animatorClose = new AnimatorClose();
        int selectedItemView = figureSelectedViewPosition();
        animatorClose.startCloseAnimationTwoSequence(selectedItemView, itemViewList, carouselX);
    }

    /**
     * The right item is raised last, so it ends up drawn above the left one.
     */
    private void setViewsZOrder() {
        leftItemView.bringToFront();
        rightItemView.bringToFront();
    }

    /**
     * Builds the close hint image above the item row, aligned to the selected side's outer edge
     * with a 48 px inset and the animator's bottom margin, and adds it to the carousel_2_Layout
     * group.
     */
    private View addCloseIndicationImage() {
        ImageView iv_CloseIndication = new ImageView(getContext());
        iv_CloseIndication.setImageResource(R.drawable.ic_close_app);
        iv_CloseIndication.setBackground(null);

        RelativeLayout.LayoutParams params = new LayoutParams(AnimatorClose.INDICATION_ICON_SIZE, AnimatorClose.INDICATION_ICON_SIZE);
        params.addRule(ABOVE, R.id.carousel_2_items);
        int selectedItemView = figureSelectedViewPosition();
        if (selectedItemView == LEFT_ITEM_VIEW_POSITION) {
            // SelectedItem at left position
            params.addRule(ALIGN_LEFT, R.id.carousel_2_items);
            params.setMargins(48, 0, 0, AnimatorClose.INDICATION_ICON_BOTTOM_MARGIN);
        } else {
            // SelectedItem at right position
            params.addRule(ALIGN_RIGHT, R.id.carousel_2_items);
            params.setMargins(0, 0, 48, AnimatorClose.INDICATION_ICON_BOTTOM_MARGIN);
        }
        iv_CloseIndication.setLayoutParams(params);

        ViewGroup layout = findViewById(R.id.carousel_2_Layout);
        layout.addView(iv_CloseIndication);

        return iv_CloseIndication;
    }

    /**
     * Binds adapter index 1 to the left view and 0 to the right. It sets fixed values rather than
     * swapping, and it must run before setCarouselItemsInfo for the binding, the starting step and
     * the selection lookups to use it.
     */
    void flipViews() {
        leftViewItemInfoIndex = 1;
        rightViewItemInfoIndex = 0;
    }

    /**
     * Dereferences the weak reference on each call; the field stays null until
     * setCarouselXReference runs.
     */
    @Override
    public CarouselX getCarouselXReference() {
        return this.carouselXReference.get();
    }

    @Override
    public void setCarouselXReference(CarouselX carouselX) {
        this.carouselXReference = new WeakReference<>(carouselX);
    }

}
