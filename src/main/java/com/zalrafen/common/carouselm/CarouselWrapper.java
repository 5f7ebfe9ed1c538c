/*
 * Adapts the multiple-item Carousel to the ICarousel interface. Item data, custom item views and
 * the center listener are passed on to the superclass. The selected item and position are read
 * from its inherited centerIndex and itemsList. Movement, removal, text, touch, selection-listener
 * and behavior calls do nothing, and the reference and behavior getters return null.
 */
package com.zalrafen.common.carouselm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrafen.common.carouselm.multiplecarousel.Carousel;

/**
 * carousel facade
 */
public class CarouselWrapper extends Carousel implements ICarousel {
    private OnItemUponCenterListener onItemUponCenterListener;

    public CarouselWrapper(Context context) {
        super(context);
    }

    public CarouselWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCarouselItemsInfo(CircularListAdapter circularListAdapter, int centerItemInfoPosition) {
        // Unwraps the adapter to its backing list and keeps the given center position, unlike
        // CarouselOne, which always uses 0.
        super.setCarouselItemsInfo(circularListAdapter.getItemsList(), centerItemInfoPosition);
    }

    @Override
    public void clientRequestMove(boolean left, int timesToMove) {

    }

    @Override
    public void clientStopMove() {

    }

    @Override
    public void clientRequestRemoveItem(CarouselX carouselX) {

    }

    @Override
    public void addItemView(ViewGroup customView) {
        super.addCustomCarouselItem(customView);
    }

    @Override
    public String getSelectedIName() {
        // Gives the formatted name, whereas CarouselOne returns the raw name.
        return getSelectedItem().getFormattedName();
    }

    @Override
    public int getSelectedItemPos() {
        return centerIndex;
    }

    @Override
    public ItemInfo getSelectedItem() {
        // Reads the inherited list at the current centerIndex, so the result reflects the center
        // at call time.
        return itemsList.get(centerIndex).getItemInfo();
    }

    @Override
    public ItemInfo[] getCurrentlyShownItems() {
        // Always an empty array, so callers cannot get the visible items through this method.
        return new ItemInfo[0];
    }

    @Override
    public void enableUpperText(boolean enable) {

    }

    @Override
    public void enableLowerText(boolean enable) {

    }

    @Override
    public void setTouchBarWidth(int touchWidth) {
    }

    @Override
    public boolean onAdjustTouch(View v, MotionEvent event) {
        // Reports the touch as not handled, while CarouselOne reports true.
        return false;
    }

    @Override
    public void setOnItemSelectedListener(CarouselX.OnItemSelectedListener listener) {
    }

    @Override
    public void setOnItemUponCenterListener(OnItemUponCenterListener listener) {
         super.setOnItemUponCenterListener(listener);
    }

    @Override
    public void setOnOpeningAnimationEndListener(OnOpeningAnimationEndListener listener) {

    }

    @Override
    public void fireSelectionEvent() {

    }

    @Override
    public void fireOpeningAnimationEndEvent() {

    }

    @Override
    public void setCarouselBehavior(CarouselBehavior carouselBehavior) {

    }

    @Override
    public CarouselBehavior getCarouselBehavior() {
        return null;
    }

    @Override
    public CarouselX getCarouselXReference() {
        // No CarouselX reference is stored by this class, so callers must handle null.
        return null;
    }

    @Override
    public void setCarouselXReference(CarouselX carouselX) {

    }

    @Override
    public void onReduce(boolean reduce) {
    }
}
