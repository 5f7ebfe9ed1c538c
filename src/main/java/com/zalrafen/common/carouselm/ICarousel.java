/*
 * Contract through which CarouselX drives whichever inner view it hosts: loading the adapter and
 * center position, forwarding client moves, leaps, selection, removal and touch, querying the
 * selection, and pushing text flags, listeners, behavior and a back reference.
 */
package com.zalrafen.common.carouselm;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public interface ICarousel {
    void addItemView(ViewGroup itemView);

    void setCarouselItemsInfo(CircularListAdapter circularListAdapter, int centerItemInfoPosition);
    void clientRequestMove(boolean moveDirection, int additionalIconsShown);
    void clientRequestSelection();
    void clientRequestRemoveItem(final CarouselX carouselXReference);
    void clientStopMove();

    String getSelectedIName();
    /**
     * CarouselX returns -1 itself when it has no inner view, while the empty view returns
     * ITEM_INFO_LIST_EMPTY instead.
     */
    int getSelectedItemPos();
    ItemInfo getSelectedItem();
    ItemInfo[] getCurrentlyShownItems();

    void enableUpperText(boolean enable);
    void enableLowerText(boolean enable);
    void setTouchBarWidth(int touchWidth);

    boolean onAdjustTouch(View v, MotionEvent event);

    void setOnItemSelectedListener(CarouselX.OnItemSelectedListener onItemSelectedListener);
    void setOnCarouselItemClickListener(OnCarouselItemClickListener onCarouselItemClickListener);
    void setOnItemUponCenterListener(OnItemUponCenterListener onItemUponCenterListener);
    void setOnOpeningAnimationEndListener(OnOpeningAnimationEndListener onOpeningAnimationEndListener);

    void fireSelectionEvent();
    void fireOpeningAnimationEndEvent();

    void clientRequestLeap(boolean leapDirection);

    void setCarouselBehavior(CarouselBehavior carouselBehavior);
    CarouselBehavior getCarouselBehavior();

    CarouselX getCarouselXReference();
    void setCarouselXReference(CarouselX carouselXReference);

    /**
     * CarouselX calls this with true or false when its receiver gets the reduce active or reduce
     * inactive broadcast.
     */
    void onReduce(boolean reduceActive);
}
